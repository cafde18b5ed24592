/*
 * Shows the road-test records stored in the RECORD table of a SQLite file at a fixed path as a
 * paged grid, and maintains that table. onCreate opens or creates the database through createDB.
 * It then hands the shared db handle to the DBGVTable widget with a row query, a count query and a
 * first-page load. The refresh and clear buttons repeat that same three-call sequence, reopening
 * db first if it has been closed. insertRecord adds one row after skipping exact duplicates and
 * dropping a last row left behind by a LAC change; its insert step and clearRecord both close db,
 * so later work relies on the isOpen checks that reopen it.
 */
package com.garravio.map;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

public class ClassShowRecord extends Activity{
    Button mBtnBack;
    Button mBtnDbRefresh;
    Button mBtnClearLog;
    int id_2;
    DBGVTable table;
    /**
     * Absolute path inside the app's private data directory; createDB opens this file directly,
     * and the page-switch toast points users to the same file for data beyond the displayed rows.
     */
    private String recordDbPath = "/data/data/com.garravio.map/databases/record.db";
    /**
     * Table and column names used to build the SQL in createDB and insertRecord; the display and
     * count queries spell RECORD, SDATE, STIME, LAC and CID literally, so renaming a constant
     * means editing those strings too.
     */
    private static final String TABLE_NAME = "RECORD";
    private static final String LAC = "LAC";
    private static final String CID = "CID";
    private static final String DATE = "SDATE";
    private static final String TIME ="STIME";
    private static final String LAT ="LAT";
    private static final String LNG ="LNG";
    /**
     * Single handle shared by every method; it stays null only if the first open in createDB
     * fails, and insertRecord or clearRecord may close it, hence the isOpen checks before reuse.
     */
    public android.database.sqlite.SQLiteDatabase db;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dblistshow);
        /**设置滚动Table表格*/
        table = new DBGVTable(this);
        // Twelve rows per page; together with the count query's 239-row cap this bounds how many
        // records can be paged through on screen.
        table.gvSetTableRowCount(12);
        /**创建数据表*/
        createDB();
        // Both queries need db opened by createDB just before; if opening failed, the screen
        // closes.
        if (db == null) {
            Toast.makeText(ClassShowRecord.this, "数据库打开失败", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // Rows come newest first by id, and the date and time columns are aliased to the headers
        // shown in the grid.
        table.gvReadyTable("select SDATE as 日期,STIME as 时间,LAC,CID from RECORD order by id DESC", db);//设置查询语句并准备
        // The inner LIMIT 0,239 keeps the count at or below 239, so the page bar never reflects
        // more than 239 rows even when RECORD holds more; the page toast sends users to the
        // database file for the rest.
        table.gvUpdatePageBar("select count(*) from (select id from RECORD LIMIT 0,239)", db);//更新总页数
        table.LoadTable(0);//加载第一页内容
        LinearLayout mLayoutRootLay = (LinearLayout) findViewById(R.id.layoutShowRecordTop);
        mLayoutRootLay.addView(table);
        mLayoutRootLay.refreshDrawableState();
        /*****************设置滚动Table监听**************************************************************************************/
        table.setTableOnClickListener(new DBGVTable.OnTableClickListener() {    //表格内容被点击,num表示id,title表示表头,val表示内容
            @Override
            public void onTableClickListener(int num, int title, Cursor val) {
            }
        });
        table.setOnPageSwitchListener(new DBGVTable.OnPageSwitchListener() {
            @Override
            public void onPageSwitchListener(int nowPageIndex, int allPageCount) {
                // nowPageIndex is zero-based, so it is shown plus one; for example index 0 of 20
                // pages reads as page 1 of 20.
                String strShow="共有"+String.valueOf(allPageCount)+"页， 当前为第"+String.valueOf(nowPageIndex+1)+"页\r\n更多数据请至程序目录\\databases\\record.db下载";
                Toast.makeText(ClassShowRecord.this, strShow, Toast.LENGTH_SHORT).show();
            }
        });

        initBtnBack();
        initBtnClearAllData();
        initBtnDbRefresh();
    }

    /**
     * 返回按钮方法
     */
    private void initBtnBack(){
        mBtnBack = (Button)findViewById(R.id.btnDbShowBack);
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    private void initBtnDbRefresh(){
        mBtnDbRefresh = (Button)findViewById(R.id.btnDbRefresh);
        mBtnDbRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // db may have been closed by insertRecord or clearRecord, so it is reopened
                    // before querying; any failure, including a failed reopen, is caught and shown
                    // in the toast instead of ending the activity.
                    if(db.isOpen() == false)createDB();
                    table.gvReadyTable("select SDATE as 日期,STIME as 时间,LAC,CID from RECORD order by id DESC", db);//设置查询语句并准备
                    table.gvUpdatePageBar("select count(*) from (select id from RECORD LIMIT 0,239)", db);//更新总页数
                    table.LoadTable(0);//加载第一页内容
                    Toast.makeText(ClassShowRecord.this,"已更新为最新路测记录列表!",Toast.LENGTH_SHORT).show();
                }catch (Exception exp){
                    Toast.makeText(ClassShowRecord.this,"刷新出错:"+exp.toString(),Toast.LENGTH_SHORT).show();
                }
            }
        });

    }
    private void initBtnClearAllData(){
        mBtnClearLog = (Button)findViewById(R.id.btnDbShowClear);
        mBtnClearLog.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Deletion runs only from the positive button; the negative button just dismisses
                // the dialog.
                new AlertDialog.Builder(ClassShowRecord.this)
                        .setTitle("警告")
                        .setMessage("确定要清空所有路测数据？\r\n一旦删除，将无法恢复!")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {//删除数据
                                clearRecord();
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .show();
            }
        });
    }
    /**
     * 创建数据库
     */
    public void createDB(){
        try {
            // If opening throws, db keeps whatever it held before (null on the first call) and the
            // error is only logged, so callers must check db themselves.
            db = SQLiteDatabase.openOrCreateDatabase(recordDbPath, null);
            Log.e("DB path", db.getPath());
            // A failure creating the table is logged separately and leaves the opened db in place.
            try{
                // The column order id, LAC, CID, SDATE, STIME, LAT, LNG matters: insertRecord
                // reads select * results by index 0, 1 and 2.
                db.execSQL("CREATE TABLE if not exists " + TABLE_NAME+" (id INTEGER PRIMARY KEY AUTOINCREMENT,"+
                        LAC+" text not null, "+
                        CID+" text not null,"+
                        DATE+" text not null, "+
                        TIME+" text not null,"+
                        LAT+" text ,"+
                        LNG+" text );");
            }catch(SQLException sqlex){
                Log.v("db", "createDB()err:" + sqlex.toString());
            }
        } catch (Exception e) {
            Log.v("db", "createDB()err:" + e.toString());
            return;
        }
    }
    /**
     * 在本地创建找不到的信令数据记录本
     */
    public void insertRecord(String lac, String cid,String sDate,String sTime,String lat,String lng){
        // Three steps over the same db: skip exact duplicates, drop a suspect last row after a LAC
        // change, then insert; db is closed at the end of the insert step.
        Cursor c=null,cLac;
        String checkSql="select * from "+TABLE_NAME+" where "+LAC+"=? and "+CID+"=? and "+DATE+"=? and "+TIME+"=?";
        try{
            Log.v("db", "method:insertRecord;checkSql="+checkSql);
            // A row counts as a duplicate only when LAC, CID, date and time all match; latitude
            // and longitude are not compared. A query error is logged and insertion continues.
            c=db.rawQuery(checkSql, new String[]{String.valueOf(lac), String.valueOf(cid), String.valueOf(sDate), String.valueOf(sTime)});
            c.moveToFirst();
            Log.v("db", "insertRecord 第一步，查询是否有重复getCount="+String.valueOf(c.getCount()));
            if(c.getCount()>0){//如果有重复，则直接返回
                Log.v("db", "有重复记录，直接返回（不插入）"+checkSql);
                return;
            }
        }catch(SQLException sqlex){
            Log.v("db","查询重复记录出错"+checkSql+sqlex.toString());
        }finally {
            if(c!=null){
                c.close();
            }
        }
        /*第二步（主要功能）检查LAC切换时产生的偏差记录，从数据库读取最后一条记录，
        * 如果最新进入的LAC和上一条LAC不同
        * 则认为发生LAC切换，则保留最新进入的LAC
        * 并删除LAC切换时产生偏差的最后入库的CID记录
        */
        cLac=null;
        try{
            String chekLacSql="select * from "+TABLE_NAME+" order by id desc limit 0,1";
            Log.v("db","chekLacSql="+chekLacSql);
            cLac=db.rawQuery(chekLacSql, null);
            cLac.moveToFirst();
            Log.v("DB", "第二步：查询最后一条记录getCount="+String.valueOf(cLac.getCount()));
            if(cLac.getCount()>0){
                // Index 1 is LAC and index 2 is CID. Example: the last row has LAC 1001, CID 5. A
                // new lac 1002 with cid 5 or an empty cid deletes that last row before the insert.
                // A new lac 1002 with cid 6, or a new row keeping LAC 1001, leaves it.
                if(cLac.getString(1).contentEquals(lac) == false){//修复LAC切换时修改为之前LAC的记录（如果不同，则说明LAC切换修改）
                    Log.v("DB", "第二步，跨LAC检查纠错-LAC不同"+cLac.getCount());
                    if(cLac.getString(2).contentEquals(cid)==true||cid.isEmpty()){
                        Log.v("DB", "第二步，跨LAC检查纠错-LAC不同,CID相同"+cLac.getCount());
                        // The id comes from column 0 of the last row, so exactly that one row is
                        // removed.
                        String deleteLac="delete from " + TABLE_NAME + " where id="+cLac.getString(0).toString();//探索删除本条记录
                        db.execSQL(deleteLac);
                        Log.v("DB", "deleteLac执行:"+deleteLac);
                    }
                }
                if(cLac != null){
                    cLac.close();
                }
            }
        }catch(SQLException sqlex){
            Log.v("db","第二步：删除LAC更换的偏差记录出错"+"select * from "+TABLE_NAME+" order by id desc limit 0,1"+sqlex.toString());
        }finally {
            if(cLac!=null){
                cLac.close();
            }
        }
        //第三步：添加新入的LAC和CID记录
        String strSql="insert into "+TABLE_NAME+" ("+LAC+", "+CID+", "+DATE+", "+
                TIME+","+
                LAT+", "+LNG+") values(?,?,?,?,?,?);";
        Log.v("db", "第三步insert sql:"+strSql);
        try{
            if(c!=null){
                c.close();
            }
            if(cLac != null){
                cLac.close();
            }
            // String.valueOf stores a null argument as the text null rather than SQL NULL, so LAT
            // and LNG hold text even when no position is passed.
            db.execSQL(strSql, new Object[]{String.valueOf(lac), String.valueOf(cid), String.valueOf(sDate),
                    String.valueOf(sTime), String.valueOf(lat), String.valueOf(lng)});
        }catch(SQLException sqlex){
            Log.v("db", "第三步insert sql出错"+strSql+sqlex.toString());
        }finally{
            // After this close, the next insertRecord call or display query needs db reopened
            // through createDB; the duplicate return earlier leaves db open.
            db.close();
        }
    }

    /**
     *清空所有的日志数据
     *
     */
    public void clearRecord(){
        try{
            if(db.isOpen() == false){
                createDB();
            }
            // Deletes every row but keeps the table and its AUTOINCREMENT counter, so new ids
            // continue past the old maximum.
            db.execSQL("delete from " + TABLE_NAME );
            // The grid is reloaded against the now empty table before finally closes db.
            table.gvReadyTable("select SDATE as 日期,STIME as 时间,LAC,CID from RECORD order by id DESC", db);//设置查询语句并准备
            table.gvUpdatePageBar("select count(*) from (select id from RECORD LIMIT 0,239)", db);//更新总页数
            table.LoadTable(0);//加载第一页内容
        }catch (SQLException e){
            if(db.isOpen()){
                db.close();
            }
        }
        finally {
            if(db.isOpen()){
                db.close();
            }
        }
    }
    @Override
    protected void onDestroy() {
        // db is null if the first open failed, so it is checked before isOpen.
        if(db != null && db.isOpen()){
            db.close();
        }
        super.onDestroy();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true without adding items leaves the options menu empty.
        return true;
    }
}
