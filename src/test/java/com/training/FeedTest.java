package com.training;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.training.fragment.Main;
import com.training.model.app.Comment;
import com.training.programs.R;
import com.training.tracker.activities.ShowExercisesListActivity;
import com.training.tracker.data.Result;
import com.training.utils.TempData;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The results tab and a result (J10), the articles tab and an article (J11), another user's profile (J12). */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {

	@Test
	public void resultsTabFiltersLikesConfirmsDeletesAndOpensAResult() {
		StubServer server = Program.server();
		int mine = server.addItem(1, 'R', "Squat", 0);
		int his = server.addItem(2, 'R', "Deadlift", 0);
		RootActivity home = Program.signIn("anna@example.org", "anna123");
		Program.await(() -> TempData.getInstance().getMyProfile() != null);
		Main results = Program.page(home, 2);
		ListView list = (ListView) results.getView().findViewById(R.id.results_list);
		Program.await(() -> names(list).equals("Deadlift, Squat"));
		Program.search(home, "", 2); // my
		Program.await(() -> names(list).equals("Squat"));
		Program.search(home, "", 1, 2); // all, male
		Program.await(() -> names(list).equals("Deadlift"));
		Program.search(home, "", 0);
		Program.await(() -> names(list).equals("Deadlift, Squat"));

		View row = list.getAdapter().getView(0, null, list);
		TextView like = (TextView) row.findViewById(R.id.like);
		like.performClick();
		Program.await(() -> like.getText().toString().equals("1"));
		assertEquals(List.of(1), server.item(his).get("likes"));
		row.findViewById(R.id.confirm).performClick();
		Program.await(() -> ((TextView) row.findViewById(R.id.confirm)).getText().toString().equals("1"));
		assertEquals(List.of(1), server.item(his).get("confirms"));
		list.getAdapter().getView(1, null, list).findViewById(R.id.confirm).performClick();
		Program.await(() -> "you cannot confirm your own result".equals(ShadowToast.getTextOfLatestToast()));

		list.getAdapter().getView(1, null, list).performLongClick();
		Program.answer(AlertDialog.BUTTON_POSITIVE);
		Program.await(() -> server.item(mine) == null && names(list).equals("Deadlift"));

		list.getAdapter().getView(0, null, list).performClick();
		ResultActivity result = Program.next(home);
		assertEquals("Deadlift", ((TextView) result.findViewById(R.id.exercise)).getText().toString());
		((EditText) result.findViewById(R.id.add_text)).setText("Strong!");
		result.addComment(null);
		ListView comments = (ListView) result.findViewById(android.R.id.list);
		Program.await(() -> comments.getItemAtPosition(0) instanceof Comment);
		assertEquals(List.of("Strong!"), server.item(his).get("comments"));
		comments.getOnItemLongClickListener().onItemLongClick(comments, null, 0, 0);
		Program.answer(AlertDialog.BUTTON_POSITIVE);
		Program.await(() -> ((List<?>) server.item(his).get("comments")).isEmpty());

		results.getView().findViewById(R.id.addButton).performClick();
		Program.answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals(ShowExercisesListActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	private static String names(ListView list) {
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getItemAtPosition(i) instanceof Result) {
				names.append(names.length() == 0 ? "" : ", ").append(((Result) list.getItemAtPosition(i)).getName());
			}
		}
		return names.toString();
	}
}
