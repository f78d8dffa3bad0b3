/*
 * Fetches one page of messages for a group chat. The caller fills a Request through its setters,
 * and doExecute passes page, chat id and the stored token to the group chat service, returning the
 * response object unchanged.
 */
package com.training.task;

import android.content.Context;

import com.training.service.GroupChatService;
import com.training.utils.TempData;

public class GetGroupChatMessagesTask
        extends BaseServerTask<GetGroupChatMessagesTask.Request, Void, GroupChatService.GroupChatMessagesResponse> {
    public GetGroupChatMessagesTask(Context context,
                                    OnFinishListener<GroupChatService.GroupChatMessagesResponse> onFinishListener) {
        super(context, onFinishListener);
    }

    @Override
    protected GroupChatService.GroupChatMessagesResponse doExecute(Request... params) throws Exception {
        GroupChatService service = new GroupChatService(mContext);
        return service.getMessages(
                params[0].mPage,
                params[0].mChatId,
                TempData.getInstance().getToken()
        );
    }

    /**
     * Created with the default constructor, so any field left unset keeps the value 0: a caller
     * that skips setChatId sends chat id 0.
     */
    public static class Request {
        long mChatId;
        int mPage;

        public long getChatId() {
            return mChatId;
        }

        public void setChatId(long chatId) {
            mChatId = chatId;
        }

        public int getPage() {
            return mPage;
        }

        public void setPage(int page) {
            this.mPage = page;
        }
    }
}
