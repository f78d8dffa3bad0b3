/*
 * Adds owner scoping to DAOImpl: every row has an owner_id column, written by getContentValues and
 * read back into a stub Profile by createEntity. Subclasses supply createNewEntity and extend both
 * mappings by calling super first and then adding their own columns. Owner-wide reads return rows
 * with the highest _ID first. Owner-wide deletes remove every row of that owner unless a subclass
 * narrows them.
 */
package com.training.db.dao.sql;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.training.db.dao.OwnerDAO;
import com.training.model.db.OwnerEntity;
import com.training.model.db.Profile;

import java.util.ArrayList;
import java.util.List;

public abstract class OwnerDAOImpl<T extends OwnerEntity> extends DAOImpl<T>
        implements OwnerDAO<T> {

    public OwnerDAOImpl(SQLiteDatabase db) {
        super(db);
    }

    /**
     * Gives createEntity an empty instance of the concrete type to fill, so the shared id and
     * owner code works for every subclass.
     */
    protected abstract T createNewEntity();

    @Override
    protected ContentValues getContentValues(T entity) {
        // A fresh ContentValues starts here. Subclasses add their columns to it after calling
        // super.
        ContentValues cv = new ContentValues();
        // getOwner() must not be null here. Only the owner's id is stored.
        cv.put(Columns.OWNER_ID, entity.getOwner().getId());
        return cv;
    }

    @Override
    protected T createEntity(Cursor cursor) {
        T entity = createNewEntity();
        entity.setId(cursor.getLong(cursor.getColumnIndex(Columns._ID)));
        // The owner is a Profile holding only its id; its other fields stay unset.
        Profile owner = new Profile();
        owner.setId(cursor.getLong(cursor.getColumnIndex(Columns.OWNER_ID)));
        entity.setOwner(owner);
        return entity;
    }

    @Override
    public List<T> readAllByOwnerId(long ownerId) {
        Cursor cursor = db.query(getTableName(),
                getColumns(),
                Columns.OWNER_ID + " = ?",
                new String[]{Long.toString(ownerId)},
                null,
                null,
                Columns._ID + " desc");
        List<T> entity = new ArrayList<>(cursor.getCount());
        while (cursor.moveToNext()) {
            entity.add(createEntity(cursor));
        }
        cursor.close();
        return entity;
    }

    @Override
    public void deleteByOwnerId(long ownerId) {
        db.delete(getTableName(),
                Columns.OWNER_ID + " = ? ",
                new String[]{Long.toString(ownerId)});
    }


    public static abstract class Columns implements BaseColumns {

        public static final String OWNER_ID = "owner_id";
    }
}
