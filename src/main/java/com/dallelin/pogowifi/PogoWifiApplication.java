/*
 * Application singleton that holds session state (user, course, soil type, connection flag, SSID)
 * and runs a GPS polling loop. In onCreate it starts a background thread that calls
 * EcoSocketGPS.SEND_GPS once a second while isLoadGps is true, and registers itself as the
 * socket's listener. Replies tagged TAG_SEND_GPS are parsed into the static latitude, longitude,
 * altitude and satellite fields and then broadcast under GPSAction. A count of started activities
 * closes the socket when the app goes to the background and restarts polling when it returns.
 * Server endpoints are static strings that setHost rebuilds from stored preferences, with built-in
 * defaults as fallback.
 */
package com.dallelin.pogowifi;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import com.bugsnag.android.BeforeNotify;
import com.bugsnag.android.Bugsnag;
import com.dallelin.pogowifi.control.IDeviceConnectStatus;
import com.dallelin.pogowifi.control.menu.CrashHandler;
import com.dallelin.pogowifi.db.model.Course;
import com.dallelin.pogowifi.db.model.Location;
import com.dallelin.pogowifi.db.model.User;
import com.dallelin.pogowifi.db.model.Zone;
import com.dallelin.pogowifi.device.EcoSocketGPS;
import com.dallelin.pogowifi.util.Constants;
import com.dallelin.pogowifi.util.Logger;
import com.dallelin.pogowifi.util.ShareprefrenceTool;
import com.dallelin.pogowifi.util.StringUtil;
import com.dallelin.pogowifi.util.UtilTool;

import java.util.HashMap;
import java.util.Map;

