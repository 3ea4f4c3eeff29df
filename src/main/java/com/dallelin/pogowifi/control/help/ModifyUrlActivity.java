/*
 * Lets the user edit the server host and the five endpoint paths the app uses. On open, each
 * LoginEditText is filled from the matching PogoWifiApplication getter. Save checks that all six
 * are non-empty, writes them to shared preferences under fixed keys and calls
 * PogoWifiApplication.setHost before closing, while Default only refills the fields with the
 * built-in host and paths.
 */
package com.dallelin.pogowifi.control.help;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.dallelin.pogowifi.PogoWifiApplication;
import com.dallelin.pogowifi.R;
import com.dallelin.pogowifi.control.BaseActivity;
import com.dallelin.pogowifi.control.login.ui.LoginEditText;
import com.dallelin.pogowifi.util.ShareprefrenceTool;
import com.dallelin.pogowifi.util.StringUtil;

public class ModifyUrlActivity extends BaseActivity implements View.OnClickListener {

	private LoginEditText etHost;
	private LoginEditText etLogin;
	private LoginEditText etSync;
	private LoginEditText etSendData;
	private LoginEditText etSendSpec;
	private LoginEditText etSendImage;
	private Button btnSave;
	private Button btnDefault;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_url);
		setBtnBackVisable(true);
		setTitle("URL");

		// Views must be looked up before initDatas writes into them, or its setText calls would
		// hit null fields.
		initViews();
		initDatas();
	}

	private void initViews() {
		etHost = (LoginEditText) findViewById(R.id.tv_host);
		etLogin = (LoginEditText) findViewById(R.id.tv_login);
		etSync = (LoginEditText) findViewById(R.id.tv_sync);
		etSendData = (LoginEditText) findViewById(R.id.tv_send_data);
		etSendSpec = (LoginEditText) findViewById(R.id.tv_send_spec);
		etSendImage = (LoginEditText) findViewById(R.id.tv_send_image);
		btnSave = (Button) findViewById(R.id.btn_save);
		btnDefault = (Button) findViewById(R.id.btn_default);
		btnSave.setOnClickListener(this);
		btnDefault.setOnClickListener(this);
	}

	private void initDatas() {
		etHost.setText(PogoWifiApplication.getHost(mActivity));
		etLogin.setText(PogoWifiApplication.getLoginUrl(mActivity));
		etSync.setText(PogoWifiApplication.getSyncUrl(mActivity));
		etSendData.setText(PogoWifiApplication.getSendDataUrl(mActivity));
		etSendSpec.setText(PogoWifiApplication.getSendSpecUrl(mActivity));
		etSendImage.setText(PogoWifiApplication.getSendImageUrl(mActivity));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_save:
			String host = etHost.getText().toString();
			String login = etLogin.getText().toString();
			String sync = etSync.getText().toString();
			String sendData = etSendData.getText().toString();
			String sendSpec = etSendSpec.getText().toString();
			String sendImage = etSendImage.getText().toString();
			// One empty field blocks the whole save, so nothing is stored in part; the toast is
			// the only feedback and the screen stays open.
			if (StringUtil.isEmpty(host) || StringUtil.isEmpty(login)
					|| StringUtil.isEmpty(sync) || StringUtil.isEmpty(sendData)
					|| StringUtil.isEmpty(sendSpec)
					|| StringUtil.isEmpty(sendImage)) {
				showToast(R.string.alert_input_url);
			} else {
				// The keys are fixed strings; anything that reads these values back must use the
				// same names.
				ShareprefrenceTool.savePre(mActivity, "url", host);
				ShareprefrenceTool.savePre(mActivity, "login_url", login);
				ShareprefrenceTool.savePre(mActivity, "sync_url", sync);
				ShareprefrenceTool.savePre(mActivity, "send_data_url", sendData);
				ShareprefrenceTool.savePre(mActivity, "send_spec_url", sendSpec);
				ShareprefrenceTool.savePre(mActivity, "send_image_url",
						sendImage);
				// Called only after all six values are stored, and then the screen closes.
				PogoWifiApplication.setHost(ModifyUrlActivity.this);
				this.finish();
			}
			break;
		case R.id.btn_default:
			// Nothing is saved here; the defaults take effect only if Save is pressed afterwards,
			// and the host comes from PogoWifiApplication.url.
			etHost.setText(PogoWifiApplication.url);
			etLogin.setText("/login");
			etSync.setText("/sync/");
			etSendData.setText("/senddata/");
			etSendSpec.setText("/sendspec/");
			etSendImage.setText("/sendimage/");
			break;
		}
	}

}
