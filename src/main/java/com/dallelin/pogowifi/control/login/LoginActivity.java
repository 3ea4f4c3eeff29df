/*
 * Signs a user in against the cloud service, then syncs local settings before opening the home
 * screen. Tapping the login text runs saveInfo to check the fields, and login then sends the
 * request on a worker thread. Each outcome is posted as a message code to the handler, which
 * chains uploadSetting and downloadSetting the same way: each runs on its own thread and reports
 * back through the handler. The fields user and psw are set once by saveInfo and reused by every
 * later step. The login text stays unclickable until a dialog dismissal or a result turns it back
 * on.
 */
package com.dallelin.pogowifi.control.login;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dallelin.pogowifi.AppCahe;
import com.dallelin.pogowifi.PogoWifiApplication;
import com.dallelin.pogowifi.R;
import com.dallelin.pogowifi.control.BaseActivity;
import com.dallelin.pogowifi.control.cloud.Cloud;
import com.dallelin.pogowifi.control.help.HelpWebViewAct;
import com.dallelin.pogowifi.control.main.HomePageAct;
import com.dallelin.pogowifi.control.menu.CloudTransfActivity;
import com.dallelin.pogowifi.db.dao.DataSetDao;
import com.dallelin.pogowifi.db.dao.ZoneDao;
import com.dallelin.pogowifi.db.model.User;
import com.dallelin.pogowifi.db.model.Zone;
import com.dallelin.pogowifi.device.Log;
import com.dallelin.pogowifi.dialog.InverseDialog;
import com.dallelin.pogowifi.dialog.MessageDialog;
import com.dallelin.pogowifi.model.UserModel;
import com.dallelin.pogowifi.util.CloudHttpUtil;
import com.dallelin.pogowifi.util.Constants;
import com.dallelin.pogowifi.util.DateUtil;
import com.dallelin.pogowifi.util.Gps;
import com.dallelin.pogowifi.util.NetworkUtil;
import com.dallelin.pogowifi.util.RegexpUtils;
import com.dallelin.pogowifi.util.ShareprefrenceTool;
import com.dallelin.pogowifi.util.StringUtil;
import com.dallelin.pogowifi.util.UtilTool;

import java.util.List;

