/*
 * Builds the side menu, whose buttons either open other screens or pass the tap up to the host
 * activity. The layout is inflated in onCreateView, and the views are looked up through the host
 * activity once onActivityCreated runs. onResume then syncs the turf entry and the connect button
 * with the connect flag on the PogoWifiApplication singleton. That singleton is also the shared
 * source of the current user, the SSID and the soil type. Taps on turf, and on connect while
 * disconnected, are forwarded to whatever listener the host registered through setOnClickListener.
 */
package com.dallelin.pogowifi.control.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dallelin.pogowifi.PogoWifiApplication;
import com.dallelin.pogowifi.R;
import com.dallelin.pogowifi.control.BaseActivity;
import com.dallelin.pogowifi.control.help.HelpActivity;
import com.dallelin.pogowifi.control.login.LoginActivity;
import com.dallelin.pogowifi.control.menu.DataActivity;
import com.dallelin.pogowifi.control.setup.SetupActivity;
import com.dallelin.pogowifi.control.spec.SpecActivity;

/**
 * 菜单Frag
 *
 */
public class MenuFragment extends Fragment implements View.OnClickListener{
	private static final String TAG = MenuFragment.class.getSimpleName();
	private Activity context;
	
	private Button menu_turf,menu_connect_statu;
	
	private TextView dot_turf;
	private View.OnClickListener onClickListener;
	
	private Button menu_logout;
	private TextView tv_pogowifi;
	@Override  
	public View onCreateView(LayoutInflater inflater, ViewGroup container,  
		            Bundle savedInstanceState) {  
		// Inflating with a null root means the container's layout params are not applied to the
		// root view of the menu layout.
		return inflater.inflate(R.layout.activity_menu_left, null);
	}  
	
	@Override  
	public void onActivityCreated(Bundle savedInstanceState) {  
	    super.onActivityCreated(savedInstanceState);  
	    // initView finds views through the activity rather than this fragment's view, so it has to
	    // run after the activity's hierarchy exists, which is why it is called here and not in
	    // onCreateView.
	    context = getActivity();  
	    initView();
	}  
	
	@Override
	public void onResume() {
		// When connected, a stored soil type of "Sand" is replaced by "turf" before the turf entry
		// is enabled. When disconnected, the dot is hidden and the entry is disabled.
		if(PogoWifiApplication.getInstance().isConnect()){
			if("Sand".equals(PogoWifiApplication.getInstance().getSoilType())){
				PogoWifiApplication.getInstance().setSoilType("turf");//从Sand切换到Turf
			}
			dot_turf.setVisibility(View.VISIBLE);
			menu_turf.setEnabled(true);
			menu_connect_statu.setText(getResources().getString(R.string.disconnect));
		}else{
			dot_turf.setVisibility(View.INVISIBLE);
			menu_turf.setEnabled(false);
			menu_connect_statu.setText(getResources().getString(R.string.connect));
		}
		super.onResume();
	}
	
	private void initView(){
		dot_turf = (TextView) context.findViewById(R.id.dot_menu_turf);
		
		menu_turf = (Button) context.findViewById(R.id.menu_turf);
		menu_turf.setOnClickListener(this);
		menu_connect_statu = (Button) context.findViewById(R.id.menu_connect_statu);
		menu_connect_statu.setOnClickListener(this);
		context.findViewById(R.id.menu_data).setOnClickListener(this);
		context.findViewById(R.id.menu_setup).setOnClickListener(this);
		context.findViewById(R.id.menu_help).setOnClickListener(this);
		context.findViewById(R.id.menu_spec).setOnClickListener(this);
		menu_logout = (Button) context.findViewById(R.id.menu_logout);
		menu_logout.setOnClickListener(this);
		// With no logged-in user the login screen is started with CLEAR_TOP, and tv_pogowifi is
		// left null.
		if(PogoWifiApplication.getInstance().getCurrentUser() == null){
			Intent intent = new Intent();
			intent.setClass(context, LoginActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);			
			startActivity(intent);
		}else{
			// The label reads as the logout title followed by the user name in parentheses, for
			// example "<title_logout>(<username>)".
			menu_logout.setText(getResources().getString(R.string.title_logout)+"("+PogoWifiApplication.getInstance().getCurrentUser().getUsername()+")");
			tv_pogowifi = (TextView) context.findViewById(R.id.tv_pogowifi);
			tv_pogowifi.setText(PogoWifiApplication.getInstance().getSSID());
		}
		
	}
	
