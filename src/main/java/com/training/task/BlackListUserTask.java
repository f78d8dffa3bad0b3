/*
 * Blocks or unblocks a user on the server. The caller wraps a user id and an action in a Request,
 * and doExecute dispatches on that action with the session token.
 */
package com.training.task;

import android.content.Context;

import com.training.service.UserService;
import com.training.utils.TempData;

public class BlackListUserTask extends BaseServerTask<BlackListUserTask.Request, Void, Void> {

    public BlackListUserTask(Context context, OnFinishListener onFinishListener) {
        super(context, onFinishListener);
    }

    @Override
    protected Void doExecute(Request... params) throws Exception {
        UserService userService = new UserService(mContext);
        // Only the first Request is read. A null action makes the switch throw a
        // NullPointerException, which ends up on the error path.
        switch (params[0].action) {
            case BLOCK:
                userService.blockUser(params[0].userId, TempData.getInstance().getToken());
                break;
            case UNBLOCK:
                userService.unblockUser(params[0].userId, TempData.getInstance().getToken());
                break;
        }
        return null;
    }

    public static class Request {
        long userId;
        Action action;

        public Request(long userId, Action action) {
            this.userId = userId;
            this.action = action;
        }

        public enum Action {
            BLOCK, UNBLOCK
        }
    }
}
