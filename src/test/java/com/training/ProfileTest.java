package com.training;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.training.programs.R;
import com.training.tracker.data.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import stubserver.StubServer;

/** My profile (J13) and its editing (J14). */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	private static final int[] GALLERY = {R.id.profileGalleryImage1, R.id.profileGalleryImage2, R.id.profileGalleryImage3,
			R.id.profileGalleryImage4, R.id.profileGalleryImage5, R.id.profileGalleryImage6};

	@Test
	public void myProfileShowsItsDetailsNewestPhotosAndFollowersWhoseProfilesOpen() throws IOException {
		StubServer server = Program.server();
		int anna = server.userIdOfEmail("anna@example.org"), boris = server.userIdOfEmail("boris@example.org");
		for (int width = 11; width <= 18; width++) {
			server.addPhoto(anna, png(width));
		}
		server.follow(boris, anna);
		server.follow(server.userIdOfEmail("carol@example.org"), anna);
		IActivity me = Program.menu(Program.signIn("anna@example.org", "anna123"), 0);
		Program.await(() -> width(me, GALLERY[5]) == 13);

		assertEquals("Anna", me.getTitle().toString());
		assertEquals("Madrid", text(me, R.id.profileCity));
		assertEquals("Running", text(me, R.id.profileSport));
		assertEquals(me.getString(R.string.edit_profile_female), text(me, R.id.profileSex));
		assertEquals("2", text(me, R.id.profileFollowersCount));
		for (int slot = 0; slot < 6; slot++) {
			assertEquals(18 - slot, width(me, GALLERY[slot]));
		}

		me.findViewById(R.id.followersView).performClick();
		Program.await(() -> me.getSupportFragmentManager().findFragmentByTag("followers") != null
				&& ((ListView) me.findViewById(R.id.listView)).getCount() == 3);
		ListView followers = (ListView) me.findViewById(R.id.listView);
		int row = ((User) followers.getItemAtPosition(0)).getId() == boris ? 0 : 1;
		followers.performItemClick(null, row, row);
		Program.await(() -> me.getSupportFragmentManager().findFragmentByTag("peopledetail" + boris) != null);
		assertEquals(9, server.coins(anna));
	}

	@Test
	public void anotherProfileWithoutCoinsOffersThePurse() {
		StubServer server = Program.server();
		server.setCoins(server.userIdOfEmail("anna@example.org"), 0);
		IActivity me = Program.menu(Program.signIn("anna@example.org", "anna123"), 0);
		me.showUserProfile(server.userIdOfEmail("boris@example.org"));
		Program.await(() -> me.getString(R.string.message_result_e5_text)
				.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(PurseActivity.class, Program.next(me).getClass());
	}

	private static String text(IActivity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The width of the image a view shows, or -1 when it shows none loaded. */
	private static int width(IActivity screen, int id) {
		Object drawable = ((ImageView) screen.findViewById(id)).getDrawable();
		return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap().getWidth() : -1;
	}

	/** A PNG image this many pixels wide. */
	static byte[] png(int width) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(width, 4, BufferedImage.TYPE_INT_RGB), "png", out);
		return out.toByteArray();
	}
}
