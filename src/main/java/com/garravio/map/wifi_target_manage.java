/*
 * Lists every saved target from the alarmWifiTarget table in alarm.db, newest id first, as rows
 * inflated into a vertical layout. Tapping a row opens wifi_target_manage_add with that row's
 * values in a "bundle" extra, and the title-bar add action opens the same screen with no extra.
 * The list is rebuilt from the database in onCreate and again in onRestart, so changes made on the
 * edit screen appear on return. Each build opens the database, ensures the table exists, reads it
 * and closes it, so no connection is held between builds.
 */
package com.garravio.map;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.xuexiang.xui.widget.actionbar.TitleBar;
import com.xuexiang.xui.widget.spinner.materialspinner.MaterialSpinner;
import com.xuexiang.xui.widget.textview.supertextview.SuperTextView;

public class wifi_target_manage extends Activity {
    private MaterialSpinner spinner;
    private EditText tvMac;
    private EditText tvRemark;
    private SuperTextView tvIsActived;
    private ArrayAdapter<String> adapter;
    private TitleBar mTitleBar;
    /**
     * Set on each build to alarm.db under the app's external files directory, the same path the
     * edit screen computes, so both screens share one file.
     */
    public String dbPath;
    /** The targets table, also made by the screens that write or read it before this list has run. */
    static final String CREATE_TABLE_SQL = "CREATE TABLE if not exists alarmWifiTarget (target_type text,target_mac text,target_remark text,bTarget_alarm_is_active boolean DEFAULT true,id integer PRIMARY KEY AUTOINCREMENT)";

