/*
 * Produces a Chat with its partner Profile and last Message, either from a chat-list JSON object
 * in build or from a tracker Chat object in convert. Both paths set the owner from getOwner,
 * create the partner profile and then derive the message's sender and recipient by comparing ids
 * with the owner. The two paths choose the message status and type in different ways.
 */
package com.training.service.builder;

import com.training.model.db.Chat;
import com.training.model.db.Message;
import com.training.model.db.Profile;

import org.json.JSONObject;

public class ChatDatabaseEntityBuilder extends AbstractDatabaseEntityBuilder<Chat> {

    /**
     * JSON keys of a chat-list entry; the message id is read from the upper-case key "ID".
     */
    public interface Field extends AbstractDataEntityBuilder.Field {
        String USER_ID = "user_id";
        String LOGIN = "login";
        String PHOTO_FULL = "photo_full";
        String PHOTO_THUMB = "photo_thumb";
        String ONLINE = "online";
        String NAME = "name";
        String PHOTO = "photo";
        String VIP = "vip";
        String COUNT_NEW = "count_new";
        String MESSAGE_ID = "ID";
        String AUTHOR_ID = "author_id";
        String LAST_MESS = "last_mess";
        String LAST_TEXT = "last_text";
        String MSG_TYPE = "msg_type";
        String MESSAGE_STATUS = "status_mess";
        String MSG_DATA = "msg_data";
    }

    /**
     * The partner's user_id serves as both the chat id and the partner profile id.
     */
    @Override
    public Chat build(JSONObject json) throws Exception {

        Chat chat = new Chat();
        chat.setId(json.getInt(Field.USER_ID));
        chat.setOwner(getOwner());
        chat.setNewMessagesCount(json.getInt(Field.COUNT_NEW));

        Profile profile = new Profile();
        profile.setId(json.getInt(Field.USER_ID));
        profile.setLogin(json.getString(Field.LOGIN));
        profile.setPhotoFull(json.getString(Field.PHOTO_FULL));
        profile.setPhotoThumb(json.getString(Field.PHOTO_THUMB));
        profile.setOnline(json.getBoolean(Field.ONLINE));
        profile.setName(json.getString(Field.NAME));
        profile.setPhoto(json.getString(Field.PHOTO));
        // A missing or null vip counts as false; otherwise only 1 gives true.
        profile.setVip(!json.isNull(Field.VIP) ? json.getInt(Field.VIP) == 1 : false);
        chat.setUser(profile);

        Message lastMessage = new Message();
        lastMessage.setId(json.getLong(Field.MESSAGE_ID));
        lastMessage.setTime(json.getString(Field.LAST_MESS));
        lastMessage.setContent(json.getString(Field.LAST_TEXT));
        lastMessage.setData(json.getString(Field.MSG_DATA));
        lastMessage.setOwner(chat.getOwner());
        // The author id decides direction: if it equals the owner's id, the owner is the sender
        // and the partner the recipient; any other value makes the partner the sender.
        long authorId = json.getLong(Field.AUTHOR_ID);
        if (chat.getOwner().getId() == authorId) {
            lastMessage.setSender(chat.getOwner());
            lastMessage.setRecipient(profile);
        }
        else {
            lastMessage.setSender(profile);
            lastMessage.setRecipient(chat.getOwner());
        }
        Message.Status status = null;
        // 0 maps to SENT and 1 to READ; any other integer leaves the status null.
        switch (json.getInt(Field.MESSAGE_STATUS)) {
            case 0:
                status = Message.Status.SENT;
                break;
            case 1:
                status = Message.Status.READ;
                break;
        }
        lastMessage.setStatus(status);
        // unknown message types leave the type untouched
        String typeStr = json.getString(Field.MSG_TYPE);
        switch (typeStr) {
            case "text":
                lastMessage.setType(Message.Type.MESSAGE);
                break;
            case "sticker":
                lastMessage.setType(Message.Type.STICKER);
                break;
        }
        chat.setLastMessage(lastMessage);

        return chat;
    }


    /**
     * Builds the same Chat shape as build, but from an in-memory tracker Chat, so nothing here
     * throws for JSON reasons and no message id is set.
     */
    public Chat convert(com.training.tracker.data.Chat dataChat) {

        Chat chat = new Chat();
        chat.setId(dataChat.getUserId());
        chat.setOwner(getOwner());
        chat.setNewMessagesCount(dataChat.getCountNew());

        Profile profile = new Profile();
        profile.setId(dataChat.getUserId());
        profile.setLogin(dataChat.getLogin());
        profile.setPhotoFull(dataChat.getPhotoFull());
        profile.setPhotoThumb(dataChat.getPhotoThumb());
        profile.setOnline(dataChat.isOnline());
        profile.setName(dataChat.getName());
        profile.setPhoto(dataChat.getPhoto());
        profile.setVip(dataChat.isVip());
        chat.setUser(profile);

        Message lastMessage = new Message();
        lastMessage.setTime(dataChat.getDate());
        lastMessage.setContent(dataChat.getText());
        // The text fills both content and data, since no separate data value is read from the
        // source here.
        lastMessage.setData(dataChat.getText());
        lastMessage.setOwner(chat.getOwner());
        // Direction is decided by comparing the owner id with the partner profile id, not with a
        // message author id.
        if (chat.getOwner().getId() == profile.getId()) {
            lastMessage.setSender(chat.getOwner());
            lastMessage.setRecipient(profile);
        }
        else {
            lastMessage.setSender(profile);
            lastMessage.setRecipient(chat.getOwner());
        }

        // Status is inferred from the unread count: 3 new messages gives SENT, 0 gives READ.
        if (chat.getNewMessagesCount() > 0) {
            lastMessage.setStatus(Message.Status.SENT);
        }
        else {
            lastMessage.setStatus(Message.Status.READ);
        }

        // Only the tracker MESSAGE type maps to MESSAGE; every other value, null included, becomes
        // STICKER.
        lastMessage.setType(dataChat.getType() == com.training.tracker.data.Message.Type.MESSAGE ? Message.Type.MESSAGE : Message.Type.STICKER);

        chat.setLastMessage(lastMessage);

        return chat;
    }
}
