/*
 * Stores JSON records in a local SQLite database and reads them back, driven by comma-separated
 * column and type lists passed with each call. The constructor opens the database through the
 * inner helper, which creates two tables on first use and drops and rebuilds them when the schema
 * version changes. The insert methods build a parameterised INSERT from the column list and bind
 * each value by the matching type letter. selectAll does the reverse and turns each row into a
 * JSONObject of strings. Table names and where clauses go into the SQL exactly as given.
 */
package mn.mta.vatps;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import org.json.JSONObject;

public class SQLManager {
	private SQLiteDatabase db;
	private Context context;
	/**
	 * Each insert method compiles this anew and closes it before returning, so it holds no
	 * statement between calls.
	 */
	private SQLiteStatement insertStmt;
	private final String DATABASE_NAME = "ebarimt.db";
	private final int DATABASE_VERSION = 31;

	public SQLManager(Context context) {

		this.context = context;

		OpenHelper openHelper = new OpenHelper(this.context);
		// Opens the database at once, so the tables exist before any other method runs; on a
		// device with no database file this triggers onCreate.
		this.db = openHelper.getWritableDatabase();
	}

	/**
	 * Each entry of types starts with s, i or f and selects string, integer or double binding for
	 * the column at the same index. For example, columns "json,url" would take types "s,s".
	 */
	public void insertCollection(String tableName, Collection collection, String types, String columns) {
		String[] columnList = columns.split(",");
		String[] typeList = types.split(",");
		// Builds one placeholder per column, e.g. three columns give "?,?,?".
		String params = "?";

		for (int i = 1; i < columnList.length; i++) {
			params += ",?";
		}

		insertStmt = this.db.compileStatement("INSERT INTO " + tableName + " (" + columns + ") VALUES (" + params + ")");

		for (int i = 0; i < collection.size(); i++) {
			// An element that lacks a column or fails to insert is skipped, and the remaining
			// elements still insert.
			try {
				JSONObject in_data = collection.elementAt(i);
				for (int j = 0; j < columnList.length; j++) {
					// Columns and types pair up by index; if types has fewer entries than columns,
					// this lookup throws inside the try and that element is skipped.
					char type = typeList[j].charAt(0);

					switch (type) {
						case 's':insertStmt.bindString(j + 1, in_data.getString(columnList[j]));break;
						case 'i':insertStmt.bindLong(j + 1, in_data.getInt(columnList[j]));break;
						case 'f':insertStmt.bindDouble(j + 1, in_data.getDouble(columnList[j]));break;
					}
				}
				// A type letter other than s, i or f binds nothing for that column.
				insertStmt.executeInsert();
			} catch(Exception e) {
			}
		}
		insertStmt.close();
	}

	public void insertObject(String tableName, Variant data, String types, String columns) {
		String[] columnList = columns.split(",");
		String[] typeList = types.split(",");
		String params = "?";

		for (int i = 1; i < columnList.length; i++) {
			params += ",?";
		}

		insertStmt = this.db.compileStatement("INSERT INTO " + tableName + " (" + columns + ") VALUES (" + params + ")");

		// Any failure while binding or inserting drops this one record silently, and the statement
		// is still closed below.
		try {
			for (int j = 0; j < columnList.length; j++) {
				char type = typeList[j].charAt(0);

				switch (type) {
					case 's':insertStmt.bindString(j + 1, data.getString(columnList[j]));break;
					case 'i':insertStmt.bindLong(j + 1, data.getInt(columnList[j]));break;
					// The f values come from getFloat here and are widened to double for binding.
					case 'f':insertStmt.bindDouble(j + 1, data.getFloat(columnList[j]));break;
				}
			}
			insertStmt.executeInsert();
		} catch(Exception e) {
		}
		insertStmt.close();
	}

	public Collection selectAll(String tableName, String types, String columns, String where, String order) {
		Collection rows = new Collection();
		String[] columnList = columns.split(",");
		String[] typeList = types.split(",");
		// where is passed with no arguments, so it must be complete SQL; a null where returns
		// every row, and a null order leaves the order to SQLite.
		Cursor cursor = this.db.query(tableName, columnList, where, null, null, null, order);
		// An empty result skips the loop and returns an empty collection.
		if (cursor.moveToFirst()) {
			do {
				JSONObject data = new JSONObject();
				for (int j = 0; j < columnList.length; j++) {
					// Failures are caught per column, so a bad type entry drops only that key and
					// the row is still added.
					try {
						char type = typeList[j].charAt(0);

						switch (type) {
							case 's': data.put(columnList[j], cursor.getString(j));break;
							// Numbers are stored as strings: integer 5 becomes "5" and double 2.5
							// becomes "2.5".
							case 'i': data.put(columnList[j], "" + cursor.getInt(j));break;
							case 'f': data.put(columnList[j], "" + cursor.getDouble(j));break;
						}
					} catch(Exception e) {
					}
				}
				rows.addCollection(data);
			} while (cursor.moveToNext());
		}

		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}

		return rows;
	}

	public void deleteAll(String tableName) {
		// A null where clause deletes every row of the table.
		db.delete(tableName, null, null);
	}

	public void deleteWhere(String tableName, String where) {
		db.delete(tableName, where, null);
	}

	public void update(String tableName, Variant data, String columns, String where) {
		String[] dataColumns = columns.split(",");
		ContentValues cv = new ContentValues();

		for (int i = 0; i < dataColumns.length; i++) {
			// Every listed column is written as a string taken from data, whatever type the column
			// declares.
			cv.put(dataColumns[i], data.getString(dataColumns[i]));
		}
		// A null where updates all rows.
		this.db.update(tableName, cv, where, null);
	}

	private class OpenHelper extends SQLiteOpenHelper {

		OpenHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE JSON_ARCHIVE (json TEXT, url VARCHAR(128))");
			db.execSQL("CREATE TABLE LOGIN_HANDLE (json TEXT, login_name VARCHAR(40))");
			Log.d("d", "Databases created !");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w("Example", "Upgrading database, this will drop tables and recreate.");
			// A change of version number discards the contents of both tables before they are
			// recreated empty.
			db.execSQL("DROP TABLE IF EXISTS JSON_ARCHIVE");
			db.execSQL("DROP TABLE IF EXISTS LOGIN_HANDLE");
			onCreate(db);
		}
	}

}