    /**
     * Open only while initDatabase runs and closed at its end.
     */
    public  SQLiteDatabase db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_target_manage);
        initTitleBar();
        initDatabase();
    }

    @Override
    protected void onRestart() {
        // onRestart runs when this screen comes back after being stopped, for example after the
        // edit screen finishes, so the rebuild picks up inserts, updates and deletes made there.
        super.onRestart();
        initDatabase();
    }

    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titilebar_wifi_target_manage);
        mTitleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }).setCenterClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        }).addAction(new TitleBar.ImageAction(R.drawable.actionbar_add_icon) {
            @Override
            public void performAction(View view) {
                // No bundle is attached, so the edit screen opens in insert mode with delete
                // disabled.
                Log.v("dbWifi", "start new content wifi_target_manage_add");
                Intent intent = new Intent();
                intent.setClass(com.garravio.map.wifi_target_manage.this, com.garravio.map.wifi_target_manage_add.class);
                startActivity(intent);
            }
        });
    }



    /**
     * Opens or creates the database, makes sure the table exists, then clears the layout and adds
     * one clickable row per stored target before closing the cursor and database.
     */
    private void initDatabase() {
        dbPath = getExternalFilesDir("")+"/alarm.db";
        Log.v("dbWifi","AlarmDb try to open=="+dbPath);
        // Reset first so the check in finally can tell whether opening succeeded.
        db = null;


        try {

            db = SQLiteDatabase.openOrCreateDatabase(dbPath,null);
            String sql=CREATE_TABLE_SQL;
            Log.v("dbWifi","create table sql=="+sql);
            // Creating the table before the select keeps the query from failing on a freshly
            // created file.
            db.execSQL(sql);
            Log.v("dbWifi","create table success");


        }catch (SQLException err) {
            Log.v("dbWifi", "create alarm err:" + err.toString());
        }finally {
            // When opening failed, nothing is cleared or rebuilt and the rows from the previous
            // build stay on screen.
            if(db==null){
                return;
            }
            // select * returns columns in table order: type, mac, remark, active flag, id; the
            // indices 0 to 4 read below depend on that order.
            Cursor cur=db.rawQuery("select * from alarmWifiTarget order by id desc",null);
            Log.v("dbWifi","readConfig 记录数量:"+cur.getCount());

            LinearLayout linearLayout_wifi_target_manage=(LinearLayout) wifi_target_manage.this.findViewById(R.id.linearLayout_wifi_target_manage);
            // Clears the items from the previous build so onRestart does not append
            // duplicates, nor keep a deleted last target.
            linearLayout_wifi_target_manage.removeAllViews();
            // With no rows, the layout stays empty after the clear above.
            if(cur.getCount()>0){

                cur.close();
                // The counting cursor is closed and the same query runs again, so iteration starts
                // before the first row.
                cur=db.rawQuery("select * from alarmWifiTarget order by id desc",null);

                while(cur.moveToNext()){

                    Log.v("dbWifi","cur.getString(0):"+cur.getString(0));
                    Log.v("dbWifi","cur.getString(1):"+cur.getString(1));
                    Log.v("dbWifi","cur.getString(2):"+cur.getString(2));
                    Log.v("dbWifi","cur.getString(3):"+cur.getString(3));


                    LinearLayout linearLayoutItem = new LinearLayout(this);
                    linearLayoutItem.setLayoutParams(new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT));
                    linearLayoutItem=(LinearLayout) getLayoutInflater().inflate(R.layout.wifi_target_manage_list_item,null);

                    SuperTextView super_open_historic_paly_list_item=(SuperTextView) linearLayoutItem.findViewById(R.id.superTextView_wifi_target_list_item) ;
                    // Captured as final locals so each row's click listener sends that row's own
                    // values rather than those of the last row read.
                    final String tmp_target_type=cur.getString(0).toString();
                    final String tmp_target_mac=cur.getString(1).toString();
                    final String tmp_target_remark=cur.getString(2).toString();
                    final String bTarget_alarm_is_active=cur.getString(3).toString();
                    // The integer id is read as text, passed on as tmp_id, and parsed back to an
                    // int when the edit screen runs its update.
                    final String tmp_id=cur.getString(4).toString();
                    // The type label compared here is the one that selects spinner index 0 on the
                    // edit screen; it gets the phone icon, and any other type gets the wifi icon.
                    if(tmp_target_type.contentEquals("手机终端")){
                        super_open_historic_paly_list_item.setLeftIcon(getResources().getDrawable(R.drawable.phone_48x));
                    }else{
                        super_open_historic_paly_list_item.setLeftIcon(getResources().getDrawable(R.drawable.wifi_48x));
                    }
                    super_open_historic_paly_list_item.setLeftBottomString(tmp_target_mac);
                    super_open_historic_paly_list_item.setLeftTopString(tmp_target_remark);

                    // The edit screen stores the flag as String.valueOf of a boolean, so only the
                    // exact text "true" shows the checked state.
                    if(bTarget_alarm_is_active.contentEquals("true")){
                        super_open_historic_paly_list_item.setRightTvDrawableLeft(getResources().getDrawable(R.drawable.wifi_target_check));
                        super_open_historic_paly_list_item.setRightString("已启用");
                    }else{
                        super_open_historic_paly_list_item.setRightTvDrawableLeft(getResources().getDrawable(R.drawable.wifi_target_uncheck));
                        super_open_historic_paly_list_item.setRightString("未启用");
                    }

                    Log.v("dbWifi","run 297");

                    super_open_historic_paly_list_item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            Intent intent = new Intent();
                            intent.setClass(wifi_target_manage.this, wifi_target_manage_add.class);
                            Bundle tmp = new Bundle();

                            // These keys must match the ones initBundle reads on the edit screen.
                            tmp.putString("target_type", tmp_target_type);
                            tmp.putString("tmp_target_mac", tmp_target_mac);
                            tmp.putString("tmp_target_remark", tmp_target_remark);
                            tmp.putString("bTarget_alarm_is_active", bTarget_alarm_is_active);
                            tmp.putString("tmp_id", tmp_id);

                            intent.putExtra("bundle", tmp);
                            startActivity(intent);
                        }
                    });

                    // Rows are appended in cursor order, so the highest id ends up at the top.
                    linearLayout_wifi_target_manage.addView(linearLayoutItem);


                }
            }

            if(cur!=null){
                // Closing both here means the file is not held open while the screen is idle; the
                // next build opens it again.
                cur.close();
                db.close();
            }else{
                db.close();
            }
        }


    }

    @Override
    protected void onResume(){
        super.onResume();
    }

}
