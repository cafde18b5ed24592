/*
 * Looks up the network type and carrier of an IP address through a SOAP web service and shows the
 * result in a single row. A click on the search button normalizes and validates the typed address,
 * then either sends non-VIP users to the purchase screen or shows a spinner and starts
 * accRunSearch on a new thread. That runnable calls CallService, parses the comma-separated reply
 * and posts one of three message codes to handler, which cancels the spinner on the UI thread and
 * fills the row or shows an error toast. The ip and imei fields carry the query between these
 * stages, and ip is also passed to the map screen opened by tapping a result.
 */
package com.garravio.map;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.xuexiang.xui.widget.actionbar.TitleBar;
import com.xuexiang.xui.widget.button.ButtonView;
import com.xuexiang.xui.widget.textview.supertextview.SuperTextView;
import com.xuexiang.xui.widget.toast.XToast;

import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpsTransportSE;

public class ClassIpNettypeSearch extends Activity {
    /**
     * Read again from resources on every CallService call, so it always holds the URL of the
     * latest request.
     */
    private String sWebServiceUrl;
    private String buy_url;
    private String active_url;
    /**
     * Set once in onCreate and sent with every service call as the imei SOAP property, and also
     * placed in the activation URL as userid.
     */
    private String imei;

    private ButtonView btnSearch;
    private EditText tvInputIP;
    private ProgressDialog pBar;
    private TitleBar mTitleBar;
    /**
     * Address of the current query: cleared at the start of every click, set only when the input
     * passes validation, and read by the worker thread and by the result row's click listener.
     */
    private String ip;
    private SuperTextView superTextView_ip_nettype_result;
    /**
     * Codes posted from accRunSearch to handler: a service error with text, a parsed result, and
     * any other failure.
     */
    private static final int MSG_ERR = 0;
    private static final int MSG_OK = 1;
    private static final int MSG_ERR_NETWORK = 2;
    ClassPublicFunction info = new ClassPublicFunction();


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The thread policy only logs disk and network access made on this thread, while the VM
        // policy kills the process when a SQLite object is leaked without being closed.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites().detectNetwork().penaltyLog().build();

        StrictMode.setThreadPolicy(policy);

        StrictMode.VmPolicy vmpolicy = new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects().penaltyLog().penaltyDeath().build();

