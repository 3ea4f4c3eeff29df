/*
 * Runs Action statements against one lazily opened SQLite database shared by the whole process:
 * run picks the query or statement path from the SQL's first word, copies the results into the
 * Action, and getSize and getData read them back. Because run is synchronized, only one Action
 * runs at a time.
 */
package com.dallelin.pogowifi.device;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.dallelin.pogowifi.PogoWifiApplication;

/**
 * The device's own SQLite database (tables Device, Position, Sample and Settings, created from
 * SQLString on first use). Actions run here; their results are read with getSize and getData.
 */
public class DB {

	private static final String DB_NAME = "ecodevice";

	private static SQLiteDatabase db = null;

	private static SQLiteDatabase open() {
		if (db == null) {
			db = PogoWifiApplication.getInstance().openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
			// Version 0 marks a newly created file; setting 1 afterwards stops the tables from
			// being created again on later opens.
			if (db.getVersion() == 0) {
				db.execSQL(SQLString.CreateDeviceTable);
				db.execSQL(SQLString.CreatePositionTable);
				db.execSQL(SQLString.CreateSampleTable);
				db.execSQL(SQLString.CreateSettingsTable);
				db.setVersion(1);
			}
		}
		return db;
	}

	public static synchronized void run(Action action) {
		if (action.type != ActionType.executeSQL) {
			return;
		}
		SQLiteDatabase database = open();
		// Only the leading word picks the path, ignoring case and surrounding blanks.
		String verb = action.sql.trim().toUpperCase();
		if (verb.startsWith("SELECT")) {
			// Query arguments bind as text through String.valueOf, so a null input binds as the
			// text null.
			String[] args = new String[action.inputs.length];
			for (int i = 0; i < args.length; i++) {
				args[i] = String.valueOf(action.inputs[i]);
			}
			Cursor cursor = database.rawQuery(action.sql, args);
			try {
				while (cursor.moveToNext()) {
					String[] row = new String[cursor.getColumnCount()];
					for (int i = 0; i < row.length; i++) {
						row[i] = cursor.getString(i);
					}
					action.outputs.add(row);
				}
			} finally {
				cursor.close();
			}
		} else {
			SQLiteStatement statement = database.compileStatement(action.sql);
			try {
				for (int i = 0; i < action.inputs.length; i++) {
					// Bind indexes are 1-based, so inputs[0] fills the first ?; on this path
					// inputs keep their Java type.
					DatabaseUtils.bindObjectToProgram(statement, i + 1, action.inputs[i]);
				}
				if (verb.startsWith("INSERT")) {
					// executeInsert returns the new rowid, or -1 on failure, as a long that is
					// boxed into a Long, so outputs.get(0) is not a String[].
					action.outputs.add(statement.executeInsert());
				} else {
					statement.executeUpdateDelete();
				}
			} finally {
				statement.close();
			}
		}
	}

	/**
	 * Number of rows a SELECT action returned.
	 */
	public static int getSize(Action action) {
		return action.outputs.size();
	}

	public static String getData(Action action, int row, int col) {
		// Only for SELECT actions, since an INSERT's Long makes the cast fail; SQL NULL cells come
		// back as null.
		return ((String[]) action.outputs.get(row))[col];
	}
}
