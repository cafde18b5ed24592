/*
 * Shows the RECORD table of a SQLite database kept at cuckoo/record.db under external storage in a
 * paged DBGVTable, newest rows first, with back, previous-page, refresh and clear-all buttons.
 * createDB opens or creates the database and table and stores the handle in db, which every query
 * shares; onCreate finishes the activity if db stays null. Each reload repeats the same three
 * table calls in order: gvReadyTable with the select, gvUpdatePageBar with the count query, then
 * LoadTable with a page index. Handlers that reuse db reopen it through createDB first when it is
 * closed, because clearRecord and insertRecord close it when done.
 */
package com.garravio.map;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class ClassShowRecordPageNo extends Activity {
	DBGVTable table;

	int id_2;
	public SQLiteDatabase db;
	Button mBtnBack;
	Button mBtnClearLog;
	Button mBtnPageLast, mBtnPageNext, mBtnDbRefresh;
	TextView txtPageLastNext;
	/**
	 * Zero-based page index, last set by the page switch listener and decremented by the
	 * previous-page button.
	 */
	int PageNum = 0;
	int PageCount = 0;
	/**
	 * Table and column names used to build the CREATE TABLE statement in createDB; the select
	 * strings spell the same names out literally.
	 */
	private final static String TABLE_NAME = "RECORD"; // 表名
	private final static String LNG = "LNG";
	private final static String LAT = "LAT";
	private final static String TIME = "STIME";
	private final static String DATE = "SDATE";
	private final static String CID = "CID";
	private final static String LAC = "LAC";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dblistshow);
		table = new DBGVTable(ClassShowRecordPageNo.this);

		table.gvSetTableRowCount(12);
		createDB();
		// createDB only logs its errors and leaves db unset when opening fails, so this null check
		// is the only signal to stop before any query runs.
		if (db == null) {
			Toast.makeText(ClassShowRecordPageNo.this, "数据库打开失败",
					Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		// In the count query passed to gvUpdatePageBar next, the inner LIMIT 0,239 caps the count:
		// with 500 rows in RECORD it yields 239 rather than 500.
		table.gvReadyTable(
				"select SDATE as 日期,STIME as 时间,LAC,CID from RECORD order by id DESC",
				db);
		// 初始化表格
		table.gvUpdatePageBar("select count(*) from (select id from RECORD LIMIT 0,239)",
				 db);
		// Page index 0 holds the newest rows, since the select orders by id descending.
		table.LoadTable(0);
		// 把表格加在布局中
		LinearLayout layout = (LinearLayout) findViewById(R.id.layoutShowRecordTop);
		layout.addView(table);
		// 利用本方法，设定表格显示的位置（例如居中显示）
		layout.refreshDrawableState();
		// 设置单击回调处理事件

		table.setTableOnClickListener(new DBGVTable.OnTableClickListener() {

			@Override
			public void onTableClickListener(int row, int col, Cursor cursor) {
			}
		});
		table.setOnPageSwitchListener(new DBGVTable.OnPageSwitchListener() {

			@Override
			public void onPageSwitchListener(int CurrentPage, int TotalPages) {
				// Keeps PageNum in step with the table's own paging so the previous-page button
				// steps back from the page actually shown; CurrentPage is zero-based, hence the +1
				// in the message.
				PageNum = CurrentPage;
				String str = "共有" + String.valueOf(TotalPages) + "页， 当前为第"
						+ String.valueOf(CurrentPage + 1)
						+ "页\r\n更多数据请下载SD卡\\cuckoo\\record.db";
				Toast toast = Toast.makeText(ClassShowRecordPageNo.this, str,
						Toast.LENGTH_SHORT);// 显示Toast
				toast.show();

			}
		});
		initBtnBack();
		initBtnPageLastNext();
		initBtnClearAllData();
		initBtnDbRefresh();
	}

	private void initBtnPageLastNext() {
		mBtnPageLast = (Button) findViewById(R.id.btnDbLastPage);
		mBtnPageLast.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Steps back one page and clamps at 0, so pressing it on the first page just
				// reloads page 0.
				PageNum--;
				if(PageNum<0)
				{ PageNum=0;}
				// db may have been closed by clearRecord or insertRecord; createDB replaces the
				// handle before the reload.
				if(!db.isOpen())
				createDB();
					 
					table.gvReadyTable(
							"select SDATE as 日期,STIME as 时间,LAC,CID from RECORD order by id DESC",
							db);
					// 初始化表格
					table.gvUpdatePageBar(
							"select count(*) from (select id from RECORD LIMIT 0,239)",
							 db);
					table.LoadTable(PageNum);

			}

		});
	}

	private void initBtnBack() {
		mBtnBack = (Button) findViewById(R.id.btnDbShowBack);
		mBtnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}

		});
	}

	private void initBtnDbRefresh() {
		mBtnDbRefresh = (Button) findViewById(R.id.btnDbRefresh);
		mBtnDbRefresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
			// Any failure while reopening or reloading is caught and shown as a toast instead of
			// ending the activity.
			try
			{
				if(!db.isOpen())
				createDB();
				table.gvReadyTable(
						"select SDATE as 日期,STIME as 时间,LAC,CID from RECORD order by id DESC",
						db);
				// 初始化表格
				table.gvUpdatePageBar(
						"select count(*) from (select id from RECORD LIMIT 0,239)",
						 db);
				// Refresh always returns to page 0, the newest rows.
				table.LoadTable(0);
			
				String str = "已更新为最新路测记录列表!";
					Toast toast = Toast.makeText(ClassShowRecordPageNo.this, str,
							Toast.LENGTH_SHORT);// 显示Toast
					toast.show();	
			}
			catch(Exception ex)
			{
	
					String str = "刷新出错:"+ex.toString();
					Toast toast = Toast.makeText(ClassShowRecordPageNo.this, str,
							Toast.LENGTH_SHORT);// 显示Toast
					toast.show();	
				
			}
			
			}

		});
	}

	private void initBtnClearAllData() {
		mBtnClearLog = (Button) findViewById(R.id.btnDbShowClear);
		mBtnClearLog.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Nothing is deleted until the positive button is chosen; the negative button only
				// dismisses the dialog.
				new AlertDialog.Builder(ClassShowRecordPageNo.this)
						.setTitle("警告")
						.setMessage("确定要清空所有路测数据？\r\n一旦删除，将无法恢复!")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										clearRecord();

									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
									}
								}).show();
			}

		});
	}

	/**
	 * Builds the path, creates the cuckoo folder, opens or creates record.db and stores the handle
	 * in db. CREATE TABLE if not exists leaves existing rows untouched on repeated calls, and the
	 * AUTOINCREMENT id gives the newest row the highest id, which the id DESC selects rely on.
	 * Errors are only logged, so callers must check db themselves.
	 */
	public void createDB() {
		try {
			// 在SDCard中创建数据库文件
			String recordDbPath = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/cuckoo/record.db";
			// The parent folder has to exist before the database file can be created in it.
			new java.io.File(recordDbPath).getParentFile().mkdirs();

			db = SQLiteDatabase.openOrCreateDatabase(recordDbPath, null);
			Log.e("DB path", db.getPath());
			try {
				db.execSQL("CREATE TABLE if not exists "
						+ TABLE_NAME
						+ " (" + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
						+ LAC + " text not null, " + CID
						+ " text not null,"
						+ DATE + " text not null, " + TIME
						+ " text not null," + LAT + " text ," + LNG + " text "
						+ ");");
			} catch (android.database.SQLException ex) {
				Log.v("db", "createDB()err:" + ex.toString());
			}
		} catch (Exception ex) {
			Log.v("db", "createDB()err:" + ex.toString());
		}
	}

	/**
	 * Adds one row in three steps sharing the cursor chekLacCs: skip if an identical LAC, CID,
	 * SDATE, STIME row exists, possibly delete the newest row, then insert. Once the insert step
	 * is reached, db is closed in its finally whether the insert succeeds or fails, so later users
	 * of db must reopen it.
	 */
	public void insertRecord(String lac, String cid, String date, String time,
			String lat, String lng) {
		String checkSql = "select * from RECORD where LAC=? and CID=? and SDATE=? and STIME=?";
		Cursor chekLacCs = null;
		// 第一步：先获取打点记录是否有重复，如果有则不再记录
		try {
			Log.v("db", "method:insertRecord;checkSql=" + checkSql);
			// Values are bound as arguments; String.valueOf turns a null argument into the text
			// null.
			chekLacCs = db.rawQuery(checkSql, new String[] { String.valueOf(lac),
					String.valueOf(cid), String.valueOf(date), String.valueOf(time) });
			chekLacCs.moveToFirst();
			Log.v("db", "insertRecord 第一步，查询是否有重复" + "getCount="
					+ chekLacCs.getCount());
			// 判断是否有重复记录，
			// 如果有记录，跳过
			if (chekLacCs.getCount() > 0) {
				// A duplicate ends the method here, before step two, so the newest row is left as
				// is and db stays open.
				Log.v("db", "有重复记录，直接返回（不插入）" + checkSql);
				// 关闭连接到SQLiteDatabase的Cursor对象
				if (chekLacCs != null)
					chekLacCs.close();

				return;
			} else {
				// 关闭光标
				if (chekLacCs != null)
					chekLacCs.close();
			}

		} catch (SQLException ex) {
			// A failed duplicate check is only logged and the method goes on to steps two and
			// three.
			Log.v("db", "查询重复记录出错" + checkSql + ex.toString());
		} finally {
			if (chekLacCs != null)
				chekLacCs.close();
		}

		// 第二步：检查最后一条打点记录，如果LAC不同，且CID相同或为空，则删除这条打点数据
		try {
			String chekLacSql = "select * from RECORD order by id desc limit 0,1";
			Log.v("db", "chekLacSql=" + chekLacSql);
			chekLacCs = db.rawQuery(chekLacSql, null);
			chekLacCs.moveToFirst();
			Log.v("DB", "第二步：查询最后一条记录" + "getCount=" + chekLacCs.getCount());
			if (chekLacCs.getCount() > 0) {

				// Columns 0, 1 and 2 are id, LAC and CID in CREATE TABLE order. Example: newest
				// row LAC 100, CID 7 and a call with lac 200 and cid 7, or an empty cid, deletes
				// that newest row by id before the new one is inserted; with lac 100 nothing is
				// deleted.
				if (!chekLacCs.getString(1).contentEquals(lac)) {
					Log.v("DB", "第二步，跨LAC检查纠错-LAC不同" + chekLacCs.getCount());

					if (chekLacCs.getString(2).contentEquals(cid) || cid.isEmpty()) {
						Log.v("DB", "第二步，跨LAC检查纠错-LAC不同,CID相同" + chekLacCs.getCount());

						String deleteLac = "delete from RECORD where id="
								+ chekLacCs.getString(0).toString();
						db.execSQL(deleteLac);

						Log.v("DB", "deleteLac执行:" + deleteLac);
					}
				}
				// 关闭连接到SQLiteDatabase的Cursor对象
				if (chekLacCs != null)
					chekLacCs.close();
			}
		} catch (android.database.SQLException ex) {
			Log.v("db", "第二步：删除LAC更换的偏差记录出错" + "select * from RECORD order by id desc limit 0,1"
					+ ex.toString());
		} finally {
			if (chekLacCs != null)
				chekLacCs.close();
		}

		// 第三步：没有重复记录时插入数据
		String insertSql = "insert into RECORD (" + "LAC, " + "CID, " + "SDATE, " + "STIME,"
				+ "LAT, " + "LNG) values(?,?,?,?,?,?);";
		Log.v("db", "第三步insert sql:" + insertSql);
		try {
			// 关闭连接到SQLiteDatabase的Cursor对象
			if (chekLacCs != null)
				chekLacCs.close();
			// 关闭连接到SQLiteDatabase的Cursor对象
			if (chekLacCs != null)
				chekLacCs.close();
			// LAT and LNG allow null in the schema, but String.valueOf stores a null argument as
			// the text null.
			db.execSQL(insertSql, new Object[] { String.valueOf(lac), String.valueOf(cid),
					String.valueOf(date), String.valueOf(time), String.valueOf(lat),
					String.valueOf(lng) });
		} catch (android.database.SQLException ex) {
			Log.v("db", "第三步insert sql出错" + insertSql + ex.toString());
			return;
		} finally {
			// Runs after both success and failure of the insert, leaving db closed.
			db.close();
		}
	}

	/**
	 * Reopens db if needed, deletes every row, reloads page 0 of the now empty table and closes db
	 * in finally; a SQLException is dropped without any message.
	 */
	public void clearRecord() {
		try {
			if(!db.isOpen())
			createDB();

			db.execSQL("delete from RECORD");

			table.gvReadyTable(
					"select SDATE as 日期,STIME as 时间,LAC,CID from RECORD order by id DESC",
					db);
			// 初始化表格
			table.gvUpdatePageBar(
					"select count(*) from (select id from RECORD LIMIT 0,239)",
					 db);
			table.LoadTable(0);

		} catch (android.database.SQLException ex) {

		} finally {
			if (db.isOpen()) {
				db.close();
			}
		}

	}

	@Override
	protected void onDestroy() {
		// db is null when createDB failed, and may already be closed by clearRecord or
		// insertRecord.
		if (db != null && db.isOpen()) {
			db.close();
		}
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

}
