/*
 * Template for SQLite DAOs. The generic CRUD methods build their queries from four hooks a
 * subclass supplies: the table name, the projection, the entity-to-ContentValues mapping and the
 * Cursor-to-entity mapping. Every method runs on the database passed to the constructor, so it
 * takes part in whatever transaction the caller has open on it. Helper methods build IN-list
 * placeholders and store string lists as JSON arrays.
 */
package com.training.db.dao.sql;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.training.db.dao.DAO;
import com.training.model.db.Entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public abstract class DAOImpl<T extends Entity> implements DAO<T> {

    protected SQLiteDatabase db;

    public DAOImpl(SQLiteDatabase db) {
        this.db = db;
    }

    @Override
    public long create(T entity) {
        ContentValues cv = getContentValues(entity);
        // insert returns the new row id, or -1 on failure. That value is written back into the
        // entity either way.
        long id = db.insert(getTableName(), null, cv);
        entity.setId(id);
        return id;
    }

    @Override
    public T read(long id) {
        T entity = null;
        Cursor cursor = db.query(getTableName(),
                getColumns(),
                BaseColumns._ID + " = ?",
                new String[]{String.valueOf(id)},
                null,
                null,
                null);
        // If several rows match, the last one read wins. With no match the result stays null.
        while (cursor.moveToNext()) {
            entity = createEntity(cursor);
        }
        cursor.close();
        return entity;
    }

    @Override
    public void update(T entity) {
        ContentValues cv = getContentValues(entity);
        // The row is chosen by the entity's current id. getContentValues also decides which
        // columns, including _ID, are rewritten.
        db.update(getTableName(),
                cv,
                BaseColumns._ID + " = ? ",
                new String[]{String.valueOf(entity.getId())});
    }

    @Override
    public void delete(long id) {
        db.delete(getTableName(),
                BaseColumns._ID + " = ?",
                new String[]{String.valueOf(id)});
    }

    @Override
    public void deleteByIds(Collection<Long> ids) {
        // One argument per id, bound in iteration order to the placeholders built below.
        String[] args = new String[ids.size()];
        int item = 0;
        for (Long id: ids) {
            args[item++] = id.toString();
        }
        db.delete(getTableName(),
                BaseColumns._ID + " IN (" + makeMultipleRestriction(ids.size()) + ")",
                args);
    }

    @Override
    public List<T> readAll() {
        Cursor cursor = db.query(getTableName(),
                getColumns(),
                null,
                null,
                null,
                null,
                null);
        // The list is sized from the row count up front, and the cursor is walked once, with each
        // row turned into an entity by the subclass hook.
        List<T> entity = new ArrayList<>(cursor.getCount());
        while (cursor.moveToNext()) {
            entity.add(createEntity(cursor));
        }
        cursor.close();
        return entity;
    }

    protected abstract String getTableName();

    protected abstract ContentValues getContentValues(T entity);

    protected abstract T createEntity(Cursor cursor);

    protected abstract String[] getColumns();

    /**
     * Builds a comma-separated list of size question marks by prefixing each with a comma and then
     * dropping the first comma. Example: 3 gives ",?,?,?" and then "?,?,?"; 0 gives an empty
     * string.
     */
    protected String makeMultipleRestriction(int size) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < size; i++) {
            sb.append(",").append("?");
        }
        return sb.toString().replaceFirst(",", "");
    }

    /**
     * Encodes the list as a JSON array string so it fits in one text column; parse reverses it.
     */
    protected String makeLine(List<String> values) {
        JSONArray array = new JSONArray(values);
        return array.toString();
    }

    /**
     * A JSONException is swallowed. The result then holds whatever was read before the failure,
     * and is empty when the text is not a JSON array at all.
     */
    protected List<String> parse(String line) {
        List<String> result = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(line);
            result = new ArrayList<>(array.length());
            for (int i = 0; i < array.length(); i++) {
                result.add(array.getString(i));
            }
        } catch (JSONException e) {
        }
        return result;
    }

    /**
     * Base for column-name holders. It inherits _ID from BaseColumns.
     */
    public static abstract class Columns implements BaseColumns {
    }
}
