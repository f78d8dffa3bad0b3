/*
 * Sends an add-to-top request for the current session, forwarding one required string parameter
 * and one optional one to the user service.
 */
package com.training.task;

import android.content.Context;

import com.training.service.UserService;
import com.training.utils.TempData;

public class AddToTopUserTask extends BaseServerTask<String, Void, Void> {

    public static final String SMALL = "small";
    public static final String BIG = "big";

    public AddToTopUserTask(Context context, OnFinishListener onFinishListener) {
        super(context, onFinishListener);
    }

    @Override
    protected Void doExecute(String... params) throws Exception {
        UserService service = new UserService(mContext);
        // With a single argument the second value sent is an empty string, so executeAsyncTask(x)
        // calls addToTop(token, x, "").
        service.addToTop(TempData.getInstance().getToken(), params[0], params.length > 1 ? params[1] : "");
        return null;
    }

}
