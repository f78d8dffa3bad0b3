/*
 * Wraps one writable SQLite database in a single transaction. The constructor begins it, every DAO
 * made by createDao runs on that same connection, commit marks it successful and close ends it.
 * The expected order is: construct, create DAOs, do the work, commit, then close. If commit is
 * skipped, endTransaction in close finishes the transaction without marking it successful, so its
 * changes are rolled back.
 */
package com.training.db;

import android.database.sqlite.SQLiteDatabase;

import com.training.db.dao.ChatDAO;
import com.training.db.dao.DAO;
import com.training.db.dao.MessageDAO;
import com.training.db.dao.ProfileDAO;
import com.training.db.dao.sql.ChatDAOImpl;
import com.training.db.dao.sql.MessageDAOImpl;
import com.training.db.dao.sql.ProfileDAOImpl;
import com.training.model.db.Entity;
import com.training.tracker.data.DBData;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TransactionSQL implements Transaction {

    /**
     * Maps each DAO interface to the SQL class built for it. Every mapped class needs a public
     * constructor that takes an SQLiteDatabase, because createDao looks that constructor up by
     * reflection.
     */
    private static final Map<Class<? extends DAO<?>>,
            Class<? extends DAO<?>>> CLASSES = new ConcurrentHashMap<>();

    static {
        CLASSES.put(MessageDAO.class, MessageDAOImpl.class);
        CLASSES.put(ChatDAO.class, ChatDAOImpl.class);
        CLASSES.put(ProfileDAO.class, ProfileDAOImpl.class);
    }

    private SQLiteDatabase db;

    public TransactionSQL(DBData dbHelper) {
        this.db = dbHelper.getWritableDatabase();
        // The transaction starts here, so any DAO created later joins it without further setup.
        db.beginTransaction();
    }

    @Override
    public <T extends DAO<? extends Entity>> T createDao(Class<T> key) {
            Class<? extends DAO<?>> value = CLASSES.get(key);
            T dao = null;
            try {
                // An unmapped key makes value null and the call throws. That failure, like any
                // construction error, is caught and printed, and the method returns null.
                dao = (T) value.getConstructor(SQLiteDatabase.class).newInstance(db);
            } catch (Exception e) {
                e.printStackTrace();
            }
        return dao;
    }

    @Override
    public void commit() {
        // Only marks the transaction. Nothing is finalised until close calls endTransaction.
        db.setTransactionSuccessful();
    }

    @Override
    public void rollback() {

    }

    @Override
    public void close() {
        // endTransaction must run before close. It commits if commit was called and otherwise
        // rolls back; after close, DAOs from this transaction can no longer be used.
        db.endTransaction();
        db.close();
    }
}
