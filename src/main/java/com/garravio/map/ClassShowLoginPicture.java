/*
 * Splash screen that gates entry into the main screen. It checks the stored legal-agreement flag,
 * may show a one-time feature intro, requests runtime permissions, copies the bundled mac.db
 * asset, and then checks the account on a background thread. Control passes in order through
 * onCreate, onActivityResult for the intro, continueStartupAfterFeatureIntro,
 * onRequestPermissionsResult when something is missing, and initLogin. The worker Runnable reads
 * and writes the "cuckooconfig" preferences and posts at most one Message code to handler. On the
 * main thread, handler then opens ClassCuckooWeixinNavi or shows a dialog that finishes the
 * activity or leads to the VIP guide.
 */
package com.garravio.map;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.xuexiang.xui.XUI;
import com.xuexiang.xui.widget.toast.XToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

public class ClassShowLoginPicture extends Activity{  	  
	private static final int SPLASH_DISPLAY_LENGHT = 1000; // 延迟1秒  	      
    /**
     * Time of the last back press that showed the exit hint. It starts at 0, so the first press
     * always counts as a first press.
     */
    private long mExitTime;//退出程序的时间  
    Intent mainIntent;
    SharedPreferences sp;
    SharedPreferences.Editor editor;
    private Boolean cSpIsActive;
    private String cSpImei;
    private String cSpPhone;
    private String dbMac;
    private String cImei_Phone_md5;
    private Boolean cSpIsAgreeLaw;
    /**
     * Preference flag set once the intro has been accepted, or set at once for users who already
     * have local account data.
     */
    private static final String PREF_FEATURE_INTRO_SHOWN = "cSpFeatureIntroShown";
    private static final int REQUEST_FEATURE_INTRO = 2002;
    /**
     * Saved-state key that lets a pending intro survive activity recreation, so that onCreate does
     * not launch it a second time.
     */
    private static final String STATE_FEATURE_INTRO_PENDING = "feature_intro_pending";
    /**
     * True from the moment ClassFeatureIntro is started until its result arrives in
     * onActivityResult.
     */
    private boolean featureIntroPending;

    
    /**
     * Codes the worker thread posts to handler; handleMessage maps each code to an action.
     */
    private static final int MSG_ERROR_GET_IMEI = 0;
    private static final int MSG_ERROR_GET_EXPDATE_BY_NETWORK = 1;
    private static final int MSG_SUCCESS_GET_EXPDATE_FROM_NETWORK = 2;
    private static final int MSG_APP_EXP = 5;
    private static final int MSG_START_APP = 4;    
    private static final int MSG_IMEI_ZERO = 6;
    private static final int MSG_ERROR_COPY_FILE_MAC = 7;
    private static final int MSG_ERROR_HASH = 8;    //imei,phone,md5(imei+phone)
    private static final int MSG_STOP_SERV = 9;    //需要停止服务	
	private static final int MSG_APP_NOT_VIP = 10;    //未缴费
	
