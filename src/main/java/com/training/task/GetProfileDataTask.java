/*
 * Retrieves a Profile through ProfileDataService, authorised with the token held in TempData.
 */
package com.training.task;

import android.content.Context;

import com.training.service.ProfileDataService;
import com.training.tracker.data.Profile;
import com.training.utils.TempData;

public class GetProfileDataTask extends BaseServerTask<Integer, Void, Profile> {
    public GetProfileDataTask(Context context, OnFinishListener listener) {
        super(context, listener);
    }

    @Override
    protected Profile doExecute(Integer... profileId) throws Exception {
        ProfileDataService profileDataService = new ProfileDataService(mContext);
        final String token = TempData.getInstance().getToken();
        // With no argument the owner's profile is loaded. Otherwise only the first id is used, so
        // execute() loads the owner's profile and execute(5) loads profile 5.
        if (profileId.length == 0) {
            return profileDataService.getOwnerProfile(token);
        } else {
            return profileDataService.getProfile(token, profileId[0]);
        }
    }
}
