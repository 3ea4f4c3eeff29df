/*
 * Base class for the app's screens. It wraps each page layout under a shared title bar, plays
 * slide animations on navigation, and opens the login screen when the connected Wi-Fi SSID no
 * longer matches the one held by the application object. setContentView(int) builds a
 * RelativeLayout holding a vertical LinearLayout, with the title bar first and the page second,
 * and hands it to setContentView(View). That overload records parentView and binds the title-bar
 * widgets, so subclasses must call it before using btn_back, tv_title or setBtnBackVisable. Each
 * pause registers a screen-state listener that raises the application's isToLogin flag, and onStop
 * unregisters it.
 */
package com.dallelin.pogowifi.control;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dallelin.pogowifi.PogoWifiApplication;
import com.dallelin.pogowifi.R;
import com.dallelin.pogowifi.control.login.LoginActivity;
import com.dallelin.pogowifi.control.main.HomePageAct;
import com.dallelin.pogowifi.util.Constants;
import com.dallelin.pogowifi.util.HomeWatcher;
import com.dallelin.pogowifi.util.UtilTool;

public class BaseActivity extends FragmentActivity{
	protected LayoutInflater inflater;
	protected String TAG;
	protected View topView;
	protected ImageView btn_back;
	protected TextView tv_title;
	protected CheckBox btn_spec;
	protected ImageView iv_refresh;
	protected View parentView;
	protected Activity mActivity;
	protected View view;
	boolean type = true;
    /**
     * Created anew by lock() on every pause and unregistered in onStop; it stays null until the
     * first pause.
     */
    protected ScreenListener screenListener;

    /**
     * Set only by initHomeWatcher.
     */
    private HomeWatcher homeWatcher = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Built from the application context, not the activity; setContentView(int) uses it to
		// inflate both the page layout and the title bar.
		inflater = LayoutInflater.from(PogoWifiApplication.getInstance());
		mActivity = this;
		
