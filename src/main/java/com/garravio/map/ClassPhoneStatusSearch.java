package com.garravio.map;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.xuexiang.xui.widget.actionbar.TitleBar;
import com.xuexiang.xui.widget.textview.supertextview.SuperTextView;
import com.xuexiang.xui.widget.toast.XToast;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpsTransportSE;

/**
 * Looks up the status of a mobile number through a SOAP call, paid in points like ClassPhoneNameCheck:
 * the balance is the "cuckooconfig" preference cPoints and one query costs cPhoneStatusPointsCnt.
 * ClassTelegramUsername and WhatsApp are this screen for a Telegram user name and a WhatsApp number;
 * each names its own layout, views, SOAP method and result texts.
 */
public class ClassPhoneStatusSearch extends Activity {
	/** Layout, input, search button, result title, result card and the line that shows the cost. */
	int[] views = {R.layout.phone_status_search, R.id.tv_dstphone_input, R.id.btn_phone_status_search,
			R.id.tv_phone_status_search_result_title, R.id.superTextView_phone_status_search_result_Info, R.id.tv_bottom_phone_status_surplus_cnt};
	/** SOAP method, its parameter for the input, the input's form and message, and the texts of results 0 and 1. */
	String method = "get_mobile_phone_status", param = "mobile", pattern = "\\d{11}", inputError = "请输入11位手机号码",
			result0 = "空号或未启用", result1 = "号码正常使用";
	ClassPublicFunction info = new ClassPublicFunction();
	private EditText tvInput;
	private TextView tvResultTitle, btnPoints;
	private SuperTextView superTextViewResult;
	private ProgressDialog pBar;
	private String imei;
	private int points, pointsCnt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(views[0]);
		imei = info.getImeiOrUdid(this);
		SharedPreferences sp = getSharedPreferences("cuckooconfig", MODE_PRIVATE);
		points = Integer.parseInt(sp.getString("cPoints", "0"));
		pointsCnt = Integer.parseInt(sp.getString("cPhoneStatusPointsCnt", "0"));
		((TitleBar) findViewById(R.id.titilebar_imei)).setLeftClickListener(v -> finish());
		tvInput = findViewById(views[1]);
		tvResultTitle = findViewById(views[3]);
		superTextViewResult = findViewById(views[4]);
		((TextView) findViewById(views[5])).setText("*查询成功一次扣" + pointsCnt + "点");
		btnPoints = findViewById(R.id.btn_points_surplus);
		btnPoints.setText("查询余量" + points + "点");
		// Buying a points code and activating it happen on the web pages, as for the name checks.
		btnPoints.setOnClickListener(v -> new AlertDialog.Builder(this).setTitle("提示").setMessage("请购买点数专用激活码，活动限时特惠中")
				.setPositiveButton("获取激活码", (d, w) -> openUrl(getString(R.string.sBuyPointsCodeURLConfig)))
				.setNeutralButton("激活", (d, w) -> openUrl(getString(R.string.sVipActiveURLConfig) + "?userid=" + imei + "&usertype=android_points"))
				.setNegativeButton("取消", null).show());
		findViewById(views[2]).setOnClickListener(v -> search());
	}

	private void search() {
		String input = tvInput.getText().toString().trim();
		superTextViewResult.setLeftIcon(getDrawable(R.drawable.icon_head_cockoo));
		superTextViewResult.setLeftBottomString("");
		if (!input.matches(pattern)) {
			XToast.error(this, inputError).show();
			return;
		}
		if (points - pointsCnt < 0) {
			XToast.warning(this, "查询额度不足，请先续费").show();
			btnPoints.callOnClick();
			return;
		}
		superTextViewResult.setLeftTopString(input);
		superTextViewResult.setRightString("查询中");
		pBar = ProgressDialog.show(this, "正在查询", "请耐心等待...");
		new Thread(() -> {
			String result;
			try {
				// The token is the IMEI and the input, encrypted with a key of the local date.
				String key = "KEY_PREF" + new SimpleDateFormat("yyyyMMdd").format(new Date());
				result = call("token", ClassPublicFunction.aesEncryptNew(imei + "," + input, key), "imei", imei, param, input);
			} catch (Exception ex) {
				result = "err," + ex;
			}
			String reply = result;
			runOnUiThread(() -> showResult(reply));
		}).start();
	}

	/** Shows the service's JSON {status,msg,<param>,surplus,result}, or "err,<reason>". */
	private void showResult(String reply) {
		pBar.cancel();
		tvResultTitle.setText("查询状态(" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + ")");
		superTextViewResult.setLeftIcon(getDrawable(R.drawable.renlian_error));
		superTextViewResult.setRightString("查询失败");
		try {
			if (reply.startsWith("err,")) {
				XToast.error(this, "发生错误：" + reply.substring(4)).show();
				return;
			}
			JSONObject json = new JSONObject(reply);
			superTextViewResult.setLeftTopString(json.getString(param));
			if (json.getInt("status") != 200) {
				XToast.error(this, "查询失败:" + json.getString("msg")).show();
				return;
			}
			points = json.getInt("surplus");
			btnPoints.setText("查询余量" + points + "点");
			getSharedPreferences("cuckooconfig", MODE_PRIVATE).edit().putString("cPoints", "" + points).apply();
			boolean found = "1".equals(json.getString("result"));
			superTextViewResult.setRightString(found ? result1 : result0);
			superTextViewResult.setLeftIcon(getDrawable(found ? R.drawable.renlian_success : R.drawable.renlian_error));
			XToast.success(this, "查询成功").show();
		} catch (Exception ex) {
			XToast.error(this, "发生错误：" + reply).show();
		}
	}

	/** One SOAP 1.1 call of method with the given name/value pairs; returns the service's string reply. */
	private String call(String... nameValues) throws Exception {
		String base = getString(R.string.sWebServiceURLConfig), ns = base.toLowerCase().replace("https:", "http:");
		SoapObject request = new SoapObject(ns, method);
		for (int i = 0; i < nameValues.length; i += 2) request.addProperty(nameValues[i], nameValues[i + 1]);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		URL url = new URL(base + "/service.asmx?WSDL");
		new HttpsTransportSE(url.getHost(), 443, url.getFile(), 1000 * 60).call(ns + "/" + method, envelope);
		return envelope.getResponse().toString();
	}

	private void openUrl(String url) {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}
