/*
 * Runs the app's request code against the StubServer from `Program.server()` and checks what the
 * app's parsers and tasks make of each answer. URLs come from `CodeRequestManager` and go through
 * `AbstractAsyncRequestGet`, or requests go through the task classes, or through the activities'
 * own buttons. State is shared through `TempData`: `signIn` stores the token and own profile
 * there, and `token()` reads the token back when each URL is built. A mid-test `signIn` switches
 * every later request to that user. Some assertions read server-side counters (coins, callbacks,
 * calls) from the `StubServer` directly rather than from an app response.
 */
package com.training;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.text.Spanned;
import android.widget.EditText;

import com.google.gson.GsonBuilder;
import com.training.db.service.MessageDBService;
import com.training.emotions.model.Emotion;
import com.training.emotions.model.EmotionStorage;
import com.training.emotions.view.SmileSpan;
import com.training.emotions.view.SmileTextView;
import com.training.model.Advert;
import com.training.model.app.Comment;
import com.training.model.app.GroupChat;
import com.training.model.app.GroupChatMessage;
import com.training.model.app.Product;
import com.training.model.app.ProductDetail;
import com.training.model.app.Shop;
import com.training.model.app.filter.ProductFilter;
import com.training.model.app.filter.SimpleFilter;
import com.training.model.db.Chat;
import com.training.model.db.Message;
import com.training.programs.R;
import com.training.service.GroupChatService;
import com.training.service.builder.ProfileDatabaseEntityBuilder;
import com.training.service.net.rest.GymRetrofitSpiceService;
import com.training.task.AddProductCommentTask;
import com.training.task.AddToFavoritesTask;
import com.training.task.AddToTopUserTask;
import com.training.task.BlackListUserTask;
import com.training.task.DeleteChatTask;
import com.training.task.DeleteGroupChatMessage;
import com.training.task.DeleteMessageTask;
import com.training.task.GetGalleryDetailsTask;
import com.training.task.GetGalleryListTask;
import com.training.task.GetGroupChatMessagesTask;
import com.training.task.GetGroupChatsTask;
import com.training.task.GetLastMessagesListTask;
import com.training.task.GetMessageListTask;
import com.training.task.GetPostsFilterTask;
import com.training.task.GetProductCommentsTask;
import com.training.task.GetProductDetailTask;
import com.training.task.GetProductListTask;
import com.training.task.GetProductsFilterTask;
import com.training.task.GetShopDetailTask;
import com.training.task.GetShopListTask;
import com.training.task.GetUserLineTask;
import com.training.task.RemoveProductCommentTask;
import com.training.task.SendCallStatisticTask;
import com.training.task.SendCallbackTask;
import com.training.task.SendGroupChatMessageTask;
import com.training.task.SendLocationTask;
import com.training.task.SendProductRatingTask;
import com.training.task.UpPostGalleryTask;
import com.training.task.UpdateChatListTask;
import com.training.task.UpdateProfileTask;
import com.training.task.UpdateSmileTask;
import com.training.tracker.data.Entry;
import com.training.tracker.data.GalleryNew;
import com.training.tracker.data.Post;
import com.training.tracker.data.Profile;
import com.training.tracker.data.RatingResponse;
import com.training.tracker.data.Result;
import com.training.tracker.data.User;
import com.training.utils.AbstractAsyncRequestGet;
import com.training.utils.AbstractAsyncRequestGet.TYPE_GET_OPERATION;
import com.training.utils.CodeRequestManager;
import com.training.utils.GymNativeAd;
import com.training.utils.JsonParser;
import com.training.utils.ResultResponseError;
import com.training.utils.TempData;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/**
 * The app's own request code (CodeRequestManager URLs through AbstractAsyncRequestGet, the
 * services through their tasks, the screens' own upload code) against the stand-in server: one
 * test per feature group, each reading back what the app's parsers made of the answers.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerApiTest {

	/**
	 * Numeric ids handed to `server.login`, `codeProfile` and the tasks. The name assertions
	 * ("Anna", "Boris", "Carol") depend on the server mapping these ids to those users.
	 */
	private static final int ANNA = 1, BORIS = 2, CAROL = 3;

	/**
	 * Robolectric's application context, passed to every request, task and `MessageDBService` in
	 * this class.
	 */
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Assigned before each test so tests can read and change server-side state such as coin
	 * counts.
	 */
	private StubServer server;

	/**
	 * Runs before every test, so each test starts with Anna's token and profile in `TempData`;
	 * tests acting as someone else call `signIn` again.
	 */
	@Before
	public void signInAsAnna() throws Exception {
		server = Program.server();
		signIn(ANNA);
	}

	/** What the sign-in leaves behind: the token and the own profile in TempData. */
	private Profile signIn(int user) throws Exception {
		// The token must be in `TempData` before the profile request, because `token()` reads it
		// to build that URL.
		TempData.getInstance().setToken(server.login(user));
		Profile me = JsonParser.parseProfileResponse(get(TYPE_GET_OPERATION.I, CodeRequestManager.codeMyProfile(token())));
		TempData.getInstance().setMyProfile(me);
		return me;
	}

	/**
	 * Reads `TempData` on every call rather than caching, so URLs built after a later `signIn`
	 * carry the new user's token.
	 */
	private static String token() {
		return TempData.getInstance().getToken();
	}

	/** One GET as the screens send it; the raw answer, or null. */
	private String get(TYPE_GET_OPERATION type, String url) throws Exception {
		// `get()` blocks on the `AsyncTask` until it finishes, so the test continues with the raw
		// answer in hand.
		return new AbstractAsyncRequestGet().execute(context, type, url).get();
	}

	@Test
	public void registrationAndSignIn() throws Exception {
		// Registers a new user, then authenticates with the same e-mail and password to check that
		// the account is usable.
		String answer = get(TYPE_GET_OPERATION.REGISTRATION,
				CodeRequestManager.codeRegistation("dan123", "dan@example.org", "Dan Smith", "1", "1992-02-03 00:00:00"));
		assertTrue(answer.contains("user_id"));
		// `parseAuthResponse` yields the token at index 0 and the user id as a string at index 1;
		// the id is compared with the one the server holds for the e-mail.
		String[] auth = JsonParser.parseAuthResponse(get(TYPE_GET_OPERATION.AUTH, CodeRequestManager.codeAuth("dan@example.org", "dan123", "reg-1")));
		assertEquals(String.valueOf(server.userIdOfEmail("dan@example.org")), auth[1]);
		Profile dan = JsonParser.parseProfileResponse(get(TYPE_GET_OPERATION.I, CodeRequestManager.codeMyProfile(auth[0])));
		assertEquals("Dan Smith", dan.getName());
		assertEquals(Profile.Gender.MALE, dan.getGender());
		// Formatting the parsed date back through `JsonParser.sdf` must reproduce the exact string
		// sent at registration.
		assertEquals("1992-02-03 00:00:00", JsonParser.sdf.format(dan.getDate()));
		// A taken e-mail and a wrong password: no user_id, no token.
		assertFalse(get(TYPE_GET_OPERATION.REGISTRATION,
				CodeRequestManager.codeRegistation("x", "dan@example.org", "Dan", "1", "")).contains("user_id"));
		// A rejected login makes `parseAuthResponse` return null rather than an array.
		assertNull(JsonParser.parseAuthResponse(get(TYPE_GET_OPERATION.AUTH, CodeRequestManager.codeAuth("dan@example.org", "wrong", ""))));
	}

	@Test
	public void profileListsAndProfileEditWithAvatar() throws Exception {
		// Read from `TempData`, filled by `signInAsAnna`; no extra request is made here.
		Profile anna = TempData.getInstance().getMyProfile();
		assertEquals("Anna", anna.getName());
		assertEquals(Profile.Gender.FEMALE, anna.getGender());
		assertEquals("Madrid", anna.getCity());
		assertEquals(10, anna.getScore());
		assertEquals("Russia", JsonParser.parseJsonMyList(get(TYPE_GET_OPERATION.LIST_COUNTRY, CodeRequestManager.codeCountryList())).get(0).getName());
		// Another profile costs a coin; with none left the answer is E5.
		Profile boris = JsonParser.parseProfileResponse(get(TYPE_GET_OPERATION.I, CodeRequestManager.codeProfile(token(), BORIS)));
		assertEquals("Boris", boris.getName());
		// The block goes through the task, and its effect is then read back through a fresh
		// profile request for Boris.
		new BlackListUserTask(context, null).executeAsyncTask(new BlackListUserTask.Request(BORIS, BlackListUserTask.Request.Action.BLOCK)).get();
		assertTrue(JsonParser.parseProfileResponse(get(TYPE_GET_OPERATION.I, CodeRequestManager.codeProfile(token(), BORIS))).isBlocked());
		// With Anna's coins set to zero, the request for Carol's profile comes back as the error
		// whose text `parsePageErrorResponse` returns for E5.
		server.setCoins(ANNA, 0);
		assertEquals(ResultResponseError.E5.getTextResult(),
				JsonParser.parsePageErrorResponse(get(TYPE_GET_OPERATION.I, CodeRequestManager.codeProfile(token(), CAROL))));

		// The edit screen sends the fields in the URL and the rotated avatar as a multipart part.
		EditProfileActivity edit = Program.open(EditProfileActivity.class);
		((EditText) edit.findViewById(R.id.editName)).setText("Anna Lopez");
		// Rotating before saving means the avatar part that is sent is the rotated image.
		edit.findViewById(R.id.rotationImageButton).performClick();
		edit.getSupportActionBar().getCustomView().findViewById(R.id.saveButton).performClick();
		// Saving runs asynchronously, so the test polls until `TempData` holds the new name.
		Program.await(() -> "Anna Lopez".equals(TempData.getInstance().getMyProfile().getName()));
		assertTrue(TempData.getInstance().getMyProfile().getPhoto().startsWith("http://photo-api.example/files/avatar-1-"));
		// The country is only checked after this refresh task has reloaded the own profile into
		// `TempData`.
		new UpdateProfileTask(context, null).executeAsyncTask().get();
		assertEquals("Spain", TempData.getInstance().getMyProfile().getCountry());
	}

	@Test
	public void usersFollowingAndTheUsersLine() throws Exception {
		// Page 1 with all seven filter arguments null; the same answer feeds both the user list
		// and the page count.
		String page = get(TYPE_GET_OPERATION.USERS, CodeRequestManager.codeUsers(token(), 1, null, null, null, null, null, null, null));
		List<User> users = JsonParser.parseUsersResponse(page);
		assertEquals(2, users.size());
		assertEquals(1, JsonParser.parseUsersPageCountResponse(page)[0]);
		// The filter arguments "london", false and true narrow the list to Carol alone.
		List<User> women = JsonParser.parseUsersResponse(get(TYPE_GET_OPERATION.USERS,
				CodeRequestManager.codeUsers(token(), 1, null, "london", null, null, null, false, true)));
		assertEquals("Carol", women.get(0).getName());
		assertEquals(1, women.size());
		get(TYPE_GET_OPERATION.ADD_FRIEND, CodeRequestManager.codeAddFriend(token(), BORIS));
		List<User> following = JsonParser.parseUsersResponse(get(TYPE_GET_OPERATION.USERS,
				CodeRequestManager.codeUsers(token(), 1, "following", null, null, null, null, null, null)));
		assertEquals(BORIS, following.get(0).getId());
		assertEquals(1, following.size());

		// The SMALL top placement takes one coin from Anna, leaving 9.
		new AddToTopUserTask(context, null).executeAsyncTask(AddToTopUserTask.SMALL).get();
		assertEquals(9, server.coins(ANNA));
		// As Boris, the user line fetched by the task must show Anna's placement as its only
		// entry.
		signIn(BORIS);
		List<User> line = new GetUserLineTask(context, null).executeAsyncTask().get();
		assertEquals("Anna", line.get(0).getName());
		assertEquals(1, line.size());
	}

	/** A message as MessagesHistory queues it; the next poll sends it. */
	private void queue(int to, String text) {
		// The own profile is converted to a database entity so that sender and owner match the
		// signed-in user.
		com.training.model.db.Profile me = new ProfileDatabaseEntityBuilder()
				.convert(TempData.getInstance().getMyProfile());
		com.training.model.db.Profile partner = new com.training.model.db.Profile();
		partner.setId(to);
		Message message = new Message();
		message.setContent(text);
		message.setData(text);
		message.setSender(me);
		message.setRecipient(partner);
		message.setOwner(me);
		message.setTime("");
		// `NOT_SENT` is what later puts the message among `getAllNotDeliveredMessages`, which must
		// be empty once the poll has sent it.
		message.setStatus(Message.Status.NOT_SENT);
		message.setType(Message.Type.MESSAGE);
		new MessageDBService(context).saveNewMessageModel(message);
	}

	@Test
	public void privateMessagesAndChats() throws Exception {
		// Boris signs in first, so the queued message goes from him to Anna.
		signIn(BORIS);
		queue(ANNA, "Hello Anna");
		// The poll sends it and reads it back, though no chat with Anna is cached yet.
		List<Message> sent = new GetLastMessagesListTask(context, null).executeAsyncTask((long) ANNA, 0L).get();
		assertEquals("Hello Anna", sent.get(0).getContent());
		assertEquals("a first message costs a coin", 9, server.coins(BORIS));

		signIn(ANNA);
		// Anna's chat list, page 1, shows Boris's message with one unread message counted.
		List<Chat> chats = new UpdateChatListTask(context, null).executeAsyncTask(1).get();
		assertEquals("Boris", chats.get(0).getUser().getName());
		assertEquals("Hello Anna", chats.get(0).getLastMessage().getContent());
		assertEquals(1, chats.get(0).getNewMessagesCount());
		// Loading the history with Boris marks his message `READ`.
		List<Message> history = new GetMessageListTask(context, null).executeAsyncTask((long) BORIS, 1L).get();
		assertEquals(BORIS, history.get(0).getSender().getId());
		assertEquals(Message.Status.READ, history.get(0).getStatus());
		queue(BORIS, "Hi Boris");
		// Passing the id of the last message already seen limits the answer to newer messages,
		// here Anna's just-queued reply.
		List<Message> fresh = new GetLastMessagesListTask(context, null).executeAsyncTask((long) BORIS, history.get(0).getId()).get();
		assertEquals("Hi Boris", fresh.get(0).getContent());
		assertEquals(ANNA, fresh.get(0).getSender().getId());
		assertTrue(new MessageDBService(context).getAllNotDeliveredMessages().isEmpty());

		// After deleting Anna's reply only Boris's message remains, and deleting the whole chat
		// empties the chat list.
		new DeleteMessageTask(context, null).executeAsyncTask(fresh.get(0).getId()).get();
		assertEquals(1, new GetMessageListTask(context, null).executeAsyncTask((long) BORIS, 1L).get().size());
		new DeleteChatTask(context, null).executeAsyncTask((long) BORIS).get();
		assertTrue(new UpdateChatListTask(context, null).executeAsyncTask(1).get().isEmpty());
	}

	@Test
	public void groupChats() throws Exception {
		// Page 1 of group chat themes; theme 1 is used for both sending and reading below.
		List<GroupChat> themes = new GetGroupChatsTask(context, null).executeAsyncTask(1).get();
		assertEquals("General", themes.get(0).getName());
		GroupChatMessage message = new GroupChatMessage();
		message.setContent("Who trains today?");
		message.setData("Who trains today?");
		message.setType(Message.Type.MESSAGE);
		// The recipient id comes back resolved to a name in `getRecipientName`.
		message.setRecipientId(BORIS);
		SendGroupChatMessageTask.Request send = new SendGroupChatMessageTask.Request();
		send.setThemeId(1);
		send.setGroupChatMessage(message);
		new SendGroupChatMessageTask(context, null).executeAsyncTask(send).get();
		GetGroupChatMessagesTask.Request read = new GetGroupChatMessagesTask.Request();
		read.setChatId(1);
		read.setPage(1);
		GroupChatService.GroupChatMessagesResponse posts = new GetGroupChatMessagesTask(context, null).executeAsyncTask(read).get();
		GroupChatMessage post = posts.getMessages().get(0);
		assertEquals("Who trains today?", post.getContent());
		assertEquals("Boris", post.getRecipientName());
		// The post counts as Anna's own because she sent it.
		assertTrue(post.isMy());
		assertEquals(1, posts.getWatching());
		new DeleteGroupChatMessage(context, null).executeAsyncTask(post.getId()).get();
		// The same read request is reused after deletion, and the theme must then have no
		// messages.
		assertTrue(new GetGroupChatMessagesTask(context, null).executeAsyncTask(read).get().getMessages().isEmpty());
	}

	/** A picture file as the gallery picker hands it back. */
	private Intent picked(String name) throws Exception {
		// Writes a 300×200 PNG made by `StubServer.png` into the cache directory under the given
		// name.
		File file = new File(context.getCacheDir(), name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(StubServer.png(300, 200, name));
		}
		// The file `Uri` goes in the intent's data, as a picker result carries it.
		return new Intent().setData(Uri.fromFile(file));
	}

	@Test
	public void galleryPostUploadListUpAndDelete() throws Exception {
		// Each photo slot is tapped before its picker result is delivered, mirroring the order a
		// user would follow.
		AddGalleryNewFourPhotosActivity add = Program.open(AddGalleryNewFourPhotosActivity.class);
		add.findViewById(R.id.sendImageView0).performClick();
		add.onActivityResult(SendAndSharePhotoActivity.PICK_FROM_FILE, Activity.RESULT_OK, picked("before.png"));
		add.findViewById(R.id.sendImageView1).performClick();
		add.onActivityResult(SendAndSharePhotoActivity.PICK_FROM_FILE, Activity.RESULT_OK, picked("after.png"));
		((EditText) add.findViewById(R.id.headerEditText)).setText("Three months & more");
		add.findViewById(R.id.sendButton).performClick();
		// Sending is asynchronous; the activity finishes once the upload is done.
		Program.await(add::isFinishing);

		List<GalleryNew> posts = new GetGalleryListTask(context, null).executeAsyncTask(new GetGalleryListTask.Request(null, 1, null)).get();
		GalleryNew post = posts.get(0);
		assertEquals("Three months & more", post.getTitle());
		assertEquals(2, post.getPhoto().size());
		assertEquals("Anna", post.getDisplayName());
		assertNotNull(post.getDisplayInformation());
		// Opening the detail once counts one view.
		assertEquals(1, new GetGalleryDetailsTask(context, null).executeAsyncTask((long) post.getId()).get().getViews());
		new UpPostGalleryTask(context, null).executeAsyncTask((long) post.getId()).get();
		assertEquals("up costs a coin", 9, server.coins(ANNA));
		// A non-empty answer is taken as success, and the gallery list must then be empty.
		assertFalse(get(TYPE_GET_OPERATION.DELETE_POST, CodeRequestManager.codeDeleteBefore(token(), post.getId())).isEmpty());
		assertTrue(new GetGalleryListTask(context, null).executeAsyncTask(new GetGalleryListTask.Request(null, 1, null)).get().isEmpty());
	}

	@Test
	public void likesAndComments() throws Exception {
		get(TYPE_GET_OPERATION.LIKE, CodeRequestManager.codeLike(token(), 101, 1));
		Post article = JsonParser.parsePostDetail(get(TYPE_GET_OPERATION.POST_DETAIL, CodeRequestManager.codePostDetail(token(), 101)));
		assertTrue(article.isMyLike());
		assertEquals(1, article.getCountLike());
		String added = get(TYPE_GET_OPERATION.NEW_COMMENT, CodeRequestManager.codeAddNewComment(token(), 101, "Great tips, thanks"));
		// Success is read from the raw JSON text rather than through a parser.
		assertTrue(added.contains("\"result\":\"ok\""));
		List<Comment> comments = JsonParser.parseCommentsResponse(get(TYPE_GET_OPERATION.LOAD_COMMENTS, CodeRequestManager.codeLoadCommentsList(token(), 101, 1)));
		assertEquals("Great tips, thanks", comments.get(0).getContent());
		assertEquals("Anna", comments.get(0).getAuthor());
		assertTrue(comments.get(0).isMy());
		get(TYPE_GET_OPERATION.DELETE_COMMENT, CodeRequestManager.codeDeleteComment(token(), comments.get(0).getId()));
		assertTrue(JsonParser.parseCommentsResponse(get(TYPE_GET_OPERATION.LOAD_COMMENTS, CodeRequestManager.codeLoadCommentsList(token(), 101, 1))).isEmpty());

		// Products keep their own comments, through CommentService.
		long id = new AddProductCommentTask(context, null).executeAsyncTask(1L, "Mixes well").get();
		List<Comment> reviews = new GetProductCommentsTask(context, null).executeAsyncTask(1L, 1L).get();
		assertEquals("Mixes well", reviews.get(0).getContent());
		assertEquals(id, reviews.get(0).getId());
		new RemoveProductCommentTask(context, null).executeAsyncTask(id).get();
		assertTrue(new GetProductCommentsTask(context, null).executeAsyncTask(1L, 1L).get().isEmpty());
	}

	/**
	 * Fetches page 1 of shared results and parses the `data` array with Gson using the server's
	 * date pattern; the `SHARE_ENTRY` operation type is used for this list request too.
	 */
	private Result[] results() throws Exception {
		return new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create().fromJson(get(TYPE_GET_OPERATION.SHARE_ENTRY,
				CodeRequestManager.codeResults(token(), 1, null, null, null, null, null, null)), Result.List.class).data;
	}

	@Test
	public void sharedResults() throws Exception {
		// An entry with weight 100, five repeats and a time of 30 minutes, shared with a name,
		// comment and city.
		Entry entry = new Entry(1, 0, 0);
		entry.setValue(100f);
		entry.setRepeated("5");
		entry.setTime("00:30:00");
		String shared = get(TYPE_GET_OPERATION.SHARE_ENTRY, CodeRequestManager.codeShareEntry(token(), "Bench press", "New record", "Madrid", entry));
		assertTrue(shared.contains("post_url"));
		Result result = results()[0];
		assertEquals("Bench press", result.getName());
		assertEquals("New record", result.getUserComment());
		assertEquals("Anna", result.getUserName());
		// `createString` joins value, unit, repeats, the localised word for times and the time:
		// 100f gives "100.0 kg 5 <times> 00:30:00".
		assertEquals("100.0 kg 5 " + context.getString(R.string.repeated_times) + " 00:30:00", result.getResult().createString(context));

		// ResultLikeListener and ResultConfirmListener send the state shown before the tap.
		signIn(BORIS);
		// The 0 is the not-yet-liked state shown before the tap, and the answer brings the rating
		// up to 1.
		RatingResponse like = new GsonBuilder().create().fromJson(
				get(TYPE_GET_OPERATION.LIKE, CodeRequestManager.codeLike(token(), result.getId(), 0)), RatingResponse.class);
		assertFalse(like.hadError());
		assertEquals(1, like.getRating());
		RatingResponse confirm = new GsonBuilder().create().fromJson(
				get(TYPE_GET_OPERATION.ADD_CONFIRM, CodeRequestManager.codeConfirm(token(), result.getId(), 0)), RatingResponse.class);
		assertEquals(1, confirm.getRating());
		// A fresh fetch as Boris shows both the like and the confirmation.
		assertTrue(results()[0].getLiked());
		assertTrue(results()[0].getConfirmed());

		// Back as Anna, who owns the result, to delete it; the list is then empty.
		signIn(ANNA);
		assertFalse(get(TYPE_GET_OPERATION.SHARE_ENTRY, CodeRequestManager.codeDeleteResult(token(), result.getId())).isEmpty());
		assertEquals(0, results().length);
	}

	@Test
	public void articlesAndRubrics() throws Exception {
		// Rubrics form a tree; the first rubric's first sub-filter is "Strength".
		List<SimpleFilter> rubrics = new GetPostsFilterTask(context, null).executeAsyncTask().get();
		assertEquals("Training", rubrics.get(0).getDescription());
		SimpleFilter strength = rubrics.get(0).getSubFilters().get(0);
		assertEquals("Strength", strength.getDescription());
		List<Post> posts = JsonParser.parsePostsResponse(get(TYPE_GET_OPERATION.POSTS,
				CodeRequestManager.codePosts(token(), 1, rubrics.get(0).getId(), strength.getId(), null)));
		assertEquals("Five rules of the deadlift", posts.get(0).getTitle());
		assertEquals(1, posts.size());
		// Passing -1 for both ids together with search text finds post 103 by keyword.
		List<Post> found = JsonParser.parsePostsResponse(get(TYPE_GET_OPERATION.POSTS, CodeRequestManager.codePosts(token(), 1, -1, -1, "protein powder")));
		assertEquals(103, found.get(0).getId());
		assertTrue(JsonParser.parsePostDetail(get(TYPE_GET_OPERATION.POST_DETAIL, CodeRequestManager.codePostDetail(token(), 103)))
				.getContent().contains("ordinary food"));
	}

	/**
	 * `args` are read in key/value pairs after page=1: ("filtr_category_id", "2") adds one pair.
	 * An odd count throws `ArrayIndexOutOfBoundsException`. The `liked` flag goes to the task's
	 * constructor.
	 */
	private List<Product> products(boolean liked, String... args) throws Exception {
		List<NameValuePair> pairs = new ArrayList<>();
		pairs.add(new BasicNameValuePair("page", "1"));
		for (int i = 0; i < args.length; i += 2) {
			pairs.add(new BasicNameValuePair(args[i], args[i + 1]));
		}
		return new GetProductListTask(context, null, liked).executeAsyncTask(pairs).get();
	}

	@Test
	public void marketProductsFiltersShopsOffersFavouritesAndRating() throws Exception {
		ProductFilter filter = new GetProductsFilterTask(context, null).executeAsyncTask().get();
		assertEquals("Sports nutrition", filter.getCategories().get(0).getName());
		assertEquals("Whey", filter.getCategories().get(0).getKinds().get(0).getTypes().get(0).getName());
		// The filter lists three manufacturers and a non-empty price list.
		assertEquals(3, filter.getManufacturers().size());
		assertFalse(filter.getPrices().isEmpty());
		List<Product> shoes = products(false, "filtr_category_id", "2");
		assertEquals("Road Runner 2", shoes.get(0).getName());
		assertEquals("USD", shoes.get(0).getCurrency());
		assertEquals(1, shoes.size());
		// Keyword "casein" with a maximum price of 50 yields product 2 first.
		assertEquals(2, products(false, "filtr_keyword", "casein", "filtr_price_max", "50").get(0).getId());

		new AddToFavoritesTask(context, null).executeAsyncTask(1L).get();
		new SendProductRatingTask(context, null).executeAsyncTask(1L, 4L).get();
		// After `AddToFavoritesTask`, the list with `liked` true starts with product 1.
		assertEquals(1, products(true).get(0).getId());
		ProductDetail detail = new GetProductDetailTask(context, null).executeAsyncTask(1L).get();
		assertTrue(detail.isMyLike());
		assertEquals(4, detail.getMyRating());
		// The detail's minimum price is the same string as the first offer's price below.
		assertEquals("35.50", detail.getMinPrice());

		List<Shop> offers = new GetShopListTask(context, null).executeAsyncTask(1L).get();
		assertEquals("Big Gains", offers.get(0).getName());
		assertEquals("35.50", offers.get(0).getPrice());
		assertEquals("+1 555 0300", offers.get(0).getPhones().get(0));
		assertEquals("7 Gym Road", new GetShopDetailTask(context, null).executeAsyncTask(3L).get().getAddress());
		// The phone number sent here arrives in the server's callback record under "user_phone".
		new SendCallbackTask(context, null).executeAsyncTask(3L, 1L, "+34600000000").get();
		// The call duration 42 arrives in the server's call record under "duration_call".
		new SendCallStatisticTask(context, null).executeAsyncTask(1L, null, 3L, "+1 555 0300", 42L).get();
		assertEquals("+34600000000", server.callbacks().get(0).get("user_phone"));
		assertEquals(42L, server.calls().get(0).get("duration_call"));
	}

	@Test
	public void coinsVipAndPaidPlaces() throws Exception {
		// Buys a week of VIP, then switches VIP messages on.
		assertEquals("ok", JsonParser.parseBuyVip(get(TYPE_GET_OPERATION.BUY_VIP, CodeRequestManager.buyVip(token(), "week"))));
		get(TYPE_GET_OPERATION.SET_VIP_MSG, CodeRequestManager.setVipMsg(token(), 1));
		// Signing in again reloads the profile so the new VIP flags and score are visible.
		Profile anna = signIn(ANNA);
		assertTrue(anna.isVip());
		assertTrue(anna.isVipMsg());
		// The score falls from 10 to 7 after the purchase.
		assertEquals(7, anna.getScore());
		// 6 × 86,400,000 ms is six days, so the VIP end must lie more than six days ahead.
		assertTrue(anna.getVipFinish().getTime() > System.currentTimeMillis() + 6 * 86_400_000L);

		// PurseUsers sends the typed text as it is.
		assertEquals("ok", JsonParser.parseAddMord(get(TYPE_GET_OPERATION.ADD_MORD,
				CodeRequestManager.addMord(token(), "Looking for a running partner", "big"))));
		// The `true` argument makes `parseUsersResponse` read the answer as a top-users list.
		User top = JsonParser.parseUsersResponse(get(TYPE_GET_OPERATION.USERS, CodeRequestManager.codeUsersTop(token())), true).get(0);
		assertEquals("Looking for a running partner", top.getComment());
		assertTrue(top.isTop());
		// Six coins remain after the VIP purchase and the paid place.
		assertEquals(6, server.coins(ANNA));
	}

	@Test
	public void locationGivesDistances() throws Exception {
		// Anna's location is set to Moscow coordinates; the filter below returns only Boris, at a
		// distance under 1.
		Location moscow = new Location("gps");
		moscow.setLatitude(55.75);
		moscow.setLongitude(37.62);
		new SendLocationTask(context).executeAsyncTask(moscow).get();
		List<User> near = JsonParser.parseUsersResponse(get(TYPE_GET_OPERATION.USERS,
				CodeRequestManager.codeUsers(token(), 1, null, null, false, true, false, null, null)));
		assertEquals("Boris", near.get(0).getName());
		assertEquals(1, near.size());
		assertTrue(near.get(0).getDistance() < 1);
	}

	@Test
	public void emoticonsZipIsDownloadedAndUnpacked() throws Exception {
		// Downloads the emoticon archive and unpacks it into `EmotionStorage`: four smiles and two
		// stickers.
		new UpdateSmileTask(context, null).executeAsyncTask().get();
		assertTrue(EmotionStorage.isEmotionExists(context));
		assertEquals(4, EmotionStorage.getEmotionList(context, Emotion.Type.SMILE).size());
		assertEquals(2, EmotionStorage.getEmotionList(context, Emotion.Type.STICKER).size());
		Emotion smile = EmotionStorage.getEmotionList(context, Emotion.Type.SMILE).get(0);
		// The first smile's code must resolve to a model with a drawable.
		assertNotNull(EmotionStorage.getEmotionModel(context, smile.getCode()).getDrawable());
		// The codes the server gives are ones the message text parser finds.
		SmileTextView text = new SmileTextView(context);
		// Appending that code to plain text must yield exactly one `SmileSpan`.
		text.setSpannableText("Well done " + smile.getCode());
		assertEquals(1, ((Spanned) text.getText()).getSpans(0, text.length(), SmileSpan.class).length);
	}

	@Test
	public void advertsThroughRoboSpice() throws Exception {
		// Creates the service and registers its binder, so the RoboSpice bind made by
		// `GymNativeAd` connects to this instance.
		GymRetrofitSpiceService service = Robolectric.setupService(GymRetrofitSpiceService.class);
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(context, GymRetrofitSpiceService.class), service.onBind(new Intent()));
		// A one-element array lets the anonymous listener hand the loaded advert back to the test.
		Advert[] loaded = new Advert[1];
		GymNativeAd ad = new GymNativeAd(context, "ad_product");
		ad.setOnAdLoadListener(new GymNativeAd.OnAdLoadListener() {
			@Override
			public void onSuccess(Advert advert) {
				loaded[0] = advert;
			}

			@Override
			public void onFailed() {
			}
		});
		// Loading is asynchronous, so the test polls until the listener has stored the advert.
		ad.loadAd();
		Program.await(() -> loaded[0] != null);
		assertEquals("Gold Whey sale", loaded[0].getTitle());
		assertEquals(Advert.Action.SCREEN, loaded[0].getAction());
		assertEquals("MARKET_PRODUCT", loaded[0].getScreen());
		assertEquals("3", loaded[0].getShop());
	}
}
