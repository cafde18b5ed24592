/*
 * Lets the user view and change four on/off settings for WiFi near-list alarms, stored in the
 * "cuckooconfig" shared preferences file. onCreate inflates the layout and then calls initViews,
 * which loads each stored flag into its checkbox row and wires the save button, and then
 * initTitleBar, which wires the back arrow. Saving reads all four checkboxes, writes them under
 * the same keys in one commit, shows a toast, sets RESULT_OK and finishes, so an activity that
 * started this one for a result can reload the settings. Leaving through the back arrow writes
 * nothing and sets no result code.
 */
package com.garravio.map;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.xuexiang.xui.widget.actionbar.TitleBar;
import com.xuexiang.xui.widget.button.ButtonView;
import com.xuexiang.xui.widget.textview.supertextview.SuperTextView;
import com.xuexiang.xui.widget.toast.XToast;

public class ClassAlarmConfigWifiNearLists extends AppCompatActivity {

    private TitleBar mTitleBar;

    private ButtonView btn_wifi_near_lists_alarm_save;

    private SuperTextView chk_wifi_near_lists_config_alarm_main_switch;

    private SuperTextView chk_wifi_near_lists_config_alarm_zhendong;

    private SuperTextView chk_wifi_near_lists_config_alarm_beep;

    //仅显示前10
    private SuperTextView chk_wifi_near_lists_isFirst10;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews runs, because every findViewById call there
        // resolves its id against this content view.
        setContentView(R.layout.activity_wifi_near_lists_alarm_config);
        initViews();
        initTitleBar();

    }

    /**
     * 标题栏设置操作
     */
    private void initTitleBar() {
        mTitleBar = findViewById(R.id.titilebar_wifi_near_lists_alarm_config);
        // Finishing here discards any checkbox changes the user has not saved.
        mTitleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }).setCenterClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        })
                .addAction(new TitleBar.ImageAction(R.drawable.ic_action_menu_32) {
                    @Override
                    public void performAction(View view) {

                    }
                });

    }

    private void initViews() {
        // The file name and the four keys read here must match those written by the save listener
        // below, or the saved values will not show up the next time this screen opens.
        SharedPreferences preferences = ClassAlarmConfigWifiNearLists.this.getSharedPreferences("cuckooconfig", Context.MODE_PRIVATE);
        chk_wifi_near_lists_config_alarm_main_switch = (SuperTextView) findViewById(R.id.chk_wifi_near_lists_alarm_main_switch);
        chk_wifi_near_lists_config_alarm_zhendong = (SuperTextView) findViewById(R.id.chk_wifi_near_lists_alarm_zhendong);
        chk_wifi_near_lists_config_alarm_beep = (SuperTextView) findViewById(R.id.chk_gwifi_near_lists_alarm_beep);
        chk_wifi_near_lists_isFirst10 = (SuperTextView) findViewById(R.id.chk_wifi_near_lists_isFirst10);
        btn_wifi_near_lists_alarm_save = (ButtonView) findViewById(R.id.btn_wifi_near_lists_alarm_save);

        // Missing keys fall back to the defaults passed to getBoolean: the main switch, beep and
        // zhendong rows default to checked, and isFirst10 defaults to unchecked. On a fresh
        // install that gives three checked rows and one unchecked.
        if (Boolean.valueOf(preferences.getBoolean("b_chk_wifi_near_lists_config_alarm_main_switch", true))) {
            chk_wifi_near_lists_config_alarm_main_switch.setCbChecked(true);
        } else {
            chk_wifi_near_lists_config_alarm_main_switch.setCbChecked(false);
        }

        if (Boolean.valueOf(preferences.getBoolean("b_chk_wifi_near_lists_config_alarm_beep", true))) {
            chk_wifi_near_lists_config_alarm_beep.setCbChecked(true);
        } else {
            chk_wifi_near_lists_config_alarm_beep.setCbChecked(false);
        }

        if (Boolean.valueOf(preferences.getBoolean("b_chk_wifi_near_lists_config_alarm_zhendong", true))) {
            chk_wifi_near_lists_config_alarm_zhendong.setCbChecked(true);
        } else {
            chk_wifi_near_lists_config_alarm_zhendong.setCbChecked(false);
        }

        if (Boolean.valueOf(preferences.getBoolean("b_chk_wifi_near_lists_isFirst10", false))) {
            chk_wifi_near_lists_isFirst10.setCbChecked(true);
        } else {
            chk_wifi_near_lists_isFirst10.setCbChecked(false);
        }

        btn_wifi_near_lists_alarm_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The checked states are read when the button is clicked, so they reflect whatever
                // the user toggled since the screen loaded.
                Boolean chk_wifi_near_lists_config_alarm_main_switch = ClassAlarmConfigWifiNearLists.this.chk_wifi_near_lists_config_alarm_main_switch.getCbisChecked() ;
                Boolean chk_wifi_near_lists_config_alarm_beep = ClassAlarmConfigWifiNearLists.this.chk_wifi_near_lists_config_alarm_beep.getCbisChecked() ;
                Boolean chk_wifi_near_lists_config_alarm_zhendong = ClassAlarmConfigWifiNearLists.this.chk_wifi_near_lists_config_alarm_zhendong.getCbisChecked() ;
                Boolean chk_wifi_near_lists_isFirst10 = ClassAlarmConfigWifiNearLists.this.chk_wifi_near_lists_isFirst10.getCbisChecked() ;

                SharedPreferences.Editor preferences = ClassAlarmConfigWifiNearLists.this.getSharedPreferences("cuckooconfig", Context.MODE_PRIVATE).edit();
                preferences.putBoolean("b_chk_wifi_near_lists_config_alarm_main_switch", chk_wifi_near_lists_config_alarm_main_switch);
                preferences.putBoolean("b_chk_wifi_near_lists_config_alarm_beep", chk_wifi_near_lists_config_alarm_beep);
                preferences.putBoolean("b_chk_wifi_near_lists_config_alarm_zhendong", chk_wifi_near_lists_config_alarm_zhendong);
                preferences.putBoolean("b_chk_wifi_near_lists_isFirst10", chk_wifi_near_lists_isFirst10);
                // commit writes synchronously before the toast and finish, so the new values are
                // already stored when the calling activity receives the result.
                preferences.commit();

                XToast.success(ClassAlarmConfigWifiNearLists.this, "WiFi 目标预警设置已保存").show();
                // The result is set before finish so that it is delivered with the closing
                // activity.
                ClassAlarmConfigWifiNearLists.this.setResult(Activity.RESULT_OK);
                ClassAlarmConfigWifiNearLists.this.finish();

            }
        });

    }

}
