/*
 * Checks the diary's local store through DBUtil and DBData, JsonParser's reading of server
 * responses, and the order in which ChatDBService lists cached chats, all against a Robolectric
 * application context. The context field and the addExercise and entry helpers feed exercise ids
 * and dated entries into the store. Each test builds its own rows from scratch. Tests that parse
 * users or list chats first put a profile with id 7 into the TempData singleton, and their
 * expected results depend on that id.
 */
package com.training;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.os.Environment;

import com.training.db.service.ChatDBService;
import com.training.db.service.MessageDBService;
import com.training.model.app.Comment;
import com.training.model.db.Chat;
import com.training.model.db.Message;
import com.training.tracker.data.DBData;
import com.training.tracker.data.DBUtil;
import com.training.tracker.data.Entry;
import com.training.tracker.data.Profile;
import com.training.tracker.data.TrainingInDay;
import com.training.tracker.data.User;
import com.training.utils.JsonParser;
import com.training.utils.ResultResponseError;
import com.training.utils.TempData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** The training diary database and the JSON rules the data layer rests on. */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

	/**
	 * The one context every helper and every DBUtil, DBData and service call in this class goes
	 * through.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Returns the generated id of the new exercise, which later calls use to link entries and
	 * training days to it.
	 */
	private int addExercise(String name) {
		return DBUtil.insertExercise(context, name).getId();
	}

	/**
	 * The deprecated Date constructor takes the year as an offset from 1900 and a zero-based
	 * month, so every entry falls in the same month and only the day and hour vary between calls.
	 */
	private Entry entry(int exercise, int day, int hour, float weight) {
		Entry entry = new Entry(exercise, 0, 0);
		entry.setDate(new Date(124, 4, day, hour, 0));
		entry.setValue(weight);
		return entry;
	}

	@Test
	public void diaryKeepsEntriesDaysAndExercisesOfADay() {
		int bench = addExercise("Bench");
		int squat = addExercise("Squat");
		// Expecting exactly two exercises relies on each test starting with an empty database.
		assertEquals(2, DBUtil.fetchAllExercises(context).size());
		DBUtil.insertEntry(context, entry(bench, 12, 10, 60f));
		DBUtil.insertEntry(context, entry(bench, 13, 9, 70f));
		DBUtil.insertEntry(context, entry(bench, 12, 18, 80.5f));
		// In date ASC order the rows are day 12 at 10:00, day 12 at 18:00 and day 13 at 9:00,
		// which is why the day sequences expected next read 1, 2, 1.
		List<Entry> entries = new ArrayList<>(DBUtil.fetchEntries(context, bench, "date ASC"));
		assertEquals(3, entries.size());
		// The number of an entry within its day.
		assertEquals(1, entries.get(0).getDaySeq());
		assertEquals(2, entries.get(1).getDaySeq());
		assertEquals(1, entries.get(2).getDaySeq());
		// The day-13 entry moves to day 12 at 20:00, so it becomes that day's third entry while
		// staying last in date order at index 2.
		Entry edited = entries.get(2);
		edited.setComment("moved");
		edited.setDate(new Date(124, 4, 12, 20, 0));
		DBUtil.updateEntry(context, edited);
		entries = new ArrayList<>(DBUtil.fetchEntries(context, bench, "date ASC"));
		assertEquals("moved", entries.get(2).getComment());
		assertEquals(3, entries.get(2).getDaySeq());
		// This removes the 60 kg entry at day 12, 10:00, which leaves the 80.5 and 70 entries for
		// bench.
		DBUtil.deleteEntry(context, entries.get(0).getId());
		assertEquals(2, DBUtil.fetchEntries(context, bench, "date ASC").size());

		// The two days sit under different program ids, so the later fetches can show that reads
		// and deletes for 5 leave program 6 alone.
		DBUtil.insertDay(context, "Day A", 5);
		DBUtil.insertDay(context, "Other program", 6);
		int day = new ArrayList<>(DBUtil.fetch(context, 5)).get(0).getId();
		DBUtil.updateDay(context, "Legs", day);
		DBUtil.insertTypeDay(context, day, bench);
		DBUtil.insertTypeDay(context, day, squat);
		TrainingInDay legs = new ArrayList<>(DBUtil.fetch(context, 5)).get(0);
		assertEquals("Legs", legs.getName());
		List<TrainingInDay.Exercise> exercises = legs.getExercises();
		assertEquals("Bench", exercises.get(0).getName());
		// Bench's heaviest remaining entry of 80.5 is reported as 80, and squat, which has no
		// entries, has a null maximum.
		assertEquals(Integer.valueOf(80), exercises.get(0).getMax());
		assertNull(exercises.get(1).getMax());
		// The comment goes on the squat link and the bench link is removed by its own id, so the
		// one exercise left must still carry the comment.
		DBUtil.insertComment(context, exercises.get(1).getId(), "slow");
		DBUtil.deleteTr(context, exercises.get(0).getId());
		exercises = new ArrayList<>(DBUtil.fetch(context, 5)).get(0).getExercises();
		assertEquals(1, exercises.size());
		assertEquals("slow", exercises.get(0).getComment());
		DBUtil.deleteDay(context, day);
		assertTrue(DBUtil.fetch(context, 5).isEmpty());
		assertEquals(1, DBUtil.fetch(context, 6).size());
	}

	@Test
	public void backupIsImportedAndABadFileIsRefused() throws Exception {
		DBUtil.insertDay(context, "Before backup", 1);
		// The backup is written under GymTraining/Backup in external storage, and the test takes
		// the first file there as the only one.
		DBData.backupDatabase(context);
		File dir = new File(Environment.getExternalStorageDirectory(), "GymTraining/Backup");
		File backup = dir.listFiles()[0];
		DBUtil.insertDay(context, "After backup", 1);
		assertEquals(2, DBUtil.fetch(context, 1).size());
		// Importing restores the state at backup time, so the day added after it disappears.
		DBData.importDB(backup.getPath());
		assertEquals(1, DBUtil.fetch(context, 1).size());

		File bad = new File(dir, "bad.db");
		Files.write(bad.toPath(), "not a database".getBytes());
		try {
			DBData.importDB(bad.getPath());
			fail("a file that is no database was imported");
		} catch (Exception expected) {
		}
		// A failed import must leave the current database as it was, still with its single day.
		assertEquals(1, DBUtil.fetch(context, 1).size());
	}

	@Test
	public void pagesAndTheErrorRule() {
		// The page pair is read as {count_page, page}; the users variant reads curn_page for the
		// current page, and missing keys give {0, 0}.
		assertArrayEquals(new int[] {4, 2}, JsonParser.parsePageCountResponse("{\"count_page\":4,\"page\":2,\"data\":[]}"));
		assertArrayEquals(new int[] {3, 1}, JsonParser.parseUsersPageCountResponse("{\"count_page\":3,\"curn_page\":1}"));
		assertArrayEquals(new int[] {0, 0}, JsonParser.parsePageCountResponse("{\"data\":[]}"));

		// An error the app answers itself (E1..E8) is no session failure; any other error is.
		assertFalse(JsonParser.parseJSONError("{\"error\":\"" + ResultResponseError.E5.getTextResult() + "\"}"));
		assertTrue(JsonParser.parseJSONError("{\"error\":\"Access denied\"}"));
		// A null error value and text that is no JSON both count as no session failure.
		assertFalse(JsonParser.parseJSONError("{\"error\":null}"));
		assertFalse(JsonParser.parseJSONError("not json"));
		// No error key gives an empty string, an error key gives its text, and null input gives
		// null.
		assertEquals("", JsonParser.parsePageErrorResponse("{\"data\":[]}"));
		assertEquals("x", JsonParser.parsePageErrorResponse("{\"error\":\"x\"}"));
		assertNull(JsonParser.parsePageErrorResponse(null));
	}

	@Test
	public void profileUsersAndComments() {
		Profile me = JsonParser.parseProfileResponse("{\"id\":7,\"online\":true,\"photo\":\"p\",\"name\":\"Me\","
				+ "\"followers_count\":1,\"following_count\":2,\"my_blacklist\":false,\"gender\":\"female\","
				+ "\"date\":\"1990-05-12 00:00:00\",\"country\":\"c\",\"city\":\"x\",\"height\":\"170\",\"weight\":\"60\","
				+ "\"status\":\"s\",\"sport\":\"sp\",\"about\":\"a\",\"friend\":false,\"score\":3,\"vip\":1,"
				+ "\"vip_msg\":0,\"is_follower\":0,\"distance\":null}");
		assertEquals(7, me.getId());
		assertEquals(Profile.Gender.FEMALE, me.getGender());
		assertTrue(me.isVip());
		assertFalse(me.isVipMsg());
		// vip 1 maps to true, vip_msg 0 to false, and a null distance is read as -1.
		assertEquals(-1, me.getDistance(), 0);

		String users = "{\"count_page\":1,\"curn_page\":1,\"data\":["
				+ "{\"id\":7,\"name\":\"Me\",\"country\":\"\",\"city\":\"\",\"photo\":\"\",\"vip\":0,\"distance\":null},"
				+ "{\"id\":8,\"name\":\"Ann\",\"country\":\"\",\"city\":\"\",\"photo\":\"\",\"vip\":1,\"online\":true,\"distance\":0.5}]}";
		// The profile must be set before parsing, because the user whose id matches it (7 here) is
		// filtered out.
		TempData.getInstance().setMyProfile(me);
		List<User> list = JsonParser.parseUsersResponse(users);
		// The signed-in user is left out of the users list, but not out of the top users.
		assertEquals(1, list.size());
		assertEquals("Ann", list.get(0).getName());
		assertTrue(list.get(0).isVIP());
		assertEquals(0.5, list.get(0).getDistance(), 0);
		// Passing true keeps every user, including the signed-in one.
		assertEquals(2, JsonParser.parseUsersResponse(users, true).size());

		List<Comment> comments = JsonParser.parseCommentsResponse("{\"data\":[{\"id\":1,\"author\":\"Ann\","
				+ "\"date\":\"2024-05-12 10:00:00\",\"content\":\"Nice\",\"aid\":8,\"vip\":1,\"is_my\":true,\"photo\":\"\"}]}");
		assertEquals("Nice", comments.get(0).getContent());
		assertTrue(comments.get(0).isMy());
		// One date that cannot be parsed makes the whole result null instead of a partial list.
		assertNull(JsonParser.parseCommentsResponse("{\"data\":[{\"id\":1,\"author\":\"A\",\"date\":\"yesterday\","
				+ "\"content\":\"\",\"aid\":8,\"photo\":\"\"}]}"));
	}

	/**
	 * Only the id is set, which is enough to link a cached message or chat to its owner, sender or
	 * recipient.
	 */
	private static com.training.model.db.Profile user(long id) {
		com.training.model.db.Profile user = new com.training.model.db.Profile();
		user.setId(id);
		return user;
	}

	@Test
	public void aChatWhoseLastMessageIsNotSentYetComesFirst() {
		Profile me = new Profile();
		me.setId(7);
		TempData.getInstance().setMyProfile(me);
		MessageDBService messages = new MessageDBService(context);
		ChatDBService chats = new ChatDBService(context);
		// Cached in this order: chat 11's last message (server id 100), a message to 13 not sent
		// yet (id 0), then an older chat's last message (id 50); chat 13's last server message is 10.
		for (long[] c : new long[][] {{11, 100}, {13, 0}, {12, 50}}) {
			// Each pair is {chat and recipient id, message id}, and id 0 marks the message that is
			// not sent yet.
			Message message = new Message();
			message.setId(c[1]);
			message.setOwner(user(7));
			message.setSender(user(7));
			message.setRecipient(user(c[0]));
			message.setType(Message.Type.MESSAGE);
			message.setStatus(c[1] == 0 ? Message.Status.NOT_SENT : Message.Status.READ);
			messages.saveNewMessageModel(message);
			Chat chat = new Chat();
			chat.setId(c[0]);
			chat.setOwner(user(7));
			chat.setUser(user(c[0]));
			// Chat 13's last message is a separate object carrying server id 10, while the unsent
			// message itself keeps id 0.
			chat.setLastMessage(c[1] == 0 ? new Message() : message);
			chat.getLastMessage().setId(c[1] == 0 ? 10 : c[1]);
			chats.saveModel(chat);
		}
		// The expected order puts the chat with an unsent message first, then the rest by last
		// message id from high to low: 100 ahead of 50.
		List<Chat> list = chats.getAllModels(7);
		assertEquals(13, list.get(0).getId());
		assertEquals(11, list.get(1).getId());
		assertEquals(12, list.get(2).getId());
	}
}
