package com.training.task;

import android.content.Context;

import com.training.db.service.MessageDBService;
import com.training.model.db.Message;
import com.training.service.MessageService;
import com.training.utils.TempData;

public class DeleteMessageTask extends BaseServerTask<Long, Void, Long> {

    public DeleteMessageTask(Context context, OnFinishListener onFinishListener) {
        super(context, onFinishListener);
    }

    @Override
    protected Long doExecute(Long... params) throws Exception {
        MessageService messageService = new MessageService(mContext);
        // we should delete message
        messageService.deleteMessage(params[0], TempData.getInstance().getToken());
        // we should delete message from db
        MessageDBService messageDBService = new MessageDBService(mContext);
        // The server delete runs first, so if it throws the cached message stays. The cached copy
        // is read by its server id, because removeModel deletes by its local id.
        Message removedMessage = messageDBService.getModel(params[0]);
        messageDBService.removeModel(removedMessage);
        // because in future we want to know which message was deleted
        return params[0];
    }
}
