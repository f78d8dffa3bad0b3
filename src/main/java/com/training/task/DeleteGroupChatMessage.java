/*
 * Deletes, on the server, the group chat message whose id is the first parameter, authenticated
 * with the stored token. On success onFinish receives null.
 */
package com.training.task;

import android.content.Context;

import com.training.service.GroupChatService;
import com.training.utils.TempData;

public class DeleteGroupChatMessage extends BaseServerTask<Long, Void, Void> {
    public DeleteGroupChatMessage(Context context, OnFinishListener onFinishListener) {
        super(context, onFinishListener);
    }

    @Override
    protected Void doExecute(Long... params) throws Exception {
        GroupChatService service = new GroupChatService(mContext);
        service.deleteMessage(params[0], TempData.getInstance().getToken());
        return null;
    }
}