	public void resetSSID(){
		// tv_pogowifi is only assigned when a user was logged in during initView, so before that
		// this call does nothing.
		if(tv_pogowifi!=null){
			tv_pogowifi.setText(PogoWifiApplication.getInstance().getSSID());
		}		
	}
	
	@Override
	public void onDestroy() {
		if(context!=null){
			context = null;
		}
		super.onDestroy();
	}
	
	
	/**
	 * 接口，可以在Fragment内增加一个接口对象，然后通过set方法获取宿主Activity引用，之后调用接口中的方法，就可以将数据传递给Activity。
	 * @param onClickListener
	 */
	public void setOnClickListener(View.OnClickListener onClickListener) {
		// Stores the host's listener, which receives the turf tap and the connect tap made while
		// disconnected. With no listener set, those taps only change local state.
		this.onClickListener = onClickListener;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.menu_turf:					
			// The soil type is set before the host listener runs, so the host reads "turf" when it
			// handles the tap.
			dot_turf.setVisibility(View.VISIBLE);
			PogoWifiApplication.getInstance().setSoilType("turf");
			if (onClickListener!= null) {
				onClickListener.onClick(v);
			}
			break;
			
		case R.id.menu_connect_statu:
			// Disconnecting is handled here: the button text and the global flag are flipped, and
			// a host whose class name contains "MainActivity" is finished through BaseActivity.
			// Connecting is left to the host listener.
			if(PogoWifiApplication.getInstance().isConnect()){
				menu_connect_statu.setText(getResources().getString(R.string.connect));
				PogoWifiApplication.getInstance().setConnect(false);
				//更新网络状态
				if(getActivity().getClass().getSimpleName().contains("MainActivity")){
					((BaseActivity)getActivity()).finishFromBase();
				}
			}else{
				if (onClickListener!= null) {
					onClickListener.onClick(v);
				}
			}
			
			break;
			
		case R.id.menu_setup:
			intent.setClass(context, SetupActivity.class);			
			startActivity(intent);			
			break;
			
		case R.id.menu_logout:
			intent.setClass(context, LoginActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);			
			break;
			
		case R.id.menu_help:
			intent.setClass(context, HelpActivity.class);
			startActivity(intent);
			break;
			
		case R.id.menu_spec: //直接转到PogoWifiSpec
			intent.setClass(context, SpecActivity.class);
			startActivity(intent);			
			break;
			
		case R.id.menu_data: //直接转到Data
			intent.setClass(context, DataActivity.class);
			// An empty set name with zone id -1 is passed, so DataActivity is opened without a
			// particular set or zone chosen.
			intent.putExtra("dataset2data_setname", "");
			intent.putExtra("dataset2data_zoneid", -1);
			startActivity(intent);			
			break;
		default:
			break;
		}
	}
	
	//-----------------------------------控件弹框------------------------------------------
	private ProgressDialog mLoadingDialog;
	
	protected void showLoadingDialog(String msg, boolean cancelable) {
		// The dialog is created once, so the message only takes effect on the first call. Later
		// calls reuse the first message and only update whether the dialog can be cancelled.
		if (mLoadingDialog == null) {
			mLoadingDialog = new ProgressDialog(getActivity());
			mLoadingDialog.setMessage(msg);
			mLoadingDialog.setCanceledOnTouchOutside(false);
		}
		mLoadingDialog.setCancelable(cancelable);
		// Any exception from show is swallowed, so a failed show leaves the dialog hidden with no
		// error reported.
		try {
			mLoadingDialog.show();
		} catch (Exception e) {
			// 忽略显示失败
		}
	}

	protected void dismissLoadingDialog() {
		// Does nothing if showLoadingDialog was never called.
		if (mLoadingDialog != null) {
			mLoadingDialog.dismiss();
		}
	}
}