	/**
	 * Filled in by showDialogSoftExp just before the VIP dialog is built, and shown in its
	 * message.
	 */
	private String newImeiOrUDID = "";
    ClassPublicFunction info = new ClassPublicFunction();

    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before setContentView so that the inflated layout uses it.
        XUI.initTheme(this);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.show_login_picture);

        //获取版本号，显示版权信息
        ClassUpgradeSoft info2 = new ClassUpgradeSoft();
        String cVerName = info2.getVerName(this);
        TextView tvVersion = super.findViewById(R.id.txtShowLoginPictureSoftVersion);
        tvVersion.setText("版本 " + cVerName + " · © 2026 布谷鸟");

        // sp is assigned before any early return, because shouldShowFeatureIntro and
        // onActivityResult both read it.
        sp = getSharedPreferences("cuckooconfig", MODE_PRIVATE);
        cSpIsAgreeLaw = sp.getBoolean("cSpIsAgreeLaw", false);
        // Without the agreement flag, control passes to law_choose and this activity ends before
        // any permission or network work.
        if (!cSpIsAgreeLaw) {
            startActivity(new Intent(this, law_choose.class));
            finish();
            return;
        }

        // After recreation while the intro is open, nothing more is done here; the intro's result
        // still reaches onActivityResult, which resumes startup.
        if (savedInstanceState != null && savedInstanceState.getBoolean(STATE_FEATURE_INTRO_PENDING, false)) {
            featureIntroPending = true;
            return;
        }

        if (shouldShowFeatureIntro()) {
            featureIntroPending = true;
            Intent intent = new Intent(this, ClassFeatureIntro.class);
            startActivityForResult(intent, REQUEST_FEATURE_INTRO);
            return;
        }

        continueStartupAfterFeatureIntro();
    }

    /**
     * Example cases: no activation, IMEI or phone stored and the flag unset gives true; the flag
     * already set gives false; existing account data with the flag unset marks the flag and gives
     * false.
     */
    private boolean shouldShowFeatureIntro() {
        boolean introShown = sp.getBoolean(PREF_FEATURE_INTRO_SHOWN, false);
        boolean isActiveLocal = sp.getBoolean("cSpIsActive", false);
        String imeiLocal = sp.getString("cSpImei", "");
        String phoneLocal = sp.getString("cSpPhone", "");
        boolean looksLikeFirstInstall = !isActiveLocal && TextUtils.isEmpty(imeiLocal) && TextUtils.isEmpty(phoneLocal);
        if (looksLikeFirstInstall && !introShown) {
            return true;
        }
        if (introShown) {
            return false;
        }
        // Users who already have local account data are marked as shown, so they never get the
        // intro on a later launch.
        sp.edit().putBoolean(PREF_FEATURE_INTRO_SHOWN, true).apply();
        return false;
    }

    private void continueStartupAfterFeatureIntro() {
        boolean isNeedBluetoothPermission = false;
        // The Bluetooth scan and connect runtime permissions are only checked from Android 12 (S)
        // on; earlier versions leave isNeedBluetoothPermission false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED ||
                    ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                isNeedBluetoothPermission = true;
            }
        }
        final boolean allBasePermission =
                ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                        ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                        ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED &&
                        ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED &&
                        ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        // Only when every listed permission is held does login start at once; otherwise the
        // request below is made and the answer is handled in onRequestPermissionsResult.
        if (allBasePermission && !isNeedBluetoothPermission) {
            initLogin();
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // Request code 1 must match the check in onRequestPermissionsResult; any other
                // code ends in the exit dialog.
                ActivityCompat.requestPermissions(this, new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA,
                        Manifest.permission.READ_PHONE_STATE,
                        android.Manifest.permission.ACCESS_NETWORK_STATE,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.BLUETOOTH_SCAN,
                        Manifest.permission.BLUETOOTH_CONNECT}, 1);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA,
                        Manifest.permission.READ_PHONE_STATE,
                        android.Manifest.permission.ACCESS_NETWORK_STATE,
                        Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores the pending flag so onCreate can tell a restored instance from a fresh start.
        outState.putBoolean(STATE_FEATURE_INTRO_PENDING, featureIntroPending);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_FEATURE_INTRO) {
            featureIntroPending = false;
            // Any result other than RESULT_OK, such as a back press out of the intro, closes the
            // splash screen without marking the intro as shown.
            if (resultCode == RESULT_OK) {
                sp.edit().putBoolean(PREF_FEATURE_INTRO_SHOWN, true).apply();
                continueStartupAfterFeatureIntro();
            } else {
                finish();
            }
        }
    }

    private void initLogin() {
        // The database path lies in the app's external files directory, where
        // copyAsssetMacToDatabase places mac.db.
        dbMac = getExternalFilesDir("") + "/mac.db";
        // On a failed copy, the error message is already queued to handler, so login stops here.
        if (!copyAsssetMacToDatabase()) {
            return;
        }

        // Preferences and the agreement flag are read again because this method is also reached
        // from the permission callback.
        sp = getSharedPreferences("cuckooconfig", MODE_PRIVATE);
        cSpIsAgreeLaw = sp.getBoolean("cSpIsAgreeLaw", false);
        if (!cSpIsAgreeLaw) {
            startActivity(new Intent(this, law_choose.class));
            finish();
            return;
        }

        cSpIsActive = sp.getBoolean("cSpIsActive", false);
        cSpImei = sp.getString("cSpImei", "");
        cSpPhone = sp.getString("cSpPhone", "");
        // Activation flag, IMEI and phone must all be present; if any is missing, the device goes
        // to ImeiBind to bind first.
        if (!cSpIsActive || cSpImei.isEmpty() || cSpPhone.isEmpty()) {
            startActivity(new Intent(ClassShowLoginPicture.this, ImeiBind.class));
            finish();
            return;
        }

        // Only starting the thread is guarded here; the account result arrives later through
        // handler.
        try {
            thread_udpate_status_by_imei_phone();
        } catch (Exception e) {

        }
    }

	//后台线程中执行：从服务器获取账号状态，失败时使用本地缓存
	private Runnable acc_thread_udpate_status_by_imei_phone = new Runnable(){     
		
		@Override
		public void run() {
			    // These defaults decide the outcome when the reply has a status other than 200,
			    // 400 or 500: stop-service false, authed false and cOvertime null lead to
			    // MSG_START_APP.
			    String response2 = "";  
			    boolean cIsAuthed=false;
			    String cOvertime=null;
			    boolean cIsVip=false;  
			    boolean cIsOTG=false;  
			    boolean i_isStopServ=false;
			    boolean i_isShowChatGPT=false;
				boolean i_isShowPhoneStatus=false;
				boolean i_isShowPhoneNameCheck=false;
			    String  i_phonestatus_password="";

				try{
			    
			    String s = "";
			    
			    // The request hash is MD5 over a fixed prefix plus IMEI plus phone; a reply status
			    // of 500 is reported as a failed hash check.
			    s="bugujizhan" + cSpImei + cSpPhone;		    
			    cImei_Phone_md5=ClassPublicFunction.MD5_32(s, "utf-8");
	    
			    response2=ClassRemoteWebservice.CallService_method_Get_APP_User_Info_Or_Reg_Update_By_Imei_Phone("method_Get_APP_User_Info_Or_Reg_Update_By_Imei_Phone",cSpImei, cSpPhone,cImei_Phone_md5);		    
			    final Message msg = new Message();

			    // The web service returns "err" when the call fails; the values cached by the last
			    // successful reply are then used instead.
			    if(response2.equals("err"))
			    {
				   String i_phone=sp.getString("cSpPhone", "");	   
				   cSpImei=sp.getString("cSpImei", ""); 

				   // Of the cached values, cIsAuthed, cOvertime, cIsVip and cIsStopServ feed the
				   // decision below.
				   cIsAuthed=sp.getBoolean("cIsAuthed", false);    
				   // The default here is "" rather than null, so an unauthed user with no cached
				   // date goes to date parsing, fails it and is reported expired.
				   cOvertime=sp.getString("cOvertime", "");	   
				   cIsVip=sp.getBoolean("cIsVip", false); 
				   cIsOTG=sp.getBoolean("cIsOTG", false); 
				   String cVipOvertime=sp.getString("cVipOvertime", ""); 
				   String cServertime=sp.getString("cServertime", ""); 
				   boolean cIsVipBuyOpen=sp.getBoolean("cIsVipBuyOpen", false); 
				   boolean cIsPhoneStatusOpen=sp.getBoolean("cIsVipBuyOpen", false); 
				   boolean cIsFaceFixMustVip=sp.getBoolean("cIsFaceFixMustVip", false); 
				   String cPoints=sp.getString("cPoints", "0");
				   String cPhoneNameCheckPointsCnt=sp.getString("cPhoneNameCheckPointsCnt", "1");
				   String cPhoneStatusPointsCnt=sp.getString("cPhoneStatusPointsCnt", "1");
				   String cPhoneNameIdcardCheckPointsCnt=sp.getString("cPhoneNameIdcardCheckPointsCnt", "1");

				   i_isShowPhoneStatus=sp.getBoolean("cAndroidIsShowPhoneStatus", false);
				   i_isShowPhoneNameCheck=sp.getBoolean("cAndroidIsShowPhoneNameCheck", false);
				   i_isShowChatGPT=sp.getBoolean("cAndroidIsShowChatGPT", false);
						   
				   i_phonestatus_password=sp.getString("cAndroidChatGPTPassword", "");

				   i_isStopServ=sp.getBoolean("cIsStopServ", false);

			    }
			    else
			    {
			    	try {
			    		JSONObject json2=new JSONObject(response2);
				    	// Status 400 is shown as an IMEI read error, and status 500 as a hash
				    	// failure; both dialogs finish the activity.
				    	if(json2.getInt("status")==400)
				    	{
				    		msg.what = MSG_ERROR_GET_IMEI;
                    		handler.sendMessage(msg);                    	
                    		return;
				    	}
				    	if(json2.getInt("status")==500)
				    	{
                    		msg.what = MSG_ERROR_HASH;
                    		handler.sendMessage(msg);
                    		return;
				    	}
				    	
				    	// On 200, each field is read with a getter that throws if the key is
				    	// missing or the type is wrong; any such throw lands in the catch below.
				    	if (json2.getInt("status")==200){
						   cOvertime=json2.getString("cOvertime");
						   String cVipOvertime=json2.getString("cVipOvertime");
						   String cServertime=json2.getString("cServertime");

						   cIsAuthed=json2.getBoolean("cIsAuthed");
						   String cIntroQQorPhone=json2.getString("cIntroQQorPhone");
						   boolean cIsVipBuyOpen=json2.getBoolean("cIsVipBuyOpen");
						   boolean cIsFaceFixMustVip=json2.getBoolean("cIsFaceFixMustVip");
						   
						   cIsVip=json2.getBoolean("cIsVip");
						   cIsOTG=json2.getBoolean("cIsOTG");

						   String cPoints=json2.getString("cPoints");
						   String cPhoneNameCheckPointsCnt=json2.getString("cPhoneNameCheckPointsCnt");
						   String cPhoneStatusPointsCnt=json2.getString("cPhoneStatusPointsCnt");
						   String cPhoneNameIdcardCheckPointsCnt=json2.getString("cPhoneNameIdcardCheckPointsCnt");
						   i_phonestatus_password=json2.getString("cAndroidChatGPTPassword");

						   // The server sends these switches as strings, and only an exact "yes"
						   // turns one on.
						   i_isShowPhoneStatus = json2.getString("cAndroidIsShowPhoneStatus").toString().equals("yes") ? true : false;
						   i_isShowPhoneNameCheck = json2.getString("cAndroidIsShowPhoneNameCheck").toString().equals("yes") ? true : false;
						   i_isShowChatGPT = json2.getString("cAndroidIsShowChatGPT").toString().equals("yes") ? true : false;
						   i_isStopServ = json2.getString("isStopServ").toString().equals("yes") ? true : false;

						    editor = sp.edit();
			                editor.putBoolean("cSpIsActive", true);
			                // The stored phone is replaced by the server's cIntroQQorPhone value,
			                // which the next launch sends in the request.
			                editor.putString("cSpPhone", cIntroQQorPhone);
			                editor.putString("cSpImei", cSpImei);

			                editor.putBoolean("cIsAuthed", cIsAuthed);
			                editor.putString("cOvertime", cOvertime);
			                editor.putBoolean("cIsVip", cIsVip);
			                editor.putBoolean("cIsOTG", cIsOTG);
			                editor.putString("cVipOvertime", cVipOvertime);
			                editor.putString("cServertime", cServertime);
			                editor.putBoolean("cIsVipBuyOpen", cIsVipBuyOpen);
			                editor.putBoolean("cIsFaceFixMustVip", cIsFaceFixMustVip);
			                editor.putString("cPoints",cPoints);
			                editor.putString("cPhoneNameCheckPointsCnt",cPhoneNameCheckPointsCnt);
			                editor.putString("cPhoneStatusPointsCnt",cPhoneStatusPointsCnt);
			                editor.putString("cPhoneNameIdcardCheckPointsCnt",cPhoneNameIdcardCheckPointsCnt);

							editor.putBoolean("cAndroidIsShowPhoneNameCheck",i_isShowPhoneNameCheck);
							editor.putBoolean("cAndroidIsShowPhoneStatus",i_isShowPhoneStatus);
							editor.putBoolean("cAndroidIsShowChatGPT",i_isShowChatGPT);
							editor.putString("cAndroidChatGPTPassword",i_phonestatus_password);
							editor.putBoolean("cIsStopServ", i_isStopServ);
							Log.v("ShowloginPicture","putBoolean cIsStopServ:" + i_isStopServ);
			                // commit writes synchronously on this worker thread, so the cache is
			                // saved before the decision below is made.
			                editor.commit();
				    	}
			    	}catch(Exception e) {
			    		//解析或保存失败时直接启动
	                    msg.what = MSG_START_APP;
	                    // A reply that cannot be parsed or saved lets the user in, without the
	                    // stop-service, expiry or VIP checks.
	                    handler.sendMessage(msg);
	                    return;
				     }   	
			    }
			    
			    Log.v("ShowloginPicture", "cIsStopServ:" +i_isStopServ);
			    // Stop-service takes precedence over both the authed and the VIP checks.
			    if(true==i_isStopServ)
			    {
                	msg.what = MSG_STOP_SERV;                	
                	handler.sendMessage(msg);                    	
			    }
			    else
			    {
			    // Unauthed users are judged by the expiry date in cOvertime.
			    if(cIsAuthed == false)
			    {
			    	SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd ");

			    	// cOvertime is only null here when the reply had an unhandled status, because
			    	// both the cache path and the 200 path assign a string.
			    	if(null == cOvertime)
			    	{
	                    msg.what = MSG_START_APP;
	                    handler.sendMessage(msg);			    		
			    	}
			    	else
			    	{
			    		// If parsing fails, dt keeps this time, which is not after the later
			    		// now-time below, so the result is MSG_APP_EXP.
			    		Date dt = new Date(System.currentTimeMillis());    //默认当前时间
			    		try {
			    			dt = sdf2.parse(cOvertime);
			    		} catch (ParseException e) {	
			    			e.printStackTrace();
			    		}	
			    		// Example: an expiry date a week ahead parses to a later date, so the app
			    		// starts; a past date gives MSG_APP_EXP.
			    		if (dt.after(new Date(System.currentTimeMillis())))   //未到期
			    		{   
                        	msg.what = MSG_START_APP;
                        	handler.sendMessage(msg);  
			    		}
			    		else
			    		{   
                        	msg.what = MSG_APP_EXP;
                        	handler.sendMessage(msg);    			
			    		}    		                        	
			        }
			    }
			    else
			    {
			    	// Authed users must also be VIP to get in; otherwise they are sent to the VIP
			    	// guide.
			    	if(cIsVip==false)
			    	{
				         msg.what = MSG_APP_NOT_VIP;
				         handler.sendMessage(msg);
			    	}
			    	else
			    	{
	                    msg.what = MSG_START_APP;
	                    handler.sendMessage(msg);			    		
			    	}
			    }
			    }
		   }
		   catch (Exception e) {
		    		
		   }		    
		}

	};
	
    //读取send msg推动过来的结果，然后是弹出框提示  
	private Handler handler = new Handler(){             
    // handler is created while the activity object is built on the main thread, so this method
    // runs there and may show dialogs and start activities.
    public void handleMessage(Message msg) {  
           
         switch (msg.what) {  

         case MSG_ERROR_GET_IMEI:
             {
			    showDialogAndExit("读取设备IMEI出错！请在联网的情况下重新安装APP,并在安全软件中允许APP所有权限。");
             }
	         break;
	         
         case MSG_APP_EXP:
             {     
				// Expired and non-VIP cases differ only in the type string, which changes
				// sCmdline; the dialog and its button are the same.
				showDialogSoftExp("navi_realname");
             }  			 
	         break;

		     case MSG_APP_NOT_VIP:
	         {     
				showDialogSoftExp("navi_vip");
	         }  			 
		     break;
             
         case MSG_START_APP:
            	 // The main screen replaces the splash, so back from the main screen does not
            	 // return here.
            	 mainIntent = new Intent(ClassShowLoginPicture.this,ClassCuckooWeixinNavi.class);  
                   startActivity(mainIntent);  
                   finish(); 
         break;   
         
	         case MSG_SUCCESS_GET_EXPDATE_FROM_NETWORK:
	          
	              
	         break;  
	         
	         case MSG_ERROR_HASH:
			    showDialogAndExit("IMEI PHONE HASH校验失败");
		    break;   
		    
	         case MSG_ERROR_COPY_FILE_MAC:
			    showDialogAndExit("初始化MAC失败！请在联网的情况下重新安装APP,并在安全软件中允许APP所有权限。");
		    break;     
		    
	         case MSG_IMEI_ZERO:
			    showDialogAndExit("读取设备IMEI出错！请在安全软件中允许本APP获取所有权限。");
		    break;     
		    
		    case MSG_STOP_SERV:
		    showDialogAndExit("抱歉,软件已停止服务,服务器并未存储个人信息且已清除日志");
	    break; 
         
	         case MSG_ERROR_GET_EXPDATE_BY_NETWORK:
	          
         break;  
         
         default:
         break;
         }  
         
	     super.handleMessage(msg);   
     }  
  };  


	@Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission state is read again rather than taken from grantResults, so permissions
        // granted earlier also count.
        if (requestCode == 1) {
            boolean isNeedBluetoothPermission = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED ||
                        ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                    isNeedBluetoothPermission = true;
                }
            }
            if ((ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) && (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) && (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) && (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED) && (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) && !isNeedBluetoothPermission) {
                initLogin();
            } else {
                // Any missing permission ends in a dialog with an empty message whose button
                // finishes the activity.
                showDialogAndExit("");
            }
        } else {
            showDialogAndExit("");
        }
    }
 
  private void thread_udpate_status_by_imei_phone() {
	    // A new thread is started on each call and posts its result to handler.
	    Thread thread_remote = new Thread(acc_thread_udpate_status_by_imei_phone);  
	    thread_remote.start();// 启动新线程	  
  }
  
  private boolean copyAsssetMacToDatabase() {
		
	 //copy db	 
		   File fileMac = new File(dbMac);

		   // The asset is copied only when no file exists at dbMac; an existing file is left as it
		   // is.
		   if(!fileMac.exists()){
			   try {
				   InputStream is = this.getAssets().open("mac.db");			   
				   FileOutputStream fos = new FileOutputStream(fileMac);
				   // The copy runs in 1024-byte chunks until read returns -1 at the end of the
				   // asset.
				   byte[] buffer = new byte[1024];
				   int count = 0;
				   while((count = is.read(buffer)) != -1){
					   fos.write(buffer, 0, count);
				   }				   
				   fos.flush();
				   is.close();
				   fos.close();
				   
			   } catch (Exception e) {
				   // The toast shows the exception text at once, and the queued message then shows
				   // a dialog that closes the activity.
				   XToast.error(this,"初始化mac数据失败，无权限:"+e.toString()).show();
                   
		           Message msg = new Message();
		           msg.what = MSG_ERROR_COPY_FILE_MAC ;		   
		           handler.sendMessage(msg);                   
				   return false;
			   }
		   }
		   return true;
}
  
  
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		
	}

