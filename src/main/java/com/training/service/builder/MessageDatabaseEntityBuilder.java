/*
 * Builds a private Message from a message JSON object. Sender and recipient are Profiles that
 * carry only an id, and the owner comes from getOwner. The type and status codes are mapped to
 * enums.
 */
package com.training.service.builder;

import com.training.model.db.Message;
import com.training.model.db.Profile;

import org.json.JSONObject;

public class MessageDatabaseEntityBuilder extends AbstractDatabaseEntityBuilder<Message> {

    /**
     * Every key read here is required, so any missing one throws a JSONException.
     */
    @Override
    public Message build(JSONObject json) throws Exception {

        Message message = new Message();
        message.setOwner(getOwner());
        message.setId(json.getInt("ID"));

        Profile sender = new Profile();
        sender.setId(json.getInt("author_mess"));
        message.setSender(sender);

        message.setContent(json.getString("content_mess"));

        Profile recipient = new Profile();
        recipient.setId(json.getInt("adressat_mess"));
        message.setRecipient(recipient);

        message.setData(json.getString("msg_data"));

        // "text" maps to MESSAGE and "sticker" to STICKER; any other string leaves the type null.
        Message.Type type = null;
        String typeStr = json.getString("msg_type");
        switch (typeStr) {
            case "text":
                type = Message.Type.MESSAGE;
                break;
            case "sticker":
                type = Message.Type.STICKER;
                break;
        }
        message.setType(type);

        // 0 maps to SENT and 1 to READ; other codes leave the status null.
        Message.Status status = null;
        switch (json.getInt("status_mess")) {
            case 0:
                status = Message.Status.SENT;
                break;
            case 1:
                status = Message.Status.READ;
                break;
        }
        message.setStatus(status);

        // The time is kept as the raw date string, with no parsing here.
        message.setTime(json.getString("date_mess"));

        return message;
    }
}
