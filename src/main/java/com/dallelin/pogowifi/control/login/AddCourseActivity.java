/*
 * Shows a form for creating a course or editing one passed in under the "edit_course" extra, and
 * keeps a live GPS readout on screen. GPS updates arrive two ways, through the Gps listener
 * callback and through a "GPSaction" broadcast, and both end in setGpsViews. Pressing the add
 * button validates the GPS fix, the coordinates, the name, the type label and name uniqueness, in
 * that order. A new course is inserted, its id is looked up by name, and its zones are created on
 * a background task. An edit updates the row in place and finishes at once.
 */
package com.dallelin.pogowifi.control.login;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallelin.pogowifi.PogoWifiApplication;
import com.dallelin.pogowifi.R;
import com.dallelin.pogowifi.control.BaseActivity;
import com.dallelin.pogowifi.db.dao.CourseDao;
import com.dallelin.pogowifi.db.dao.ZoneDao;
import com.dallelin.pogowifi.db.model.Course;
import com.dallelin.pogowifi.db.model.Zone;
import com.dallelin.pogowifi.dialog.InverseDialog;
import com.dallelin.pogowifi.dialog.MessageDialog;
import com.dallelin.pogowifi.util.ContentUtil;
import com.dallelin.pogowifi.util.Gps;
import com.dallelin.pogowifi.util.NetworkUtil;
import com.dallelin.pogowifi.util.UtilTool;
import com.dallelin.pogowifi.view.popup.SelectCourseTypePopup;

import java.util.ArrayList;
import java.util.List;

public class AddCourseActivity extends BaseActivity implements View.OnClickListener, SelectCourseTypePopup.onClickCallBack, Gps.OnGpsListener {

    private boolean isEdit = false;

    /**
     * Altitude of the course being edited, kept as text and saved back through
     * UtilTool.doubleFormat; it stays empty for a new course.
     */
    private String altitude = "";

    private EditText ed_name, ed_latitude, ed_longitude;

    private TextView tv_course_titleName, tv_gps, tv_satelliteNum, tv_get_gps;

    private TextView addCourseBtn;

    private TextView tv_select_course_type;

    /**
     * Set only by the type popup callback; InitCourseAysTask reads it to choose which zone set to
     * create for a new course.
     */
    private String courseType;

    /**
     * Dialog kinds passed to showMessageDialog: both make its dismiss handler refocus the name
     * field, while other values such as 0 or -1 leave focus where it is.
     */
    private static final int TYPE_NAME_NULL = 1;
    private static final int TYPE_NAME_EXIST = 2;

    private ImageView im_add_course_close;

    private MessageDialog messageDialog;
    private InverseDialog loadingDialog;
    private BroadcastReceiver receiveBroadCast;

    /**
     * Course passed in for editing; null means this screen creates a new course, and that choice
     * selects the insert branch on save.
     */
    private Course lastCourse = null;

    /**
     * Trimmed original name of the edited course, so an unchanged name is not rejected as a
     * duplicate of itself.
     */
    private String lastName;

    /**
     * Id of the row just inserted; reset to -1 on each save press and returned to the caller under
     * "add_course_id".
     */
    private int newCourseId = -1;

    /**
     * Trimmed names of the stored courses, filled once in initNameList and used for duplicate
     * checks on save.
     */
    private List<String> CourseNameList = new ArrayList<String>();

    private Location point;

    private Course course;

    private static final int HANDLER_CODE_FAILED = 0;
    private static final int HANDLER_CODE_SUCCESS = 2;
    /**
     * Last app-wide coordinates copied by setGpsViews while a fix exists; the get-GPS button
     * writes these into the edit fields.
     */
    private double latitude = 0, longitude = 0;

