/*
 * Tests the rules behind several custom views and helpers directly, with small or empty activities
 * in place of app screens. The rules cover the photo wall's rows and sizes, passing a gallery post
 * through a Parcel, unpacking the emoticon zip and storing its list, turning smile codes into
 * spans, the duration dialog's values, the recycler and menu adapters, and the drop-down's height
 * cap. The smile tests share unpackEmotions, which writes a zip, unpacks it and initialises
 * EmotionStorage with a two-smile list, so it must run before any smile lookup. Where work is
 * posted, the main looper is idled before asserting.
 */
package com.training;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.Parcel;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.training.adapter.MenuAdapter;
import com.training.adapter.TopUsersAdapter;
import com.training.custom.dialog.DurationDialog;
import com.training.custom.view.DropDownMenu;
import com.training.custom.view.MenuAvatarView;
import com.training.custom.view.MenuView;
import com.training.emotions.model.Emotion;
import com.training.emotions.model.EmotionStorage;
import com.training.emotions.view.SmileSpan;
import com.training.emotions.view.SmileSpannableBuilder;
import com.training.emotions.view.SmileTextView;
import com.training.emotions.view.SmileTextWatcher;
import com.training.model.app.BonusInformation;
import com.training.model.app.ImageInformation;
import com.training.programs.R;
import com.training.tracker.data.GalleryNew;
import com.training.tracker.data.Profile;
import com.training.tracker.data.User;
import com.training.utils.TempData;
import com.training.utils.Unzipper;
import com.training.utils.Utility;
import com.training.view.GalleryPhotoWallView;
import com.training.view.PhotoWallLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stubserver.StubServer;

