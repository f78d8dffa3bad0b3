package com.training;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.training.fragment.RootFragment;
import com.training.programs.R;
import com.training.utils.TempData;
import com.training.view.EmptyQuerySearchView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Runs the program as its host does here: the stand-in server in-process on a fresh state, and
 * each screen created through Robolectric from the intent the program itself sends.
 */
public final class Program {

	private static final List<ActivityController<?>> OPENED = new ArrayList<>();

	private Program() {
	}

	/** The stand-in server, on a fresh state, and the app's session holder empty as in a new process. */
	public static StubServer server() {
		// The screens of an earlier test end, so that their timers poll no more.
		for (ActivityController<?> screen : OPENED) {
			try {
				screen.pause().stop().destroy();
			} catch (RuntimeException ended) {
			}
		}
		OPENED.clear();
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
		StringBuilder dump = new StringBuilder();
		for (java.util.Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
			if (t.getKey().getName().contains("AsyncTask")) {
				dump.append(t.getKey().getName()).append('\n');
				for (StackTraceElement e : t.getValue()) dump.append("  ").append(e).append('\n');
			}
		}
		fail("the screen did not get there in time\n" + dump);
	}

	/**
	 * Runs the main looper, frames (layout) included, until no request is in flight and nothing
	 * is left to run there, twice in a row. A request just handed to a new thread is neither
	 * active nor queued yet: its thread is running, where an idle pool thread waits for work.
	 */
	public static void settle() {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		int[] quiet = {0};
		await(() -> {
			main.idleFor(Duration.ofMillis(100));
			boolean waiting = Thread.getAllStackTraces().keySet().stream().noneMatch(thread -> thread.getName().startsWith("AsyncTask #")
					&& thread.getState() != Thread.State.WAITING && thread.getState() != Thread.State.TIMED_WAITING);
			quiet[0] = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && waiting && main.isIdle() ? quiet[0] + 1 : 0;
			return quiet[0] == 2;
		});
	}

	/** How many requests the app has sent whose log line (their kind, then the URL) matches the pattern. */
	public static long requests(String pattern) {
		return ShadowLog.getLogsForTag("AbstractAsyncRequestGet").stream().filter(log -> log.msg.matches(pattern)).count();
	}

	/** Takes a user's step, then runs the main looper until the request it sends (matching the pattern) is answered. */
	public static void answered(String pattern, Runnable step) {
		long sent = requests(pattern);
		step.run();
		await(() -> requests(pattern) > sent);
		settle();
	}

	/** Boris comments this item n times, as from his own device. */
	public static void comments(StubServer server, int item, int n) {
		String token = server.login(2);
		for (int i = 1; i <= n; i++) {
			api("add_comment&token=" + token + "&id=" + item + "&content=Set+" + i);
		}
	}

	/**
	 * With the server gone, scrolls a list of 20 comments (header and footer around them) to its
	 * end twice: each time the next page is asked for and fails, and the footer stops.
	 */
	public static void failedCommentPages(ListView comments) {
		for (int i = 0; i < 2; i++) {
			answered("LOAD_COMMENTS http.*", () -> shadowOf(comments).getOnScrollListener().onScroll(comments, 16, 6, 22));
			assertEquals(View.GONE, comments.getAdapter().getView(21, null, comments).getVisibility());
		}
	}

	/** Creates, starts and resumes a screen for this intent, as Android would. */
	public static <T extends Activity> T open(Class<T> screen, Intent intent) {
		intent.setClass(RuntimeEnvironment.getApplication(), screen);
		// Robolectric plays only the media it is told of: here every sound the program loads plays.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		ActivityController<T> controller = Robolectric.buildActivity(screen, intent);
		OPENED.add(controller);
		return controller.setup().get();
	}

	public static <T extends Activity> T open(Class<T> screen) {
		return open(screen, new Intent());
	}

	/** The controller of a screen opened here, to turn (recreate) it or leave it as Android would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> ActivityController<T> controller(T screen) {
		for (ActivityController<?> opened : OPENED) {
			if (opened.get() == screen) {
				return (ActivityController<T>) opened;
			}
		}
		throw new AssertionError("not opened here: " + screen);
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

	/** The alert dialog shown last, once one shows (progress dialogs are passed over). */
	public static AlertDialog dialog() {
		await(() -> {
			Dialog dialog = ShadowDialog.getLatestDialog();
			return dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog) && dialog.isShowing();
		});
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** Presses a button (AlertDialog.BUTTON_POSITIVE...) of the dialog shown last. */
	public static void answer(int button) {
		AlertDialog dialog = dialog();
		dialog.getButton(button).performClick();
		dialog.dismiss();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The first view of this type under root (depth first), or null. */
	public static <T extends View> T find(View root, Class<T> type) {
		if (type.isInstance(root)) {
			return type.cast(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Shows home page `page` (0 gallery, 1 users, 2 results, 3 articles) and returns it. */
	@SuppressWarnings("unchecked")
	public static <T> T page(RootActivity home, int page) {
		RootFragment root = (RootFragment) home.getTrainingFragment().getChildFragmentManager()
				.findFragmentByTag("root fragment");
		root.moveToPage(page);
		await(() -> RootFragment.list.get(page).getView() != null);
		return (T) RootFragment.list.get(page);
	}

	/**
	 * Searches the shown home page as a user does: opens the action bar's search (and with it the
	 * filter panel), picks the spinner positions in panel order, then submits the text.
	 */
	public static void search(RootActivity home, String text, int... filters) {
		await(() -> find(home.getWindow().getDecorView(), EmptyQuerySearchView.class) != null);
		EmptyQuerySearchView searchView = find(home.getWindow().getDecorView(), EmptyQuerySearchView.class);
		searchView.setIconified(false);
		View panel = home.findViewById(R.id.searchContainerView);
		for (int i = 0; i < filters.length; i++) {
			final int n = i;
			await(() -> spinner(panel, n) != null && spinner(panel, n).getCount() > filters[n]);
			spinner(panel, i).setSelection(filters[i]);
			shadowOf(Looper.getMainLooper()).idle();
		}
		TextView field = (TextView) searchView.findViewById(R.id.search_src_text);
		field.setText(text);
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	private static Spinner spinner(View panel, int index) {
		List<Spinner> found = new ArrayList<>();
		collect(panel, found);
		return index < found.size() ? found.get(index) : null;
	}

	private static void collect(View view, List<Spinner> found) {
		if (view instanceof Spinner && view.getTag() != null) {
			found.add((Spinner) view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), found);
			}
		}
	}
}
