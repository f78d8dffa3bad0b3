/*
 * Checks the signed-in user's own profile and its editor: what the profile shows from the server,
 * the purse offer when there are no coins for another profile, and saving edited fields along with
 * an avatar that is picked, cropped and turned. Each test restarts the server through Program,
 * signs in through the login screen and follows the screens the app starts via Program.next. png()
 * makes blank images told apart only by their width, and width() reads back the width of the
 * bitmap an ImageView shows. Together they let a test see which photo landed in which gallery
 * slot.
 */
package com.training;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.training.programs.R;
import com.soundcloud.android.crop.CropImageActivity;
import com.training.tracker.data.Profile;
import com.training.tracker.data.User;
import com.training.utils.TempData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;

import javax.imageio.ImageIO;

import stubserver.StubServer;

/** My profile and its editing. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	/**
	 * The six gallery image views in display order. The expected widths below put the newest photo
	 * in slot 0.
	 */
	private static final int[] GALLERY = {R.id.profileGalleryImage1, R.id.profileGalleryImage2, R.id.profileGalleryImage3,
			R.id.profileGalleryImage4, R.id.profileGalleryImage5, R.id.profileGalleryImage6};

	@Test
	public void myProfileShowsItsDetailsNewestPhotosAndFollowersWhoseProfilesOpen() throws IOException {
		StubServer server = Program.server();
		int anna = server.userIdOfEmail("anna@example.org"), boris = server.userIdOfEmail("boris@example.org");
		// Eight photos with widths 11 to 18 are added in that order, so each later photo is wider.
		// Slot 0 should show width 18 and slot 5 width 13, while 11 and 12 are left out.
		for (int width = 11; width <= 18; width++) {
			server.addPhoto(anna, png(width));
		}
		server.follow(boris, anna);
		server.follow(server.userIdOfEmail("carol@example.org"), anna);
		// Row 0 of the side menu opens the signed-in user's own profile.
		IActivity me = Program.menu(Program.signIn("anna@example.org", "anna123"), 0);
		// the six newest, newest first, once the image loader has shown them all
		Program.await(() -> java.util.stream.IntStream.range(0, 6).allMatch(slot -> width(me, GALLERY[slot]) == 18 - slot));

		assertEquals("Anna", me.getTitle().toString());
		assertEquals("Madrid", text(me, R.id.profileCity));
		assertEquals("Running", text(me, R.id.profileSport));
		assertEquals(me.getString(R.string.edit_profile_female), text(me, R.id.profileSex));
		assertEquals("2", text(me, R.id.profileFollowersCount));
		me.findViewById(R.id.followersView).performClick();
		Program.await(() -> me.getSupportFragmentManager().findFragmentByTag("followers") != null
				&& ((ListView) me.findViewById(R.id.listView)).getCount() == 3);
		ListView followers = (ListView) me.findViewById(R.id.listView);
		// The order of followers is not fixed, so the row holding the chosen user is found by id
		// before it is clicked.
		int row = ((User) followers.getItemAtPosition(0)).getId() == boris ? 0 : 1;
		followers.performItemClick(null, row, row);
		Program.await(() -> me.getSupportFragmentManager().findFragmentByTag("peopledetail" + boris) != null);
		// The coin balance is checked after another user's profile has been opened.
		assertEquals(9, server.coins(anna));
	}

	@Test
	public void anotherProfileWithoutCoinsOffersThePurse() {
		StubServer server = Program.server();
		server.setCoins(server.userIdOfEmail("anna@example.org"), 0);
		IActivity me = Program.menu(Program.signIn("anna@example.org", "anna123"), 0);
		// With the balance set to zero, opening another profile must show the e5 message. Its
		// positive button then leads to the purse.
		me.showUserProfile(server.userIdOfEmail("boris@example.org"));
		Program.await(() -> me.getString(R.string.message_result_e5_text)
				.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idles the main looper so work posted by the click runs before Program.next reads the
		// started intent.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(PurseActivity.class, Program.next(me).getClass());
	}

	@Test
	public void editingMyProfileSavesItsFieldsAndACroppedTurnedAvatarAndReReadsIt() throws Exception {
		StubServer server = Program.server();
		IActivity me = Program.menu(Program.signIn("anna@example.org", "anna123"), 0);
		// The editor is opened only once the profile is cached.
		Program.await(() -> TempData.getInstance().getMyProfile() != null);
		shadowOf(me).clickMenuItem(R.id.action_edit_profile);
		EditProfileActivity edit = Program.next(me);
		// Waits until the country, status and sport lists are cached, because the pickers below
		// choose positions within them.
		Program.await(() -> TempData.getInstance().getListCountry() != null && TempData.getInstance().getListStatus() != null
				&& TempData.getInstance().getListSport() != null);
		((TextView) edit.findViewById(R.id.editCity)).setText("Berlin & Co + 100%");
		// Pairs each picker view with the item to choose in its list dialog: country 4, status 0,
		// sport 1, sex 1. These are checked after the save as Germany, the cached status 0, sport
		// 1 and male.
		int[] lists = {R.id.editCountry, R.id.editStatus, R.id.editSport, R.id.editSex}, choices = {4, 0, 1, 1};
		for (int i = 0; i < lists.length; i++) {
			edit.findViewById(lists[i]).performClick();
			Program.choose(choices[i]);
		}
		edit.findViewById(R.id.editDate).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePickerDialog counts months from zero, so month 6 is July, checked below as
		// 1991-07-03.
		date.updateDate(1991, 6, 3);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idles so the date-set callback posted by the click runs before the next step.
		shadowOf(Looper.getMainLooper()).idle();

		// A 30 by 4 image is written to the cache folder, to be returned as the gallery pick.
		File picked = new File(edit.getCacheDir(), "picked.png");
		Files.write(picked.toPath(), png(30));
		edit.findViewById(R.id.editAvatar).performClick();
		// Item 1 of the avatar dialog starts the gallery pick. Its result is delivered by hand
		// with the file's uri.
		Program.choose(1);
		shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(picked)));
		// The crop request is peeked before next() takes it, so the crop's result can be returned
		// for that same request.
		Intent cropRequest = shadowOf(edit).peekNextStartedActivity();
		CropImageActivity crop = Program.next(edit);
		// done takes effect once the crop frame is laid over the loaded image
		Program.await(() -> crop.findViewById(com.soundcloud.android.crop.R.id.btn_done).performClick() && crop.isFinishing());
		shadowOf(edit).receiveResult(cropRequest, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
		// The turn button rotates the cropped avatar before the save.
		edit.findViewById(R.id.rotationImageButton).performClick();
		edit.getSupportActionBar().getCustomView().findViewById(R.id.saveButton).performClick();

		// The cached profile from before the save is kept, so the wait can tell when a freshly
		// read one replaces it.
		Profile edited = TempData.getInstance().getMyProfile();
		Program.await(() -> TempData.getInstance().getMyProfile() != edited);
		Profile profile = TempData.getInstance().getMyProfile();
		assertEquals("Berlin & Co + 100%", profile.getCity());
		assertEquals("Germany", profile.getCountry());
		assertEquals(TempData.getInstance().getListStatus().get(0).getName(), profile.getStatus());
		assertEquals(TempData.getInstance().getListSport().get(1).getName(), profile.getSport());
		assertEquals(Profile.Gender.MALE, profile.getGender());
		assertEquals("1991-07-03", new SimpleDateFormat("yyyy-MM-dd").format(profile.getDate()));
		// Exactly one file, the avatar, has reached the server.
		assertEquals(1, server.fileCount());
		// The saved avatar is fetched from its URL and must measure 3 by 3 after the crop and the
		// turn.
		BufferedImage avatar = ImageIO.read(new URL(profile.getPhoto()));
		assertEquals(3, avatar.getWidth());
		assertEquals(3, avatar.getHeight());
	}

	@Test
	public void aProfileWithNoPhotoIsSavedAndAFailedSaveSaysSo() {
		StubServer server = Program.server();
		// A new user is created, so the profile being saved has no photo.
		server.createUser("dina@example.org", "dina123", "Dina", "female");
		Program.signIn("dina@example.org", "dina123");
		Program.await(() -> TempData.getInstance().getMyProfile() != null);
		Profile before = TempData.getInstance().getMyProfile();
		EditProfileActivity edit = Program.open(EditProfileActivity.class);
		((TextView) edit.findViewById(R.id.editCity)).setText("Lyon");
		edit.getSupportActionBar().getCustomView().findViewById(R.id.saveButton).performClick();
		// A new profile object in the cache means the saved profile was read back.
		Program.await(() -> TempData.getInstance().getMyProfile() != before);
		assertEquals("Lyon", TempData.getInstance().getMyProfile().getCity());

		EditProfileActivity again = Program.open(EditProfileActivity.class);
		// With the server stopped, the next save fails and the editor must show the error_1 toast.
		server.stop();
		again.getSupportActionBar().getCustomView().findViewById(R.id.saveButton).performClick();
		Program.await(() -> again.getString(R.string.error_1).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aPhotoFromTheCameraGoesToTheCrop() throws Exception {
		Program.server();
		Program.signIn("anna@example.org", "anna123");
		Program.await(() -> TempData.getInstance().getMyProfile() != null);
		EditProfileActivity edit = Program.open(EditProfileActivity.class);
		edit.findViewById(R.id.editAvatar).performClick();
		Program.choose(0);
		// Item 0 of the avatar dialog starts the camera for a result, and the output uri is read
		// from that intent.
		Intent camera = shadowOf(edit).getNextStartedActivityForResult().intent;
		Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The photo is written to that uri's path as the camera would, then OK is returned with no
		// data intent.
		Files.write(new File(photo.getPath()).toPath(), png(30));
		shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, null);
		CropImageActivity crop = Program.next(edit);
		// The crop opens on that same uri and stays open for the user.
		assertEquals(photo, crop.getIntent().getData());
		assertFalse(crop.isFinishing());
	}

	private static String text(IActivity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The width of the image a view shows, or -1 when it shows none loaded. */
	private static int width(IActivity screen, int id) {
		Object drawable = ((ImageView) screen.findViewById(id)).getDrawable();
		// Any drawable that is not a BitmapDrawable, including none at all, gives -1, which
		// matches no slot's expected width.
		return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap().getWidth() : -1;
	}

	/** A PNG image this many pixels wide. */
	static byte[] png(int width) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The height is fixed at 4 and only the width varies, so the width alone tells images
		// apart.
		ImageIO.write(new BufferedImage(width, 4, BufferedImage.TYPE_INT_RGB), "png", out);
		return out.toByteArray();
	}
}
