/*
 * Shows bundled HTML help pages in a WebView, with a progress bar in the window title and a banner
 * ad added to a layout container. The start page depends on the device language. The URL of the
 * last fully loaded page is kept in lastUrl, and onSaveInstanceState saves it so onCreate can
 * reload it when the activity is recreated. The back key moves through the WebView history before
 * leaving the activity, and a load error switches to a local 404 page. The start*Activity methods
 * take a View, the signature that layout onClick attributes use, and open other screens.
 */
package com.training;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.training.programs.R;
import com.training.timer.TimerMain;
import com.training.tracker.activities.DnevnikTrenirovokActivity;
import com.training.tracker.activities.ShowExercisesListActivity;

public class WebViewActivity extends Activity {
	WebView mWebView;
	private static final String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
	private String lastUrl;
	
	private AdView adView;
	
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // requestFeature must be called before setContentView; the window throws if content has
	    // already been added.
	    getWindow().requestFeature(Window.FEATURE_PROGRESS);
	    setContentView(R.layout.web_view_activity);
	    getWindow().setFeatureInt(Window.FEATURE_PROGRESS,
	            Window.PROGRESS_VISIBILITY_ON);
	    
	    adView = new AdView(this);
	    adView.setAdUnitId(AD_UNIT_ID);
	    adView.setAdSize(AdSize.BANNER);
	    LinearLayout layout = (LinearLayout) this.findViewById(R.id.linearLayout);
    	layout.addView(adView);
    	// The request marks the emulator and one listed device ID as test devices, so those
    	// devices receive test ads.
    	adView.loadAd(new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).addTestDevice("6c248b7677c6609d").build());
	    
	    mWebView = (WebView)findViewById(R.id.webview);
	    
	    // JavaScript and file access let the bundled asset pages run their scripts and be loaded
	    // through file URLs.
	    mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setAllowFileAccess(true);
        
        String lang = this.getResources().getConfiguration().locale.getLanguage();
        String filename = "www/index.html";
        // Only English has its own page; every other language uses index.html.
        if(lang.equals("en"))
        	filename = "www/index.en.html";
        
        // When the activity is recreated, the URL saved from lastUrl is reloaded instead of the
        // start page.
        if (savedInstanceState == null)
        	mWebView.loadUrl("file:///android_asset/" + filename);
        else
        	mWebView.loadUrl(savedInstanceState.getString("lastUrl"));
        final Activity activity = this;
        mWebView.setWebChromeClient(new WebChromeClient() {
          @Override
          public void onProgressChanged(WebView view, int progress) {
            // Activities and WebViews measure progress with different scales.
            // The progress meter will automatically disappear when we reach 100%
            activity.setTitle("\u2013\u0427\u2013\u221e\u2013\u2265\u2014\u0410\u2014\u0413\u2013\u0408\u2013\u0407\u2013\u221e...");
            // The WebView reports progress from 0 to 100, while the window's progress scale runs
            // to 10000, so progress 50 becomes 5000.
            activity.setProgress(progress * 100);
            // At 100 the loading title is replaced by the app name.
            if (progress == 100) {
              activity.setTitle(R.string.app_name);
            }
          }
        });
        mWebView.setWebViewClient(new WebViewClientClass());
	
	}
	
	
	public void startHelpActivity(View v){
		startActivity(new Intent(this, WebViewActivity.class));
	}
	
	public void startTrackerActivity(View v){
		startActivity(new Intent(this, ShowExercisesListActivity.class));
		
	}
	
	public void startProgramsActivity(View v){
		startActivity(new Intent(this, DnevnikTrenirovokActivity.class));
		
	}
	
	public void startTimerActivity(View v){
		startActivity(new Intent(this, TimerMain.class));
	}
	
	public void startRootActivity(View v){
		startActivity(new Intent(this, RootActivity.class));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.graph_activity_menu, menu);
		return true;
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back returns to the previous page while the WebView has history. Only when no history is
        // left does the key go to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
        	mWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
	private class WebViewClientClass extends WebViewClient  {  
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Recorded only when a page finishes loading, so the saved URL is the last page that
			// finished.
			lastUrl = url;
			System.out.println(url);
			
		}
		@Override
		public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
			    // Each call has its own try block, so an exception in one step does not stop the
			    // steps after it.
			    try {
			        webView.stopLoading();
			    } catch (Exception e) {}
			    try {
			        webView.clearView();
			    } catch (Exception e) {}
			    // Steps back from the failing page, then loads the local 404 page.
			    if (webView.canGoBack()) {
			        webView.goBack();
			    }
			    webView.loadUrl("file:///android_asset/www/404.html");
			    super.onReceivedError(webView, errorCode, description, failingUrl);
			}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case R.id.home:
			// The home item opens NoAuthorisationMainActivity.
			Intent homeIntent = new Intent(WebViewActivity.this, NoAuthorisationMainActivity.class);
			startActivity(homeIntent);
			break;
		case R.id.refresh:
		    mWebView.reload();
			break;
		case R.id.close:
			//Выходим из программы
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saved so that onCreate can reload this page instead of the start page after recreation.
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
	public void onResume() {
		super.onResume();
		// The ad view follows the activity lifecycle: it is resumed after super.onResume and
		// paused before super.onPause.
		if(adView != null)
			adView.resume();
	}
	
    @Override
    public void onPause() {
    	if(adView != null)
    		adView.pause();
        super.onPause();
    }
    
    /** Called before the activity is destroyed. */
    @Override
    public void onDestroy() {
        // The ad view is destroyed before the superclass call so it releases its resources while
        // the activity still exists.
        if(adView != null)
            adView.destroy();
        super.onDestroy();
    }
}
