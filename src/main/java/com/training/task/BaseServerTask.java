/*
 * Base for tasks that call the server. Subclasses implement doExecute, which runs off the main
 * thread inside doInBackground, and any exception it throws is kept in mException instead of
 * propagating. onPostExecute then runs on the main thread and acts only when a listener exists and
 * the task was not cancelled: it either passes the result to onFinish or sends the stored
 * exception through handleError.
 */
package com.training.task;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.training.NoAuthorisationMainActivity;
import com.training.programs.R;
import com.training.service.exception.AuthorizationException;
import com.training.utils.JsonParser;

public abstract class BaseServerTask<Params, Progress, Result> extends BaseTask<Params, Progress, Result> {

    protected OnFinishListener mOnFinishListener;

    protected Exception mException;

    public BaseServerTask(Context context, OnFinishListener onFinishListener) {
        super(context);
        mOnFinishListener = onFinishListener;
    }

    protected abstract Result doExecute(Params... params) throws Exception;

    @Override
    protected Result doInBackground(Params... params) {
        Result result = null;
        try {
            result = doExecute(params);
        } catch (Exception e) {
            // After a failure the result stays null, so onPostExecute checks mException before it
            // uses the result.
            mException = e;
        }

        return result;
    }

    @Override
    protected void onPostExecute(Result result) {
        super.onPostExecute(result);
        if (mOnFinishListener != null && !isCancelled()) {
            // Any Exception thrown by the listener callbacks or by the error routing is caught and
            // dropped here.
            try {
                if (mException != null) {
                    handleError(mException);
                } else {
                    mOnFinishListener.onFinish(result);
                }
            } catch (Exception e) {

            }
        }
    }

    private void handleError(Exception exception) {
        // A non-empty message that parseJSONError accepts opens NoAuthorisationMainActivity,
        // except in GetProfileDataTask, whose errors reach its listener instead. An "Access
        // denied" message becomes an AuthorizationException. A null or empty message shows a toast
        // and then calls onError.
        if (exception.getMessage() != null && !exception.getMessage().equals("")) {
            if (JsonParser.parseJSONError(exception.getMessage()) && getClass() != GetProfileDataTask.class) {
                Intent intent = new Intent(mContext, NoAuthorisationMainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mContext.startActivity(intent);
            } else {
                if (exception.getMessage().equals("Access denied")) {
                    mOnFinishListener.onError(new AuthorizationException(""));
                } else {
                    mOnFinishListener.onError(mException);
                }
            }
        } else {
            Toast.makeText(mContext, R.string.error_1, Toast.LENGTH_SHORT).show();
            mOnFinishListener.onError(mException);
        }

    }

    public interface OnFinishListener<T> {

        public void onFinish(T result);

        public void onError(Exception e);

    }
}
