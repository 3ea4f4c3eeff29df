/*
 * Keeps the logged-in user's account in a private SharedPreferences file named by USERMODEL and
 * rebuilds a UserModel from it. saveLoginInfo writes each field under its key constant,
 * getLoginInfo reads the same keys back with defaults, and clearLoginInfo empties the file. All
 * three methods depend on the same file name and keys, so a key changed in one place must also be
 * changed in the others. getLoginInfo always returns a model, even when nothing has been saved
 * yet.
 */
package com.dallelin.pogowifi;

import android.content.Context;
import android.content.SharedPreferences;

import com.dallelin.pogowifi.model.UserModel;

/**
 *
 *         {@link AppCahe} 缓存
 */

public class AppCahe {
	/**
	 * USER_ID, COMPANY_STATUS, USER_TYPE and USE_METRIC are stored as ints and the rest as
	 * strings. A key must always be read with the same type it was written with, or
	 * SharedPreferences throws ClassCastException.
	 */
	private static final String USER_ID = "userId"; // 用户id
	private static final String COMPANY_ID = "company_id"; // 公司id
	private static final String USER_EMAIL = "user_email"; // 邮箱
	private static final String USER_NAME = "user_name"; // 用户名
	private static final String USER_ROLE = "user_role";  //角色
	private static final String USER_TYPE = "user_type"; // 用户类型
	private static final String USER_PASSWORD = "use_psw"; // 用户密码
	private static final String USE_METRIC = "use_metric"; // 用户设置的单位，英尺/公制换算
	private static final String COMPANY_STATUS = "company_status";  //账户状态 
	private static final String COMPANY_ENDED_AT = "company_ended_at";//公司结束日期 
	private static final String COMPANY_STARTED_AT = "company_started_at";//公司开始日期 
	private static final String COMPANY_EXPIRED_AT = "company_expired_at";//公司到期时间
	/**
	 * 登录的Xml的文件名
	 */
	private static final String USERMODEL = "UserModel";

	/**
	 * 添加用户登录信息到本地
	 * 
	 * @param context
	 * @param account
	 */
	public static void saveLoginInfo(Context context, UserModel account) {
		// The account is dereferenced on every line below, so it must not be null.
		SharedPreferences sharedPre = context.getSharedPreferences(USERMODEL, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPre.edit();	
		editor.putInt(USER_ID, account.getUser_id());
		editor.putString(COMPANY_ID, account.getCompany_id());
		editor.putString(USER_EMAIL, account.getUser_email());
		editor.putString(USER_NAME, account.getUser_name());
		editor.putInt(COMPANY_STATUS,account.getCompany_status());
		editor.putString(COMPANY_ENDED_AT,account.getCompany_ended_at() );
		editor.putString(COMPANY_STARTED_AT, account.getCompany_started_at());
		editor.putString(COMPANY_EXPIRED_AT, account.getCompany_expired_at());
		editor.putString(USER_ROLE, account.getUser_role());
		editor.putInt(USER_TYPE,account.getUserType());
		editor.putString(USER_PASSWORD, account.getUser_psw());
		editor.putInt(USE_METRIC, account.getUse_metric());
		// commit writes synchronously on the calling thread, so the values are on disk once it
		// returns; its boolean result is not checked.
		editor.commit();
	}

	/**
	 * 获取本地时已经登录的用户信息
	 * 
	 * @param context
	 * @return
	 */
	public static UserModel getLoginInfo(Context context) {
		// Builds a new model each call; keys that are missing fall back to 0 for ints and an empty
		// string for text.
		UserModel account = new UserModel();
		SharedPreferences sharedPre = context.getSharedPreferences(USERMODEL, Context.MODE_PRIVATE);
		account.setUser_id(sharedPre.getInt(USER_ID, 0));
		account.setCompany_ended_at(sharedPre.getString(COMPANY_ENDED_AT, ""));
		account.setCompany_expired_at(sharedPre.getString(COMPANY_EXPIRED_AT, ""));
		account.setCompany_id(sharedPre.getString(COMPANY_ID, ""));
		account.setCompany_started_at(sharedPre.getString(COMPANY_STARTED_AT, ""));
		account.setUser_email(sharedPre.getString(USER_EMAIL, ""));
		account.setUser_name(sharedPre.getString(USER_NAME, ""));
		account.setUser_role(sharedPre.getString(USER_ROLE, ""));
		account.setCompany_status(sharedPre.getInt(COMPANY_STATUS,0));
		account.setUserType(sharedPre.getInt(USER_TYPE, 0));
		account.setUser_psw(sharedPre.getString(USER_PASSWORD,""));
		// The metric setting defaults to -1 rather than 0, unlike the other int fields.
		account.setUse_metric(sharedPre.getInt(USE_METRIC, -1));
		
		return account;
	}

	/**
	 * 清楚已经保存的登录数据
	 * 
	 * @param context
	 */
	public static void clearLoginInfo(Context context) {
		SharedPreferences sharedPre = context.getSharedPreferences(USERMODEL, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPre.edit();
		// clear removes every key in this file, including any not listed in this class.
		editor.clear();
		editor.commit();
	}

}
