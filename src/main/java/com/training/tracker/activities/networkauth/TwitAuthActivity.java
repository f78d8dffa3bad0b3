package com.training.tracker.activities.networkauth;

import android.app.Activity;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.training.TrainingApplication;
import com.training.programs.R;
import com.training.tracker.activities.networkauth.SocialNetworkProfiles.Network;

import java.io.File;

import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

/**
 * Handles Twitter sign-in (OAuth) in a WebView and, when a message was passed, tweets it with the
 * link and the image file once signed in. It closes without setting a result, also when the
 * sign-in or the tweet fails (a toast says so).
 */
public class TwitAuthActivity extends Activity {

	public static final String PARAM_POST_MESSAGE = TwitAuthActivity.class.getName() + "postMessage";
	public static final String PARAM_SITE_URL = TwitAuthActivity.class.getName() + "siteUrl";
	public static final String PARAM_IMAGE_PATH = TwitAuthActivity.class.getName() + "imagePath";

	/**
	 * Where Twitter sends the browser after sign-in; the WebView catches it and never loads it.
	 */
	private static final String CALLBACK_URL = "twitter-auth://callback";
	private static final String TAG = "TWIT";

	private SocialNetworkProfiles profiles;
	private String postMessage;
	private String siteUrl;
	private String imagePath;

	private Twitter twitter;
	private RequestToken requestToken;
	private WebView webview;

	/**
	 * A Twitter client signed in with the stored token, or null when Twitter is not signed in.
	 * Nothing is checked over the network: a token that no longer works fails on first use.
	 */
	public static Twitter isAuthenticated(SocialNetworkProfiles profiles) {
		String token = profiles.getToken(Network.TWITTER);
		String secret = profiles.getSecret(Network.TWITTER);
		if (token == null || secret == null) {
			return null;
		}
		Twitter twitter = createTwitter();
		twitter.setOAuthAccessToken(new AccessToken(token, secret));
		return twitter;
	}

	/**
	 * The consumer key and secret are the app's, from the string resources.
	 */
	private static Twitter createTwitter() {
		TrainingApplication app = TrainingApplication.getApplication();
		Twitter twitter = new TwitterFactory().getInstance();
		twitter.setOAuthConsumer(app.getString(R.string.twitter_consumer_key), app.getString(R.string.twitter_consumer_secret));
		return twitter;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main_auth_browse);

		profiles = new SocialNetworkProfiles(this);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			postMessage = bundle.getString(PARAM_POST_MESSAGE);
			siteUrl = bundle.getString(PARAM_SITE_URL);
			imagePath = bundle.getString(PARAM_IMAGE_PATH);
		}

		webview = (WebView) findViewById(R.id.webView);
		// Keeps the Twitter login form from storing what the user types.
		webview.getSettings().setSaveFormData(false);
		webview.getSettings().setSavePassword(false);
		webview.setWebViewClient(new TwitterWebViewClient());

		new RequestTokenTask().execute();
	}

	private void fail(Exception e) {
		if (e != null) {
			Log.e(TAG, "" + e.getMessage());
		}
		Toast.makeText(this, R.string.error_1, Toast.LENGTH_SHORT).show();
		finish();
	}

	/**
	 * Asks Twitter for a request token and opens its sign-in page.
	 */
	private class RequestTokenTask extends AsyncTask<Void, Void, RequestToken> {
		private Exception error;

		@Override
		protected RequestToken doInBackground(Void... params) {
			try {
				twitter = createTwitter();
				return twitter.getOAuthRequestToken(CALLBACK_URL);
			} catch (Exception e) {
				error = e;
				return null;
			}
		}

		@Override
		protected void onPostExecute(RequestToken result) {
			if (isFinishing()) {
				return;
			}
			if (result == null) {
				fail(error);
			} else {
				requestToken = result;
				webview.loadUrl(result.getAuthenticationURL());
			}
		}
	}

	/**
	 * Trades the verifier for the access token, stores it, then tweets the message if there is
	 * one.
	 */
	private class AccessTokenTask extends AsyncTask<String, Void, Boolean> {
		private Exception error;

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				AccessToken accessToken = twitter.getOAuthAccessToken(requestToken, params[0]);
				profiles.setToken(Network.TWITTER, accessToken.getToken());
				profiles.setSecret(Network.TWITTER, accessToken.getTokenSecret());

				if (postMessage != null) {
					StatusUpdate status = new StatusUpdate(siteUrl == null ? postMessage : postMessage + "\n" + siteUrl);
					if (imagePath != null) {
						status.setMedia(new File(imagePath));
					}
					twitter4j.Status st = twitter.updateStatus(status);
					Log.i("POST_TWIT", "https://twitter.com/" + st.getUser().getScreenName() + "/status/" + st.getId());
				}
				return true;
			} catch (TwitterException e) {
				error = e;
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				finish();
			} else {
				fail(error);
			}
		}
	}

	class TwitterWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url == null || !url.startsWith(CALLBACK_URL)) {
				return false;
			}
			String verifier = Uri.parse(url).getQueryParameter("oauth_verifier");
			// Without a verifier the user declined ("denied=..."): close without signing in.
			if (verifier == null) {
				finish();
			} else {
				new AccessTokenTask().execute(verifier);
			}
			return true;
		}
	}
}
