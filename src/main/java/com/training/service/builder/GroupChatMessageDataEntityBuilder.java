/*
 * Builds a GroupChatMessage from JSON. It converts the datetime from epoch seconds to a Date, maps
 * the text type to a Message.Type, and reads the is_my and vip flags. Names, content, data and
 * photo may be absent, but the ids, datetime, is_my and vip must be present.
 */
package com.training.service.builder;

import com.training.model.app.GroupChatMessage;
import com.training.model.db.Message;

import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class GroupChatMessageDataEntityBuilder extends AbstractDataEntityBuilder<GroupChatMessage> {

    public interface Field extends AbstractDataEntityBuilder.Field {
        String ID = "id";
        String DATETIME = "datetime";
        String AUTHOR_ID = "author_id";
        String AUTHOR_NAME = "name";
        String RECIPIENT_ID = "recipient_id";
        String RECIPIENT_NAME = "recipient_name";
        String CONTENT = "content";
        String DATA = "data";
        String TYPE = "type";
        String USER_PHOTO = "user_photo";
        String IS_MY = "is_my";
        String VIP = "vip";
    }

    @Override
    public GroupChatMessage build(JSONObject json) throws Exception {

        GroupChatMessage entity = new GroupChatMessage();

        entity.setId(json.getLong(Field.ID));
        // datetime comes in seconds
        entity.setDate(new Date(json.getLong(Field.DATETIME) * 1000));
        entity.setAuthorId(json.getLong(Field.AUTHOR_ID));
        // The author's name is read from the key "name", and null if absent.
        entity.setAuthorName(getStringOrNullValue(json, Field.AUTHOR_NAME));
        entity.setRecipientId(json.getLong(Field.RECIPIENT_ID));
        entity.setRecipientName(getStringOrNullValue(json, Field.RECIPIENT_NAME));
        entity.setContent(getStringOrNullValue(json, Field.CONTENT));
        entity.setData(getStringOrNullValue(json, Field.DATA));

        // A missing type defaults to "text". Upper-casing with Locale.ROOT makes the match ignore
        // case, so "Sticker" counts as STICKER; other values leave the type unset.
        switch (getString(json, Field.TYPE, "text").toUpperCase(Locale.ROOT)) {
            case "TEXT":
                entity.setType(Message.Type.MESSAGE);
                break;
            case "STICKER":
                entity.setType(Message.Type.STICKER);
                break;
        }

        // is_my has no null guard and must be a boolean value, or this throws.
        entity.setMy(json.getBoolean(Field.IS_MY));
        // Only a vip of 1 gives true; the key must be present.
        entity.setVip(json.getInt(Field.VIP) == 1 ? true : false);
        entity.setUserPhoto(getStringOrNullValue(json, Field.USER_PHOTO));

        return entity;
    }

}
