/*
 * Static helpers used across the app: they check GPS and the current Wi-Fi SSID, build timestamp
 * strings for display and for file and email names, look up the app version, resolve
 * external-storage paths and size dialogs and pixels. Some helpers build on others:
 * getDataFileDate prefixes the SSID, getImagePath relies on getSDPath and isDirExist, and
 * getEmailTitle combines a stored preference, the current user and getCurrentDate.
 */
package com.dallelin.pogowifi.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.text.TextUtils;

import com.dallelin.pogowifi.PogoWifiApplication;
import com.dallelin.pogowifi.R;

import java.io.File;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class UtilTool {
	// 判断是否开启了GPS
	public static boolean isGpsEnable(Context context) {
		// Only the GPS provider is checked, so a device with only network location enabled reports
		// false.
		if (context == null) {
			return false;
		}
		LocationManager locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		boolean enabled = locationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER);
		return enabled;
	}

	public static String POGO_PATH = "/pogowifi/";

	public static String POGO_IMAGE = POGO_PATH + "image/";

	public static String getWifiSSID(Context context) {
		// A null context returns the literal "NONE"; otherwise the default comes from the
		// R.string.none resource.
		if (context == null) {
			return "NONE";
		}
		String ssid = context.getResources().getString(R.string.none);
		ConnectivityManager conManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mWifi = conManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (mWifi.isConnected()) {
			WifiManager wifiMgr=(WifiManager)context.getSystemService(Context.WIFI_SERVICE);  
	        WifiInfo info = wifiMgr.getConnectionInfo(); 
	        // Android returns the SSID wrapped in double quotes, which are stripped here.
	        ssid = info.getSSID().replaceAll("\"", "");
			Logger.d("aa", "SSID : " + ssid);
		
		}
		return ssid;
	}

	@SuppressLint("SimpleDateFormat")
	public static String getCurrentDate() {
		Date currentTime = new Date();
		// A fresh SimpleDateFormat on each call keeps the formatter from being shared across
		// threads; it uses the default locale and time zone.
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy/MM/dd HH:mm:ss");
		String dateString = formatter.format(currentTime);
		return dateString;
	}
	
	@SuppressLint("SimpleDateFormat")
	public static String getYMDHMS() {
		Date currentTime = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd HH-mm-ss");
		String dateString = formatter.format(currentTime);
		return dateString;
	}
	
	@SuppressLint("SimpleDateFormat")
	public static String  getDataFileDate(Context context){ 
		Date currentTime = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyyMMdd_HHmmss");
		String dateString = formatter.format(currentTime);
		// The result is the SSID, an underscore, then the yyyyMMdd_HHmmss stamp, so without Wi-Fi
		// the none-string resource becomes the prefix.
		return  getWifiSSID(context) + "_" + dateString;
	}

	@SuppressLint("SimpleDateFormat")
	public static String  getSpecFileDate(Context context){
		Date currentTime = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyyMMdd_HHmmss");
		String dateString = formatter.format(currentTime);
		return  "ALEX_" + dateString+"_SPEC" ;
	}

	public static String changeDateFormat(String src, String fromPattern,
			String toPattern) {
		// Null or empty input, or input that fromPattern cannot parse, yields an empty string; an
		// invalid pattern still throws.
		if (StringUtil.isEmpty(src)) {
			return "";
		}
		SimpleDateFormat format = new SimpleDateFormat(fromPattern);
		SimpleDateFormat toformat = new SimpleDateFormat(toPattern);
		try {
			Date date = format.parse(src);
			String dateFormatString = toformat.format(date);
			return dateFormatString;
		} catch (ParseException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 获得 时间戳
	 * 
	 * @param context
	 * @return
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getTimestamp(Context context) {
		Date currentTime = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat(
				"_yyyyMMdd_HHmmss");
		// The pattern starts with an underscore, so the stamp can be appended directly to a name.
		String dateString = formatter.format(currentTime);
		return dateString;
	}
	
	
	@SuppressLint("SimpleDateFormat")
	public static String getCurrentDayYMD() {
		Date currentTime = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy/MM/dd");
		String dateString = formatter.format(currentTime);
		return dateString;
	}
	/**
	 * 默认对话框宽度
	 */
	private static int defaultDialogWidth;

	/**
	 * 获得默认对话框宽度 (当前屏幕宽度-60*当前屏幕密度)
	 * 
	 * @return
	 */
	public static int getfaultDialogWidth() {
		// Zero marks the value as not yet computed, so a result of 0 is recomputed on the next
		// call; any other result stays cached even if the screen size later changes.
		if (defaultDialogWidth == 0) {
			defaultDialogWidth = (int) ((Constants.screen_width - 60 * Constants.screen_density));
		}
		return defaultDialogWidth;
	}

	public static String getEmailTitle(Context c , String email){
		String fileName = ShareprefrenceTool.getPre(c, "pogo_filename");
		String name = PogoWifiApplication.getInstance().getCurrentUser().getUsername();
		// The preference "pogo_filename" wins, then the current user's username, else an empty
		// start; file name "site1" and email "a@b" give "site1 <date> a@b".
		String title = !TextUtils.isEmpty(fileName)? fileName : (!TextUtils.isEmpty(name) ? name : "") ; 
		title += " " + getCurrentDate() + " " + email;
		return title;
	}
	
	public static String doubleFormat(String string){
		
		// Null and empty become 0, and unparseable text leaves d at 0, so "abc" and "" both format
		// as zero with six decimals; the separator follows the default locale.
		if(string == null || "".equals(string)){
			string = "0";
		}
		double d = 0;
		try {
			d = Double.parseDouble(string);
			
		} catch (Exception e) {
			
		}
		DecimalFormat df   = new DecimalFormat("0.000000");  
		return df.format(d);
	}

	public static String getVersion(Context context) {
		// Stays empty if the package lookup throws NameNotFoundException.
		String versionName = "";
		try {// 包名
			PackageInfo pi = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			versionName = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			
			e.printStackTrace();
		}
		return versionName;
	}

	public static int getVersionCode(Context context) {
		// Stays 0 when the package lookup fails.
		int versionCode = 0;
		try {// 包名
			PackageInfo pi = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			versionCode = pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			
			e.printStackTrace();
		}
		return versionCode;
	}

	public static String getSDPath() {
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		if (sdCardExist) {
			return Environment.getExternalStorageDirectory().getPath();// 获取根目录
		} else {
			return null;
		}

	}

	/**
	 * @return 图片路径
	 */
	public static String getImagePath() {
		// Returns the folder only if isDirExist finds or creates it; otherwise null.
		String path = getSDPath() + POGO_IMAGE;
		boolean isexist = isDirExist(path);
		if (isexist) {
			return path;
		} else {
			return null;
		}
	}

	public static boolean isDirExist(String directoryPath) {
		File file;
		file = new File(directoryPath);
		// exists() is also true for a regular file at that path; otherwise mkdirs creates the
		// folder and any missing parents and reports whether it succeeded.
		if (file.exists()) {
			return true;
		} else {
			return file.mkdirs();
		}
	}

	public static int dip2px(Context context, float dipValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds positive results to the nearest pixel: 3 dp at density 1.5 gives 4.5 +
		// 0.5 = 5 px.
		return (int) (dipValue * scale + 0.5f);
	}

}
