/*
 * Sends a password-reset request for the email typed in. Tapping submit validates the input,
 * starts a background thread for the request and shows a loading dialog. The handler then reports
 * the outcome. The submit button stays disabled while a request or message is pending, and it is
 * re-enabled on every path.
 */
package com.dallelin.pogowifi.control.login;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.EditText;
import android.widget.TextView;

import com.dallelin.pogowifi.R;
import com.dallelin.pogowifi.dialog.InverseDialog;
import com.dallelin.pogowifi.dialog.MessageDialog;
import com.dallelin.pogowifi.util.CloudHttpUtil;
import com.dallelin.pogowifi.util.RegexpUtils;

import java.io.IOException;

/**
 * 忘记密码 Activity
 */
public class ForgetPswAct extends Activity implements OnClickListener {

	private EditText ed_forget_psw;
	private TextView tv_forget_psw_submit;// 提交按钮
	private MessageDialog messageDialog;
	private InverseDialog loadingDialog;
	/**
	 * Every result of the reset request comes here: what == 1 means it succeeded, and the success
	 * message finishes the activity when dismissed; what == 2 means the request failed to send.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			tv_forget_psw_submit.setClickable(true);
			setLoading(false);
			switch (msg.what) {
			case 1:
				showMessageDialog(getResources().getString(R.string.forgetpsw));
				break;
			case 2:
				showMessageDialog(getText(R.string.alert_connect_gps));
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgetpsw);
		initView();
	}

	private void initView() {
		ed_forget_psw = (EditText) findViewById(R.id.ed_forget_psw);
		tv_forget_psw_submit = (TextView) findViewById(R.id.tv_forget_psw_submit);
		tv_forget_psw_submit.setOnClickListener(this);

		// The line under the email field turns red while the field has focus and white otherwise.
		ed_forget_psw.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					findViewById(R.id.view_email).setBackgroundColor(
							Color.RED);
				} else {
					findViewById(R.id.view_email).setBackgroundColor(
							Color.WHITE);
				}

			}
		});

	}

	@Override
	public void onClick(View v) {
		// The button is disabled first so repeated taps do not start a second request. An empty
		// field re-enables it when the message is dismissed. An invalid email re-enables it at
		// once. A sent request re-enables it through the handler.
		tv_forget_psw_submit.setClickable(false);
		if (TextUtils.isEmpty(ed_forget_psw.getText().toString())) {
			setLoading(false);
			showMessageDialog(getText(R.string.empty_user_name));
		} else if (!RegexpUtils.isEmail(ed_forget_psw.getText().toString())) {
			setLoading(false);
			tv_forget_psw_submit.setClickable(true);
			showMessageDialog(getText(R.string.alert_pleasevalidemail));
		} else {
			forgetPsw(ed_forget_psw.getText().toString());
			setLoading(true);
		}

	}

	/**
	 * Runs the request on a new thread and hands its result to the handler, so the views and
	 * dialogs are touched on the main thread only.
	 */
	private void forgetPsw(final String email) {

		new Thread() {
			public void run() {
				try {
					String result = CloudHttpUtil.postForgetPsw(email);
					// An error result sends 0, which the handler answers only by re-enabling the
					// button and hiding the loading dialog, with no message.
					handler.sendEmptyMessage(CloudHttpUtil.isError(result) ? 0 : 1);
				} catch (IOException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(2);
				}
			}
		}.start();

	}

	/**
	 * The overload is chosen by static type. getText returns CharSequence and lands here, which
	 * keeps the screen open and re-enables submit on dismiss. getString returns String and picks
	 * the other overload.
	 */
	private void showMessageDialog(CharSequence msg) {
		if (ForgetPswAct.this != null) {
			messageDialog = new MessageDialog(this, true);
			messageDialog
					.setDismisslistener(new MessageDialog.IOnDismissListener() {

						@Override
						public void onDialogDismiss() {
							tv_forget_psw_submit.setClickable(true);
						}
					});
			messageDialog.show(msg);
		}

	}

	/**
	 * The isShowing check keeps an already visible dialog from being shown again.
	 */
	private void setLoading(boolean isLoading) {
		if (isLoading) {
			if (loadingDialog == null) {
				loadingDialog = new InverseDialog(this, false);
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
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back on key-down closes the screen with the reverse slide animation. Other keys return
		// false without calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			finish();
			overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
			return true;
		}
		return false;
	}

	/**
	 * Used for success: dismissing the message closes the screen with the back animation.
	 */
	private void showMessageDialog(String msg) {
		if (ForgetPswAct.this != null) {
			messageDialog = new MessageDialog(this, true);
			messageDialog
					.setDismisslistener(new MessageDialog.IOnDismissListener() {

						@Override
						public void onDialogDismiss() {
							finish();
							overridePendingTransition(R.anim.back_left_in,
									R.anim.back_right_out);
						}
					});
			messageDialog.show(msg);
		}

	}
}
