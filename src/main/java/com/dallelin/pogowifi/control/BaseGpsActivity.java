/*
 * Abstract base for screens that record a location. It lays out a shared GPS panel showing
 * position and satellite count from the application's GPS state, and lets the user copy the fix
 * into latitude and longitude fields, attach memos and save. After super.onCreate, subclasses must
 * call setCustomContentView with their form and memo type, then setLatAndLonView to bind the two
 * fields, before the gps or memo buttons or checkGps are used. They must also implement save().
 * setGpsViews refreshes the panel from onCreate, from each Gps listener callback and from every
 * "GPSaction" broadcast.
 */
package com.dallelin.pogowifi.control;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dallelin.pogowifi.PogoWifiApplication;
import com.dallelin.pogowifi.R;
import com.dallelin.pogowifi.control.login.ui.LoginEditText;
import com.dallelin.pogowifi.control.setup.MemoActivity;
import com.dallelin.pogowifi.dialog.MessageDialog;
import com.dallelin.pogowifi.model.Memo;
import com.dallelin.pogowifi.util.DeviceUtil;
import com.dallelin.pogowifi.util.Gps;
import com.dallelin.pogowifi.util.StringUtil;
import com.dallelin.pogowifi.util.UtilTool;

public abstract class BaseGpsActivity extends BaseActivity implements View.OnClickListener, Gps.OnGpsListener{

    /**
     * Request code for MemoActivity; its result replaces memoList.
     */
    protected static final int REQUEST_MEMO = 2001;

    protected LoginEditText latitudeTV;
    protected LoginEditText longitudeTV;
    protected TextView gpsBtn;
    protected Button memoBtn;
    protected ScrollView mCustomLayout;
    protected Memo.MemoType memoType;
    protected boolean fromChooseLoc;
    protected TextView saveBtn;
    /**
     * Passed to MemoActivity as-is and replaced by the string it returns.
     */
    protected String memoList = "";
    protected int memoParent = -1;
    protected String altitude = "";

    /**
     * Copied from the application in setGpsViews when a fix exists; stays 0 until then.
     */
    private double latitude = 0d;
    private double longitude = 0d;
    /**
     * -1 when not on a POGO network and without GPS, 0 on a POGO network without GPS, the
     * application's satellite count with GPS, and -2 when isHasGpsDir is false.
     */
    protected int satelliteNumber = -1;

    /**
     * Set true once in onCreate when the application has GPS; never reset here.
     */
    protected boolean isPogo;

    protected TextView satelliteNum;
    protected TextView lon;

    private RelativeLayout rela_gps_count;

    protected abstract void save();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With ADJUST_PAN, the window pans rather than resizes when the keyboard opens.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // Goes through BaseActivity.setContentView(int), so the GPS layout sits under the shared
        // title bar.
        setContentView(R.layout.act_base_gps);

        mCustomLayout = (ScrollView)findViewById(R.id.mainLayout);
        saveBtn = (TextView) findViewById(R.id.btn_save);
        gpsBtn = (TextView) findViewById(R.id.btn_gps);
        memoBtn = (Button) findViewById(R.id.btn_memo);
        satelliteNum = (TextView) findViewById(R.id.satellite_num);
        lon = (TextView) findViewById(R.id.lon);
        rela_gps_count = (RelativeLayout)findViewById(R.id.rela_gps_count);

        saveBtn.setOnClickListener(this);
        gpsBtn.setOnClickListener(this);
        memoBtn.setOnClickListener(this);