		// The simple name of the concrete subclass, so a subclass named LoginActivity logs under
		// "LoginActivity".
		TAG = getClass().getSimpleName();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
        // When isUseFalseData is set, the title_pogowifi string is used in place of the real SSID.
        String temp = UtilTool.getWifiSSID(mActivity);
        if (Constants.isUseFalseData){
            temp = this.getString(R.string.title_pogowifi);
        }
        String s = PogoWifiApplication.getInstance().getSSID();
        // A null stored SSID skips both GPS loading and the comparison, so nothing happens until
        // the application has recorded an SSID.
        if (s != null) {
            PogoWifiApplication.startLoadGps();
            // On a mismatch the new SSID is stored before login opens, so later resumes compare
            // against it; stored "A" and current "B" stores "B" and opens login once.
            if (!s.equals(temp)) {
                PogoWifiApplication.getInstance().setSSID(temp);
                intentToLogin();
            }
        }
	}
	
	@Override
	protected void onPause() {
		// Runs before super.onPause, so a fresh screen listener is registered on every pause.
		lock();
		super.onPause();
	}

    @Override
    protected void onStop() {
        super.onStop();
        try {
            screenListener.unregisterListener();
        }catch (Exception e){

        }
    }

    @Override
	public void setContentView(int layoutID) {
		RelativeLayout rly = new RelativeLayout(mActivity);
        RelativeLayout.LayoutParams rlyParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rly.setLayoutParams(rlyParams);
        
        // The local variable is the page layout; the field of the same name is set on the next
        // lines to the title bar's R.id.view child.
        View view = inflater.inflate(layoutID, null);
		topView = inflater.inflate(R.layout.activity_base_top_new, null);
		// removeTitleView, setBackButtonOnClickListener and initBaseView all find the title bar
		// through this fixed id.
		topView.setId(R.id.base_top);
        this.view = topView.findViewById(R.id.view);
		
		LinearLayout ll = new LinearLayout(mActivity);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ll.setBackgroundColor(getResources().getColor(R.color.white));
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setLayoutParams(params);
		ll.addView(topView, 0);
		ll.addView(view, 1);
		
		rly.addView(ll);
        // Calls the View overload below, which binds the title widgets and sets parentView; the
        // next line sets parentView again to the same RelativeLayout.
        setContentView(rly);
        parentView = rly;
	}
	
	@Override
	public void setContentView(View view) {
		super.setContentView(view);
        parentView = view;
		// The view passed in must contain the base_top title bar, because initBaseView looks up
		// the back button inside it.
		initBaseView();
	}
	
	/**
	 * 隐藏标题栏
	 */
	protected void removeTitleView() {
		// Searches the whole decor view and does nothing when there is no title bar.
		View base_top = mActivity.getWindow().getDecorView().findViewById(R.id.base_top);
		if (base_top != null) {
			base_top.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 开启新页面
	 */
	protected void startActivityFromBase(Intent intent) {
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}
	
	/**
	 * 有返回值开启新页面
	 * @param intent
	 * @param requestCode
	 */
	protected void startActivityForResultFromBase(Intent intent, int requestCode) {
		startActivityForResult(intent, requestCode);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}
	
	/**
	 * 关闭当前页面
	 */
	public void finishFromBase() {
		finish();
		overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
	}

	public void setBackButtonOnClickListener(View.OnClickListener listener) {
		// Looks the button up only if initBaseView has not already bound it.
		if (btn_back == null) {
			btn_back = (ImageView) findViewById(R.id.base_top).findViewById(R.id.btn_base_back);
		}
		if (btn_back != null) {
			btn_back.setOnClickListener(listener);
		}
	}

	/**
	 * 初始化BaseView(Title)
	 */
	private void initBaseView() {
		btn_back = (ImageView) findViewById(R.id.base_top).findViewById(R.id.btn_base_back);
		btn_back.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				backIntent();
				// Returning false leaves the long press unconsumed, so on release the click
				// listener also runs and finishes this activity after HomePageAct is started.
				return false;
			}
		});
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finishFromBase();
			}
		});
		tv_title = (TextView) findViewById(R.id.tv_base_title);
		// Selecting the title lets a marquee ellipsize setting in the layout scroll long titles.
		tv_title.setSelected(true);

        iv_refresh = (ImageView) findViewById(R.id.iv_refresh);
        this.iv_refresh.setSelected(true);

		btn_spec = (CheckBox) findViewById(R.id.btn_spec);
	}

	protected void setBtnBackVisable(boolean isVisable) {
		if (isVisable) {
			btn_back.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE keeps the button's space, so the title does not shift when the button is
			// hidden.
			btn_back.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * 设置标题
	 * @param title
	 */
	protected void setTitle(String title) {
		// Does nothing if called before setContentView has bound tv_title.
		if (tv_title != null) {
			tv_title.setText(title);
			tv_title.setVisibility(View.VISIBLE);
		}
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event){
        boolean isHandle = false;
        switch (keyCode){
            // Back always finishes with the reverse slide animation and consumes the event; every
            // other key goes to the superclass.
            case KeyEvent.KEYCODE_BACK:
            	finishFromBase();
            	isHandle = true;
                return isHandle;
        }

        return super.onKeyDown(keyCode, event);
	}

	public void intentToLogin(){
        // The flag is cleared before login opens; CLEAR_TOP finishes any activities above an
        // existing LoginActivity in the task.
        PogoWifiApplication.isToLogin=false;
        Intent intent = new Intent(this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
    }

	protected void hideTitle(boolean hide){
		if(hide){
			tv_title.setVisibility(View.GONE);
		}else{
			tv_title.setVisibility(View.VISIBLE);
		}
	}

    @Override
    protected void onResumeFragments() {
        // Forces portrait each time fragments resume, whatever orientation the manifest or a
        // caller requested.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onResumeFragments();
    }

    @Override
    protected void onDestroy() {
        if (mActivity != null) {
            mActivity = null;
        }
        if (inflater != null) {
            inflater = null;
        }
        super.onDestroy();
    }

	public void showToast(int resId) {
		// Uses the application context, so the toast holds no reference to this activity.
		Toast.makeText(PogoWifiApplication.getInstance(), resId, Toast.LENGTH_SHORT).show();
	}

	public void showToast(String msg) {
		Toast.makeText(PogoWifiApplication.getInstance(), msg, Toast.LENGTH_SHORT).show();
	}

    public void lock(){
        screenListener = new ScreenListener(mActivity);
        // Screen off and user unlock both set isToLogin; screen on leaves it unchanged.
        screenListener.begin(new ScreenListener.ScreenStateListener() {
            @Override
            public void onUserPresent() {
                PogoWifiApplication.isToLogin = true;
            }

            @Override
            public void onScreenOn() {

            }

            @Override
            public void onScreenOff() {
                PogoWifiApplication.isToLogin = true;
            }
        });
    }

    public boolean ifConnectNetwork(){
        ConnectivityManager connectMgr = (ConnectivityManager)mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo mobNetInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        NetworkInfo wifiNetInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        // True if either the mobile or the Wi-Fi network is connected; false when both are missing
        // or disconnected.
        if ( (mobNetInfo != null && mobNetInfo.isConnected()) || (wifiNetInfo != null && wifiNetInfo.isConnected())){
        	return true;
        }else{
        	return false;
        }
    }

    public void closeInput(){
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard only when some view has focus, since the window token comes from that
        // view.
        if(imm != null && getCurrentFocus() != null){
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public void initHomeWatcher(){
        homeWatcher = new HomeWatcher(mActivity);
        homeWatcher.setOnHomePressedListener(new HomeWatcher.OnHomePressedListener(){
            @Override
            public void onHomePressed() {
                Log.e("", "--connect-activity--onHomePressed");
                // Watching stops after the first Home press, so each initHomeWatcher call raises
                // isToLogin at most once.
                homeWatcher.stopWatch();
                PogoWifiApplication.isToLogin = true;
            }
            @Override
            public void onHomeLongPressed() { }
        });
        homeWatcher.startWatch();
    }

    /**
     * 返回首页
     */
	private void backIntent() {
		Intent intent = new Intent(mActivity, HomePageAct.class);
		// CLEAR_TOP returns to an existing HomePageAct and finishes the screens above it.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
