/*
 * Calls GalleryPostService.upPost for the post id given as the first argument, authorised with the
 * TempData token. The Void result is always null.
 */
package com.training.task;

import android.content.Context;

import com.training.service.GalleryPostService;
import com.training.utils.TempData;

public class UpPostGalleryTask extends BaseServerTask<Long, Void, Void> {
    public UpPostGalleryTask(Context context, OnFinishListener listener) {
        super(context, listener);
    }

    @Override
    protected Void doExecute(Long... ids) throws Exception {
        GalleryPostService galleryPostService = new GalleryPostService(mContext);
        galleryPostService.upPost(ids[0], TempData.getInstance().getToken());
        return null;
    }
}
