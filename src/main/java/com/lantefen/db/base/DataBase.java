/*
 * Wraps one SQLite database opened through a nested SQLiteOpenHelper whose file name is the given
 * name plus "private". Each insert, update and query first calls openDataBase, which creates the
 * helper on first use and fetches the read and write handles again whenever either is missing or
 * closed. The helper creates the callrecord table only for the file "callrecordprivate", and its
 * upgrade hook leaves the schema unchanged.
 */
package com.lantefen.db.base;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DataBase {
	public SQLiteDatabase readDB = null;
	public SQLiteDatabase writeDB = null;
	WeitongDataBaseManager dbManager = null;
	public int version = 1;
	private Context context = null;
	private String m_dbName;

	public DataBase(Context context, String dbName) {
		this.context = context;
		// The suffix is part of the file name, so "callrecord" becomes "callrecordprivate", the
		// one name onCreate builds a table for.
		m_dbName = dbName + "private";
	}

	// Opens the readable and writable databases if they are not open yet
	public Boolean openDataBase() {
		if (dbManager == null) {
			dbManager = new WeitongDataBaseManager(context, m_dbName, null,
					version);
		}
		// Reopens both handles whenever either one is missing or closed.
		if (dbManager != null && (writeDB == null || readDB == null
				|| !writeDB.isOpen() || !readDB.isOpen())) {
			writeDB = dbManager.getWritableDatabase();
			readDB = dbManager.getReadableDatabase();
		}
		// Callers treat false as "cannot use the database" and return an error value without
		// touching the handles.
		if (writeDB == null || readDB == null) {
			return false;
		}
		return true;
	}

	/**
	 * Both handles come from the same helper, so closing goes through it; afterwards isOpen()
	 * reports false and the next openDataBase fetches new handles.
	 */
	public void CloseDatabase() {
		if (writeDB != null && writeDB.isOpen()) {
			dbManager.close();
		}
		if (readDB != null && readDB.isOpen()) {
			dbManager.close();
		}
	}

	public long insert(String tableName, ContentValues Param) {
		if (!openDataBase()) {
			// Returning -1 when the open fails matches the value SQLiteDatabase.insert returns on
			// error, so callers check for one value.
			return -1;
		}
		return writeDB.insert(tableName, null, Param);
	}

	public int update(String tableName, ContentValues Param,
			String whereClause, String[] whereArgs) {
		if (!openDataBase()) {
			return -1;
		}
		return writeDB.update(tableName, Param, whereClause, whereArgs);
	}

	public Cursor query(String tableName, String[] columns, String selection,
			String[] selectionArgs, String orderBy) {

		return query(null, false, tableName, columns, selection, selectionArgs,
				null, null, orderBy, null);
	}

	public Cursor query(String tableName, String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having,
			String orderBy) {

		return query(null, false, tableName, columns, selection, selectionArgs,
				groupBy, having, orderBy, null);
	}

	public Cursor query(SQLiteDatabase.CursorFactory cursorFactory,
			boolean distinct, String tableName, String[] columns,
			String selection, String[] selectionArgs, String groupBy,
			String having, String orderBy, String limit) {
		// Returns null both when the open fails and when the query throws; a non-null cursor
		// belongs to the caller, who should release it, for example with closeCursor.
		Cursor mReturn = null;
		if (!openDataBase()) {
			return mReturn;
		}
		try {
			mReturn = readDB.queryWithFactory(cursorFactory, distinct,
					tableName, columns, selection, selectionArgs, groupBy,
					having, orderBy, limit);

		} catch (Exception e2) {
		}
		return mReturn;
	}

	/**
	 * Accepts null and ignores exceptions from close, so it can be called unconditionally in
	 * cleanup code.
	 */
	public static void closeCursor(Cursor cur) {
		if (cur != null) {
			try {
				cur.close();
			} catch (Exception ex) {
			}
		}
	}

	public class WeitongDataBaseManager extends SQLiteOpenHelper {
		String databaseName = "";

		public WeitongDataBaseManager(Context context, String name,
				SQLiteDatabase.CursorFactory cursor_factory, int version) {
			super(context, name, cursor_factory, version);
			databaseName = name;

		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// If execSQL throws, the exception is swallowed and setTransactionSuccessful is
			// skipped, so endTransaction rolls the work back.
			try {
				db.beginTransaction();
				if (databaseName.equals("callrecordprivate")) {
					db.execSQL("CREATE TABLE "
							+ "callrecord"
							+ "("
							+ "'call_id' integer PRIMARY KEY AUTOINCREMENT COLLATE BINARY,'phonenum' varchar(25),'name' varchar(64),'contactid' bigint(20),'status' tinyint(4) DEFAULT '0','calltype' tinyint(4) DEFAULT '0','createtime' varchar(20),'endtime' varchar(20),'starttime' varchar(20)"
							+ ")");

				}
				db.setTransactionSuccessful();
			} catch (Exception e) {

			} finally {
				db.endTransaction();
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		}

	}

}
