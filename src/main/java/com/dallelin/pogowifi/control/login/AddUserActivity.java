/*
 * Shows a form for adding a user or editing one passed in under the "edit_user" extra. Pressing
 * save runs checkInput, which checks the name, the email format and name uniqueness. If the
 * subscribe box is unchecked, a confirmation dialog has to be accepted first. save then writes to
 * UserDao, starts the email sync on its own thread when subscribed, and finishes after a
 * one-second delay. Both the save path and the back path store "notShowLoading" as true before the
 * screen closes.
 */
package com.dallelin.pogowifi.control.login;

import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.dallelin.pogowifi.R;
import com.dallelin.pogowifi.control.BaseActivity;
import com.dallelin.pogowifi.control.login.ui.LoginEditText;
import com.dallelin.pogowifi.db.dao.UserDao;
import com.dallelin.pogowifi.db.model.User;
import com.dallelin.pogowifi.dialog.DeleteDialog;
import com.dallelin.pogowifi.dialog.MessageDialog;
import com.dallelin.pogowifi.util.EmailUtil;
import com.dallelin.pogowifi.util.ShareprefrenceTool;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AddUserActivity extends BaseActivity {

	private LoginEditText tv_username, tv_email;

	private Button btn_save;

	private CheckBox cb_subscribe;

	private User lastUser;

	/**
	 * Original username of the edited user; an unchanged name skips the duplicate check.
	 */
	private String lastName;

	/**
	 * Dialog kinds that decide which field gets focus after a message is dismissed.
	 */
	private static final int TYPE_USER = 1;
	private static final int TYPE_EMAIL = 2;
	private static final int TYPE_NAME_EXIST = 3;

	private MessageDialog messageDialog;
	private DeleteDialog confirmDialog;

	/**
	 * Trimmed usernames of the stored users, rebuilt by initNameList.
	 */
	private List<String> userNameList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_adduser);

		Bundle bundle = getIntent().getExtras();
		if (bundle == null) {
			lastUser = null;
		} else {
			lastUser = (User) bundle.get("edit_user");
		}

		initView();

		initNameList();
	}

	private void initView() {
		setTitle(getResources().getString(R.string.new_user));

		tv_username = (LoginEditText) findViewById(R.id.tv_username);
		tv_username.setHint(getResources().getString(R.string.user_name));
		tv_username.setLength(40);
		
		tv_email = (LoginEditText) findViewById(R.id.tv_email);
		tv_email.setHint(getResources().getString(R.string.email));
		tv_email.setLength(100);
		tv_email.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

		btn_save = (Button) findViewById(R.id.btn_add_user);

		cb_subscribe = (CheckBox) findViewById(R.id.subscribe);

		setBackButtonOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				back(true);
			}
		});

		// Shown only when saving without the subscribe box checked; yes carries on into save and
		// no just closes it.
		confirmDialog = new DeleteDialog(this, false);
		confirmDialog.setListener(new DeleteDialog.IClickListener() {

			@Override
			public void yes() {
				save();
			}

			@Override
			public void no() {
				confirmDialog.dismiss();
			}

			@Override
			public void dismiss() {

			}
		});
		confirmDialog.setBtnText(getResources().getString(R.string.cancel), getResources().getString(R.string.sure));
		confirmDialog.setTitle(R.string.not_subcribe_rss);

		btn_save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				checkInput();
			}
		});

		// Prefills the form in edit mode, with null values shown as empty text.
		if (lastUser != null) {
			tv_email.setText(lastUser.getEmail() == null ? "" : lastUser.getEmail());
			lastName = lastUser.getUsername();
			tv_username.setText(lastUser.getUsername() == null ? "" : lastUser.getUsername());
		}

	}

	private void checkInput() {
		final String username = tv_username.getText().toString().trim();
		final String email = tv_email.getText().toString().trim();

		if (username == null || "".equals(username)) {
			showMessageDialog(getResources().getString(R.string.empty_user_name), TYPE_USER);
			return;
		}

		if (email == null || "".equals(email)) {
			showMessageDialog(getResources().getString(R.string.empty_email_name), TYPE_EMAIL);
			return;
		} else {
			if (!isEmail(email)) {
				showMessageDialog(getString(R.string.alert_pleasevalidemail), TYPE_EMAIL);
				return;
			}
		}

		// Uniqueness is checked only for a new user or a changed name, since the list also holds
		// the edited user's own name.
		if (lastUser == null || lastName == null || !username.equals(lastName)) { 
			if (!checkName(username, userNameList)) {
				showMessageDialog(getResources().getString(R.string.same_name_exist, getString(R.string.user_name)), TYPE_NAME_EXIST);
				return;
			}  }

		// With the box checked the save goes ahead directly; otherwise the user has to confirm
		// first.
		if (cb_subscribe.isChecked()) {
			save();
		} else {
			confirmDialog.show();
		}
	}

	private void save() {
		// The button stays disabled, because the screen finishes after the delay below.
		btn_save.setClickable(false);
		final String username = tv_username.getText().toString().trim();
		final String email = tv_email.getText().toString().trim();

		if (lastUser == null) {
			User temp = new User();
			temp.setUsername(username);
			temp.setEmail(email);
			UserDao.getInstance(mActivity).insertUser(temp);
			showToast("USER SUCCESSFULLY ADDED");
		} else {
			lastUser.setEmail(email);
			lastUser.setUsername(username);

			UserDao.getInstance(mActivity).updateUser(lastUser);
		}

		// The sync runs on a plain background thread, so it does not delay the finish; its result
		// is not observed.
		if (cb_subscribe.isChecked()) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					EmailUtil.syncUserinfoToMailchimp(username, email);

				}
			}).start();
		}

		// Finishing waits 1000 ms, which leaves the toast time to show before the result is set.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				ShareprefrenceTool.saveBooleanPre(mActivity, "notShowLoading", true);
				setResult(RESULT_OK, null);
				finishFromBase();
			}
		}, 1000);
    }

	/**
	 * Does nothing once the activity is already finishing. The back button closes the screen
	 * itself, while the key path passes false and leaves closing to the default key handling; both
	 * record "notShowLoading" and a cancelled result.
	 */
	private void back(boolean fromBackButton) {
		if (!isFinishing()) {
			if (fromBackButton) {
				finishFromBase();
			}

			ShareprefrenceTool.saveBooleanPre(mActivity, "notShowLoading", true);
			setResult(RESULT_CANCELED);
		}
    }
	/**
	 * Returns true when the name is free. A null or empty list always gives true, and matching is
	 * exact and case-sensitive; AddCourseActivity uses it as well.
	 */
	public static boolean checkName(String name, List<String> list) {
        boolean flag = true;
		if (list != null && list.size() > 0) {
			for (String str : list) {
				if (name.equals(str)) {
					flag = false;
					break;
				}
			}
        }
        return flag;
    }

	private void initNameList() {
		userNameList.clear();

		List<User> list = UserDao.getInstance(mActivity).findAllUser();
		if (list != null) {
			for (User user : list) {
				if (user != null && !TextUtils.isEmpty(user.getUsername())) {
					userNameList.add(user.getUsername().trim());
				}
			}
		}
	}

	/**
	 * Dismissal re-enables save, then focuses the username for an empty or duplicate name and the
	 * email for email errors.
	 */
	private void showMessageDialog(CharSequence message, final int type) {
		messageDialog = new MessageDialog(mActivity, true);
		messageDialog.setDismisslistener(new MessageDialog.IOnDismissListener() {

			@Override
			public void onDialogDismiss() {
				btn_save.setClickable(true);
				switch (type) {
				case TYPE_USER:
				case TYPE_NAME_EXIST:
					tv_username.requestEditTextFocus();
					break;

				case TYPE_EMAIL:
					tv_email.requestEditTextFocus();
					break;
				default:
					break;
				}
			}
		});
		messageDialog.show(message);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Runs for every key, not only back, and then hands the key to the default handling.
		back(false);
		return super.onKeyDown(keyCode, event);
	}

	public boolean isEmail(String strEmail) {
		String strPattern = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";

		Pattern p = Pattern.compile(strPattern);
		Matcher m = p.matcher(strEmail);
		return m.matches();
	}

}
