/*
 * Maps Profile objects to the profile table, one flat row per profile with no owner column. Writes
 * include the profile's own _ID, so create inserts the given id, and DAOImpl.create then sets the
 * entity's id to the row id that insert returns. Each read rebuilds a full Profile from the named
 * columns listed in COLUMNS.
 */
package com.training.db.dao.sql;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.training.db.dao.ProfileDAO;
import com.training.model.db.Profile;

public class ProfileDAOImpl extends DAOImpl<Profile> implements ProfileDAO {

    public static final String TABLE_NAME = "profile";

    public ProfileDAOImpl(SQLiteDatabase db) {
        super(db);
    }

    @Override
    protected String getTableName() {
        return TABLE_NAME;
    }

    @Override
    protected ContentValues getContentValues(Profile entity) {
        ContentValues cv = new ContentValues();
        // The id is written explicitly, so update also rewrites _ID with the same value it matches
        // on.
        cv.put(Columns._ID, entity.getId());
        cv.put(Columns.NAME, entity.getName());
        cv.put(Columns.LOGIN, entity.getLogin());
        cv.put(Columns.PHOTO, entity.getPhoto());
        cv.put(Columns.PHOTO_FULL, entity.getPhotoFull());
        cv.put(Columns.PHOTO_THUMB, entity.getPhotoThumb());
        // Flags are stored as 1 or 0. createEntity treats only 1 as true, so any other stored
        // value reads back as false.
        cv.put(Columns.ONLINE, entity.isOnline() ? 1 : 0);
        cv.put(Columns.VIP, entity.isVip() ? 1 : 0);
        return cv;
    }

    @Override
    protected Profile createEntity(Cursor cursor) {
        Profile entity = new Profile();
        entity.setId(cursor.getLong(cursor.getColumnIndex(Columns._ID)));
        entity.setName(cursor.getString(cursor.getColumnIndex(Columns.NAME)));
        entity.setLogin(cursor.getString(cursor.getColumnIndex(Columns.LOGIN)));
        entity.setPhoto(cursor.getString(cursor.getColumnIndex(Columns.PHOTO)));
        entity.setPhotoFull(cursor.getString(cursor.getColumnIndex(Columns.PHOTO_FULL)));
        entity.setPhotoThumb(cursor.getString(cursor.getColumnIndex(Columns.PHOTO_THUMB)));
        entity.setOnline(cursor.getInt(cursor.getColumnIndex(Columns.ONLINE)) == 1);
        entity.setVip(cursor.getInt(cursor.getColumnIndex(Columns.VIP)) == 1);
        return entity;
    }

    @Override
    protected String[] getColumns() {
        return Columns.COLUMNS;
    }

    public static abstract class Columns extends DAOImpl.Columns {

        public static final String NAME = "name";
        public static final String LOGIN = "login";
        public static final String PHOTO = "photo";
        /**
         * The photo variant names are camelCase, unlike the other columns, and must match the
         * table exactly as written.
         */
        public static final String PHOTO_THUMB = "photoThumb";
        public static final String PHOTO_FULL = "photoFull";
        public static final String ONLINE = "online";
        public static final String VIP = "vip";

        /**
         * Projection for every read. Order does not matter because createEntity looks each column
         * up by name, but every column it reads must be listed here.
         */
        public static final String[] COLUMNS = {_ID, NAME, LOGIN, PHOTO, PHOTO_FULL, PHOTO_THUMB, ONLINE, VIP};
    }
}
