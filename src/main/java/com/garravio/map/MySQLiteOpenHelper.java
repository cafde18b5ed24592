/*
 * Opens the "record.db" SQLite database through SQLiteOpenHelper, or another database file when a
 * name is passed. onCreate creates no tables and onUpgrade only prints a line.
 */
package com.garravio.map;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

// 封装的SQLiteOpenHelper辅助类
public class MySQLiteOpenHelper extends SQLiteOpenHelper {
    public static String DATABASE_NAME = "record.db";
    private final static int dataversion = 1;
    /**
     * Starts as "RECORD". The three-, four- and five-argument constructors replace it with their
     * last argument, while the name argument picks the database file.
     */
    private String TableName = "RECORD";
    public MySQLiteOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, dataversion);
    }

    public MySQLiteOpenHelper(Context context, String name, String databasename) {
    	this(context, name, dataversion, databasename);
    }

    public MySQLiteOpenHelper(Context context, String name, int version, String databasename) {
    	this(context, name, null, version, databasename);
    }
    public MySQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, String databasename) {
        super(context, name, factory, version);
        TableName = databasename;
    }

    /**
     * Left empty, so a newly created database file has no tables until some other code creates
     * them.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        System.out.println("数据库被打开");
    }

    /**
     * Changes no schema; it only prints when the version rises above the one stored in the file.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        System.out.println("数据库被更新");
    }
}
