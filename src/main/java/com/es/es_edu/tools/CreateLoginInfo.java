/*
 * Collects device identifiers and builds session keys for login. Device model and brand are read
 * once, when the class loads. The IMEI and MAC helpers query Android system services on each call.
 * CreateKey joins a random UUID with the current millisecond time, and GetTokenKey reads a stored
 * key back from the app's private preferences.
 */
package com.es.es_edu.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.util.UUID;

public class CreateLoginInfo {
	
	//手机型号
	public static String mobileModel = android.os.Build.MODEL;
	//手机品牌
	public static String mobileBrand = android.os.Build.BRAND;
	//tokenKey 
	public static final String tokenKey="tokenKey";
	//返回imei号
	private static TelephonyManager mTm = null; 
	
	public static  String getIMEINumber(Context context) {		
		// The manager is kept in a static field and replaced on every call; reading the device ID
		// needs the phone-state permission.
		mTm= (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		 return mTm.getDeviceId();
	}
	
	public static String getPhoneMACAddress(Context context)
	{
	    WifiManager wifiManager = (WifiManager) context
	        .getSystemService(Context.WIFI_SERVICE);
	    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
	    String phoneMAC = wifiInfo.getMacAddress();
	    return phoneMAC;
	}
	
	
		
	public static String createGuidNo() {
		UUID uuid = UUID.randomUUID();
		return uuid.toString();
	}
	
	public static String createCurrentMilTime(){
	 	long currentTime = System.currentTimeMillis();
	 	return currentTime+"";
	}
	
	
	public static String CreateKey(){
        // The result is the 36-character UUID text followed directly by the decimal millisecond
        // count, with no separator.
        String seskey=createGuidNo()+createCurrentMilTime();
        return seskey;
	}
	
public static String GetTokenKey(Context ctx){
    String seskey = "";
     try{
    	 SharedPreferences sp = ctx.getSharedPreferences("sharedata",Context.MODE_PRIVATE);
    	 // Returns null when nothing was stored under "seskey", and "" only when reading the
    	 // preferences throws.
    	 seskey = sp.getString("seskey", null);
    	 
     }
     catch(Exception ex){
         ex.printStackTrace();
     }
 return seskey;
}
}
