/*
 * Form for adding or editing one target in the alarmWifiTarget table. onCreate binds the views,
 * then reads an optional "bundle" extra. When the extra is present the form is prefilled, delete
 * is enabled and a numeric id switches saving to an update; without it, saving inserts a new row.
 * Save normalises and checks the MAC and the remark, writes the row, then finishes with RESULT_OK.
 * Delete removes every row with the loaded MAC. initUiConfig must run before initBundle and
 * initSaveOrInsert, because both use the view fields it assigns.
 */
package com.garravio.map;

import android.app.Activity;
import android.content.Intent;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.xuexiang.xui.widget.actionbar.TitleBar;
import com.xuexiang.xui.widget.button.ButtonView;
import com.xuexiang.xui.widget.spinner.materialspinner.MaterialSpinner;
import com.xuexiang.xui.widget.textview.supertextview.SuperTextView;
import com.xuexiang.xui.widget.toast.XToast;

import java.util.regex.Pattern;

public class wifi_target_manage_add extends Activity {
    private MaterialSpinner spinner;
    private EditText tvMac;
    private EditText tvRemark;
    private SuperTextView tvIsActived;
    private ButtonView btnSave;
    private ButtonView btnDelete;
    private ArrayAdapter<String> adapter;
    private TitleBar mTitleBar;
    public String dbPath;
    /**
     * Chooses the INSERT or UPDATE statement on save; it becomes false only when a bundle with a
     * non-empty id is received.
     */
    private Boolean bInsert=true;
    /**
     * Text of the row's id column as passed by the list screen; parsed to an int for the UPDATE.
     */
    private String tmp_id;

