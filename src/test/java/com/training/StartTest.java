package com.training;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.training.utils.TempData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** The start: signing in from the launcher reaches the home screen with a saved token. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void signInOpensTheHomeScreen() {
		StubServer server = Program.server();
		RootActivity home = Program.signIn("anna@example.org", "anna123");
		Program.await(() -> TempData.getInstance().getMyProfile() != null);
		assertEquals(server.userIdOfEmail("anna@example.org"), TempData.getInstance().getMyProfile().getId());
		assertTrue(home.getTrainingFragment() != null);
	}
}
