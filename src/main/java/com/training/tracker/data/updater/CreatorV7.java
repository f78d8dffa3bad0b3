/*
 * Adds the profile, message and chat tables. create and update run the same three CREATE TABLE IF
 * NOT EXISTS statements, so running update on a database that already has them changes nothing.
 */
package com.training.tracker.data.updater;

import android.database.sqlite.SQLiteDatabase;

public class CreatorV7 implements DatabaseCreator {

	private static final String CREATE_PROFILE_TABLE_SQL = 
			"CREATE TABLE IF NOT EXISTS profile (" +
					"_id INTEGER PRIMARY KEY, " +
					"login TEXT," +
					"name TEXT," +
					"photo TEXT," +
					"photoFull TEXT," +
					"photoThumb TEXT," +
					"online INTEGER," +
					"vip INTEGER" +
					" );";

	/**
	 * Rows are keyed by the auto-increment local_id, and _id is an ordinary column with no unique
	 * or not-null rule.
	 */
	private static final String CREATE_MESSAGE_TABLE_SQL = 
			"CREATE TABLE IF NOT EXISTS message (" +
					"_id INTEGER, " +
					"local_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
					"owner_id INTEGER," +
					"time TEXT," +
					"status TEXT," +
					"content TEXT," +
					"data TEXT," +
					"recipient_id INTEGER, " +
					"sender_id INTEGER, " +
					"type TEXT" +
					" );";
	
	/**
	 * chat and profile use INTEGER PRIMARY KEY without AUTOINCREMENT, so SQLite keeps an _id given
	 * on insert and picks one when it is left out.
	 */
	private static final String CREATE_CHAT_TABLE_SQL = 
			"CREATE TABLE IF NOT EXISTS chat (" +
					"_id INTEGER PRIMARY KEY, " +
					"owner_id INTEGER," +
					"user_id INTEGER," +
					"last_message_id INTEGER," +
					"new_message_count INTEGER" +
					" );";
	

	@Override
	public void create(SQLiteDatabase db) {
		makeScript(db);
	}

	@Override
	public void update(SQLiteDatabase db) {
		makeScript(db);
	}

	private void makeScript(SQLiteDatabase db) {
		db.execSQL(CREATE_PROFILE_TABLE_SQL);
		db.execSQL(CREATE_MESSAGE_TABLE_SQL);
		db.execSQL(CREATE_CHAT_TABLE_SQL);
	}
}
