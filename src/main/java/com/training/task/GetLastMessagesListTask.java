package com.training.task;

import android.content.Context;

import com.training.db.service.ChatDBService;
import com.training.db.service.MessageDBService;
import com.training.model.db.Chat;
import com.training.model.db.Message;
import com.training.programs.R;
import com.training.service.exception.SendMessageException;
import com.training.utils.ResultResponseError;
import com.training.utils.TempData;

import java.util.List;

/**
 * This task also check for smile updates
 */
public class GetLastMessagesListTask extends AbstractUpdateMessageTask {

    /**
     * Keeps the last send that failed with a known error code; it is reported after the normal
     * result.
     */
    private Exception lastSendMessageException;

    public GetLastMessagesListTask(Context context, BaseServerTask.OnFinishListener onFinishListener) {
        super(context, onFinishListener);
    }

    /**
     * Pending sends go first, then the shared smile, load and mark steps, and only then are the
     * fresh messages cached.
     */
    @Override
    protected List<Message> doExecute(Long... params) throws Exception {
        // first of all we need to send not delivered message and remove them from db
        sendNotDeliveredMessages();
        List<Message> messages = super.doExecute(params);
        // rewrite messages in DB
        updateMessageCache(messages);

        return messages;
    }

    @Override
    protected List<Message> getMessages(Long... params) throws Exception {
        // params must hold {userId, lastMessageId}; both are unboxed, so a missing or null entry
        // fails the task.
        long userId = params[0];
        long lastMessageId = params[1];
        List<Message> messages = messageService.loadNewMessages(userId, lastMessageId, TempData.getInstance().getToken());
        if (!messages.isEmpty()) {
            // The first message returned becomes the chat's last message; an empty list leaves the
            // chat unchanged.
            updateChatModel(messages.get(0), userId);
        }
        return messages;
    }

    /**
     * Stores the given message as the last message of the chat with the user
     */
    private void updateChatModel(Message message, long userId) {
        ChatDBService dbService = new ChatDBService(mContext);
        // A chat opened from a profile may not be cached yet; the chat list brings it later.
        Chat chat = dbService.getModel(userId);
        if (chat != null) {
            chat.setLastMessage(message);
            dbService.saveModel(chat);
        }
    }

    private void sendNotDeliveredMessages() throws Exception {
        MessageDBService messageDBService = new MessageDBService(mContext);
        // A pending message is removed once sent, and also when the server rejects it with a known
        // code; any other error aborts the task and keeps it for the next run.
        for (Message message : messageDBService.getAllNotDeliveredMessages()) {
            // sent message to server
            try {
                messageService.sendMessage(message, TempData.getInstance().getToken());
                messageDBService.removeModel(message);
            } catch (Exception e) {
                Exception ex = getSendMessageExceptionClass(e);
                // Only a mapped code becomes a SendMessageException; every other exception is
                // rethrown unchanged.
                if (ex.getClass() != SendMessageException.class) {
                    throw ex;
                } else {
                    lastSendMessageException = ex;
                    messageDBService.removeModel(message);
                }

            }
        }
    }

    private void updateMessageCache(List<Message> messages) {
        MessageDBService messageDbService = new MessageDBService(mContext);
        for (Message message : messages) {
            messageDbService.saveModel(message);
        }
    }

    /**
     * Runs after the base handler, so the listener can get onFinish or onError first and then a
     * second onError for the last failed send.
     */
    @Override
    protected void onPostExecute(List<Message> result) {
        super.onPostExecute(result);
        if (mOnFinishListener != null && !isCancelled()) {
            if (lastSendMessageException != null) {
                // report the last message that could not be sent
                mOnFinishListener.onError(lastSendMessageException);
            }
        }
    }

    /**
     * Converts a known send error code into a SendMessageException, otherwise returns the given exception
     */
    private Exception getSendMessageExceptionClass(Exception e) throws SendMessageException {
        String errorCode = e.getMessage();
        if (errorCode != null && !errorCode.isEmpty()) {
            if (errorCode.equals(ResultResponseError.E1.getTextResult())) {
                e = new SendMessageException(mContext.getString(R.string.message_result_e1_text));
            } else if (errorCode.equals(ResultResponseError.E2.getTextResult())) {
                e = new SendMessageException(mContext.getString(R.string.message_result_e2_text));
            } else if (errorCode.equals(ResultResponseError.E3.getTextResult())) {
                e = new SendMessageException(mContext.getString(R.string.message_result_e3_text));
            } else if (errorCode.equals(ResultResponseError.E4.getTextResult())) {
                e = new SendMessageException(mContext.getString(R.string.message_result_e4_text));
            } else if (errorCode.equals(ResultResponseError.E6.getTextResult())) {
                e = new SendMessageException(mContext.getString(R.string.message_result_e6_text));
            } else if (errorCode.equals(ResultResponseError.E7.getTextResult())) {
                e = new SendMessageException(mContext.getString(R.string.message_result_e7_text));
            } else if (errorCode.equals(ResultResponseError.E8.getTextResult())) {
                e = new SendMessageException(mContext.getString(R.string.message_result_e8_text));
            }
        }
        return e;
    }

}
