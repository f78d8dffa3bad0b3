/*
 * Stores chats in the chat table, one row per chat, holding the owner, the companion user, the
 * last message id and a new-message count. OwnerDAOImpl supplies the id and owner columns. This
 * class adds the user, last-message and count columns on write, and rebuilds Chat objects with
 * stub Profile and Message objects that carry only ids. Listing an owner's chats orders them by
 * last message id, highest first, and a range-based delete prunes chats whose last message id is
 * not in a supplied set.
 */
package com.training.db.dao.sql;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.training.db.dao.ChatDAO;
import com.training.model.db.Chat;
import com.training.model.db.Message;
import com.training.model.db.Profile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ChatDAOImpl extends OwnerDAOImpl<Chat> implements ChatDAO {

    public static final String TABLE_NAME = "chat";

    public ChatDAOImpl(SQLiteDatabase db) {
        super(db);
    }

    @Override
    protected Chat createNewEntity() {
        return new Chat();
    }

    @Override
    protected String getTableName() {
        return TABLE_NAME;
    }

    @Override
    protected ContentValues getContentValues(Chat entity) {
        // super writes owner_id first. The columns below are added to that same ContentValues.
        ContentValues cv = super.getContentValues(entity);
        cv.put(Columns._ID, entity.getId());
        cv.put(Columns.USER_ID, entity.getUser().getId());
        // getUser() and getLastMessage() must not be null here. Only their ids are stored, not the
        // objects themselves.
        cv.put(Columns.LAST_MESSAGE_ID, entity.getLastMessage().getId());
        cv.put(Columns.NEW_MESSAGE_COUNT, entity.getNewMessagesCount());
        return cv;
    }

    @Override
    protected String[] getColumns() {
        return Columns.COLUMNS;
    }

    @Override
    protected Chat createEntity(Cursor cursor) {
        // The superclass fills id and owner. The id is then replaced by the user_id column, so a
        // chat read back carries its companion's id as its own id.
        Chat entity = super.createEntity(cursor);
        Profile user = new Profile();
        user.setId(cursor.getLong(cursor.getColumnIndex(Columns.USER_ID)));
        entity.setUser(user);
        entity.setId(user.getId());
        Message lastMessage = new Message();
        lastMessage.setId(cursor.getLong(cursor.getColumnIndex(Columns.LAST_MESSAGE_ID)));
        entity.setLastMessage(lastMessage);
        entity.setNewMessagesCount(cursor.getInt(cursor.getColumnIndex(Columns.NEW_MESSAGE_COUNT)));
        return entity;
    }

    @Override
    public void deleteRemovedChats(long minLastMessageId, long maxLastMessageId,
                                   Collection<Long> ids) {
        // The two bounds come first, then one argument per id, matching the placeholder order in
        // the where clause. Example: min 10, max 50 and ids {20, 30} delete chats whose last
        // message id is 11 to 49, except 20 and 30.
        String[] args = new String[ids.size() + 2];
        int item = 0;
        args[item++] = Long.toString(minLastMessageId);
        args[item++] = Long.toString(maxLastMessageId);
        for (Long id : ids) {
            args[item++] = id.toString();
        }
        db.delete(getTableName(),
                Columns.LAST_MESSAGE_ID + " > ? AND " + Columns.LAST_MESSAGE_ID + " < ? AND "
                        + Columns.LAST_MESSAGE_ID + " NOT IN ("
                        + makeMultipleRestriction(ids.size())
                        + ")",
                args);
    }

    @Override
    public List<Chat> readAllByOwnerId(long ownerId) {
        // Overrides the base owner query to order by last_message_id descending instead of by _ID,
        // so the chat with the most recent last message comes first.
        Cursor cursor = db.query(getTableName(),
                getColumns(),
                Columns.OWNER_ID + " = ?",
                new String[]{Long.toString(ownerId)},
                null,
                null,
                Columns.LAST_MESSAGE_ID + " desc");
        List<Chat> entity = new ArrayList<>(cursor.getCount());
        while (cursor.moveToNext()) {
            entity.add(createEntity(cursor));
        }
        cursor.close();
        return entity;
    }

    public static abstract class Columns extends OwnerDAOImpl.Columns {

        public static final String USER_ID = "user_id";
        public static final String LAST_MESSAGE_ID = "last_message_id";
        public static final String NEW_MESSAGE_COUNT = "new_message_count";

        /**
         * Projection for every query here. createEntity looks columns up by name, so each column
         * it reads must appear in this list.
         */
        public static final String[] COLUMNS = {_ID, OWNER_ID, USER_ID, LAST_MESSAGE_ID, NEW_MESSAGE_COUNT};
    }
}
