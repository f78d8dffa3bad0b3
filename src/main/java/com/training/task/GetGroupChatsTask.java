/*
 * Loads group chats from the server, forwarding the first Integer parameter and the stored token
 * to the service and handing the resulting list to onFinish.
 */
package com.training.task;

import android.content.Context;

import com.training.model.app.GroupChat;
import com.training.service.GroupChatService;
import com.training.utils.TempData;

import java.util.List;

public class GetGroupChatsTask extends BaseServerTask<Integer, Void, List<GroupChat>> {

    public GetGroupChatsTask(Context context, OnFinishListener<List<GroupChat>> onFinishListener) {
        super(context, onFinishListener);
    }

    @Override
    protected List<GroupChat> doExecute(Integer... params) throws Exception {
        GroupChatService groupChatService = new GroupChatService(mContext);
        // Starting the task with no argument or a null Integer throws here, and BaseServerTask
        // turns that into an error callback.
        return groupChatService.getGroupChats(params[0], TempData.getInstance().getToken());
    }

}
