/*
 * Stores and reads the training diary in SQLite: exercises, their logged entries, programs, the
 * days of a program and the exercises set for each day. Each public method gets a new writable
 * database from open, runs its query, insert, update or delete, and closes every cursor and then
 * the database in finally blocks, so callers only ever get plain objects. Writes that read before
 * writing, or that touch more than one table, run in a transaction: insertEntry and updateEntry
 * number entries within a day through nextDaySeq, and deleteDay and deleteProgram remove child
 * rows before their parents. entryValues and readEntry are the two ends of the entry row mapping.
 */
package com.training.tracker.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * The training diary's reads and writes on the tables of CreatorV6: exercises (types), their
 * entries (entry), and the days of a training program (dayoftrainer) with the exercises set for
 * each day (entryday). Every call opens the database and closes it before returning.
 */
public class DBUtil {

	/**
	 * The creation time column (millis) of types, programs, dayoftrainer and entryday.
	 */
	private static final String CREATED_ON = "created_on";

	/**
	 * readEntry looks up each column by name, so the order here does not matter to it. Every
	 * column it reads must be listed, or getColumnIndexOrThrow throws.
	 */
	private static final String[] ENTRY_COLUMNS = {
			DBConstants._ID, DBConstants.ENTRY_TYPE_ID, DBConstants.ENTRY_DATE,
			DBConstants.ENTRY_DAY_SEQ, DBConstants.ENTRY_VALUE, DBConstants.ENTRY_REPEATED,
			DBConstants.ENTRY_TIME, DBConstants.ENTRY_COMMENT, DBConstants.ENTRY_DISTANCE,
			DBConstants.ENTRY_ED_IZM_WEIGHT, DBConstants.ENTRY_ED_IZM_DISTANCE
	};

	/**
	 * "" for a null date.
	 */
	public static String dateToString(Date date, String pattern) {
		if (date == null) {
			return "";
		}
		// A new formatter is built on each call, in the default locale and time zone.
		return new SimpleDateFormat(pattern).format(date);
	}

	/**
	 * The entries of one exercise. orderBy is an ORDER BY clause such as "date ASC".
	 */
	public static Collection<Entry> fetchEntries(Context context, int exerciseId, String orderBy) {
		SQLiteDatabase db = open(context);
		try {
			// orderBy is passed into ORDER BY as given, and null leaves the order to SQLite. The
			// exercise id is bound as a string argument.
			Cursor cursor = db.query(DBConstants.ENTRY_TABLE_NAME, ENTRY_COLUMNS,
					DBConstants.ENTRY_TYPE_ID + " = ?",
					new String[]{String.valueOf(exerciseId)},
					null, null, orderBy);
			// The list is filled completely before the cursor and the database close, so the
			// caller never holds a live cursor.
			List<Entry> entries = new ArrayList<Entry>(cursor.getCount());
			try {
				while (cursor.moveToNext()) {
					entries.add(readEntry(cursor));
				}
			} finally {
				cursor.close();
			}
			return entries;
		} finally {
			db.close();
		}
	}

	/**
	 * Null when there is no such exercise.
	 */
	public static Exercise fetchExercise(Context context, int id) {
		SQLiteDatabase db = open(context);
		try {
			Cursor cursor = db.query(DBConstants.TYPES_TABLE_NAME,
					new String[]{DBConstants._ID, DBConstants.TYPES_NAME},
					DBConstants._ID + " = ?",
					new String[]{String.valueOf(id)},
					null, null, null);
			try {
				// Only the first row is read, because _ID matches at most one row.
				return cursor.moveToFirst() ? new Exercise(cursor.getInt(0), cursor.getString(1)) : null;
			} finally {
				cursor.close();
			}
		} finally {
			db.close();
		}
	}

