/*
 * Lets a VIP user look up the maker, model and version behind a 14- or 15-character IMEI through a
 * SOAP web service. The main thread validates the input and checks a VIP flag in shared
 * preferences. A worker thread then calls callService and parses its comma-separated reply in
 * performSearch. Results come back as Message codes to a Handler on the main looper, which clears
 * the loading state and either fills the result card and copies the model to the clipboard or
 * shows a dialog. onDestroy drops pending messages so no reply reaches a closed screen.
 */
package com.garravio.map;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.xuexiang.xui.widget.actionbar.TitleBar;
import com.xuexiang.xui.widget.toast.XToast;

import java.net.URL;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpsTransportSE;

public class ClassImeiSearch extends Activity {
    /**
     * These are the what codes the worker thread sends to handler. Code 2 also covers network
     * failures, malformed replies and any error not marked as the daily limit.
     */
    private static final int MSG_OK_RESULT = 3;
    private static final int MSG_ERR_RESULT = 2;
    private static final int MSG_ERR_RESULT_LIMITED = 4;

    private final ClassPublicFunction info = new ClassPublicFunction();
    /**
     * Read once in onCreate from info and replaced by an empty string when null. It is sent with
     * every request as submitImei, separate from the IMEI being searched.
     */
    private String submitImei;
    private String webServiceUrl;

    private EditText inputImei;
    private Button btnSearch;
    private View loadingCard;
    private View resultCard;
    private TextView txtImei;
    private TextView txtManufacturer;
    private TextView txtModel;
    private TextView txtVersion;

    /**
     * Bound to the main looper so that messages from the worker thread update views on the UI
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // A reply can arrive after the user has left the screen, and touching views or showing
            // a dialog then would act on a dead window.
            if (isFinishing() || isDestroyed()) return;

            // Loading is cleared before every outcome, so the button is re-enabled even when the
            // search fails.
            setLoading(false);
            if (msg.what == MSG_OK_RESULT) {
                showSearchResult(msg.getData());
            } else if (msg.what == MSG_ERR_RESULT_LIMITED) {
                showDialog("抱歉，您今日的查询次数已达上限。\n您也可以向 support@mail.example 发送 IMEI 协助查询。");
            } else {
                showDialog("暂未查到该 IMEI 对应的机型数据，我们会继续补充数据，请稍后再试。");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.imei);
        webServiceUrl = getString(R.string.sWebServiceURLConfig);
        submitImei = info.getImeiOrUdid(this);
        if (submitImei == null) {
            submitImei = "";
        }

        initViews();
        initListeners();
    }

    private void initViews() {
        TitleBar titleBar = findViewById(R.id.titilebar_imei);
        titleBar.setLeftClickListener(v -> finish());

        inputImei = findViewById(R.id.txtIMEIinput);
        btnSearch = findViewById(R.id.btnIMEISearch);
        loadingCard = findViewById(R.id.imeiLoadingCard);
        resultCard = findViewById(R.id.imeiResultCard);
        txtImei = findViewById(R.id.txtshowIMEI);
        txtManufacturer = findViewById(R.id.txtshowManufacturer);
        txtModel = findViewById(R.id.txtshowModel);
        txtVersion = findViewById(R.id.txtshowVersion);
    }

    private void initListeners() {
        btnSearch.setOnClickListener(v -> validateAndSearch());

        // Any editor action, such as the keyboard's done key, starts a search, and returning true
        // consumes the event.
        inputImei.setOnEditorActionListener((v, actionId, event) -> {
            validateAndSearch();
            return true;
        });
    }

    private void validateAndSearch() {
        String imei = inputImei.getText() == null ? "" : inputImei.getText().toString().trim();

        if (imei.isEmpty()) {
            inputImei.setError("请输入 IMEI");
            inputImei.requestFocus();
            return;
        }

        // Only 14 or 15 characters are accepted
        if (imei.length() != 14 && imei.length() != 15) {
            inputImei.setError("IMEI 应为 14 位或 15 位数字");
            inputImei.requestFocus();
            return;
        }

        inputImei.setError(null);

        // Check VIP status
        SharedPreferences prefs = getSharedPreferences("cuckooconfig", MODE_PRIVATE);
        // A missing flag counts as non-VIP. Such users are sent to the purchase guide and no
        // request is made.
        if (!prefs.getBoolean("cIsVip", false)) {
            startActivity(new Intent(this, ClassVipBuyGuide.class));
            return;
        }

        hideKeyboard();
        // The button stays disabled while loading, so a second tap cannot start a parallel request
        // until the handler clears it.
        setLoading(true);
        // Network I/O runs off the main thread. The lambda captures the trimmed input that passed
        // the checks above.
        new Thread(() -> performSearch(imei), "imei-search").start();
    }

    private void performSearch(String imei) {
        try {
            // Failures inside callService come back as strings starting with "err,". For example,
            // a timeout yields "err,<exception text>", which is parsed below like a server error
            // and ends in MSG_ERR_RESULT.
            String result = callService("methodGetImeiInfoByTACNewAPILimitImei", submitImei, imei);
            Log.v("ClassImeiSearch", "IMEI response: " + result);

            if (result == null || !result.contains(",")) {
                handler.sendEmptyMessage(MSG_ERR_RESULT);
                return;
            }

            // The limit -1 keeps trailing empty fields, so "ok,maker,model," yields four parts
            // with an empty version that valueOrUnknown turns into 不详. A three-field
            // "ok,maker,model" also gets 不详 as its version.
            String[] parts = result.split(",", -1);
            if (parts.length < 2) {
                handler.sendEmptyMessage(MSG_ERR_RESULT);
                return;
            }

            if ("err".equalsIgnoreCase(parts[0].trim())) {
                // Check for rate limit
                if ("查询超上限".equals(parts[1].trim())) {
                    handler.sendEmptyMessage(MSG_ERR_RESULT_LIMITED);
                } else {
                    handler.sendEmptyMessage(MSG_ERR_RESULT);
                }
                return;
            }

            // An "ok" reply with only one field after it falls through to the generic error.
            if ("ok".equalsIgnoreCase(parts[0].trim()) && parts.length >= 3) {
                // ok,<manufacturer>,<model>,<version>
                Message msg = handler.obtainMessage(MSG_OK_RESULT);
                Bundle data = new Bundle();
                data.putString("imei", imei);
                data.putString("manufacturer", valueOrUnknown(parts[1]));
                data.putString("model", valueOrUnknown(parts[2]));
                data.putString("version", parts.length >= 4 ? valueOrUnknown(parts[3]) : "不详");
                msg.setData(data);
                handler.sendMessage(msg);
            } else {
                handler.sendEmptyMessage(MSG_ERR_RESULT);
            }
        } catch (Exception e) {
            Log.e("ClassImeiSearch", "IMEI search failed", e);
            handler.sendEmptyMessage(MSG_ERR_RESULT);
        }
    }

    /**
     * Trims server fields and maps null or blank ones to 不详, so the result card never shows an
     * empty cell.
     */
    private String valueOrUnknown(String value) {
        if (value == null || value.trim().isEmpty()) {
            return "不详";
        }
        return value.trim();
    }

