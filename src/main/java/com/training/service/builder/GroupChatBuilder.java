/*
 * Builds a GroupChat from JSON, reading the id, name, description, image URL, language and
 * watching count.
 */
package com.training.service.builder;

import com.training.model.app.GroupChat;

import org.json.JSONObject;

public class GroupChatBuilder extends AbstractDataEntityBuilder<GroupChat> {

    public interface Field extends AbstractDataEntityBuilder.Field {
        String ID = "id";
        String NAME = "name";
        String DESCRIPTION = "description";
        String IMAGE = "img";
        String LANG = "lang";
        String WATCHING = "watching";
    }

    /**
     * Every key is required; any missing one throws a JSONException and no group chat is returned.
     */
    @Override
    public GroupChat build(JSONObject json) throws Exception {

        GroupChat groupChat = new GroupChat();

        groupChat.setId(json.getLong(Field.ID));
        groupChat.setName(json.getString(Field.NAME));
        groupChat.setDescription(json.getString(Field.DESCRIPTION));
        groupChat.setImgUrl(json.getString(Field.IMAGE));
        groupChat.setLang(json.getString(Field.LANG));
        groupChat.setWatching(json.getInt(Field.WATCHING));

        return groupChat;
    }

}
