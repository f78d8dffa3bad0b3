/*
 * Drives group chats over the API: lists chat themes page by page, loads a theme's messages with a
 * watching count, posts a text or sticker message, and deletes one. Each public method builds a
 * GET URL with one of the nested Request method names and runs it through the inherited
 * executeQuery; the two loads then parse the data array of the JSON reply with a builder created
 * per call. A theme is addressed by the theme_id parameter, and every URL carries the token and
 * the TempData language.
 */
package com.training.service;

import android.content.Context;
import android.net.Uri;

import com.training.model.app.GroupChat;
import com.training.model.app.GroupChatMessage;
import com.training.model.db.Message;
import com.training.service.builder.GroupChatBuilder;
import com.training.service.builder.GroupChatMessageDataEntityBuilder;
import com.training.utils.TempData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupChatService extends QueryService {

    public GroupChatService(Context mContext) {
        super(mContext);
    }

    public List<GroupChat> getGroupChats(int  page, String token) throws Exception {
        String request = createLoadGroupChatsRequest(page, token);
        String response = executeQuery(request);
        JSONObject obj = new JSONObject(response);
        List<GroupChat> list = null;
        // Absent or null data gives an immutable empty list; otherwise the list comes from
        // GroupChatBuilder.
        if (obj.isNull("data")) {
            list = Collections.emptyList();
        } else {
            JSONArray data = obj.getJSONArray("data");
            GroupChatBuilder groupChatBuilder = new GroupChatBuilder();
            list = groupChatBuilder.build(data);
        }
        return list;
    }

    /**
     * Returns messages together with the server's watching count. When data is absent or null the
     * result holds a new, mutable empty list and a count of zero, and watching is not read;
     * otherwise watching must be present as an int or getInt throws.
     */
    public GroupChatMessagesResponse getMessages(int page, long id , String token) throws Exception {
        String request = createLoadGroupChatMessagesRequest(page, id, token);
        String response = executeQuery(request);
        JSONObject obj = new JSONObject(response);
        List<GroupChatMessage> list = null;
        GroupChatMessagesResponse groupChatMessageDataEntity = null;
        int watching = 0;
        if (obj.isNull("data")) {
            groupChatMessageDataEntity = new GroupChatMessagesResponse(new ArrayList<GroupChatMessage>(), 0);
        } else {
            JSONArray data = obj.getJSONArray("data");
            GroupChatMessageDataEntityBuilder groupChatMessageDataEntityBuilder = new GroupChatMessageDataEntityBuilder();
            list = groupChatMessageDataEntityBuilder.build(data);
            watching = obj.getInt("watching");
            groupChatMessageDataEntity = new GroupChatMessagesResponse(list, watching);
        }
        return groupChatMessageDataEntity;
    }

    /**
     * The group id becomes theme_id; the reply is discarded, so nothing about the stored message,
     * such as a new id, comes back to the caller.
     */
    public void sendMessage(GroupChatMessage message, long groupId, String token) throws Exception {
        String request = createSendMessageRequest(message, groupId, token);
        executeQuery(request);
    }

    /**
     * Deletion needs only the message id and token; no theme is sent.
     */
    public void deleteMessage(long messageId, String token) throws Exception {
        String request = createDeleteMessageRequest(messageId, token);
        executeQuery(request);
    }

    /**
     * Lists are paged by the page parameter; the service keeps no paging state, so callers track
     * which page to ask for next.
     */
    private String createLoadGroupChatsRequest(int page, String token) {
        StringBuilder builder = new StringBuilder();
        builder.append("https://api.example/")
                .append("?")
                .append("api-method")
                .append("=")
                .append(Request.METHOD_GROUP_CHATS)
                .append("&")
                .append("token")
                .append("=")
                .append(token)
                .append("&")
                .append(Request.PAGE)
                .append("=")
                .append(page)
                .append("&")
                .append("lang")
                .append("=")
                .append(TempData.getInstance().getLanguage());
        return builder.toString();
    }

    /**
     * Same page parameter as the theme list, plus theme_id naming the chat whose messages to load.
     */
    private String createLoadGroupChatMessagesRequest(int page, long groupId, String token) {
        StringBuilder builder = new StringBuilder();
        builder.append("https://api.example/")
                .append("?")
                .append("api-method")
                .append("=")
                .append(Request.METHOD_GROUP_CHAT_MESSAGES)
                .append("&")
                .append("token")
                .append("=")
                .append(token)
                .append("&")
                .append(Request.PAGE)
                .append("=")
                .append(page)
                .append("&")
                .append("theme_id")
                .append("=")
                .append(groupId)
                .append("&")
                .append("lang")
                .append("=")
                .append(TempData.getInstance().getLanguage());
        return builder.toString();
    }

    /**
     * The group id is sent as theme_id, and content and data each go through Uri.encode so free
     * text stays one query value.
     */
    private String createSendMessageRequest(GroupChatMessage message, long groupId, String token) {
        StringBuilder builder = new StringBuilder();
        builder.append("https://api.example/")
                .append("?")
                .append("api-method")
                .append("=")
                .append(Request.METHOD_SEND_MESSAGES)
                .append("&")
                .append("token")
                .append("=")
                .append(token)
                .append("&")
                .append("theme_id")
                .append("=")
                .append(groupId)
                .append("&")
                .append("recipient_id")
                .append("=");
        // recipient_id stays empty when the message has no recipient
        if (message.getRecipientId() > 0) {
            builder.append(message.getRecipientId());
        }
        // Type maps to text only for Message.Type.MESSAGE; every other type, including a null one,
        // is sent as sticker.
        builder.append("&")
               .append("content")
               .append("=")
               .append(Uri.encode(message.getContent()))
               .append("&")
               .append("data")
               .append("=")
               .append(Uri.encode(message.getData()))
               .append("&")
               .append("type")
               .append("=")
               .append(message.getType() == Message.Type.MESSAGE ? "text" : "sticker")
               .append("&")
               .append("lang")
               .append("=")
               .append(TempData.getInstance().getLanguage());
        return builder.toString();
    }

    /**
     * The message id goes in the post_id parameter.
     */
    private String createDeleteMessageRequest(long messageId, String token) {
        StringBuilder builder = new StringBuilder();
        builder.append("https://api.example/")
                .append("?")
                .append("api-method")
                .append("=")
                .append(Request.METHOD_MESSAGE_DELETE)
                .append("&")
                .append("token")
                .append("=")
                .append(token)
                .append("&")
                .append("post_id")
                .append("=")
                .append(messageId)
                .append("&")
                .append("lang")
                .append("=")
                .append(TempData.getInstance().getLanguage());
        return builder.toString();
    }

    /**
     * Holds the api-method names and PAGE, the page parameter name shared by both paged requests.
     */
    public static class Request extends QueryService.Request {
        public static final String METHOD_GROUP_CHATS = "group_chat_themes";
        public static final String METHOD_GROUP_CHAT_MESSAGES = "group_chat_posts";
        public static final String METHOD_SEND_MESSAGES = "group_chat_post_add";
        public static final String METHOD_MESSAGE_DELETE = "group_chat_post_delete";
        public static final String PAGE = "page";
    }

    /**
     * Holder pairing a message page with its watching count; as an inner, non-static class, each
     * instance keeps a reference to the GroupChatService that created it.
     */
    public class GroupChatMessagesResponse {
        protected List<GroupChatMessage> mMessages;
        protected int mWatching;

        public GroupChatMessagesResponse(List<GroupChatMessage> mMessages, int mWatching) {
            this.mMessages = mMessages;
            this.mWatching = mWatching;
        }

        public List<GroupChatMessage> getMessages() {
            return mMessages;
        }

        public int getWatching() {
            return mWatching;
        }
    }
}
