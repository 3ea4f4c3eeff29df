/*
 * Lets the user set the name stored in preferences under SP_POGO_FILENAME. The field starts with
 * the saved name or, when none is saved, with the current user's username. Tapping the username
 * text refills the field with that username. save disables the button, then either stores a
 * non-empty name and finishes or shows a message dialog whose dismissal re-enables the button and
 * refocuses the field.
 */
package com.dallelin.pogowifi.control.setup;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dallelin.pogowifi.PogoWifiApplication;
import com.dallelin.pogowifi.R;
import com.dallelin.pogowifi.control.BaseActivity;
import com.dallelin.pogowifi.control.login.ui.LoginEditText;
import com.dallelin.pogowifi.db.model.User;
import com.dallelin.pogowifi.dialog.MessageDialog;
import com.dallelin.pogowifi.util.ShareprefrenceTool;

public class FileNameActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * The same key is used both to read the name in initViews and to write it in save.
	 */
	public static final String SP_POGO_FILENAME = "pogo_filename";
	private MessageDialog messageDialog;

	/**
	 * Passed to showMessageDialog so the dismiss listener knows it should refocus the name field.
	 */
	private static final int TYPE_NAME_NULL = 1;

	private String userName;
	private LoginEditText textview_filanema;
	private Button saveButton;
	private TextView usernameTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_filename);
		initViews();
	}

	private void initViews() {
		setTitle(getResources().getString(R.string.title_filename));

		saveButton = (Button) findViewById(R.id.btn_save_filename);
		saveButton.setOnClickListener(this);

		usernameTextView = (TextView) findViewById(R.id.usernameTextView);
		usernameTextView.setOnClickListener(this);

		textview_filanema = (LoginEditText) findViewById(R.id.tv_file_name);
		textview_filanema.setHint(getResources().getString(R.string.title_filename));

		String filename = ShareprefrenceTool.getPre(mActivity, SP_POGO_FILENAME);
		User user = PogoWifiApplication.getInstance().getCurrentUser();
		// userName stays null when there is no user or the username is empty, and initUserName
		// then writes "".
		if (user != null && !TextUtils.isEmpty(user.getUsername())) {
			userName = user.getUsername();
		}
		if (TextUtils.isEmpty(filename)) {
			initUserName();
		} else {
			// The filename is known to be non-empty here, so the ternary always takes the filename
			// branch.
			textview_filanema.setText(TextUtils.isEmpty(filename) ? "" : filename);
		}
	}

	private void initUserName() {
		textview_filanema.setText(TextUtils.isEmpty(userName) ? "" : userName);
	}

	private void save() {
		// The button is disabled to block repeat taps. Only the message dialog's dismiss listener
		// enables it again; on success the activity finishes while the button is still disabled.
		saveButton.setClickable(false);
		String name = textview_filanema.getText().toString();
		if (!TextUtils.isEmpty(name)) {
			ShareprefrenceTool.savePre(mActivity, SP_POGO_FILENAME, name);
			finishFromBase();
		} else {
			CharSequence msg = getResources().getString(R.string.input_is_null, getString(R.string.title_filename));
			showMessageDialog(msg, TYPE_NAME_NULL);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.usernameTextView:
				initUserName();
				break;
			case R.id.btn_save_filename:
				save();
				break;
		}
	}

	private void showMessageDialog(CharSequence msg, final int type) {
		// A new dialog is made on each call, so its listener captures the current type.
		messageDialog = new MessageDialog(mActivity, true);
		messageDialog.setDismisslistener(new MessageDialog.IOnDismissListener() {

			@Override
			public void onDialogDismiss() {
				saveButton.setClickable(true);
				switch (type) {
					case TYPE_NAME_NULL:
						textview_filanema.requestEditTextFocus();
						break;
					default:
						break;
				}
			}
		});
		messageDialog.show(msg);
	}
}
