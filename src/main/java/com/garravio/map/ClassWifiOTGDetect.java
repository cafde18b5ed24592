/*
 * Drives a USB serial adapter through the shared `MyApp.driver` and lists the client records it
 * reports. Each line is split on `|` and drawn as a row, after filtering by a minimum signal
 * strength. Alarm settings are read once from a local SQLite table in `onCreate`. Rows whose
 * client MAC equals the configured target fill the alarm panel and can start sound and vibration.
 * The open button must succeed with `ResumeUsbList`, `UartInit` and `SetConfig` before
 * `readThread` polls the device. Received text flows from `readThread` through `handler` into
 * `readResultString`, and `showListInfo` redraws the whole list from it each time.
 * `WifiSSIDlistInfo` (nearby access points) is read during rendering to label each Wi-Fi MAC with
 * its SSID.
 */
package com.garravio.map;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.hardware.usb.UsbManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.wch.ch34xuartdriver.CH34xUARTDriver;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class ClassWifiOTGDetect extends Activity {
	public static final String TAG = "tongxinmao.com";

    
    /**
     * Directory that `mAlarmReadConfig` creates before opening `dbAlarmPath`, so that path must
     * stay inside it.
     */
    private final String DATABASE_PATH = "/data/data/com.garravio.map/databases/";
    /**
     * Result of `ResumeUsbList`: -1 and 0 get their own branches, and any other value leads to the
     * permission dialog.
     */
    private int retval;
    
	private ClassWifiOTGDetect activity;
	
	private EditText readText;
	EditText edtCurrentWifi;
	EditText edtNeighborWifi;
	private Button openButton;
	private Button clearButton;
	private Button backButton;
	private Button configButton;
	private LinearLayout wifi_areas;
	
	private TextView tvAlarmShowID;
    private TextView tvAlarmShowClientMAC;
    private TextView tvAlarmShowWifiMAC;
    private TextView tvAlarmShowData;
    private TextView tvAlarmShowRSSI;
    private TextView txtShowAlarm;
    
	/**
	 * Set only by the open button. While false, the work that `readThread` posts returns before
	 * touching the device, and `wifiSSIDThread` stops looping.
	 */
	private boolean isOpen;
	
	private Handler handler;
	public readThread handlerThread;

	private String tAlarmWifiSSID = "";
	private String tAlarmWifiMAC = "";
	/**
	 * Every chunk received since the last reset, joined together and reparsed as a whole on each
	 * message. A line split across two reads is therefore rejoined on a later render.
	 */
	private String readResultString = "";
	String curr_connected_wifi = null;
	private WifiManager wm;    
	public byte[] writeBuffer;
	public byte[] readBuffer;
	public int baudRate;
	public byte baudRate_byte, stopBit, dataBit, parity, flowControl;
	public boolean READ_ENABLE = false;

	protected final Object ThreadLock = new Object();
	public int actualNumBytes;
	public String act_string;
	public byte count = 0;
	public int status;
	public byte writeIndex = 0;
	public byte readIndex = 0;
	public int numBytes;

	public boolean isConfiged = false;
	public SharedPreferences sharePrefSettings;
	
	/**
	 * Newline-separated entries of the form `BSSID,SSID,level`, with the BSSID in upper case.
	 * Entries are only appended, one per BSSID, and `showListInfo` looks up Wi-Fi MACs here.
	 */
	private String WifiSSIDlistInfo = "";

	MediaPlayer mp;//告警声音
	Vibrator zhendong;//告警震动
	private static final String ACTION_USB_PERMISSION = "cn.wch.wchusbdriver.USB_PERMISSION";


	public SQLiteDatabase dbAlarm;
	// 初始化
	private String txtAlarmOTGRssi = "";
	/**
	 * Target client MAC with `-`, `:` and full-width colons removed. It is compared without regard
	 * to case.
	 */
	private String txtAlarmOTGMAC = "";
	private Boolean bAlarmWifiSwitch = false;
	/**
	 * Loaded from column 1 (`bAlarmTargetWifiOTGMAC`); when true, the client MAC comparison in
	 * `showListInfo` is enabled.
	 */
	private Boolean bAlarmTargetOTGMAC = false;
	private Boolean bAlarmTargetWifiBeep = false;
	private Boolean bAlarmTargetWifiViber = false;
	private int rCount = 0;//接收的行数
	
	SharedPreferences sp;	
	
	//版本检测
	SharedPreferences sp2;
	private boolean cIsVip;
	private boolean cIsOTG;
	private String imei;
	private String buy_otg_url;
	private String active_url;
	
	/**
	 * Table `alarmWifiOTG` in this file holds one settings row, which `ClassWifiOTGAlarmConfig` is
	 * opened to edit.
	 */
	private String dbAlarmPath  = "/data/data/com.garravio.map/databases/alarm.db"; //用于存储告警配置的数据库
	
	 ClassPublicFunction info = new ClassPublicFunction();   	
	    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wifi_otg_detect_index);
		//保持屏幕常亮
		getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		initUI();


		
		 //获取imei值或者udid值
		 imei = info.getImeiOrUdid(ClassWifiOTGDetect.this);
		    
		    
		// A new driver replaces any earlier one in the static `MyApp.driver` every time the
		// activity is created. The open button and `readThread` both go through this field.
		MyApp.driver = new CH34xUARTDriver(
				(UsbManager) getSystemService(Context.USB_SERVICE), this,
				ACTION_USB_PERMISSION);

		// The dialog is shown without blocking, so `onCreate` continues; pressing the button then
		// ends the whole process.
		if (!MyApp.driver.UsbFeatureSupported())// 判断系统是否支持USB HOST
		{
			Dialog dialog = new AlertDialog.Builder(ClassWifiOTGDetect.this)
				.setTitle("提示")
				.setMessage("您的手机不支持USB HOST，请更换其他手机再试！")
				.setPositiveButton("确认",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						System.exit(0);
					}
				})
				.create();
			dialog.setCanceledOnTouchOutside(false);//使除了dialog以外的地方不能被点动
			dialog.show();
		}

		writeBuffer = new byte[512];
		readBuffer = new byte[512];

		isOpen = false;
		activity = this;
		
		//检查约定的告警条件
		mAlarmReadConfig();
		
		if (bAlarmWifiSwitch) {
			Toast.makeText(ClassWifiOTGDetect.this, "Client侦测每3秒刷新一次，目标告警：开", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(ClassWifiOTGDetect.this, "Client侦测每3秒刷新一次，目标告警：关", Toast.LENGTH_SHORT).show();
		}
		 //读取本地标记的cIsVip和cIsOTG变量
	       sp2 = activity.getSharedPreferences("cuckooconfig", 0);
	       cIsVip = sp2.getBoolean("cIsVip", false);
	       cIsOTG = sp2.getBoolean("cIsOTG", false);
	       
    	  buy_otg_url = getResources().getString(R.string.sBuyOTGCodeURLConfig).toString();
      	  // `imei` must be non-null here, since `toString()` is called on it to build the
      	  // activation query.
      	  active_url  = getResources().getString(R.string.sVipActiveURLConfig).toString() + "?userid=" + imei.toString() + "&usertype=android" ;
      	  //震动初始化
      	  zhendong = (Vibrator) activity.getSystemService(Service.VIBRATOR_SERVICE);
		openButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Three states: without the activation flag, a purchase/activation dialog appears;
				// when closed, the device is opened; when open, it is closed.
				if (!cIsOTG) {
			    	AlertDialog.Builder oDialog = new AlertDialog.Builder(activity);  
					oDialog.setTitle("提示");  
					oDialog.setMessage("Client MAC侦测功能仅支持安卓，且需购置专用OTG硬件和激活码"); 
					oDialog.setPositiveButton("查看购买方式",  
					         new DialogInterface.OnClickListener() {  
					             public void onClick(DialogInterface dialog, int which) {  
					            	 Intent intent = new Intent();  
					        		 intent.setAction("android.intent.action.VIEW");
					        		 Uri content_url = Uri.parse(buy_otg_url);
					        		 intent.setData(content_url);
					        		 startActivity(intent);
					             }  
					       	 });
					oDialog.setNeutralButton("激活",new DialogInterface.OnClickListener() {  
				            public void onClick(DialogInterface dialog, int which) {  
				            	//进入激活页面
				            	Intent intent = new Intent();  
				        		intent.setAction("android.intent.action.VIEW");
				        		Uri content_url = Uri.parse(active_url);
				        		intent.setData(content_url);
				        		startActivity(intent);
				            }
				       });
					oDialog.setNegativeButton("取消",new DialogInterface.OnClickListener() {  
			            public void onClick(DialogInterface dialog, int which) {  
			            	  
			            }  
			           });
					oDialog.setCancelable(false).create();
					oDialog.show();
				} else if (!isOpen) {
					// Enumerates and opens the adapter. The -1 path also calls `CloseDevice` so a
					// half-opened device is released.
					retval = MyApp.driver.ResumeUsbList();
					if (retval == -1)// ResumeUsbList方法用于枚举CH34X设备以及打开相关设备
					{
						Toast.makeText(ClassWifiOTGDetect.this,
								"打开设备失败，请检查是否已插入外接设备小白",
								Toast.LENGTH_SHORT).show();
						MyApp.driver.CloseDevice();
					} else if (retval == 0) {
						if (!MyApp.driver.UartInit())// 对串口设备进行初始化操作
						{
							Toast.makeText(ClassWifiOTGDetect.this,
									"设备初始化失败，请检查外接设备",
									Toast.LENGTH_SHORT).show();
							Toast.makeText(ClassWifiOTGDetect.this,
									"打开外接设备失败!", Toast.LENGTH_SHORT)
									.show();
							// Returns with `isOpen` still false, so the next press tries the whole
							// open sequence again.
							return;
						}


						isOpen = true;
						openButton.setText("停止");

						// Uses the 115200/8/1/0/0 values from `initUI`. A failure here only shows
						// a toast, and reading still starts.
						if (!MyApp.driver.SetConfig(baudRate, dataBit,
								stopBit, parity, flowControl)) {
							Toast.makeText(ClassWifiOTGDetect.this,
									"串口设置失败!", Toast.LENGTH_SHORT)
									.show();
						} 

						
						
						// The thread runs while the device is open and the screen exists.
						new readThread().start();// 开线程读串口返回数据

					} else {
						//权限判断
						AlertDialog.Builder oDialog = new AlertDialog.Builder(activity);  
				    	oDialog.setTitle("请在系统安全软件中允许本APP的所有权限");  
						oDialog.setMessage("确认退出吗？"); 
						    oDialog.setPositiveButton("确定",  
						         new DialogInterface.OnClickListener() {  
						             public void onClick(DialogInterface dialog, int which) {  
						            	 System.exit(0);
						             }  
						       	 });
						    oDialog.setNegativeButton("返回",new DialogInterface.OnClickListener() {  
				            public void onClick(DialogInterface dialog, int which) {  
				            	  
				            }  
				           });
						oDialog.show();
					}
				} else {
					MyApp.driver.CloseDevice();
					openButton.setText("启动");
					isOpen = false;

				}
			}
		});

		// Runs on the UI thread. Each message carries the decoded text of one `ReadData` call from
		// `readThread`.
		handler = new Handler() {
			
			@Override
			public void handleMessage(Message msg) {
				//UI操作
				Log.v("OTG",(String) msg.obj);
				String otgString = (String) msg.obj;
				
 			 	
				if (readResultString.isEmpty()) {
 			 		readResultString = otgString;
 			 	} else {
 		 			readResultString += otgString;
 			 	}
				
				// Past 100 lines the whole buffer is dropped rather than trimmed, so the list
				// empties and rebuilds from the next chunk.
				if (readResultString.split("\n").length > 100) {
 			 		readResultString = "";
 			 	} 
				
				if (!readResultString.isEmpty()) {
					showListInfo(readResultString);
				}
			}
 		};
	}

 
	
   private void initUI() {
		openButton = (Button) findViewById(R.id.btn_open_device);
		clearButton = (Button) findViewById(R.id.btn_wifi_otg_clear);
		backButton = (Button) findViewById(R.id.btn_wifi_otg_back);
		configButton = (Button) findViewById(R.id.btn_wifi_otg_alarm_config);
		wifi_areas = (LinearLayout) findViewById(R.id.wifi_areas);
		
		tvAlarmShowID = (TextView) findViewById(R.id.tvAlarmShowID);
		tvAlarmShowClientMAC = (TextView) findViewById(R.id.tvAlarmShowClientMAC);
	    tvAlarmShowWifiMAC = (TextView) findViewById(R.id.tvAlarmShowWifiMAC);
	    tvAlarmShowData = (TextView) findViewById(R.id.tvAlarmShowData);
	    tvAlarmShowRSSI = (TextView) findViewById(R.id.tvAlarmShowRSSI);
		/* config serial port */
		baudRate = 115200;
		stopBit = 1;
		dataBit = 8;
		parity = 0;
		flowControl = 0;



		configButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {// 打开告警配置页面

				Intent intent = new Intent(ClassWifiOTGDetect.this, ClassWifiOTGAlarmConfig.class);
				startActivity(intent);

			}
		});
		

		clearButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {// 清空列表
				// Resetting the buffer means the next message redraws only text received after
				// this point.
				readResultString = "";
				wifi_areas.removeAllViews();
				
				//清空告警显示区：ID、客户端MAC、wifiMAC、类型、信号强度
			 	 tvAlarmShowID.setText("");
			   	 tvAlarmShowClientMAC.setText("");				
 			   	 tvAlarmShowWifiMAC.setText("");
    			 tvAlarmShowData.setText("");
    			 tvAlarmShowRSSI.setText("");

			}
		});
		
		// 返回
		backButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {// 关闭
				AlertDialog.Builder oDialog = new AlertDialog.Builder(activity);  
		    	oDialog.setTitle("提示");  
				oDialog.setMessage("确认退出吗？"); 
				oDialog.setPositiveButton("确定",  
				         new DialogInterface.OnClickListener() {  
				             public void onClick(DialogInterface dialog, int which) {  
				            	 activity.finish();	
				             }  
				       	 });
				    oDialog.setNegativeButton("返回",new DialogInterface.OnClickListener() {  
		            public void onClick(DialogInterface dialog, int which) {  
		            	  
		            }  
		           });
				oDialog.show();
			}
		});

	}
	
	/****
	 * 名称：showListInfo
	 * 说明：在页面上显示wifi列表
	 * @param msgFormat
	 */
	private void showListInfo(String msgFormat) {
			      
		// The list is rebuilt from scratch on every message, so row count and order always follow
		// the current buffer.
		wifi_areas.removeAllViews();
		String[] nearClientList = msgFormat.split("\n");
		if (nearClientList.length > 3) {
			int length = nearClientList.length; 
			for (int i = nearClientList.length - 1; i > 1; i --) { 
		        //每行以|分隔：客户端MAC|wifiMAC|类型|类型|类型|信号强度
				String[] clientData = nearClientList[i].split("\\|");
				
				String id_str = ""+i;
		 	 	
				String showRssi = "";
				try {
					showRssi = clientData[5].toString();
					// With the default threshold of -101, a row at -85 is shown and one at -105 is
					// skipped. A non-numeric RSSI also skips the row.
					if (Double.parseDouble(showRssi.toString()) < Double.parseDouble(txtAlarmOTGRssi.toString())) {
						continue;
					}
				} catch (Exception er) {
					continue;
				}
			
			 	 try {
					LinearLayout ll = new LinearLayout(ClassWifiOTGDetect.this);
					//inflate函数的作用，将定义的xml界面，绘制成View，然后显示在界面上
					
					
					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					ll.setLayoutParams(lp);

					LayoutInflater inflater = getLayoutInflater();
					ll = (LinearLayout) inflater.inflate(R.layout.wifi_otg_near_list, null);
			 		     
			 			 TextView id = (TextView) ll.findViewById(R.id.tv_otg_id);
			 	
			 			 TextView smac = (TextView) ll.findViewById(R.id.tv_smac);
		 			 	
			 			 TextView tmac = (TextView) ll.findViewById(R.id.tv_tmac);
			 		  
			 			 TextView type = (TextView) ll.findViewById(R.id.tv_type);
			 		  
			 			 TextView rssi = (TextView) ll.findViewById(R.id.tv_rssi);
		 			 	 
						 id.setText(id_str);
				 	 					   
						 //客户端MAC
						 smac.setText(clientData[0]);
						 String alarmClientMAC = clientData[0];


						
						 //wifiMAC
						 String alarmWifiMAC  = clientData[1].toString();
						 String alarmWifiSSID = "";
						 // The lookup runs only once at least one scan entry exists. It needs an
						 // exact string match with the upper-case BSSID, and the last matching
						 // entry wins. For example, `AA:BB:CC:DD:EE:FF,Home,-50` turns that MAC
						 // into "AA:BB:CC:DD:EE:FF - Home".
						 int l = WifiSSIDlistInfo.indexOf('\n');
						 if (l != -1) {
						     
							String splitChar = ",";
							String[] wifiSSIDData = WifiSSIDlistInfo.split("\n");
							tmac.setText(alarmWifiMAC);
							for(int k=0;k<wifiSSIDData.length;k++){
								// An SSID containing a comma is cut at that comma, because only
								// field 1 of the split is used.
								String[] wifiSSIDInfo = wifiSSIDData[k].split(splitChar);
	 						    if (wifiSSIDInfo[0].toString().equals(alarmWifiMAC.toString())) {
	 						    	alarmWifiSSID = alarmWifiMAC + " - " + wifiSSIDInfo[1].toString();
	 						    	tmac.setText(alarmWifiSSID);
	 						    }
			 				}
			 	          
						 }  else {
							 tmac.setText(alarmWifiMAC);	 
						 }

						 
						 
						 //Type
						 String alarmType = clientData[2] + "|" + clientData[3] + "|" + clientData[4];

						 type.setText(alarmType);
						 
						 //RSSI信号强度
						String alarmRssi = showRssi;

						rssi.setText(alarmRssi); 
						 
						 //调整文字框大小
						 
						 id.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 7f));
						 smac.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 13f));
						 tmac.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 20f));
						 type.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 13f));
						 rssi.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 7f));
						 
						 wifi_areas.addView(ll);
						 
						 if (bAlarmWifiSwitch == true) {
							 if (bAlarmTargetOTGMAC == true) { 
								 // Colons are removed from the row's MAC to match the stored form.
								 // For example, "aa:bb:cc:dd:ee:ff" matches a stored
								 // "AABBCCDDEEFF".
								 String alarmClientMACNew = alarmClientMAC.replace(":","");
								 if (alarmClientMACNew.toUpperCase().equals(txtAlarmOTGMAC.toUpperCase())) {
									   
									    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
									    String currentTime = sdf.format(Calendar.getInstance().getTime()); //获取系统当前时间
									    //告警显示区：ID、客户端MAC、wifiMAC、类型、信号强度
									 	tvAlarmShowID.setText(id_str + "\n" + currentTime); 
									   	tvAlarmShowClientMAC.setText(alarmClientMAC);
									   	// Left empty when no scan entry matched the Wi-Fi MAC,
									   	// since `alarmWifiSSID` is only set inside the lookup
									   	// loop.
									   	tvAlarmShowWifiMAC.setText(alarmWifiSSID);
					 			   		tvAlarmShowData.setText(alarmType);
					 			   		tvAlarmShowRSSI.setText(alarmRssi);

				 					    // Bands run from ≥-61, ≥-73, ≥-85 and ≥-97 down to
				 					    // anything lower. For example, -80 fails the first two
				 					    // tests and gets the third color.
				 					    if (Double.parseDouble(alarmRssi.toString()) >= -61.0) {
				 					    	tvAlarmShowRSSI.setBackgroundColor(Color.parseColor("#228B22"));  //非常强
				 					    } else if (Double.parseDouble(alarmRssi.toString()) >= -73.0) { 
				 					 	    tvAlarmShowRSSI.setBackgroundColor(Color.parseColor("#FAEBD7")); //强
				 					    } else if (Double.parseDouble(alarmRssi.toString()) >= -85.0) {  
				 					 	    tvAlarmShowRSSI.setBackgroundColor(Color.parseColor("#FFDEAD")); //普通
				 					    } else if (Double.parseDouble(alarmRssi.toString()) >= -97.0) {  
				 					 	    tvAlarmShowRSSI.setBackgroundColor(Color.parseColor("#802A2A")); //弱
				 					    } else {
				 					 	    tvAlarmShowRSSI.setBackgroundColor(Color.parseColor("#B22222")); //极差
				 					    }
				 					    
				 					    // Runs on every redraw in which the target row appears, so
				 					    // a target that stays in the buffer alarms again with each
				 					    // new chunk.
				 					    new Thread(accThreadStartAlarmBeep).start();	   
								 }
							 }
						}
				 } catch (Exception er) {
					 // An exception after `addView` leaves the row displayed but skips its
					 // remaining alarm handling.
					 continue;
				 }
			}
		}
		
	}
 
	
	/*******************************************************************
	 * 名称：toHexString 功能：将字节数组转化为16进制字符串 参数：字节数组和长度 返回值：16进制字符串
	 * *****************************************************************
	 */
	private String toHexString(byte[] arg, int length) {
		// Writes each byte as two lowercase hex digits followed by a space; bytes {-1, 10} give
		// "ff 0a ". The `length` argument must not exceed `arg.length`.
		String result = new String();
		if (arg != null) {
			for (int i = 0; i < length; i++) {
				result = result
						+ (Integer.toHexString(arg[i] < 0 ? arg[i] + 256 : arg[i])
								.length() == 1 ? "0"
								+ Integer.toHexString(arg[i] < 0 ? arg[i] + 256
										: arg[i])
								: Integer.toHexString(arg[i] < 0 ? arg[i] + 256
										: arg[i])) + " ";
			}
			return new String(result);
		} else {
			return new String("");
		}
	}

	/*******************************************************************
	 * 名称：toByteArray 功能：将16进制字符串转化为字节数组 参数：16进制字符串 返回值：字节数组
	 * *****************************************************************
	 */

	private byte[] toByteArray(String arg) {
		// Spaces are removed into a fixed 1000-char buffer, so more than 1000 non-space characters
		// throw. Characters that are not hex digits count as 0.
		if (arg != null) {
			/* 1.先去除字符串里面的空格 */
			char[] NewArray = new char[1000];
			char[] array = arg.toCharArray();
			int length = 0;
			for (int i = 0; i < array.length; i++) {
				if (array[i] != ' ') {
					NewArray[length] = array[i];
					length++;
				}
			}
			/* 将源字符串的空格去掉后，转化为完全连着的数 */
			int EvenLength = (length % 2 == 0) ? length : length + 1;
			if (EvenLength != 0) {
				int[] data = new int[EvenLength];
				data[EvenLength - 1] = 0;
				for (int i = 0; i < length; i++) {
					if (NewArray[i] >= '0' && NewArray[i] <= '9') {
						data[i] = NewArray[i] - '0';
					} else if (NewArray[i] >= 'a' && NewArray[i] <= 'f') {
						data[i] = NewArray[i] - 'a' + 10;
					} else if (NewArray[i] >= 'A' && NewArray[i] <= 'F') {
						data[i] = NewArray[i] - 'A' + 10;
					}
				}
				byte[] byteArray = new byte[EvenLength / 2];
				for (int i = 0; i < EvenLength / 2; i++) {
					byteArray[i] = (byte) (data[i * 2] * 16 + data[i * 2 + 1]);
				}
				return byteArray;
			}
		}
		// Returned for null input and for input made only of spaces.
		return new byte[] {};
	}
	
	/**
	 * Copies each non-space character as its low byte and appends CR LF; "AT" becomes 41 54 0D 0A.
	 * The shared 1000-char buffer limits input to 998 non-space characters.
	 */
	private byte[] toByteArray2(String arg) {
		if (arg != null) {
			/* 1.先去除字符串里面的空格 */
			char[] NewArray = new char[1000];
			char[] array = arg.toCharArray();
			int length = 0;
			for (int i = 0; i < array.length; i++) {
				if (array[i] != ' ') {
					NewArray[length] = array[i];
					length++;
				}
			}
			NewArray[length] = '\r';
			NewArray[length+1] = '\n';
			length = length + 2;
			
			byte[] byteArray = new byte[length];
			for (int i = 0; i < length; i++) {
				byteArray[i] = (byte) (NewArray[i]);
			}
			return byteArray;
			
		}
		return new byte[] {};
	}	

	//菜单设置
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	//菜单点击事件
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		if (isOpen) {
			isOpen = false;
			MyApp.driver.CloseDevice();
		}
		super.onDestroy();
	}
	
	
    
    /**
     * Started by `mAlarmStart`. It plays `R.raw.qq` and vibrates for one second, both without any
     * settings check.
     */
    private Runnable accThreadStartAlarm = new Runnable() {
		@Override
		public void run() {
			try {
				// Stored in the field `mp`, which `accThreadStartAlarmBeep` also assigns. The
				// completion listener releases whatever player `mp` refers to when playback ends.
				mp = MediaPlayer.create(ClassWifiOTGDetect.this, R.raw.qq);
		    	
		    	// 安放播放完毕监听器
		    	mp.setOnCompletionListener(new OnCompletionListener() {
		    		@Override
		    		public void onCompletion(MediaPlayer player) {
		    			// 释放sound资源
		    			player.release();
		    		}
		    	});
		    	
		    	try {
		    		// Errors from `prepare` are only printed, and `start` is still called
		    		// afterwards.
		    		mp.prepare();
		    	} catch (IllegalStateException e1) {
		    		e1.printStackTrace();
		    	} catch (IOException e1) {
		    		e1.printStackTrace();
		    	}
		    	mp.start();	
				Log.v("alarmWifi",mp.toString());
				//手机震动		
				zhendong.vibrate(1000);
				// Sleeping here holds only this background thread, not the UI.
				Thread.sleep(2000);
			} catch (Exception e) {
				Log.v("alarmWifi","err:" + e.toString());
			}
		}
		
	};
	/**
	 * Started from `showListInfo` on a target match. Sound and vibration each depend on their own
	 * flag loaded from the config row.
	 */
	private Runnable accThreadStartAlarmBeep = new Runnable() {
		@Override
		public void run() {
			try {
				if (bAlarmTargetWifiBeep == true || bAlarmTargetWifiViber == true) {
					if (bAlarmTargetWifiBeep == true) {
						mp = MediaPlayer.create(activity, R.raw.qq);
				    	
				    	// 安放播放完毕监听器
				    	mp.setOnCompletionListener(new OnCompletionListener() {
				    		@Override
				    		public void onCompletion(MediaPlayer player) {
				    			// 释放sound资源
				    			player.release();
				    		}
				    	});
				    	
				    	try {
				    		mp.prepare();
				    	} catch (IllegalStateException e1) {
				    		e1.printStackTrace();
				    	} catch (IOException e1) {
				    		e1.printStackTrace();
				    	}
				    	mp.start();	
						Log.v("alarm",mp.toString());
					}
					if (bAlarmTargetWifiViber == true) {
						//手机震动		
						zhendong.vibrate(1000);
					}
					// Reached only when at least one flag is set; with neither set, the thread
					// ends at once.
					Thread.sleep(2000);
				}
			} catch (Exception e) {
				Log.v("alarm","err:" + e.toString());
			}
		}
	};
	/**
	 * The toast text is chosen by an exact "SSID" or "MAC" type; any other type shows an empty
	 * toast before the alarm thread starts.
	 */
	private void mAlarmStart(String tAlarmModelNumner,String msg) {
		String showMsg = "";
		if (tAlarmModelNumner.contentEquals("SSID")) {
			showMsg = "注意：检测到报警WIFI SSID!!!\r\n" + msg;
		}
		if (tAlarmModelNumner.contentEquals("MAC")) {
			showMsg = "注意：检测到报警MAC!!!\r\n" + msg;
		}
		Toast.makeText(ClassWifiOTGDetect.this, showMsg, Toast.LENGTH_SHORT).show();
		try {
			
			new Thread(accThreadStartAlarm).start();
			
		} catch (Exception e) {
			
		}
		
	}
	
    /**
     * Makes sure the directory, database and table exist, inserts a default row on first use, then
     * loads the first row into the alarm fields. It closes the database every time it finishes.
     */
    private void mAlarmReadConfig() {
        File destDir = new File(DATABASE_PATH);
        if (!destDir.exists()) {

            destDir.mkdirs();

        }
        
        Log.v("alarm","AlarmDb try to open==" + dbAlarmPath);
    	
        Cursor cur = null;
        try {
            dbAlarm = SQLiteDatabase.openOrCreateDatabase(dbAlarmPath, null);
            //CREATE TABLE IF NOT EXISTS 表名(字段名 字段类型 约束,...);
        	Log.v("alarmWifi","create table sql==" + "CREATE TABLE if not exists alarmWifiOTG (bAlarmWifiSwitch boolean DEFAULT false," +
        			"bAlarmTargetWifiOTGMAC boolean DEFAULT false,txtAlarmWifiSSID text,txtAlarmOTGMAC text,bAlarmTargetWifiBeep boolean DEFAULT false," +
        			"bAlarmTargetWifiViber boolean DEFAULT false,id integer PRIMARY KEY AUTOINCREMENT)");
        	dbAlarm.execSQL("CREATE TABLE if not exists alarmWifiOTG (bAlarmWifiSwitch boolean DEFAULT false," +
        			"bAlarmTargetWifiOTGMAC boolean DEFAULT false,txtAlarmWifiSSID text,txtAlarmOTGMAC text,bAlarmTargetWifiBeep boolean DEFAULT false," +
        			"bAlarmTargetWifiViber boolean DEFAULT false,id integer PRIMARY KEY AUTOINCREMENT)");
            cur = dbAlarm.rawQuery("select * from alarmWifiOTG", null);//查询告警配置记录

            Log.v("alarmWifi", "readConfig 记录数量:" + cur.getCount());
            // The default row stores the strings 'false'. Since only "1" sets a flag below, every
            // alarm flag starts off.
            if (cur.getCount() == 0) {
            	
            	//首次进来，新建一条数据
            	try
            	{
            		String insertFirstSql = "insert into alarmWifiOTG (bAlarmWifiSwitch,bAlarmTargetWifiOTGMAC,txtAlarmWifiSSID,txtAlarmOTGMAC,bAlarmTargetWifiBeep,bAlarmTargetWifiViber) values ('false','false','-101','020000000001','false','false')";
                	Log.v("alarmWifi", "insert into first sql:" + insertFirstSql);
					dbAlarm.execSQL(insertFirstSql);
            	}
            	catch (SQLException e) {
            		Log.v("alarmWifi", "insert into first err:" + e.toString());
            	} finally {
            		if (cur != null) {
            			cur.close();
            		}
            		
            	}
            	
             }
            if (cur != null) {
                cur.close();
            }
        
            // Queried again so a just-inserted default row is visible. Only the first row is ever
            // read.
            cur = dbAlarm.rawQuery("select * from alarmWifiOTG", null);
        
            cur.moveToFirst();

            //初始化赋值：bAlarmWifiSwitch,bAlarmTargetWifiOTGMAC,txtAlarmWifiSSID,txtAlarmOTGMAC,bAlarmTargetWifiBeep,bAlarmTargetWifiViber          		                  
            Log.v("alarmWifi", "cur.getColumnCount():" + cur.getColumnCount());
            Log.v("alarmWifi", "cur.getString(0):" + cur.getString(0));
            Log.v("alarmWifi", "cur.getString(1):" + cur.getString(1));
            Log.v("alarmWifi", "cur.getString(2):" + cur.getString(2));
            Log.v("alarmWifi", "cur.getString(3):" + cur.getString(3));
			 
			// Columns are read by position: 0 switch, 1 MAC-target flag, 2 RSSI threshold (stored
			// in `txtAlarmWifiSSID`), 3 MAC, 4 sound, 5 vibration.
			if (cur.getString(0).contentEquals("1") == true) {
				bAlarmWifiSwitch = true;
			}
			if (cur.getString(1).contentEquals("1") == true) {
				bAlarmTargetOTGMAC = true;
			}
			
			txtAlarmOTGRssi = cur.getString(2);							  
			txtAlarmOTGMAC = cur.getString(3);

			//mac输入的是xx:xx:xx:xx这样的样式，最后需要转成xxxx,xxxx这样的样式,替换：
			txtAlarmOTGMAC = txtAlarmOTGMAC.replace("-","").replace(":","").replace("：","");
			 
			
			if (cur.getString(4).contentEquals("1") == true) {
				bAlarmTargetWifiBeep = true;
			}
			if (cur.getString(5).contentEquals("1") == true) {
				bAlarmTargetWifiViber = true;
			}

        } catch (SQLException e) {
        	Log.v("alarmWifi", "create alarmWifi err:" + e.toString());
        } finally {
            if (cur != null) {
                cur.close();
            }
            if (dbAlarm != null) {
                dbAlarm.close();
            }
        }
    }
    
	/**
	 * Reads the scan results the system already holds, and only while Wi-Fi is enabled. A BSSID
	 * already present anywhere in the string is not added again, so its stored level never
	 * updates.
	 */
	private void getWifiSSIDListInfo() {
		//保持以前的信息，只是追加
		//扫描周边wifi，生成wifi列表
	    wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	    if (wm.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
	        List<ScanResult> scanResults = wm.getScanResults();
	        for (ScanResult scanResult : scanResults) {
	            if (WifiSSIDlistInfo.indexOf(scanResult.BSSID.toUpperCase().toString()) == -1) {
	            	WifiSSIDlistInfo += scanResult.BSSID.toUpperCase() + "," + scanResult.SSID + "," +scanResult.level + "\n"; 
	            }
	        }
	    }
		
	}

	
	
	/**
	 * Refreshes the access-point list every two seconds until `isOpen` turns false.
	 */
	private class wifiSSIDThread extends Thread {
		@Override
		public void run() {
			while(isOpen) {
				try {
					getWifiSSIDListInfo();
		    		Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
			}
		}
	}
 
			
	/**
	 * Each pass posts one read to the UI thread and then sleeps for two seconds, so the device is
	 * polled roughly every two seconds.
	 */
	private class readThread extends Thread {

		public void run() {
			while (isOpen && !isDestroyed()) {
				
				runOnUiThread(new Runnable() {
					public void run() {
						byte[] buffer = new byte[4096];

						Message msg = Message.obtain();
						if (!isOpen) {
							return;
						}
						
						// Runs on the UI thread and reads up to 4096 bytes. Bytes are decoded
						// below with the platform default charset.
						int length = MyApp.driver.ReadData(buffer, 4096);
				 
						
						if (length > 0) {
							String recv = new String(buffer, 0, length);
							msg.obj = recv;
							handler.sendMessage(msg);
						}
						// Called after the message is queued, so each render can only use access
						// points gathered in earlier passes.
						getWifiSSIDListInfo();						

					}
				});
				try {
		    		
		    		Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

		}
	}
}
