/*
 * Lists the RECORD table page by page in a ListView through a SimpleCursorAdapter, 15 rows per
 * page, newest first. The database comes from ClassMySqlliteOpenHelp built over a DatabaseContext;
 * query computes the page count once, then loads one page with an offset,count limit and updates
 * the page label and the adapter. The previous and next buttons wrap between page 1 and the last
 * page, and the clear button deletes all rows after confirmation and closes the screen.
 */
package com.garravio.map;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.xuexiang.xui.widget.actionbar.TitleBar;
import com.xuexiang.xui.widget.button.ButtonView;
import com.xuexiang.xui.widget.textview.supertextview.SuperTextView;

public class ClassShowRecordPageNoListView extends Activity {

	TitleBar mTitleBar;
	DBGVTable table;

	int id_2;
	public SQLiteDatabase db;
	ButtonView mBtnBack;
	ButtonView mBtnClearLog;
	ButtonView mBtnPageLast, mBtnPageNext, mBtnDbRefresh;
	TextView txtPageLastNext;
	int PageNum = 1;
	int PageCount = 0;
	private final static String TABLE_NAME = "RECORD";
	private final static String LNG = "LNG";
	private final static String LAT = "LAT";
	private final static String TIME = "STIME";
	private final static String DATE = "SDATE";
	private final static String CID = "CID";
	private final static String LAC = "LAC";
	public static final String DataName = "record";
	public static final String TableName = "RECORD";
	private ListView listDbView = null;
	private SuperTextView textPage = null;
	private ListAdapter adapter;
	private ListAdapter adapterTitle;
	private ClassMySqlliteOpenHelp mMySQLiteOpenHelper = null;
	private SQLiteDatabase mSqLiteDatabase = null;
	/**
	 * limit, pageNo and pageCount drive paging; pageNo is one-based and starts on the first page
	 * that initDbList loads.
	 */
	private int limit = 15; // 每页显示条数
	private int pageNo = 1; // 当前页码
	private int pageCount = 0; // 总页数
	/**
	 * Lets query count rows only on its first call, so pageCount keeps that value for the life of
	 * the activity.
	 */
	private boolean isfirst = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dblistshowpage);

		// Any setup failure is only logged, leaving the screen with whatever was wired before it.
		try {
			DatabaseContext dbContext = new DatabaseContext(this);
			mMySQLiteOpenHelper = new ClassMySqlliteOpenHelp(dbContext);

			// 取得ListView对象:
			textPage = (SuperTextView) findViewById(R.id.txtDbPage);
			listDbView = (ListView) findViewById(R.id.listDbView);

			initTitleBar();
			initBtnBack();
			initDbList();
			initBtnPageLastNext();
			initBtnClearAllData();
			
			Toast.makeText(this,
					"小提示:\r\n路测日志保存在本程序目录下Databases文件夹内的record.db文件，您下载后可用navicat等工具查看",
					Toast.LENGTH_LONG).show();
		} catch (Exception e) {
			Log.v("Luce", e.toString());
		}
	}

	private void initTitleBar() {
		mTitleBar = (TitleBar) findViewById(R.id.titilebar_luce_record);

		mTitleBar.setLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Result code 20 is handed back to the caller before the screen closes.
				ClassShowRecordPageNoListView.this
						.setResult(20);
				ClassShowRecordPageNoListView.this.finish();
			}
		});

		mTitleBar.setCenterClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});

	
	}

	private void initDbList() {
		try {
			// Errors from loading the first page are dropped silently.
			query(1); // 显示首页

		} catch (Exception e) {

		}
	}

	/**
	 * 查询并显示数据
	 * 
	 * @param pageNo 要显示的页码，从1开始
	 */
	private void query(int pageNo) {
		mSqLiteDatabase = mMySQLiteOpenHelper.getReadableDatabase();
		Cursor cursor2 ;

		if (isfirst == true) {

			// Reads all rows only to count them and rounds up: 31 rows with limit 15 give (31 +
			// 14) / 15 = 3 pages, while an empty table gives 0, raised to 1 so the label reads
			// 1/1.
			cursor2 = mSqLiteDatabase.query(TableName,
					new String[] { "id as _id",  DATE,TIME,LAC,CID }, null,
					null, null, null, null, null);
			pageCount = Math.max(1, (cursor2.getCount() + limit - 1) / limit);
			cursor2.close();
		
			isfirst = false;
		}

		// id is aliased to _id, which SimpleCursorAdapter requires; the limit string is
		// offset,count, so page 2 gives 15,15, the 16th to 30th rows in id DESC order.
		cursor2 = mSqLiteDatabase.query(TableName, new String[] {
				"id as _id",  DATE, TIME,LAC,CID }, null, null,
				null, null, "id DESC", limit * (pageNo - 1) + "," + limit);
		// 设置当前页码
		setpageNo(pageNo);
		// 设置Adapter
		setAdapter(cursor2);
	}

	/**
	 * 设置显示当前页码
	 * 
	 * @param current 当前页码
	 */
	private void setpageNo(int current) {
		// Label reads current/total, for example 2/3.
		String str = current + "/" + pageCount;
		textPage.setCenterString(str);

	}

	/**
	 * 设置Adapter
	 * 
	 * @param Cursor 当前页的查询结果
	 */
	private void setAdapter(Cursor cursor) {
		if (cursor != null) {
			// The previous page's cursor is closed before its adapter is replaced, so old page
			// cursors are not left open.
			if (adapter != null) ((SimpleCursorAdapter) adapter).getCursor().close();
			adapter = new SimpleCursorAdapter(this, R.layout.dblistpagenoitem, cursor,
					new String[] { DATE,TIME,LAC, CID },
					new int[] {R.id.lblDbDate, R.id.lblDbTime, R.id.lblDbLac, R.id.lblDbCid });
			listDbView.setAdapter(adapter);
		}

	}

	private void initBtnPageLastNext() {
		mBtnPageLast = (ButtonView) findViewById(R.id.btnDbLastPage);
		mBtnPageLast.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Going back from page 1 wraps to the last page.
				pageNo--;
				if (pageNo < 1) {
					pageNo = pageCount;
				}
				query(pageNo);

			}

		});

		mBtnPageNext = (ButtonView) findViewById(R.id.btnDbNextPage);
		mBtnPageNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 当前页加1
				pageNo++;
				// Going past the last page wraps to page 1.
				if (pageNo > pageCount) {
					pageNo = 1;
				}
				query(pageNo);
			}

		});
	}

	private void initBtnBack() {
		mBtnBack = (ButtonView) findViewById(R.id.btnDbShowBack);
		mBtnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}

		});
	}

	private void initBtnClearAllData() {
		mBtnClearLog = (ButtonView) findViewById(R.id.btnDbShowClear);
		mBtnClearLog.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				new AlertDialog.Builder(ClassShowRecordPageNoListView.this)
						.setTitle("警告")
						.setMessage("确定要清空所有路测数据？\r\n一旦删除，将无法恢复!\r\n点击确认后程序会自动清理日志并退出路测日志。")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										clearRecord();
										// The screen closes right after clearRecord returns,
										// whether or not the delete reported an error.
										finish();
									}

								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
									}

								}).show();

			}

		});
	}

	public void clearRecord() {
		try {

			mSqLiteDatabase = mMySQLiteOpenHelper.getWritableDatabase();
			// A where clause of 1 matches every row, so all records are removed.
			mSqLiteDatabase.delete(TableName, "1", null);

		} catch (Exception ex) {

			// Failures are reported in a dialog rather than thrown to the caller.
			showDialog(this, "删除数据出错!" + ex.toString());

		}

	}

	// 新建提示对话框
	public void showDialog(Context context, String message) {
		new AlertDialog.Builder(context).setTitle("布谷鸟").setMessage(message)
				.setNegativeButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).show();

	}

	@Override
	protected void onDestroy() {
		// Releases the current page's cursor first, then the helper's database.
		if (adapter != null) ((SimpleCursorAdapter) adapter).getCursor().close();
		if (mMySQLiteOpenHelper != null) mMySQLiteOpenHelper.close();
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

}