    private void showSearchResult(Bundle data) {
        String imei = data.getString("imei", "");
        String manufacturer = data.getString("manufacturer", "不详");
        String model = data.getString("model", "不详");
        String version = data.getString("version", "不详");

        txtImei.setText(imei);
        txtManufacturer.setText(manufacturer);
        txtModel.setText(model);
        txtVersion.setText(version);

        resultCard.setVisibility(View.VISIBLE);

        // Maker and model joined by a space become both the clipboard text and the toast headline;
        // maker X with model Y gives "X Y".
        String deviceModel = (manufacturer + " " + model).trim();

        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText("手机型号", deviceModel));
        }

        XToast.success(
                this,
                deviceModel + "\n\n已复制手机型号，可粘贴到浏览器查询图片和详细参数。",
                Toast.LENGTH_LONG
        ).show();
    }

    private void setLoading(boolean loading) {
        loadingCard.setVisibility(loading ? View.VISIBLE : View.GONE);
        btnSearch.setEnabled(!loading);
        btnSearch.setText(loading ? "正在查询…" : "查询机型信息");
    }

    private void hideKeyboard() {
        // Without a focused view there is no window token to hide the keyboard from.
        View focusedView = getCurrentFocus();
        if (focusedView == null) {
            return;
        }

        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
        }
        focusedView.clearFocus();
    }

    /**
     * Call the IMEI search web service
     */
    private String callService(String methodName, String submitImei, String imei) {
        try {
            // The SOAP namespace is the configured URL lowercased with https: swapped for http:.
            // The action passed to call is that namespace plus "/" plus the method name.
            String namespace = webServiceUrl.toLowerCase().replace("https:", "http:");
            String endPoint = namespace + "/" + methodName;
            // Only the host and file of this service.asmx address are used below, and the port is
            // fixed to 443.
            String wsdlUrl = webServiceUrl + "/service.asmx?WSDL";

            SoapObject rpc = new SoapObject(namespace, methodName);
            rpc.addProperty("submitImei", submitImei);
            rpc.addProperty("searchImei", imei);

            // Create envelope
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
            envelope.dotNet = true;
            envelope.bodyOut = rpc;
            envelope.encodingStyle = "UTF-8";
            envelope.setOutputSoapObject(rpc);

            // Force TLS 1.2
            System.setProperty("https.protocols", "TLSv1.2");

            // Parse URL to get host and file
            URL url = new URL(wsdlUrl);
            String host = url.getHost();
            int port = 443;
            String file = url.getFile();

            // The last argument is the timeout in milliseconds, so a stalled call gives up after
            // ten seconds and lands in the catch below.
            HttpsTransportSE transport = new HttpsTransportSE(host, port, file, 10_000);
            transport.debug = true;
            transport.call(endPoint, envelope);

            // Only a primitive response is read as text. Anything else becomes an "err," string,
            // which performSearch reports as the generic error.
            if (envelope.getResponse() instanceof SoapPrimitive) {
                SoapPrimitive callResult = (SoapPrimitive) envelope.getResponse();
                return callResult.toString();
            } else {
                return "err,getResponse is null";
            }
        } catch (Exception e) {
            Log.e("ClassImeiSearch", "Web service error", e);
            return "err," + e;
        }
    }

    private void showDialog(String msg) {
        new AlertDialog.Builder(this)
                .setTitle("IMEI 查询")
                .setMessage(msg)
                .setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    @Override
    protected void onDestroy() {
        // Clears queued results so none is handled after destruction. Messages posted later are
        // still caught by the isDestroyed check in handleMessage.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
