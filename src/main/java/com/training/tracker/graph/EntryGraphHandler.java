package com.training.tracker.graph;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.training.tracker.app.WorkoutTrackerApp;
import com.training.tracker.data.DBUtil;
import com.training.tracker.data.Entry;
import com.training.tracker.data.Exercise;

/**
 * The bridge object of the exercise graph page (assets/flot/entry_graph.html). ExerciseActivity's
 * graph tab adds it to its WebView as "testhandler"; the page calls getData() and getTitle().
 * WebView calls these on its own bridge thread, not the main thread; each call reads the entries
 * afresh, so the graph shows what is stored when the page is (re)loaded.
 */
public class EntryGraphHandler {

	private WebView mWebView;
	private Exercise mExercise;
	private Activity mActivity;
	private WorkoutTrackerApp mApp;

	public EntryGraphHandler(WebView webView, Exercise exercise, Activity activity, WorkoutTrackerApp app) {
		mWebView = webView;
		mExercise = exercise;
		mActivity = activity;
		mApp = app;
	}

	/**
	 * A JSON array of [time, value] pairs, oldest first: time in milliseconds since 1970-01-01 UTC
	 * (the entry's date), value the entry's value (Entry.getValue(), the weight). Entries without a
	 * date are left out. "[]" when there is no exercise or no entry.
	 */
	@JavascriptInterface
	public String getData() {
		StringBuilder json = new StringBuilder("[");
		if (mExercise != null) {
			boolean first = true;
			for (Entry entry : DBUtil.fetchEntries(mApp != null ? mApp : mActivity, mExercise.getId(), "date ASC")) {
				float value = entry.getValue();
				if (entry.getDate() == null || Float.isNaN(value) || Float.isInfinite(value)) {
					continue;
				}
				if (!first) {
					json.append(',');
				}
				first = false;
				// Float.toString keeps the value as it was typed (50.1, not 50.099998...)
				json.append('[').append(entry.getDate().getTime()).append(',').append(Float.toString(value)).append(']');
			}
		}
		return json.append(']').toString();
	}

	/**
	 * The heading above the graph: the exercise's name ("" when there is none).
	 */
	@JavascriptInterface
	public String getTitle() {
		return mExercise == null || mExercise.getName() == null ? "" : mExercise.getName();
	}
}
