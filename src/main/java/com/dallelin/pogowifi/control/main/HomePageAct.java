/*
 * Runs the home screen. It loads the stored courses, chooses the current course, and sends each
 * tile tap to another screen or to a dialog. Access is decided by three things: the logged-in
 * user's role and company expiry date from AppCahe, whether any course exists (isNoCourse), and
 * whether the current Wi-Fi SSID contains "POGO" or "pogo". Sample and specs need the POGO
 * network, while help, analysis, weather and cloud sync need any other network. Results from the
 * course and sync screens come back through onActivityResult, which re-runs sortCourse or the
 * whole initData.
 */
package com.dallelin.pogowifi.control.main;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dallelin.pogowifi.AppCahe;
import com.dallelin.pogowifi.PogoWifiApplication;
import com.dallelin.pogowifi.R;
import com.dallelin.pogowifi.control.BaseActivity;
import com.dallelin.pogowifi.control.cloud.Cloud;
import com.dallelin.pogowifi.control.help.HelpWebViewAct;
import com.dallelin.pogowifi.control.login.AddCourseActivity;
import com.dallelin.pogowifi.control.login.CourseActivity;
import com.dallelin.pogowifi.control.login.LoginActivity;
import com.dallelin.pogowifi.control.menu.DataActivity;
import com.dallelin.pogowifi.control.setup.SetupActivity;
import com.dallelin.pogowifi.control.spec.SpecAct;
import com.dallelin.pogowifi.db.dao.CourseDao;
import com.dallelin.pogowifi.db.model.Course;
import com.dallelin.pogowifi.dialog.InverseDialog;
import com.dallelin.pogowifi.dialog.MessageDialog;
import com.dallelin.pogowifi.model.UserModel;
import com.dallelin.pogowifi.util.CloudHttpUtil;
import com.dallelin.pogowifi.util.DateUtil;
import com.dallelin.pogowifi.util.NetworkUtil;
import com.dallelin.pogowifi.util.ToastUtil;
import com.dallelin.pogowifi.util.UtilTool;

