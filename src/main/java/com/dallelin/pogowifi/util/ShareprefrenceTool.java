/*
 * Wraps two SharedPreferences files: one holds the saved account's email and password, and one
 * general file holds string and boolean settings such as URLs and first-run flags. Every method
 * opens its file from the given Context, and writers call commit, so the value is on disk when
 * they return.
 */
package com.dallelin.pogowifi.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.dallelin.pogowifi.model.UserModel;

public class ShareprefrenceTool {
	/**
	 * Name of the general file used by every key-based method; account data lives in a separate
	 * file named by ACCOUNT.
	 */
	private static final String PREF_NAME = "pogo_wifi";
	private static final String ACCOUNT = "Account";
	private static final String USERNAME = "username";
	private static final String PASSWORD = "password";
	public static final String KEY_FIRST = "isfirst";
	public static final String KEY_URL = "url";
	public static final String KEY_URL_SYNC = "sync_url";
	public static final String KEY_URL_LOGIN= "login_url";
	public static final String KEY_NOT_SHOW_LOADING  = "notShowLoading";
	public static final String KEY_URL_SEND_SPEC= "send_spec_url";
	public static final String KEY_URL_SEND_DATA = "send_data_url" ;
	public static final String KEY_URL_SEND_IMAGE= "send_image_url";
	
	
	private static final String KEY_FIRST_INSTALL_60 = "first_install_6.0";
	
	/**
	 * Both fields are trimmed, so neither may be null; the boolean result of commit is ignored.
	 */
	public static void saveAccount(Context context,UserModel userModel){
		SharedPreferences pre = context.getSharedPreferences(ACCOUNT,Context.MODE_PRIVATE);
		SharedPreferences.Editor editor =  pre.edit();
		editor.putString(USERNAME, userModel.getUser_email().trim());
		editor.putString(PASSWORD, userModel.getUser_psw().trim());
		editor.commit();
	}
	
	/**
	 * An account that was never saved comes back with empty strings rather than nulls.
	 */
	public static UserModel getAccount(Context context){
		SharedPreferences pre = context.getSharedPreferences(ACCOUNT,Context.MODE_PRIVATE);
		UserModel userModel = new UserModel();
		userModel.setUser_email(pre.getString(USERNAME, ""));
		userModel.setUser_psw(pre.getString(PASSWORD, ""));
		return userModel;
	}
	
	public static void savePre(Context context,String key,String value){
		SharedPreferences pre = context.getSharedPreferences(PREF_NAME,Context.MODE_PRIVATE);
		SharedPreferences.Editor editor =  pre.edit();
		editor.putString(key, value);
		editor.commit();
		
	}
	
	/**
	 * Missing keys read as an empty string; a key must be read with the type it was written with,
	 * or SharedPreferences throws ClassCastException.
	 */
	public static String getPre(Context context,String key){
		SharedPreferences pre = context.getSharedPreferences(PREF_NAME,Context.MODE_PRIVATE);
		return pre.getString(key, "");
	}
	
	/**
	 * Absent keys read as false here, unlike the flag getters below, which default to true.
	 */
	public static boolean getBooleanPre(Context context,String key){
		SharedPreferences pre = context.getSharedPreferences(PREF_NAME,Context.MODE_PRIVATE);
		return pre.getBoolean(key, false);
	}
	
	public static boolean getBooleanPre(Context context,String key,boolean defaultValue){
		SharedPreferences pre = context.getSharedPreferences(PREF_NAME,Context.MODE_PRIVATE);
		return pre.getBoolean(key, defaultValue);
	}
	
	public static void saveBooleanPre(Context context,String key,boolean value){
		SharedPreferences pre = context.getSharedPreferences(PREF_NAME,Context.MODE_PRIVATE);
		SharedPreferences.Editor editor =  pre.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}
	
	
	public static  void saveFirstInstall60(Context context,boolean value){
		saveBooleanPre(context, KEY_FIRST_INSTALL_60, value);
	}
	
	/**
	 * Defaults to true, so the flag reads as set until saveFirstInstall60 stores false.
	 */
	public static  boolean getFirstInstall60(Context context){
		return getBooleanPre(context, KEY_FIRST_INSTALL_60, true);
	}
	
	private static final String KEY_SELECT_C = "is_select_c";
	
	
	public static void saveIsSelectC(Context context,boolean isSelectC){ 
		saveBooleanPre(context, KEY_SELECT_C, isSelectC);
	}
	
	public static boolean isSelectC(Context context){
		return getBooleanPre(context, KEY_SELECT_C, true);
	}
	
	public static void saveIsFirst(Context context,boolean value){
		saveBooleanPre(context, KEY_FIRST, value);
	}
	
	/**
	 * Same pattern: it stays true until saveIsFirst(context, false) is called.
	 */
	public static boolean isFirst(Context context){
		return getBooleanPre(context, KEY_FIRST, true);
	}
	
}
