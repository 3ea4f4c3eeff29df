/*
 * Drives a cloud login-and-sync sequence from a user/password form. The login button validates and
 * optionally remembers the credentials, then a worker thread logs in and each network step posts a
 * message code to the handler, which starts the next step on the main thread: upload local
 * settings, then download, then hand off to CloudTransfActivity. Its result code comes back
 * through onActivityResult and becomes the final handler message. The loading dialog stays up and
 * the login button stays unclickable until the chain ends or a message dialog is dismissed.
 */
package com.dallelin.pogowifi.control.cloud;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallelin.pogowifi.R;
import com.dallelin.pogowifi.control.BaseActivity;
import com.dallelin.pogowifi.control.login.ui.LoginEditText;
import com.dallelin.pogowifi.control.menu.CloudTransfActivity;
import com.dallelin.pogowifi.db.dao.DataSetDao;
import com.dallelin.pogowifi.db.dao.ZoneDao;
import com.dallelin.pogowifi.db.model.Zone;
import com.dallelin.pogowifi.dialog.InverseDialog;
import com.dallelin.pogowifi.dialog.MessageDialog;
import com.dallelin.pogowifi.util.CloudHttpUtil;
import com.dallelin.pogowifi.util.Constants;
import com.dallelin.pogowifi.util.ShareprefrenceTool;
import com.dallelin.pogowifi.util.StringUtil;
import com.dallelin.pogowifi.util.UtilTool;

import java.util.List;

/**
 * 数据云登录
 */
public class DataCloudActivity extends BaseActivity implements View.OnClickListener {

	private LoginEditText userLayout;
	private LoginEditText pswLayout;
	private ImageView rememberImageView;
	private Button cancelButton;
	private Button loginButton;
	private InverseDialog loadingDialog;
	private MessageDialog messageDialog;
	/**
	 * Shared-preference keys for the remembered credentials; saveInfo writes them and initData
	 * reads them back.
	 */
	private static final String USER = "cloud_user";
	private static final String PSW = "cloud_psw";
	/**
	 * Message codes for the handler; each one is either the next step of the sync chain or a
	 * terminal outcome that hides the loading dialog.
	 */
	private static final int LOGIN_SUCCESS = 0;
	private static final int UPLOAD_SETTING_SUCCESS = 1;
	private static final int UPLOAD_ALL_SUCCESS = 2;
	private static final int REQUEST_FAILED = 3;
	private static final int UPLOAD_DATA_FAILED = 4;
	private static final int UPLOAD_SPEC_FAILED = 5;
	private static final int UPLOAD_IMAGE_FAILED = 6;
	private static final int NO_DATA = 7;
	private static final int LOGIN_FAILED = 8;
	/**
	 * Created by uploadSetting on its worker thread; it stays null if login fails, which
	 * onActivityResult checks before use.
	 */
	Cloud cloud;
	private static final int CODE_CLOUD_TRANSF = 100;
	/**
	 * Written on the download thread and read in onActivityResult once CloudTransfActivity
	 * returns.
	 */
	String downLoadData;

