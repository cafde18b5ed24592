/*
 * Checks whether a name, an 11-digit mobile number and an 18-character ID number belong together,
 * through a paid SOAP web service, and shows the result on screen. onCreate reads the point
 * balance and the per-check cost from shared preferences, then wires the controls. The search
 * button validates the input, checks the balance and starts accRunSearch on a background thread.
 * That thread encrypts the request, calls CallServicePhoneStatusSeach and posts the reply string
 * to handler. The handler parses the JSON on the UI thread, updates the result row and stores the
 * new balance back under the same preference key.
 */
package com.garravio.map;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.xuexiang.xui.widget.actionbar.TitleBar;
import com.xuexiang.xui.widget.button.roundbutton.RoundButton;
import com.xuexiang.xui.widget.edittext.materialedittext.MaterialEditText;
import com.xuexiang.xui.widget.imageview.RadiusImageView;
import com.xuexiang.xui.widget.textview.supertextview.SuperTextView;
import com.xuexiang.xui.widget.toast.XToast;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpsTransportSE;

public class ClassPhoneNameIdcardCheck extends Activity {
    /**
     * Assigned only after a successful check, to write the new balance back into the
     * "cuckooconfig" preferences.
     */
    SharedPreferences.Editor editor;

    private int REQUEST_CODE_IMG1 = 1000;
    private int REQUEST_CODE_IMG2 = 2000;

    private TitleBar mTitleBar;

    private String dst_name;//对方姓名
    private String dst_mobile;
    private String dst_idcard;
    private String imei;//本机IMEI
    private String sWebServiceUrl;
    /**
     * Remaining point balance, loaded from preference "cPoints" and replaced by the server's
     * "surplus" value after each successful check.
     */
    private int points;
    /**
     * Points one check costs, read from preference "cPhoneNameIdcardCheckPointsCnt"; it is used
     * only to gate the search and to label the footer text.
     */
    private int phoneNameIdcardCheckPointsCnt;
    private String buy_url;
    private String active_sms_url;

    private RadiusImageView imgView_phone_name_idcard_search;
    private RoundButton btn_phone_name_idcard_search;
    private RoundButton btn_points_name_idcard_surplus;
    ClassPublicFunction info = new ClassPublicFunction();

    private MaterialEditText tv_name_input;
    private MaterialEditText tv_mobile_input;
    private MaterialEditText tv_idcard_input;

    private TextView tv_phone_name_idcard_search_result_title;
    private SuperTextView superTextView_phone_name_idcard_search_result_Info;
    private TextView tv_bottom_idcard_surplus_cnt;

