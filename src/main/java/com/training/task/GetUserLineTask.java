/*
 * Loads a list of User objects from UserService.getUsersLine, using only the TempData token; the
 * task takes no arguments.
 */
package com.training.task;

import android.content.Context;

import com.training.service.UserService;
import com.training.tracker.data.User;
import com.training.utils.TempData;

import java.util.List;

public class GetUserLineTask extends BaseServerTask<Void, Void, List<User>> {
    /**
     * The nested listener interface fixes the result type delivered to the listener to List<User>.
     */
    public GetUserLineTask(Context context, GetUserLineTask.OnFinishListener listener) {
        super(context, listener);
    }

    @Override
    protected List<User> doExecute(Void... params) throws Exception {
        UserService userService = new UserService(mContext);
        return userService.getUsersLine(TempData.getInstance().getToken());
    }

    public interface OnFinishListener extends BaseServerTask.OnFinishListener<List<User>> { }
}