        StrictMode.setVmPolicy(vmpolicy);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ip_nettype_search);
        initTitleBar();
        initBtnSearch();
        // Clicks cannot be handled before onCreate returns, so imei is set before the search
        // listener first reads it.
        imei=info.getImeiOrUdid(this);

    }
    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titilebar_ip_nettype_seach);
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
;
    }



    public boolean isValidIPv4orIpv6(String ipAddress) {
        if (ipAddress == null || ipAddress.isEmpty()) {
            return false;
        }

        // Only numeric literals are accepted, so the lookup below never goes to DNS.
        if (!ipAddress.matches(ipAddress.contains(":") ? "[0-9A-Fa-f:.]+"
                : "((25[0-5]|2[0-4]\\d|1?\\d?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1?\\d?\\d)")) {
            return false;
        }

        // A literal that passes the pattern but fails parsing with UnknownHostException yields
        // false.
        try {
            InetAddress.getByName(ipAddress);
            return true;
        } catch (UnknownHostException e) {
            return false;
        }
    }

    private void initBtnSearch() {
        tvInputIP = (EditText) findViewById(R.id.tv_ip_nettype_serach_input_ip);
        /** Center the input text*/
        tvInputIP.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

        superTextView_ip_nettype_result= (SuperTextView) findViewById(R.id.superTextView_ip_nettype_result);

        btnSearch = (ButtonView) findViewById(R.id.btn_ip_nettype_search);
        btnSearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The row is reset to dashes and ip cleared before validation, so a rejected input
                // leaves no earlier result on screen.
                superTextView_ip_nettype_result.setLeftTopString("-");
                superTextView_ip_nettype_result.setLeftBottomString("-");
                superTextView_ip_nettype_result.setRightString("-");
                ip="";


                String ipStr=tvInputIP.getText().toString().replace("-",".").replace("：",".");
                boolean isIp=isValidIPv4orIpv6(ipStr);

                if (ipStr.equals("")||!isIp) {
                    //提示信息
                    XToast.error(ClassIpNettypeSearch.this, "IP地址格式错误").show();
                }
                else{
                    // The normalized text is written back so the field shows exactly the address
                    // that is queried.
                    tvInputIP.setText(ipStr);
                    ip=ipStr;

                    // VIP status comes only from the cIsVip flag in the cuckooconfig preferences,
                    // defaulting to false, so a user with no stored flag is sent to
                    // ClassVipBuyGuide and no query is made.
                    SharedPreferences settings = getSharedPreferences("cuckooconfig", 0);
                    Boolean bVipUser = settings.getBoolean("cIsVip", false);
                    TelephonyManager telephonyManager = ((TelephonyManager)getSystemService(TELEPHONY_SERVICE));


                    buy_url=getResources().getString(R.string.sBuyActiveCodeURLConfig).toString();
                    active_url=getResources().getString(R.string.sVipActiveURLConfig).toString()+"?userid="+imei.toString()+"&usertype=android";


                    if(bVipUser==false){
                        //不是VIP,跳转付费界面
                        Intent intent = new Intent();
                        intent.setClass(ClassIpNettypeSearch.this, ClassVipBuyGuide.class);
                        startActivity(intent);

                    }
                    else{
                        // A new dialog is made for each search and kept in pBar, which handler
                        // cancels when the worker reports back.
                        pBar = new ProgressDialog(ClassIpNettypeSearch.this);
                        pBar.setTitle("正在查询");
                        pBar.setMessage("请稍候...");
                        pBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        pBar.show();

                        new Thread(accRunSearch).start();
                    }

                }
            }
        });
    }

    /**
     * The reply is a comma-separated string. "ok,ip,net_type,net_info,net_company" needs at least
     * five fields, and "err,x,message" puts the text at index 2. Any other reply is reported as a
     * network fault, so the progress dialog always closes.
     */
    private Runnable accRunSearch = new Runnable() {

        @Override
        public void run() {
            try {
                // CallService does not throw; its failures come back as text starting with err,
                // handled by the branch below.
                String status = CallService("method_get_ip_nettype_netcompany",imei.toString(),ip.toString());
                Log.v("IP", "requestFrom method_get_ip_nettype_netcompany:" + status);
                if (status.contains(",")) {
                    String paras[] = status.split(",");
                    if (paras[0].toString().contentEquals("err")) {
                        /*ERROR*/
                        Message msg = new Message();
                        msg.what = MSG_ERR;
                        Bundle mBundle = new Bundle();
                        mBundle.putString("msg", paras[2].toString());
                        msg.setData(mBundle);
                        handler.sendMessage(msg);

                    } else if (paras[0].toString().contentEquals("ok")) {
                        /*OK*/
                        Message msg = new Message();
                        msg.what = MSG_OK;
                        Bundle mBundle = new Bundle();
                        mBundle.putString("ip", paras[1].toString());
                        mBundle.putString("net_type", paras[2].toString());
                        mBundle.putString("net_info", paras[3].toString());
                        mBundle.putString("net_company", paras[4].toString());

                        msg.setData(mBundle);
                        handler.sendMessage(msg);
                    } else throw new IllegalStateException(status);
                } else throw new IllegalStateException(status);
            } catch (Exception ex) {
                /*ERROR*/
                Message msg = new Message();
                msg.what = MSG_ERR_NETWORK;
                handler.sendMessage(msg);
            }

        }
    };

    /**
     * Runs on the thread that created the activity.
     */
    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {

            try {
                switch (msg.what) {
                    case MSG_ERR://Error
                        pBar.cancel();

                        XToast.error(ClassIpNettypeSearch.this, msg.getData().getString("msg"),1).show();
                        break;
                    case MSG_OK://OK

                        pBar.cancel();

                        XToast.success(ClassIpNettypeSearch.this, "查询成功").show();

                        superTextView_ip_nettype_result.setLeftTopString(msg.getData().getString("ip"));

                        // A net_company of exactly err makes the row show a retry prompt in place
                        // of a carrier name.
                        if(msg.getData().getString("net_company").equals("err")){
                            //未查到运营商
                            superTextView_ip_nettype_result.setLeftBottomString("未查到运营商,请重试");

                        }
                        else{
                            superTextView_ip_nettype_result.setLeftBottomString(msg.getData().getString("net_company"));

                        }

                        // The icon is chosen by exact match on three net_info labels, broadband,
                        // mobile 2G/3G/4G and data-centre, with menu_record for any other text.
                        switch (msg.getData().getString("net_info").toString()){
                            case "普通宽带":
                                superTextView_ip_nettype_result.setLeftIcon(getDrawable(R.drawable.ip_type_wifi));
                                break;
                            case "2G/3G/4G":
                                superTextView_ip_nettype_result.setLeftIcon(getDrawable(R.drawable.ip_type_phone));
                                break;
                            case "互联网数据中心机房":
                                superTextView_ip_nettype_result.setLeftIcon(getDrawable(R.drawable.ip_type_cloud));
                                break;
                            default:
                                superTextView_ip_nettype_result.setLeftIcon(getDrawable(R.drawable.menu_record));
                                break;
                        }


                        superTextView_ip_nettype_result.setRightString(msg.getData().getString("net_info"));
                        // The listener is replaced on each successful result and reads the ip
                        // field at tap time, not the text shown in the row.
                        superTextView_ip_nettype_result.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // 跳转到IP地图页面
                                Intent intent = new Intent();
                                intent.setClass(ClassIpNettypeSearch.this, ClassMapOfIPLookup.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("ip", ip);
                                intent.putExtra("bundle", bundle);
                                startActivity(intent);
                            }
                        });


                        break;

                    case MSG_ERR_NETWORK://发生异常错误
                        pBar.cancel();
                        XToast.error(ClassIpNettypeSearch.this, "网络故障",1).show();
                        break;
                    default:
                        pBar.cancel();
                        XToast.error(ClassIpNettypeSearch.this, "error").show();
                        break;
                }

                super.handleMessage(msg);

            } catch (Exception ex) {
                XToast.error(ClassIpNettypeSearch.this, ex.toString()).show();
                super.handleMessage(msg);
            }
        }
    };


    /**
     * Sends one SOAP 1.1 request carrying imei and ip to the configured service and returns the
     * reply as text, or err followed by the exception text or a null-response note, so callers
     * only ever parse a string.
     */
    private String CallService(String Method, String imei,String ip) {
        String _ret;
        try {
            sWebServiceUrl=getResources().getString(R.string.sWebServiceURLConfig).toString();
            // The URL is lowercased and its https: scheme swapped for http:, so the namespace and
            // the SOAP action use the http form while the transport below still connects over TLS.
            final String NAMESPACE = sWebServiceUrl.toLowerCase().replace("https:","http:");
            final String SOAP_ACTION = sWebServiceUrl.toLowerCase().replace("https:","http:") + "/" + Method;
            final String WSDL = sWebServiceUrl+"/service.asmx?WSDL";
            SoapObject _soapObject = new SoapObject(NAMESPACE, Method);
            _soapObject.addProperty("imei", imei);
            _soapObject.addProperty("ip", ip);
            Log.v("IP", "soap reqeust:" + _soapObject.toString());
            // 2.创建soap协议栈4种
            int soap_envelope_version = SoapEnvelope.VER11;
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                    soap_envelope_version);
            // 3.设置使用.Net
            envelope.dotNet = true;
            // 4.序列化请求数据
            envelope.bodyOut = _soapObject;
            envelope.encodingStyle = "UTF-8";
            envelope.setOutputSoapObject(_soapObject);
            //五、基于HTTP/HTTPS传输协议

            System.setProperty("https.protocols","TLSv1.2");

            URL url = new URL(WSDL);
            // Connects to the WSDL URL's host on port 443 with a 10000 ms timeout; url.getFile()
            // keeps the ?WSDL query, so the request path is service.asmx?WSDL.
            HttpsTransportSE ht = new HttpsTransportSE(url.getHost(),443, url.getFile(), 10000);
            ht.debug = true;

            ht.call(SOAP_ACTION, envelope);
            Log.v("IP", "soap call:" + envelope.toString());
            Log.v("IP", "soap requesten:" + envelope.getResponse());
            if (envelope.getResponse() != null) {
                // 6.获取调用结果
                SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
                _ret = response.toString();
            } else {
                _ret = "err,"+"getResponse is null";
            }

        } catch (Exception e) {
            _ret = "err,"+e.toString();
            Log.v("IP", "web service err" + _ret);
        }
        Log.v("IP", "web service result:" + _ret);
        return _ret;
    }
}
