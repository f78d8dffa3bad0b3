/*
 * Keeps the Context shared by all tasks and starts a task so that it runs on the shared thread
 * pool.
 */
package com.training.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

public abstract class BaseTask<Params, Progress, Result>
        extends AsyncTask<Params, Progress, Result> {

    protected Context mContext;

    public BaseTask(Context context) {
        mContext = context;
    }

    /**
     * execute async task according to API version
     */
    public AsyncTask<Params, Progress, Result> executeAsyncTask(Params... params) {
        // From Honeycomb on, plain execute runs tasks one at a time, so the pool executor is
        // chosen explicitly. The returned task lets callers block on get().
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            return this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        } else {
            return this.execute(params);
        }
    }

}