	/**
	 * Every exercise, by name.
	 */
	public static List<Exercise> fetchAllExercises(Context context) {
		SQLiteDatabase db = open(context);
		try {
			// NOCASE sorts names without regard to letter case, and _ID breaks ties, so "Squat"
			// and "squat" come in id order.
			Cursor cursor = db.query(DBConstants.TYPES_TABLE_NAME,
					new String[]{DBConstants._ID, DBConstants.TYPES_NAME},
					null, null, null, null,
					DBConstants.TYPES_NAME + " COLLATE NOCASE, " + DBConstants._ID);
			List<Exercise> exercises = new ArrayList<Exercise>(cursor.getCount());
			try {
				while (cursor.moveToNext()) {
					exercises.add(new Exercise(cursor.getInt(0), cursor.getString(1)));
				}
			} finally {
				cursor.close();
			}
			return exercises;
		} finally {
			db.close();
		}
	}

	/**
	 * Stores a new entry and gives it its id and its number within its day (the entries of the
	 * same exercise on the same calendar day, counted from 1).
	 */
	public static void insertEntry(Context context, Entry entry) {
		SQLiteDatabase db = open(context);
		try {
			// The count in nextDaySeq and the insert run in one transaction, so the number comes
			// from the rows as they stand at the insert. For example, two entries of exercise 5
			// already on that day give a count of 2, so this entry gets 3.
			db.beginTransaction();
			try {
				entry.setDaySeq(nextDaySeq(db, entry.getTypeId(), entry.getDate()));
				long id = db.insert(DBConstants.ENTRY_TABLE_NAME, null, entryValues(entry));
				// insert returns -1 on failure. The entry then keeps its previous id (0 for a new
				// Entry), and the transaction still commits with nothing written.
				if (id != -1) {
					entry.setId((int) id);
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		} finally {
			db.close();
		}
	}

	/**
	 * Writes the entry's values over its row. An entry moved to another day gets the next number
	 * of that day.
	 */
	public static void updateEntry(Context context, Entry entry) {
		SQLiteDatabase db = open(context);
		try {
			db.beginTransaction();
			try {
				// Reads this row's stored date and number inside the transaction, before the
				// update overwrites them.
				Cursor cursor = db.query(DBConstants.ENTRY_TABLE_NAME,
						new String[]{DBConstants.ENTRY_DATE, DBConstants.ENTRY_DAY_SEQ},
						DBConstants._ID + " = ?",
						new String[]{String.valueOf(entry.getId())},
						null, null, null);
				try {
					// When no row has this id, daySeq stays as the entry had it, and the update
					// below matches nothing.
					if (cursor.moveToFirst()) {
						// Dates are stored as epoch millis (see entryValues), and a NULL date
						// stays null.
						Date stored = cursor.isNull(0) ? null : new Date(cursor.getLong(0));
						// On the same calendar day the stored number is kept, so editing the
						// weight or comment does not renumber the entry. Otherwise the count of
						// the new day does not include this row, whose stored date is still on
						// another day. With two entries already there, it gets 3.
						if (sameDay(stored, entry.getDate())) {
							entry.setDaySeq(cursor.getInt(1));
						} else {
							entry.setDaySeq(nextDaySeq(db, entry.getTypeId(), entry.getDate()));
						}
					}
				} finally {
					cursor.close();
				}
				// entryValues holds no _ID, so the row keeps its id.
				db.update(DBConstants.ENTRY_TABLE_NAME, entryValues(entry),
						DBConstants._ID + " = ?",
						new String[]{String.valueOf(entry.getId())});
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		} finally {
			db.close();
		}
	}

	/**
	 * Removes one entry row. The other entries of that day keep their numbers.
	 */
	public static void deleteEntry(Context context, int id) {
		SQLiteDatabase db = open(context);
		try {
			db.delete(DBConstants.ENTRY_TABLE_NAME, DBConstants._ID + " = ?",
					new String[]{String.valueOf(id)});
		} finally {
			db.close();
		}
	}

	/**
	 * The days of a program, each with its exercises in the order they were added. An exercise's
	 * max is the best weight logged for it (rounded down), or null when it has no entries.
	 */
	public static Collection<TrainingInDay> fetch(Context context, int programId) {
		SQLiteDatabase db = open(context);
		try {
			List<TrainingInDay> days = new ArrayList<TrainingInDay>();
			// Reads the program's days in id order. All of them are read and the cursor closed
			// before the per-day queries run.
			Cursor dayCursor = db.query(DBConstants.DAY_OF_TRAINING_TABLE_NAME,
					new String[]{DBConstants._ID, DBConstants.DAY_OF_TRAINING_NAME, CREATED_ON},
					DBConstants.DAY_OF_TRAINING_ID_PROGRAM + " = ?",
					new String[]{String.valueOf(programId)},
					null, null, DBConstants._ID);
			try {
				while (dayCursor.moveToNext()) {
					days.add(new TrainingInDay(dayCursor.getInt(0), dayCursor.getString(1),
							dayCursor.getLong(2)));
				}
			} finally {
				dayCursor.close();
			}

			// For one day, this query returns each entryday row with its exercise's name, its
			// comment, and the largest value among all entries of that exercise. The inner JOIN
			// leaves out rows whose exercise has no types row, and ORDER BY ed._ID gives the order
			// the rows were added.
			String exercisesSql = "SELECT ed." + DBConstants._ID
					+ ", ed." + DBConstants.ENTRY_DAY_ENTRY_ID
					+ ", t." + DBConstants.TYPES_NAME
					+ ", ed." + DBConstants.ENTRY_DAY_COMMENT
					+ ", (SELECT MAX(e." + DBConstants.ENTRY_VALUE + ") FROM "
					+ DBConstants.ENTRY_TABLE_NAME + " e WHERE e." + DBConstants.ENTRY_TYPE_ID
					+ " = ed." + DBConstants.ENTRY_DAY_ENTRY_ID + ")"
					+ " FROM " + DBConstants.ENTRY_DAY_TABLE_NAME + " ed"
					+ " JOIN " + DBConstants.TYPES_TABLE_NAME + " t ON t." + DBConstants._ID
					+ " = ed." + DBConstants.ENTRY_DAY_ENTRY_ID
					+ " WHERE ed." + DBConstants.ENTRY_DAY_OF_TRAINING_ID + " = ?"
					+ " ORDER BY ed." + DBConstants._ID;
			// One query runs per day, reusing the same SQL with the day id bound. A day with no
			// rows gets no exercises.
			for (TrainingInDay day : days) {
				Cursor cursor = db.rawQuery(exercisesSql, new String[]{String.valueOf(day.getId())});
				try {
					while (cursor.moveToNext()) {
						// MAX is NULL when the exercise has no entries. Otherwise it is rounded
						// down, so 62.5 gives 62.
						Integer max = cursor.isNull(4) ? null : (int) Math.floor(cursor.getDouble(4));
						day.addExercise(new TrainingInDay.Exercise(cursor.getInt(0), cursor.getInt(1),
								cursor.getString(2), cursor.getString(3), max));
					}
				} finally {
					cursor.close();
				}
			}
			return days;
		} finally {
			db.close();
		}
	}

	/**
	 * Adds a day to the program, stamped with the current time. fetch lists days by id, so a new
	 * day shows last.
	 */
	public static void insertDay(Context context, String name, int programId) {
		ContentValues values = new ContentValues();
		values.put(DBConstants.DAY_OF_TRAINING_ID_PROGRAM, programId);
		values.put(DBConstants.DAY_OF_TRAINING_NAME, name);
		values.put(CREATED_ON, System.currentTimeMillis());
		SQLiteDatabase db = open(context);
		try {
			db.insert(DBConstants.DAY_OF_TRAINING_TABLE_NAME, null, values);
		} finally {
			db.close();
		}
	}

	/**
	 * Renames the day. Its program and created_on stay the same.
	 */
	public static void updateDay(Context context, String name, int dayId) {
		ContentValues values = new ContentValues();
		values.put(DBConstants.DAY_OF_TRAINING_NAME, name);
		SQLiteDatabase db = open(context);
		try {
			db.update(DBConstants.DAY_OF_TRAINING_TABLE_NAME, values, DBConstants._ID + " = ?",
					new String[]{String.valueOf(dayId)});
		} finally {
			db.close();
		}
	}

	/**
	 * Removes the day together with the exercises set for it. The exercises themselves and their
	 * entries stay.
	 */
	public static void deleteDay(Context context, int dayId) {
		SQLiteDatabase db = open(context);
		try {
			db.beginTransaction();
			try {
				String[] args = new String[]{String.valueOf(dayId)};
				// Both deletes share one transaction, so the day and its entryday rows go together
				// or not at all.
				db.delete(DBConstants.ENTRY_DAY_TABLE_NAME,
						DBConstants.ENTRY_DAY_OF_TRAINING_ID + " = ?", args);
				db.delete(DBConstants.DAY_OF_TRAINING_TABLE_NAME, DBConstants._ID + " = ?", args);
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		} finally {
			db.close();
		}
	}

	/**
	 * Sets an exercise for a day (a new entryday row).
	 */
	public static void insertTypeDay(Context context, int dayId, int exerciseId) {
		// Each call adds a row, so setting the same exercise twice gives the day two rows for it.
		ContentValues values = new ContentValues();
		values.put(DBConstants.ENTRY_DAY_ENTRY_ID, exerciseId);
		values.put(DBConstants.ENTRY_DAY_OF_TRAINING_ID, dayId);
		values.put(CREATED_ON, System.currentTimeMillis());
		SQLiteDatabase db = open(context);
		try {
			db.insert(DBConstants.ENTRY_DAY_TABLE_NAME, null, values);
		} finally {
			db.close();
		}
	}

	/**
	 * Takes an exercise off a day; entryDayId is TrainingInDay.Exercise.getId().
	 */
	public static void deleteTr(Context context, int entryDayId) {
		SQLiteDatabase db = open(context);
		try {
			db.delete(DBConstants.ENTRY_DAY_TABLE_NAME, DBConstants._ID + " = ?",
					new String[]{String.valueOf(entryDayId)});
		} finally {
			db.close();
		}
	}

	/**
	 * Sets the comment of an exercise of a day, replacing the one it had.
	 */
	public static void insertComment(Context context, int entryDayId, String comment) {
		ContentValues values = new ContentValues();
		values.put(DBConstants.ENTRY_DAY_COMMENT, comment);
		SQLiteDatabase db = open(context);
		try {
			// Only the comment column is written. A null comment is stored as NULL.
			db.update(DBConstants.ENTRY_DAY_TABLE_NAME, values, DBConstants._ID + " = ?",
					new String[]{String.valueOf(entryDayId)});
		} finally {
			db.close();
		}
	}

	/**
	 * Stores a new exercise and returns it, or null when the row could not be inserted.
	 */
	public static Exercise insertExercise(Context context, String name) {
		ContentValues values = new ContentValues();
		values.put(DBConstants.TYPES_NAME, name);
		values.put(DBConstants.TYPES_CREATED_ON, System.currentTimeMillis());
		SQLiteDatabase db = open(context);
		try {
			long id = db.insert(DBConstants.TYPES_TABLE_NAME, null, values);
			// insert returns the new row id as a long, or -1 on failure.
			return id == -1 ? null : new Exercise((int) id, name);
		} finally {
			db.close();
		}
	}

	/**
	 * Every program, in the order they were made.
	 */
	public static List<Program> fetchPrograms(Context context) {
		SQLiteDatabase db = open(context);
		try {
			Cursor cursor = db.query(DBConstants.PROGRAMES_TABLE_NAME,
					new String[]{DBConstants._ID, DBConstants.PROGRAMS_NAME},
					null, null, null, null, DBConstants._ID);
			List<Program> programs = new ArrayList<Program>(cursor.getCount());
			try {
				while (cursor.moveToNext()) {
					programs.add(new Program(cursor.getInt(0), cursor.getString(1)));
				}
			} finally {
				cursor.close();
			}
			return programs;
		} finally {
			db.close();
		}
	}

	/**
	 * Adds a program stamped with the current time. fetchPrograms orders by id, so a new program
	 * shows last.
	 */
	public static void insertProgram(Context context, String name) {
		ContentValues values = new ContentValues();
		values.put(DBConstants.PROGRAMS_NAME, name);
		values.put(CREATED_ON, System.currentTimeMillis());
		SQLiteDatabase db = open(context);
		try {
			db.insert(DBConstants.PROGRAMES_TABLE_NAME, null, values);
		} finally {
			db.close();
		}
	}

	/**
	 * Renames the program. Its days and created_on stay the same.
	 */
	public static void updateProgram(Context context, String name, int programId) {
		ContentValues values = new ContentValues();
		values.put(DBConstants.PROGRAMS_NAME, name);
		SQLiteDatabase db = open(context);
		try {
			db.update(DBConstants.PROGRAMES_TABLE_NAME, values, DBConstants._ID + " = ?",
					new String[]{String.valueOf(programId)});
		} finally {
			db.close();
		}
	}

	/**
	 * Removes the program with its days and the exercises set for those days (as DBUtil.deleteDay
	 * does for one day). The exercises themselves and their entries stay.
	 */
	public static void deleteProgram(Context context, int programId) {
		SQLiteDatabase db = open(context);
		try {
			db.beginTransaction();
			try {
				String[] args = new String[]{String.valueOf(programId)};
				// entryday rows are found through their days' program, so they must be deleted
				// before the days. Run after, the subquery would find no days and leave those rows
				// behind. The one argument array binds all three deletes.
				db.delete(DBConstants.ENTRY_DAY_TABLE_NAME,
						DBConstants.ENTRY_DAY_OF_TRAINING_ID + " IN (SELECT " + DBConstants._ID
								+ " FROM " + DBConstants.DAY_OF_TRAINING_TABLE_NAME + " WHERE "
								+ DBConstants.DAY_OF_TRAINING_ID_PROGRAM + " = ?)", args);
				db.delete(DBConstants.DAY_OF_TRAINING_TABLE_NAME,
						DBConstants.DAY_OF_TRAINING_ID_PROGRAM + " = ?", args);
				// The program row goes last, after everything that points to it.
				db.delete(DBConstants.PROGRAMES_TABLE_NAME, DBConstants._ID + " = ?", args);
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		} finally {
			db.close();
		}
	}

	private static SQLiteDatabase open(Context context) {
		// Builds a new DBData helper on each call. The writable database is used for reads too,
		// and the caller closes what this returns.
		return new DBData(context).getWritableDatabase();
	}

	/**
	 * Builds an Entry from the cursor's current row, looking each column up by name. A NULL date
	 * becomes null.
	 */
	private static Entry readEntry(Cursor cursor) {
		Entry entry = new Entry();
		entry.setId(cursor.getInt(cursor.getColumnIndexOrThrow(DBConstants._ID)));
		entry.setTypeId(cursor.getInt(cursor.getColumnIndexOrThrow(DBConstants.ENTRY_TYPE_ID)));
		int date = cursor.getColumnIndexOrThrow(DBConstants.ENTRY_DATE);
		entry.setDate(cursor.isNull(date) ? null : new Date(cursor.getLong(date)));
		entry.setDaySeq(cursor.getInt(cursor.getColumnIndexOrThrow(DBConstants.ENTRY_DAY_SEQ)));
		entry.setValue(cursor.getFloat(cursor.getColumnIndexOrThrow(DBConstants.ENTRY_VALUE)));
		entry.setRepeated(cursor.getString(cursor.getColumnIndexOrThrow(DBConstants.ENTRY_REPEATED)));
		entry.setTime(cursor.getString(cursor.getColumnIndexOrThrow(DBConstants.ENTRY_TIME)));
		entry.setComment(cursor.getString(cursor.getColumnIndexOrThrow(DBConstants.ENTRY_COMMENT)));
		entry.setDistance(cursor.getFloat(cursor.getColumnIndexOrThrow(DBConstants.ENTRY_DISTANCE)));
		entry.setEdIzmWeight(cursor.getInt(cursor.getColumnIndexOrThrow(DBConstants.ENTRY_ED_IZM_WEIGHT)));
		entry.setEdIzmDistance(cursor.getInt(cursor.getColumnIndexOrThrow(DBConstants.ENTRY_ED_IZM_DISTANCE)));
		return entry;
	}

	/**
	 * Maps every stored field except _ID, so the same values serve both insert and update. The
	 * date goes in as epoch millis, or as SQL NULL when there is no date.
	 */
	private static ContentValues entryValues(Entry entry) {
		ContentValues values = new ContentValues();
		values.put(DBConstants.ENTRY_TYPE_ID, entry.getTypeId());
		if (entry.getDate() == null) {
			values.putNull(DBConstants.ENTRY_DATE);
		} else {
			values.put(DBConstants.ENTRY_DATE, entry.getDate().getTime());
		}
		values.put(DBConstants.ENTRY_DAY_SEQ, entry.getDaySeq());
		values.put(DBConstants.ENTRY_VALUE, entry.getValue());
		values.put(DBConstants.ENTRY_REPEATED, entry.getRepeated());
		values.put(DBConstants.ENTRY_TIME, entry.getTime());
		values.put(DBConstants.ENTRY_COMMENT, entry.getComment());
		values.put(DBConstants.ENTRY_DISTANCE, entry.getDistance());
		values.put(DBConstants.ENTRY_ED_IZM_WEIGHT, entry.getEdIzmWeight());
		values.put(DBConstants.ENTRY_ED_IZM_DISTANCE, entry.getEdIzmDistence());
		return values;
	}

	/**
	 * One more than the entries of the exercise on the date's calendar day; 1 for no date.
	 */
	private static int nextDaySeq(SQLiteDatabase db, int exerciseId, Date date) {
		// An entry with no date gets 1. Rows with a NULL date never fall in the range below, so
		// they are not counted for any day.
		if (date == null) {
			return 1;
		}
		// start is midnight of the date in the default time zone and end is the next midnight. end
		// is added as one calendar day, so a day of 23 or 25 hours is still covered. The range is
		// half-open: an entry at exactly the next midnight counts for the next day.
		Calendar start = Calendar.getInstance();
		start.setTime(date);
		start.set(Calendar.HOUR_OF_DAY, 0);
		start.set(Calendar.MINUTE, 0);
		start.set(Calendar.SECOND, 0);
		start.set(Calendar.MILLISECOND, 0);
		Calendar end = (Calendar) start.clone();
		end.add(Calendar.DAY_OF_MONTH, 1);
		Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM " + DBConstants.ENTRY_TABLE_NAME
						+ " WHERE " + DBConstants.ENTRY_TYPE_ID + " = ? AND "
						+ DBConstants.ENTRY_DATE + " >= ? AND " + DBConstants.ENTRY_DATE + " < ?",
				new String[]{String.valueOf(exerciseId), String.valueOf(start.getTimeInMillis()),
						String.valueOf(end.getTimeInMillis())});
		try {
			// COUNT(*) returns one row even when nothing matches, so a day with no entries gives
			// 1.
			return cursor.moveToFirst() ? cursor.getInt(0) + 1 : 1;
		} finally {
			cursor.close();
		}
	}

	/**
	 * Two nulls match, while exactly one null does not. Otherwise the dates are compared by year
	 * and day of year in the default time zone, so two times on the same local day match whatever
	 * their hours.
	 */
	private static boolean sameDay(Date a, Date b) {
		if (a == null || b == null) {
			return a == b;
		}
		Calendar ca = Calendar.getInstance();
		ca.setTime(a);
		Calendar cb = Calendar.getInstance();
		cb.setTime(b);
		return ca.get(Calendar.YEAR) == cb.get(Calendar.YEAR)
				&& ca.get(Calendar.DAY_OF_YEAR) == cb.get(Calendar.DAY_OF_YEAR);
	}
}
