/*
 * Schema step contract: create builds a new database, and update migrates an existing one.
 */
package com.training.tracker.data.updater;

import android.database.sqlite.SQLiteDatabase;

public interface DatabaseCreator {
	public void create(SQLiteDatabase db);
	public void update(SQLiteDatabase db);
}
