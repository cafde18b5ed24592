/*
 * Wraps a Context so database files resolve to a fixed directory under the app's data folder.
 * getDatabasePath creates that directory and an empty file when needed. Both openOrCreateDatabase
 * overloads route through it and open the file directly, so their mode, factory and error handler
 * arguments have no effect.
 */
package com.garravio.map;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.IOException;

public class DatabaseContext extends ContextWrapper{
    public DatabaseContext(Context base) {
        super(base);
    }

    @Override
    public File getDatabasePath(String name) {
        String dbFilePath  = "/data/data/com.garravio.map/databases/" + name;
        // Only the containing directory must exist; the database file itself is created below
        File dirFile = new File(dbFilePath).getParentFile();
        if (dirFile != null && !dirFile.exists()) {
            dirFile.mkdirs();
        }
        boolean isFileCreateSuccess = false;
        File dbFile = new File(dbFilePath);
        // An existing file is returned as is; a new empty file is accepted by SQLite as a fresh
        // database.
        if (!dbFile.exists())
            try {
                isFileCreateSuccess = dbFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        else
            isFileCreateSuccess = true;
        // Null means createNewFile returned false or threw an IOException.
        if (isFileCreateSuccess)
            return dbFile;
        else
            return null;
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {
        return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), null);
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory, DatabaseErrorHandler errorHandler) {
        return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), null);
    }
}
