/*
 * Routes each app launch. With no saved user id it opens the login screen after a short delay.
 * With a saved account it either logs in again with the stored email and password, or goes home
 * offline when there is no network or the device is on a POGO Wi-Fi. The login worker posts its
 * outcome to the main-thread handler as a code. Every code except NO_ACCOUNT ends at the home
 * screen, so a failed login still opens the app on the saved account.
 */
package com.dallelin.pogowifi.control.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;

import com.google.gson.Gson;
import com.dallelin.pogowifi.AppCahe;
import com.dallelin.pogowifi.PogoWifiApplication;
import com.dallelin.pogowifi.R;
import com.dallelin.pogowifi.control.main.CloundSynchAct;
import com.dallelin.pogowifi.control.main.HomePageAct;
import com.dallelin.pogowifi.db.model.Data;
import com.dallelin.pogowifi.db.model.MySpec;
import com.dallelin.pogowifi.db.model.User;
import com.dallelin.pogowifi.dialog.InverseDialog;
import com.dallelin.pogowifi.model.UserModel;
import com.dallelin.pogowifi.util.CloudHttpUtil;
import com.dallelin.pogowifi.util.DateUtil;
import com.dallelin.pogowifi.util.NetworkUtil;
import com.dallelin.pogowifi.util.ShareprefrenceTool;
import com.dallelin.pogowifi.util.UtilTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SplashActivity extends Activity {
	private int isHttpPostType;
	/**
	 * These must differ from NO_ACCOUNT (1) and OFFLINE (2) below, because the handler switches on
	 * all of them together.
	 */
	private final static int LOGIN_SUCCESS = 0, DOWNLOADING_SETTING = 17, REQUEST_FAILED = 3, UPLOAD_SETTING_SUCCESS = 15,LOGIN_FAILS=5,NOCLOUNDACCOUNT = 4;
	private List<Data> upLoaddata = new ArrayList<Data>();
	private List<MySpec> upLoadSpec = new ArrayList<MySpec>();
	private HashMap<Integer, String> courseMap = new HashMap<Integer, String>();
	private HashMap<Integer, String> zoneMap = new HashMap<Integer, String>();
	ArrayList<HashMap<String, String>> fileList = new ArrayList<HashMap<String, String>>();
	boolean hasData = false;
	boolean hasSpec = false;
	private List<CloundSynchAct.TransInfo> infoList;
	private boolean isHttpPostData = false;
	private InverseDialog loadingDialog;
	private String loginUser;
	private String pwd;
	private UserModel userModel;

	/**
	 * The no-account path waits DELAY / 6, which is 500 ms, before opening the login screen.
	 */
	private static final int DELAY = 3 * 1000;
	private static final int NO_ACCOUNT = 1;
	private static final int OFFLINE = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutInflater.from(this).inflate(R.layout.activity_splash, null));
		// A saved user id of 0 means no account has been stored.
		if (AppCahe.getLoginInfo(this).getUser_id() == 0) {
			handler.sendEmptyMessageDelayed(NO_ACCOUNT, DELAY / 6);
		} else {
			if (NetworkUtil.isNetworkAvailable(this) && !isPogoWifi()) {
				userModel = AppCahe.getLoginInfo(this);
				setLoading(true);
				login(userModel.getUser_email(), userModel.getUser_psw());//账号登陆
			} else {
				handler.sendEmptyMessage(OFFLINE);//进入主界面
			}
		}
	}

	private void login(final String user, final String psw) {
		new Thread() {
			public void run() {
				String responseContent = CloudHttpUtil.login(user, psw);//往服务端发送用户名和密码
				if (!CloudHttpUtil.isError(responseContent)) {//成功进入账号界面
					Gson gson = new Gson();
					UserModel userModel = gson.fromJson(responseContent, UserModel.class);
					userModel.setUser_psw(psw);
					if (DateUtil.compareDate(DateUtil.getLocalTime(), userModel.getCompany_expired_at()) ==1) {
						userModel.setUserType(-1);
						AppCahe.saveLoginInfo(SplashActivity.this, userModel);
						handler.sendEmptyMessage(NOCLOUNDACCOUNT);
					} else {
						userModel.setUserType(1);
						AppCahe.saveLoginInfo(SplashActivity.this, userModel);
						User user = new User();
						user.setId(userModel.getUser_id());
						PogoWifiApplication.getInstance().setUser(user);
						if (userModel.getUse_metric() == 0) {
							ShareprefrenceTool.saveIsSelectC(SplashActivity.this, false);
						}else if (userModel.getUse_metric() ==1) {
							ShareprefrenceTool.saveIsSelectC(SplashActivity.this, true);
						}
						handler.sendEmptyMessage(LOGIN_SUCCESS);//进入主界面
					}
					return;
				}
				handler.sendEmptyMessage(LOGIN_FAILS);//这里处理登陆失败信息
			}
		}.start();
	}

	/**
	 * The match is case sensitive and tests only the upper and lower forms. For example, "Pogo_1"
	 * does not count as a POGO network.
	 */
	private boolean isPogoWifi() {
		String wifiSSid = UtilTool.getWifiSSID(this);
		if (wifiSSid.contains("POGO") || wifiSSid.contains("pogo")) {
			return true;
		}
		return false;
	}

	/**
	 * Creates the dialog once with an empty callback, and calls show on every true call.
	 */
	private void setLoading(boolean visable) {
		if (visable) {
			if (loadingDialog == null) {
				loadingDialog = new InverseDialog(this,true);
				loadingDialog.setCallBack(new InverseDialog.DismissCallBack() {
					@Override
					public void dissmiss() {
					}
				});
			}
			loadingDialog.show();
		} else {
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
		}
	}
	String downLoadData;

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every code hides loading first. For LOGIN_SUCCESS, the worker has already set the
			// application user.
			setLoading(false);
			if (msg.what == OFFLINE || msg.what == LOGIN_FAILS || msg.what == NOCLOUNDACCOUNT) {// Home without a current login: the saved account is the user
				User user = new User();
				user.setId(AppCahe.getLoginInfo(SplashActivity.this).getUser_id());
				PogoWifiApplication.getInstance().setUser(user);
			}
			switch (msg.what) {

			// This is the only case that leads to the login screen instead of home.
			case NO_ACCOUNT:
				Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);//过渡动画
				finish();
				break;
			case LOGIN_SUCCESS:
				Intent intent2 = new Intent(SplashActivity.this, HomePageAct.class);
				startActivity(intent2);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);//过渡动画
				finish();
				break;
			case LOGIN_FAILS:
				Intent intent3 = new Intent(SplashActivity.this, HomePageAct.class);
				startActivity(intent3);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);//过渡动画
				finish();
				break;
			case NOCLOUNDACCOUNT:
				Intent i = new Intent(SplashActivity.this, HomePageAct.class);
				startActivity(i);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);//过渡动画
				finish();
				break;
			case OFFLINE:
				Intent intent4 = new Intent(SplashActivity.this, HomePageAct.class);
				startActivity(intent4);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);//过渡动画
				finish();
				break;
			default:
				break;
			}
		}
	};
}