import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class HomePageAct extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes for the add-course and select-course screens; onActivityResult re-sorts the
     * courses after either one succeeds, while the cloud sync screen uses the literal code 2000.
     */
    public static int REQUSETCODE_ADDCOURSE = 18000;//new course
    public static int REQUSETCODE_SELECTCOURSE = 19000;//select course

    private ImageView mIm_add_course;
    private TextView mTv_home_sample;
    private TextView mTv_home_setting;
    private TextView mTv_home_course;
    private TextView mTv_home_analysis;
    private ImageView mIm_home_analysis_lock;
    private ImageView mIm_home_setting_lock;
    /**
     * Each flag is true when its feature may be opened; setViewforUserRole sets analysis and
     * weather from the company expiry date, and initData then setViewforUserRole decide property.
     */
    private boolean isLockAnalysis, isLockWeather, isLockProperty, isLockSetting, isLockSpecs;
    private TextView mTv_home_weather;
    private ImageView mIm_home_weather_lock;
    private TextView mTv_home_property;
    private ImageView mIm_home_property_lock;
    private TextView mTv_cloud_sync;
    private ImageView mIm_home_help;
    private TextView mTv_home_specs;
    private ImageView mIm_home_specs_lock;
    private TextView mTv_home_logout;
    
    private MessageDialog messageDialog;
    private InverseDialog loadingDialog;
    
    /**
     * While true, onClick answers every tap except logout with the set-course dialog.
     */
    private boolean isNoCourse = false;//Real-time judgment of course if have course 
    /**
     * Drives the loading dialog from accountUpgrade's worker thread: what 1 shows it, what 3 hides
     * it and shows the account update message, and what 2 or any other value just hides it.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                setLoading(true);
            } else if (msg.what == 2) {
                setLoading(false);
            } else if (msg.what == 3) {
                setLoading(false);
                showMessageDialog(getString(R.string.updateAccount));
            } else {
                setLoading(false);
            }
        };
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_homepage);
        init();
    }

    /**
     * initView must run first, because initData and the methods it calls write into the views
     * found there.
     */
    private void init() {
        removeTitleView();
        initView();
        initData();
    }

    private void initView() {
        setBtnBackVisable(false);
        mTv_home_sample = (TextView) findViewById(R.id.tv_home_sample);
        mTv_home_setting = (TextView) findViewById(R.id.tv_home_setting);
        mIm_home_setting_lock = (ImageView) findViewById(R.id.im_home_setting_lock);
        mTv_home_course = (TextView) findViewById(R.id.tv_home_course);
        mIm_add_course = (ImageView) findViewById(R.id.im_add_course);
        mTv_home_analysis = (TextView) findViewById(R.id.tv_home_analysis);
        mIm_home_analysis_lock = (ImageView) findViewById(R.id.im_home_analysis_lock);

        mTv_home_specs = (TextView) findViewById(R.id.tv_home_specs);
        mIm_home_specs_lock = (ImageView) findViewById(R.id.im_home_specs_lock);
        mTv_home_weather = (TextView) findViewById(R.id.tv_home_weather);
        mIm_home_weather_lock = (ImageView) findViewById(R.id.im_home_weather_lock);
        mTv_home_property = (TextView) findViewById(R.id.tv_home_property);
        mIm_home_property_lock = (ImageView) findViewById(R.id.im_home_property_lock);
        mTv_cloud_sync = (TextView) findViewById(R.id.tv_cloud_sync);
        mIm_home_help = (ImageView) findViewById(R.id.im_home_help);
        mTv_home_logout=(TextView)findViewById(R.id.tv_home_logout);
        
        mIm_home_help.setOnClickListener(this);
        mTv_home_course.setOnClickListener(this);
        mIm_add_course.setOnClickListener(this);
        mTv_home_sample.setOnClickListener(this);
        mTv_home_analysis.setOnClickListener(this);
        mTv_home_specs.setOnClickListener(this);
        
        mTv_home_weather.setOnClickListener(this);
        mTv_home_property.setOnClickListener(this);
        mTv_home_setting.setOnClickListener(this);
        mTv_cloud_sync.setOnClickListener(this);
        mTv_home_specs.setOnClickListener(this);
        mTv_home_logout.setOnClickListener(this);
    }

    /**
     * Staff roles, compared case-insensitively so "STAFF" also matches, lose the add-course button
     * and see the property lock, while other roles get both the button and property access.
     * setViewforUserRole runs afterwards, so while the company is current it unlocks property for
     * staff too.
     */
    private void initData() {
        sortCourse();
        if(AppCahe.getLoginInfo(this).getUser_role().toLowerCase().equals("Staff".toLowerCase())){
            mIm_add_course.setVisibility(View.GONE);
            mIm_home_property_lock.setVisibility(View.VISIBLE);
            isLockProperty = false;
        }else{
            mIm_add_course.setVisibility(View.VISIBLE);
            mIm_home_property_lock.setVisibility(View.GONE);
            isLockProperty = true;
        }
        setViewforUserRole();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Logout stays reachable with no course, so a user can always leave this screen.
        if(isNoCourse&&v.getId()!=R.id.tv_home_logout){
            noCourseDialog();
        }else{
        switch (v.getId()) {
        case R.id.tv_cloud_sync:
            if (isPogoWifi()) {
                showDisconnectDialog(1);
            } else {
                // setCloudSync always empties this label, so the tap opens the sync screen with
                // request code 2000. Other text shows the loading dialog first and then starts the
                // account upgrade.
                if (TextUtils.isEmpty(mTv_cloud_sync.getText().toString())) {
                    startActivityForResultFromBase(new Intent(this, CloundSynchAct.class), 2000);
                } else {
                    setLoading(true);
                    accountUpgrade();
                }
            }
            break;
        case R.id.tv_home_logout:
            showDisconnectDialog(3);
        	break;
        case R.id.im_home_help:
            if (isPogoWifi()) {
                showDisconnectDialog(1);
            } else {
                Intent intent=new Intent(this,HelpWebViewAct.class);
                intent.putExtra("url", "http://support.example");
                intent.putExtra("titlename", this.getResources().getString(R.string.help));
                startActivityFromBase(intent);
            }
            break;
        case R.id.tv_home_course:
            startActivityForResultFromBase(new Intent(this, CourseActivity.class), REQUSETCODE_SELECTCOURSE);
            break;
        case R.id.im_add_course:
            startActivityForResultFromBase(new Intent(this, AddCourseActivity.class), REQUSETCODE_ADDCOURSE);
            break;
        case R.id.tv_home_sample:
            if (isPogoWifi())
                startActivityFromBase(new Intent(this, SampleAct.class));
            else
                showDisconnectDialog(2);
            break;
        case R.id.tv_home_analysis:
            // Analysis needs an unexpired company and a network other than POGO; an expired
            // company gets the no-cloud message whatever the network.
            if (isLockAnalysis) {
                if (isPogoWifi())
                    showDisconnectDialog(1);
                else
                    startActivityFromBase(new Intent(this, AnalysisAct.class));
            } else {
                showMessageDialog(getResources().getString(R.string.no_clound_click));
            }
            break;
        case R.id.tv_home_specs:
            if (isPogoWifi())
                startActivityFromBase(new Intent(this, SpecAct.class));
            else
                showDisconnectDialog(2);
            break;
        case R.id.tv_home_weather:
            if (isLockWeather) {
                if (isPogoWifi())
                    showDisconnectDialog(1);
                else {
                    // A current course whose cloud id is 0 is refused with the sync prompt; a null
                    // course skips this check and opens the weather screen.
                    if (PogoWifiApplication.getInstance().getCourse() != null
                            && PogoWifiApplication.getInstance().getCourse().getCloud_id() == 0) {
                        showMessageDialog(getResources().getString(R.string.sync_cloud));
                    } else {
                        startActivityFromBase(new Intent(this, WeatherAct.class));
                    }
                }
            } else {
                showMessageDialog(getResources().getString(R.string.no_clound_click));
            }
            break;
        case R.id.tv_home_property:
            // True for non-staff roles, or for any role while the company is current; otherwise
            // the property alert is shown.
            if (isLockProperty)
                startActivityFromBase(new Intent(this, SetupActivity.class));
            else
                showMessageDialog(getResources().getString(R.string.alert_property));
            break;
        case R.id.tv_home_setting:
            Intent intent=new Intent(this, DataActivity.class);
            intent.putExtra("dataset2data_setname", "");
            intent.putExtra("dataset2data_zoneid", -1);
            startActivityFromBase(intent);
            break;
        default:
            break;
        }
    }
    }

    /**
     * Sorts every stored course by name with case-sensitive String order, so "Zeta" comes before
     * "alpha". It then updates the course label and the application's current course. With one
     * course, that course is shown, the label is disabled, and it becomes current only if none is
     * set. With several, the arrow appears and the first by name becomes current only if none is
     * set. With none, isNoCourse is raised and the add-course screen opens at once.
     */
    private void sortCourse() {
        List<Course> list = CourseDao.getInstance(mActivity).findAllCourse();
        Collections.sort(list, new Comparator<Course>() {
            @Override
            public int compare(Course lhs, Course rhs) {
                return lhs.getCoursename().compareTo(rhs.getCoursename()); //sort course by name
            }
        });
        if (list.size() > 0 && list.size() == 1) {
            isNoCourse = false;
            setCourseDownArrowIcon(false);
            mTv_home_course.setText(list.get(0).getCoursename());
            if (PogoWifiApplication.getInstance().getCourse() == null) {
                PogoWifiApplication.getInstance().setCourse(list.get(0));
            }
        } else if (list.size() > 0 && list.size() > 1) {
        	isNoCourse = false;
            setCourseDownArrowIcon(true);
            if (PogoWifiApplication.getInstance().getCourse() == null) {
                PogoWifiApplication.getInstance().setCourse(list.get(0));
                mTv_home_course.setText(list.get(0).getCoursename());
            } else {
                // Keeps a course chosen earlier in CourseActivity instead of resetting to the
                // first one by name.
                mTv_home_course.setText(PogoWifiApplication.getInstance().getCourse().getCoursename());
            }
        } else if (list.size() == 0) {
        	isNoCourse = true;
            setCourseDownArrowIcon(false);
            mTv_home_course.setText("");
            // Opened with REQUSETCODE_ADDCOURSE, so a successful add makes onActivityResult call
            // sortCourse again and clear isNoCourse.
            startActivityForResultFromBase(new Intent(this, AddCourseActivity.class), REQUSETCODE_ADDCOURSE);
        }
    }
    private void noCourseDialog(){
    	// OK opens the add-course screen with the same request code, so a course added from here
    	// is picked up by onActivityResult.
    	final MessageDialog alertDialog = new MessageDialog(mActivity,false);
    	alertDialog.setType(0);
    	alertDialog.setOkListener(new MessageDialog.IOnOkClickListener() {
			@Override
			public void onOkClicked(int type) {				
				startActivityForResultFromBase(new Intent(HomePageAct.this, AddCourseActivity.class), REQUSETCODE_ADDCOURSE);
			}
		});
    	alertDialog.show(getResources().getString(R.string.set_course));
    }
    
    /**
     * The arrow and the enabled state go together, so CourseActivity can only be reached when
     * there are several courses. setBounds is required because setCompoundDrawables draws a
     * drawable at the bounds already set on it.
     */
    private void setCourseDownArrowIcon(boolean isShow) {
        Drawable drawable = getResources().getDrawable(R.mipmap.ic_spiner_down);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        if (isShow) {
            mTv_home_course.setCompoundDrawables(null, null, drawable, null);
            mTv_home_course.setEnabled(true);
        } else {
            mTv_home_course.setCompoundDrawables(null, null, null, null);
            mTv_home_course.setEnabled(false);
        }
    }


    /**
     * The dialog is created once and reused; a hide request before anything was ever shown does
     * nothing.
     */
    private void setLoading(boolean visiable) {
        if (visiable) {
            if (loadingDialog == null) {
                loadingDialog = new InverseDialog(mActivity, false);
            }
            loadingDialog.show();
        } else {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        }
    }

    /**
     * Any compareDate result other than 1 for local time against company expiry unlocks every
     * feature: flags are set true, lock icons hidden and tiles enabled. A result of 1 locks only
     * analysis and weather, and property keeps what initData set.
     */
    private void setViewforUserRole() {
        UserModel model = AppCahe.getLoginInfo(this); 
        setCloudSync();
        if (DateUtil.compareDate(DateUtil.getLocalTime(), model.getCompany_expired_at()) != 1) {
            mTv_home_sample.setEnabled(true);
            mTv_home_analysis.setEnabled(true);
            isLockAnalysis = true;
            mIm_home_analysis_lock.setVisibility(View.GONE);//close analysis lock  
            mTv_home_property.setEnabled(true);
            isLockProperty = true;
            mIm_home_property_lock.setVisibility(View.GONE);//close property lock
            mIm_home_setting_lock.setVisibility(View.GONE);//close setting lock
            isLockSetting=true;
            mTv_home_weather.setEnabled(true);
            mIm_home_weather_lock.setVisibility(View.GONE);
            isLockWeather = true;
            mTv_home_specs.setEnabled(true);
            mIm_home_specs_lock.setVisibility(View.GONE);
            isLockSpecs=true;
        } else {
            isLockAnalysis = false;
            mIm_home_analysis_lock.setVisibility(View.VISIBLE);//open analysis lock
            isLockWeather = false;
            mIm_home_weather_lock.setVisibility(View.VISIBLE);//open weather lock
        }
    }

    /**
     * Always leaves the label empty with the sync icon on its right, which makes the next sync tap
     * open the sync screen.
     */
    private void setCloudSync() {
        Drawable drawable = getResources().getDrawable(R.mipmap.home_sync);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        mTv_cloud_sync.setCompoundDrawables(null, null, drawable, null);
        mTv_cloud_sync.setText("");
    }

    /**
     * Only the exact spellings "POGO" and "pogo" match; "Pogo" inside an SSID does not.
     */
    private boolean isPogoWifi() {
        String ssid = UtilTool.getWifiSSID(this);
        return (ssid.contains("POGO") || ssid.contains("pogo"));
    }

    /**
     * renwu picks the text: 1 asks to reset the network, 2 asks to join the POGO network, 3
     * confirms logout; any other value keeps the layout's text. Yes on 3 logs out, and yes on
     * anything else opens the network settings.
     */
    private void showDisconnectDialog(int renwu) {
        final Dialog disConnectDialog = new Dialog(mActivity, R.style.dialog);// 网络异常弹窗 
        View view = inflater.inflate(R.layout.dialog_user_delete, null);
        TextView mMessageTextView = (TextView) view.findViewById(R.id.user_delete_titleTextView);
        if (renwu == 1) {
            mMessageTextView.setText(getString(R.string.reset_network));
        } else if (renwu == 2) {
            mMessageTextView.setText(getString(R.string.reset_pogo));
        } else if (renwu == 3) {
           mMessageTextView.setText(getString(R.string.logout));
        }
        TextView noTextView = (TextView) view.findViewById(R.id.user_delete_noTextView);
        TextView yesTextView = (TextView) view.findViewById(R.id.user_delete_yesTextView);

        noTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
               disConnectDialog.dismiss();
            }
        });

        yesTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logout clears the stored login, deletes the cloud database and resets the
                // application's zone, course, user and zone type to "All" before opening login.
                // finish keeps this screen off the back stack.
                if(renwu==3){
                    AppCahe.clearLoginInfo(HomePageAct.this);
                    Cloud cloud=new Cloud(HomePageAct.this);
                    cloud.deleteDB();
                    PogoWifiApplication.selectZone=null;
                    PogoWifiApplication.getInstance().setCourse(null);
                    PogoWifiApplication.getInstance().setUser(null);
                    PogoWifiApplication.zoneTypeName="All";
                    startActivityFromBase(new Intent(HomePageAct.this,LoginActivity.class));
                    finish();
                }else{
                    NetworkUtil.jumpToNetworkSettingPage(HomePageAct.this);
                    disConnectDialog.dismiss();
                }
            }

        });
        disConnectDialog.setContentView(view, new ViewGroup.LayoutParams(UtilTool.getfaultDialogWidth(), ViewGroup.LayoutParams.WRAP_CONTENT));
        disConnectDialog.show();

    }

    /**
     * A new MessageDialog is built for each message, and the field keeps only the newest one.
     */
    private void showMessageDialog(CharSequence message) {
        if (mActivity != null) {
            messageDialog = new MessageDialog(mActivity,true);
            messageDialog.show(message);
        }
    }
    
    /**
     * The upgrade request runs on a new thread because Android does not allow network calls on the
     * main thread. On a non-error result, message 3 lets the handler hide the loading dialog and
     * show the update notice on the main thread.
     */
    private void accountUpgrade() {//account upgrade
        final UserModel m = AppCahe.getLoginInfo(this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = null;
                try {
                    result = CloudHttpUtil.postUpgrade(m.getUser_email(), m.getUser_psw());
                    if (!CloudHttpUtil.isError(result)) {
                        handler.sendEmptyMessage(3);
                        setLoading(false);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Only RESULT_OK is handled. The course screens trigger a re-sort. Sync (2000) clears the
     * current course, zone and zone type, then re-runs initData, whose sortCourse picks the first
     * course by name again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUSETCODE_SELECTCOURSE || requestCode == REQUSETCODE_ADDCOURSE) {
                sortCourse();
            }
            if (requestCode == 2000) {
                if (resultCode == RESULT_OK) {
                    ToastUtil.showToast(this, "Sync successful", 2);
                    PogoWifiApplication.getInstance().setCourse(null);
                    PogoWifiApplication.selectZone = null;
                    PogoWifiApplication.zoneTypeName="All";
                    initData();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Back press timing starts at 0, so the first press always shows the toast. Presses at 10000
     * and 11500 ms exit, while 10000 then 12500 ms only show the toast again, because 2500 is more
     * than 2000.
     */
    private long exitTime=0;
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed with true in both cases, so the activity closes only through
        // finishFromBase.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(this, "Press switch quit this app", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } 
            else {
                finishFromBase();
            }
            return true;
        }
        return false;
    }
}
