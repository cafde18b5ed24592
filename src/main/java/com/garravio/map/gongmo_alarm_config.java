/*
 * Provides a settings screen for the alarm options kept in the "cuckooconfig" preferences: two
 * target lists, LAC and ci, and six checkbox options. onCreate inflates the layout, wires the
 * title bar, then loads the stored values into the form. The save button checks that every ticked
 * target option has a list, writes all values in one commit, returns RESULT_OK and closes. The
 * title bar's left button closes the screen without writing anything.
 */
package com.garravio.map;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.xuexiang.xui.widget.actionbar.TitleBar;
import com.xuexiang.xui.widget.button.ButtonView;
import com.xuexiang.xui.widget.edittext.materialedittext.MaterialEditText;
import com.xuexiang.xui.widget.textview.supertextview.SuperTextView;
import com.xuexiang.xui.widget.toast.XToast;

public class gongmo_alarm_config extends AppCompatActivity {

    private TitleBar mTitleBar;
    private MaterialEditText edt_gongmo_target_lac;
    private MaterialEditText edt_gongmo_target_ci;
    private SuperTextView chk_gongmo_config_alarm_main_switch;
    private SuperTextView chk_gongmo_config_alarm_target_lac;
    private SuperTextView chk_gongmo_config_alarm_change_lac;
    private SuperTextView chk_gongmo_config_alarm_target_ci;
    private SuperTextView chk_gongmo_config_alarm_beep;
    private SuperTextView chk_gongmo_config_alarm_zhendong;
    private ButtonView btn_gongmo_alarm_save;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initTitleBar and initViews, because both look up their
        // views with findViewById, which finds nothing without it.
        setContentView(R.layout.activity_gongmo_alarm_config);
        initTitleBar();
        initViews();
    }

    private void initTitleBar() {
        mTitleBar = findViewById(R.id.titlebar_gongmo_alarm_config);
        // Leaving this way sets no result, so the caller gets Android's default RESULT_CANCELED,
        // and unsaved edits are lost.
        mTitleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }).setCenterClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    private void initViews() {
        // The save handler uses the same file name and the same keys; if any key here stops
        // matching, the saved value no longer reloads into the form.
        SharedPreferences spf=getSharedPreferences("cuckooconfig",MODE_PRIVATE);

        edt_gongmo_target_lac=findViewById(R.id.edt_gongmo_target_lac);
        edt_gongmo_target_lac.setEnabled(true);
        // The default is empty text, so on first launch both target fields start blank.
        edt_gongmo_target_lac.setText(spf.getString("gongmo_target_lac","") );

        edt_gongmo_target_ci=findViewById(R.id.edt_gongmo_target_ci);
        edt_gongmo_target_ci.setEnabled(true);
        edt_gongmo_target_ci.setText(spf.getString("gongmo_target_ci","") );

        chk_gongmo_config_alarm_main_switch=findViewById(R.id.chk_gongmo_config_alarm_main_switch);
        chk_gongmo_config_alarm_target_ci=findViewById(R.id.chk_gongmo_config_alarm_target_ci);
        chk_gongmo_config_alarm_target_lac=findViewById(R.id.chk_gongmo_config_alarm_target_lac);
        chk_gongmo_config_alarm_change_lac=findViewById(R.id.chk_gongmo_config_alarm_change_lac);
        chk_gongmo_config_alarm_beep=findViewById(R.id.chk_gongmo_config_alarm_beep);
        chk_gongmo_config_alarm_zhendong=findViewById(R.id.chk_gongmo_config_alarm_zhendong);

        btn_gongmo_alarm_save=findViewById(R.id.btn_gongmo_alarm_save);

        //根据配置更新界面
        //主开关默认不选
        Boolean b_chk_gongmo_config_alarm_main_switch=spf.getBoolean("b_chk_gongmo_config_alarm_main_switch",false);
        // Each if/else here amounts to setCbChecked(stored value); only the defaults differ
        // between the options.
        if(Boolean.valueOf(b_chk_gongmo_config_alarm_main_switch)){
            chk_gongmo_config_alarm_main_switch.setCbChecked(true);
        }else{
            chk_gongmo_config_alarm_main_switch.setCbChecked(false);
        }
        // Beep and zhendong default to ticked when nothing has been saved yet, while the main
        // switch, change_lac, target_lac and target_ci default to unticked.
        Boolean b_chk_gongmo_config_alarm_beep=spf.getBoolean("b_chk_gongmo_config_alarm_beep",true);
        if(Boolean.valueOf(b_chk_gongmo_config_alarm_beep)){
            chk_gongmo_config_alarm_beep.setCbChecked(true);
        }else{
            chk_gongmo_config_alarm_beep.setCbChecked(false);
        }
        //默认开启震动提示
        Boolean b_chk_gongmo_config_alarm_zhendong=spf.getBoolean("b_chk_gongmo_config_alarm_zhendong",true);
        if(Boolean.valueOf(b_chk_gongmo_config_alarm_zhendong)){
            chk_gongmo_config_alarm_zhendong.setCbChecked(true);
        }else{
            chk_gongmo_config_alarm_zhendong.setCbChecked(false);
        }
        Boolean b_chk_gongmo_config_alarm_change_lac=spf.getBoolean("b_chk_gongmo_config_alarm_change_lac",false);
        if(Boolean.valueOf(b_chk_gongmo_config_alarm_change_lac)){
            chk_gongmo_config_alarm_change_lac.setCbChecked(true);
        }else{
            chk_gongmo_config_alarm_change_lac.setCbChecked(false);
        }
        Boolean b_chk_gongmo_config_alarm_target_lac=spf.getBoolean("b_chk_gongmo_config_alarm_target_lac",false);
        if(Boolean.valueOf(b_chk_gongmo_config_alarm_target_lac)){
            chk_gongmo_config_alarm_target_lac.setCbChecked(true);
        }else{
            chk_gongmo_config_alarm_target_lac.setCbChecked(false);
        }
        Boolean b_chk_gongmo_config_alarm_target_ci=spf.getBoolean("b_chk_gongmo_config_alarm_target_ci",false);
        if(Boolean.valueOf(b_chk_gongmo_config_alarm_target_ci)){
            chk_gongmo_config_alarm_target_ci.setCbChecked(true);
        }else{
            chk_gongmo_config_alarm_target_ci.setCbChecked(false);
        }


        btn_gongmo_alarm_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //保存参数选择到spf中
                //勾选的目标项必须有输入
                String str_gongmo_target_lac = edt_gongmo_target_lac.getText().toString().replace("，", ",");
                // Full-width commas become ASCII commas, so "1，2" is stored as "1,2". No other
                // separator is rewritten, and spaces are kept.
                String str_gongmo_target_ci = edt_gongmo_target_ci.getText().toString().replace("，", ",");

                // getCbisChecked returns a boolean, which is boxed into a Boolean and unboxed
                // again when passed to putBoolean.
                Boolean b_chk_gongmo_config_alarm_main_switch=chk_gongmo_config_alarm_main_switch.getCbisChecked();

                Boolean b_chk_gongmo_config_alarm_target_lac=chk_gongmo_config_alarm_target_lac.getCbisChecked();
                Boolean b_chk_gongmo_config_alarm_target_ci=chk_gongmo_config_alarm_target_ci.getCbisChecked();
                Boolean b_chk_gongmo_config_alarm_change_lac=chk_gongmo_config_alarm_change_lac.getCbisChecked();

                Boolean b_chk_gongmo_config_alarm_zhendong=chk_gongmo_config_alarm_zhendong.getCbisChecked();
                Boolean b_chk_gongmo_config_alarm_beep=chk_gongmo_config_alarm_beep.getCbisChecked();

                // Only ticked options need a list; an unticked one may be saved with an empty
                // field. The test is isEmpty without trimming, so text of only spaces passes.
                if ((b_chk_gongmo_config_alarm_target_lac) && str_gongmo_target_lac.isEmpty()) {
                    XToast.error(gongmo_alarm_config.this, "请输入LAC，多个LAC用逗号分隔").show();
                    // Returning here writes nothing, so none of the other values change either,
                    // and the screen stays open for correction.
                    return;
                }
                if ((b_chk_gongmo_config_alarm_target_ci) && str_gongmo_target_ci.isEmpty()) {
                    XToast.error(gongmo_alarm_config.this, "请输入ci，多个ci用逗号分隔").show();
                    return;
                }

                // This reopens the same preferences file that initViews read from.
                SharedPreferences spf = getSharedPreferences("cuckooconfig", MODE_PRIVATE);
                SharedPreferences.Editor spe = spf.edit();

                // Every option and both lists are written on each save, including the lists of
                // unticked targets, so the stored text always matches what the form showed.
                spe.putBoolean("b_chk_gongmo_config_alarm_main_switch", b_chk_gongmo_config_alarm_main_switch);

                spe.putBoolean("b_chk_gongmo_config_alarm_target_lac", b_chk_gongmo_config_alarm_target_lac);
                spe.putString("gongmo_target_lac", str_gongmo_target_lac);
                spe.putBoolean("b_chk_gongmo_config_alarm_target_ci", b_chk_gongmo_config_alarm_target_ci);
                spe.putBoolean("b_chk_gongmo_config_alarm_change_lac", b_chk_gongmo_config_alarm_change_lac);
                spe.putString("gongmo_target_ci", str_gongmo_target_ci);

                spe.putBoolean("b_chk_gongmo_config_alarm_zhendong", b_chk_gongmo_config_alarm_zhendong);
                spe.putBoolean("b_chk_gongmo_config_alarm_beep", b_chk_gongmo_config_alarm_beep);

                // commit writes synchronously before finish runs, so the values are already stored
                // when the caller receives the result; apply would return before the write
                // finished.
                spe.commit();

                XToast.success(gongmo_alarm_config.this, "目标预警设置已保存").show();
                // RESULT_OK is only set on this path, after a successful save, so the caller can
                // tell a save from a plain close.
                setResult(RESULT_OK);
                finish();


            }
        });

    }


}
