/*
 * Stores messages under two keys. _ID holds the id written from the entity, and local_id is filled
 * in by the database, with the row id insert returns kept on the entity as its local id. Creation
 * and single-row deletion use local_id, while reads, dialog queries and range deletes use _ID, and
 * several queries skip rows whose _ID is 0. Status decides which rows survive an owner-wide
 * delete, which are listed as not sent and which count toward the last read id. Type and status
 * are saved by enum name and parsed back with valueOf.
 */
package com.training.db.dao.sql;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.training.db.dao.MessageDAO;
import com.training.model.db.Message;
import com.training.model.db.Profile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class MessageDAOImpl extends OwnerDAOImpl<Message> implements MessageDAO {

    public static final String TABLE_NAME = "message";

    public MessageDAOImpl(SQLiteDatabase db) {
        super(db);
    }

    @Override
    protected Message createNewEntity() {
        return new Message();
    }

    @Override
    protected String getTableName() {
        return TABLE_NAME;
    }

    @Override
    protected ContentValues getContentValues(Message entity) {
        // super writes owner_id. The message's own columns are added to the same ContentValues.
        ContentValues cv = super.getContentValues(entity);
        // The entity's id goes into _ID. local_id is never written, so on a new row its value
        // comes from the table.
        cv.put(Columns._ID, entity.getId());
        // getSender() and getRecipient() must not be null. Only their ids are stored.
        cv.put(Columns.SENDER_ID, entity.getSender().getId());
        cv.put(Columns.RECIPIENT_ID, entity.getRecipient().getId());
        cv.put(Columns.CONTENT, entity.getContent());
        cv.put(Columns.DATA, entity.getData());
        // Enums are saved by name, so renaming a constant makes older rows fail in valueOf when
        // they are read back.
        cv.put(Columns.TYPE, entity.getType().name());
        cv.put(Columns.STATUS, entity.getStatus().name());
        cv.put(Columns.TIME, entity.getTime());
        return cv;
    }

    @Override
    protected String[] getColumns() {
        return Columns.COLUMNS;
    }

    @Override
    protected Message createEntity(Cursor cursor) {
        // The superclass has already filled id and owner. Sender and recipient become stub
        // Profiles holding only their ids.
        Message entity = super.createEntity(cursor);
        Profile sender = new Profile();
        sender.setId(cursor.getLong(cursor.getColumnIndex(Columns.SENDER_ID)));
        entity.setSender(sender);
        Profile recipient = new Profile();
        recipient.setId(cursor.getLong(cursor.getColumnIndex(Columns.RECIPIENT_ID)));
        entity.setRecipient(recipient);
        entity.setId(cursor.getLong(cursor.getColumnIndex(Columns._ID)));
        entity.setLocalId(cursor.getLong(cursor.getColumnIndex(Columns.LOCAL_ID)));
        entity.setContent(cursor.getString(cursor.getColumnIndex(Columns.CONTENT)));
        entity.setData(cursor.getString(cursor.getColumnIndex(Columns.DATA)));
        // valueOf throws IllegalArgumentException for a name that matches no constant, and
        // NullPointerException for a null column value.
        entity.setType(Message.Type.valueOf(cursor.getString(cursor.getColumnIndex(Columns.TYPE))));
        entity.setStatus(Message.Status.valueOf(cursor.getString(cursor.getColumnIndex(Columns.STATUS))));
        entity.setTime(cursor.getString(cursor.getColumnIndex(Columns.TIME)));
        return entity;
    }

    @Override
    public long create(Message entity) {
        ContentValues cv = getContentValues(entity);
        long id = db.insert(getTableName(), null, cv);
        entity.setLocalId(id);
        return id;
    }

    @Override
    public void delete(long localId) {
        // Matches local_id, not _ID, which pairs this method with the value create returns rather
        // than with the entity's id.
        db.delete(getTableName(),
                Columns.LOCAL_ID + " = ?",
                new String[]{String.valueOf(localId)});
    }

    @Override
    public void deleteByOwnerId(long ownerId) {
        // Rows still NOT_SENT survive this delete, so the messages listed by
        // readAllNotDeliveredMessages are kept after an owner-wide wipe.
        db.delete(getTableName(),
                Columns.OWNER_ID + " = ? AND " + Columns.STATUS + " <> ?",
                new String[]{Long.toString(ownerId), Message.Status.NOT_SENT.name()});
    }

    @Override
    public void deleteByRecipientId(long ownerId, long recipientId) {
        // Removes the owner's dialog with recipientId in both directions, but only rows with a
        // non-zero _ID. Example: owner 1 and companion 7 delete owner 1's rows where 7 is either
        // sender or recipient, except rows whose _ID is 0.
        String selection = Columns.OWNER_ID + " = ? AND " + Columns._ID + " <> 0 AND ("
                + Columns.RECIPIENT_ID + " = ? OR " + Columns.SENDER_ID + " = ?)";
        db.delete(getTableName(),
                selection,
                new String[]{Long.toString(ownerId), Long.toString(recipientId),
                        Long.toString(recipientId)});
    }

    @Override
    public List<Message> readDialogMessages(long ownerId, long companionId) {
        // Uses the same dialog filter as deleteByRecipientId. Results are ordered by _ID
        // ascending, so the oldest id comes first.
        String selection = Columns.OWNER_ID + " = ? AND " + Columns._ID + " <> 0 AND ("
                + Columns.RECIPIENT_ID + " = ? OR " + Columns.SENDER_ID + " = ?)";
        Cursor cursor = db.query(getTableName(),
                getColumns(),
                selection,
                new String[]{Long.toString(ownerId), Long.toString(companionId),
                        Long.toString(companionId)},
                null,
                null,
                Columns._ID);
        List<Message> entity = new ArrayList<>(cursor.getCount());
        while (cursor.moveToNext()) {
            entity.add(createEntity(cursor));
        }
        cursor.close();
        return entity;
    }

    @Override
    public List<Message> readAllNotDeliveredMessages(long ownerId) {
        // Lists the owner's NOT_SENT rows, whatever their _ID, ordered by local_id.
        Cursor cursor = db.query(getTableName(),
                getColumns(),
                Columns.OWNER_ID + " = ? AND " + Columns.STATUS + " = ?",
                new String[]{Long.toString(ownerId), Message.Status.NOT_SENT.name()},
                null,
                null,
                Columns.LOCAL_ID);
        List<Message> entity = new ArrayList<>(cursor.getCount());
        while (cursor.moveToNext()) {
            entity.add(createEntity(cursor));
        }
        cursor.close();
        return entity;
    }

    @Override
    public List<Message> readAllNotDeliveredMessages(long ownerId, long companionId) {
        // Only the recipient column is checked, so this returns the owner's NOT_SENT rows whose
        // recipient is companionId, not rows sent by companionId.
        Cursor cursor = db.query(getTableName(),
                getColumns(),
                Columns.OWNER_ID + " = ? AND " + Columns.STATUS + " = ? AND "
                        + Columns.RECIPIENT_ID + " = ? ",
                new String[]{Long.toString(ownerId), Message.Status.NOT_SENT.name(),
                        Long.toString(companionId)},
                null,
                null,
                Columns.LOCAL_ID);
        List<Message> entity = new ArrayList<>(cursor.getCount());
        while (cursor.moveToNext()) {
            entity.add(createEntity(cursor));
        }
        cursor.close();
        return entity;
    }

    @Override
    public void deleteRemovedMessages(long minMessageId, long maxMessageId,
                                      Collection<Long> messageIds) {
        // The two bounds come first, then one argument per id, matching the placeholder order.
        // Example: min 100, max 200 and ids {150} delete rows with _ID 101 to 199 except 150. Both
        // bounds are exclusive.
        String[] args = new String[messageIds.size() + 2];
        int item = 0;
        args[item++] = Long.toString(minMessageId);
        args[item++] = Long.toString(maxMessageId);
        for (Long id : messageIds) {
            args[item++] = id.toString();
        }
        db.delete(getTableName(),
                MessageDAOImpl.Columns._ID + " > ? AND " + MessageDAOImpl.Columns._ID + " < ? AND "
                        + MessageDAOImpl.Columns._ID + " NOT IN ("
                        + makeMultipleRestriction(messageIds.size())
                        + ")",
                args);
    }

    @Override
    public long getLastMessageId(long ownerId) {
        // The projection is a MAX aggregate aliased back to _ID so that getColumnIndex finds it by
        // that name. It covers only the owner's READ messages and yields a single row.
        Cursor cursor = db.query(getTableName(),
                new String[]{"MAX (" + Columns._ID + ") " + Columns._ID},
                Columns.OWNER_ID + " = ? AND " + Columns.STATUS + " = ?",
                new String[]{Long.toString(ownerId), Message.Status.READ.name()},
                null,
                null,
                null);
        // Stays 0 unless the cursor returns a row to read.
        long lastId = 0;
        while (cursor.moveToNext()) {
            lastId = cursor.getLong(cursor.getColumnIndex(Columns._ID));
        }
        cursor.close();
        return lastId;
    }

    @Override
    public Message getLastMessageInChat(long ownerId, long companionId) {
        Message lastMessage = null;
        String selection = Columns.OWNER_ID + " = ? AND " + Columns._ID + " <> 0 AND ("
                + Columns.RECIPIENT_ID + " = ? OR " + Columns.SENDER_ID + " = ?)";
        // Results are sorted by _ID ascending, so moveToLast picks the highest _ID in the dialog.
        // The getCount check avoids reading from an empty cursor, and null is returned when the
        // dialog has no rows.
        Cursor cursor = db.query(getTableName(),
                getColumns(),
                selection,
                new String[]{Long.toString(ownerId), Long.toString(companionId),
                        Long.toString(companionId)},
                null,
                null,
                Columns._ID);
        if (cursor.getCount() != 0) {
            cursor.moveToLast();
            lastMessage = createEntity(cursor);
        }
        cursor.close();
        return lastMessage;
    }

    @Override
    public Message getFirstMessageInChat(long ownerId, long companionId) {
        Message firstMessage = null;
        String selection = Columns.OWNER_ID + " = ? AND " + Columns._ID + " <> 0 AND ("
                + Columns.RECIPIENT_ID + " = ? OR " + Columns.SENDER_ID + " = ?)";
        // Same dialog filter and ascending _ID order as getLastMessageInChat, but moveToFirst
        // picks the lowest _ID. Null is returned when there are no rows.
        Cursor cursor = db.query(getTableName(),
                getColumns(),
                selection,
                new String[]{Long.toString(ownerId), Long.toString(companionId), Long.toString(companionId)},
                null,
                null,
                Columns._ID);
        if (cursor.getCount() != 0) {
            cursor.moveToFirst();
            firstMessage = createEntity(cursor);
        }
        cursor.close();
        return firstMessage;
    }

    @Override
    public List<Message> readAllByOwnerId(long ownerId) {
        // Overrides the base owner query. It skips rows whose _ID is 0 and orders by _ID ascending
        // instead of descending.
        Cursor cursor = db.query(getTableName(),
                getColumns(),
                Columns.OWNER_ID + " = ? AND " + Columns._ID + " <> 0",
                new String[]{Long.toString(ownerId)},
                null,
                null,
                Columns._ID);
        List<Message> entity = new ArrayList<>(cursor.getCount());
        while (cursor.moveToNext()) {
            entity.add(createEntity(cursor));
        }
        cursor.close();
        return entity;
    }

    public static abstract class Columns extends OwnerDAOImpl.Columns {

        public static final String LOCAL_ID = "local_id";
        public static final String SENDER_ID = "sender_id";
        public static final String RECIPIENT_ID = "recipient_id";
        public static final String CONTENT = "content";
        public static final String DATA = "data";
        public static final String TYPE = "type";
        public static final String STATUS = "status";
        public static final String TIME = "time";

        /**
         * The projection includes local_id because createEntity reads it by name, and a missing
         * column would break every read.
         */
        public static final String[] COLUMNS = {
                _ID, LOCAL_ID, OWNER_ID, SENDER_ID, RECIPIENT_ID, CONTENT, DATA, TYPE, STATUS, TIME
        };
    }
}
