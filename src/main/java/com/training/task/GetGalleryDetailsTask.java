/*
 * Loads the details of the gallery post whose id is the first parameter, using the stored token.
 * The GalleryNew returned by the service is passed unchanged to onFinish.
 */
package com.training.task;

import android.content.Context;

import com.training.service.GalleryPostService;
import com.training.tracker.data.GalleryNew;
import com.training.utils.TempData;

public class GetGalleryDetailsTask extends BaseServerTask<Long, Void, GalleryNew> {

    public GetGalleryDetailsTask(Context context, OnFinishListener<GalleryNew> onFinishListener) {
        super(context, onFinishListener);
    }

    @Override
    protected GalleryNew doExecute(Long... params) throws Exception {
        GalleryPostService galleryPostService = new GalleryPostService(mContext);
        return galleryPostService.loadDetails(params[0], TempData.getInstance().getToken());
    }

}
