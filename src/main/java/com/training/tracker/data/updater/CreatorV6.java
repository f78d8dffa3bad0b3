/*
 * Creates and migrates the SQLite schema for training data: the types, entry, programs,
 * dayoftrainer and entryday tables. create runs five CREATE TABLE IF NOT EXISTS statements, so it
 * also works on a database that already has some of these tables. update only adds five columns to
 * the existing entry table, so a fresh database and an updated one end with the same entry
 * columns.
 */
package com.training.tracker.data.updater;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

public class CreatorV6 implements DatabaseCreator {

	private static final String CREATE_TYPES_TABLE_SQL = 
			"CREATE TABLE IF NOT EXISTS types (" +
					"_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
					"name TEXT," +
					"created_on INTEGER" +
					" );";

	/**
	 * This column list already holds time, comments, distance and the two ed_izm columns that
	 * update adds with ALTER TABLE, so keep both lists in step when a column changes.
	 */
	private static final String CREATE_ENTRY_TABLE_SQL = 
			"CREATE TABLE IF NOT EXISTS entry (" +
					"_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
					"type_id INTEGER," +
					"date INTEGER," +
					"day_seq INTEGER," +
					"value FLOAT," +
					"repeated TEXT," +
					"time TEXT, " +
					"comments TEXT, " +
					"distance FLOAT, " +
					"ed_izm_distance INTEGER, " +
					"ed_izm_weight INTEGER " +
					" );";

	private static final String CREATE_PROGRAMS_TABLE_SQL = 
			"CREATE TABLE IF NOT EXISTS programs (" +
					"_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
					"name TEXT, " +
					"created_on INTEGER" +
					" );";
	
	private static final String CREATE_TRAINER_DAY_TABLE_SQL = 
			"CREATE TABLE IF NOT EXISTS dayoftrainer (" +
					"_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
					"id_program INTEGER, " +
					"name TEXT, " +
					"created_on INTEGER" +
					" );";
	
	private static final String CREATE_ENTRY_DAY_TABLE_SQL = 
			"CREATE TABLE IF NOT EXISTS entryday (" +
					"_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
					"entry_id INTEGER, " +
					"tr_day INTEGER, " +
					"created_on INTEGER, " +
					"comments TEXT" +
					" );";
	
	@Override
	public void create(SQLiteDatabase db) {
		db.execSQL(CREATE_TYPES_TABLE_SQL);
		db.execSQL(CREATE_ENTRY_TABLE_SQL);
		db.execSQL(CREATE_PROGRAMS_TABLE_SQL);
		db.execSQL(CREATE_TRAINER_DAY_TABLE_SQL);
		db.execSQL(CREATE_ENTRY_DAY_TABLE_SQL);
	}

	@Override
	public void update(SQLiteDatabase db) {
		// Each ALTER runs in its own try, so a failure such as a column that already exists is
		// swallowed and the remaining columns are still added.
		try {
			db.execSQL("alter table entry add time TEXT");
		} catch (SQLiteException e) { }
		try {
			db.execSQL("alter table entry add comments TEXT");
		} catch (SQLiteException e) { }
		try {
			db.execSQL("alter table entry add distance FLOAT");
		} catch (SQLiteException e) { }
		try {
			db.execSQL("alter table entry add ed_izm_distance INTEGER");
		} catch (SQLiteException e) { }
		try {
			db.execSQL("alter table entry add ed_izm_weight INTEGER");
		} catch (SQLiteException e) { }
	}
}
