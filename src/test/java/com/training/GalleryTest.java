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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.training.fragment.GalleryNewFragment;
import com.training.programs.R;
import com.training.tracker.data.GalleryNew;
import com.training.utils.TempData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** The gallery tab and a gallery post (J7), a new gallery post (J8). */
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
		pick(add, R.id.sendImageView0, 300, 100);
		pick(add, R.id.sendImageView2, 100, 200);
		add.findViewById(R.id.rotationImageButton0).performClick();
		ImageView first = (ImageView) add.findViewById(R.id.sendImageView0);
		Program.await(() -> ((BitmapDrawable) first.getDrawable()).getBitmap().getWidth() == 100);
		((EditText) add.findViewById(R.id.headerEditText)).setText("Before & after");
		add.findViewById(R.id.sendButton).performClick();
		Program.await(add::isFinishing);

		Program.search(home, "");
		ListView list = (ListView) gallery.getView().findViewById(R.id.listView);
		Program.await(() -> list.getAdapter().getCount() == 2);
		GalleryNew post = (GalleryNew) list.getItemAtPosition(0);
		assertEquals("Before & after", post.getTitle());
		assertEquals(2, post.getPhoto().size());
		assertEquals(100, post.getPhoto().get(0).getInformation().getWidth());
		assertEquals(300, post.getPhoto().get(0).getInformation().getHeight());
	}

	/** Picks a photo of this size for a slot through the chooser the screen opens. */
	private static void pick(Activity add, int slot, int width, int height) {
		add.findViewById(slot).performClick();
		AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
		shadowOf(chooser).clickOnItem(1);
		Intent request = shadowOf(add).getNextStartedActivityForResult().intent;
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		Uri uri = Uri.parse("content://media/external/images/media/" + slot);
		shadowOf(add.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
		shadowOf(add).receiveResult(request, Activity.RESULT_OK, new Intent().setData(uri));
	}
}
