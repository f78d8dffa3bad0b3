/*
 * Fetches the list of post filters with the stored token and delivers it to onFinish. The task
 * takes no parameters, so callers start it with executeAsyncTask() and no arguments.
 */
package com.training.task;

import android.content.Context;

import com.training.model.app.filter.SimpleFilter;
import com.training.service.PostsFilterService;
import com.training.utils.TempData;

import java.util.List;

public class GetPostsFilterTask extends BaseServerTask<Void, Void, List<SimpleFilter>> {
    public GetPostsFilterTask(Context context,
                              OnFinishListener onFinishListener) {
        super(context, onFinishListener);
    }

    @Override
    protected List<SimpleFilter> doExecute(Void... params) throws Exception {
        PostsFilterService service = new PostsFilterService(mContext);
        return service.getFilters(TempData.getInstance().getToken());
    }
}