public class PogoWifiApplication extends Application implements EcoSocketGPS.OnReceiveDataListener,
        Application.ActivityLifecycleCallbacks {
    /**
     * Built-in base and path pieces; the HOST* fields below are concatenated from them.
     */
    public static final String url = "http://mobile.sensorapp.example";
    public static final String webUrl = "http://www.sensorapp.example/app/mobile-report/";
    public static final String ForgetUrl = "http://api.sensorapp.example/api/forgot-password";
    public static final String url_login = "/login";
    public static final String url_upgrade = "/upgrade";
    public static final String url_weather = "/weather";
    public static final String url_sync = "/sync/";
    public static final String url_send_data = "/senddata/";
    public static final String url_send_spec = "/sendspec/";
    public static final String url_send_image = "/sendimage/";
    public static final String url_token = "/token";
    public static final String RegisterUrl = "http://api.sensorapp.example/register";

    /**
     * isLoadGps is the polling loop's run condition; once it is false, the thread exits after its
     * current sleep and send.
     */
    public static boolean isToLogin = false;
    private static final String TAG = PogoWifiApplication.class.getSimpleName();
    private static PogoWifiApplication INSTANCE;
    /**
     * isHasGps is true only when the last parsed reply had non-zero latitude and longitude.
     * isHasGpsDir is set when any GPS reply arrives and is read by onEcoSocketError.
     */
    public static boolean isHasGps = false;
    public static boolean isHasGpsDir = false;
    public static boolean isLoadGps = true;
    public static Thread gpsLoadThred;
    public static final String GPSAction = "GPSaction";
    /**
     * Delay in milliseconds between GPS requests.
     */
    private static final long gps_refresh_interval = 1000;
    public static double latitude;// wei du
    public static double longitude;// jing du
    public static double shendu;// hai ba
    public static int satelliteNum;//zhi xing shu
    public static String zoneTypeName = "All";
    public static Zone selectZone = null;
    public static String Email_title = "POGO TURF PRO DATA";
    public static Location selectLocation = null;
    /**
     * Initial values only: setHost replaces HOSTLOGIN, HOSTSYNC, HOSTDATA, HOSTSPEC and HOSTIMAGE
     * in onCreate. HOSTUPGRADE, HOSTWEATHER and HOSTTOKEN always keep the built-in base.
     */
    public static String HOSTLOGIN = url + url_login;
    public static String HOSTUPGRADE = url + url_upgrade;
    public static String HOSTWEATHER = url + url_weather;
    public static String HOSTSYNC = url + url_sync;
    public static String HOSTDATA = url + url_send_data;
    public static String HOSTSPEC = url + url_send_spec;
    public static String HOSTIMAGE = url + url_send_image;
    public static String HOSTTOKEN = url + url_token;

    private User user;// 登录用户
    private Course course;// 选择的球场

    private String soilType = "turf";// 土壤类型，保存在共享中

    private boolean isConnect = false; // 设备是否连接

    private String SSID = null; // 连接的WIFI名

    private Map<String, IDeviceConnectStatus> deviceConnectStatusList; // 所有需要连接的设备列表

    private CrashHandler crash; // 程序异常处理
    
    /**
     * 获取单例
     * @return
     */
    public static PogoWifiApplication getInstance() {
        // Null until onCreate assigns it and again after destory.
        return INSTANCE;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(this);
        // The thread sleeps before each send, so the first request goes out about one second
        // later, after the listener below is set.
        loadGps();
        INSTANCE = this;
    	setEcosListion();
        // initMobileConfig reads resources through INSTANCE, so it must run after INSTANCE is
        // assigned.
        initMobileConfig();

        PogoCrashHandler.getInstance().init(this);

        // getDeviceConnectStatusList returns this same map, so callers share and modify it
        // directly.
        deviceConnectStatusList = new HashMap<String, IDeviceConnectStatus>();
        // Only the in-memory value is loaded here; setSoilType changes the field but does not
        // write it back to this file.
        soilType = getSharedPreferences("shared_pre",
                Context.MODE_PRIVATE).getString("soil_type", "turf");
        
        Bugsnag.init(this);
        Bugsnag.beforeNotify(new BeforeNotify() {
			@Override
			public boolean run(com.bugsnag.android.Error error) {
				Logger.e("PogoWifiApplication", String.format("In beforeNotify - %s", error.getExceptionName()));
				// Returning true lets every Bugsnag report be sent after its exception name is
				// logged.
				return true;
			}
		});
        
        // Runs last so that host and path overrides from preferences replace the defaults assigned
        // to the static fields.
        setHost(this);
    }

    public void setEcosListion() {
        // The socket keeps a single listener field, so this assignment replaces any listener set
        // before.
        EcoSocketGPS.getInstance().lisener = this;
    }

    public static void sendGps() {
        EcoSocketGPS.SEND_GPS();
    }

    /**
     * Stores the screen size as portrait: in landscape, width and height are swapped, so a
     * 1920x1080 landscape reading gives screen_width 1080 and screen_height 1920.
     */
    private void initMobileConfig() {
        // 获取设备参数
        DisplayMetrics temp = INSTANCE.getResources().getDisplayMetrics();
        Configuration config = INSTANCE.getResources().getConfiguration();
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {// 如果为横屏
            Constants.screen_density = temp.density;
            Constants.screen_width = temp.heightPixels;
            Constants.screen_height = temp.widthPixels;
            Logger.d(TAG, "config width:" + Constants.screen_width + " height:" + Constants.screen_height);
        } else {
            Constants.screen_density = temp.density;
            Constants.screen_width = temp.widthPixels;
            Constants.screen_height = temp.heightPixels;
            Logger.d(TAG, "config width:" + Constants.screen_width + " height:" + Constants.screen_height);
        }
    }

    /** 程序退出 */
    public void destory() {
        // Only the singleton reference is cleared; the polling thread and static state are left as
        // they are.
        if (INSTANCE != null) {
            INSTANCE = null;
        }
    }

    /**
     * @return 获取SSID
     */
    public String getSSID() {
        return SSID;
    }

    /**
     * 设置SSID
     *
     * @param sSID
     */
    public void setSSID(String sSID) {
        this.SSID = sSID;
    }

    public User getCurrentUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public Course getCourse() {
        return course;
    }

    public void setCourse(Course course) {
        this.course = course;
    }

    public String getSoilType() {
        return soilType;
    }

    public void setSoilType(String soilType) {
        this.soilType = soilType;
    }

    public boolean isConnect() {
        return isConnect;
    }

    public void setConnect(boolean isConnect) {
        this.isConnect = isConnect;
    }

    public Map<String, IDeviceConnectStatus> getDeviceConnectStatusList() {
        return deviceConnectStatusList;
    }

    @Override
    public void onEcoSocketDidReceiveData(String data, String tag) {
        Log.e("onGpsChanged", tag);
        Log.e("onGpsChanged", data);
        // Replies with any other tag are only logged. isHasGpsDir records that the device has
        // answered at least once.
        if (tag.equals(EcoSocketGPS.TAG_SEND_GPS)) {
            isHasGpsDir = true;
            if (hasGps(data.split(","))) {
                updatePogpGps(data);
                // isHasGps is false when the fields are present but latitude or longitude came out
                // as zero, so a toast is shown instead of a broadcast.
                if (isHasGps) {
                    Intent intent = new Intent();
                    //Gps数据
                    intent.putExtra("data", data);
                    intent.setAction(GPSAction);
                    sendBroadcast(intent);
                } else {
                    Toast.makeText(getInstance(), "数据格式错误！", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Counts socket errors for the app's whole lifetime and is never reset here. Once it passes 1,
     * any error that arrives before a GPS reply since the last startLoadGps stops polling.
     */
    int errCount;

    @Override
    public void onEcoSocketError(int code, String msg, String tag) {
        errCount += 1;
        if (errCount > 1 && !isHasGpsDir) {
            isLoadGps = false;//取消获取GPS
        }
    }

    /**
     * Reads comma-separated fields: index 2 and 4 hold the coordinate values in ddmm.mmmm form, 3
     * and 5 their hemisphere letters, 7 the satellite count and 9 the altitude. A value is negated
     * unless its letter is N or E, so "2236.5000,S" gives -22.608333.
     */
    public static void updatePogpGps(String data) {
        if (data != null) {
            final String[] gps = data.split(",");
            if (hasGps(gps)) {// 存在GPS
                // 获取纬度信息
                if (gps[3].equals("N") || gps[3].equals("E")) {
                    latitude = getGpsFloat(gps[2]);
                } else {
                    latitude = -getGpsFloat(gps[2]);
                }
                // 获取经度信息
                if (gps[5].equals("N") || gps[5].equals("E")) {
                    longitude = getGpsFloat(gps[4]);
                } else {
                    longitude = -getGpsFloat(gps[4]);
                }
                // 获取海拔信息
                shendu = gps.length > 9 && !gps[9].equals("") ? Double.parseDouble(gps[9]) : 0;
                // 获取卫星数量
                satelliteNum = gps.length > 7 && !gps[7].equals("") ? Integer.parseInt(gps[7]) : 0;
                //是否有gps信息
                if (latitude == 0 || longitude == 0) {
                    isHasGps = false;
                } else {// 有gps信息
                    isHasGps = true;
                }

            } else {
                isHasGps = false;
            }
        }
    }

    /**
     * Converts ddmm.mmmm to decimal degrees using the decimal string of value/100. For example,
     * "2236.5000" gives 22.365, whole part 22, fraction "365" padded to "36500", read as 36.500
     * minutes, and 36.5/60 = 0.608333, so the result is 22.608333. The "00" padding handles short
     * fractions: "2230" gives "22.3", then "300", then 30.0 minutes, so 22.5. Any exception
     * returns 0.
     */
    public static Double getGpsFloat(String str) {
        Double gpsres = 0d;
        try {
            Double half = Double.parseDouble(str) / 100;
            String tempstr = half + "";
            Double smallPar = Double.parseDouble(tempstr.substring(0, tempstr.indexOf(".")));
            String large = tempstr.substring(tempstr.indexOf(".") + 1, tempstr.length()) + "00";
            Double largeDous = Double.parseDouble(large.substring(0, 2) + "." + large.substring(2)) / 60;
            gpsres = smallPar + largeDous;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return gpsres;
    }

    /**
     * Requires more than six fields and non-empty entries at indices 2 to 5. Indices 7 and 9 are
     * checked separately by their own length tests in updatePogpGps.
     */
    public static boolean hasGps(String[] gps) {
        if (gps.length > 6 && gps[2] != null && !gps[2].equals("") && gps[4] != null && !gps[4].equals("") && gps[3] != null && !gps[3].equals("") && gps[5] != null && !gps[5].equals(""))
            return true;
        return false;
    }

    /**
     * Starts a new loop only if no polling thread is alive, so two loops never run at once from
     * this path. It resets isHasGpsDir so the error rule in onEcoSocketError starts over.
     */
    public static void startLoadGps() {
        isLoadGps = true;
        if (gpsLoadThred == null || !gpsLoadThred.isAlive()) {
            isHasGpsDir = false;
            loadGps();
        }
    }

    /**
     * Unlike startLoadGps, this always creates and starts a new thread and overwrites
     * gpsLoadThred. onCreate calls it directly.
     */
    public static void loadGps() {
        gpsLoadThred = new Thread() {
            public void run() {
                try {
                    while (isLoadGps) {
                        Thread.sleep(gps_refresh_interval);
                        sendGps();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

        };
        gpsLoadThred.start();
    }

    /**
     * 设置host
     */
    public static void setHost(Context context) {
        String tempUrl = getHost(context).replace("www.", "");
        String temp_url_login = getLoginUrl(context);
        String temp_url_sync = getSyncUrl(context);
        String temp_url_send_data = getSendDataUrl(context);
        String temp_url_send_spec = getSendSpecUrl(context);
        String temp_url_send_image = getSendImageUrl(context);
        HOSTLOGIN = tempUrl + temp_url_login;
        HOSTSYNC = tempUrl + temp_url_sync;
        HOSTDATA = tempUrl + temp_url_send_data;
        HOSTSPEC = tempUrl + temp_url_send_spec;
        HOSTIMAGE = tempUrl + temp_url_send_image;
    }

    /**
     * Empty or missing preference values fall back to the built-in constant. The path getters
     * below follow the same pattern with their own keys.
     */
    public static String getHost(Context context) {
        String input = ShareprefrenceTool.getPre(context, "url");
        if (StringUtil.isEmpty(input)) {
            input = url;
        }
        return input;
    }

    public static String getLoginUrl(Context context) {
        String inputLogin = ShareprefrenceTool.getPre(context, "login_url");
        if (StringUtil.isEmpty(inputLogin)) {
            inputLogin = url_login;
        }
        return inputLogin;
    }

    public static String getSyncUrl(Context context) {
        String inputSync = ShareprefrenceTool.getPre(context, "sync_url");
        if (StringUtil.isEmpty(inputSync)) {
            inputSync = url_sync;
        }
        return inputSync;
    }

    public static String getSendDataUrl(Context context) {
        String inputSendData = ShareprefrenceTool.getPre(context, "send_data_url");
        if (StringUtil.isEmpty(inputSendData)) {
            inputSendData = url_send_data;
        }
        return inputSendData;
    }

    public static String getSendSpecUrl(Context context) {
        String inputSendSpec = ShareprefrenceTool.getPre(context, "send_spec_url");
        if (StringUtil.isEmpty(inputSendSpec)) {
            inputSendSpec = url_send_spec;
        }
        return inputSendSpec;
    }

    public static String getSendImageUrl(Context context) {
        String inputSendImage = ShareprefrenceTool.getPre(context, "send_image_url");
        if (StringUtil.isEmpty(inputSendImage)) {
            inputSendImage = url_send_image;
        }
        return inputSendImage;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    /**
     * Number of activities that have started and not yet stopped.
     */
    private int mFinalCount;

    @Override
    public void onActivityStarted(Activity activity) {
        mFinalCount++;
        Log.e("onActivityStarted", "" + mFinalCount);
        //如果mFinalCount ==1，说明是从后台到前台
        if (mFinalCount == 1) {
            // A move from 0 to 1 means the app returned to the foreground, so polling is restarted
            // if its thread has ended.
            startLoadGps();
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        mFinalCount--;
        Log.i("onActivityStopped", "" + mFinalCount);
        //如果mFinalCount ==0，说明是前台到后台
        if (mFinalCount == 0) {
            // Only the socket is closed at this point; isLoadGps is unchanged, so the polling
            // thread keeps running.
            EcoSocketGPS.getInstance().closeSocket();
            //在这里关闭Gps连接
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    private boolean isPogoWifi() {
        // Matches only the exact substrings "POGO" or "pogo"; a mixed-case name such as "Pogo"
        // does not match.
        String wifiSSid = UtilTool.getWifiSSID(this);
        if (wifiSSid.contains("POGO") || wifiSSid.contains("pogo"))
            return true;
        return false;
    }
}
