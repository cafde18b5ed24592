/*
 * Bundles helpers used across the app: estimating a distance from a signal-strength reading,
 * showing a one-button alert, reading a device identifier with fallbacks, validating mobile
 * numbers, hashing to uppercase MD5 hex and AES-encrypting to Base64. The methods keep no shared
 * state. The identifier methods call getLocalMacAddress as their last resort, and MD5_32 builds
 * its hex text through byteArrayToHexString and byteToHexString.
 */
package com.garravio.map;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import androidx.core.app.ActivityCompat;

import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.kobjects.base64.Base64;

public class ClassPublicFunction
{
	
	private TelephonyManager tm;

	public String rssi_to_distance(String str)
	{
		// 根据信号强度估算距离
		double rssi = Math.abs( Integer.parseInt( str.replaceAll("-","").replaceAll(" ","").replaceAll("\n","").trim() ) );
		
        // Minus signs, spaces and newlines are stripped before parsing, so "-65" gives rssi 65;
        // then a = (65 + 21) / 30 ≈ 2.867, and 10^a / 100 ≈ 7.36, which is formatted as "7.4".
        double a = (rssi + 21) / (10 * 3.0);
        
        double distance = (1/100.0) * Math.pow(10,a);
        
        // Locale.US keeps the decimal separator a dot whatever the device locale is.
        DecimalFormat decimalFormat = new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.US));//构造方法的字符格式这里如果小数不足1位,会以0补足.

        String distanceStr= decimalFormat.format(distance);//format 返回的是字符串
		
		return distanceStr;
	}


	public void showDialog(Context context,String message)
	{
		AlertDialog dlg = new AlertDialog.Builder( context )
		.setTitle( "布谷鸟" )
		.setMessage(message)
		.setNegativeButton( "确定",
                new DialogInterface.OnClickListener()
                {
                    // The empty handler means the button only dismisses the dialog, which
                    // AlertDialog buttons do by default.
                    public void onClick(DialogInterface dialog, int which)
                    {
                    	
                    }
                } )
		
		.show();

	}

	/**
	 * On API 29 and above the identifier is the value stored under "cSpImei" in the "cuckooconfig"
	 * preferences, or else ANDROID_ID in upper case. Below 29 it is the telephony device ID, or ""
	 * without READ_PHONE_STATE. A null or empty result, or an exception before one is found, falls
	 * back to the uppercased Wi-Fi MAC address.
	 */
	public String getImeiAndroid10(Context context)
	{  
		String imei = null;
		try
		{

			TelephonyManager _telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE); 
			
			if( Build.VERSION.SDK_INT >= 29 )
			{
				
				SharedPreferences sp = context.getSharedPreferences( "cuckooconfig", Context.MODE_PRIVATE );

				String imeiSP = sp.getString( "cSpImei", "" );
				
				if( imeiSP == null || imeiSP.isEmpty() )
				{
					imei = Settings.System.getString( context.getContentResolver(),
								Settings.Secure.ANDROID_ID ).toUpperCase();
				}
				else
				{
					imei = imeiSP;	
					
				}

			}
			else
			{
				if( ActivityCompat.checkSelfPermission( context,
						Manifest.permission.READ_PHONE_STATE ) != PackageManager.PERMISSION_GRANTED )
				{
					// Returning here skips the MAC-address fallback below, so callers get an empty
					// string rather than a MAC.
					return "";
					
				}
				imei = _telephonyManager.getDeviceId().toUpperCase();
			}

			if( imei == null || "".equals( imei ) )
			{
				imei = getLocalMacAddress(context).toUpperCase();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			if( imei == null || "".equals( imei ) )
			{
				imei = getLocalMacAddress(context).toUpperCase();
			}
		}
		return imei;
    }  
	
	  
	/**
	 * Accepts exactly 11 characters: a listed prefix, where 15 may be followed by any character
	 * other than 4, then eight digits, e.g. 13812345678 passes.
	 */
	public boolean checkPhoneExp( String phoneNumStr )
	{
		String pattern = "^((13[0-9])|(15[^4])|(16[0-9])|(18[0-9])|(19[0-9])|(17[0-8])|(14[0-9]))\\d{8}$";

		Pattern p = Pattern.compile( pattern );
		Matcher m = p.matcher( phoneNumStr );
		if( !m.matches() )
		{
			return false;
		}
		return true;
	}

	/**
	 * Runs the same steps and fallbacks as getImeiAndroid10; the annotation only silences the lint
	 * warning about the permission check.
	 */
	@SuppressLint("MissingPermission")
	public String getImeiOrUdid(Context context)
	{  
		String imei = null;
		try
		{

			TelephonyManager _telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE); 
			
			if( Build.VERSION.SDK_INT >= 29 )
			{
				
				SharedPreferences sp = context.getSharedPreferences( "cuckooconfig", Context.MODE_PRIVATE );

				String imeiSP = sp.getString( "cSpImei", "" );
				
				if( imeiSP == null || imeiSP.isEmpty() )
				{
					imei = Settings.System.getString( context.getContentResolver(),
								Settings.Secure.ANDROID_ID ).toUpperCase();
				}
				else
				{
					imei = imeiSP;	
					
				}

			}
			else
			{
				if( ActivityCompat.checkSelfPermission( context,
						Manifest.permission.READ_PHONE_STATE ) != PackageManager.PERMISSION_GRANTED )
				{
					return "";
					
				}
				imei = _telephonyManager.getDeviceId().toUpperCase();
			}

			if( imei == null || "".equals( imei ) )
			{
				imei = getLocalMacAddress(context).toUpperCase();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			if( imei == null || "".equals( imei ) )
			{
				imei = getLocalMacAddress(context).toUpperCase();
			}
		}
		return imei;
    }  
	
	/**
	 * 获取 Mac地址
	 */
	public String getLocalMacAddress( Context context )
	{
		WifiManager wifiManager = (WifiManager) context.getSystemService( Context.WIFI_SERVICE );
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		// The address is returned as WifiInfo reports it, and the identifier methods upper-case it
		// themselves.
		return wifiInfo.getMacAddress();
	}
	
	public static void main( String[] args )
	{
		
	}

	/**
	 * Maps a signed byte to two lowercase hex digits: -1 becomes 256 - 1 = 255, giving 15 and 15,
	 * so "ff"; 26 gives 1 and 10, so "1a".
	 */
	private static String byteToHexString( byte b )
	{
		int n = b;
		if( n < 0 )
		{
			n = 256 + n;
		}
		int d1 = n / 16;
		int d2 = n % 16;
		
		String hexDigits[] =
		{ "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "a", "b", "c", "d", "e", "f" };
		
		return hexDigits[d1] + hexDigits[d2];
	}

	/*
	 * 转换字节数组为16进制字串
	 */
	private static String byteArrayToHexString( byte[] b )
	{
		StringBuffer resultSb = new StringBuffer();
		for( int i = 0; i < b.length; i++ )
		{
			resultSb.append( byteToHexString( b[i] ) );
		}
		return resultSb.toString();
	}

	/**
	 * Hashes the bytes of src in the charset named by codetype and returns 32 uppercase hex
	 * characters, two for each of the 16 digest bytes.
	 */
	public static String MD5_32( String src, String codetype )
	{
		String resultString = null;
		try
		{
			MessageDigest md = MessageDigest.getInstance( "MD5" );
			md.update( src.getBytes( codetype ) );
			byte[] buf = md.digest();
			resultString = byteArrayToHexString( buf );
		}
		catch (Exception e)
		{
			e.printStackTrace();
			resultString = null;
		}
		return resultString.toUpperCase();
	}
	
	/**
	 * Encrypts UTF-8 text with AES in ECB mode with PKCS5 padding and returns the ciphertext as
	 * Base64. The key's UTF-8 bytes must number 16, 24 or 32, or init throws. A null content or
	 * key returns null without encrypting.
	 */
	public static String aesEncryptNew(String content, String key) throws Exception
	{

		if( content == null || key == null )
		{
			return null;
		}

		Cipher cipher;
		cipher = Cipher.getInstance( "AES/ECB/PKCS5Padding" );

		SecretKeySpec keySpec = new SecretKeySpec( key.getBytes( "utf-8" ), "AES" );
		cipher.init( Cipher.ENCRYPT_MODE, keySpec );
		byte[] result = cipher.doFinal( content.getBytes( "utf-8" ) );

		return Base64.encode( result );//通过Base64转码返回
	}

}
