/*
 * SQLiteOpenHelper with no schema creation or upgrade steps. query opens the readable database and
 * returns at most one matching row.
 */
package com.garravio.map;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbHelper extends SQLiteOpenHelper {

	private static final int dataversion=1;
    private SQLiteDatabase db;

	public DbHelper(Context context, String name,
                    SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public synchronized void onCreate(SQLiteDatabase db) {
        // Set only when the helper creates the database file, so after reopening an existing file
        // this field stays null.
        this.db = db;
	}

    public synchronized android.database.Cursor query(
            String table,
            String[] columns,
            String selection,
            String[] selectionArgs) {
        SQLiteDatabase thedb = this.getReadableDatabase();
        // The last argument is the LIMIT clause; the caller owns the returned cursor and must
        // close it.
        return thedb.query(table, columns, selection, selectionArgs, null, null, null, "1");
    }

	@Override
	public synchronized void onUpgrade(SQLiteDatabase db, int oldVersion,
                                       int newVersion) {
	}

    @Override
    public synchronized void close() {
        // Closes the handle kept from onCreate, if still open, before the base class closes its
        // own.
        if (db != null && db.isOpen()) db.close();
        super.close();
    }

}
