/*
 * Shows a grid of analysis entries and, on a tap, opens a web view screen for the selected course.
 * The URL is built from a base address, the course's cloud id, a path for the entry and an access
 * token. The token is fetched on a background thread at start, using the cached login email and
 * password, while a loading dialog is shown. Taps do nothing until the token has arrived. If there
 * is no selected course or it has no cloud id, a message is shown and the screen closes when that
 * message is dismissed.
 */
package com.dallelin.pogowifi.control.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SimpleAdapter;

import com.dallelin.pogowifi.AppCahe;
import com.dallelin.pogowifi.PogoWifiApplication;
import com.dallelin.pogowifi.R;
import com.dallelin.pogowifi.control.BaseActivity;
import com.dallelin.pogowifi.control.help.HelpWebViewAct;
import com.dallelin.pogowifi.db.model.Course;
import com.dallelin.pogowifi.dialog.InverseDialog;
import com.dallelin.pogowifi.dialog.MessageDialog;
import com.dallelin.pogowifi.model.UserModel;
import com.dallelin.pogowifi.util.CloudHttpUtil;
import com.dallelin.pogowifi.util.Constants;
import com.dallelin.pogowifi.view.NoScrollGridView;

public class AnalysisAct extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private NoScrollGridView mGv_analysis;
	private InverseDialog loadingDialog;
	private String token;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_analysis);
		initView();
	}

	private void initView() {
		// The loading dialog is shown first, then the token fetch starts; the fetch thread dismisses
		// the dialog when it finishes.
		setLoading(true);
		getToken();
		setBtnBackVisable(false);
		removeTitleView();
		mGv_analysis = (NoScrollGridView) findViewById(R.id.gv_abalysis);
		// Each grid cell binds the "image" and "text" keys of the maps from
		// Constants.analysisListData to the icon and name views of the item layout, in that order.
		SimpleAdapter adapter = new SimpleAdapter(this,
				Constants.analysisListData(this), R.layout.item_setup,
				new String[] { "image", "text" }, new int[] {
						R.id.im_steup_icon, R.id.tv_steup_name });
		mGv_analysis.setAdapter(adapter);
		mGv_analysis.setOnItemClickListener(this);
		findViewById(R.id.im_add_course_close).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.im_add_course_close:
			finishFromBase();

			break;

		default:
			break;
		}
	}

	private void getToken() {
		final UserModel userModel = AppCahe.getLoginInfo(this);
		new Thread() {
			public void run() {
				// The token stays null until this returns, and onItemClick ignores taps while it
				// is null. getToken runs once per creation, so a null result leaves every tap
				// ignored for the life of the screen.
				token = CloudHttpUtil.getToken(userModel.getUser_email(), userModel.getUser_psw());
				setLoading(false);
			};
		}.start();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		Course course = PogoWifiApplication.getInstance().getCourse();
		// Checked before the course, so a tap without a token is ignored silently rather than
		// showing the sync message.
		if (token == null) {
			return;
		}
		// A cloud id of 0 counts as not synced, the same as having no course.
		if (course == null || course.getCloud_id() == 0) {
			showMessageDialog(getResources().getString(R.string.sync_cloud));
		} else {
			Intent intent = new Intent(AnalysisAct.this, HelpWebViewAct.class);
			// Positions 0 to 4 follow the order of the grid data and each picks a path and title;
			// any other position starts nothing. For example, cloud id 12 at position 1 gives the
			// base address + "12/trends?token=" + token.
			switch (position) {
			case 0:
				// 跳转到webView全局界面
				intent.putExtra("url",
						PogoWifiApplication.webUrl
								+ course.getCloud_id() + "/visual-insight?token="
								+ token);
				intent.putExtra("titlename", getResources().getString(
						R.string.visual_insight));
				startActivityFromBase(intent);
				break;
			case 1:
				// 跳转到webView全局界面
				intent.putExtra("url",
						PogoWifiApplication.webUrl
								+ course.getCloud_id() + "/trends?token="
								+ token);
				intent.putExtra("titlename",
						getResources().getString(R.string.trends));
				startActivityFromBase(intent);
				break;
			case 2:
				// 跳转到webView全局界面
				intent.putExtra("url",
						PogoWifiApplication.webUrl
								+ course.getCloud_id() + "/tpi?token=" + token);
				intent.putExtra("titlename", getResources().getString(R.string.tpi));
				startActivityFromBase(intent);
				break;
			case 3:
				// 跳转到webView全局界面
				intent.putExtra("url",
						PogoWifiApplication.webUrl
								+ course.getCloud_id()
								+ "/critical-alerts?token=" + token);
				intent.putExtra("titlename",
						getResources().getString(R.string.critical_alerts));
				startActivityFromBase(intent);
				break;
			case 4:
				// 跳转到webView全局界面
				intent.putExtra("url",
						PogoWifiApplication.webUrl
								+ course.getCloud_id() + "/pin-sheet?token="
								+ token);
				intent.putExtra("titlename",
						getResources().getString(R.string.pin));
				startActivityFromBase(intent);
				break;
			default:
				break;
			}
		}
	}

	private void setLoading(boolean enable) {
		if (enable) {
			// The dialog is created once and reused; asking to show it while it is already visible
			// does nothing.
			if (null == loadingDialog) {
				loadingDialog = new InverseDialog(mActivity, true);
			}

			if (!loadingDialog.isShowing()) {
				loadingDialog.show();
			}
		} else {
			// Dismissing does nothing when the dialog was never created.
			if (null != loadingDialog) {
				loadingDialog.dismiss();
			}
		}
	}

	private void showMessageDialog(CharSequence message) {
		if (mActivity != null) {
			// A new dialog is built on each call, and dismissing it closes this screen.
			MessageDialog dialog = new MessageDialog(mActivity, true);
			dialog.setDismisslistener(new MessageDialog.IOnDismissListener() {

				public void onDialogDismiss() {
					finishFromBase();
				}
			});
			dialog.show(message);
		}
	}
}
