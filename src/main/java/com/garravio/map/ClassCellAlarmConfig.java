/*
 * Edits a single stored row of alarm settings, four check boxes and two text fields, kept in a
 * SQLite file alarm.db in the app's database directory. On start, readConfig opens or creates the
 * database and table, inserts a default row when the table is empty, and loads the first row into
 * the fields and widgets. The save button calls saveConfig, which copies widget state into the
 * same fields and updates the row with id 1. A successful save shows a dialog whose button ends
 * the process so the settings apply on the next start. Each method opens and closes the shared db
 * itself.
 */
package com.garravio.map;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.xuexiang.xui.widget.actionbar.TitleBar;
import com.xuexiang.xui.widget.button.ButtonView;

public class ClassCellAlarmConfig extends Activity {

	private CheckBox chkAlarmSwitch;
	private CheckBox chkAlarmChangeLac;
	private CheckBox chkAlarmTargetLac;
	private CheckBox chkAlarmTargetCid;
	private TextView tvAlarmLac;
	private TextView tvAlarmCid;
	private ButtonView btnSaveConfig;
	
	public SQLiteDatabase db;
	/**
	 * Replaced in onCreate by the path from getDatabasePath before readConfig uses it.
	 */
	public String dbPath = "/data/data/com.garravio.map/databases/alarm.db";//默认文件位置
	private Boolean bAlarmSwitch = false;
	private Boolean bAlarmChangeLac = false;
	private Boolean bAlarmTargetLac = false;
	private Boolean bAlarmTargetCid = false;
	private String tAlarmLac = "";
	private String tAlarmCid = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cell_alarm);
        // Must run before readConfig, which opens this path.
        dbPath = getDatabasePath("alarm.db").getPath();
		chkAlarmSwitch = findViewById(R.id.chkAlarmSwitch);
		chkAlarmChangeLac = findViewById(R.id.chkAlarmChangeLac);
		chkAlarmTargetLac = findViewById(R.id.chkAlarmTargetLac);
		chkAlarmTargetCid = findViewById(R.id.chkAlarmTargetCid);
		tvAlarmLac = findViewById(R.id.txtAlarmLac);
		tvAlarmCid = findViewById(R.id.txtAlarmCid);

        //初始化头部按钮栏
        initTitleBar();
        initBtnSaveConfig();
        readConfig();
    }

    TitleBar mTitleBar;

    private void initTitleBar() {
        //初始化标题栏及设置标题栏
        mTitleBar = (TitleBar) findViewById(R.id.titilebar_GongMoLTE_Alarm_Config);
        //设置左边按钮监听
        mTitleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Result code 20 goes back to the caller, as after a successful save.
                setResult(20);
	            finish();
            }
        });
        //设置中间标题监听
        mTitleBar.setCenterClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }
    
    private void readConfig()//读取配置
	{
		Log.v("db","AlarmDb try to open=="+this.dbPath);
		boolean createFailed = false;
		try
		{
			db = SQLiteDatabase.openOrCreateDatabase(this.dbPath, null);
			// SQLite stores the boolean columns as whatever value is written; the first row
			// inserted gets id 1, the row saveConfig updates.
			String createTableSql="CREATE TABLE if not exists alarm (bAlarmSwitch boolean DEFAULT false,bAlarmChangeLac boolean DEFAULT false,bAlarmTargetLac boolean DEFAULT false,bAlarmTargetCid boolean DEFAULT false,tAlarmLac text,tAlarmCid text,id integer PRIMARY KEY AUTOINCREMENT)";
			Log.v("db","create table sql=="+createTableSql);
			db.execSQL(createTableSql);
		} catch (SQLException e)
		{
			Log.v("db","create alarm err:"+e.toString());
			createFailed = true;
		} finally
		{
			// When opening or table creation failed, the widgets keep their defaults and nothing
			// is read.
			if (createFailed) {
				if (db != null && db.isOpen()) db.close();
				return;
			}
			// An empty table gets one default row so the read below always has a first row to
			// load.
			Cursor c=db.rawQuery("select * from alarm",null);
			Log.v("db","readConfig 记录数量:"+c.getCount());
			if(c.getCount()==0)
			{
				try
				{
					// The defaults are stored as the text 'false', which later reads as unchecked
					// because only "1" counts as checked.
					String insertSql = "insert into alarm (bAlarmSwitch,bAlarmChangeLac,bAlarmTargetLac,bAlarmTargetCid,tAlarmLac,tAlarmCid) values ('false','false','false','false','26557,21542','13979,44342')";
					Log.v("db","insert into first sql:"+insertSql);
					db.execSQL(insertSql);
					c.close();
				}
				catch (SQLException e)
				{
			    	Log.v("db","insert into first err:"+e.toString());
		    	}				
				c.close();
			}
			if(c!=null) c.close();
			// The query is rerun so the cursor includes any row just inserted; only the first row
			// is read.
			c = db.rawQuery("select * from alarm", null);
			c.moveToFirst();
			// After a save, ContentValues binds Boolean as 1 or 0, so a checked box reads back as
			// "1" and maps to true.
			if(c.getString(0).contentEquals("1"))
			{
				this.bAlarmSwitch=true;
			}
			if(c.getString(1).contentEquals("1"))
			{
				this.bAlarmChangeLac=true;
			}
			if(c.getString(2).contentEquals("1"))
			{
				this.bAlarmTargetLac=true;
			}
			if(c.getString(3).contentEquals("1"))
			{
				this.bAlarmTargetCid=true;
			}
			this.tAlarmLac=c.getString(4);
			// Replaces full-width commas with ASCII commas, so lists typed with either separator
			// load the same way.
			this.tAlarmLac=this.tAlarmLac.replace("，",",");
			this.tAlarmCid=c.getString(5);
			this.tAlarmCid=this.tAlarmCid.replace("，",",");
			if(c!=null) c.close();
			db.close();/*数据库关闭*/
		}
		Log.v("db","bAlarmSwitch:"+this.bAlarmSwitch+"bAlarmChangeLac"+this.bAlarmChangeLac+"bAlarmTargetLac"+this.bAlarmTargetLac+"bAlarmTargetCid"+this.bAlarmTargetCid);
		// When opening failed earlier, the fields still hold false and empty text, so the widgets
		// show those.
		chkAlarmSwitch.setChecked(this.bAlarmSwitch);
		chkAlarmChangeLac.setChecked(this.bAlarmChangeLac);
		chkAlarmTargetLac.setChecked(this.bAlarmTargetLac);
		chkAlarmTargetCid.setChecked(this.bAlarmTargetCid);
		tvAlarmLac.setText(this.tAlarmLac);
		tvAlarmCid.setText(this.tAlarmCid);
		return;
	}

	private void saveConfig()//保存配置
	{
		Log.v("db","AlarmDb try to save=="+this.dbPath);
        try
		{
			db = SQLiteDatabase.openOrCreateDatabase(this.dbPath, null);
			// The fields are refreshed from the widgets first so they match what is written.
			this.bAlarmSwitch=this.chkAlarmSwitch.isChecked();
			this.bAlarmChangeLac=this.chkAlarmChangeLac.isChecked();
			this.bAlarmTargetLac=this.chkAlarmTargetLac.isChecked();
			this.bAlarmTargetCid=this.chkAlarmTargetCid.isChecked();
			this.tAlarmLac=this.tvAlarmLac.getText().toString();
			this.tAlarmCid=this.tvAlarmCid.getText().toString();
			ContentValues saveContent=new ContentValues();
			saveContent.put("bAlarmSwitch", this.bAlarmSwitch);
			saveContent.put("bAlarmChangeLac", this.bAlarmChangeLac);
			saveContent.put("bAlarmTargetLac", this.bAlarmTargetLac);
			saveContent.put("bAlarmTargetCid", this.bAlarmTargetCid);
			saveContent.put("tAlarmLac", this.tAlarmLac);
			saveContent.put("tAlarmCid", this.tAlarmCid);
			Log.v("db","AlarmDb try to saveContent=="+saveContent.toString());
			
			// Only the row with id 1 is updated; reNum is the changed-row count, so 0 means that
			// row is missing and the failure toast is shown.
			int reNum=db.update("alarm", saveContent, "id=?", new String[] {"1"});
			if(reNum!=0) 
			{
				Toast.makeText(ClassCellAlarmConfig.this,"保存报警设置成功，需重启软件生效", Toast.LENGTH_SHORT).show();
				AlertDialog alertDialog = new AlertDialog.Builder(this).
						setTitle("布谷鸟").
						setMessage("保存报警设置成功，需重启软件生效，点击确定后将自动关闭").
						setNegativeButton("确定", new DialogInterface.OnClickListener() {
			        		
			        		@Override
			        		public void onClick(DialogInterface dialog, int which)
							{
								// Ends the whole app process so the saved settings are loaded on
								// the next launch.
								android.os.Process.killProcess(android.os.Process.myPid());//此功能为结束整个响应进程
			        		}
			        	}).
						show();
				// Not cancelable, so the dialog can only be closed with its button.
				alertDialog.setCancelable(false);
				setResult(20);
			}
			else Toast.makeText(ClassCellAlarmConfig.this,"保存报警设置失败！请检查数据库路径!!!", Toast.LENGTH_SHORT).show();
		} 
		catch (SQLException e) 
		{	
			Log.v("db",e.toString());
		}
		finally
		{
			// Closed in finally so the database is released whether the update succeeds or throws.
			db.close();/*数据库关闭*/
		}
	}

	private void initBtnSaveConfig() {
		btnSaveConfig = (ButtonView) findViewById(R.id.btnAlarmSaveConfig);
		btnSaveConfig.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveConfig();
			}
		});
	}


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true shows an options menu, though none is inflated here.
        return true;
    }
}