        // This listener is unregistered in onDestroy.
        Gps.getInstance(this).registerListener(this);
        Gps.getInstance(this).startGps();
        receiveBroadCast();
        setGpsViews();
        if (PogoWifiApplication.isHasGps) {
            isPogo = true;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_save:
                // Only a count of exactly 0 asks for confirmation; -1 and -2 save directly.
                if (satelliteNumber == 0){
                    showDisconnectDialog();
                }else {
                    // The button is disabled while save() runs and re-enabled as soon as it
                    // returns.
                    saveBtn.setClickable(false);
                    save();
                    saveBtn.setClickable(true);
                }
                break;
            case R.id.btn_gps:
                if (PogoWifiApplication.isHasGps) {
                    setGps(latitude, longitude);
                } else {
                    // Without a fix, both fields are filled with 0.
                    setGps(0, 0);
                }

                break;
            case R.id.btn_memo:
                Intent intent = new Intent(this, MemoActivity.class);
                intent.putExtra("memoList", memoList);
                // memoType must already be set by setCustomContentView.
                intent.putExtra("memoType", memoType.ordinal());
                intent.putExtra("memoParent", memoParent);
                startActivityForResult(intent, REQUEST_MEMO);
                break;
            default:
                break;
        }
    }

    protected void setGps(double lat, double lon){
        // Requires setLatAndLonView to have bound both fields.
        latitudeTV.setText(""+Gps.getDouble(lat, 6));
        longitudeTV.setText(""+Gps.getDouble(lon, 6));
    }

    BroadcastReceiver receiveBroadCast ;
    private void receiveBroadCast() {
        receiveBroadCast = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                setGpsViews();
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        // Every broadcast with this action refreshes the GPS panel.
        intentFilter.addAction("GPSaction");
        registerReceiver(receiveBroadCast, intentFilter);
    }

    /**
     * 显示消息提示对话框
     */
    protected void showMessageDialog(CharSequence msgContent) {
        MessageDialog dlg = new MessageDialog(mActivity, true);
        dlg.show(msgContent);
    }

    /**
     * 显示消息提示对话框
     *
     * @param resId
     *            对话框内容，String ID
     */
    protected void showMessageDialog(int resId) {
        MessageDialog dlg = new MessageDialog(mActivity, true);
        dlg.show(getResources().getString(resId));
    }

    public void setCustomContentView(int resId, Memo.MemoType type) {
        memoType = type;
        View customView = LayoutInflater.from(this).inflate(resId, null);
        // A ScrollView holds at most one direct child, so call this at most once per activity.
        mCustomLayout.addView(customView);
    }
    public void setLatAndLonView(int latResourceId, int lonResourceId){

        latitudeTV = (LoginEditText) findViewById(latResourceId);
        longitudeTV = (LoginEditText) findViewById(lonResourceId);

        latitudeTV.setHint(R.string.latitude);
        longitudeTV.setHint(R.string.longitude);


        // Both fields are limited to 20 characters. The phone keypad offers digits plus symbols
        // such as '-' and ','; checkGps turns commas into dots before parsing.
        latitudeTV.setLength(20);
        latitudeTV.setInputType(InputType.TYPE_CLASS_PHONE);
        longitudeTV.setLength(20);
        longitudeTV.setInputType(InputType.TYPE_CLASS_PHONE);
    }

    @Override
    protected void onDestroy() {
        // The receiver and the GPS listener are always set up in onCreate, so they are released here.
        super.onDestroy();
        // Cleared when the screen is destroyed.
        fromChooseLoc = false;
        if (receiveBroadCast != null)
            unregisterReceiver(receiveBroadCast);
        Gps.getInstance(this).unregisterListener(this);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_MEMO:{
                // Any result for the memo request, whatever its resultCode, replaces memoList with
                // the returned string.
                memoList = data.getStringExtra("memoList");
                break;
            }
        }
    }

    /**
     * Latitude is checked first, so a bad latitude reports only the latitude message. Input "12,5"
     * is parsed as 12.5, an empty field counts as 0, and text that is not a number shows the
     * format message and returns false.
     */
    protected boolean checkGps() {
        try {
            String lat = latitudeTV.getText().toString().trim().replace(",", ".");
            if (StringUtil.isEmpty(lat)) {
                lat = "0";
            }
            if (!Gps.isCorrectLat(Double.valueOf(lat))) {
                showMessageDialog(R.string.lat_format);
                return false;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            showMessageDialog(R.string.lat_format);
            return false;
        }
        try {
            String lon = longitudeTV.getText().toString().trim().replace(",", ".");
            if (StringUtil.isEmpty(lon)) {
                lon = "0";
            }
            if (!Gps.isCorrectLong(Double.valueOf(lon))) {
                showMessageDialog(R.string.lon_format);
                return false;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            showMessageDialog(R.string.lon_format);
            return false;
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // parentView was set by setContentView, so the keyboard is hidden on every resume.
        DeviceUtil.hideVirtualKeyboard(mActivity, parentView);
    }

    @Override
    public void onGpsChanged(Location location) {
        setGpsViews();
    }

    @Override
    public void onInChina(Location location) {

    }

    private void setGpsViews(){
        if (isPogoWifi()){
            // Baseline before the GPS check: 0 on a POGO network, -1 otherwise; the application's
            // count overrides it when a fix exists.
            satelliteNumber = 0;
        }else{
            satelliteNumber = -1;
        }
        if (PogoWifiApplication.isHasGps) {
            latitude = PogoWifiApplication.latitude;
            longitude = PogoWifiApplication.longitude;
            satelliteNumber = PogoWifiApplication.satelliteNum;
            gpsBtn.setVisibility(View.VISIBLE);
            lon.setText(Gps.getDouble(latitude, 6) + "\n" +
                    Gps.getDouble(longitude, 6));
        } else {
            lon.setText("- , -");
            gpsBtn.setVisibility(View.GONE);
        }


        // Any value below 9, negatives included, shows the red dot: 8 or -1 is red, 9 is green.
        if ( satelliteNumber < 9 ){
            rela_gps_count.setBackgroundResource(R.drawable.shape_red_dot);
        }else{
            rela_gps_count.setBackgroundResource(R.drawable.shape_green_dot);
        }

         // The -2 is set after the dot colour is chosen, so the colour still reflects the earlier
         // value; -2 also means saving never asks for confirmation.
         if (PogoWifiApplication.isHasGpsDir) {
            satelliteNum.setText(""+satelliteNumber);
        } else {
            satelliteNum.setText("x");
            satelliteNumber = -2;
        }
    }

    private boolean isPogoWifi(){
        String ssid = UtilTool.getWifiSSID(this);
        // Matches only the exact substrings "POGO" or "pogo", so an SSID containing only "Pogo"
        // does not match.
        return ssid.contains("POGO") || ssid.contains("pogo");
    }

    private void showDisconnectDialog(){
        final Dialog disConnectDialog = new Dialog(this, R.style.dialog);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_user_delete,null);
        TextView tv_title=(TextView)view.findViewById(R.id.user_delete_titleTextView);
        tv_title.setText(getString(R.string.property_gps_zero_toast));
        TextView tv_no=(TextView)view.findViewById(R.id.user_delete_noTextView);
        TextView tv_yes=(TextView)view.findViewById(R.id.user_delete_yesTextView);
        tv_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disConnectDialog.dismiss();
            }
        });

        // Confirming runs the same disable, save, enable sequence as the save button.
        tv_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disConnectDialog.dismiss();
                saveBtn.setClickable(false);
                save();
                saveBtn.setClickable(true);
            }
        });

        disConnectDialog.setContentView(view, new ViewGroup.LayoutParams(UtilTool.getfaultDialogWidth(),
                ViewGroup.LayoutParams.WRAP_CONTENT));
        disConnectDialog.show();
    }
}
