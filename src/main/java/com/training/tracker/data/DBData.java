package com.training.tracker.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import com.training.tracker.data.updater.CreatorV6;
import com.training.tracker.data.updater.CreatorV7;
import com.training.utils.Utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

/**
 * The app's SQLite database: the training diary (CreatorV6: exercises, entries, programs, days)
 * and the messaging cache (CreatorV7: profiles, messages, chats). Each user of it opens its own
 * helper and closes the database when done, so the file is never held open between operations.
 */
public class DBData extends SQLiteOpenHelper {

	public static final String DATABASE_NAME = "gymtraining.db";
	public static final int DATABASE_VERSION = 7;

	/**
	 * Backups go to this folder of the external storage, where SettingsActivity lists them for
	 * import.
	 */
	public static final String BACKUP_DIR = "GymTraining/Backup";
	private static final String BACKUP_EXTENSION = ".db";

	private static final byte[] SQLITE_HEADER = {'S', 'Q', 'L', 'i', 't', 'e', ' ', 'f', 'o', 'r',
			'm', 'a', 't', ' ', '3', 0};
	private static final int HEADER_SIZE = 100;
	private static final int USER_VERSION_OFFSET = 60;

	/**
	 * The application context of the last helper made, so that importDB, which gets no context,
	 * knows where the database lives.
	 */
	private static volatile Context appContext;

	public DBData(Context context) {
		super(applicationContextOf(context), DATABASE_NAME, null, DATABASE_VERSION);
		appContext = applicationContextOf(context);
		// A rollback journal rather than a write-ahead log keeps the whole database in its one
		// file, which backupDatabase copies.
		setWriteAheadLoggingEnabled(false);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		new CreatorV6().create(db);
		new CreatorV7().create(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (oldVersion < 6) {
			CreatorV6 creator = new CreatorV6();
			creator.create(db);
			creator.update(db);
		}
		if (oldVersion < 7) {
			new CreatorV7().update(db);
		}
	}

	/**
	 * Copies the database file to GymTraining/Backup/ on the external storage, named after the
	 * current time (Utility.backupName). The database is created first if it does not exist yet.
	 */
	public static void backupDatabase(Context context) throws IOException {
		File database = context.getDatabasePath(DATABASE_NAME);
		if (!database.exists()) {
			DBData helper = new DBData(context);
			helper.getWritableDatabase().close();
			helper.close();
		}
		appContext = applicationContextOf(context);

		File backupDir = new File(Environment.getExternalStorageDirectory(), BACKUP_DIR);
		if (!backupDir.isDirectory() && !backupDir.mkdirs()) {
			throw new IOException("Cannot create " + backupDir);
		}
		String name;
		synchronized (Utility.backupName) {
			name = Utility.backupName.format(new Date());
		}
		copy(database, new File(backupDir, name + BACKUP_EXTENSION));
	}

	/**
	 * Replaces the database with the file at path, which must be a database of this app's version
	 * or an older one (it is brought up to date when next opened). Throws IOException when the
	 * file cannot be read or is not such a database, and IllegalStateException when no database
	 * was opened in this process yet (its place is not known).
	 */
	public static void importDB(String path) throws IOException {
		Context context = appContext;
		if (context == null) {
			throw new IllegalStateException("The database location is not known yet");
		}
		File source = new File(path);
		checkDatabaseFile(source);

		File database = context.getDatabasePath(DATABASE_NAME);
		File dir = database.getParentFile();
		if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
			throw new IOException("Cannot create " + dir);
		}
		// copied beside it first, so a failed copy leaves the database as it was
		File temp = new File(database.getPath() + ".import");
		copy(source, temp);
		for (String suffix : new String[]{"-journal", "-wal", "-shm"}) {
			new File(database.getPath() + suffix).delete();
		}
		if (!temp.renameTo(database)) {
			temp.delete();
			throw new IOException("Cannot replace " + database);
		}
	}

	private static void checkDatabaseFile(File file) throws IOException {
		byte[] header = new byte[HEADER_SIZE];
		InputStream in = new FileInputStream(file);
		try {
			int read = 0;
			while (read < HEADER_SIZE) {
				int n = in.read(header, read, HEADER_SIZE - read);
				if (n < 0) {
					throw new IOException("Not a database: " + file);
				}
				read += n;
			}
		} finally {
			in.close();
		}
		for (int i = 0; i < SQLITE_HEADER.length; i++) {
			if (header[i] != SQLITE_HEADER[i]) {
				throw new IOException("Not a database: " + file);
			}
		}
		int version = ((header[USER_VERSION_OFFSET] & 0xff) << 24)
				| ((header[USER_VERSION_OFFSET + 1] & 0xff) << 16)
				| ((header[USER_VERSION_OFFSET + 2] & 0xff) << 8)
				| (header[USER_VERSION_OFFSET + 3] & 0xff);
		if (version > DATABASE_VERSION) {
			throw new IOException("Database version " + version + " is newer than this app's");
		}
	}

	private static void copy(File from, File to) throws IOException {
		InputStream in = new FileInputStream(from);
		try {
			OutputStream out = new FileOutputStream(to);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) > 0) {
					out.write(buffer, 0, n);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	private static Context applicationContextOf(Context context) {
		Context app = context.getApplicationContext();
		return app == null ? context : app;
	}
}
