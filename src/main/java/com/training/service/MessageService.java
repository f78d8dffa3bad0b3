/*
 * Handles private messaging over the API: sending, paging and polling messages in a chat, paging
 * the chat list, deleting chats and messages, and marking messages read. Each call builds a GET
 * URL and runs it with the inherited executeQuery, and list replies go through one of two builders
 * held by the service. Loading the chat list first makes sure the emotion set is on the device and
 * initialised for the current language, waiting for a download if needed. The URL builders for
 * marking, polling and sending are static and usable without an instance.
 */
package com.training.service;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.training.emotions.model.EmotionStorage;
import com.training.model.db.Chat;
import com.training.model.db.Message;
import com.training.service.builder.ChatDatabaseEntityBuilder;
import com.training.service.builder.MessageDatabaseEntityBuilder;
import com.training.task.UpdateSmileTask;
import com.training.utils.TempData;

import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageService extends QueryService {

    /**
     * Both builders live as long as the service and are reused for every list reply.
     */
    private MessageDatabaseEntityBuilder messageBuilder = new MessageDatabaseEntityBuilder();
    private ChatDatabaseEntityBuilder     chatBuilder    = new ChatDatabaseEntityBuilder();

    public MessageService(Context contex) {
        super(contex);
    }

    public void sendMessage(Message message, String token) throws Exception {
        String query = createWriteNewMessage(message, token);
        executeQuery(query);
    }

    /**
     * A chat is addressed by the other user's id in user_id, and pages are chosen with page; an
     * absent or null data field gives an immutable empty list.
     */
    public List<Message> loadMessagePage(long chatId, int page, String token) throws Exception {
        String query = createLoadMessageListRequest(chatId, page, token);
        String response = executeQuery(query);
        JSONObject obj = new JSONObject(response);
        List<Message> list = null;
        if (obj.isNull("data")) {
            list = Collections.emptyList();
        } else {
            JSONArray data = obj.getJSONArray("data");
            list = messageBuilder.build(data);
        }
        return list;
    }

    /**
     * Uses the same msg method as paging, with last_msg in place of page; empty and null handling
     * match loadMessagePage.
     */
    public List<Message> loadNewMessages(long chatId, long lastMessageId, String token) throws Exception {
        String query = createGetNewMessages(chatId , lastMessageId, token);
        String response = executeQuery(query);
        JSONObject obj = new JSONObject(response);
        List<Message> list = null;
        if (obj.isNull("data")) {
            list = Collections.emptyList();
        } else {
            JSONArray data = obj.getJSONArray("data");
            list = messageBuilder.build(data);
        }
        return list;
    }

    public List<Chat> loadChatPage(int page, String token) throws Exception {
        // Runs before the request so emotions are ready when chats are built; it can block this
        // thread while the set downloads.
        checkAndUpdateSmiles();
        String query = createLoadChatListRequest(page, token);
        String response = executeQuery(query);
        JSONObject obj = new JSONObject(response);
        List<Chat> list = null;
        if (obj.isNull("data")) {
            list = Collections.emptyList();
        } else {
            JSONArray data = obj.getJSONArray("data");
            list = chatBuilder.build(data);
        }
        return list;
    }

    public void deleteChat(long chatId, String token) throws Exception {
        String query = createDeleteChatRequest(chatId, token);
        executeQuery(query);
    }

    public void deleteMessage(long messageId, String token) throws Exception {
        String query = createDeleteMessageRequest(messageId, token);
        executeQuery(query);

    }

    /**
     * Sends just the ids of the given messages in one request; their other fields are not used.
     */
    public void markReadMessages(List<Message> messages, String token) throws Exception {
        String request = createMarkMessagesRequest(messages, token);
        executeQuery(request);
    }

    // Downloads the emotion set synchronously if it is missing, then loads it
    private void checkAndUpdateSmiles() {
        if (!EmotionStorage.isEmotionExists(mContext)){
            UpdateSmileTask updateSmileTask = new UpdateSmileTask(mContext, null);
            try {
                // get() blocks until the download task finishes; a failure or interruption is
                // swallowed, and init below still runs with whatever storage exists.
                updateSmileTask.executeAsyncTask().get();
            } catch (Exception ignored) {
            }
        }
        EmotionStorage.init(mContext, TempData.getInstance().getLanguage());
    }


    /**
     * Page numbers are sent unchanged; the service keeps no paging state.
     */
    private String createLoadMessageListRequest(long chatId, int page, String token) {
        StringBuilder request = new StringBuilder();
        request.append("https://api.example/").append("?").append("api-method").append("=").append("msg")
                .append("&").append("token").append("=").append(token)
                .append("&").append("user_id").append("=").append(chatId)
                .append("&").append("page").append("=").append(page)
                .append("&").append("lang").append("=").append(TempData.getInstance().getLanguage());
        return request.toString();
    }

    /**
     * Chats are paged the same way as messages, but without any chat id.
     */
    private String createLoadChatListRequest(int page, String token) {
        StringBuilder str = new StringBuilder();
        str.append("https://api.example/").append("?").append("api-method").append("=").append("chats")
                .append("&").append("page").append("=").append(page)
                .append("&").append("token").append("=").append(token)
                .append("&").append("lang").append("=").append(TempData.getInstance().getLanguage());
        return str.toString();
    }

    /**
     * The message to delete goes in msg_id; chat deletion uses chat_id instead.
     */
    private String createDeleteMessageRequest(long messageId, String token) {
        StringBuilder str = new StringBuilder();
        str.append("https://api.example/").append("?").append("api-method").append("=").append("remove_msg")
                .append("&").append("token").append("=").append(token)
                .append("&").append("msg_id").append("=").append(messageId)
                .append("&").append("lang").append("=").append(TempData.getInstance().getLanguage());
        return str.toString();
    }

    private String createDeleteChatRequest(long chatId, String token) {
        StringBuilder str = new StringBuilder();
        str.append("https://api.example/").append("?").append("api-method").append("=").append("remove_chat")
                .append("&").append("token").append("=").append(token)
                .append("&").append("chat_id").append("=").append(chatId)
                .append("&").append("lang").append("=").append(TempData.getInstance().getLanguage());
        return str.toString();

    }

    /**
     * Message ids are boxed into an array and joined with commas, so ids 5 and 7 give ids=5,7; an
     * empty list leaves ids with no value.
     */
    public static String createMarkMessagesRequest(List<Message> markedMessages, String token) {
        StringBuilder builder = new StringBuilder();
        builder.append("https://api.example/").append("?").append("api-method").append("=").append("msg_status")
                .append("&").append("token").append("=").append(token).append("&").append("ids").append("=");

        Long[] ids = new Long[markedMessages.size()];
        int index = 0;
        for (Message message : markedMessages) {
            ids[index++] = message.getId();
        }
        builder.append(TextUtils.join(",", ids));
        builder.append("&").append("lang").append("=").append(TempData.getInstance().getLanguage());
        return builder.toString();
    }

    public static String createGetNewMessages(long chatId, long lastMessageId, String token) {
        StringBuilder builder = new StringBuilder();
        builder.append("https://api.example/").append("?").append("api-method").append("=").append("msg")
                .append("&").append("token").append("=").append(token)
                .append("&").append("user_id").append("=").append(chatId)
                .append("&").append("last_msg").append("=").append(lastMessageId)
                .append("&").append("lang").append("=").append(TempData.getInstance().getLanguage());
        return builder.toString();
    }

    /**
     * STICKER maps to sticker and MESSAGE to text, the same wording the group chat sender uses.
     * The recipient id is read from message.getRecipient(), so the message must carry a recipient.
     */
    public static String createWriteNewMessage(Message message, String token) {
        String type = null;
        switch (message.getType()) {
            case STICKER:
                type = "sticker";
                break;
            case MESSAGE:
                type = "text";
                break;
        }
        StringBuilder query = new StringBuilder();
        query.append("https://api.example/").append("?").append("api-method").append("=").append("add_msg")
                .append("&").append("token").append("=").append(token).append("&").append("user_id").append("=").append(message.getRecipient().getId());
        // Data goes through Uri.encode so free text and separators stay one query value.
        query.append("&").append("msg").append("=").append(Uri.encode(message.getData()))
                .append("&").append("msg_data").append("=").append(Uri.encode(message.getData()))
                .append("&").append("msg_type").append("=").append(type)
                .append("&").append("lang").append("=").append(TempData.getInstance().getLanguage());
        return query.toString();
    }

}
