/*
 * Shows the setup menu as a grid and opens the screen chosen from it. initView binds the list from
 * Constants.setupListData into the grid, and onItemClick turns the tapped position into a target
 * class for startMyActivity. startMyActivity sends cup and sprinkler targets to ZoneActivity with
 * a "goto" code, so a zone is picked first. Every other target is opened directly. The close icon
 * finishes the screen through the base class. showCloudDialog checks the Wi-Fi SSID to choose
 * between a GPS alert dialog and opening DataCloudActivity.
 */
package com.dallelin.pogowifi.control.setup;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.dallelin.pogowifi.R;
import com.dallelin.pogowifi.control.BaseActivity;
import com.dallelin.pogowifi.control.cloud.DataCloudActivity;
import com.dallelin.pogowifi.util.Constants;
import com.dallelin.pogowifi.util.UtilTool;
import com.dallelin.pogowifi.view.NoScrollGridView;

/**
 * setting 界面
 */
public class SetupActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	// GRIDVIEW
	private NoScrollGridView mGv_setup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setup);
		initView();
	}

	private void initView() {
		setBtnBackVisable(false);
		removeTitleView();
		mGv_setup = (NoScrollGridView) findViewById(R.id.gv_setup);

		findViewById(R.id.im_add_course_close).setOnClickListener(this);

		// SimpleAdapter copies each map's "image" value into im_steup_icon and its "text" value
		// into tv_steup_name. The cell order, and so the positions handled in onItemClick, follows
		// the order of the list from Constants.setupListData.
		SimpleAdapter sa = new SimpleAdapter(this, Constants.setupListData(this),
				R.layout.item_setup, new String[] { "image", "text" },
				new int[] { R.id.im_steup_icon, R.id.tv_steup_name });
	  mGv_setup.setAdapter(sa);
	  mGv_setup.setOnItemClickListener(this);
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

	// 点击事件(跳转)
	private void startMyActivity(Class<?> cla) {
		// Targets are matched by class identity. For these three classes the target itself is not
		// started: ZoneActivity opens with "isGoToOther" true and a "goto" code. For example, the
		// Cup cell at position 2 passes CupActivity, which gives goto 2.
		if (cla == LocationActivity.class) {
			Intent intent = new Intent(this, ZoneActivity.class);
			intent.putExtra("isGoToOther", true);
			intent.putExtra("goto", 1);
			startActivityFromBase(intent);
		} else if (cla == CupActivity.class) {
			Intent intent = new Intent(this, ZoneActivity.class);
			intent.putExtra("isGoToOther", true);
			intent.putExtra("goto", 2);
			startActivityFromBase(intent);
		} else if (cla == SprinklerActivity.class) {
			Intent intent = new Intent(this, ZoneActivity.class);
			intent.putExtra("isGoToOther", true);
			intent.putExtra("goto", 3);
			startActivityFromBase(intent);
		} else {
			// Any class not matched above, such as WarningsActivity, is started directly through
			// the base activity's start helper.
			Intent intent = new Intent();
			intent.setClass(mActivity, cla);
			startActivityFromBase(intent);
		}
	}

	/**
	 * The name argument is ignored; the call only finishes the screen.
	 */
	public void hi(String name){
		finishFromBase();
	}
	

	/**
	 * showDialog
	 */
	private void showCloudDialog() {
		
	final Dialog dialog = new Dialog(mActivity, R.style.dialog);
		View view = inflater.inflate(R.layout.dialog_cloud, null);
		TextView msg = (TextView) view.findViewById(R.id.user_delete_titleTextView);
		TextView no = (TextView) view
				.findViewById(R.id.user_delete_noTextView);
		TextView yes = (TextView) view
				.findViewById(R.id.user_delete_yesTextView);
		// The SSID match is case-sensitive and covers only the two spellings shown. For example,
		// "MyPogo" contains neither "POGO" nor "pogo", so it takes the else branch.
		final String ssid = UtilTool.getWifiSSID(mActivity);
		if (ssid.contains("POGO") || ssid.contains("pogo")) {
			
			msg.setText(getString(R.string.alert_connect_gps));
			no.setVisibility(View.GONE);
			
		} else {
			// Off such a network no dialog is built: DataCloudActivity opens at once, and the
			// return skips the listener and show steps below.
			Intent intent = new Intent(mActivity,
					DataCloudActivity.class);
			startActivity(intent);
			return;
			
			
		}
		no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
							dialog.dismiss();
			}
		});
		yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ssid.contains("POGO") || ssid.contains("pogo")) {

				} else {
					Intent intent = new Intent(mActivity,
							DataCloudActivity.class);
					startActivity(intent);
				}
				dialog.dismiss();
			}
		});
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
			}
		});
		// Width comes from UtilTool.getfaultDialogWidth and height wraps the inflated content;
		// show must follow setContentView.
		dialog.setContentView(view, new ViewGroup.LayoutParams(UtilTool
				.getfaultDialogWidth(), ViewGroup.LayoutParams.WRAP_CONTENT));
		dialog.show();

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Grid positions 0 to 5 must match the order of Constants.setupListData. Cases 2 and 4 are
		// routed through ZoneActivity by startMyActivity.
		switch (position) {
		case 0:// Zone!!
			startMyActivity(ZoneActivity.class);
			break;
		case 1:// Warnings
			startMyActivity(WarningsActivity.class);
			break;
		case 2:// Cup
			startMyActivity(CupActivity.class);
			break;
		case 3:// 路标
			startMyActivity(LandMarkActivity.class);
			break;
		case 4:// 洒水点
			startMyActivity(SprinklerActivity.class);
			break;
		case 5:// Path
			startMyActivity(PathActivity.class);
			break;
		default:
			break;
		}
	}
	
	
}
