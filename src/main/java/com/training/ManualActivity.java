/*
 * Shows local HTML help pages from assets/www in a WebView, choosing the page by UI language.
 * lastUrl records each finished page through WebViewClientClass, and onSaveInstanceState and
 * onCreate use it to restore that page after recreation. A load error swaps in a bundled 404 page.
 * Back walks the WebView history before leaving, and onStart and onStop report the screen to
 * EasyTracker.
 */
package com.training;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.analytics.tracking.android.EasyTracker;
import com.sbstrm.appirater.Appirater;
import com.training.programs.R;
import com.training.timer.TimerMain;
import com.training.tracker.activities.DnevnikTrenirovokActivity;
import com.training.tracker.activities.ShowExercisesListActivity;

public class ManualActivity extends Activity {

	WebView mWebView;
	/**
	 * Static, so it lasts for the whole process: Appirater.appLaunched runs once per process,
	 * however often this activity is recreated.
	 */
	private static boolean isShowAppirater = false;
	private String lastUrl;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws an exception.
		getWindow().requestFeature(Window.FEATURE_PROGRESS);
		setContentView(R.layout.web_view_activity_no_auth);
		getWindow().setFeatureInt(Window.FEATURE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);
		if (!isShowAppirater) {
			isShowAppirater = true;
			Appirater.appLaunched(this);
		}

		mWebView = (WebView) findViewById(R.id.webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setAllowFileAccess(true);

		// Only the language code is compared: "en" and "es" get their own page, and every other
		// language falls back to www/index.html.
		String lang = getResources().getConfiguration().locale.getLanguage();
		String filename = "www/index.html";

		if (lang.equals("en"))
			filename = "www/index.en.html";
		if (lang.equals("es"))
			filename = "www/index.es.html";
		// After recreation the page saved as lastUrl is reloaded instead of the start page.
		if (savedInstanceState == null)
			mWebView.loadUrl("file:///android_asset/" + filename);
		else
			mWebView.loadUrl(savedInstanceState.getString("lastUrl"));

		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				// Activities and WebViews measure progress with different
				// scales.
				// The progress meter will automatically disappear when we reach
				// 100%
				setTitle("Загрузка...");
				// WebView reports 0 to 100, while Activity progress runs 0 to 10000. 50 becomes
				// 5000, and 100 becomes 10000, which hides the bar.
				setProgress(progress * 100);
				if (progress == 100) {
					setTitle(R.string.app_name);
				}
			}
		});

		mWebView.setWebViewClient(new WebViewClientClass());

	}

	/**
	 * These methods take a View, matching the signature that the android:onClick attribute of a
	 * layout requires.
	 */
	public void startHelpActivity(View v) {
		Intent intent = new Intent(this, ManualActivity.class);
		startActivity(intent);
	}

	public void startTrackerActivity(View v) {
		Intent intent = new Intent(this, ShowExercisesListActivity.class);
		startActivity(intent);
	}

	public void startProgramsActivity(View v) {
		Intent intent = new Intent(this, DnevnikTrenirovokActivity.class);
		startActivity(intent);
	}

	public void startTimerActivity(View v) {
		Intent intent = new Intent(this, TimerMain.class);
		startActivity(intent);
	}

	public void startRootActivity(View v) {
		Intent intent = new Intent(this, RootActivity.class);
		startActivity(intent);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.graph_activity_menu, menu);
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// Back first steps through the WebView history and reports the key as handled. Only with
		// no history left does the activity handle it.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case R.id.home:
			Intent homeIntent = new Intent(this, NoAuthorisationMainActivity.class);
			startActivity(homeIntent);
			break;
		case R.id.close:
			// Launches the home screen in a new task, which puts the app in the background without
			// finishing this activity.
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			break;
		case R.id.refresh:
			mWebView.reload(); // refresh page
			break;

		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// lastUrl is set only in onPageFinished, so it holds the last page that finished loading.
		outState.putString("lastUrl", lastUrl);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	// inner class for handle web view
	private class WebViewClientClass extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

			lastUrl = url;

			System.out.println(url);

		}

		@Override
		public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
			try {
				webView.stopLoading();
			} catch (Exception e) {
			}

			try {
				webView.clearView();
			} catch (Exception e) {
			}

			if (webView.canGoBack()) {
				webView.goBack();
			}

			webView.loadUrl("file:///android_asset/www/404.html");
			super.onReceivedError(webView, errorCode, description, failingUrl);
		}
	}
}