    //***************************查询相关
    private final int MSG_SEARCH_FINISHED = 400;
    private final int MSG_SEARCH_ERR = 500;
    private ProgressDialog pBar;
    //***************************查询相关
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phone_name_idcard_check);
        initTitleBar();
        imei = info.getImeiOrUdid(ClassPhoneNameIdcardCheck.this);
        buy_url = getResources().getString(R.string.sBuyPointsCodeURLConfig).toString();
        // The activation page URL carries this device's identifier and a fixed user type as query
        // parameters, so imei must be non-null here.
        active_sms_url = getResources().getString(R.string.sVipActiveURLConfig).toString() + "?userid=" + imei.toString() + "&usertype=android_points";
        //总点数
        SharedPreferences preferences = getSharedPreferences("cuckooconfig", Context.MODE_PRIVATE);
        // Values are stored as strings, so they are parsed here; a missing key falls back to "0",
        // and a non-numeric stored value would throw and abort onCreate.
        points = Integer.parseInt(preferences.getString("cPoints", "0"));
        phoneNameIdcardCheckPointsCnt = Integer.parseInt(preferences.getString("cPhoneNameIdcardCheckPointsCnt", "0"));
        Log.v("points", points + "");
        Log.v("phoneNameIdcardCheckPointsCnt", phoneNameIdcardCheckPointsCnt + "");
        // Must run after both preference values are read, because initControls writes points and
        // the per-check cost into button and footer text.
        initControls();
        // Read after the controls are wired; that is early enough because the URL is first used
        // only when a search thread runs.
        sWebServiceUrl = getResources().getString(R.string.sWebServiceURLConfig).toString();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1 is looked at, and the granted value is read without any further
        // action.
        if (requestCode == 1) {
            int permission = grantResults[0];
        }
    }

    private void initTitleBar() {
        // The left title-bar action closes this screen; the centre click handler is empty.
        mTitleBar = (TitleBar) findViewById(R.id.titilebar_imei);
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

    private void initControls() {
        //***公共底层***********************************************************************************************
        tv_name_input = findViewById(R.id.tv_name_input);
        tv_name_input.setEnabled(true);
        tv_mobile_input = findViewById(R.id.tv_mobile_input);
        tv_mobile_input.setEnabled(true);
        tv_idcard_input = findViewById(R.id.tv_idcard_input);
        tv_idcard_input.setEnabled(true);

        btn_points_name_idcard_surplus = findViewById(R.id.btn_points_name_idcard_surplus);
        // The label shows the balance as loaded in onCreate; handler refreshes it after each
        // successful check.
        btn_points_name_idcard_surplus.setText("核验余量" + points + "点");
        // Opens a modal purchase dialog: one button opens the purchase page, one opens the
        // activation page built in onCreate, and "取消" only shows a thank-you toast.
        // setCancelable(false) means only those buttons can close it.
        btn_points_name_idcard_surplus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ClassPhoneNameIdcardCheck.this);
                builder.setTitle("提示");
                builder.setMessage("请购买点数专用激活码，活动限时特惠中");
                // 为对话框设置一个“购买激活码”按钮
                builder.setPositiveButton("购买激活码", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // 创建一个打开网页的Intent
                        Intent intent = new Intent();
                        // Hands buy_url to any app that handles a VIEW intent, normally the
                        // browser.
                        intent.setAction("android.intent.action.VIEW");
                        intent.setData(Uri.parse(buy_url));
                        startActivity(intent);
                    }
                });

                builder.setNeutralButton("激活", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // 创建一个打开网页的Intent
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        intent.setData(Uri.parse(active_sms_url));
                        startActivity(intent);
                    }
                });

                // 为对话框设置一个“取消”按钮
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        XToast.info(ClassPhoneNameIdcardCheck.this, "谢谢您的支持").show();
                    }
                });
                // 设置对话框不可取消
                builder.setCancelable(false).create();
                builder.show();
            }
        });

        //***结果操作区*********************************************************************************************
        //结果标题栏
        tv_phone_name_idcard_search_result_title = findViewById(R.id.tv_phone_name_idcard_search_result_title);
        //结果显示区域
        superTextView_phone_name_idcard_search_result_Info = findViewById(R.id.superTextView_phone_name_idcard_search_result_Info);
        // Tapping the result row copies it to the clipboard as "status,name mobile,idcard".
        // Copying is refused while the top text is null or still shows the placeholder "待核验".
        superTextView_phone_name_idcard_search_result_Info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (superTextView_phone_name_idcard_search_result_Info.getLeftTopString() == null || superTextView_phone_name_idcard_search_result_Info.getLeftTopString().toString().equals("待核验")) {
                    XToast.info(ClassPhoneNameIdcardCheck.this, "请输入姓名、手机号码及身份证后点击查询").show();
                } else {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    // The order is right string (status), top string (name and mobile), bottom
                    // string (ID number).
                    String sClipBoardText = superTextView_phone_name_idcard_search_result_Info.getRightString() + "," + superTextView_phone_name_idcard_search_result_Info.getLeftTopString() + "," + superTextView_phone_name_idcard_search_result_Info.getLeftBottomString();
                    clipboard.setPrimaryClip(ClipData.newPlainText("", sClipBoardText));
                    XToast.success(ClassPhoneNameIdcardCheck.this, "复制成功：" + sClipBoardText).show();
                }
            }
        });

        btn_phone_name_idcard_search = findViewById(R.id.btn_phone_name_idcard_search);
        btn_phone_name_idcard_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each press first resets the icon, title and all three strings, so output from a
                // previous check never stays next to new input.
                superTextView_phone_name_idcard_search_result_Info.setLeftIcon(getDrawable(R.drawable.icon_head_cockoo));
                tv_phone_name_idcard_search_result_title.setText("核验状态");
                superTextView_phone_name_idcard_search_result_Info.setLeftTopString("");
                superTextView_phone_name_idcard_search_result_Info.setLeftBottomString("");
                superTextView_phone_name_idcard_search_result_Info.setRightString("");
                dst_name = tv_name_input.getText().toString();
                dst_mobile = tv_mobile_input.getText().toString();
                dst_idcard = tv_idcard_input.getText().toString();
                // Validation is by length only: the name must be non-empty, the mobile exactly 11
                // characters and the ID exactly 18. For example, a 10-digit mobile or a
                // 15-character ID number is rejected before any points are checked.
                if (dst_name.toString().isEmpty() || dst_mobile.toString().length() != 11 || dst_idcard.toString().length() != 18) {
                    XToast.error(ClassPhoneNameIdcardCheck.this, "请同时输入姓名、手机号和身份证号码").show();
                } else {
                    // The balance must cover one check. With points 5 and a cost of 3, 5 - 3 = 2
                    // >= 0 and the search starts. With points 2, 2 - 3 = -1, so the warning shows
                    // and the purchase dialog opens instead. The balance is not reduced here; the
                    // server's reply sets the new value.
                    if (points - phoneNameIdcardCheckPointsCnt >= 0) {
                        superTextView_phone_name_idcard_search_result_Info.setLeftIcon(getDrawable(R.drawable.icon_head_cockoo));
                        superTextView_phone_name_idcard_search_result_Info.setLeftTopString(dst_name + " " + dst_mobile);
                        superTextView_phone_name_idcard_search_result_Info.setLeftBottomString(dst_idcard);
                        superTextView_phone_name_idcard_search_result_Info.setRightString("核验中");
                        // pBar is a field because handler, on another callback, must cancel this
                        // same dialog when the result arrives.
                        pBar = new ProgressDialog(ClassPhoneNameIdcardCheck.this);
                        pBar.setTitle("正在核验");
                        pBar.setMessage("请耐心等待...");
                        pBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        pBar.show();
                        // The dst_* fields are set above on the UI thread before start(), so the
                        // new thread sees their values.
                        new Thread(accRunSearch).start();
                    }
                    else {
                        XToast.warning(ClassPhoneNameIdcardCheck.this, "查询额度不足，请先续费").show();
                        // Opens the same purchase dialog as tapping the balance button.
                        btn_points_name_idcard_surplus.callOnClick();
                    }
                }
            }
        });
        tv_bottom_idcard_surplus_cnt = findViewById(R.id.tv_bottom_idcard_surplus_cnt);
        // Footer text states the per-check cost loaded from preferences.
        tv_bottom_idcard_surplus_cnt.setText("*核验成功一次扣" + phoneNameIdcardCheckPointsCnt + "点");

    }


