/*
 * Static helpers that report device, app, storage, network and locale facts to Unity as strings or
 * ints, plus a UI-thread alert and one shared int flag. Each method stands alone and reads Build,
 * Locale or a system service directly. Where a lookup can fail, several methods return an empty
 * string, a fallback value or null instead of throwing.
 */
package com.ralvaza.unityplugins.device;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.util.Currency;
import java.util.Locale;

public class NPDevice {
	/**
	 * Goes through UnityPlayer.currentActivity, so a running Unity activity is needed. An
	 * exception, a null directory (shared storage unavailable) or an empty path all give an empty
	 * string.
	 */
	public static String getExternalFilesDir()		{

		try{
			File filesDir = UnityPlayer.currentActivity.getApplicationContext().getExternalFilesDir(null);
			if(filesDir==null){
				return "";
			}
			String path = filesDir.toString();
			if(TextUtils.isEmpty(path)){
				return "";
			}
			return path;
		}catch(Exception e){
			return "";
		}
	}
	
	/** Androidのバージョンを取得 */
	public static String getDeviceOSVersion(){
		return Build.VERSION.RELEASE;
	}
	
	/** モデルを取得 */
	public static String getDeviceModel() {
		return Build.MODEL;
	}
	
	/** デバイスの空き容量を取得 （単位：MB）*/
	public static String getFreeStorageSpace() {
		return getUsableMem(Environment.getDataDirectory());
	}
	
	/** SDカードの空き容量を取得 （単位：MB）*/
	public static String getFreeStorageSpaceForSDCard() {
		return getUsableMem(Environment.getExternalStorageDirectory());
    }
    /**
     * Both storage getters funnel here. The long from getFreeSpace is divided by 1024 twice before
     * the float cast, so the fraction is already dropped: 1,610,612,736 free bytes gives 1536,
     * returned as "1536.0". The caught case returns an empty string.
     */
    private static String getUsableMem(File path) {
    	float usableSize;
		try {
	    	// Free Bytes -> KB = byte / 1024 = 1 << 10
	        // KB -> MB = KB / 1024 = 1 << 10
			// Free Bytes -> MB = Free Bytes / (1 << 20)
			usableSize = (float) (path.getFreeSpace()  / 1024 / 1024);
		} catch (IllegalArgumentException e) {
			Log.d("NPDevice", "can't get size.");
			return "";
		}
    	return String.valueOf(usableSize);
    }
	
	/** SDカードが有効か否か */
	public static boolean getIsSDCardEnable() {
		// Only the exact mounted state counts, so read-only mounts and every other state give
		// false.
		return Environment.getExternalStorageState().equalsIgnoreCase(
				Environment.MEDIA_MOUNTED) ? true : false;
	}
	
	
	
	/** App のバージョンをゲット */
	public static String getVersion(Context pContext) {
		PackageManager pm = pContext.getPackageManager();
	    PackageInfo packageInfo;
		String versionName = "";
	    try {
	        packageInfo = pm.getPackageInfo(pContext.getPackageName(), 0);
			versionName = packageInfo.versionName;
		} catch (NameNotFoundException e) {
			Log.d("NPDevice", "can't get version.");
		}
        return versionName;
	}
	
	public static int getVersionCode(Context pContext) {
		PackageManager pm = pContext.getPackageManager();
	    PackageInfo packageInfo;
		// Falls back to 1 when the package lookup fails, where getVersion falls back to an empty
		// string.
		int versionCode = 1;
	    try {
	        packageInfo = pm.getPackageInfo(pContext.getPackageName(), 0);
	        versionCode = packageInfo.versionCode;
		} catch (NameNotFoundException e) {
			Log.d("NPDevice", "can't get version.");
		}
		return versionCode;
	}
	
	public static String getPlatform()
	{
		// Yields brand_manufacturer_model_buildId, joined with underscores.
		return  Build.BRAND + "_" +
				Build.MANUFACTURER + "_" +
				Build.MODEL + "_" +
				Build.ID;
	}
	
	public static String getProduct()
	{
		return Build.PRODUCT;
	}
	
	public static String getDevice()
	{
		return Build.DEVICE;
	}
	
	/**
	 * Only the ordinals leave the class: NONE is 0, MOBILE 1 and WIFI 2. Reordering these
	 * constants changes what callers receive.
	 */
	enum CONNECT_LIST
	{
		NONE,
		MOBILE,
		WIFI,
	};
	
	/**
	 * 
	 * 通信可能な状態かを取得する
	 * 
	 * @param pContext　アプリケーションコンテキスト
	 * @return CONNECT_LISTでの通信状況
	 * */
	public static int getConnectStatus(Context pContext)
	{
		ConnectivityManager cm = (ConnectivityManager)pContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getNetworkInfo gives null for a network type the device lacks, such as mobile on a Wi-Fi-only tablet.
		NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		State mobile = mobileInfo == null ? State.DISCONNECTED : mobileInfo.getState();
		State wifi = wifiInfo == null ? State.DISCONNECTED : wifiInfo.getState();
		int ret = CONNECT_LIST.NONE.ordinal();

		if(mobile == State.CONNECTED || wifi == State.CONNECTED)
		{
			// Wi-Fi wins when both networks are connected, so that case returns 2. States such as
			// CONNECTING count as not connected and leave 0.
			if(wifi == State.CONNECTED)
			{
				ret = CONNECT_LIST.WIFI.ordinal();
			}
			else if(mobile == State.CONNECTED)
			{
				ret = CONNECT_LIST.MOBILE.ordinal();
			}
		}
		
		return ret;
	}
	public static void popup(Activity pActive, String pTitle, String pStr) {
		final Activity active = pActive;
		final String title = pTitle;
		final String str = pStr;
		// May be called from any thread, because the dialog is built and shown on the activity's
		// UI thread. The arguments are copied into finals so the Runnable can capture them, and OK
		// has no listener, so it only dismisses the dialog.
		pActive.runOnUiThread(new Runnable() {
			public void run() {
				Builder builder;
				builder = new AlertDialog.Builder(active);
				builder.setTitle(title);
				builder.setMessage(str);
				builder.setPositiveButton("OK", null);
				builder.create().show();
			}
		});
	}
	
	/**
	 * Starts at 0 and is static, so every caller sees the last value passed to setIsCancelKey.
	 */
	static int mCancelKey;
	public static int getIsCancelKey()
	{
		return mCancelKey;
	}
	public static void setIsCancelKey(int pCancelKey)
	{
		mCancelKey = pCancelKey;
	}
	
	/**
	 * テキストの通貨記号を取得するため.
	 * 
	 * @return ロケールからの通貨コード
	 */
	public static String getCurrencyCode(Activity activity) {
		String currencyCode = null;

		// Currency.getInstance throws IllegalArgumentException when the locale's country is not a
		// supported ISO 3166 code, for example a language-only locale; the code stays null then.
		try{
			Currency c = Currency.getInstance(activity.getResources().getConfiguration().locale);
			currencyCode = c.getCurrencyCode();
		}catch(IllegalArgumentException e){
		}

		return currencyCode;
	}
	
	public static String getCountryCode() {
		return Locale.getDefault().getCountry();
	}
	
	public static String getLanguageCode(){
		return Locale.getDefault().getLanguage();
	}
	
	public static String getLocaleLanguageAndCountry(){
		// Locale.toString joins language and country with an underscore, e.g. en_US. The two
		// getters above return each half alone.
		return Locale.getDefault().toString();
	}

}
