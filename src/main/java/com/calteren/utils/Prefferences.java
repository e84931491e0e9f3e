/*
 * Stores settings in two separate places. Strings and an impression counter live in the
 * SharedPreferences file "calteren". Other objects are Java-serialized into a kv_prefs table in an
 * SQLite database. getDB opens the database lazily through DatabaseHelper, which assigns the
 * static db field. Because put is overloaded, a value typed as String goes to SharedPreferences
 * and anything else goes to the database, so each getter only finds keys written by its matching
 * put.
 */
package com.calteren.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Map;
import java.util.Set;

public class Prefferences {
	public static final String PREF_NAME = "calteren";
	/**
	 * Assigned only by DatabaseHelper.open. Once it is non-null, getDB returns it without opening
	 * again.
	 */
	private static SQLiteDatabase db = null;
	private static final String DB_NAME = "calteren.zrg";

	private static SQLiteDatabase getDB(Context context) {
		if (db == null) {
			DatabaseHelper d = new DatabaseHelper(context);
			d.open();
			try {
				// Runs once per process on first access. After the first run the table already
				// exists, and the resulting error is swallowed. The UNIQUE key is what makes
				// saveKVtoDB's insert fail for a known key.
				db.execSQL("CREATE TABLE kv_prefs(key TEXT UNIQUE, value BLOB)");
			} catch (Exception e) {
			}
		}
		return db;
	}

	/**
	 * Both statements always run. For a new key the insert succeeds and the update rewrites the
	 * same value; for an existing key the insert fails on UNIQUE and the update does the write.
	 */
	private static void saveKVtoDB(Context ctx, String key, byte[] value) {
		// First try to insert
		try {
			SQLiteStatement stmt = getDB(ctx).compileStatement(
					"INSERT INTO kv_prefs(key, value) VALUES(?, ?)");
			stmt.bindString(1, key);
			stmt.bindBlob(2, value);
			stmt.execute();
			stmt.close();

		} catch (Exception e) {
		}

		// Then try to update
		try {
			SQLiteStatement stmt = getDB(ctx).compileStatement(
					"UPDATE kv_prefs SET value=? WHERE key=?");
			// Indices follow placeholder order in the SQL: value is the first "?" and key the
			// second.
			stmt.bindString(2, key);
			stmt.bindBlob(1, value);

			stmt.execute();
			stmt.close();
		} catch (Exception e) {

		}
	}

	/**
	 * Returns null when the key has no row or the query fails.
	 */
	private static byte[] getKVfromDB(Context ctx, String key) {
		byte[] res = null;
		try {
			String sql = "SELECT value FROM kv_prefs WHERE key=?";
			SQLiteDatabase sdb = getDB(ctx);
			Cursor c = sdb.rawQuery(sql, new String[] { key });
			if (c.getCount() > 0) {
				c.moveToFirst();
				res = c.getBlob(0);
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	/**
	 * The value must be Serializable; otherwise the exception is printed and nothing is stored.
	 */
	public static void put(Context ctx, String key, Object value) {
		try {
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(stream);
			out.writeObject(value);
			out.flush();
			out.close();
			stream.flush();
			saveKVtoDB(ctx, key, stream.toByteArray());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void put(Context ctx, String key, String value) {
		SharedPreferences settings = ctx.getSharedPreferences(PREF_NAME, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(key, value);
		editor.commit();
	}
	
	/**
	 * Stored as an int under "impression" in the same file, so resetAllPrefs removes it and the
	 * count restarts from 0.
	 */
	public static void addImpression(Context ctx){
		SharedPreferences settings = ctx.getSharedPreferences(PREF_NAME, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		int nrImp = settings.getInt("impression", 0);
		editor.putInt("impression", nrImp + 1);
		editor.commit();
	}
	
	public static int getNrImpressions(Context ctx){
		SharedPreferences settings = ctx.getSharedPreferences(PREF_NAME, Activity.MODE_PRIVATE);
		return settings.getInt("impression", 0);
	}

	/**
	 * A missing key yields "".
	 */
	public static String get(Context ctx, String key) {
		SharedPreferences settings = ctx.getSharedPreferences(PREF_NAME, Activity.MODE_PRIVATE);
		String defaultValue = "";
		return settings.getString(key, defaultValue);
	}

	/**
	 * For a missing key, getKVfromDB returns null and building the stream throws. The exception is
	 * caught, so the result is null.
	 */
	public static Object getObject(Context ctx, String key) {
		Object res = null;
		try {
			ObjectInputStream in = new ObjectInputStream(
					new ByteArrayInputStream(getKVfromDB(ctx, key)));
			res = in.readObject();
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	public static String get(Context ctx, String key, String defaultValue) {
		SharedPreferences settings = ctx.getSharedPreferences(PREF_NAME, Activity.MODE_PRIVATE);
		return settings.getString(key, defaultValue);
	}

	/**
	 * Logs each entry with its key as the tag and always returns false.
	 */
	public static boolean listPrefs(Context ctx) {
		SharedPreferences settings = ctx.getSharedPreferences(PREF_NAME, Activity.MODE_PRIVATE);
		Map<String, ?> entryset = settings.getAll();
		Set<String> keys = entryset.keySet();
		for (String key : keys) {
			Log.d(key, String.valueOf(entryset.get(key)));
		}
		return false;
	}

	/**
	 * String values are blanked to "" rather than removed, and every other type is removed. The
	 * kv_prefs table is not touched.
	 */
	public static void resetAllPrefs(Context ctx) {
		SharedPreferences settings = ctx.getSharedPreferences(PREF_NAME, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		Map<String, ?> entryset = settings.getAll();
		Set<String> keys = entryset.keySet();
		for (String key : keys) {
			if (entryset.get(key) instanceof String)
				editor.putString(key, "");
			else
				editor.remove(key);
		}
		editor.commit();
	}

	/**
	 * onCreate does nothing because getDB creates the table itself.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {
		private static final int DATABASE_VERSION = 1;

		DatabaseHelper(Context context) {
			super(context, DB_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {

		}

		/**
		 * Stores the database in the outer static field instead of returning it.
		 */
		public DatabaseHelper open() throws SQLException {
			Prefferences.db = getWritableDatabase();
			return this;
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		}

		/**
		 * Overridden as a no-op, so the helper never closes the shared database.
		 */
		@Override
		public void close() {

		}

	}
}
