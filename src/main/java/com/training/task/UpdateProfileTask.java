/*
 * Reloads the signed-in user's profile from UserService. When a profile comes back, it is stored
 * both in TempData's in-memory copy and in ProfilePreferences, which is then saved with the task's
 * context.
 */
package com.training.task;

import android.content.Context;

import com.training.service.UserService;
import com.training.tracker.data.Profile;
import com.training.tracker.data.ProfilePreferences;
import com.training.utils.TempData;

public class UpdateProfileTask extends BaseServerTask<Void, Void, Void> {
    public UpdateProfileTask(Context context, OnFinishListener listener) {
        super(context, listener);
    }

    @Override
    protected Void doExecute(Void... params) throws Exception {
        UserService userService = new UserService(mContext);
        Profile profile = userService.loadProfile(TempData.getInstance().getToken());
        // A null response leaves both stored copies unchanged. setProfile must come before save so
        // the preferences persist the new profile.
        if (profile != null) {
            TempData.getInstance().setMyProfile(profile);
            ProfilePreferences.getInstance().setProfile(profile);
            ProfilePreferences.getInstance().save(mContext);
        }
        return null;
    }
}
