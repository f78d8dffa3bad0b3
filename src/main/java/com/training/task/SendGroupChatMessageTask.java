/*
 * Sends a GroupChatMessage for a theme through GroupChatService, authorised with the TempData
 * token. The caller first fills a Request with both the message and the theme id, then passes it
 * as the task's argument.
 */
package com.training.task;

import android.content.Context;

import com.training.model.app.GroupChatMessage;
import com.training.service.GroupChatService;
import com.training.utils.TempData;

public class SendGroupChatMessageTask extends BaseServerTask<SendGroupChatMessageTask.Request, Void, Void> {
    public SendGroupChatMessageTask(Context context, OnFinishListener listener) {
        super(context, listener);
    }

    @Override
    protected Void doExecute(Request... params) throws Exception {
        GroupChatService groupChatService = new GroupChatService(mContext);
        // Only the first Request is sent and any further ones are ignored. If setThemeId was never
        // called, the theme id sent is 0.
        groupChatService.sendMessage(params[0].getGroupChatMessage(), params[0].getThemeId(), TempData.getInstance().getToken());
        return null;
    }

    /**
     * Mutable holder that carries the message and the theme id together, because the task's
     * varargs accept a single parameter type. The fields are package-private, so they are
     * reachable directly as well as through the accessors.
     */
    public static class Request {
        GroupChatMessage mGroupChatMessage;
        long themeId;

        public GroupChatMessage getGroupChatMessage() {
            return mGroupChatMessage;
        }

        public void setGroupChatMessage(GroupChatMessage groupChatSendMessage) {
            mGroupChatMessage = groupChatSendMessage;
        }

        public long getThemeId() {
            return themeId;
        }

        public void setThemeId(long themeId) {
            this.themeId = themeId;
        }
    }
}
