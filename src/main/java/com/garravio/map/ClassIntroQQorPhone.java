package com.garravio.map;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.xuexiang.xui.widget.button.ButtonView;
import com.xuexiang.xui.widget.toast.XToast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ClassIntroQQorPhone extends Activity {
    private static final int MSG_EROOR_GET_IMEI = 0;
    private static final int MSG_ERROR_GET_EXPDATE_BY_NETWORK = 1;
    private static final int MSG_SUCCESS_GET_EXPDATE_FROM_NETWORK = 2;
    private static final int MSG_ERROR_NOT_REG = 3;

    private TelephonyManager tm;
    private Context context;
    private EditText editIntroQQorPhone;
    private ButtonView btnReg;
    private TextView txtInfo;

    private ClassPublicFunction info = new ClassPublicFunction();
    private String strIntroQQorPhone;
    private String imei;
    private boolean boolIsReg = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_law_privacy);
        context = this;

        //显示政策信息
        txtInfo = (TextView) findViewById(R.id.txt_law_info);
        final String strLawInfo =
                "    " + getString(R.string.lblRegInfo) + "\n" +
                "    您的隐私非常重要，我们严格按照国家有关政策规定保护您的个人信息。为了让您更好地了解我们为保护您的信息所采取的步骤，我们制定了此隐私政策。它描述了我们从您那里收集的信息，我们如何使用它来个性化和持续改进您的体验，以及我们如何保护它。\n"
                        + "    请定期仔细阅读本政策。无论何时使用我们的应用程序或网站，都意味着您已同意受此政策的约束。如果您对本政策的内容有任何疑问，请通过support@mail.example与我们联系。\n"
                        + "    我们收集的信息是提供服务所必需的。\n"
                        + "    我们不收集任何与我们的应用程序提供的服务无关的信息。我们从您处收集的任何信息都将以仅连接到您的帐户的方式存储，除非应用程序中另有说明。我们认真对待您的隐私，仅在符合以下条款的情况下使用和披露信息。\n"
                        + "    我们的应用程序请求一些访问权限，这些权限被归类为访问Android设备上的数据。\n"
                        + "    1.Reading peripheral WIFI signals (ACCESS_WIFI_STATE)\n"
                        + "    2.Navigate to your designated base station location (ACCESS_FINE_LOCATION)\n"
                        + "    3.Find accounts on the device (GET_ACCOUNTS)\n"
                        + "    4.Read telephone status and identity (READ_PHONE_STATE)\n"
                        + "    5.Change Signal 2G/3G/4G(CALL_PHONE/READ and WRITE_CALL_LOG)\n"
                        + "    6.Alarm when you get into the base station (VIBRATE)\n"
                        + "    7.Modify or delete the contents of your storage (WRITE_ EXTERNAL_STORAGE)";
        txtInfo.setText(strLawInfo);

        // Read once at creation and reused by every registration attempt. The worker thread calls
        // toString() on it, so a null value ends that attempt in the catch as a network failure.
        imei = info.getImeiOrUdid(this);
        btnReg = (ButtonView) this.findViewById(R.id.btnReg);
        editIntroQQorPhone = (EditText) findViewById(R.id.txtIntroQQorPhone);
        editIntroQQorPhone.requestFocus();
        // Limits the keyboard to digits. The pattern check on click still decides whether the
        // entry is accepted.
        editIntroQQorPhone.setInputType(InputType.TYPE_CLASS_NUMBER);
        //监听按钮
        btnReg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                strIntroQQorPhone = editIntroQQorPhone.getText().toString();
                // Accepts exactly 11 digits: a two-digit prefix from the listed ranges, then 8
                // more digits. Under 15, any third digit but 4 passes, and under 17 only 0-8. For
                // example, 13812345678 matches, while 15412345678 and a 10-digit entry do not.
                String strVerify = "^((13[0-9])|(15[^4])|(16[0-9])|(18[0-9])|(19[0-9])|(17[0-8])|(14[0-9]))\\d{8}$";
                Pattern p = Pattern.compile(strVerify);
                Matcher m = p.matcher(strIntroQQorPhone);
                if (!m.matches()) {
                    info.showDialog(ClassIntroQQorPhone.this,"为确保安全，我们将记录您每次的查询日志。请输入您的真实手机号码!");
                    editIntroQQorPhone.requestFocus();
                    return;
                }

                try {
                    // Every valid tap starts a new thread, so repeated taps send repeated
                    // registration requests. The catch only covers failure to start the thread;
                    // network errors are reported later through the handler.
                    Thread threadFirstRunREG = new Thread(accThreadFirstRunREG);
                    threadFirstRunREG.start();

                    //手机的安全设置，将软件设置为信任级别
                    info.showDialog(ClassIntroQQorPhone.this.context,"请在手机安全设置中，允许本程序的所有权限，否则程序无法启动");

                } catch (Exception ex) {
                    info.showDialog(ClassIntroQQorPhone.this,"发生错误！请检查您的网络设置或远程服务器故障，请尝试更换WIFI或手机网络后重试。" + ex.toString());
                    ClassIntroQQorPhone.this.finish();
                }
            }
        });
    }

    /**
     * 向服务器申请注册
     */
    private Runnable accThreadFirstRunREG = new Runnable() {
        @Override
        public void run() {
            try {
                String strResult;
                final String rtnIMEI = imei;

                String strPhoneInfo = "手机型号:" + Build.MODEL +
                        "; 系统版本:" + Build.VERSION.RELEASE +
                        "; 产品型号:" + Build.PRODUCT +
                        "; 版本显示:" + Build.DISPLAY +
                        "; 系统定制商:" + Build.BRAND +
                        "; 设备参数:" + Build.DEVICE +
                        "; 开发代号:" + Build.VERSION.CODENAME +
                        "; SDK版本号:" + Build.VERSION.SDK_INT +
                        "; CPU类型:" + Build.CPU_ABI +
                        "; 硬件类型:" + Build.HARDWARE +
                        "; 主机:" + Build.HOST+
                        "; 生产ID:" + Build.ID+
                        ";ROM制造商:" + Build.MANUFACTURER;

                // Runs on a worker thread, so a blocking network call here does not stall the UI.
                // A null reply throws at contains() and is reported as a network failure by the
                // catch.
                strResult = ClassRemoteWebservice.CallServiceFirstRunRegByIntroQQorPhone("mFirstRunRegByIntroQQorPhoneAndPhoneInfo",
                        rtnIMEI.toString(),
                        strIntroQQorPhone,
                        Build.BRAND,
                        Build.MODEL,
                        strPhoneInfo);

                // Both checks run on the same reply, so one that contains both "err" and "ok"
                // sends a failure message and then a success message, and each is handled in turn.
                // A reply with neither sends nothing, so no toast or navigation follows.
                if (strResult.contains("err")) {
                    handler.sendEmptyMessage(MSG_ERROR_GET_EXPDATE_BY_NETWORK);
                }

                //操作成功
                if (strResult.contains("ok")) {
                    handler.sendEmptyMessage(MSG_SUCCESS_GET_EXPDATE_FROM_NETWORK);
                }
            } catch (Exception ex) {
                handler.sendEmptyMessage(MSG_ERROR_GET_EXPDATE_BY_NETWORK);
            }
        }
    };

    /**
     * Created on the main thread during construction, so handleMessage runs there and may touch
     * views, show toasts and start activities for messages posted from the worker thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                //读取IMEI失败
                case MSG_EROOR_GET_IMEI:
                    XToast.warning(ClassIntroQQorPhone.this, "读取IMEI失败").show();
                    break;

                //向服务器注册失败
                case MSG_ERROR_GET_EXPDATE_BY_NETWORK:
                    XToast.warning(ClassIntroQQorPhone.this,
                                    "错误，可能的原因有：\r\n1.您的设备未接入互联网;\n" +
                                    "2.远程服务器故障。")
                            .show();
                    break;

                //向服务器注册成功
                case MSG_SUCCESS_GET_EXPDATE_FROM_NETWORK:
                    try {
                        //设置为非第一次运行
                        SharedPreferences.Editor edit = getSharedPreferences("cuckooconfig", 0).edit();
                        edit.putBoolean("bIsFirstRun", false);
                        // commit() writes synchronously, so both preferences are stored before the
                        // next activity starts and this one finishes.
                        edit.commit();

                        SharedPreferences.Editor updateEdit = getSharedPreferences("SoftGpsConfig", 0).edit();
                        updateEdit.putString("SoftGpsConfig", "yes");
                        updateEdit.commit();


                        Intent intent = new Intent(ClassIntroQQorPhone.this, ClassCuckooWeixinNavi.class);
                        // Extra read by ClassCuckooWeixinNavi. The key string must match what that
                        // activity looks up.
                        intent.putExtra("com.garravio.map.extra.SKIP_MOBILE_PROMOTION",true);
                        startActivity(intent);

                        // Finishing removes this screen from the back stack, so Back from the
                        // navigation screen does not return to registration.
                        ClassIntroQQorPhone.this.finish();
                    } catch (Exception e) {
                        XToast.warning(ClassIntroQQorPhone.this,
                                        "发生错误！请检查您的网络设置或远程服务器故障，请稍后再试。")
                                .show();
                    }

                    break;

                default:
                    break;
            }
            super.handleMessage(msg);
        }

    };


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_showphoneinfo, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_id_showphoneinfo) {
            String strPhoneInfo = "手机型号:" + Build.MODEL +
                    "\n系统版本:" + Build.VERSION.RELEASE +
                    "\n产品型号:" + Build.PRODUCT +
                    "\n版本显示:" + Build.DISPLAY +
                    "\n系统定制商:" + Build.BRAND +
                    "\n设备参数:" + Build.DEVICE +
                    "\n开发代号:" + Build.VERSION.CODENAME +
                    "\nSDK版本号:" + Build.VERSION.SDK_INT +
                    "\nCPU类型:" + Build.CPU_ABI +
                    "\n硬件类型:" + Build.HARDWARE +
                    "\n主机:" + Build.HOST+
                    "\n生产ID:" + Build.ID+
                    "\nROM制造商:" + Build.MANUFACTURER;
            Toast.makeText(ClassIntroQQorPhone.this, strPhoneInfo, Toast.LENGTH_LONG).show();
        }
        // Returns true for every item, marking any menu selection as handled here.
        return true;
    }

    /**
     * Shows a dialog whose single button closes this activity.
     */
    private void showDialogAndExit(Context context, String strContent) {
        new AlertDialog.Builder(context)
                .setTitle("布谷鸟")
                .setMessage(strContent)
                .setNegativeButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ClassIntroQQorPhone.this.finish();
                    }
                })
                .show();
    }
}
