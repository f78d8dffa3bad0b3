/*
 * Runs VK sign-in in a WebView and, once it succeeds, can post a message to the user's wall.
 * onCreate reads an optional message and site URL from the intent extras, then loads the VK
 * authorization page. VkontakteWebViewClient passes each page that starts loading to parseUrl.
 * When the page is the redirect URL, parseUrl stores the token and user id in
 * SocialNetworkProfiles, posts the message on a background thread if one was given, and closes the
 * screen.
 */
package com.training.tracker.activities.networkauth;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.perm.kate.api.Api;
import com.perm.kate.api.Auth;
import com.training.programs.R;
import com.training.tracker.activities.networkauth.SocialNetworkProfiles.Network;

import java.util.LinkedList;
import java.util.List;

public class VkAuthActivity extends Activity {
	
	/**
	 * Extra keys are prefixed with the class name so they stay distinct from other extras in the
	 * same intent.
	 */
	public static final String PARAM_POST_MESSAGE = VkAuthActivity.class.getName() + "postMessage";
	public static final String PARAM_SITE_URL = VkAuthActivity.class.getName() + "siteUrl";
	
	private SocialNetworkProfiles profiles;
	private String postMessage;
	private String siteUrl;
	
	private List<String> attachs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main_auth_browse);

		profiles = new SocialNetworkProfiles(this);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			postMessage = bundle.getString(PARAM_POST_MESSAGE);
			siteUrl = bundle.getString(PARAM_SITE_URL);
			// The attachment list is created only when a site URL is passed; otherwise the wall
			// post gets null attachments.
			if (siteUrl != null) {
				attachs = new LinkedList<String>();
				attachs.add(siteUrl);
			}
		}

		initView();
	}
	
	private void initView() {

		String url = Auth.getUrl("YOUR_VK_APP_ID", Auth.getSettings());

		WebView webview = (WebView) findViewById(R.id.webView);
		webview.getSettings().setSaveFormData(false);
		webview.getSettings().setSavePassword(false);
		webview.setWebViewClient(new VkontakteWebViewClient());
		webview.loadUrl(url);
	}
	
	private void post(final String message) {

		// The VK API call goes over the network, so it runs on a new thread rather than the UI
		// thread, where Android rejects network access.
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				String vkToken = profiles.getToken(Network.VK);
				Api api = new Api(vkToken, "YOUR_VK_APP_ID");

				// The user id is saved as a string by parseUrl and must parse as a long here.
				long userId = Long.parseLong(profiles.getId(Network.VK));
				try {
					api.createWallPost(userId, message, attachs, null, false, false, false, null, null, 0L, 0L, null, null);
				} catch (Exception e) {

				}
			}
		});
		thread.start();
	}

	private void parseUrl(String url) {
		try {
			if (url == null) {
				return;
			}
			// Closing happens for any redirect, including one that carries an error, but the token
			// is stored only on success.
			if (url.startsWith(Auth.redirect_url)) {
				if (!url.contains("error=")) {
					// The token is the first element and the user id the second, matching how they
					// are read back in post.
					String[] auth = Auth.parseRedirectUrl(url);
					profiles.setToken(Network.VK, auth[0]);
					profiles.setId(Network.VK, auth[1]);

					if (postMessage != null) {
						post(postMessage);
					}
				}
				onBackPressed();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	class VkontakteWebViewClient extends WebViewClient {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);

			// onPageStarted fires for every navigation, so the redirect is caught here before its
			// page loads.
			parseUrl(url);
		}

	}
}