//****************************************************************查询**********************************************************************************************
    private Runnable accRunSearch = new Runnable() {
        // Runs off the UI thread and never touches views; every outcome is posted to handler as a
        // Message with the text under the "result" key.
        public void run() {
            Message m;
            String result = "";
            try {
                m = new Message();
                // The key for aesEncryptNew is a fixed prefix plus the device's local date as
                // yyyyMMdd, so it changes each calendar day of the local clock.
                String current_date = new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis())).toString();
                String token = "KEY_PFX_" + current_date;
                // The plaintext joins device identifier, name, mobile and ID with commas, in that
                // order; the same four values are also sent as plain SOAP properties.
                String check_phone_info = ClassPublicFunction.aesEncryptNew(imei.toString() + "," + dst_name.toString() + "," + dst_mobile.toString() + "," + dst_idcard.toString(), token);
                // CallServicePhoneStatusSeach catches its own exceptions and returns "err,..."
                // instead, so network failures arrive as MSG_SEARCH_FINISHED, not MSG_SEARCH_ERR.
                result = CallServicePhoneStatusSeach("get_mobile_phone_name_idcard_check",
                        check_phone_info,
                        imei,
                        dst_name,
                        dst_mobile,
                        dst_idcard);

                Bundle bundle = new Bundle();
                bundle.putString("result", result);
                m.setData(bundle);
                m.what = MSG_SEARCH_FINISHED;
                handler.sendMessage(m);
            } catch (Exception ex) {
                // Reached only for exceptions thrown before or outside the web call, for example
                // while building the token, such as a null field.
                m = new Message();
                m.what = MSG_SEARCH_ERR;
                Bundle bundle = new Bundle();
                bundle.putString("result", "err," + ex.toString());
                m.setData(bundle);
                handler.sendMessage(m);
                return;
            }
        }
    };

    /**
     * Created as a field while the activity is built on the main thread, so handleMessage runs on
     * the UI thread, where updating views is allowed.
     */
    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            String sSearchResult = "";
            try {
                switch (msg.what) {
                    // Errors caught in the worker thread show both a toast and a dialog with the
                    // exception text.
                    case MSG_SEARCH_ERR:
                        pBar.cancel();
                        XToast.error(ClassPhoneNameIdcardCheck.this, "发生错误：" + msg.getData().getString("result")).show();
                        showDialog("发生错误：" + msg.getData().getString("result"));
                        break;
                    case MSG_SEARCH_FINISHED:
                        String sBack = "";
                        JSONObject jsonObject = null;
                        pBar.cancel();
                        sSearchResult = msg.getData().getString("result");
                        // Failure strings from CallServicePhoneStatusSeach look like
                        // "err,<exception text>". Only the part between the first and second comma
                        // is shown, so "err,a,b" displays "a".
                        if (sSearchResult.startsWith("err")) {
                            String[] sSearchResultSpilt = sSearchResult.split(",");
                            XToast.error(ClassPhoneNameIdcardCheck.this, "发生错误：" + sSearchResultSpilt[1].toString()).show();
                        } else {
                            // Text that is not valid JSON leaves jsonObject null, shows a dialog
                            // and skips the result update below.
                            try {
                                jsonObject = new JSONObject(sSearchResult);
                            } catch (Exception ex) {
                                showDialog("发生错误" + sBack);
                            }
                            if (jsonObject != null) {
                                try {
                                    int iStatus = jsonObject.getInt("status");
                                    // Any status other than 200 is a failed check. The row is
                                    // filled from the echoed "name", "mobile" and "idcard" fields
                                    // and the balance is left unchanged.
                                    if (iStatus != 200) {
                                        String sCurrentDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                                        tv_phone_name_idcard_search_result_title.setText("核验状态(" + sCurrentDate + ")");
                                        XToast.error(ClassPhoneNameIdcardCheck.this, "核验失败:" + jsonObject.getString("msg").toString()).show();
                                        superTextView_phone_name_idcard_search_result_Info.setRightString("核验失败");
                                        superTextView_phone_name_idcard_search_result_Info.setLeftTopString(jsonObject.getString("name") + " " + jsonObject.getString("mobile"));
                                        superTextView_phone_name_idcard_search_result_Info.setLeftBottomString(jsonObject.getString("idcard"));
                                        superTextView_phone_name_idcard_search_result_Info.setLeftIcon(getDrawable(R.drawable.renlian_error));
                                    } else {
                                        // On success the server's "surplus" becomes the new
                                        // balance, and the same value is persisted as a string so
                                        // the next onCreate starts from it.
                                        points = jsonObject.getInt("surplus");
                                        btn_points_name_idcard_surplus.setText("核验余量" + points + "点");
                                        //总点数
                                        SharedPreferences preferences = getSharedPreferences("cuckooconfig", Context.MODE_PRIVATE);
                                        // commit() writes synchronously on the UI thread before
                                        // the result row is filled.
                                        editor = preferences.edit();
                                        editor.putString("cPoints", points + "");
                                        editor.commit();
                                        String sVerificationResult = "";
                                        // "VerificationResult" arrives as a string: -1 means
                                        // mismatch, 0 means no record, 1 means match. Any other
                                        // integer is shown verbatim with the error icon, and a
                                        // non-numeric value throws and falls to the catch below,
                                        // which shows the raw reply.
                                        switch (Integer.parseInt(jsonObject.getString("VerificationResult"))) {
                                            case -1:
                                                sVerificationResult = "名证号不匹配";
                                                superTextView_phone_name_idcard_search_result_Info.setLeftIcon(getDrawable(R.drawable.renlian_error));
                                                break;
                                            case 0:
                                                sVerificationResult = "系统无记录";
                                                superTextView_phone_name_idcard_search_result_Info.setLeftIcon(getDrawable(R.drawable.renlian_error));
                                                break;
                                            case 1:
                                                sVerificationResult = "名证号匹配正确";
                                                superTextView_phone_name_idcard_search_result_Info.setLeftIcon(getDrawable(R.drawable.renlian_success));
                                                break;
                                            default:
                                                sVerificationResult = jsonObject.getString("VerificationResult");
                                                superTextView_phone_name_idcard_search_result_Info.setLeftIcon(getDrawable(R.drawable.renlian_error));
                                                break;
                                        }
                                        // Status text goes on the right, name and mobile top-left
                                        // and ID bottom-left, the same layout the clipboard copy
                                        // reads back.
                                        superTextView_phone_name_idcard_search_result_Info.setRightString(sVerificationResult);
                                        superTextView_phone_name_idcard_search_result_Info.setLeftTopString(jsonObject.getString("name") + " " + jsonObject.getString("mobile"));
                                        superTextView_phone_name_idcard_search_result_Info.setLeftBottomString(jsonObject.getString("idcard"));
                                        String sCurrentDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                                        tv_phone_name_idcard_search_result_title.setText("核验状态(" + sCurrentDate + ")");
                                        XToast.success(ClassPhoneNameIdcardCheck.this, "探测成功").show();
                                    }
                                } catch (Exception ex) {
                                    showDialog("发生错误" + sSearchResult);
                                }
                            }
                        }
                        // 无break，继续进入default再次关闭进度框
                    default:
                        pBar.cancel();
                        break;
                }
            } catch (Exception ex) {
            } finally {
                // Runs after every message, even if parsing above threw and was swallowed by the
                // empty outer catch.
                super.handleMessage(msg);
            }
        }
    };


    //**********************************新身份证核验*****************************************************************************
    private String CallServicePhoneStatusSeach(String fun, String imei_idcard_info, String imei, String name, String mobile, String idcard) {
        // Builds and sends one SOAP 1.1 request with five string properties and returns the
        // primitive response as text. Every failure is turned into a string starting with "err,"
        // rather than thrown, so the caller can pass it straight to the handler.
        String sResult = "";
        try {
            // The namespace is the configured URL lowercased, with "https:" replaced by "http:".
            // The SOAP action is that namespace plus "/" and the method name.
            String NAMESPACE = sWebServiceUrl.toLowerCase().replace("https:", "http:");
            String METHOD_NAME = fun;
            String SOAPACTION = sWebServiceUrl.toLowerCase().replace("https:", "http:") + "/" + METHOD_NAME;
            // The endpoint keeps the configured URL's original case and appends the ASMX service
            // path.
            String URL = sWebServiceUrl + "/service.asmx?WSDL";
            SoapObject rpc = new SoapObject(NAMESPACE, METHOD_NAME);
            rpc.addProperty("token", imei_idcard_info);
            rpc.addProperty("imei", imei);
            rpc.addProperty("name", name);
            rpc.addProperty("mobile", mobile);
            rpc.addProperty("idcard", idcard);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

            // dotNet mode makes ksoap2 serialize the request in the form ASP.NET services expect.
            envelope.dotNet = true;
            envelope.bodyOut = rpc;
            envelope.encodingStyle = "UTF-8";
            envelope.setOutputSoapObject(rpc);
            // Sets a JVM-wide system property asking HTTPS connections to use TLS 1.2.
            System.setProperty("https.protocols", "TLSv1.2");
            URL url = new URL(URL);
            // Connects to the URL's host on fixed port 443 with a timeout of 300 * 1000 = 300000
            // ms, five minutes. url.getFile() supplies the path and query.
            HttpsTransportSE transport = new HttpsTransportSE(url.getHost(), 443, url.getFile(), 300 * 1000);
            //设置调试模式
            transport.debug = true;
            // Blocks this background thread until the server replies or the timeout passes.
            transport.call(SOAPACTION, envelope);
            Log.v("phone_status_seach", "soap call finished");

            // The response is cast to SoapPrimitive, so a complex response object would throw a
            // ClassCastException and become an "err," string through the catch below.
            if (envelope.getResponse() != null) {
                SoapPrimitive bodyIn = (SoapPrimitive) envelope.getResponse();
                sResult = bodyIn.toString();
            } else {
                sResult = "err,getResponse is null";
            }
        } catch (Exception ex) {
            sResult = "err," + ex.toString();
            Log.v("phone_status_seach", "web service err:" + sResult);
        }
        // Only the result length is logged, not its contents.
        Log.v("phone_status_seach", "web service result length:" + sResult.length());
        return sResult;
    }

    /**
     * Shows a modal message with a single "确定" button that just closes it; handler uses it for
     * parse and server errors.
     */
    public void showDialog(String sMessage) {
        new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage(sMessage)
                .setNegativeButton("确定",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show();
    }

}
