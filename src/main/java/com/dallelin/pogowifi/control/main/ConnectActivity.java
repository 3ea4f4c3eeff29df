/*
 * Hosts a sliding side menu, shows the current Wi-Fi network name, and runs the handshake with the
 * sensor device over EcoSocket. connect checks that the network name contains "POGO" or "pogo". If
 * the app is not connected yet, it registers this activity as the socket listener, sends the first
 * command and animates the connect image. Replies arrive in onEcoSocketDidReceiveData tagged by
 * step. Tags 101, 102 and 106 send the next command. Tag 104 or 105 records the soil type, marks
 * the app connected and opens the main screen. A debug-only switch substitutes the app title for
 * the real network name.
 */
package com.dallelin.pogowifi.control.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.dallelin.pogowifi.PogoWifiApplication;
import com.dallelin.pogowifi.R;
import com.dallelin.pogowifi.control.SlidingFragmentActivity;
import com.dallelin.pogowifi.device.EcoSocket;
import com.dallelin.pogowifi.dialog.InverseDialog;
import com.dallelin.pogowifi.dialog.MessageDialog;
import com.dallelin.pogowifi.util.Constants;
import com.dallelin.pogowifi.util.Logger;
import com.dallelin.pogowifi.util.UtilTool;

public class ConnectActivity extends SlidingFragmentActivity implements
		View.OnClickListener, EcoSocket.OnReceiveDataListener {

	private static final String BUNDLE_KEY_CONNECT_2_MAIN = "BUNDLE_KEY_CONNECT_2_MAIN";
	private static final String TAG = "ConnectActivity";
	public static final String HAS_GPSDIR = "has_gpsdir";
	private MenuFragment menuFragment;
	private Button connectButton;
	private ImageView connectImageView;
	private Animation connectAnimation;
	private InverseDialog inverseDialog;
	private MessageDialog messageDialog;
	private TextView isMoniSwitch;

	/** 变动连接的wifi中显示pogowifi */
	private TextView tv_pogo_wifi;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The menu fragment is created here, before onResumeFragments runs initView, which calls
		// menuFragment.resetSSID.
		initSlidingMenu(savedInstanceState);
	}

	@Override
	protected void onResumeFragments() {
		// Views are looked up and listeners attached on every resume, so the network name is
		// re-read each time the screen returns.
		initView();
		super.onResumeFragments();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private void initView() {
		tv_pogo_wifi = (TextView) findViewById(R.id.tv_pogo_wifi);
		String ssid = UtilTool.getWifiSSID(mActivity);
		// In fake-data mode the app title replaces the real network name, so the name check in
		// connect passes without a device network.
		if (Constants.isUseFalseData) {
			ssid = getResources().getString(R.string.title_pogowifi);
		}
		tv_pogo_wifi.setText(ssid);
		PogoWifiApplication.getInstance().setSSID(ssid);
		menuFragment.resetSSID();

		connectImageView = (ImageView) findViewById(R.id.iv_connect);
		connectButton = (Button) findViewById(R.id.btn_connect);
		connectButton.setOnClickListener(this);
		findViewById(R.id.btn_setup).setOnClickListener(this);

		isMoniSwitch = (TextView) findViewById(R.id.isMoniSwitch);
		isMoniSwitch.setSelected(Constants.isUseFalseData);
		isMoniSwitch.setOnClickListener(this);
		// The fake-data switch is visible only when Constants.isDebug is set.
		if (Constants.isDebug) {
			isMoniSwitch.setVisibility(View.VISIBLE);
		} else {
			isMoniSwitch.setVisibility(View.GONE);
		}
	}

	/** 初始化sliding侧边栏 */
	private void initSlidingMenu(Bundle savedInstanceState) {
		PogoWifiApplication.getInstance().setSSID(
				UtilTool.getWifiSSID(mActivity));
		// set the Behind View
		setBehindContentView(R.layout.activity_menu_left_frame);
		menuFragment = new MenuFragment();
		// Tapping the connection-status entry in the menu closes the menu and runs the same
		// connect flow as the main button.
		menuFragment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				switch (v.getId()) {
				case R.id.menu_connect_statu:
					hideLeftFragment();
					connect();
					break;
				default:
					break;
				}
			}
		});
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.menu_frame, menuFragment).commit();

		// customize the SlidingMenu
		SlidingMenu sm = getSlidingMenu();
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setShadowDrawable(R.drawable.shadow);
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		sm.setFadeDegree(0.35f);
		// The content view is set after the behind view, the menu fragment and the sliding menu
		// options.
		setContentView(R.layout.activity_connect);
	}

	private void resetSSID() {
		if (PogoWifiApplication.getInstance() != null) {
			tv_pogo_wifi.setText(PogoWifiApplication.getInstance().getSSID());
		}
	}

	public void showLeftFragment() {
		getSlidingMenu().showMenu(true);
	}

	public void hideLeftFragment() {
		getSlidingMenu().showContent(true);
	}

	private void showMessageDialog(CharSequence message) {
		if (messageDialog == null) {
			messageDialog = new MessageDialog(mActivity, true);
		}
		messageDialog.show(message);
	}

	private void connect() {
		String ssid = PogoWifiApplication.getInstance().getSSID();
		if (Constants.isUseFalseData) {
			ssid = getString(R.string.title_pogowifi);
		}
		// The match is case-sensitive on these two spellings only: "POGO-12" and "pogo_a" pass,
		// while "Pogo" fails and shows the alert.
		if (!ssid.contains("POGO") && !ssid.contains("pogo")) {
			showMessageDialog(getString(R.string.alert_notpogowifi));
		} else if (!PogoWifiApplication.getInstance().isConnect()) {
			// Assigning the socket's listener field replaces any earlier listener, so replies and
			// errors come back to this activity.
			EcoSocket.getInstance().lisener = this;
			EcoSocket.SEND_AD();
			// Also disables the connect button until endAnimation re-enables it on the final reply
			// or on an error.
			startAnimation();
		} else {
			startActivityFromBase(new Intent(mActivity, MainActivity_New.class));
			PogoWifiApplication.getInstance().setConnect(true);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_setup:
			showLeftFragment();
			break;
		case R.id.isMoniSwitch:
			// Either branch updates the global flag and the application's network name, then
			// refreshes both the menu and this screen's label.
			if (isMoniSwitch.isSelected()) {
				isMoniSwitch.setSelected(false);
				Constants.isUseFalseData = false;
				PogoWifiApplication.getInstance().setSSID(
						UtilTool.getWifiSSID(mActivity));
				menuFragment.resetSSID();
				resetSSID();
			} else {
				isMoniSwitch.setSelected(true);
				Constants.isUseFalseData = true;
				PogoWifiApplication.getInstance().setSSID(
						getString(R.string.title_pogowifi));
				menuFragment.resetSSID();
				resetSSID();
			}
			break;

		case R.id.btn_connect:
			connect();
			break;
		default:
			break;
		}
	}

	// 重写按键监听，返回键直接结束此页面
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consume;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			consume = true;
		} else {
			consume = super.onKeyDown(keyCode, event);
		}

		return consume;
	}

	@Override
	public void onBackPressed() {
		finishFromBase();
	}

	private void startAnimation() {
		if (connectAnimation == null) {
			connectAnimation = AnimationUtils.loadAnimation(mActivity,
					R.anim.connect);
			// The duration is set once, when the animation is first loaded.
			connectAnimation.setDuration(2000);
		}
		connectImageView.startAnimation(connectAnimation);
		connectButton.setEnabled(false);
	}

	private void endAnimation() {
		connectButton.setEnabled(true);
		connectImageView.clearAnimation();
	}

	protected void showLoadingDialog(String message, boolean cancelable) {
		if (inverseDialog == null) {
			inverseDialog = new InverseDialog(mActivity, false);
		}
		inverseDialog.show();
	}

	protected void dismissLoadingDialog() {
		if (inverseDialog != null) {
			inverseDialog.dismiss();
		}
	}

	@Override
	public void onEcoSocketDidReceiveData(String data, String tag) {
		if (data != null) {
			// Trimmed before the soil-type comparisons, so padded replies still match.
			data = data.trim();
		}
		Logger.e(TAG, "data = " + data);

		if (tag.equals("101")) {
			EcoSocket.SEND_SN();
		} else if (tag.equals("102")) {
			EcoSocket.SEND_ST();
		} else if (tag.equals("104") || tag.equals("105")) {
			// 与传感器建立连接
			endAnimation();
			// Only 0001 and 0004 set a soil type. Any other value leaves the previous one and
			// still opens the main screen.
			if ("0001".equals(data)) {
				PogoWifiApplication.getInstance().setSoilType("Sand");

			} else if ("0004".equals(data)) {
				PogoWifiApplication.getInstance().setSoilType("turf");

			}
			Intent intent = new Intent(this, MainActivity_New.class);
			intent.putExtra(BUNDLE_KEY_CONNECT_2_MAIN, true);
			startActivityFromBase(intent);
			PogoWifiApplication.getInstance().setConnect(true);
		} else if (tag.equals("106")) {
			EcoSocket.SEND_T0();
		}
	}

	@Override
	public void onEcoSocketError(int code, String msg, String tag) {
		// Errors arriving while the activity is finishing are ignored, so no dialog is shown on a
		// closing screen.
		if (!isFinishing() && mActivity != null) {
			endAnimation();
			showMessageDialog(msg);
		}
	}

}
