package com.training;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.training.programs.R;
import com.training.utils.TempData;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Runs the program as its host does here: the stand-in server in-process on a fresh state, and
 * each screen created through Robolectric from the intent the program itself sends.
 */
public final class Program {

	private Program() {
	}

	/** The stand-in server, on a fresh state, and the app's session holder empty as in a new process. */
	public static StubServer server() {
		try {
			Field instance = TempData.class.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		return StubServer.start();
	}

	/**
	 * Runs the main looper until the condition holds: requests run on background threads and
	 * post their answers there.
	 */
	public static void await(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		fail("the screen did not get there in time");
	}

	/**
	 * Runs the main looper, frames (layout) included, until no request is in flight and nothing
	 * is left to run there, twice in a row (a request just handed to a new thread counts as
	 * neither).
	 */
	public static void settle() {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		int[] quiet = {0};
		await(() -> {
			main.idleFor(Duration.ofMillis(100));
			quiet[0] = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && main.isIdle() ? quiet[0] + 1 : 0;
			return quiet[0] == 2;
		});
	}

	/** Creates, starts and resumes a screen for this intent, as Android would. */
	public static <T extends Activity> T open(Class<T> screen, Intent intent) {
		intent.setClass(RuntimeEnvironment.getApplication(), screen);
		// Robolectric plays only the media it is told of: here every sound the program loads plays.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	public static <T extends Activity> T open(Class<T> screen) {
		return open(screen, new Intent());
	}

	/** The screen that `from` started last, created from the intent it sent. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no screen was started", intent);
		try {
			return open((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Chooses the item at this position in the list dialog shown last. */
	public static void choose(int position) {
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(position);
	}

	/** Picks the side menu's row (0 profile, 1 home, 2 messages, 3 products, 4 settings): the screen it opens. */
	public static <T extends Activity> T menu(MenuActivity from, int row) {
		ListView rows = (ListView) from.findViewById(R.id.menulistView);
		rows.performItemClick(null, row, rows.getItemIdAtPosition(row));
		return next(from);
	}

	/** Calls the stand-in server as another user's device would: `query` is "method&param=value...". */
	public static String api(String query) {
		try (InputStream in = new URL("http://api.example/?api-method=" + query).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	/** Signs in on the sign-in screen as a user does, and returns the home screen it opens. */
	public static RootActivity signIn(String login, String password) {
		LoginActivity screen = open(LoginActivity.class);
		((EditText) screen.findViewById(R.id.loginActivityLogin)).setText(login);
		((EditText) screen.findViewById(R.id.loginActivityPwd)).setText(password);
		screen.findViewById(R.id.loginActivityBtn).performClick();
		await(() -> shadowOf(screen).peekNextStartedActivity() != null);
		return next(screen);
	}
}