/**
 * The time of day is dropped by a format/parse round trip, then the millisecond difference is
 * divided by 86,400,000. Example: 23:00 on one day and 01:00 the next both become midnight, giving
 * 1.
 */
private  static int daysBetween(Date smdate,Date bdate)
{
    long between_days=0;
    try{
    	SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");     
		smdate=sdf.parse(sdf.format(smdate));  		
		bdate=sdf.parse(sdf.format(bdate));  		 		
        Calendar cal = Calendar.getInstance();      
        cal.setTime(smdate);    
        long time1 = cal.getTimeInMillis();                 
        cal.setTime(bdate);    
        long time2 = cal.getTimeInMillis();         
        between_days=(time2-time1)/(1000*3600*24);
    }
    catch (Exception e) {
    	
    }      
    // Any exception leaves between_days at 0, so the method returns 0 in that case.
    return Integer.parseInt(String.valueOf(between_days));
}

public void showDialog( final String msg){
     // Plain notice dialog; its button only dismisses it.
     new AlertDialog.Builder(this).setTitle("布谷鸟").setMessage(msg).setNegativeButton("确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int i) {     				
                }
            }).show();

    }
		
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 ignores the auto-repeat events sent while the key is held.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            // 判断是否在两秒之内连续点击返回键，是则退出，否则不退出
            exit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void exit() {
        // Example: presses 1.5 s apart exit, presses 3 s apart show the hint again and reset
        // mExitTime.
        if ((System.currentTimeMillis() - mExitTime) > 2000) {
            Toast.makeText(this, "再按一次退出布谷鸟", Toast.LENGTH_SHORT).show();
            mExitTime = System.currentTimeMillis();

        } else {
        	finish();
            // System.exit ends the whole process, not just this activity.
            System.exit(0);
        }
    }
        
    public void showDialogSoftExp( final String type){

	    TelephonyManager tm = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
	    info=new ClassPublicFunction();
		newImeiOrUDID=info.getImeiOrUdid(ClassShowLoginPicture.this);

         String sCmdline = "";
	    
	     // "navi_realname" and "navi_vip" are the only type values posted by handler; any other
	     // value leaves sCmdline empty.
	     if(type.equals("navi_realname"))
	     {
	          sCmdline =getResources().getString( R.string.sAuthAdminContactURLConfig ).toString();
	     }	     
	     else if(type.equals("navi_vip"))
	     {
	          // For the VIP case, the device IMEI or UDID is appended as the userid query
	          // parameter.
	          sCmdline =getResources().getString( R.string.sVipActiveURLConfig ).toString()+"?userid="+newImeiOrUDID.toString()+"&usertype=android";
	     }
        String msg = "抱歉，请购买VIP后继续使用" + "\nIMEI: " + newImeiOrUDID;
        
        new AlertDialog.Builder(this).setTitle("布谷鸟").setMessage(msg).setNegativeButton("确定", new DialogInterface.OnClickListener() {
                     public void onClick(DialogInterface dialogInterface, int i) { 
                        Intent intent = new Intent();
                        
                         intent.setClass(ClassShowLoginPicture.this, ClassVipBuyGuide.class);
               			 ClassShowLoginPicture.this.startActivity(intent);          
                    	 finish();

                     }
                 }).show().setCancelable(false);

    }


public void showDialogAndExit( final String msg){
	    
	    // Shared error exit: the non-cancelable dialog's button finishes the activity.
	    new AlertDialog.Builder(this).setTitle("布谷鸟").setMessage(msg).setNegativeButton("确定", new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialogInterface, int i) {     				       				
	         finish();
	        }
	    }).show().setCancelable(false);

	}



}