/** The rules the view parts rest on: the photo wall, smiles in text, the emoticon zip, the duration dialog. */
@RunWith(RobolectricTestRunner.class)
public class ViewRulesTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * The size goes into ImageInformation, which is what the wall's row and cell sizes are
	 * computed from.
	 */
	private static GalleryNew.PhotoDescription photo(int width, int height) {
		GalleryNew.PhotoDescription photo = new GalleryNew.PhotoDescription();
		photo.setUrl("http://photo-api.example/files/" + width + "x" + height + ".jpeg");
		photo.setInformation(new ImageInformation(width, height));
		return photo;
	}

	@Test
	public void photoWallRowsSpanTheWidthAtTheirOwnPhotosHeight() {
		GalleryNew post = new GalleryNew();
		post.setDate(new Date());
		post.setTitle("Four photos");
		post.addPhoto(photo(300, 100));
		post.addPhoto(photo(200, 100));
		post.addPhoto(photo(100, 100));
		post.addPhoto(photo(100, 200));
		// As GalleryPostService does: rows three units wide. They come out as [100x100],
		// [300x100] and [100x200, 200x100]; the fewest photos first, and the first and last kept.
		post.calculatePhotoWallDisplayInformation(3);
		// Three rows are formed, but only two are kept, as the comment above describes.
		GalleryNew.PhotoDescription[][] rows = post.getDisplayInformation().getPhotoWallLines();
		assertEquals(2, rows.length);
		assertEquals(100, rows[0][0].getInformation().getWidth());
		assertEquals(2, rows[1].length);

		// Inflated with no parent, so it is measured directly rather than through a layout pass.
		GalleryPhotoWallView view = (GalleryPhotoWallView) LayoutInflater.from(context).inflate(R.layout.gallery_new_photo_wall, null);
		// Measured before its post comes, then again with it.
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.setModel(post, context);
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		PhotoWallLayout wall = (PhotoWallLayout) view.findViewById(R.id.contentLayout);
		// All cell sizes below are checked against this measured width.
		int width = wall.getMeasuredWidth();
		int margin = context.getResources().getDimensionPixelSize(R.dimen.photo_wall_margin);
		FrameLayout.LayoutParams[] cells = new FrameLayout.LayoutParams[3];
		// The first three children are the square's row and the two-photo row; the 300x100 photo's
		// row is dropped, so the fourth child must be GONE.
		for (int i = 0; i < 3; i++) {
			assertEquals(View.VISIBLE, wall.getChildAt(i).getVisibility());
			cells[i] = (FrameLayout.LayoutParams) wall.getChildAt(i).getLayoutParams();
		}
		assertEquals("the photo not shown is hidden", View.GONE, wall.getChildAt(3).getVisibility());
		// A square alone: the full width, held at 3/4 of it in height.
		assertEquals(width - 2 * margin, cells[0].width);
		// With a wall 480 pixels wide this is 360.
		assertEquals(width * 3 / 4, cells[0].height);
		// 1:2 beside 2:1: mean height 1.5 over width 3 gives half the width.
		assertEquals(width / 2, cells[1].height);
		assertEquals(width / 2, cells[2].height);
		// Two margins around each of the two cells make 4. The delta of 2 allows for rounding when
		// the width is split between the cells.
		assertEquals(width, cells[1].width + cells[2].width + 4 * margin, 2);
		// The second row starts one margin below the bottom of the first.
		assertEquals(cells[0].height + margin, cells[1].topMargin);
		// Cells in the same row sit side by side, one margin apart.
		assertEquals(cells[1].leftMargin + cells[1].width + margin, cells[2].leftMargin);
	}

	@Test
	public void galleryPostWithPhotosGoesThroughAParcel() {
		GalleryNew post = new GalleryNew();
		post.setDate(new Date());
		post.setViews(12);
		post.addPhoto(photo(300, 100));
		Parcel parcel = Parcel.obtain();
		post.writeToParcel(parcel, 0);
		// Rewinds the parcel so createFromParcel reads from the start rather than from the end of
		// the written data.
		parcel.setDataPosition(0);
		GalleryNew back = GalleryNew.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		assertEquals(post.getPhoto().get(0).getUrl(), back.getPhoto().get(0).getUrl());
		assertEquals(300, back.getPhoto().get(0).getInformation().getWidth());
		assertEquals(12, back.getViews());
	}

	/** Unpacks an emoticon zip as SmileService does and stores its list; returns the resources folder. */
	private File unpackEmotions() throws Exception {
		// The zip is written under the resources root, one level above the folder it is unpacked
		// into.
		File zip = new File(EmotionStorage.getResourcesRootPath(context), "smiles.zip");
		zip.getParentFile().mkdirs();
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			// The third name climbs out of the target folder; the emotion test checks that nothing
			// is written there.
			for (String name : new String[] {"smiles/1.png", "smiles/2.png", "../outside.png"}) {
				out.putNextEntry(new ZipEntry(name));
				// Each entry gets a 32x32 PNG made by StubServer.png.
				out.write(StubServer.png(32, 32, name));
				out.closeEntry();
			}
		}
		File folder = new File(EmotionStorage.getResourcesEmotionPath(context));
		Unzipper.unzip(zip.getPath(), folder.getPath());
		assertFalse("the archive is removed", zip.exists());
		// Version 7, with an English list holding one available smile and one unavailable one;
		// init then loads the en list.
		EmotionStorage.saveRawData(context, "7", new JSONObject("{\"en\":["
				+ "{\"Code\":\":ok:\",\"Url\":\"smiles/1.png\",\"Available\":true,\"Type\":\"smile\"},"
				+ "{\"Code\":\":old:\",\"Url\":\"smiles/2.png\",\"Available\":false,\"Type\":\"smile\"}]}"));
		EmotionStorage.init(context, "en");
		return folder;
	}

	@Test
	public void emotionZipIsUnpackedInsideItsFolderOnly() throws Exception {
		File folder = unpackEmotions();
		assertTrue(new File(folder, "smiles/1.png").isFile());
		assertFalse("an entry pointing outside is skipped", new File(folder.getParentFile(), "outside.png").exists());
		assertTrue(EmotionStorage.isEmotionExists(context));
		assertEquals("7", EmotionStorage.getVersion(context));
		// The panel offers only available smiles; an old one is still known by its code.
		assertEquals(1, EmotionStorage.getEmotionList(context, Emotion.Type.SMILE).size());
		assertNotNull(EmotionStorage.getEmotionModel(context, ":old:").getDrawable());
		assertNull(EmotionStorage.getEmotionModel(context, ":none:"));
	}

	@Test
	public void knownSmileCodesInTextBecomeSpans() throws Exception {
		unpackEmotions();
		SmileTextView text = new SmileTextView(context);
		// A colon that closed a code opens none; unknown codes stay text.
		text.setSpannableText(":ok:ok: :no: :old:");
		Spanned shown = (Spanned) text.getText();
		SmileSpan[] spans = shown.getSpans(0, shown.length(), SmileSpan.class);
		// The two spans are :ok: at 0 to 4 and :old: at 13. The colon at 3 closes :ok:, so the
		// "ok:" after it stays text, and :no: is unknown. The unavailable :old: still gets a span.
		assertEquals(2, spans.length);
		assertEquals(0, shown.getSpanStart(spans[0]));
		assertEquals(4, shown.getSpanEnd(spans[0]));
		assertEquals(13, shown.getSpanStart(spans[1]));
		// The smile size is the text size in pixels, cut to an int.
		assertEquals((int) text.getTextSize(), spans[0].getSmileSize());
		// Spans only cover the codes; the characters themselves stay in the text.
		assertEquals(":ok:ok: :no: :old:", shown.toString());
	}

	@Test
	public void anEditTouchingASmileDeletesAllOfIt() throws Exception {
		unpackEmotions();
		EditText edit = new EditText(context);
		edit.addTextChangedListener(new SmileTextWatcher(edit));
		SpannableStringBuilder text = new SpannableStringBuilder("a :ok: b");
		// Marks the code :ok: as a smile span of size 20 before the text is set.
		SmileSpannableBuilder.build(context, text, 20);
		edit.setText(text);
		// "a :ok: b" holds :ok: at 2 to 6. Deleting only its closing colon at 5 must remove the
		// whole code and leave the two spaces that were around it.
		edit.getText().delete(5, 6);
		assertEquals("a  b", edit.getText().toString());
	}

	/** A tap on a dialog button; the dialog handles it on the main looper. */
	private static void press(DurationDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// The button's handling runs on the main looper, so the listener has not been called until
		// it is idled.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void durationDialogGivesBackItsValues() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		int[] set = new int[3];
		// One-element arrays let the anonymous listener write values that the test then reads.
		boolean[] removed = {false};
		DurationDialog.OnDurationSetListener listener = new DurationDialog.OnDurationSetListener() {
			@Override
			public void onDurationSet(int hours, int minutes, int seconds) {
				set[0] = hours;
				set[1] = minutes;
				set[2] = seconds;
			}

			@Override
			public void onDurationRemove() {
				removed[0] = true;
			}
		};
		DurationDialog dialog = new DurationDialog(activity, listener, new Integer[] {1, 5, 30}, true);
		dialog.show();
		// The hours picker goes up to 10, and the seconds picker to 59.
		assertEquals(10, ((NumberPicker) dialog.findViewById(R.id.hours)).getMaxValue());
		assertEquals(59, ((NumberPicker) dialog.findViewById(R.id.seconds)).getMaxValue());
		// Pressing OK without changes gives back the initial hours, minutes and seconds.
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		assertArrayEquals(new int[] {1, 5, 30}, set);

		// An empty duration field gives {0, null, null}: the pickers stay at 0.
		dialog = new DurationDialog(activity, listener, new Integer[] {0, null, null}, true);
		dialog.show();
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		assertArrayEquals(new int[] {0, 0, 0}, set);
		// The same dialog is shown again; the neutral button reports a removal instead of values.
		dialog.show();
		press(dialog, DialogInterface.BUTTON_NEUTRAL);
		assertTrue(removed[0]);
	}

	@Test
	public void aRecyclerRowTappedAfterAnInsertGivesItsOwnModel() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		List<User> users = new ArrayList<>(List.of(new User()));
		users.get(0).setName("Ann");
		List<User> tapped = new ArrayList<>();
		// tapped collects each model the adapter reports for a tap.
		TopUsersAdapter adapter = new TopUsersAdapter(users, tapped::add);
		RecyclerView list = new RecyclerView(activity);
		list.setLayoutManager(new LinearLayoutManager(activity));
		list.setAdapter(adapter);
		activity.setContentView(list);
		// Idled so the first layout binds Ann's row.
		shadowOf(Looper.getMainLooper()).idle();
		// Ben comes in above Ann's row, which was bound at position 0.
		users.add(0, new User());
		users.get(0).setName("Ben");
		adapter.notifyItemInserted(0);
		shadowOf(Looper.getMainLooper()).idle();
		// Ann's row, first bound at position 0, is now at position 1. The tap must still report
		// Ann, not the model found at the position it was first bound to.
		list.findViewHolderForAdapterPosition(1).itemView.performClick();
		assertEquals("Ann", tapped.get(0).getName());
	}

	@Test
	public void menuKeepsItsProfileRowToRowZeroAndShowsTheBonusOnceItComes() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Clears the stored profile so the profile row starts with no bonus to show.
		TempData.getInstance().setMyProfile(null);
		List<MenuView.Model> items = new ArrayList<>();
		for (int i = 0; i < 10; i++) {
			items.add(new MenuView.Model("Item " + i, 0));
		}
		ListView list = new ListView(activity);
		list.setAdapter(new MenuAdapter(activity, items, null));
		// A list 150 pixels high fits only a few rows, so scrolling recycles views between rows.
		activity.setContentView(list, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 150));
		shadowOf(Looper.getMainLooper()).idle();
		// The profile row scrolls off the top; the rows coming in below are ordinary ones.
		for (int step = 0; step < 5; step++) {
			// At each of five 60-pixel steps, only the child at adapter position 0 may be a
			// MenuAvatarView, and ordinary rows must never reuse it.
			list.scrollListBy(60);
			for (int i = 0; i < list.getChildCount(); i++) {
				assertEquals(list.getFirstVisiblePosition() + i == 0, list.getChildAt(i) instanceof MenuAvatarView);
			}
		}

		MenuAvatarView profile = (MenuAvatarView) View.inflate(activity, R.layout.fragment_menu_item_profile, null);
		profile.setModel(items.get(0));
		// With no profile stored, the bonus icon is hidden.
		assertEquals(View.GONE, profile.getMenuIcon().getVisibility());
		Profile me = new Profile();
		me.setBonusInformation(new BonusInformation());
		me.getBonusInformation().setShow(true);
		TempData.getInstance().setMyProfile(me);
		// Once a profile with bonus show set to true is stored, setting the model again shows the
		// icon.
		profile.setModel(items.get(0));
		assertEquals(View.VISIBLE, profile.getMenuIcon().getVisibility());
	}

	@Test
	public void aLongDropDownIsCappedByTheScreenHeight() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ArrayList<String> values = new ArrayList<>();
		// 40 rows are more than the screen height holds, so the cap applies.
		for (int i = 0; i < 40; i++) {
			values.add("Item " + i);
		}
		DropDownMenu menu = DropDownMenu.create(activity, values, 10, null);
		// The height is the display height less the 10 passed to create.
		assertEquals(Utility.getDisplaySize(activity).y - 10, menu.getHeight());
	}
}