    private boolean isPogo, fromChooseLoc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addcourse);

        // GPS is started and both update paths are bound before any view exists; unbindGps in
        // onDestroy undoes all three steps.
        Gps.getInstance(this).registerListener(this);
        Gps.getInstance(this).startGps();
        bindGps();

        tv_course_titleName = (TextView) findViewById(R.id.tv_course_titlename);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            lastCourse = (Course) bundle.get("edit_course");
            if (lastCourse != null) {
                isEdit = true;
                tv_course_titleName.setText(getResources().getString(R.string.tv_edit_course));
            }
        }

        // Runs after lastCourse is read, because initdata inside it fills the fields from that
        // course.
        initView();
    }

    /**
     * Registers a receiver for the "GPSaction" broadcast, which only refreshes the GPS views.
     */
    private void bindGps() {
        receiveBroadCast = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent data) {
                setGpsViews();
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("GPSaction");
        registerReceiver(receiveBroadCast, intentFilter);
    }

    /**
     * Unregisters the broadcast receiver, stops GPS and removes this listener.
     */
    private void unbindGps() {
        if (receiveBroadCast != null) {
            unregisterReceiver(receiveBroadCast);
        }
        Gps.getInstance(this).stopGps();
        Gps.getInstance(this).unregisterListener(this);
    }

    /**
     * Finds the views and attaches click handlers, then fills edit data, loads the name list and
     * draws the GPS state; initdata must come after the lookups since it writes into these fields.
     */
    private void initView() {
        setBtnBackVisable(false);
        removeTitleView();
        ed_name = (EditText) findViewById(R.id.ed_name);
        tv_gps = (TextView) findViewById(R.id.tv_gps);
        tv_course_titleName = (TextView) findViewById(R.id.tv_course_titlename);
        ed_longitude = (EditText) findViewById(R.id.ed_longitude);
        ed_latitude = (EditText) findViewById(R.id.ed_latitude);
        tv_select_course_type = (TextView) findViewById(R.id.tv_select_course_type);
        tv_satelliteNum = (TextView) findViewById(R.id.satellite_num);
        im_add_course_close = (ImageView) findViewById(R.id.im_add_course_close);
        tv_get_gps = (TextView) findViewById(R.id.tv_get_gps);
        tv_get_gps.setOnClickListener(this);
        im_add_course_close.setOnClickListener(this);

        tv_select_course_type.setOnClickListener(this);
        addCourseBtn = (TextView) findViewById(R.id.btn_add_course);
        addCourseBtn.setOnClickListener(this);

        initdata();

        initNameList();

        setGpsViews();
    }

    /**
     * Collects each non-empty course name, trimmed, so a typed name is compared without
     * surrounding spaces; the match is exact and case-sensitive, so "Oak" and "oak" count as
     * different.
     */
    private void initNameList() {
        List<Course> list = CourseDao.getInstance(mActivity).findAllCourse();
        if (list != null) {
            for (Course course : list) {
                if (course != null && !TextUtils.isEmpty(course.getCoursename())) {
                    CourseNameList.add(course.getCoursename().trim());
                }
            }
        }
    }

    /**
     * Only acts in edit mode: it copies the stored name, coordinates and altitude into the form,
     * with null values shown as empty text.
     */
    private void initdata() {
        if (lastCourse != null) {
            lastName = lastCourse.getCoursename().trim();
            ed_name.setText(lastCourse.getCoursename() == null ? "" : lastCourse.getCoursename());
            ed_longitude.setText(lastCourse.getLongitude() == null ? "" : lastCourse.getLongitude());
            ed_latitude.setText(lastCourse.getLatitude() == null ? "" : lastCourse.getLatitude());
            altitude = (lastCourse.getAltitude() == null ? "" : lastCourse.getAltitude());

            List<Zone> zones = ZoneDao.getInstance(this).findCourseAllZoneById(lastCourse.getId());
            // The selector is hidden while editing, yet its label is still set so that the type
            // check on save passes.
            tv_select_course_type.setVisibility(View.GONE);
            // A course with exactly 19 stored zones is labelled "Golf Course"; any other count,
            // for example 18, gives "Non Golf Course".
            if (zones.size() == 19) {
                tv_select_course_type.setText("Golf Course");
            } else {
                tv_select_course_type.setText("Non Golf Course");
            }
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.im_add_course_close:
                finishFromBase();
                break;
            case R.id.tv_select_course_type:
                SelectCourseTypePopup pop = new SelectCourseTypePopup(this);
                pop.showAsDropDown(tv_select_course_type);
                pop.setOnClickCallBack(AddCourseActivity.this);
                break;
            case R.id.btn_add_course:
                // The button is disabled for this attempt and is enabled again only when a message
                // dialog is dismissed, or the screen finishes on success.
                newCourseId = -1;
                addCourseBtn.setClickable(false);
                final String name = ed_name.getText().toString().trim();
                Gps.getInstance(mActivity).reupdateLocation();
                Location l = Gps.getInstance(mActivity).getLocation();
                // When isPogo is true the app-wide coordinates are checked; otherwise the device
                // location is checked, and a null location skips the check entirely.
                if (isPogo) {
                    if (Gps.isInvalid(Gps.getDouble(PogoWifiApplication.latitude, 6), Gps.getDouble(PogoWifiApplication.longitude, 6))) {
                        showMessageDialog(getResources().getString(R.string.alert_gpsinvalid), TYPE_NAME_EXIST);
                        return;
                    }
                } else {
                    if (l != null) {
                        if (Gps.isInvalid(
                                Gps.getDouble(l.getLatitude(), 6),
                                Gps.getDouble(l.getLongitude(), 6))) {
                            showMessageDialog(getResources().getString(R.string.alert_gpsinvalid), TYPE_NAME_EXIST);
                            return;
                        }
                    }
                }

                // A decimal comma is turned into a point before formatting, so a value typed as
                // "12,5" is handled as "12.5".
                final String longitude = UtilTool.doubleFormat(ed_longitude.getText().toString().trim().replace(",", "."));
                final String latitude = UtilTool.doubleFormat(ed_latitude.getText().toString().trim().replace(",", "."));
                final String alt = UtilTool.doubleFormat(altitude.trim().replace(",", "."));

                // ContentUtil returns an error message for a bad value and null for a good one, so
                // a non-null result is shown and stops the save.
                if (ContentUtil.checkLatGps(latitude) != null) {
                    showMessageDialog(ContentUtil.checkLatGps(latitude), 0);
                    return;
                }

                if (ContentUtil.checkLonGps(longitude) != null) {
                    showMessageDialog(ContentUtil.checkLonGps(longitude), 0);
                    return;
                }

                if (TextUtils.isEmpty(name)) {
                    showMessageDialog(getResources().getString(R.string.empty_course_name), TYPE_NAME_NULL);
                    return;
                }

                // The type must match one of the two labels exactly; any other label text, such as
                // the initial prompt, blocks the save.
                if (!tv_select_course_type.getText().toString().equals("Golf Course") && !tv_select_course_type.getText().toString().equals("Non Golf Course")) {
                    showMessageDialog(getResources().getString(R.string.courseType), -1);
                    return;
                }

                if (lastCourse == null) {
                    // checkName returns false when the name is already in the list, so a new
                    // course may not reuse any stored name.
                    if (!AddUserActivity.checkName(name, CourseNameList)) {
                        showMessageDialog(getResources().getString(R.string.same_name_exist, getString(R.string.course_name)), TYPE_NAME_EXIST);
                        return;
                    }

                    setLoading(true);
                    course = new Course();
                    course.setCoursename(name);
                    course.setLatitude(latitude);
                    course.setLongitude(longitude);
                    course.setAltitude(alt);
                    course.setStatus('T');
                    course.setUpload(true);
                    CourseDao.getInstance(mActivity).insertCourse(course);
                    // The new row's id is recovered by name after the insert. If several rows
                    // share the name, the last one in list order wins. newCourseId stays -1 if none
                    // matches.
                    List<Course> list = CourseDao.getInstance(mActivity).findAllCourse();
                    for (Course temp : list) {
                        if (temp != null && temp.getId() != -1 && !TextUtils.isEmpty(temp.getCoursename())) {
                            if (name.equals(temp.getCoursename())) {
                                newCourseId = temp.getId();
                            }
                        }
                    }
                    // Zone creation runs off the main thread; the task finishes the screen when it
                    // completes, while the loading dialog stays up.
                    new InitCourseAysTask().execute(newCourseId);

                } else {
                    // The edit is accepted when the name is unchanged or matches no stored name;
                    // without the first test, saving an unchanged name would fail, because the
                    // list holds this course's own name.
                    if ((lastName != null && name.equals(lastName)) || AddUserActivity.checkName(name, CourseNameList)) {
                        lastCourse.setCoursename(name);
                        lastCourse.setLongitude(longitude);
                        lastCourse.setLatitude(latitude);
                        lastCourse.setAltitude(alt);
                        lastCourse.setUpload(true);
                        CourseDao.getInstance(mActivity).updateCourse(lastCourse);
                        // When the edited course is the application's current course, the cached
                        // copy is replaced so that it shows the new values.
                        if (lastCourse.getId() == PogoWifiApplication.getInstance().getCourse().getId()) {
                            PogoWifiApplication.getInstance().setCourse(lastCourse);
                        }
                        setResult(RESULT_OK, null);
                        finishFromBase();
                    } else {
                        showMessageDialog(getResources().getString(R.string.same_name_exist, getString(R.string.course_name)), TYPE_NAME_EXIST);
                        return;
                    }
                }
                break;
            case R.id.tv_get_gps:
                // Only on a network whose SSID contains POGO are the cached coordinates, rounded
                // to 6 decimals, copied into the fields; otherwise a dialog asks the user to
                // connect.
                if (isPogoWifi()) {
                    ed_latitude.setText(Gps.getDouble(this.latitude, 6) + "");
                    ed_longitude.setText(Gps.getDouble(this.longitude, 6) + "");
                } else {
                    showDisconnectDialog(2);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shows a message from a string resource without a dismiss listener, so it neither re-enables
     * the add button nor moves focus.
     */
    protected void showMessageDialog(int messageId) {
        MessageDialog messageDialog = new MessageDialog(mActivity, true);
        messageDialog.show(getResources().getString(messageId));
    }

    /**
     * Each call builds a new dialog; its dismiss handler re-enables the add button, so the user
     * can try again after fixing the input.
     */
    private void showMessageDialog(CharSequence message, final int type) {
        messageDialog = new MessageDialog(mActivity, true);
        messageDialog.setDismisslistener(new MessageDialog.IOnDismissListener() {

            @Override
            public void onDialogDismiss() {
                addCourseBtn.setClickable(true);
                switch (type) {
                    case TYPE_NAME_NULL:
                    case TYPE_NAME_EXIST:
                        ed_name.requestFocus();
                        break;
                    default:
                        break;
                }
            }
        });
        messageDialog.show(message);
    }

    /**
     * One InverseDialog is created lazily and reused; hiding it before it was ever shown does
     * nothing.
     */
    private void setLoading(boolean visible) {
        if (visible) {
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
     * Creates the zones for the course id given as the single parameter, then reports the result
     * through the handler and returns that id to the caller.
     */
    class InitCourseAysTask extends AsyncTask<Integer, String, Boolean> {

        @Override
        protected Boolean doInBackground(Integer... params) {
            // A non-empty type other than "Golf Course" uses the non-golf zone setup; a null or
            // empty type falls back to initZoneForNewCourse.
            return !TextUtils.isEmpty(courseType) && !courseType.equals("Golf Course") ? ZoneDao.getInstance(mActivity).initZoneForNewCourseNonGolf(params[0]) : ZoneDao.getInstance(mActivity).initZoneForNewCourse(params[0]);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // The message is queued, so the handler runs after finishFromBase below has been
            // called. The result intent carries newCourseId under "add_course_id".
            handler.sendEmptyMessage(result ? HANDLER_CODE_SUCCESS : HANDLER_CODE_FAILED);
            Intent intent = new Intent();
            intent.putExtra("add_course_id", newCourseId);
            setResult(RESULT_OK, intent);

            finishFromBase();
        }

    }

    /**
     * Runs on the main thread; on success it shows a toast, makes the new course the application's
     * current course and hides the loading dialog, and any other code just hides it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                setLoading(true);
            } else if (msg.what == HANDLER_CODE_SUCCESS) {
                showToast("COURSE SUCCESSFULLY ADDED");
                PogoWifiApplication.getInstance().setCourse(course);
                setLoading(false);
            } else {
                setLoading(false);
            }
        }

    };

    @Override
    public void onClickCallBack(String curType) {
        courseType = curType;
        tv_select_course_type.setText(curType);

    }

    @Override
    public void onGpsChanged(Location location) {
        if (location != null) {
            point = location;
            setGpsViews();
        }
    }


    @Override
    public void onInChina(Location location) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbindGps();
    }

    /**
     * Shows the app-wide fix and satellite count when the application reports a fix, otherwise "x"
     * and "-,-" with the get button hidden. The dot is red below 9 satellites and green from 9 up,
     * so 8 gives red and 9 gives green; with no fix the count stays at 0 or -1, which is always
     * red.
     */
    private void setGpsViews() {
        int num = isPogoWifi() ? 0 : -1;
        if (PogoWifiApplication.isHasGps) {
            latitude = PogoWifiApplication.latitude;
            longitude = PogoWifiApplication.longitude;
            num = PogoWifiApplication.satelliteNum;
            tv_satelliteNum.setText(num + "");
            tv_get_gps.setVisibility(View.VISIBLE);
            tv_gps.setText(Gps.getDouble(latitude, 6) + "\n" + Gps.getDouble(longitude, 6));
        } else {
            tv_satelliteNum.setText("x");
            tv_get_gps.setVisibility(View.GONE);
            tv_gps.setText("-,-");
        }
        if (num < 9) {
            tv_satelliteNum.setBackgroundResource(R.drawable.shape_red_dot);
        } else {
            tv_satelliteNum.setBackgroundResource(R.drawable.shape_green_dot);
        }
    }

    /**
     * The check is on the SSID text only, and only the all-upper and all-lower spellings of POGO
     * match.
     */
    private boolean isPogoWifi() {
        String ssid = UtilTool.getWifiSSID(this);
        return ssid.contains("POGO") || ssid.contains("pogo");
    }

    /**
     * Type 1 shows the reset-network text and type 2 the POGO connection prompt. The yes button
     * opens the network settings page and closes the dialog, while no only closes it.
     */
    private void showDisconnectDialog(int type) {
        final Dialog disConnectDialog = new Dialog(mActivity, R.style.dialog);
        final View view = inflater.inflate(R.layout.dialog_user_delete, null);
        TextView title = (TextView) view.findViewById(R.id.user_delete_titleTextView);
        if (type == 1) {
            title.setText(getString(R.string.reset_network));
        } else if (type == 2) {
            title.setText("Please connect to the POGO to obtain the GPS signal");
        }
        TextView no = (TextView) view.findViewById(R.id.user_delete_noTextView);
        TextView yes = (TextView) view.findViewById(R.id.user_delete_yesTextView);
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disConnectDialog.dismiss();
            }
        });
        yes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NetworkUtil.jumpToNetworkSettingPage(AddCourseActivity.this);
                disConnectDialog.dismiss();
            }
        });
        disConnectDialog.setContentView(view, new ViewGroup.LayoutParams(UtilTool.getfaultDialogWidth(), ViewGroup.LayoutParams.WRAP_CONTENT));
        disConnectDialog.show();
    }

}