	/**
	 * Runs on the main thread; every step reads the credentials from the fields again, so editing
	 * them mid-sync changes what the later steps send.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Resets the title that uploadSetting or downloadSetting switched to a progress text.
			setTitle(getString(R.string.cloud_login));
			String user = userLayout.getText().toString();
			String psw = pswLayout.getText().toString();
			switch (msg.what) {
			case LOGIN_SUCCESS:
				uploadSetting(user, psw);
				break;
			case UPLOAD_SETTING_SUCCESS:
				downloadSetting(user, psw);
				break;
			case UPLOAD_ALL_SUCCESS:
				setLoading(false);
				showCloudDialog(R.string.msg_uploadok);
				break;
			case REQUEST_FAILED:
				// Every sender shown here uses sendEmptyMessage, so obj is null and the generic
				// retry text appears.
				String tipMessage = msg.obj == null ? "" : msg.obj.toString();
				if (StringUtil.isEmpty(tipMessage)) {
					showMessageDialog(getString(R.string.alert_uploadfaildtry), 0);
				} else {
					showMessageDialog(tipMessage, 0);
				}
				setLoading(false);
				break;
			case UPLOAD_DATA_FAILED:
				showMessageDialog(getString(R.string.alert_uploadfaildtry_data), 0);
				setLoading(false);
				break;
			case UPLOAD_SPEC_FAILED:
				showMessageDialog(getString(R.string.alert_uploadfaildtry_spec), 0);
				setLoading(false);
				break;
			case UPLOAD_IMAGE_FAILED:
				showMessageDialog(getString(R.string.alert_uploadfaildtry_image), 0);
				setLoading(false);
				break;
			case NO_DATA:
				showMessageDialog(getString(R.string.alert_nodatasend), 0);
				setLoading(false);
				break;
			case LOGIN_FAILED:
				showMessageDialog(getString(R.string.alert_loginfailded), 0);
				setLoading(false);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cloud);
		initViews();
		initData();
	}

	/**
	 * 初始化Views
	 */
	private void initViews() {
		setTitle(getString(R.string.cloud_login));
		setBtnBackVisable(false);
		userLayout = (LoginEditText) findViewById(R.id.userEditTextLayout);
		pswLayout = (LoginEditText) findViewById(R.id.pswEditTextLayout);
		pswLayout.setInPutPsw();
		pswLayout.setHint(getString(R.string.password));
		userLayout.setHint(getString(R.string.email_address));
		rememberImageView = (ImageView) findViewById(R.id.remember_psw_ImageView);
		cancelButton = (Button) findViewById(R.id.btn_cloud_cancel);
		loginButton = (Button) findViewById(R.id.btn_cloud_login);
		initListeners();
		rememberImageView.setSelected(false);
	}
	/**
	 * 初始化Listener
	 */
	private void initListeners() {
		rememberImageView.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		loginButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.remember_psw_ImageView:
			// Toggles the remember state; saveInfo reads it only when login is pressed.
			rememberImageView.setSelected(rememberImageView.isSelected() ? false : true);
			break;
		case R.id.btn_cloud_cancel:
			finishFromBase();
			break;
		case R.id.btn_cloud_login:
			// Disabled until a message dialog is dismissed or the chain ends, so repeated taps
			// cannot start parallel syncs.
			setLoading(true);
			loginButton.setClickable(false);
			saveInfo(rememberImageView.isSelected());
			break;
		default:

			break;
		}
	}

	/**
	 * 判断登录，保存用户名密码
	 * 
	 * @param isSave
	 */
	private void saveInfo(boolean isSave) {
		String user = userLayout.getText().toString();
		String psw = pswLayout.getText().toString();
		// An empty user name is checked first and refocuses the user field (type 0); an empty
		// password refocuses the password field (type 1).
		if (TextUtils.isEmpty(user)) {
			setLoading(false);
			loginButton.setClickable(true);
			showMessageDialog(getString(R.string.empty_user_name), 0);
		} else if (TextUtils.isEmpty(psw)) {
			setLoading(false);
			loginButton.setClickable(true);
			showMessageDialog(getString(R.string.empty_user_password), 1);
		} else {
			// When remember is off, empty strings overwrite any stored values, so initData later
			// shows blank fields.
			ShareprefrenceTool.savePre(mActivity, USER, isSave ? user : "");
			ShareprefrenceTool.savePre(mActivity, PSW, isSave ? psw : "");
			login(user, psw);
		}
	}

	/**
	 * 
	 * @param user
	 *            用户名
	 * @param psw
	 *            密码
	 */
	private void login(final String user, final String psw) {
		String SSid = UtilTool.getWifiSSID(mActivity);
		// Any SSID containing "POGO" or "pogo" stops the login before any request is made, and a
		// dialog is shown instead.
		if (SSid.contains("POGO") || SSid.contains("pogo")) {
			showCloudDialog(R.string.alert_connect_gps);
			loginButton.setClickable(true);
			setLoading(false);
		} else {
			new Thread() {
				@Override
				public void run() {
					// The request blocks, so it runs off the main thread and reports back only
					// through the handler.
					String responseContent = CloudHttpUtil.login(user, psw);
					if (CloudHttpUtil.isError(responseContent)) {
						handler.sendEmptyMessage(LOGIN_FAILED);
					} else {
						Log.e(TAG, "登录成功");
						handler.sendEmptyMessage(LOGIN_SUCCESS);
					}
				}
			}.start();
		}
	}

	/**
	 * 
	 * @param user
	 *            用户名
	 * @param psw
	 *            密码
	 */
	private void uploadSetting(final String user, final String psw) {
		new Thread() {
			@Override
			public void run() {
				cloud = new Cloud(mActivity);
				// With nothing to upload, the chain skips straight to the download step.
				if (cloud.hasUploadData()) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The title is a view, so it is changed through runOnUiThread from
							// this worker thread.
							setTitle(getString(R.string.title_uploading));
						}
					});
					String res = CloudHttpUtil.post(user, psw, cloud.getJson());
					Log.e(TAG, res);
					if (CloudHttpUtil.isError(res)) {
						handler.sendEmptyMessage(REQUEST_FAILED);
					} else {
						// After a successful post, each zone returned by findAllUpZone is passed
						// to updateDataset; a failed post leaves the datasets untouched.
						List<Zone> upzone = ZoneDao.getInstance(mActivity).findAllUpZone();
						for (Zone zone : upzone) {
							DataSetDao.getInstance(mActivity).updateDataset(zone);
						}
						handler.sendEmptyMessage(UPLOAD_SETTING_SUCCESS);
					}
				} else {
					handler.sendEmptyMessage(UPLOAD_SETTING_SUCCESS);
				}
			}
		}.start();
	}

	private void downloadSetting(final String user, final String pwd) {
		// Called from the handler, so this title change is already on the main thread.
		setTitle(getString(R.string.title_downloading));
		if (null != user) {
			new Thread() {
				@Override
				public void run() {
					long startTime = System.currentTimeMillis();

					downLoadData = CloudHttpUtil.get(user, pwd);
					long endTime = System.currentTimeMillis();
					Log.e(TAG, "下载所用时长：" + (endTime - startTime));
					if (!StringUtil.isEmpty(downLoadData)) {
						Log.e(TAG, downLoadData);
					}
					// isError decides the branch even when the response is empty; only the
					// non-error path opens the transfer screen.
					if (CloudHttpUtil.isError(downLoadData)) {
						handler.sendEmptyMessage(REQUEST_FAILED);
					} else {
						// Passes the credentials on as extras; the final outcome returns as a
						// result code keyed by CODE_CLOUD_TRANSF.
						Intent intent = new Intent(mActivity, CloudTransfActivity.class);
						intent.putExtra("loginuser", user);
						intent.putExtra("pwd", pwd);
						startActivityForResultFromBase(intent, CODE_CLOUD_TRANSF);
					}
				}
			}.start();
		}
	}

	/**
	 * 初始化Data
	 */
	private void initData() {
		String user = ShareprefrenceTool.getPre(mActivity, USER);
		String psw = ShareprefrenceTool.getPre(mActivity, PSW);
		// The remember icon is selected only when a password was stored, because saveInfo keeps
		// both values or clears both.
		userLayout.setText(TextUtils.isEmpty(user) ? "" : user);
		if (!TextUtils.isEmpty(psw)) {
			rememberImageView.setSelected(true);
			pswLayout.setText(psw);
		} else {
			rememberImageView.setSelected(false);
			pswLayout.setText("");
		}
		// In debug builds the fields are overwritten with fixed values after the stored ones are
		// loaded.
		if (Constants.isDebug) {
			userLayout.setText(" user@mail.example");
			pswLayout.setText("PASSWORD_PLACEHOLDER");
		}
	}

	/**
	 * 信息提示对话框
	 * 
	 * @param message
	 *            对话框消息内容
	 * @param type
	 *            0：ET为账号 1：ET为密码
	 */
	private void showMessageDialog(CharSequence message, final int type) {
		// type picks which field gets focus after dismissal: 0 for the user name, 1 for the
		// password, any other value for neither.
		if (mActivity != null) {
			messageDialog = new MessageDialog(mActivity, true);
			messageDialog.setDismisslistener(new MessageDialog.IOnDismissListener() {
				@Override
				public void onDialogDismiss() {
					// Dismissing any message dialog re-enables login, which ends every failure
					// path.
					loginButton.setClickable(true);
					switch (type) {
					case 0:
						userLayout.requestEditTextFocus();
						break;
					case 1:
						pswLayout.requestEditTextFocus();
						break;
					default:
						break;
					}
				}
			});
			messageDialog.show(message);
		}
	}

	/**
	 * 设置显示Loading...
	 * 
	 * @param visible
	 */
	private void setLoading(boolean visible) {
		// One InverseDialog is created lazily and reused; the isShowing check keeps a second login
		// press from showing it twice.
		if (visible) {
			if (loadingDialog == null) {
				loadingDialog = new InverseDialog(mActivity, false);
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == CODE_CLOUD_TRANSF) {
			// A cancelled transfer only resets the UI and sends no message.
			if (resultCode != CloudTransfActivity.resultCancel) {
				loginButton.setClickable(true);
				setLoading(false);
				if (resultCode == CloudTransfActivity.resultDataFailed) {
					handler.sendEmptyMessage(UPLOAD_DATA_FAILED);
				} else if (resultCode == CloudTransfActivity.resultSpecFailed) {
					handler.sendEmptyMessage(UPLOAD_SPEC_FAILED);
				} else if (resultCode == CloudTransfActivity.resultImageFailed) {
					handler.sendEmptyMessage(UPLOAD_IMAGE_FAILED);
				} else {
					// On success the downloaded JSON is handed to cloud, but only if both the
					// upload step and the download produced values.
					if (cloud != null && downLoadData != null) {
						cloud.setJson(downLoadData);
					}
					// Goes through the handler, which hides loading and shows the upload-complete
					// dialog.
					handler.sendEmptyMessage(UPLOAD_ALL_SUCCESS);
				}
			} else {
				loginButton.setClickable(true);
				setLoading(false);
			}
		}
	}

	/**
	 * Shows a single-button notice that cannot be cancelled; confirming it re-enables login and
	 * calls intentToLogin.
	 */
	private void showCloudDialog(int res) {
		if (mActivity != null) {
			final Dialog dialog = new Dialog(mActivity, R.style.dialog);
			View dialogView = inflater.inflate(R.layout.dialog_cloud, null);
			TextView tipTextView = (TextView) dialogView.findViewById(R.id.user_delete_titleTextView);
			TextView noTextView = (TextView) dialogView.findViewById(R.id.user_delete_noTextView);
			TextView yesTextView = (TextView) dialogView.findViewById(R.id.user_delete_yesTextView);
			tipTextView.setText(getString(res));
			// The "no" button is hidden, so its listener never fires while it stays GONE.
			noTextView.setVisibility(View.GONE);
			noTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			yesTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					loginButton.setClickable(true);
					intentToLogin();
				}
			});
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
				}
			});
			dialog.setContentView(dialogView, new ViewGroup.LayoutParams(UtilTool.getfaultDialogWidth(), ViewGroup.LayoutParams.WRAP_CONTENT));
			dialog.setCancelable(false);
			dialog.show();
		}
	}
}
