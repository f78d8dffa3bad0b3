/*
 * Uploads an android Location through LocationService, authorised with the TempData token.
 */
package com.training.task;

import android.content.Context;
import android.location.Location;

import com.training.service.LocationService;
import com.training.utils.TempData;

public class SendLocationTask extends BaseServerTask<Location, Void, Void> {
    public SendLocationTask(Context context) {
        // The base class is given a null listener, so this constructor offers callers no listener
        // parameter.
        super(context, null);
    }

    @Override
    protected Void doExecute(Location... location) throws Exception {
        LocationService locationService = new LocationService(mContext);
        // Only the first Location passed is sent.
        locationService.sendLocation(location[0], TempData.getInstance().getToken());

        return null;
    }
}
