/*
 * Loads a user profile through the "profile" API method and parses the whole reply object with one
 * shared builder. Without user_id the request returns the signed-in user's own profile. The
 * other-user variant appends user_id to that same URL.
 */
package com.training.service;

import android.content.Context;

import com.training.service.builder.ProfileDataEntityBuilder;
import com.training.tracker.data.Profile;
import com.training.utils.TempData;

import org.json.JSONObject;

public class ProfileDataService extends QueryService {
    private ProfileDataEntityBuilder profileBuilder = new ProfileDataEntityBuilder();

    public ProfileDataService(final Context context) {
        super(context);
    }

    public Profile getOwnerProfile(final String token) throws Exception {
        final String result = executeQuery(createGetOwnerProfileRequest(token));
        return profileBuilder.build(new JSONObject(result));
    }

    public Profile getProfile(final String token, final int userId) throws Exception {
        final String result = executeQuery(createGetProfileRequest(token, userId));
        return profileBuilder.build(new JSONObject(result));
    }

    private String createGetOwnerProfileRequest(final String token) {
        return new StringBuilder()
                .append(Request.API_URL).append("profile")
                .append("&token=").append(token)
                .append("&lang=").append(TempData.getInstance().getLanguage())
                .toString();
    }

    private String createGetProfileRequest(final String token, final int userId) {
        // The owner URL is reused and user_id goes after lang, so for user 42 the URL ends
        // "...&lang=xx&user_id=42".
        final StringBuilder sb = new StringBuilder(createGetOwnerProfileRequest(token));
        sb.append("&user_id=").append(userId);

        return sb.toString();
    }

}
