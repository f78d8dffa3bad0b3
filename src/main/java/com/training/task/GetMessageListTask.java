/*
 * Loads one page of the conversation with a user, runs the base smile check and read marking, then
 * writes that page to the local message cache.
 */
package com.training.task;

import android.content.Context;

import com.training.db.service.MessageDBService;
import com.training.model.db.Message;
import com.training.utils.TempData;

import java.util.List;

/**
 * This task also check for smile updates
 */
public class GetMessageListTask extends AbstractUpdateMessageTask {

    public GetMessageListTask(Context context, BaseServerTask.OnFinishListener onFinishListener) {
        super(context, onFinishListener);
    }

    @Override
    protected List<Message> doExecute(Long... params) throws Exception {
        List<Message> messages = super.doExecute(params);

        // Both parameters are required: the other user's id, then the page number as a Long
        // narrowed with intValue, the same way getMessages reads it.
        long userId = params[0];
        int page = params[1].intValue();
        updateMessageCache(messages, userId, page);

        return messages;
    }


    @Override
    protected List<Message> getMessages(Long... params) throws Exception {
        long userId = params[0];
        int page = params[1].intValue();
        return messageService.loadMessagePage(userId, page, TempData.getInstance().getToken());
    }

    private void updateMessageCache(List<Message> messages, long userId, int loadedPage) {
        MessageDBService messageDbService = new MessageDBService(mContext);
        // Page 1 is treated as a refresh: every cached message between the current profile and
        // this user is deleted before the new page is saved. Later pages are only added.
        if(loadedPage == 1) {
            messageDbService.deleteAllChatMessages(TempData.getInstance().getMyProfile().getId(), userId);
        }
        for (Message message : messages) {
            messageDbService.saveModel(message);
        }
    }

}