    /**
     * Opened separately for each save or delete and closed right after.
     */
    public SQLiteDatabase db;
    LinearLayout linearLayoutItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_target_manage_add);
        initTitleBar();
        // The same path the list screen uses, so both work on one database file.
        dbPath = getExternalFilesDir("")+"/alarm.db";
        initUiConfig();
        initBundle();
        initSaveOrInsert();
    }


    /**
     * Attaches the save handler. It turns the typed MAC into colon-separated hex pairs, rejects a
     * bad MAC or an empty remark with a warning, and otherwise writes the row and closes the
     * screen.
     */
    private void initSaveOrInsert() {
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.v("dbWifi","spinner.getSelectedItem().toString()"+String.valueOf(spinner.getSelectedItem().toString()));
                Log.v("dbWifi","tvMac"+tvMac.getText().toString());
                Log.v("dbWifi","tvMacLength"+tvMac.getText().toString());
                Log.v("dbWifi","tvRemark "+tvRemark.getText().toString());
                Log.v("dbWifi","bTarget_alarm_is_active "+tvIsActived.getCbisChecked()  );

                // Accept '-', full-width colon and '.' as separators
                String tmp_mac=tvMac.getText().toString();
                // Accepts several separator styles, e.g. "aa-bb-cc-dd-ee-ff" or
                // "aa.bb.cc.dd.ee.ff" both become "aa:bb:cc:dd:ee:ff".
                tmp_mac=tmp_mac.replace("-",":");
                tmp_mac=tmp_mac.replace("：",":");
                tmp_mac=tmp_mac.replace(".",":");

                Log.v("dbWifi","tvMac"+tmp_mac );
                Log.v("dbWifi","tvMacLength "+tmp_mac.length() );


                String tmp_remark=tvRemark.getText().toString();
                // Insert colons into a bare 12-digit MAC
                if(!tmp_mac.contains(":")) {
                    if(tmp_mac.length()==12){
                        tmp_mac = tmp_mac.substring(0, 2) + ":" + tmp_mac.substring(2, 4) + ":" + tmp_mac.substring(4, 6) + ":" + tmp_mac.substring(6, 8) + ":" + tmp_mac.substring(8, 10) + ":" + tmp_mac.substring(10, 12);
                    }
                }

                // The whole string must be six two-digit hex pairs joined by colons, so
                // "AA:BB:CC:DD:EE:F" or "AA:BB:CC:DD:EE:FF:00" is rejected.
                String regEx1="([A-Fa-f0-9]{2}:){5}[A-Fa-f0-9]{2}";
                boolean result=Pattern.compile(regEx1).matcher(tmp_mac).matches();

                if(tmp_mac.equals("") || !result){
                    XToast.warning(wifi_target_manage_add.this,"MAC地址输入错误").show();
                }else{
                    // The remark length is checked without trimming, so a remark made only of
                    // spaces is accepted.
                    if(tmp_remark.toString().length()==0 ||  tmp_mac==null){
                        XToast.warning(wifi_target_manage_add.this,"请输入备注名称").show();
                    }else{
                        // The MAC is stored in upper case, which the delete handler relies on when
                        // it upper-cases the loaded MAC before matching it.
                        tvMac.setText(tmp_mac.toUpperCase());
                        try {
                            db = SQLiteDatabase.openOrCreateDatabase(dbPath, null);
                            Log.v("dbWifi","wifi target manage add AlarmDb try to open=="+dbPath);
                            // Reached from the MAC vendor search too, before any list screen made the table.
                            db.execSQL(wifi_target_manage.CREATE_TABLE_SQL);
                            String sql;
                            // The argument order matches the placeholders in both statements. The
                            // active flag is stored as the text "true" or "false", which the list
                            // screen compares against.
                            Object[] args = new Object[]{spinner.getSelectedItem().toString(), tmp_mac.toUpperCase().toString(), tmp_remark, String.valueOf(tvIsActived.getCbisChecked())};
                            if(bInsert==true){
                                sql = "insert into alarmWifiTarget (target_type,target_mac,target_remark,bTarget_alarm_is_active) values (?,?,?,?)";
                            }else{
                                // Matching by id lets an edit change the MAC itself; tmp_id holds
                                // the id column text sent by the list.
                                sql="update alarmWifiTarget set target_type=?,target_mac=?,target_remark=?,bTarget_alarm_is_active=? where id="+Integer.parseInt(tmp_id)+"";
                            }
                            Log.v("dbWifi","MaterialDialog insert into first sql:" + sql);

                            db.execSQL(sql, args);
                            db.close();
                            XToast.success(wifi_target_manage_add.this,"目标保存成功").show();
                            // After finish, the list screen rebuilds in onRestart, so the saved
                            // row shows up there.
                            setResult(Activity.RESULT_OK);
                            finish();
                        }catch (SQLException err){
                            // On a database error the form stays open with its input so the user
                            // can retry, and any open connection is closed.
                            Log.v("dbWifi","MaterialDialog insert into first err:" +err.toString());
                            XToast.warning(wifi_target_manage_add.this, getString(R.string.error_message)+err.toString()).show();
                            if(db!=null && db.isOpen()){
                                db.close();
                            }
                        }

                    }

                }

            }
        });

    }

    /**
     * Prefills the form from the list's bundle and wires delete; with no bundle it leaves the form
     * in insert mode.
     */
    private void initBundle() {
        Intent intent = getIntent();
        Bundle getBundle=intent.getBundleExtra("bundle");
        if(getBundle!=null){
            bInsert=false;
            final String target_type=getBundle.getString("target_type");
            final String tmp_target_mac=getBundle.getString("tmp_target_mac");
            final String tmp_target_remark=getBundle.getString("tmp_target_remark");
            final String bTarget_alarm_is_active=getBundle.getString("bTarget_alarm_is_active");
            tmp_id=getBundle.getString("tmp_id");

            // Index 0 is used for the type label the list shows with the phone icon; any other
            // label selects index 1.
            if(target_type.contentEquals("手机终端")){
                spinner.setSelectedIndex(0);
            }else{
                spinner.setSelectedIndex(1);
            }

            tvMac.setText(tmp_target_mac);


            tvRemark.setText(tmp_target_remark);
            if(bTarget_alarm_is_active.contentEquals("true")){
                tvIsActived.setCbChecked(true);
            }else{
                tvIsActived.setCbChecked(false);
            }

            // A non-empty id keeps update mode. Without one, the else branch switches back to
            // insert, and delete still works by MAC.
            if(tmp_id!=null && tmp_id.length()!=0){
                btnDelete.setEnabled(true);
                btnDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try{
                            // An empty loaded MAC shows an error and deletes nothing.
                            if(!tmp_target_mac.contentEquals("")){
                                db = SQLiteDatabase.openOrCreateDatabase(dbPath, null);
                                // Uses the MAC loaded from the bundle, not the one currently
                                // typed, and removes every row with that MAC, not just the one
                                // with this id.
                                String sql = "delete from  alarmWifiTarget where target_mac='"+tmp_target_mac.toUpperCase().toString()+"'";
                                db.execSQL(sql);
                                db.close();
                                XToast.success(wifi_target_manage_add.this,"目标删除成功").show();
                                setResult(Activity.RESULT_OK);
                                finish();
                            }else{
                                XToast.error(wifi_target_manage_add.this,"mac地址不得为空").show();
                            }

                        }catch (SQLException err){
                            Log.v("dbWifi","MaterialDialog insert into first err:" +err.toString());
                            XToast.warning(wifi_target_manage_add.this, getString(R.string.error_message)+":"+err.toString()).show();
                        }

                    }
                });
            }else{
                bInsert=true;
                btnDelete.setEnabled(true);
                btnDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try{
                            if(!tmp_target_mac.contentEquals("")){
                                db = SQLiteDatabase.openOrCreateDatabase(dbPath, null);
                                String sql = "delete from  alarmWifiTarget where target_mac='"+tmp_target_mac.toUpperCase().toString()+"'";
                                db.execSQL(sql);
                                db.close();
                                XToast.success(wifi_target_manage_add.this,"目标删除成功").show();
                                setResult(Activity.RESULT_OK);
                                finish();
                            }else{
                                XToast.error(wifi_target_manage_add.this,"mac地址不得为空").show();
                            }

                        }catch (SQLException err){
                            Log.v("dbWifi","MaterialDialog insert into first err:" +err.toString());
                            XToast.warning(wifi_target_manage_add.this, getString(R.string.error_message)+":"+err.toString()).show();
                        }

                    }
                });
            }

        }else{
            // A new target has nothing to delete yet, so the button stays disabled.
            btnDelete.setEnabled(false);
            bInsert=true;
        }
    }


    /**
     * The back action finishes without saving anything.
     */
    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titilebar_wifi_target_manage_add);
        mTitleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Binds the form views that initBundle and the save handler read.
     */
    private void initUiConfig() {
        spinner = (MaterialSpinner) findViewById(R.id.radio_wifi_mangage_target_type);
        tvMac=(EditText) findViewById(R.id.input_wifi_target_manage_add_mac);
        tvRemark=(EditText) findViewById(R.id.input_wifi_target_manage_add_remark);
        tvIsActived=(SuperTextView)findViewById(R.id.super_switch_wifi_target_manage_is_active);
        btnSave=(ButtonView) findViewById(R.id.btnWifiTargetManageAddSave);

        btnDelete=(ButtonView) findViewById(R.id.btnWifiTargetManageAddDelete);
        // Delete does nothing until initBundle replaces this handler in edit mode.
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });


    }

}
