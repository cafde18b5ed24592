/*
 * Lets the user enter a name and an 11-digit mobile number and asks a SOAP web service whether
 * they belong together, spending prepaid points. A tap on the search button checks the input and
 * the balance, shows a spinner and starts accRunSearch on a new thread. That thread encrypts the
 * query, calls CallServicePhoneStatusSeach and posts the reply string to handler. Because the
 * handler runs on the main thread, it can parse the JSON, update the result view and save the new
 * balance in the "cuckooconfig" preferences. dst_name, dst_mobile and imei are written on the UI
 * thread before the thread starts and are read by it.
 */
package com.garravio.map;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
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

public class ClassPhoneNameCheck  extends Activity {
	private int REQUEST_CODE_IMG1 = 1000;
	private int REQUEST_CODE_IMG2 = 2000;
	/**
	 * Reassigned each time a successful reply saves the new balance.
	 */
	SharedPreferences.Editor editor;
	ClassPublicFunction info = new ClassPublicFunction();
	private TitleBar mTitleBar;
	private MaterialEditText tv_mobile_input,tv_name_input;
	private TextView tv_phone_name_search_result_title;
	private SuperTextView superTextView_phone_name_search_result_Info;
	private RoundButton btn_phone_name_search,btn_points_name_surplus;
	private RadiusImageView imgView_phone_name_search;
	private TextView tv_bottom_surplus_cnt;
	private ProgressDialog pBar;
	private String dst_mobile,dst_name;
	private String buy_url,active_sms_url;
	private String imei;
	private String sWebServiceUrl;
	/**
	 * Codes that accRunSearch posts and handler switches on.
	 */
	private final int MSG_SEARCH_FINISHED =400;
	private final int MSG_SEARCH_ERR = 500;
	/**
	 * Current balance: loaded from preferences, then replaced by the server's "surplus" after each
	 * successful reply.
	 */
	private int points = 0;
	/**
	 * Points one successful check costs, read from preferences and used only by the balance test
	 * and the bottom label.
	 */
	private int phoneNameCheckPointsCnt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phone_name_check);
		initTitleBar();
		// Must run before active_sms_url is built on the next lines, since that URL embeds this id
		// as userid.
		this.imei = info.getImeiOrUdid(this);
		buy_url = getResources().getString(R.string.sBuyPointsCodeURLConfig).toString();
		active_sms_url = getResources().getString(R.string.sVipActiveURLConfig).toString() + "?userid=" + imei.toString()+"&usertype=android_points";
		SharedPreferences xSP = getSharedPreferences("cuckooconfig", MODE_PRIVATE);
		// Both counts are stored as strings with default "0"; a stored value that is not an
		// integer makes parseInt throw here and onCreate fails.
		this.points = Integer.parseInt(xSP.getString("cPoints", "0"));
		this.phoneNameCheckPointsCnt = Integer.parseInt(xSP.getString("cPhoneNameCheckPointsCnt", "0"));
		// initControls writes points and phoneNameCheckPointsCnt into labels, so it has to come
		// after they are loaded.
		initControls();
		imei = info.getImeiOrUdid(this);
		// The worker thread reads this URL; the search button cannot be tapped before onCreate
		// returns, so it is set by then.
		sWebServiceUrl = getResources().getString(R.string.sWebServiceURLConfig).toString();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
			int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == 1) {
			int readPhonePermission = grantResults[0];
		}
	}

	/**
	 * The left title-bar button closes the activity; the center one does nothing.
	 */
	private void initTitleBar() {
		mTitleBar = findViewById(R.id.titilebar_imei);
		mTitleBar.setLeftClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			})
				.setCenterClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
	}

	private void initControls() {
		tv_name_input = (MaterialEditText)findViewById(R.id.tv_name_input);
		tv_name_input.setEnabled(true);
		tv_mobile_input = (MaterialEditText)findViewById(R.id.tv_mobile_input);
		tv_mobile_input.setEnabled(true);
		btn_points_name_surplus = findViewById(R.id.btn_points_name_surplus);
		btn_points_name_surplus.setText("核验余量" + points + "点");
		// Offers three choices: open buy_url in a browser, open active_sms_url, or close with a
		// thank-you toast. setCancelable(false) means only a button can close it.
		btn_points_name_surplus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder mAlertDialog = new AlertDialog.Builder(ClassPhoneNameCheck.this);
				mAlertDialog.setTitle("提示");
				mAlertDialog.setMessage("请购买点数专用激活码，活动限时特惠中");
				mAlertDialog.setPositiveButton("获取激活码", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent();
						intent.setAction("android.intent.action.VIEW");
						Uri content_url = Uri.parse(buy_url);
						intent.setData(content_url);
						startActivity(intent);
					}
				});
				mAlertDialog.setNeutralButton("激活",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent();
						intent.setAction("android.intent.action.VIEW");
						Uri content_url = Uri.parse(active_sms_url);
						intent.setData(content_url);
						startActivity(intent);
					}
				});
				mAlertDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						XToast.info(ClassPhoneNameCheck.this, "谢谢您的支持").show();
					}
				});
				mAlertDialog.setCancelable(false).create();
				mAlertDialog.show();
			}
		});

		tv_phone_name_search_result_title = (TextView) findViewById(R.id.tv_phone_name_search_result_title);
		superTextView_phone_name_search_result_Info = (SuperTextView)findViewById(R.id.superTextView_phone_name_search_result_Info);
		superTextView_phone_name_search_result_Info.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view){
				String x = superTextView_phone_name_search_result_Info.getLeftTopString();
				// "待核验" is the placeholder text, so nothing is copied then. Otherwise the right,
				// top and bottom strings are copied joined by commas, e.g. "核验失败,<top>,<bottom>".
				// After the search button clears the fields, empty strings pass this test and ",,"
				// is copied.
				if (x != null && !x.toString().equals("待核验")){
					ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
					String sStr = superTextView_phone_name_search_result_Info.getRightString() + "," + superTextView_phone_name_search_result_Info.getLeftTopString() + "," + superTextView_phone_name_search_result_Info.getLeftBottomString();
					ClipData mClipData = ClipData.newPlainText("", sStr);
					cm.setPrimaryClip(mClipData);
					XToast.success(ClassPhoneNameCheck.this, "复制成功：" + sStr).show();
					return;
				}
				XToast.info(ClassPhoneNameCheck.this, "请输入姓名和手机号码后点击查询").show();
			}
		});

		btn_phone_name_search = (RoundButton) findViewById(R.id.btn_phone_name_search);
		btn_phone_name_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The view is reset before validation, so rejected input leaves the result fields
				// empty.
				superTextView_phone_name_search_result_Info.setLeftIcon(getDrawable(R.drawable.icon_head_cockoo));
				tv_phone_name_search_result_title.setText("核验状态");
				superTextView_phone_name_search_result_Info.setLeftTopString("");
				superTextView_phone_name_search_result_Info.setLeftBottomString("");
				superTextView_phone_name_search_result_Info.setRightString("");

				dst_name = tv_name_input.getText().toString();
				dst_mobile = tv_mobile_input.getText().toString();
				// Only the mobile length is checked, so any 11 characters are accepted.
				if (dst_name.toString().isEmpty() || dst_mobile.toString().length() != 11) {
					XToast.error(ClassPhoneNameCheck.this, "请同时输入姓名和手机号码").show();
					return;
				}
				// A search is allowed when points >= cost: points 5 with cost 5 gives 0 and
				// proceeds, points 4 gives -1 and opens the purchase dialog through callOnClick
				// instead.
				if (points - phoneNameCheckPointsCnt < 0) {
					XToast.warning(ClassPhoneNameCheck.this, "查询额度不足，请先续费").show();
					btn_points_name_surplus.callOnClick();
					return;
				}

				superTextView_phone_name_search_result_Info.setLeftIcon(getDrawable(R.drawable.icon_head_cockoo));
				superTextView_phone_name_search_result_Info.setLeftTopString(dst_name);
				superTextView_phone_name_search_result_Info.setLeftBottomString(dst_mobile);
				superTextView_phone_name_search_result_Info.setRightString("核验中");
				// A new spinner is made for each search; handler cancels it when a message
				// arrives.
				pBar = new ProgressDialog(ClassPhoneNameCheck.this);
				pBar.setTitle("正在核验");
				pBar.setMessage("请耐心等待...");
				pBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				pBar.show();
				// The network call runs off the main thread, and its result comes back only
				// through handler.
				Thread accRunThread = new Thread(accRunSearch);
				accRunThread.start();
			}
		});

		tv_bottom_surplus_cnt = (TextView)findViewById(R.id.tv_bottom_surplus_cnt);
		tv_bottom_surplus_cnt.setText("*核验成功一次扣" + phoneNameCheckPointsCnt + "点");
	}

	private Runnable accRunSearch = new Runnable() {
		@Override
		public void run() {
			try {
				Message msg = new Message();
				String sResult = "";
				SimpleDateFormat xDate = new SimpleDateFormat("yyyyMMdd");
				Date date = new Date(System.currentTimeMillis());
				// The encryption key is a fixed prefix plus today's date as yyyyMMdd by the device
				// clock, so it changes each calendar day.
				String sSign = "KEY_PREF" + xDate.format(date).toString();
				// The encrypted plaintext is "imei,name,mobile", sent as the token property.
				String aes = info.aesEncryptNew(imei.toString() + "," + dst_name.toString() + "," + dst_mobile.toString(), sSign);
				// CallServicePhoneStatusSeach catches its own errors and returns an "err,..."
				// string, so network failures still arrive as MSG_SEARCH_FINISHED. This catch
				// covers failures before that call, such as in encryption.
				sResult = CallServicePhoneStatusSeach("get_mobile_phone_name_check",aes, imei, dst_name, dst_mobile);
				Bundle bundle = new Bundle();
				bundle.putString("result", sResult);
				msg.setData(bundle);
				msg.what = MSG_SEARCH_FINISHED;
				handler.sendMessage(msg);
			}
			catch(Exception ex){
				Message msg = new Message();
				msg.what = MSG_SEARCH_ERR;
				Bundle bundle = new Bundle();
				bundle.putString("result", "err," + ex.toString());
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
		}
	};

	/**
	 * A Handler built with no Looper binds to the thread that creates the activity, the main
	 * thread, so handleMessage may touch views.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String result = "";
			try {
				switch (msg.what) {
					case MSG_SEARCH_FINISHED:
						pBar.cancel();
						result = msg.getData().getString("result");
						// 结果无法解析为JSON时错误提示不带返回内容
						String lastError = "";
						// The text after the first comma is shown, up to the next comma. For
						// example, "err,java.net.SocketTimeoutException: timeout" shows the
						// exception text, but a message that itself contains a comma is cut short.
						if (result.startsWith("err")){
							String[] errInfo = result.split(",");
							XToast.error(ClassPhoneNameCheck.this, "发生错误：" + errInfo[1].toString()).show();
						}
						else{
							JSONObject json = null;
							try {
								json = new JSONObject(result);
								// Once parsing succeeds, any later failure, such as a missing
								// field, puts the raw reply into the error dialog.
								lastError = result;
								// On status 200, the server's surplus replaces the local balance
								// and is saved as a string under cPoints, which onCreate reads
								// next time.
								if (json.getInt("status") == 200) {
									points = json.getInt("surplus");
									btn_points_name_surplus.setText("核验余量" + points + "点");
									SharedPreferences settings = getSharedPreferences("cuckooconfig", MODE_PRIVATE);
									editor = settings.edit();
									editor.putString("cPoints", "" + points);
									editor.commit();

									String rlt = "";
									String superTextViewStr = "";
									// The result string is parsed as an int: 1 means a match, 0
									// means no record and -1 means a mismatch. Any other integer
									// is shown as is, and a non-integer throws into the catch
									// below.
									switch (Integer.parseInt(json.getString("VerificationResult"))) {
										case 1:
											superTextViewStr = "姓名号码匹配正确";
											superTextView_phone_name_search_result_Info.setLeftIcon(getDrawable(R.drawable.renlian_success));
											break;
										case 0:
											superTextViewStr = "系统无记录";
											superTextView_phone_name_search_result_Info.setLeftIcon(getDrawable(R.drawable.renlian_error));
											break;
										case -1:
											superTextViewStr = "姓名号码不匹配";
											superTextView_phone_name_search_result_Info.setLeftIcon(getDrawable(R.drawable.renlian_error));
											break;
										default:
											rlt =  json.getString("VerificationResult");
											superTextViewStr = rlt;
											superTextView_phone_name_search_result_Info.setLeftIcon(getDrawable(R.drawable.renlian_error));
											break;
									}
									superTextView_phone_name_search_result_Info.setRightString(superTextViewStr);
									// On reply, the mobile goes in the top line and the name in
									// the bottom, the reverse of what the search click set.
									superTextView_phone_name_search_result_Info.setLeftTopString(json.getString("mobile"));
									superTextView_phone_name_search_result_Info.setLeftBottomString(json.getString("name"));

									// Timestamp of when the reply was handled, in device local
									// time.
									SimpleDateFormat xDateStr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
									Date date = new Date();
									String dateStr = xDateStr.format(date);
									tv_phone_name_search_result_title.setText("核验状态(" + dateStr + ")");

									XToast.success(ClassPhoneNameCheck.this, "探测成功").show();
								} else {
									SimpleDateFormat xDateStr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
									Date date = new Date();
									String dateStr = xDateStr.format(date);
									tv_phone_name_search_result_title.setText("核验状态(" + dateStr + ")");
									XToast.error(ClassPhoneNameCheck.this, "核验失败:" + json.getString("msg").toString()).show();
									superTextView_phone_name_search_result_Info.setRightString("核验失败");
									superTextView_phone_name_search_result_Info.setLeftTopString(json.getString("mobile"));
									superTextView_phone_name_search_result_Info.setLeftBottomString(json.getString("name"));
									superTextView_phone_name_search_result_Info.setLeftIcon(getDrawable(R.drawable.renlian_error));
								}
							} catch (Exception jsonEx) {
								showDialog("发生错误" + lastError);
							}
						}
						pBar.cancel();
						break;
					// Reached only when accRunSearch itself threw; its "err,..." text is shown
					// both as a toast and in a dialog.
					case MSG_SEARCH_ERR:
						pBar.cancel();
						XToast.error(ClassPhoneNameCheck.this, "发生错误：" + msg.getData().getString("result")).show();
						showDialog("发生错误：" + msg.getData().getString("result"));
						break;
					default:
						pBar.cancel();
						break;
				}
			}
			catch (Exception ex) {
				// 出错时只交给父类处理
			} finally {
				// Runs whether or not handling threw; exceptions caught above are dropped
				// silently.
				super.handleMessage(msg);
			}
		}
	};

	/**
	 * Sends one SOAP 1.1 call. The namespace is the configured URL lowercased with "https:"
	 * replaced by "http:", the action is that namespace plus "/" plus method, and the endpoint is
	 * the original URL plus "/service.asmx?WSDL". It returns either the response text or "err,"
	 * plus a reason.
	 */
	private String CallServicePhoneStatusSeach(String method,String token,String imei,String name,String mobile){
		String result = "";
		try {
			String NAMESPACE = sWebServiceUrl.toLowerCase().replace("https:", "http:");
			String SOAP_ACTION = sWebServiceUrl.toLowerCase().replace("https:", "http:") + "/" + method;
			String URL = sWebServiceUrl + "/service.asmx?WSDL";
			SoapObject soapObject = new SoapObject(NAMESPACE, method);
			soapObject.addProperty("token", token);
			soapObject.addProperty("imei", imei);
			soapObject.addProperty("name", name);
			soapObject.addProperty("mobile", mobile);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			// Makes ksoap2 write the request in the form .NET ASMX services expect.
			envelope.dotNet = true;
			envelope.bodyOut = soapObject;
			envelope.encodingStyle = "UTF-8";
			envelope.setOutputSoapObject(soapObject);
			// This is a JVM-wide system property, so it also affects later HTTPS connections made
			// in the process.
			System.setProperty("https.protocols", "TLSv1.2");
			URL initUrl = new URL(URL);
			// Only the host and path from the URL are used, with port fixed at 443 and any port in
			// the configured URL ignored. The timeout is 1000*60*5 = 300000 ms, i.e. five minutes.
			HttpsTransportSE httpTransportSE = new HttpsTransportSE(initUrl.getHost(),443,initUrl.getFile(),1000 * 60*5);
			httpTransportSE.debug = true;
			httpTransportSE.call(SOAP_ACTION, envelope);
			Log.v("phone_status_seach", "soap call finished");
			if (envelope.getResponse() != null) {
				// The response must be a SoapPrimitive; any other type throws ClassCastException,
				// which the catch turns into an "err," string.
				result = ((SoapPrimitive)envelope.getResponse()).toString();
			}
			else
			{
				result = "err,getResponse is null";
			}
		} catch (Exception ex) {
			// Each failure uses the "err," prefix that handler's startsWith("err") branch looks
			// for.
			result = "err,"+ex.toString();
			Log.v("phone_status_seach", "web service err:" + result);
		}
		Log.v("phone_status_seach", "web service result length:" + result.length());
		return result;
	}
	/**
	 * Shows msg in a dialog whose only button just dismisses it.
	 */
	public void showDialog(String msg){
		new AlertDialog.Builder(this) .setTitle("提示"). setMessage(msg) .setNegativeButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		}).show();
	}
}
