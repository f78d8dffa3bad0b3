package com.training.tracker.activities.networkauth;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The social network sign-ins used for sharing, kept in SharedPreferences: per network a token
 * and a user id, and for Twitter the token's secret as well. clear() forgets them all (sign out).
 */
public class SocialNetworkProfiles {

	public enum Network {
		VK, TWITTER
	}

	private static final String PREF_NAME = SocialNetworkProfiles.class.getName();
	private static final String KEY_TOKEN = "token_";
	private static final String KEY_ID = "id_";
	private static final String KEY_SECRET = "secret_";

	private SharedPreferences preferences;

	public SocialNetworkProfiles(Context context) {
		preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Null when the network is not signed in.
	 */
	public String getToken(Network network) {
		return preferences.getString(KEY_TOKEN + network.name(), null);
	}

	public void setToken(Network network, String token) {
		preferences.edit().putString(KEY_TOKEN + network.name(), token).commit();
	}

	/**
	 * The user id on that network, null when none is stored.
	 */
	public String getId(Network network) {
		return preferences.getString(KEY_ID + network.name(), null);
	}

	public void setId(Network network, String id) {
		preferences.edit().putString(KEY_ID + network.name(), id).commit();
	}

	/**
	 * The secret of an OAuth 1 token (Twitter), null when none is stored.
	 */
	public String getSecret(Network network) {
		return preferences.getString(KEY_SECRET + network.name(), null);
	}

	public void setSecret(Network network, String secret) {
		preferences.edit().putString(KEY_SECRET + network.name(), secret).commit();
	}

	public void clear() {
		preferences.edit().clear().commit();
	}
}
