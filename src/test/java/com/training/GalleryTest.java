/*
 * Robolectric tests that drive the gallery tab of a signed-in home screen against a StubServer.
 * They cover posting four picked photos with one rotated, filtering, liking, deleting and raising
 * posts, opening a post for likes, comments and a full-screen photo, and what the tab and a post
 * show when requests fail. Each test starts a server with Program.server, adds posts before
 * signing in, and reaches the GalleryNewFragment as page 0. Lists are read through titles and
 * visibleChildren, and pick answers the photo chooser with a generated PNG of a chosen size.
 */
package com.training;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.training.custom.view.HorizontalListView;
import com.training.custom.view.PinchImageView;
import com.training.fragment.GalleryNewFragment;
import com.training.model.app.Comment;
import com.training.programs.R;
import com.training.tracker.activities.FullScreenPhotoActivity;
import com.training.tracker.data.GalleryNew;
import com.training.utils.TempData;
import com.training.view.GalleryPhotoWallView;
import com.training.view.PhotoWallLayout;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The gallery tab and a gallery post, a new gallery post. */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

	@Test
	public void newPostWithRotatedPhotosIsUploadedAndListed() {
		Program.server();
		RootActivity home = Program.signIn("anna@example.org", "anna123");
		Program.await(() -> TempData.getInstance().getMyProfile() != null);
		GalleryNewFragment gallery = Program.page(home, 0);
		gallery.getView().findViewById(R.id.addButton).performClick();
		AddGalleryNewFourPhotosActivity add = Program.next(home);
		// Slot 0 gets a 100x400 portrait, slot 1 a 400x100 landscape, and slots 2 and 3 get
		// 100x300 portraits.
		pick(add, R.id.sendImageView0, 100, 400);
		pick(add, R.id.sendImageView1, 400, 100);
		pick(add, R.id.sendImageView2, 100, 300);
		pick(add, R.id.sendImageView3, 100, 300);
		// Rotating slot 0 turns its 100x400 bitmap into 400x100, so the await below is met once
		// the drawable's width reaches 400.
		add.findViewById(R.id.rotationImageButton0).performClick();
		ImageView first = (ImageView) add.findViewById(R.id.sendImageView0);
		Program.await(() -> ((BitmapDrawable) first.getDrawable()).getBitmap().getWidth() == 400);
		((EditText) add.findViewById(R.id.headerEditText)).setText("Before & after");
		add.findViewById(R.id.sendButton).performClick();
		// The add screen finishing is the only sign the test uses that the post was sent.
		Program.await(add::isFinishing);

		// An empty search runs before the list is read, so the new post can appear in it.
		Program.search(home, "");
		ListView list = (ListView) gallery.getView().findViewById(R.id.listView);
		Program.await(() -> titles(list).equals("Before & after"));
		// Position 0 holds the newest post, which is the one just sent.
		GalleryNew post = (GalleryNew) list.getItemAtPosition(0);
		assertEquals(4, post.getPhoto().size());
		// The stored first photo is 400x100, so the rotation reached the uploaded photo and not
		// only the preview.
		assertEquals(400, post.getPhoto().get(0).getInformation().getWidth());
		assertEquals(100, post.getPhoto().get(0).getInformation().getHeight());
		// the wall keeps its first line (one panorama) and last (the two portraits, side by side)
		View row = list.getAdapter().getView(0, null, list);
		// The wall is given an exact width of 1000 and an unspecified height, so it lays out its
		// lines for a known width.
		row.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
		ViewGroup wall = (ViewGroup) row.findViewById(R.id.contentLayout);
		assertEquals(3, visibleChildren(wall));
		int margin = home.getResources().getDimensionPixelSize(R.dimen.photo_wall_margin);
		// The two portraits in the last line, plus two margins for each photo, fill the wall's
		// measured width to within 2 pixels of rounding.
		assertEquals(wall.getMeasuredWidth(), wall.getChildAt(1).getLayoutParams().width + wall.getChildAt(2).getLayoutParams().width + 4 * margin, 2);
	}

	@Test
	public void galleryTabFiltersLikesDeletesUpsAndOpensAPost() {
		StubServer server = Program.server();
		// The last argument is the post's photo count. My squat's 3 photos give the three visible
		// children checked below, and Deadlift day's 2 photos later give a strip whose second item
		// is photo 2.
		int mine = server.addItem(1, 'G', "My squat", 3);
		int old = server.addItem(1, 'G', "Old one", 1);
		int his = server.addItem(2, 'G', "Deadlift day", 2);
		// One coin pays for exactly one up, so the second up further down has no coins left to
		// spend.
		server.setCoins(1, 1);
		RootActivity home = Program.signIn("anna@example.org", "anna123");
		Program.await(() -> TempData.getInstance().getMyProfile() != null);
		GalleryNewFragment gallery = Program.page(home, 0);
		ListView list = (ListView) gallery.getView().findViewById(R.id.listView);
		// Posts are listed newest first, which is the reverse of the order they were added.
		Program.await(() -> titles(list).equals("Deadlift day, Old one, My squat"));
		// Position 2 is My squat, the oldest post, with three photos.
		View row = list.getAdapter().getView(2, null, list);
		row.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
		PhotoWallLayout wall = (PhotoWallLayout) row.findViewById(R.id.contentLayout);
		assertEquals(3, visibleChildren(wall));

		Program.search(home, "", 2); // my
		// Only user 1's posts remain, so Deadlift day by user 2 drops out.
		Program.await(() -> titles(list).equals("Old one, My squat"));
		Program.search(home, "", 1, 2); // all, male
		// Only Deadlift day by user 2 passes this filter.
		Program.await(() -> titles(list).equals("Deadlift day"));
		Program.search(home, "Deadlift & squat", 0); // the whole text is the keyword
		Program.settle();
		// No title matches the keyword, so no post is listed.
		assertEquals("", titles(list));
		// Filter 0 with no keyword brings back all three posts.
		Program.search(home, "", 0);
		Program.await(() -> titles(list).equals("Deadlift day, Old one, My squat"));

		((GalleryPhotoWallView) list.getAdapter().getView(0, null, list)).getLikeCounter().performClick();
		// The server keeps likes as a list of user ids, so one like from user 1 reads [1].
		Program.await(() -> server.item(his).get("likes").equals(List.of(1)));
		// Position 1 is Old one; a long click followed by the positive answer deletes it on the
		// server and removes it from the list.
		list.getAdapter().getView(1, null, list).performLongClick();
		Program.answer(AlertDialog.BUTTON_POSITIVE);
		Program.await(() -> server.item(old) == null && titles(list).equals("Deadlift day, My squat"));

		((GalleryPhotoWallView) list.getAdapter().getView(1, null, list)).getUpPostTextView().performClick();
		Program.answer(AlertDialog.BUTTON_POSITIVE);
		Program.await(() -> titles(list).equals("My squat, Deadlift day"));
		assertEquals(0, server.coins(1));
		Program.answer(AlertDialog.BUTTON_POSITIVE);
		((GalleryPhotoWallView) list.getAdapter().getView(0, null, list)).getUpPostTextView().performClick();
		Program.answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals(PurseActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void galleryPostShowsItsPhotosFullScreenAndTakesLikesAndComments() {
		StubServer server = Program.server();
		// Two photos, so the strip in the post has two items.
		int his = server.addItem(2, 'G', "Deadlift day", 2);
		RootActivity home = Program.signIn("anna@example.org", "anna123");
		Program.await(() -> TempData.getInstance().getMyProfile() != null);
		GalleryNewFragment gallery = Program.page(home, 0);
		ListView list = (ListView) gallery.getView().findViewById(R.id.listView);
		Program.await(() -> titles(list).equals("Deadlift day"));
		list.getAdapter().getView(0, null, list).performClick();
		// The post opens as a child fragment of the training fragment, tagged "gallerynewmore".
		Program.await(() -> home.getTrainingFragment().getChildFragmentManager().findFragmentByTag("gallerynewmore") != null);
		View detail = home.getTrainingFragment().getChildFragmentManager().findFragmentByTag("gallerynewmore").getView();
		ListView comments = (ListView) detail.findViewById(R.id.listView);
		// Row 0 of the comments list is the post's header, holding the title, the like counter and
		// the photo strip. Comments follow from position 1.
		View header = comments.getAdapter().getView(0, null, comments);
		Program.await(() -> ((TextView) header.findViewById(R.id.beforeDetailTitle)).getText().toString().equals("Deadlift day"));

		TextView likes = (TextView) header.findViewById(R.id.before_detail_like_count);
		likes.performClick();
		Program.await(() -> server.item(his).get("likes").equals(List.of(1)));
		assertEquals("1", likes.getText().toString());

		((EditText) detail.findViewById(R.id.add_text)).setText("Bench & press + 100%");
		detail.findViewById(R.id.add_btn).performClick();
		Program.await(() -> comments.getItemAtPosition(1) instanceof Comment);
		assertEquals(List.of("Bench & press + 100%"), server.item(his).get("comments"));
		// The listener is called directly with a null view, at position 1, where the only comment
		// sits.
		comments.getOnItemLongClickListener().onItemLongClick(comments, null, 1, 1);
		Program.answer(AlertDialog.BUTTON_POSITIVE);
		Program.await(() -> ((List<?>) server.item(his).get("comments")).isEmpty());

		HorizontalListView strip = (HorizontalListView) header.findViewById(R.id.before_detail_horizontal_list_view);
		// Strip position 1 opens the second photo, whose url ends with item-<id>-2.png, so strip
		// positions count from 0 and photo names from 1.
		strip.performItemClick(null, 1, 1);
		FullScreenPhotoActivity photo = Program.next(home);
		assertTrue(photo.getIntent().getStringExtra("url").endsWith("item-" + his + "-2.png"));
		PinchImageView image = Program.find(photo.getWindow().getDecorView(), PinchImageView.class);
		Program.await(() -> image.getDrawable() != null && image.getWidth() > 0);
		// The scale once the image is fitted to the view, which the double tap is measured
		// against.
		float fitted = image.getCurrentScale();
		long now = SystemClock.uptimeMillis();
		// Each event's down time is the running time before 40 ms is added, and its event time is
		// after. The four events fall at +40, +80, +120 and +160 ms at (100, 100), making a double
		// tap.
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
			image.dispatchTouchEvent(MotionEvent.obtain(now, now += 40, action, 100, 100, 0));
		}
		// A double tap zooms to 2.5 times the fitted scale, within 0.01.
		assertEquals(fitted * 2.5f, image.getCurrentScale(), 0.01f);
	}

	@Test
	public void galleryTabAndAPostSurviveFailedRequests() {
		StubServer server = Program.server();
		int his = server.addItem(2, 'G', "Deadlift day", 2);
		Program.comments(server, his, 21);
		RootActivity home = Program.signIn("anna@example.org", "anna123");
		GalleryNewFragment gallery = Program.page(home, 0);
		ListView list = (ListView) gallery.getView().findViewById(R.id.listView);
		Program.await(() -> titles(list).equals("Deadlift day"));
		list.getAdapter().getView(0, null, list).performClick();
		Program.await(() -> home.getTrainingFragment().getChildFragmentManager().findFragmentByTag("gallerynewmore") != null);
		ListView comments = (ListView) home.getTrainingFragment().getChildFragmentManager().findFragmentByTag("gallerynewmore").getView().findViewById(R.id.listView);
		// The await for 22 rows makes sure the first page of comments is loaded before the server
		// is stopped.
		Program.await(() -> comments.getAdapter().getCount() == 22);

		// with the server gone a page of comments fails: the footer stops and the next scroll asks again
		server.stop();
		Program.failedCommentPages(comments);
		// a page of the gallery fails: its footer stops
		home.onBackPressed();
		Program.search(home, "");
		// Position 1 comes right after the single post, which is where the gallery's footer sits.
		Program.await(() -> list.getAdapter().getView(1, null, list).getVisibility() == View.GONE);
		// a post that cannot be loaded says so
		list.getAdapter().getView(0, null, list).performClick();
		// A failed post load shows the error_1 string as a toast.
		Program.await(() -> home.getString(R.string.error_1).equals(ShadowToast.getTextOfLatestToast()));
		// After the failure the post's progress bar is gone, so it does not keep spinning.
		assertEquals(View.GONE, home.getTrainingFragment().getChildFragmentManager().findFragmentByTag("gallerynewmore").getView()
				.findViewById(R.id.progressBar).getVisibility());
	}

	/**
	 * Joins the titles of the GalleryNew items in adapter order, separated by ", ". Other rows are
	 * skipped, and the result is empty when no post is listed.
	 */
	private static String titles(ListView list) {
		StringBuilder titles = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getItemAtPosition(i) instanceof GalleryNew) {
				titles.append(titles.length() == 0 ? "" : ", ").append(((GalleryNew) list.getItemAtPosition(i)).getTitle());
			}
		}
		return titles.toString();
	}

	/**
	 * Only VISIBLE children are counted; GONE and INVISIBLE children are not.
	 */
	private static int visibleChildren(ViewGroup group) {
		int visible = 0;
		for (int i = 0; i < group.getChildCount(); i++) {
			visible += group.getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
		}
		return visible;
	}

	/** Picks a photo of this size for a slot through the chooser the screen opens. */
	private static void pick(Activity add, int slot, int width, int height) {
		// A click on the slot opens a chooser dialog, taken as the latest dialog shown.
		add.findViewById(slot).performClick();
		AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
		// The chooser's item 1 starts an activity for a result, which the lines below answer.
		shadowOf(chooser).clickOnItem(1);
		Intent request = shadowOf(add).getNextStartedActivityForResult().intent;
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// PNG is lossless, so the quality of 100 does not affect the bytes.
		Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		// The slot's id goes into the uri, so each slot gets its own uri and stream.
		Uri uri = Uri.parse("content://media/external/images/media/" + slot);
		// The stream is registered on the content resolver, so reading the uri yields this PNG.
		shadowOf(add.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
		// The pending request gets RESULT_OK with the uri as its data, as a picker would return.
		shadowOf(add).receiveResult(request, Activity.RESULT_OK, new Intent().setData(uri));
	}
}
