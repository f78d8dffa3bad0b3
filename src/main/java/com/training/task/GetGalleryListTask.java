/*
 * Loads one page of gallery posts for a search query and a filter. Callers bundle the three values
 * in a Request, and doExecute unpacks the first Request and adds the stored token before calling
 * the gallery service.
 */
package com.training.task;

import android.content.Context;

import com.training.service.GalleryPostService;
import com.training.tracker.data.GalleryNew;
import com.training.utils.TempData;

import java.util.List;

public class GetGalleryListTask extends BaseServerTask<GetGalleryListTask.Request, Void, List<GalleryNew>> {

    public GetGalleryListTask(Context context, OnFinishListener<List<GalleryNew>> onFinishListener) {
        super(context, onFinishListener);
    }

    @Override
    protected List<GalleryNew> doExecute(Request... params) throws Exception {
        GalleryPostService galleryPostService = new GalleryPostService(mContext);
        Request request = params[0];
        return galleryPostService.loadPage(request.mSearchQuery, request.mFilter, request.mPage, TempData.getInstance().getToken());
    }

    /**
     * The constructor takes query, page and filter in that order, while loadPage receives query,
     * filter and page, so the argument order differs between the two.
     */
    public static class Request {
        protected String mSearchQuery;
        protected int mPage;
        protected String mFilter;

        public Request(String searchQuery, int page, String filter) {
            this.mSearchQuery = searchQuery;
            this.mPage = page;
            this.mFilter = filter;
        }
    }

}
