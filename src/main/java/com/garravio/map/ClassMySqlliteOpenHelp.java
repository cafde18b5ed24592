/*
 * Creates and opens a SQLite database file through Android's SQLiteOpenHelper, holding one table
 * of rows with two cell codes (LAC, CID), a date, a time and an optional latitude and longitude,
 * all stored as text. The table is named "RECORD" when the one-argument constructor is used, and
 * otherwise takes the string passed as sANDROID_ID.
 */
package com.garravio.map;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ClassMySqlliteOpenHelp extends SQLiteOpenHelper {
    //定义成员变量数据库名
    public static String DATABASE_NAME = "record.db";
    //定义数据库版本
    private static final int dataversion  = 1;
    //定义表名
    private String TableName ="RECORD";

    /**
     * Column names shared by the CREATE TABLE statement in onCreate.
     */
    private static final String LAC = "LAC";
    private static final String CID = "CID";
    private static final String DATE = "SDATE";
    private static final String TIME = "STIME";
    private static final String LAT = "LAT";//最新GPS定位纬度
    private static final String LNG = "LNG";//最新GPS定位经度

    public ClassMySqlliteOpenHelp(Context context) {
        super(context, DATABASE_NAME, null, dataversion);
    }

    //父类构造函数 传DATABASE_NAME，但表名会变动
    public ClassMySqlliteOpenHelp(Context context, String name, SQLiteDatabase.CursorFactory factory,
                                  int version,String sANDROID_ID){
        super(context, name, factory, version);
        // The table name is set after super() returns, and onCreate only runs later, when a
        // database is first fetched, so the CREATE statement sees this value.
        TableName = sANDROID_ID;
    }

    public ClassMySqlliteOpenHelp(Context context, String name, int version,String sANDROID_ID) {
        //指向上面这个构造函数
        this(context, name, null, version, sANDROID_ID);
    }

    public ClassMySqlliteOpenHelp(Context context, String name,String sANDROID_ID) {
        this(context, name,  dataversion,sANDROID_ID);
    }

    @Override   //第一次调用DBHelper(this).getWritableDatabase();即创建
    public void onCreate(SQLiteDatabase db) {//数据库数首次被创建
        // The table name is joined straight into the SQL, so it must be a valid SQLite identifier.
        // LAT and LNG are the only columns that may be null. "if not exists" lets this run against
        // a file that already has the table.
        db.execSQL("CREATE TABLE if not exists " + TableName + " (" + "id INTEGER PRIMARY KEY AUTOINCREMENT," + LAC + " text not null," + CID + " text not null," + DATE + " text not null," + TIME + " text not null," + LAT + " text ," + LNG + " text );");
        System.out.println("数据库被创建");
    }

    @Override
    public void onOpen(SQLiteDatabase db){//每次成功打开
        super.onOpen(db);
        System.out.println("数据库被打开");
    }

    @Override   //数据库更新
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        System.out.println("数据库被更新");
    }

}
