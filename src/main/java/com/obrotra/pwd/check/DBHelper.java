/*
 * Stores each user's failed-password count and last-failure timestamp in a SQLite file at a fixed
 * path, in one table of three text columns. getDB first makes sure the file and table exist
 * through createDB, then opens the file read-write. Each of insert, delete, find, getAllInfo and
 * update opens its own handle through getDB and closes it before returning. When the database
 * cannot be opened they return -1 or null, and delete simply returns.
 */
package com.obrotra.pwd.check;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

class DBHelper {
	/**
	 * createDB creates only this last directory level with mkdir, not any missing parents.
	 */
	private static String dbDirPath = "/mnt/sdcard/database";
	private static String dbName = "pwdcheck.db";
	protected static String dbPath = dbDirPath + "/" + dbName;
	/**
	 * Every column is text, so counts and millisecond timestamps are stored as strings and parsed
	 * by callers.
	 */
	private static String strCT = "create table pwdcheck"
			+ "(user_id varchar(10),error_num varchar(5),last_time varchar(40))";

	public static String TABLE = "pwdcheck";
	public static String ID = "user_id";
	public static String ERROR = "error_num";
	public static String TIME = "last_time";

	/**
	 * Returns true at once when the file exists, without checking for the table, so the
	 * create-table statement runs only against a newly created file.
	 */
	protected static boolean createDB() {
		File test = new File(dbPath);
		if (test.exists()) {
			return true;
		}
		SQLiteDatabase db = null;
		File dbDir = new File(dbDirPath);
		if (!dbDir.exists()) {
			dbDir.mkdir();
		}
		boolean isFileCreateSuccess = false;
		File dbFile = new File(dbPath);
		if (!dbFile.exists()) {
			try {
				isFileCreateSuccess = dbFile.createNewFile();
			} catch (IOException ioex) {
				return false;
			}
		} else {
			isFileCreateSuccess = true;
		}
		if (isFileCreateSuccess) {
			db = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
		}
		db.execSQL(strCT);
		db.close();
		return db != null;
	}

	/**
	 * createDB runs on every call, so each operation rechecks the file before opening it; any
	 * exception while opening is turned into null.
	 */
	protected static SQLiteDatabase getDB() {
		createDB();
		SQLiteDatabase openDatabase = null;
		try {
			openDatabase = SQLiteDatabase.openDatabase(dbPath, null,
					SQLiteDatabase.OPEN_READWRITE);
		} catch (Exception e) {
			return null;
		}
		return openDatabase;
	}

	/**
	 * Returns the new row id, or -1 when the database cannot be opened; nothing stops a second row
	 * for the same user id.
	 */
	protected static long insert(String userid, String errorNum, String lastTime) {
		long rowId = -1;
		SQLiteDatabase db = getDB();
		if (db == null) {
			return rowId;
		}
		ContentValues values = new ContentValues();
		values.put(ID, userid);
		values.put(ERROR, errorNum);
		values.put(TIME, lastTime);
		rowId = db.insert(TABLE, null, values);
		db.close();
		return rowId;
	}

	protected static void delete(String id) {
		SQLiteDatabase db = getDB();
		if (db == null) {
			return;
		}
		db.delete(TABLE, ID + "=?", new String[] { id });
		db.close();
	}

	/**
	 * Returns the error count of the first matching row, or -1 when no row matches or the database
	 * cannot be opened; a stored value that is not a number makes parseInt throw.
	 */
	protected static int find(String id) {
		int num = -1;
		SQLiteDatabase db = getDB();
		if (db == null) {
			return num;
		}
		Cursor cursor = db.query(TABLE, new String[] { ERROR }, ID + "=?",
				new String[] { id }, null, null, null);
		if (cursor.moveToNext()) {
			num = Integer.parseInt(cursor.getString(0));
		}
		cursor.close();
		db.close();
		return num;
	}

	/**
	 * Map keys are the column-name constants; null stands both for no matching row and for no
	 * database, so an empty map is never returned.
	 */
	protected static HashMap<String, String> getAllInfo(String id) {
		HashMap<String, String> map = new HashMap<String, String>();
		SQLiteDatabase db = getDB();
		if (db == null) {
			return null;
		}
		Cursor cursor = db.query(TABLE, new String[] { ERROR, TIME }, ID
				+ "=?", new String[] { id }, null, null, null);
		if (cursor.moveToNext()) {
			map.put(ID, id);
			map.put(ERROR, cursor.getString(0));
			map.put(TIME, cursor.getString(1));
			cursor.close();
			db.close();
			return map;
		} else {
			cursor.close();
			db.close();
			return null;
		}
	}

	/**
	 * Returns the number of rows changed, 0 when the id has no row, or -1 when the database cannot
	 * be opened.
	 */
	protected static int update(String id, String num, String time) {
		int change = -1;
		SQLiteDatabase db = getDB();
		if (db == null) {
			return change;
		}
		ContentValues values = new ContentValues();
		values.put(ERROR, num);
		values.put(TIME, time);
		change = db.update(TABLE, values, ID + "=?", new String[] { id });
		db.close();
		return change;
	}
}
