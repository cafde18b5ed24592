/*
 * Binds a phone number to the device identifier passed in the "imei" extra. It calls a remote
 * service on a background thread and acts on the JSON reply on the main thread. The button handler
 * checks the number, sets bindingInProgress, shows the progress dialog and starts the worker. The
 * worker reports one MSG_ code through handler, which calls finishBinding before branching unless
 * the activity is finishing. On status 200 the account fields are saved to "cuckooconfig", and the
 * user goes on to ClassCuckooWeixinNavi when authorised or not yet expired. Otherwise a notice is
 * shown, and the screen closes for expiry and hash failures.
 */
package com.garravio.map;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.xuexiang.xui.widget.toast.XToast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class phone_imei_bind extends AppCompatActivity {
    /**
     * Supplies the phone-number check and the hash sent with the request.
     */
    private ClassPublicFunction info = new ClassPublicFunction();
    SharedPreferences sp;
    SharedPreferences.Editor editor;
    private Dialog pBar;
    private Dialog noticeDialog;
    private String phone, imei;
    Button btnFinish;
    EditText mTextViewPhone;
    /**
     * Set in the click handler and cleared only in finishBinding, so repeated taps or the done key
     * cannot start a second request while one is pending.
     */
    private boolean bindingInProgress;

    /**
     * Codes sent from the worker thread to handler. MSG_ERROR_NETWORK also covers statuses other
     * than 200 and 500, and replies that cannot be parsed.
     */
    private static final int MSG_ERROR_NETWORK = 0;
    private static final int MSG_SUCESS_UPDATE_STATUS = 1;
    private static final int MSG_START_APP = 2;
    private static final int MSG_APP_EXP = 3;
    private static final int MSG_ERROR_HASH = 4;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_imei_bind);
        imei = getIntent().getStringExtra("imei");
        TextView txtImeiSummary = (TextView) findViewById(R.id.txt_bind_imei_summary);
        // Only the last four characters are shown; a missing or shorter value leaves the layout's
        // own text.
        if (imei != null && imei.length() >= 4) {
            txtImeiSummary.setText("已验证设备：••••" + " " + imei.substring(imei.length() - 4));
        }
        mTextViewPhone = (EditText)findViewById(R.id.txt_phone_Bind_input);
        mTextViewPhone.setEnabled(true);
        mTextViewPhone.setFocusableInTouchMode(true);
        // Moving focus to the root together with ALWAYS_HIDDEN keeps the keyboard closed when the
        // screen opens. ADJUST_RESIZE lets the layout shrink once the keyboard is opened.
        findViewById(R.id.phone_bind_root).requestFocus();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        btnFinish = (Button)findViewById(R.id.btnPhoneBind);
        // The keyboard's done action reuses the button's click path, so the same checks and the
        // in-progress guard apply.
        mTextViewPhone.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                btnFinish.performClick();
                return true;
            }
            return false;
        });
        pBar = ModernBindingDialogs.createProgress(this);
        btnFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bindingInProgress) {
                    return;
                }
                phone = mTextViewPhone.getText().toString().trim();
                // Length is checked first, so a 10-digit entry stops here, while an 11-character
                // entry must still pass checkPhoneExp.
                if (phone == null || phone.length() != 11) {
                    showBindingNotice("手机号码格式不正确:" + phone.toString(), false);
                    return;
                }
                if (!info.checkPhoneExp(phone)) {
                    showBindingNotice("手机号码格式不正确:" + phone.toString(), false);
                } else {
                    // The input is locked and the keyboard hidden before the request, so the
                    // number sent matches the screen; finishBinding reverses this.
                    bindingInProgress = true;
                    btnFinish.setEnabled(false);
                    mTextViewPhone.setEnabled(false);
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(mTextViewPhone.getWindowToken(), 0);
                    }
                    ModernBindingDialogs.show(phone_imei_bind.this, pBar);
                    thread_udpate_status_by_imei_phone();
                }
            }
        });
    }

    private void thread_udpate_status_by_imei_phone() {
        // Each tap that passes the checks starts a fresh thread, and results come back only
        // through handler.
        new Thread(acc_thread_udpate_status_by_imei_phone).start();
    }

    private Runnable acc_thread_udpate_status_by_imei_phone = new Runnable() {
        public void run() {
            Message msg;
            try {
                String str_imei = "bugujizhan";
                // The hash input is a fixed prefix, then imei, then phone, in that order; the
                // result is sent with both values, and status 500 is treated below as a hash
                // failure.
                String imei_phone = str_imei + imei + phone;
                String md5 = info.MD5_32(imei_phone, "utf-8");
                String str_soap_err = ClassRemoteWebservice.CallService_method_Get_APP_User_Info_Or_Reg_Update_By_Imei_Phone("method_Get_APP_User_Info_Or_Reg_Update_By_Imei_Phone", imei, phone, md5);
                // The service call reports failure by returning the literal "err" rather than
                // throwing.
                if (("err").equals(str_soap_err)) {
                    msg = new Message();
                    msg.what = MSG_ERROR_NETWORK;
                    handler.sendMessage(msg);
                } else {
                    String cOvertime;
                    boolean cIsAuthed;

                    try {
                        msg = new Message();
                        JSONObject j_obj_self = new JSONObject(str_soap_err);
                        int status = j_obj_self.getInt("status");
                        // Only status 200 carries account fields. getString and getBoolean throw
                        // on a missing key, which lands in the JSON catch and is reported as a
                        // network error.
                        if (status == 200) {
                            cOvertime = j_obj_self.getString("cOvertime");
                            String cVipOvertime = j_obj_self.getString("cVipOvertime");
                            String cServertime = j_obj_self.getString("cServertime");
                            cIsAuthed = j_obj_self.getBoolean("cIsAuthed");
                            final String cIntroQQorPhone = j_obj_self.getString("cIntroQQorPhone");
                            final boolean cIsVip = j_obj_self.getBoolean("cIsVip");
                            final boolean cIsOTG = j_obj_self.getBoolean("cIsOTG");

                            // Stored with commit before the message is posted, so the next screen
                            // reads the updated values.
                            sp = getSharedPreferences("cuckooconfig", Context.MODE_PRIVATE);
                            editor = sp.edit();
                            editor.putBoolean("cSpIsActive", true);
                            // cSpPhone receives the server's cIntroQQorPhone value, not the number
                            // typed here.
                            editor.putString("cSpPhone", cIntroQQorPhone);
                            editor.putString("cSpImei", imei);
                            editor.putBoolean("cIsAuthed", cIsAuthed);
                            editor.putString("cOvertime", cOvertime);
                            editor.putBoolean("cIsVip", cIsVip);
                            editor.putBoolean("cIsOTG", cIsOTG);
                            editor.putString("cVipOvertime", cVipOvertime);
                            editor.putString("cServertime", cServertime);
                            editor.commit();

                            // An authorised account opens the app whatever cOvertime holds.
                            if (cIsAuthed == true) {
                                msg.what = MSG_START_APP;
                                handler.sendMessage(msg);
                            } else {
                                // Only a calendar day is parsed, so the expiry becomes local
                                // midnight of that day and is compared with the current time.
                                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd ");
                                if (cOvertime == null) {
                                    msg.what = MSG_START_APP;
                                    handler.sendMessage(msg);
                                } else {
                                    Date curDate = new Date(System.currentTimeMillis());//获取当前时间
                                    // 解析失败时按当前时间处理，即视为已过期
                                    Date str = curDate;
                                    try {
                                        str = formatter.parse(cOvertime);
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                    // after is strict, so an expiry equal to the current time
                                    // counts as expired.
                                    if (str.after(curDate)) //未过期
                                    {
                                        msg.what = MSG_START_APP;
                                        handler.sendMessage(msg);
                                    } else {
                                        msg.what = MSG_APP_EXP;
                                        handler.sendMessage(msg);
                                    }
                                }
                            }
                        }
                        else {
                            // 校验失败：根据 status 设置不同的消息码
                            if (status == 500) {
                                // hash 校验失败
                                msg = new Message();
                                msg.what = MSG_ERROR_HASH;
                                handler.sendMessage(msg);
                            } else {
                                // 其他错误
                                msg = new Message();
                                // Any other non-200 status is shown as a connection problem and
                                // leaves the screen open for another try.
                                msg.what = MSG_ERROR_NETWORK;
                                handler.sendMessage(msg);
                            }
                        }
                    } catch (Exception e) //json解析异常
                    {
                        msg = new Message();
                        msg.what = MSG_ERROR_NETWORK;
                        handler.sendMessage(msg);
                    }
                }
            }catch (Exception e)//网络异常
            {
                // This outer catch covers exceptions from the hash step or the service call
                // itself.
                handler.sendEmptyMessage(MSG_ERROR_NETWORK);
            }
        }
    };


    /**
     * Bound to the main looper so handleMessage can touch views and dialogs even though messages
     * come from the worker thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper())
    {
        public void handleMessage(Message msg) {
            // A reply that arrives after the user has left is dropped; onDestroy also clears
            // queued messages.
            if (isFinishing() || isDestroyed()) {
                return;
            }
            // Re-enables input for every outcome, so a notice that stays open leaves the form
            // usable for a retry.
            finishBinding();
            switch (msg.what) {
                case MSG_ERROR_NETWORK:
                    showBindingNotice("无法连接到服务器，请检查网络后重试。", false);
                    break;
                case MSG_APP_EXP:
                    showDialogAndExit("软件已过期，请添加微信公众号'示例助手'，发送消息'注册'后续用软件");
                    break;
                case MSG_START_APP:
                    XToast.success(phone_imei_bind.this, "提示:您的" + imei + "与号码" + phone + "绑定成功").show();
                    // On success ClassCuckooWeixinNavi opens with a boolean extra set to true, and
                    // this screen finishes so Back does not return to binding.
                    Intent it = new Intent(phone_imei_bind.this, ClassCuckooWeixinNavi.class);
                    it.putExtra("com.garravio.map.extra.SKIP_MOBILE_PROMOTION", true);
                    startActivity(it);
                    finish();
                    break;
                case MSG_ERROR_HASH:
                    showDialogAndExit("IMEI PHONE HASH校验失败");
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
    public void showDialogAndExit(String strMsg)
    {
        // Notices shown through here finish the activity when confirmed.
        showBindingNotice(strMsg, true);
    }

    /**
     * Dismisses any earlier notice so only one is on screen. The third argument is the opposite of
     * finishOnConfirm, and the confirm action is finish() only for closing notices, null
     * otherwise.
     */
    private void showBindingNotice(String message, boolean finishOnConfirm) {
        if (noticeDialog != null) {
            noticeDialog.dismiss();
        }
        noticeDialog = ModernBindingDialogs.showMessage(this,
                getString(R.string.binding_dialog_notice_title),
                message,
                !finishOnConfirm,
                finishOnConfirm ? () -> finish() : null);
    }

    private void finishBinding() {
        bindingInProgress = false;
        if (pBar != null) {
            pBar.dismiss();
        }
        btnFinish.setEnabled(true);
        mTextViewPhone.setEnabled(true);
    }

    @Override
    protected void onDestroy() {
        // A null token removes every queued message, and both dialogs are dismissed so neither
        // outlives the activity.
        handler.removeCallbacksAndMessages(null);
        if (pBar != null) {
            pBar.dismiss();
        }
        if (noticeDialog != null) {
            noticeDialog.dismiss();
        }
        super.onDestroy();
    }
}
