package com.training.task;

import android.content.Context;

import com.training.emotions.model.EmotionStorage;
import com.training.model.db.Message;
import com.training.service.MessageService;
import com.training.utils.TempData;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstract base class for update messages task it has common functionality for all subclasses
 */
public abstract class AbstractUpdateMessageTask extends BaseServerTask<Long, Void, List<Message>> {

    protected MessageService messageService;

    public AbstractUpdateMessageTask(Context context, BaseServerTask.OnFinishListener onFinishListener) {
        super(context, onFinishListener);
        messageService = new MessageService(context);
    }

    /**
     * Order matters here: smiles are fetched before messages load, and messages are marked read
     * only after they are loaded.
     */
    @Override
    protected List<Message> doExecute(Long... params) throws Exception {
        // first of all we need to check that smiles are downloaded
        checkAndUpdateSmiles();
        List<Message> messages = getMessages(params);
        // now we need to mark messages as read
        markMessages(messages);

        return messages;
    }

    /**
     * Downloads the smiles if they are missing and waits for the update to finish
     */
    private void checkAndUpdateSmiles() {
        if (!EmotionStorage.isEmotionExists(mContext)) {
            // we should update cache
            UpdateSmileTask updateTask = new UpdateSmileTask(mContext, null);
            try {
                // Blocks this background thread until the smile update finishes; any failure there
                // is swallowed so the messages still load.
                updateTask.executeAsyncTask().get();
            } catch (Exception ignore) {

            }
        }
    }

    /**
     * Only messages from other users that are not yet READ are collected; if there are none, no
     * server call is made.
     */
    private void markMessages(List<Message> messages) throws Exception {
        // at first we should save messages ids
        List<Message> markedMessages = new ArrayList<Message>();
        long ownerId = TempData.getInstance().getMyProfile().getId();
        for (Message message : messages) {
            if (message.getSender().getId() != ownerId) {
                if (message.getStatus() != Message.Status.READ) {
                    markedMessages.add(message);
                }
            }
        }
        // in this case we should mark messages
        if (!markedMessages.isEmpty()) {
            // Local statuses change only after the server call returns; if it throws, the whole
            // task fails with that exception.
            messageService.markReadMessages(markedMessages, TempData.getInstance().getToken());
            // we should update messages that is sent by another user
            for (Message message : markedMessages) {
                if (message.getSender().getId() != ownerId) {
                    message.setStatus(Message.Status.READ);
                }
            }
        }
    }

    /**
     * Subclasses load the messages; params arrive unchanged from doExecute.
     */
    protected abstract List<Message> getMessages(Long... params) throws Exception;

    public interface OnFinishListener extends BaseServerTask.OnFinishListener<List<Message>> {

    }
}
