package com.training.task;

import android.content.Context;

import com.training.db.service.ChatDBService;
import com.training.model.db.Chat;
import com.training.service.MessageService;
import com.training.utils.TempData;

public class DeleteChatTask extends BaseServerTask<Long, Void, Long> {

    public DeleteChatTask(Context context, OnFinishListener onFinishListener) {
        super(context, onFinishListener);
    }

    @Override
    protected Long doExecute(Long... params) throws Exception {
        MessageService messageService = new MessageService(mContext);
        // we should delete chat
        messageService.deleteChat(params[0], TempData.getInstance().getToken());
        // we should delete chat from db
        ChatDBService chatDBService = new ChatDBService(mContext);
        // The server delete runs first, so if it throws the local chat stays; this Chat only
        // carries the id needed for removal.
        Chat removedChat = new Chat();
        removedChat.setId(params[0]);
        chatDBService.removeModel(removedChat);
        // because in future we want to know which chat was deleted
        return params[0];
    }
}