public class LoginActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	/**
	 * Message codes shared by the worker threads and the handler, so each value must be distinct.
	 * Codes 0, 1 and 2 form the success chain: LOGIN_SUCCESS uploads, UPLOAD_SETTING_SUCCESS
	 * downloads, and UPLOAD_ALL_SUCCESS opens the home screen. Most other codes end in a message
	 * dialog.
	 */
	private final static int LOGIN_SUCCESS = 0, UPLOAD_SETTING_SUCCESS = 1, UPLOAD_ALL_SUCCESS = 2, REQUEST_FAILED = 3 , UPLOAD_DATA_FAILED =4, UPLOAD_SPEC_FAILED = 5, UPLOAD_IMAGE_FAILED = 6, NO_DATA = 7, LOGIN_FAILED = 8,COMPONY_ERRO = 9,USER_ERRO = 10,ACCOUNT_TIMEOUT = 11,NOCLOUNDACCOUNT = 12;
	private ImageView im_pogologo;
	private EditText mEd_login_email, mEd_login_psw;
	private TextView mTv_forgetPsw, mTv_register, mTv_login;
	private String psw, user;
	private InverseDialog loadingDialog;
	private MessageDialog messageDialog;
	private CheckBox cb_remember_psw;
	private final static int CODE_CLOUD_TRANSF = 100;
	/**
	 * Set by the uploadSetting worker and read later in onActivityResult, which applies downloaded
	 * JSON to it.
	 */
	private Cloud cloud;
	private boolean isRememberPsw;
	/**
	 * Once true, uploadSetting skips the download step whenever there is nothing to upload or the
	 * upload fails, and sends UPLOAD_ALL_SUCCESS instead.
	 */
	private boolean isUnClound; //是否是非云端账号登陆
	/**
	 * Built without a Looper argument, so it binds to the thread that creates the activity, the
	 * main thread. The UI work in every case therefore runs there, even when a worker thread sent
	 * the code.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOGIN_SUCCESS:
				uploadSetting(user, psw);//登录成功，先上传
				break;
			case UPLOAD_SETTING_SUCCESS:
				downloadSetting(user,psw);//上传完成，转入下载
				break;
			case UPLOAD_ALL_SUCCESS:
				setLoading(false);
				startActivityFromBase(new Intent(LoginActivity.this,HomePageAct.class));
				finish();
				break;	
			case REQUEST_FAILED:
				showMessageDialog(getString(R.string.alert_uploadfaildtry_data));
				setLoading(false);
				break;
			case UPLOAD_DATA_FAILED:
				showMessageDialog(getString(R.string.alert_uploadfaildtry_data));
				setLoading(false);
				break;
			case UPLOAD_SPEC_FAILED:
				showMessageDialog(getString(R.string.alert_uploadfaildtry_spec));
				setLoading(false);
				break;
			case UPLOAD_IMAGE_FAILED:
				showMessageDialog(getString(R.string.alert_uploadfaildtry_image));
				setLoading(false);
				break;
			case NO_DATA:
				showMessageDialog(getString(R.string.alert_nodatasend));
				setLoading(false);
				break;
			case LOGIN_FAILED:
				showMessageDialog(getString(R.string.alert_loginfailded));//用户名密码错误
				setLoading(false);
				break;
			case COMPONY_ERRO:
				showMessageDialog(getString(R.string.alert_login_company_disable));//公司失效
				setLoading(false);
				break;
			case USER_ERRO:
				showMessageDialog(getString(R.string.alert_login_user_disable));//用户失效
				setLoading(false);
				break;
			// Marks the session as non-cloud and starts the upload while the loading dialog stays
			// up.
			case ACCOUNT_TIMEOUT:
				isUnClound = true;
				uploadSetting(user, psw);
				break;
			// Leaves the loading dialog showing. When this dialog is dismissed, the listener in
			// showMessageDialog recognises its text and continues with downloadSetting.
			case NOCLOUNDACCOUNT:
				showMessageDialog(getString(R.string.no_clound));  //非云端账号
				break;
			default:
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login1);
		init();
	}
	private void init() {
		removeTitleView();
		initView();
		PogoWifiApplication.getInstance().setConnect(false);
		Gps.getInstance(getApplicationContext()).startGps();
		// The first-launch message shows only once, because the flag is cleared right after it.
		boolean isFirst = ShareprefrenceTool.isFirst(this);
		if (isFirst) {
			showMessageDialog(getResources().getString(R.string.isfirst));
			ShareprefrenceTool.saveIsFirst(this, false);
		}
	}
	@Override
	protected void onNewIntent(Intent intent) {
		// Runs init again, which re-reads the saved account into the fields and starts GPS again.
		init();
		super.onNewIntent(intent);
	}
	@Override
	protected void onResume() {
	
		super.onResume();
		Log.e("POGO", "login:"+"onResume");
	}
	private void initView() {
		setBtnBackVisable(false);
		im_pogologo = (ImageView) findViewById(R.id.im_pogologo);
		mEd_login_email = (EditText) findViewById(R.id.ed_login_email);
		mEd_login_psw = (EditText) findViewById(R.id.ed_login_psw);
		
		mTv_forgetPsw = (TextView) findViewById(R.id.tv_forget_psw);
		mTv_register = (TextView) findViewById(R.id.tv_login_register);
		mTv_login = (TextView) findViewById(R.id.tv_login);
		
		cb_remember_psw = (CheckBox) findViewById(R.id.cb_remember_psw);
		cb_remember_psw.setOnCheckedChangeListener(this);
		
		im_pogologo.setOnClickListener(this);
		mTv_forgetPsw.setOnClickListener(this);
		mTv_login.setOnClickListener(this);
		mTv_register.setOnClickListener(this);
		
		mEd_login_email.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					findViewById(R.id.view_email).setBackgroundColor(Color.RED);
				}else{
					findViewById(R.id.view_email).setBackgroundColor(Color.WHITE);
				}
			}
		});
		
		mEd_login_psw.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					findViewById(R.id.view_psw).setBackgroundColor(Color.RED);
				}else{
					findViewById(R.id.view_psw).setBackgroundColor(Color.WHITE);
				}
			}
		});
		
		if (Constants.isDebug) {
			mEd_login_email.setText("tester@mail.example");
			mEd_login_psw.setText("DEBUG_PASSWORD");
		}
		
		UserModel userModel = ShareprefrenceTool.getAccount(this);//取账户密码
		if (userModel!= null ) {
			if (!TextUtils.isEmpty(userModel.getUser_email())) {
				mEd_login_email.setText(userModel.getUser_email().trim());
				mEd_login_psw.setText(userModel.getUser_psw().trim());
				cb_remember_psw.setChecked(true);
			}
		}
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.im_pogologo:
		// The logo and the register text share one case: both open the registration page in the
		// web view.
		case R.id.tv_login_register:
			Intent intent = new Intent(mActivity,HelpWebViewAct.class);
			intent.putExtra("url", PogoWifiApplication.RegisterUrl);
			intent.putExtra("titlename", getResources().getString(R.string.login_register));
			startActivityFromBase(intent);
			break;
		case R.id.tv_login:
			setLoading(true);
			// Blocks repeat taps until a dialog dismissal or a result turns it back on.
			mTv_login.setClickable(false);
			// Flag 1 means log in after the checks pass; any other flag only checks the fields.
			saveInfo(1);
			break;
		case R.id.tv_forget_psw:
			startActivityFromBase(new Intent(mActivity,ForgetPswAct.class));
			break;
		default:
			break;
		}
	}
	@Override
	protected void onPause() {
		Log.e("POGO", "login:"+"onPause");
		super.onPause();
	}
	@Override
	protected void onDestroy() {
		Log.e("POGO", "login:"+"onDestroy");
		Gps.getInstance(getApplicationContext()).stopGps();
		super.onDestroy();
	}

	/**
	 * Checks run in order: empty email, email format, then empty password. Each failure hides
	 * loading, turns the button back on and shows its own message. For example, "abc" is not empty
	 * but fails isEmail, so the valid-email message appears.
	 */
	private void saveInfo(int flag) {
		user = mEd_login_email.getText().toString();
		psw = mEd_login_psw.getText().toString();
		if (TextUtils.isEmpty(user)) {
			setLoading(false);
			mTv_login.setClickable(true);
			showMessageDialog(getString(R.string.empty_user_name));
		} else if (!RegexpUtils.isEmail(user)) {
			setLoading(false);
			mTv_login.setClickable(true);
			showMessageDialog(getString(R.string.alert_pleasevalidemail));
		} else if (TextUtils.isEmpty(psw)) {
			setLoading(false);
			mTv_login.setClickable(true);
			showMessageDialog(getString(R.string.empty_user_password));
		} else if (flag == 1) {//本地登陆验证
			login(user, psw);
		}
	}
	
	/**
	 * Keeps one lazily created dialog and shows it only when it is not already showing, so
	 * repeated true calls stack nothing. A false call before any dialog exists does nothing.
	 */
	private void setLoading(boolean visable) {
		if (visable) {
			if (loadingDialog == null) {
				loadingDialog = new InverseDialog(mActivity,false);
			}
			if (!loadingDialog.isShowing()) {
				loadingDialog.show();
			}
		} else {
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
		}
	}
	/**
	 * Creates a new dialog on each call. On dismissal it always turns the login text back on, and
	 * it calls downloadSetting only when the message equals the non-cloud string.
	 */
	private void showMessageDialog(final CharSequence message) {
		if (mActivity != null) {
			messageDialog = new MessageDialog(mActivity,true);
			messageDialog.setDismisslistener(new MessageDialog.IOnDismissListener() {
				
				@Override
				public void onDialogDismiss() {
					if (message.toString().equals(getString(R.string.no_clound))) {
						downloadSetting(user,psw);
					}
					mTv_login.setClickable(true);
				}
			});
			messageDialog.show(message);
		}
	}
	private void login(final String user, final String psw) {
		 String SSid = UtilTool.getWifiSSID(mActivity);
		 // Refuses to log in with no network, or when the SSID contains "POGO" or "pogo". For
		 // example, "MyPOGO-1" is refused, shows the connect dialog, and resets the button and
		 // loading.
		 if (!NetworkUtil.isNetworkAvailable(this) || SSid.contains("POGO") || SSid.contains("pogo")) {//增加是否是pogo wifi
			 showCloudDialog(R.string.alert_connect_gps);
			 mTv_login.setClickable(true);
			 setLoading(false);
			 return ;
		 }
		// The request runs off the main thread, and results come back only as handler codes.
		new Thread() {
			public void run() {
				
				String responseContent = CloudHttpUtil.login(user, psw);//登陆验证
				if (!CloudHttpUtil.isError(responseContent)) {
					Gson gson = new Gson();
					UserModel userModel = gson.fromJson(responseContent, UserModel.class);
					userModel.setUser_psw(psw);
					if (userModel != null) {
						// Status checks in order: company_status 0 gives COMPONY_ERRO, and company
						// 1 with user_status 0 gives USER_ERRO. Otherwise, compareDate returning 1
						// for local time against the expiry date saves the account as user type -1
						// and sends NOCLOUNDACCOUNT. A company_status of 2 with user_status 0
						// skips both error checks and reaches the date test.
						if (userModel.getCompany_status() == 0) {//公司错误
							handler.sendEmptyMessage(COMPONY_ERRO);
						} else if (userModel.getCompany_status() == 1 && userModel.getUser_status() ==0) {//用户错误
							handler.sendEmptyMessage(USER_ERRO);
						} else if (DateUtil.compareDate(DateUtil.getLocalTime(), userModel.getCompany_expired_at()) ==1) {
							userModel.setUserType(-1);
							AppCahe.saveLoginInfo(LoginActivity.this, userModel);
							User user = new User();
							user.setId(userModel.getUser_id());
							PogoWifiApplication.getInstance().setUser(user);
							handler.sendEmptyMessage(NOCLOUNDACCOUNT);
						} else {//账号登录
							// User type 1 marks a cloud session. It is saved and set as the
							// application user before the upload chain starts.
							userModel.setUserType(1);
							AppCahe.saveLoginInfo(LoginActivity.this, userModel);
							User user = new User();
							user.setId(userModel.getUser_id());
							PogoWifiApplication.getInstance().setUser(user);
							// use_metric 0 stores false and 1 stores true. Any other value leaves
							// the stored preference as it was.
							if (userModel.getUse_metric() == 0) {
								ShareprefrenceTool.saveIsSelectC(LoginActivity.this, false);
							}else if (userModel.getUse_metric() ==1) {
								ShareprefrenceTool.saveIsSelectC(LoginActivity.this, true);
							}
							// Saves the account only while the box is ticked. Unticking does not
							// remove an account saved earlier.
							if (isRememberPsw) {
								UserModel account = new UserModel();
								account.setUser_psw(mEd_login_psw.getText().toString());
								account.setUser_email(mEd_login_email.getText().toString());
								ShareprefrenceTool.saveAccount(LoginActivity.this, account);
							}
							handler.sendEmptyMessage(LOGIN_SUCCESS);
						}
						
					}
				} else {
					handler.sendEmptyMessage(LOGIN_FAILED);//这里处理登陆失败信息
				}
			}
		}.start();
	}
	
	/**
	 * Builds a Cloud for the activity. If it has data to upload, the title changes on the UI
	 * thread and the JSON is posted. After a successful post, each zone from findAllUpZone goes
	 * through updateDataset before UPLOAD_SETTING_SUCCESS. A failed post sends REQUEST_FAILED, or
	 * UPLOAD_ALL_SUCCESS when isUnClound. With nothing to upload, the flow goes straight to the
	 * download, or home when isUnClound.
	 */
	private void uploadSetting(final String userName, final String pwd) {
		new Thread() {
			public void run() {
				cloud = new Cloud(mActivity);
				if (cloud.hasUploadData()) {//上传数据
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							setTitle(getString(R.string.title_uploading));
						}
					});
					String res = null;
					res = CloudHttpUtil.post(userName, pwd, cloud.getJson());
					android.util.Log.e(TAG, String.valueOf(res));
					if (!CloudHttpUtil.isError(res)) {
						List<Zone> upZones = ZoneDao.getInstance(mActivity).findAllUpZone();
						for (Zone zone : upZones) {
							DataSetDao.getInstance(mActivity).updateDataset(zone);
						}
						handler.sendEmptyMessage(UPLOAD_SETTING_SUCCESS);
					} else {
						if (isUnClound) {
							handler.sendEmptyMessage(UPLOAD_ALL_SUCCESS);
						} else {
							handler.sendEmptyMessage(REQUEST_FAILED);
						}
					}
				} else {
					if (isUnClound) {
						handler.sendEmptyMessage(UPLOAD_ALL_SUCCESS);
					} else {
						handler.sendEmptyMessage(UPLOAD_SETTING_SUCCESS);
					}
				}
			}
		}.start();
	}

	/**
	 * Kept in a field so onActivityResult can apply the downloaded settings to cloud later.
	 */
	String downLoadData;
	/**
	 * A null user does nothing, so loading and the button stay as they were. An empty or error
	 * response sends REQUEST_FAILED. Otherwise the JSON is applied to a new Cloud and the home
	 * screen follows.
	 */
	private void downloadSetting(final String user, final String pwd) {//返回信息时，在handle中下载数据
		if (user!=null) {
			new Thread(){
				public void run() {
					long time = System.currentTimeMillis();
					downLoadData = CloudHttpUtil.get(user, pwd);//登录成功之后，这里取得设置信息
					setLoading(false);
					android.util.Log.e("Splash", "下载所用时长："+(System.currentTimeMillis()-time));
					if (!StringUtil.isEmpty(downLoadData)) {
						if (!CloudHttpUtil.isError(downLoadData)) {
							Cloud cloud = new Cloud(LoginActivity.this);
							cloud.setJson(downLoadData);
							 handler.sendEmptyMessage(UPLOAD_ALL_SUCCESS);//这里进入
						}else {
							handler.sendEmptyMessage(REQUEST_FAILED);
						}
					}else {
						handler.sendEmptyMessage(REQUEST_FAILED);//这里下载失败
					}
				}
			}.start();
		}
	}
	
	/**
	 * 显示网络未连接提示dialog
	 * 
	 * @param resourcesId
	 */
	private void showCloudDialog(int resourcesId) {
		// Shows only the confirm button, and the dialog cannot be cancelled, so back cannot close
		// it. Confirming turns the login text back on.
		if (mActivity != null) {
			final Dialog dialog = new Dialog(mActivity, R.style.dialog);
			View view = inflater.inflate(R.layout.dialog_cloud, null);
			TextView alert = (TextView) view.findViewById(R.id.user_delete_titleTextView);
			TextView cancel = (TextView) view.findViewById(R.id.user_delete_noTextView);
			TextView ok = (TextView) view.findViewById(R.id.user_delete_yesTextView);
			alert.setText(this.getString(resourcesId));
			cancel.setVisibility(View.GONE);
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					dialog.dismiss();
				}
			});

			ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					dialog.dismiss();
					mTv_login.setClickable(true);
				}
			});
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface arg0) {
				}
			});
			dialog.setContentView(view, new ViewGroup.LayoutParams(UtilTool.getfaultDialogWidth(), ViewGroup.LayoutParams.WRAP_CONTENT));
			dialog.setCancelable(false);
			dialog.show();
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result for this request code re-enables login and hides loading. The data, spec
		// and image failures map to their own dialog codes. Any other non-cancel result applies
		// the stored download to cloud, when both exist, and opens the home screen.
		if (requestCode == CODE_CLOUD_TRANSF) {
			if (resultCode == CloudTransfActivity.resultCancel) { //cloud同步
				mTv_login.setClickable(true);
				setLoading(false);
			}else {
				mTv_login.setClickable(true);
				setLoading(false);
				if (resultCode == CloudTransfActivity.resultDataFailed) {//数据未插入
					handler.sendEmptyMessage(UPLOAD_DATA_FAILED);
				}else if (resultCode == CloudTransfActivity.resultSpecFailed) {//spec未插入
					handler.sendEmptyMessage(UPLOAD_SPEC_FAILED);
				}else if (resultCode == CloudTransfActivity.resultImageFailed) {//图片未插入
					handler.sendEmptyMessage(UPLOAD_IMAGE_FAILED);
				}else {
					if (cloud != null && downLoadData != null) {
						cloud.setJson(downLoadData.toString());//cloud是之前包含数据及setting的类
					}
					handler.sendEmptyMessage(UPLOAD_ALL_SUCCESS);
				}
				
			}
			
		}
	}
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Read by the login worker thread to decide whether to save the typed account.
		isRememberPsw =isChecked;
	}
	
}
