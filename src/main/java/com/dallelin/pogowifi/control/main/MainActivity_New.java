/*
 * Runs the main measuring screen. It asks for a reading over EcoSocket, shows moisture,
 * conductivity, temperature and salinity against the current zone's warning levels, and saves each
 * reading under a zone and a numbered data set. A reading arrives in onEcoSocketDidReceiveData and
 * is posted through mHandler to handleMessage, which appends it to five parallel value lists and
 * updates the displays. saveData then turns it into a Data row and a DataSetAVG row of running
 * averages. Zone, location and set number sit in fields that mirror PogoWifiApplication and the
 * database, and regstAVG must run after every zone or set change so the lists, counter and
 * averages match the stored rows.
 */
package com.dallelin.pogowifi.control.main;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.ForeignCollection;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.dallelin.pogowifi.PogoWifiApplication;
import com.dallelin.pogowifi.R;
import com.dallelin.pogowifi.control.SlidingFragmentActivity;
import com.dallelin.pogowifi.control.main.ui.ChangeDataSetNotificationView;
import com.dallelin.pogowifi.control.main.ui.DisplayWarningView;
import com.dallelin.pogowifi.control.spec.SpecActivity;
import com.dallelin.pogowifi.db.dao.DataDao;
import com.dallelin.pogowifi.db.dao.DataSetAVGDao;
import com.dallelin.pogowifi.db.dao.DataSetDao;
import com.dallelin.pogowifi.db.dao.ZoneDao;
import com.dallelin.pogowifi.db.model.Data;
import com.dallelin.pogowifi.db.model.DataSet;
import com.dallelin.pogowifi.db.model.DataSetAVG;
import com.dallelin.pogowifi.db.model.Location;
import com.dallelin.pogowifi.db.model.Warnings;
import com.dallelin.pogowifi.db.model.Zone;
import com.dallelin.pogowifi.device.EcoSocket;
import com.dallelin.pogowifi.device.Log;
import com.dallelin.pogowifi.dialog.InverseDialog;
import com.dallelin.pogowifi.dialog.MessageDialog;
import com.dallelin.pogowifi.util.AnimUtil;
import com.dallelin.pogowifi.util.Constants;
import com.dallelin.pogowifi.util.DateUtil;
import com.dallelin.pogowifi.util.GPSDialogUtil;
import com.dallelin.pogowifi.util.Gps;
import com.dallelin.pogowifi.util.Logger;
import com.dallelin.pogowifi.util.ShareprefrenceTool;
import com.dallelin.pogowifi.util.UnitConverter;
import com.dallelin.pogowifi.util.UtilTool;
import com.dallelin.pogowifi.view.CircleImageView;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class MainActivity_New extends SlidingFragmentActivity implements
        EcoSocket.OnReceiveDataListener, View.OnClickListener, Handler.Callback,
        Gps.OnGpsListener, ChangeDataSetNotificationView.IOnDataSetChangeNotificationClickListener {
    /**
     * Request codes passed to startActivityForResultFromBase and matched in onActivityResult; the
     * crop screen uses the literal code 1 instead.
     */
    private static final int REQUEST_ENTER_SPEC = 101;
    /**
     * Message code that onEcoSocketDidReceiveData posts to mHandler and that handleMessage
     * matches.
     */
    private static final int CODE_DATA = 102;
    private static final int REQUEST_CODE_DATASET = 123;
    private static final int REQUEST_SELECT_ZONE = 133;
    private MenuFragment menuFragment;
    /**
     * Minutes after a data set's last save during which saveData adds to the same set without
     * asking: 1000 * 60 * 15 = 900000 ms.
     */
    private static final int dataSetSwitch = 15;

    /**
     * btn_save's label doubles as state: onClick saves when the label equals the save string and
     * opens SpecActivity for any other label.
     */
    private Button btn_spec, btn_save;

    // data
    private String data;
    /**
     * True while the coordinates shown and saved come from PogoWifiApplication's GPS fields rather
     * than from the phone through Gps.
     */
    private boolean isPogo;
    private double latitude;
    private double longitude;
    /**
     * Altitude saved with a sample when btn_gps is checked; it comes from PogoWifiApplication or
     * from the phone fix.
     */
    private double shendu;
    private int satelliteNum;
    private CheckBox btn_gps;
    private LinearLayout gpsLayout;
    private TextView latTv;
    private TextView lonTv;
    private TextView satelliteTv;
    /**
     * Label prefixes read from resources in initView; being static, each new instance overwrites
     * them.
     */
    private static String LAT;
    private static String LOG;
    private ImageView gpsImg;
    private TextView pogoText;
    private Location currentLocation;
    private LinearLayout gpsButsLayout;
    private ImageView pogoGPSBut;
    private ImageView locGPSBut;
    /**
     * Set by the phone-location button and cleared by the other GPS-source button; while it is
     * true the GPSaction receiver leaves the GPS views alone.
     */
    private boolean fromChooseLoc;
    /**
     * Its selected state mirrors Constants.isUseFalseData, and onClick flips both together.
     */
    private TextView isMoniSwitch;

    // memo
    private LinearLayout memoLayout;
    private Button memoClose, memoDone;
    private CheckBox btn_memo;
    private EditText etMemo;
    private String memo; // cache the memo input

    private ImageView cameraImageView, plusImageView;
    private DataSet dataSet;
    private InverseDialog loadingDialog;
    private TextView tv_counter, tv_zone_name, tv_loc_name, tv_mark;
    private Button dataSetButton;
    private Handler mHandler;

    /**
     * Count of saved readings in the current zone's data set. regstAVG restores it from
     * DataSetAVG, saveData increments it, and starting a new set puts it back to 1.
     */
    private int counter;
    private Dialog disConnectDialog;

    /**
     * Data-set number in use for currentZone; it is changed only through setCurrenetDataSet and is
     * read by saveData, regstAVG and the data-set screen.
     */
    private int currentdataSet = 1;
    private static String DATA_SET;
    /**
     * initZoneList sets this to -1 right before it tests it, so the zone title there is always
     * written.
     */
    private int lastId = -1; // lastdata id
    private MessageDialog messageDialog;
    private TextView tv_record_time;
    /**
     * Static text of the record-time label, kept across activity instances so initView can restore
     * it. handleMessage sets it to the reading time, and getLastRT appends the zone, location and
     * coordinates to it.
     */
    private static String lastRT; // record time
    // warningliebiao
    private DisplayWarningView moistureDisplayWarningView, ec_displaywarningview;
    private DisplayWarningView salinityDisplayWarningView;
    private DisplayWarningView tempDisplayWarningView;
    private List<Zone> zones;
    private Zone currentZone = null;

    /**
     * Five index-aligned lists, one entry per reading: the saved readings of the current zone and
     * set, plus at most one unsaved reading at the end. handleMessage removes by one shared index,
     * which relies on all five having the same length.
     */
    private ArrayList<Float> moistures;
    private ArrayList<Float> bulks;
    private ArrayList<Float> tempCs;
    private ArrayList<Float> tempFs;
    private ArrayList<Float> salinities;

    private Button btn_sample;
    /**
     * Averages row for the current zone and set. regstAVG loads it, and each counted save replaces
     * it with a new row.
     */
    private DataSetAVG dataSetAVG;
    private CircleImageView circleImageView, circleImageView1;
    BroadcastReceiver receiveBroadCast;
    private ChangeDataSetNotificationView datasetNotificationView = null;
    /**
     * Lets the first onResume after onCreate skip the zone reload that onCreate has just done.
     */
    private boolean isFirstRun = true;

    /**
     * Latest phone location, taken from Gps.getLocation or from onGpsChanged.
     */
    private android.location.Location point;
    /**
     * Gates the GPSaction receiver. It is false while the GPS-source buttons are open or while the
     * GPS check box is unchecked with isPogo set.
     */
    private boolean isRefreshGps = true;
    private TextView tvLabelTemp;
    /** auto save data **/
    private boolean autoSave = false;
    /**
     * Row built by saveData. The data-set dialog's buttons insert this same object later, so
     * nothing may replace it before that dialog closes.
     */
    private Data sampleData;
    /**
     * File name of the photo to attach to the next saved reading; saveData empties it. While it is
     * set, a retake writes to the same name.
     */
    private String photoFileName;

    /**
     * Full path handed to the crop screen, used again if that screen is cancelled and cleared
     * afterwards.
     */
    private String tempImagePath;
    /**
     * Set by showDisconnectDialog type 2 when the 15-minute window has passed; the dialog's
     * buttons read it to choose between saving and starting a new set.
     */
    boolean isNewDataSet = false;
    /**
     * False while the last entry of the value lists is a reading not yet saved, so handleMessage
     * replaces that entry instead of appending.
     */
    private boolean isReadingSaved = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isFirstRun = true;
        // initSlidingMenu also calls setContentView, so it must run before initView looks up
        // views.
        initSlidingMenu(savedInstanceState);
        // Makes this activity EcoSocket's callback target for readings and errors.
        EcoSocket.getInstance().lisener = this;
        receiveBroadCast();
        // The handler is built on the main thread with this as its callback, so CODE_DATA messages
        // reach handleMessage on that thread's looper.
        mHandler = new Handler(this);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume follows onCreate, which has already loaded the zone and set, so only
        // the notification is refreshed and shown.
        if (isFirstRun) {
            isFirstRun = false;
            if (currentZone != null) {
                datasetNotificationView.initText(currentZone.getZonename()
                        + "\n Data Set " + currentdataSet);
            }
            datasetNotificationView.hideOrShow(true);
        } else {
            // Later resumes reload the zone list. If the zone then has no DataSet row, the screen
            // falls back to set 1 and regstAVG clears the displays and lists.
            initZoneList();
            DataSet dataSets = currentZone == null ? null : DataSetDao.getInstance(mActivity)
                    .findDataSetById(currentZone.getId());
            if (currentZone != null && dataSets == null) {
                initDataSetButtonText(1);
                regstAVG();
                tv_record_time.setText("");
                tv_mark.setVisibility(View.GONE);
            }
        }
        getSlidingMenu().showContent(false);
    }

    @SuppressLint("ResourceAsColor")
    private void initView() {
        tvLabelTemp = (TextView) findViewById(R.id.label_temp);
        // The temperature label follows the unit preference, the same one that saveData and
        // checkWarningSet use to pick Celsius or Fahrenheit values.
        if (ShareprefrenceTool.isSelectC(mActivity)) {
            tvLabelTemp.setText(R.string.temperaturec);
        } else {
            tvLabelTemp.setText(R.string.temperaturef);
        }
        memoLayout = (LinearLayout) findViewById(R.id.memo);
        memoLayout.setVisibility(View.GONE);
        memoClose = (Button) findViewById(R.id.btn_close);
        memoClose.setOnClickListener(this);
        memoDone = (Button) findViewById(R.id.btn_done);
        memoDone.setOnClickListener(this);
        etMemo = (EditText) findViewById(R.id.et_memo);
        // Static label prefixes used by initDataSetButtonText and setGpsText.
        DATA_SET = getResources().getString(R.string.set);
        LAT = getResources().getString(R.string.lat);
        LOG = getResources().getString(R.string.lon);
        circleImageView = (CircleImageView) findViewById(R.id.cirview);
        circleImageView1 = (CircleImageView) findViewById(R.id.cirview1);
        circleImageView.setBj(128);
        circleImageView1.setBj(128);
        findViewById(R.id.btn_setup).setOnClickListener(this);
        btn_sample = (Button) findViewById(R.id.btn_sample);
        btn_sample.setOnClickListener(this);
        btn_spec = (Button) findViewById(R.id.btn_spec);
        btn_spec.setOnClickListener(this);
        cameraImageView = (ImageView) findViewById(R.id.cameraImageView);
        plusImageView = (ImageView) findViewById(R.id.plusImageView);

        plusImageView.setOnClickListener(this);
        cameraImageView.setOnClickListener(this);
        // The camera button stays hidden until sample() shows it, and each save hides it again.
        cameraImageView.setSelected(false);
        cameraImageView.setVisibility(View.GONE);
        dataSetButton = (Button) findViewById(R.id.btn_set);
        dataSetButton.setOnClickListener(this);
        datasetNotificationView = (ChangeDataSetNotificationView) findViewById(R.id.datachangeNotifiView);
        datasetNotificationView.setOnNoftificationClickListener(this);
        datasetNotificationView.hideOrShow(false);
        btn_save = (Button) findViewById(R.id.btn_save);
        btn_save.setOnClickListener(this);
        // Save stays disabled until handleMessage accepts a reading; changeZoneAndLocation
        // disables it again.
        btn_save.setEnabled(false);
        gpsImg = (ImageView) findViewById(R.id.btn_gps_img);
        pogoText = (TextView) findViewById(R.id.bottom_pogo);
        gpsButsLayout = (LinearLayout) findViewById(R.id.gps_buts_layout);
        pogoGPSBut = (ImageView) findViewById(R.id.pogo_gps_but);
        pogoGPSBut.setOnClickListener(this);
        locGPSBut = (ImageView) findViewById(R.id.loc_gps_but);
        locGPSBut.setOnClickListener(this);
        btn_gps = (CheckBox) findViewById(R.id.btn_gps);
        // A long press opens or closes the GPS-source buttons. isRefreshGps is false while they
        // are open, so GPSaction broadcasts cannot change the display during the choice.
        btn_gps.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (gpsButsLayout.getVisibility() == View.VISIBLE) {
                    isRefreshGps = true;
                    gpsButsLayout.setVisibility(View.GONE);
                } else {
                    isRefreshGps = false;
                    gpsButsLayout.setVisibility(View.VISIBLE);
                    // Without PogoWifiApplication GPS, the first circle image is stopped and
                    // hidden and the second one is shown with AnimUtil.setRefresh while the
                    // buttons are open.
                    if (!PogoWifiApplication.isHasGps) {
                        circleImageView.clearAnimation();
                        circleImageView.setVisibility(View.GONE);
                        circleImageView1.setVisibility(View.VISIBLE);
                        AnimUtil.setRefresh(circleImageView1);
                    }
                }
                return true;
            }
        });
        gpsLayout = (LinearLayout) findViewById(R.id.gps_layout);
        latTv = (TextView) findViewById(R.id.lat);
        lonTv = (TextView) findViewById(R.id.lon);
        satelliteTv = (TextView) findViewById(R.id.satellite_num);
        // Initial GPS source: PogoWifiApplication's values when isHasGps is set, otherwise the
        // coordinate views stay hidden and the first circle image runs AnimUtil.setRefresh.
        if (PogoWifiApplication.isHasGps) {
            btn_gps.setChecked(true);
            btn_gps.setText("");
            gpsImg.setVisibility(View.VISIBLE);
            pogoText.setVisibility(View.VISIBLE);
            gpsImg.setBackgroundResource(R.mipmap.gps_icon);
            circleImageView.clearAnimation();
            circleImageView.setVisibility(View.GONE);
            latitude = PogoWifiApplication.latitude;
            longitude = PogoWifiApplication.longitude;
            shendu = PogoWifiApplication.shendu;
            satelliteNum = PogoWifiApplication.satelliteNum;
            setGpsText(latitude, longitude, satelliteNum);
            isPogo = true;
        } else {
            gpsLayout.setVisibility(View.GONE);
            satelliteTv.setVisibility(View.GONE);
            btn_gps.setText(getResources().getString(R.string.main_gps));
            circleImageView.setVisibility(View.VISIBLE);
            AnimUtil.setRefresh(circleImageView);
        }
        // With isPogo, checking the box shows the coordinates and resumes broadcast updates, and
        // unchecking hides them and stops updates. Without isPogo, checking reads a fresh phone
        // fix.
        btn_gps.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {
                if (isPogo) {

                    if (isChecked) {
                        isRefreshGps = true;
                        btn_gps.setText("");
                        gpsImg.setVisibility(View.VISIBLE);
                        pogoText.setVisibility(View.VISIBLE);
                        gpsImg.setBackgroundResource(R.mipmap.gps_icon);
                        gpsLayout.setVisibility(View.VISIBLE);
                    } else {
                        isRefreshGps = false;
                        btn_gps.setText("");
                        gpsImg.setVisibility(View.VISIBLE);
                        pogoText.setVisibility(View.VISIBLE);
                        gpsImg.setBackgroundResource(R.mipmap.gps_icon_up);
                        gpsLayout.setVisibility(View.GONE);
                    }
                } else {
                    btn_gps.setText(getResources().getString(R.string.main_gps));
                    gpsImg.setVisibility(View.GONE);
                    pogoText.setVisibility(View.GONE);
                    if (isChecked) {
                        point = Gps.getInstance(mActivity).getLocation();
                        if (point != null) {
                            latitude = point.getLatitude();
                            longitude = point.getLongitude();
                            shendu = point.getAltitude();
                            // The satellite count comes from the fix's extras under "satellites"
                            // and is 0 when there are no extras.
                            satelliteNum = point.getExtras() != null ? point
                                    .getExtras().getInt("satellites") : 0;
                            setGpsText(latitude, longitude, satelliteNum);
                        } else {
                            // Without a phone fix the views show 0, 0 and 0 satellites.
                            setGpsText(0, 0, 0);
                        }
                        gpsLayout.setVisibility(View.VISIBLE);
                    } else {
                        gpsLayout.setVisibility(View.GONE);
                    }
                    satelliteTv.setVisibility(View.GONE);
                }
            }
        });

        btn_memo = (CheckBox) findViewById(R.id.btn_memo);
        btn_memo.setOnClickListener(this);
        findViewById(R.id.rly_zones).setOnClickListener(this);
        tv_record_time = (TextView) findViewById(R.id.tv_record_time);
        // lastRT is static, so the record-time text from an earlier instance reappears here.
        if (lastRT != null) {
            tv_record_time.setText(lastRT);
        }
        moistureDisplayWarningView = (DisplayWarningView) findViewById(R.id.moisture_displaywarningview);
        ec_displaywarningview = (DisplayWarningView) findViewById(R.id.ec_displaywarningview);
        tempDisplayWarningView = (DisplayWarningView) findViewById(R.id.temp_displaywarningview);
        salinityDisplayWarningView = (DisplayWarningView) findViewById(R.id.salinity_displaywarningview);
        moistures = new ArrayList<Float>();
        bulks = new ArrayList<Float>();
        tempCs = new ArrayList<Float>();
        tempFs = new ArrayList<Float>();
        salinities = new ArrayList<Float>();
        tv_counter = (TextView) findViewById(R.id.tv_counter);
        tv_zone_name = (TextView) findViewById(R.id.tv_zone_name);
        tv_loc_name = (TextView) findViewById(R.id.tv_loc_name);
        tv_zone_name.setSelected(true);
        tv_loc_name.setSelected(true);
        tv_mark = (TextView) findViewById(R.id.tv_mark);
        // initZoneList must set currentZone before initSetButton reads it.
        initZoneList();
        initDataSetButtonText(initSetButton());

        isMoniSwitch = (TextView) findViewById(R.id.isMoniSwitch);
        isMoniSwitch.setSelected(Constants.isUseFalseData);
        isMoniSwitch.setOnClickListener(this);

        // A stored DataSet whose time is 0 puts the screen in save mode, with the save label and
        // the spec button shown.
        if (currentZone != null) {
            dataSet = DataSetDao.getInstance(mActivity).findDataSetById(
                    currentZone.getId());
            if (dataSet != null) {
                if (dataSet.getDataSetTime() == 0) {
                    btn_save.setText(getString(R.string.save));
                    btn_spec.setVisibility(View.VISIBLE);
                }
            }
        }

    }

    /**
     * Resets every stored DataSet to number 1 and stamps it with the current time. Since the time
     * is fresh, the next save within 15 minutes stays in set 1 without a prompt.
     */
    private void clearAllDataSetConfig() {
        List<DataSet> dataSetConfig = DataSetDao.getInstance(mActivity)
                .findAllDataSet();
        if (dataSetConfig != null) {
            for (DataSet dataset : dataSetConfig) {
                if (dataset != null) {
                    dataset.setDataSet(1);
                    dataset.setDataSetTime(System.currentTimeMillis());
                    DataSetDao.getInstance(mActivity).updateDataset(dataset);
                }
            }
        }
    }

    /**
     * Returns the data-set number to use for currentZone, 1 when there is no zone. Only the first
     * DataSet of the zone's collection is read. When the "pogo_dataset_date" preference holds an
     * earlier day, all sets are reset first: a zone that ended yesterday on set 3 starts today on
     * 1. A zone with no DataSet gets a new one numbered 1.
     */
    private int initSetButton() {
        int set = 1;
        if (currentZone != null) {
            ForeignCollection<DataSet> dataSet = currentZone.getDataSets();
            CloseableIterator<DataSet> iterator = dataSet.closeableIterator();
            if (iterator.hasNext()) {
                DataSet dataset_ = iterator.next();
                if (dataset_ != null) {

                    String today = UtilTool.getCurrentDayYMD();
                    if (today.equals(ShareprefrenceTool.getPre(mActivity,
                            "pogo_dataset_date"))) {
                        set = dataset_.getDataSet();
                    } else {
                        ShareprefrenceTool.savePre(mActivity,
                                "pogo_dataset_date", today);
                        clearAllDataSetConfig();
                        set = 1;
                    }
                    dataset_.setDataSet(set);
                    DataSetDao.getInstance(mActivity).updateDataset(dataset_);
                }
            } else {
                String today = UtilTool.getCurrentDayYMD();
                if (!today.equals(ShareprefrenceTool.getPre(mActivity,
                        "pogo_dataset_date"))) {
                    ShareprefrenceTool.savePre(mActivity, "pogo_dataset_date",
                            today);
                    clearAllDataSetConfig();
                }
                DataSet dataset_ = new DataSet();
                dataset_.setZones(currentZone);
                dataset_.setDataSet(1); // default value is 1
                DataSetDao.getInstance(mActivity).insertDataSets(dataset_);
                set = 1;
            }
        }
        return set;
    }

    /**
     * Runs a command through Runtime.exec and prints each line of its standard output. An
     * IOException is printed and the method returns normally.
     */
    public static void excuteCommand(String command) {
        Runtime runtime = Runtime.getRuntime();
        try {
            Process p = runtime.exec(command);
            BufferedReader br = new BufferedReader(new InputStreamReader(p
                    .getInputStream()));
            String inline;
            while ((inline = br.readLine()) != null) {
                System.out.println("inline=" + inline);
            }
            br.close();
            System.out.println("close=");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills zones from the database, sorted by name, with the first zone named "Others" moved to
     * the end. ["Green", "Others", "Fairway"] becomes ["Fairway", "Green", "Others"]. compareTo is
     * case-sensitive, so "apron" sorts after "Tee".
     */
    private void queryAndSortZone() {
        List<Zone> data = ZoneDao.getInstance(mActivity).findCourseAllZone();
        if (zones == null) {
            zones = new ArrayList<Zone>();
        } else {
            zones.clear();
        }
        Zone other = null;
        if (data != null) {
            for (Iterator<Zone> iterator = data.iterator(); iterator
                    .hasNext();) {
                Zone zone_ = iterator.next();
                if (zone_ != null) {
                    if (zone_.getZonename().equals("Others")) {
                        other = zone_;
                        iterator.remove();
                        break;
                    }
                }
            }
            if (data.size() > 0) {
                Collections.sort(data, new Comparator<Zone>() {
                    public int compare(Zone lhs, Zone rhs) {
                        return lhs.getZonename().compareTo(rhs.getZonename());
                    }
                });
                zones.addAll(data);
            }
            if (other != null) {
                // After the removal, data.size() equals the count just added, so the "Others" zone
                // lands last.
                int l = data.size();
                zones.add(l, other);
            }
        }
    }

    private void setCurrenetDataSet(int dataSetName) {
        currentdataSet = dataSetName;
    }

    /**
     * Sets currentdataSet to the raw value, but the label shows 1 for any value of 0 or less, so 0
     * gives the set string plus " 1 >". Nothing is shown without both the button and currentZone.
     */
    private void initDataSetButtonText(final int position) {
        setCurrenetDataSet(position);
        if (dataSetButton != null && currentZone != null) {
            dataSetButton.setText(DATA_SET + " "
                    + (position <= 0 ? 1 : position) + " >");
            datasetNotificationView.initText(currentZone.getZonename()
                    + " \n Data Set " + currentdataSet);
            datasetNotificationView.hideOrShow(true);

        }
    }

    /**
     * Picks the zone and location: the selections kept in PogoWifiApplication when present,
     * otherwise the first sorted zone and Location.getInitialLocation. Writing them back keeps the
     * application-wide selection equal to this screen's.
     */
    private void initZoneList() {
        lastId = -1;
        queryAndSortZone();
        if (zones != null && !zones.isEmpty()) {
            currentZone = PogoWifiApplication.selectZone != null ? PogoWifiApplication.selectZone
                    : zones.get(0);
            PogoWifiApplication.selectZone = currentZone;
            currentLocation = PogoWifiApplication.selectLocation != null ? PogoWifiApplication.selectLocation
                    : Location
                            .getInitialLocation(mActivity, currentZone);
            PogoWifiApplication.selectLocation = currentLocation;
            Logger.e(TAG, "current zone name = " + currentZone.getZonename());
            if (currentZone != null && lastId == -1) {
                tv_zone_name.setText(getResources().getString(
                        R.string.title_zone)
                        + currentZone.getZonename());
            }
            if (currentLocation != null) {
                tv_loc_name.setText(getResources().getString(R.string.title_loc)
                        + currentLocation.getLocationname());
            }
        }
    }

    /**
     * Clears the counter and all four displays; regstAVG calls it before it loads the stored
     * values.
     */
    private void resetTextView() {
        counter = 0;
        tv_counter.setText("");
        tv_counter.setVisibility(View.INVISIBLE);
        moistureDisplayWarningView.reset();
        ec_displaywarningview.reset();
        tempDisplayWarningView.reset();
        salinityDisplayWarningView.reset();
    }

    /**
     * Creates the loading dialog once and reuses it. Its dismiss callback puts back the sample
     * label, which sample() had changed to the sampling text.
     */
    private void setLoading(boolean visible) {
        if (visible) {
            if (loadingDialog == null) {
                loadingDialog = new InverseDialog(mActivity, true);
                loadingDialog
                        .setCallBack(new InverseDialog.DismissCallBack() {
                            @Override
                            public void dissmiss() {
                                btn_sample.setText(getString(R.string.sample));
                            }
                        });
            }
            loadingDialog.show();
        } else {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        }
    }

    /**
     * Builds the sliding menu behind the content and then sets the main layout. Its menu listener
     * handles only the turf item: it stores "turf" in prefs and the application, sends SET_ST("4")
     * and shows the loading dialog.
     */
    private void initSlidingMenu(Bundle savedInstanceState) {
        setBehindContentView(R.layout.activity_menu_left_frame);
        menuFragment = new MenuFragment();
        menuFragment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences sp = getSharedPreferences("shared_pre",
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                switch (v.getId()) {
                case R.id.menu_turf:
                    editor.putString("soil_type", "turf");
                    PogoWifiApplication.getInstance().setSoilType("turf");
                    EcoSocket.SET_ST("4");
                    setLoading(true);
                    break;

                }
                // The commit runs for any menu click, even one that changed nothing in the editor.
                editor.commit();
            }
        });
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.menu_frame, menuFragment).commit();

        SlidingMenu sm = getSlidingMenu();
        sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        sm.setShadowWidthRes(R.dimen.shadow_width);
        sm.setShadowDrawable(R.drawable.shadow);
        sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        sm.setFadeDegree(0.35f);
        setContentView(R.layout.activity_main);
    }

    public void showLeftFragment() {
        getSlidingMenu().showMenu(true);

    }

    /**
     * Dispatches every click on this screen. Sample and plus differ only in autoSave, and both
     * GPS-source buttons close the source picker.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_save:
            // Save mode is set by sample(); after the save, the same button becomes the spec
            // button and opens SpecActivity.
            if (btn_save.getText().equals(getResources().getString(R.string.save))) {
                cameraImageView.setVisibility(View.GONE);
                cameraImageView.setSelected(false);
                saveData();
                btn_save.setText(getString(R.string.spec));
                btn_spec.setVisibility(View.GONE);
            } else {
                Intent intent = new Intent(this, SpecActivity.class);
                intent.putExtra("from", "main");
                startActivityForResultFromBase(intent, REQUEST_ENTER_SPEC);
            }
            break;
        case R.id.btn_spec:
            Intent intent = new Intent(this, SpecActivity.class);
            intent.putExtra("from", "main");
            startActivityForResultFromBase(intent, REQUEST_ENTER_SPEC);
            break;

        case R.id.btn_setup:
            showLeftFragment();
            break;
        case R.id.isMoniSwitch:
            // Toggles the view's selection and Constants.isUseFalseData together, so they never
            // disagree.
            if (isMoniSwitch.isSelected()) {
                isMoniSwitch.setSelected(false);
                Constants.isUseFalseData = false;
            } else {
                isMoniSwitch.setSelected(true);
                Constants.isUseFalseData = true;
            }
            break;

        case R.id.btn_set:
            if (currentZone != null) {
                // The data-set screen gets the current set and zone id, and its answer comes back
                // in onActivityResult under REQUEST_CODE_DATASET.
                Intent intentDataSet = new Intent(mActivity,
                        DataSetActivity.class);
                intentDataSet.putExtra("zone_currentset", currentdataSet);
                intentDataSet.putExtra("zone_id", currentZone.getId());
                startActivityForResultFromBase(intentDataSet,
                        REQUEST_CODE_DATASET);
            }
            break;

        case R.id.btn_sample:
            autoSave = false;
            sample();
            break;

        case R.id.plusImageView:
            // save and sample
            autoSave = true;
            sample();
            break;

        case R.id.cameraImageView:
            // The photo is prepared only when the SD path is known and both app directories exist;
            // otherwise the click does nothing.
            String sd = UtilTool.getSDPath();
            if (!TextUtils.isEmpty(sd)) {
                String pogowifi = sd + UtilTool.POGO_PATH;
                if (UtilTool.isDirExist(pogowifi)) {
                    String pogoimage = sd + UtilTool.POGO_IMAGE;
                    if (UtilTool.isDirExist(pogoimage)) {
                        String ssid = UtilTool.getWifiSSID(mActivity);
                        if (TextUtils.isEmpty(ssid)) {
                            ssid = "";
                        } else {
                            // The name is "P", the SSID without its "POGO " prefix, "-", the
                            // current millis and ".jpg", with spaces turned into underscores. An
                            // SSID of "POGO A 1" gives "PA_1-…jpg".
                            ssid = ssid.replace("POGO ", "");
                        }
                        StringBuffer fileName = new StringBuffer();
                        fileName.append("P").append(ssid).append("-")
                                .append(System.currentTimeMillis())
                                .append(".jpg");
                        File f = new File(pogoimage
                                + fileName.toString().replace(" ", "_"));
                        if (!f.exists()) {
                            try {
                                f.createNewFile();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        // When a photo name is already set, the crop screen writes to that name
                        // again, so a retake replaces the earlier image.
                        tempImagePath = pogoimage
                                + (TextUtils.isEmpty(photoFileName) ? fileName
                                        .toString().replace(" ", "_")
                                        : photoFileName);
                        startCropImage(tempImagePath);
                    }
                }
            }
            break;

        // active choose zone
        case R.id.rly_zones:
            Intent intent_select_zone = new Intent(this,
                    SelectZoneActivity.class);
            startActivityForResultFromBase(intent_select_zone,
                    REQUEST_SELECT_ZONE);
            break;

        // open memo dialog
        case R.id.btn_memo:
            memoLayout.setVisibility(View.VISIBLE);
            break;

        case R.id.pogo_gps_but:
            fromChooseLoc = false;
            isRefreshGps = true;
            // With PogoWifiApplication GPS, the coordinates come from its fields and broadcast
            // refresh resumes. Without it, a message dialog is shown and the GPS views are hidden.
            if (PogoWifiApplication.isHasGps) {
                isPogo = true;
                btn_gps.setText("");
                btn_gps.setChecked(true);
                gpsImg.setVisibility(View.VISIBLE);
                pogoText.setVisibility(View.VISIBLE);
                gpsImg.setBackgroundResource(R.mipmap.gps_icon);
                gpsLayout.setVisibility(View.VISIBLE);
                latitude = PogoWifiApplication.latitude;
                longitude = PogoWifiApplication.longitude;
                shendu = PogoWifiApplication.shendu;
                satelliteNum = PogoWifiApplication.satelliteNum;
                setGpsText(latitude, longitude, satelliteNum);
            } else {
                isPogo = false;
                GPSDialogUtil.showMessageDialog(mActivity);
                btn_gps.setText(getResources().getString(R.string.main_gps));
                findViewById(R.id.btn_gps_img).setVisibility(View.GONE);
                pogoText.setVisibility(View.GONE);
                circleImageView.setVisibility(View.VISIBLE);
                AnimUtil.setRefresh(circleImageView);
                gpsLayout.setVisibility(View.GONE);
                satelliteTv.setVisibility(View.GONE);
            }
            gpsButsLayout.setVisibility(View.GONE);
            break;
        case R.id.loc_gps_but:
            // Switches to phone location for good: fromChooseLoc stops GPSaction broadcasts from
            // switching back to PogoWifiApplication's values.
            isPogo = false;
            fromChooseLoc = true;
            if (!PogoWifiApplication.isHasGps) {
                circleImageView.setVisibility(View.VISIBLE);
                AnimUtil.setRefresh(circleImageView);
            }
            btn_gps.setChecked(true);
            btn_gps.setText(getResources().getString(R.string.main_gps));
            findViewById(R.id.btn_gps_img).setVisibility(View.GONE);
            pogoText.setVisibility(View.GONE);
            gpsButsLayout.setVisibility(View.GONE);
            gpsLayout.setVisibility(View.VISIBLE);
            point = Gps.getInstance(mActivity).getLocation();
            if (point != null) {
                latitude = point.getLatitude();
                longitude = point.getLongitude();
                shendu = point.getAltitude();
                satelliteNum = point.getExtras() != null ? point.getExtras()
                        .getInt("satellites") : 0;
                setGpsText(latitude, longitude, satelliteNum);
            } else {
                setGpsText(0, 0, 0);
            }
            satelliteTv.setVisibility(View.GONE);
            break;

        // close memo dialog
        case R.id.btn_close:
            // Closing discards the memo text, while Done keeps it for saveData; the check box
            // shows whether a memo is waiting.
            closeInput();
            etMemo.setText("");
            memoLayout.setVisibility(View.GONE);
            btn_memo.setChecked(false);
            break;

        case R.id.btn_done:
            closeInput();
            if (!etMemo.getText().toString().equals("")) {
                btn_memo.setChecked(true);
            } else {
                btn_memo.setChecked(false);
            }
            memoLayout.setVisibility(View.GONE);
            break;
        }
    }

    /**
     * Opens the crop screen with the screen size as output and a 5:8 aspect. "camera" is true only
     * when no photo name is set yet. The result arrives in onActivityResult under code 1.
     */
    private void startCropImage(String path) {
        DisplayMetrics metric = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(metric);
        Intent intent = new Intent(this, CropImage.class);
        intent.putExtra("image-path", path);
        intent.putExtra("scale", false);
        intent.putExtra("outputX", metric.widthPixels);
        intent.putExtra("outputY", metric.heightPixels);
        intent.putExtra("aspectX", 5);
        intent.putExtra("aspectY", 8);
        intent.putExtra("camera", TextUtils.isEmpty(photoFileName));
        startActivityForResult(intent, 1);
    }

    /**
     * Saves the reading held in data. For any zone except "Others", it first counts the reading
     * and stores a fresh DataSetAVG row with averages over the value lists. The Data row is then
     * inserted right away, or after the data-set dialog when the set's last save is over 15
     * minutes old.
     */
    private void saveData() {
        tv_mark.setVisibility(View.VISIBLE);
        tv_counter.setVisibility(View.VISIBLE);
        cameraImageView.setSelected(false);
        cameraImageView.setVisibility(View.GONE);
        // if the zone is not Others then counter add 1
        if (!("Others".equalsIgnoreCase(currentZone.getZonename()))) {
            counter++;
            // Each counted save inserts a new DataSetAVG row with the count, the averages and the
            // last values; regstAVG later reads the row for this zone and set.
            dataSetAVG = new DataSetAVG();
            dataSetAVG.setZoneid(currentZone.getId());
            dataSetAVG.setDataSet(currentdataSet);
            if (counter >= 1) {
                float sum_moisture = 0.0f;
                for (float m : moistures) {
                    sum_moisture += m;
                }
                // The lists hold the saved readings of this zone and data set that regstAVG
                // loaded, plus those saved since and this reading. Each average therefore covers
                // all of them.
                float avg_moisture = sum_moisture / moistures.size();
                dataSetAVG.setMoistureAvg(avg_moisture);
                moistureDisplayWarningView.setAVGText(String.format("%.2f",
                        avg_moisture) + " ");
                float sum_bulk = 0.0f;
                for (float b : bulks) {
                    sum_bulk += b;
                }
                float avg_bluk = sum_bulk / bulks.size();
                dataSetAVG.setBuikAvg(avg_bluk);
                ec_displaywarningview.setAVGText(String.format("%.2f", avg_bluk)
                        + " ");
                float sum_tempC = 0.0f;
                for (float c : tempCs) {
                    sum_tempC += c;
                }
                float avg_tempC = sum_tempC / tempCs.size();
                dataSetAVG.setTempcAvg(avg_tempC);
                float sum_tempF = 0.0f;
                for (float tempFValue : tempFs) {
                    sum_tempF += tempFValue;
                }
                float avg_tempF = sum_tempF / tempFs.size();
                dataSetAVG.setTempfAvg(avg_tempF);

                if (ShareprefrenceTool.isSelectC(mActivity)) {
                    setAvgText(tempDisplayWarningView, avg_tempC);
                } else {
                    setAvgText(tempDisplayWarningView, avg_tempF);
                }

                float sum_salinity = 0.0f;
                for (float s : salinities) {
                    sum_salinity += s;
                }
                float avg_salinity = sum_salinity / salinities.size();
                dataSetAVG.setSalinityAvg(avg_salinity);
                salinityDisplayWarningView.setAVGText(String.format("%.2f",
                        avg_salinity)
                        + " ");
            }

            // Last values are read back from the displays' text. Commas become points and any
            // minus sign is dropped, so "-1,5" is stored as 1.5.
            dataSetAVG.setLastmoisture(Float.parseFloat(moistureDisplayWarningView
                    .getAlphaText().replace(",", ".").replace("-", "")));
            dataSetAVG
                    .setLastbuik(Float.parseFloat(ec_displaywarningview
                            .getAlphaText().replace(",", ".").replace("-", "")));
            if (ShareprefrenceTool.isSelectC(mActivity)) {
                dataSetAVG
                        .setLasttempc(Float.parseFloat(tempDisplayWarningView
                                .getAlphaText().replace(",", ".")
                                .replace("-", "")));
                // Only the chosen unit is read from the display; the other is converted with
                // UnitConverter.
                dataSetAVG.setLasttempf(UnitConverter.c2f(dataSetAVG
                        .getLasttempc()));
            } else {
                dataSetAVG
                        .setLasttempf(Float.parseFloat(tempDisplayWarningView
                                .getAlphaText().replace(",", ".")
                                .replace("-", "")));
                dataSetAVG
                        .setLasttempc(UnitConverter.f2c(dataSetAVG
                                .getLasttempf()));
            }
            dataSetAVG.setLastSalinity(Float
                    .parseFloat(salinityDisplayWarningView.getAlphaText()
                            .replace(",", ".").replace("-", "")));
            dataSetAVG.setCount(counter);
            DataSetAVGDao.getInstance(mActivity).insertDataSetAVG(dataSetAVG);
            tv_counter.setText("" + counter);
        }
        // record sample time
        String date = UtilTool.getCurrentDate();
        // Fields: 0 moisture fraction (×100), 1 temperature-corrected conductivity (×10), 2 °C, 3
        // °F, 4 conductivity (×10), 5–8 dielectric values. For "0.253,0.41,…", moisture is "25.30"
        // and ectc is "4.10". String.format follows the default locale, hence the comma-to-point
        // swap.
        String[] subs = data.split("[,]");
        String moisture = (String.format("%.2f", Float.parseFloat(subs[0]) * 100f).replace(",", ".").replace("-", ""));
        String conductivityTC = String.format("%.2f",
                (Float.parseFloat(subs[1]) * 10f)).replace(",", ".").replace("-", "");
        String tempC = subs[2].replace(",", ".").replace("-", "");
        String tempF = (subs[3]).replace(",", ".").replace("-", "");
        String conductivity = String.format("%.2f",
                (Float.parseFloat(subs[4]) * 10f)).replace(",", ".").replace("-", "");
        String realDielectric = subs[5].replace(",", ".").replace("-", "");
        String imagDielectric = subs[6].replace(",", ".").replace("-", "");
        String realDielectricTC = subs[7].replace(",", ".").replace("-", "");
        String imagDielectricTC = subs[8].replace(",", ".").replace("-", "");

        sampleData = new Data();
        // Salinity uses the same scaled values as handleMessage: 4.1 / 25.3 × 100 gives about
        // 16.2.
        sampleData
                .setSalinity(String.format(
                        "%.2f",
                        calculateSalinity(Float.parseFloat(subs[0]) * 100f,
                                Float.parseFloat(subs[1]) * 10f)));
        sampleData.setEctc(conductivityTC);
        sampleData.setEc(conductivity);
        sampleData.setImaginarydielectric(imagDielectric);
        sampleData.setImaginarydielectrictc(imagDielectricTC);

        // A checked GPS box saves the coordinates held in the fields, at six digits through
        // Gps.getDouble; otherwise the location's stored strings are saved along with its id, or
        // -1 without a location.
        if (btn_gps.isChecked()) {
            sampleData.setLatitude(Gps.getDouble(latitude, 6) + "");
            sampleData.setLongitude(Gps.getDouble(longitude, 6) + "");
            sampleData.setAltitude(shendu + "");
            lastRT = getLastRT(latitude, longitude);
        } else {
            if (currentLocation != null) {
                sampleData.setLatitude(currentLocation.getLatitude());
                sampleData.setLongitude(currentLocation.getLongitude());
                sampleData.setAltitude(currentLocation.getAltitude());
                if (currentLocation.getLatitude() != null
                        && currentLocation.getLongitude() != null) {
                    lastRT = getLastRT(
                            Double.parseDouble(currentLocation.getLatitude()),
                            Double.parseDouble(currentLocation.getLongitude()));
                } else {
                    lastRT = getLastRT(0, 0);
                }
            } else {
                sampleData.setLatitude("");
                sampleData.setLongitude("");
                sampleData.setLocation("");
                lastRT = getLastRT(0, 0);
            }
            sampleData
                    .setLocationId(currentLocation != null ? currentLocation
                            .getId() : -1);
        }
        sampleData
                .setLocation(currentLocation != null ? currentLocation
                        .getLocationname() : "");
        // "".endsWith(memo) is true only for an empty memo, so any non-empty text such as "dry" is
        // attached and then cleared along with the check box.
        memo = etMemo.getText().toString();
        if (memo != null && !("".endsWith(memo))) {
            sampleData.setMemo(memo);
            etMemo.setText("");
            memo = null;
            btn_memo.setChecked(false);
        }
        sampleData.setMoisture(moisture);
        sampleData.setRealdielectric(realDielectric);
        sampleData.setRealdielectrictc(realDielectricTC);
        // The serial is the Wi-Fi SSID without its "POGO " prefix, or empty when no SSID is
        // available.
        String ssid = UtilTool.getWifiSSID(mActivity);
        if (TextUtils.isEmpty(ssid)) {
            ssid = "";
        } else {
            ssid = ssid.replace("POGO ", "");
        }
        sampleData.setSerial(ssid);
        sampleData.setSoiltype(PogoWifiApplication.getInstance().getSoilType());
        sampleData.setTempC(tempC);
        sampleData.setTempF(tempF);
        sampleData.setDataSet("" + currentdataSet);
        sampleData.setTime(date);
        sampleData.setCourseId(PogoWifiApplication.getInstance().getCourse()
                .getId());
        sampleData.setUserId(PogoWifiApplication.getInstance().getCurrentUser()
                .getId());
        sampleData.setZoneId(currentZone.getId());
        sampleData.setImageName(TextUtils.isEmpty(photoFileName) ? ""
                : photoFileName);
        // The photo is attached to this save only; the next reading starts without one.
        photoFileName = "";
        sampleData
                .setZone(currentZone == null ? "" : currentZone.getZonename());

        // The DataSet is read fresh so that the time check uses its latest save time.
        dataSet = DataSetDao.getInstance(mActivity).findDataSetById(
                currentZone.getId());
        // "CloudAfter" is a one-shot flag: when set, this save goes into the current set whatever
        // the time, and the flag is cleared.
        boolean cloudAfter = ShareprefrenceTool.getBooleanPre(this,
                "CloudAfter");
        // more than 15 minutes since the last save asks whether to start a new data set
        if (dataSet == null
                || dataSet.getDataSetTime() == 0
                || ((System.currentTimeMillis() - dataSet.getDataSetTime()) <= 1000 * 60 * dataSetSwitch)
                || cloudAfter) {
            if (cloudAfter) {
                ShareprefrenceTool.saveBooleanPre(this, "CloudAfter", false);
            }
            // Without a DataSet row for the zone, one is created with the current number before it
            // is stamped.
            if (dataSet == null) {
                dataSet = new DataSet(currentdataSet);
                dataSet.setZones(currentZone);
                DataSetDao.getInstance(mActivity).insertDataSets(dataSet);
            }
            // Stamping the time restarts the 15-minute window from this save.
            dataSet.setDataSetTime(System.currentTimeMillis());
            DataSetDao.getInstance(mActivity).updateDataset(dataSet);
            DataDao.getInstance(mActivity).insertData(sampleData);
            isReadingSaved = true;
            memo = null;
            showToast(getResources().getString(R.string.data_save_success));
            tv_record_time.setText(lastRT);
        } else {
            // The reading then waits in sampleData until the user picks a button in the type-3
            // dialog.
            showDisconnectDialog(3);
        }
    }

    /**
     * Returns lastRT plus a new line "zone:location     ( lat , lon )" with six-digit coordinates
     * through Gps.getDouble; the location part is empty without a location.
     */
    private String getLastRT(double Latitude, double Longitude) {
        StringBuffer buffer = new StringBuffer(lastRT);
        buffer.append("\n").append(currentZone.getZonename()).append(":")
                .append(currentLocation != null ? currentLocation
                        .getLocationname() : "").append("     (")
                .append(" " + Gps.getDouble(Latitude, 6)).append(" , ")
                .append(Gps.getDouble(Longitude, 6)).append(" )");
        return buffer.toString();
    }

    private boolean isSlidingMenuShow() {
        return getSlidingMenu().isMenuShowing();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back key event is routed to onBackPressed; auto-repeats get the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            onBackPressed();
            return true;
        }else{
            return super.onKeyDown(keyCode, event);
        }

    }

    @Override
    public void onBackPressed() {
        // Back closes the menu first, then an open loading dialog, which cancels the sampling;
        // only otherwise does it ask to disconnect.
        if (isSlidingMenuShow()) {
            getSlidingMenu().showContent();
        } else {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
                btn_sample.setText(getString(R.string.sample));
            } else {
                showDisconnectDialog(1);
            }
        }
    }

    /**
     * Shows a yes/no dialog of three kinds. Type 1 confirms disconnecting. Type 2 saves at once
     * within the 15-minute window and asks about a new set after it. Type 3 asks about a new set
     * for the reading saveData holds. isNewDataSet is reset at the start so an earlier type-2
     * answer cannot carry over.
     */
    private void showDisconnectDialog(final int type) {
        isNewDataSet = false;
        disConnectDialog = new Dialog(mActivity, R.style.dialog);
        View view = inflater.inflate(R.layout.dialog_user_delete, null);
        TextView title = (TextView) view
                .findViewById(R.id.user_delete_titleTextView);

        if (type == 1) {
            title.setText(getString(R.string.alert_disconnect));
        } else if (type == 2) {
            dataSet = DataSetDao.getInstance(mActivity).findDataSetById(
                    currentZone.getId());
            // Type 2 needs a stored DataSet for the zone, since its time is read here.
            if (System.currentTimeMillis() - dataSet.getDataSetTime() > 1000 * 60 * dataSetSwitch) {
                title.setText(getResources().getString(
                        R.string.alert_switchdataset,
                        DateUtil.getYMDHMS(dataSet.getDataSetTime(),
                                "MM月 dd,yyyy HH:mm:ss")));
                isNewDataSet = true;
            } else {
                // Within the window, type 2 saves without asking, and the dialog is dismissed
                // without ever being shown.
                saveData();
                disConnectDialog.dismiss();
                return;
            }
        } else if (type == 3) {
            title.setText(getResources().getString(
                    R.string.alert_switchdataset,
                    DateUtil.getYMDHMS(dataSet.getDataSetTime(),
                            "MM月 dd,yyyy HH:mm:ss")));
        }
        TextView no = (TextView) view.findViewById(R.id.user_delete_noTextView);
        TextView yes = (TextView) view
                .findViewById(R.id.user_delete_yesTextView);
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "No" keeps the current set: the held sample is inserted under it and the set's
                // time is stamped.
                if (type == 3 || (type == 2 && isNewDataSet)) {
                    dataSet.setDataSetTime(System.currentTimeMillis());
                    DataSetDao.getInstance(mActivity).updateDataset(dataSet);
                    DataDao.getInstance(mActivity).insertData(sampleData);
                    isReadingSaved = true;
                    memo = null;
                    showToast(getString(R.string.data_save_success));
                    tv_record_time.setText(lastRT);
                }
                disConnectDialog.dismiss();
            }
        });
        yes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (type == 1) {
                    disconnect();
                    disConnectDialog.dismiss();
                } else if (type == 2 && !isNewDataSet) {
                    disConnectDialog.dismiss();
                    saveData();
                } else if (type == 3 || (type == 2 && isNewDataSet)) {
                    // "Yes" starts the next set, for example 2 becomes 3, with counter 1, and
                    // stores the held sample under the new number.
                    dataSet.setDataSet(dataSet.getDataSet() + 1);
                    dataSet.setDataSetTime(System.currentTimeMillis());
                    initDataSetButtonText(dataSet.getDataSet());
                    counter = 1;
                    tv_counter.setText("" + counter);
                    DataSetDao.getInstance(mActivity).updateDataset(dataSet);
                    sampleData.setDataSet("" + dataSet.getDataSet());
                    DataDao.getInstance(mActivity).insertData(sampleData);
                    isReadingSaved = true;
                    memo = null;
                    showToast(getString(R.string.data_save_success));
                    tv_record_time.setText(lastRT);
                    disConnectDialog.dismiss();
                }
            }
        });
        disConnectDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        // The dialog width comes from UtilTool, and its height wraps the content.
        disConnectDialog.setContentView(view, new ViewGroup.LayoutParams(UtilTool
                .getfaultDialogWidth(), ViewGroup.LayoutParams.WRAP_CONTENT));
        disConnectDialog.show();
    }

    @SuppressWarnings("deprecation")
    private void disconnect() {
        PogoWifiApplication.getInstance().setConnect(false);
        String tag = getClass().getSimpleName();
        // The activity finishes only when its runtime class has exactly this simple name.
        if ("MainActivity_New".equals(tag)) {
            finishFromBase();
        }
    }

    private void showMessageDialog(CharSequence message) {
        // The message dialog is created once and reused for later errors.
        if (messageDialog == null) {
            messageDialog = new MessageDialog(mActivity, true);
        }
        messageDialog.show(message);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
        case CODE_DATA:
            // An empty or null reading is ignored, and the save button stays as it was.
            if (data != null && !"".equals(data)) {
                String[] subs = data.split("[,]");
                // A reading that was not saved gives way to this one, so the lists (and the
                // averages) keep only saved readings and the newest one.
                if (!isReadingSaved) {
                    // All five lists share the index of the last entry, so they stay
                    // index-aligned.
                    int last = moistures.size() - 1;
                    moistures.remove(last);
                    bulks.remove(last);
                    tempCs.remove(last);
                    tempFs.remove(last);
                    salinities.remove(last);
                }
                isReadingSaved = false;
                // Moisture is scaled by 100 and conductivity by 10, the same factors saveData
                // uses, so the averages match the saved strings.
                float f_moisture = Float.parseFloat(subs[0].replace(",", ".").replace(
                        "-", "")) * 100f;
                moistures.add(f_moisture);
                float f_tc = Float.parseFloat(subs[1].replace(",", ".").replace(
                        "-", ""))
                        * 10f;
                bulks.add(f_tc);
                float f_tempC = Float.parseFloat(subs[2].replace(",", ".").replace(
                        "-", ""));
                tempCs.add(f_tempC);
                float f_tempF = Float.parseFloat(subs[3].replace(",", ".").replace(
                        "-", ""));
                tempFs.add(f_tempF);
                float salinity = calculateSalinity(f_moisture, f_tc);
                salinities.add(salinity);
                // The record-time label gets the reading time; saveData later appends the zone,
                // location and coordinates with getLastRT.
                lastRT = (this.getString(R.string.title_lasttime)) + " : "
                        + DateUtil.getDate("yyyy/MM/dd HH:mm:ss");
                tv_record_time.setText(lastRT);
                // The temperature line shows the stored set average in the chosen unit; the new
                // reading is counted into an average only when it is saved.
                if (dataSetAVG != null) {
                    if (ShareprefrenceTool.isSelectC(mActivity)) {
                        setAvgText(tempDisplayWarningView,
                                dataSetAVG.getTempcAvg());
                    } else {
                        setAvgText(tempDisplayWarningView,
                                dataSetAVG.getTempfAvg());
                    }
                }
                checkWarningSet(f_tempC, f_tempF, f_tc, f_moisture, salinity);
                // Save becomes possible only once a parsed reading is on screen.
                btn_save.setEnabled(true);
                // With the plus button, the reading is saved as soon as it arrives, and the flag
                // is cleared so that later readings wait for the user.
                if (autoSave) {
                    saveData();
                    autoSave = false;
                }
            }
            break;
        }
        // Returning false lets the Handler's own handleMessage run as well, which does nothing for
        // a plain Handler.
        return false;
    }

    /**
     * Creates the base warnings and converts the zone's temperature warnings
     * between Celsius and Fahrenheit, then shows the reading on the four displays.
     */
    private void checkWarningSet(float tempc, float tempf, float ec,
            float moistuer, float salinityIndex) {
        Warnings warningMoisture = Warnings.createBaseWarnings(Warnings.INDEX_MOISTURE);
        Warnings warningTempC = Warnings.createBaseWarnings(Warnings.INDEX_TEMPC);
        Warnings warningTempF = Warnings.createBaseWarnings(Warnings.INDEX_TEMPF);
        Warnings warningEC = Warnings.createBaseWarnings(Warnings.INDEX_EC);
        Warnings warningSalinity = Warnings.createBaseWarnings(Warnings.INDEX_SALINITY);
        // These flags record which readings have a zone-specific warning; the displays get
        // TYPE_ILLEGAL without one.
        boolean isMoistureSet = false, isECSet = false, isTempSet = false;
        if (currentZone != null) {
            ForeignCollection<Warnings> warnings = currentZone.getWarnings();
            if (warnings != null && warnings.size() > 0) {
                CloseableIterator<Warnings> iterator = warnings
                        .closeableIterator();
                while (iterator.hasNext()) {
                    Warnings warning_ = iterator.next();
                    if (warning_ != null) {
                        // A switch on a String throws NullPointerException when the warning type
                        // is null. Type "8" is converted from °C to °F, and type "2" the other
                        // way; the copy keeps the source type, which the converters check.
                        switch (warning_.getWarningtype()) {
                        case Warnings.TYPE_MOISTURE:
                            isMoistureSet = true;
                            warningMoisture = warning_;
                            break;
                        case Warnings.TYPE_EC:
                            isECSet = true;
                            warningEC = warning_;
                            break;
                        case Warnings.TYPE_SALINITY:
                            warningSalinity = warning_;
                            break;
                        case Warnings.TYPE_TEMPC:
                            isTempSet = true;
                            warningTempC = warning_;
                            warningTempF = new Warnings(
                                    Warnings.TYPE_TEMPC,
                                    warning_.getWaningverylow(),
                                    warning_.getWarninglow(),
                                    warning_.getWarninghigh(),
                                    warning_.getWarningveryhigh());
                            warningTempF.DegreeCelsius2Fahrenheit();
                            break;
                        case Warnings.TYPE_TEMPF:
                            isTempSet = true;
                            warningTempF = warning_;
                            warningTempC = new Warnings(
                                    Warnings.TYPE_TEMPF,
                                    warning_.getWaningverylow(),
                                    warning_.getWarninglow(),
                                    warning_.getWarninghigh(),
                                    warning_.getWarningveryhigh());
                            warningTempC.Fahrenheit2DegreeCelsius();
                            break;
                        }
                    }
                }
            }
        }
        // Salinity always passes TYPE_SALINITY, so it uses the base warning unless the zone
        // supplies one.
        moistureDisplayWarningView.resetTextEffect(warningMoisture, isMoistureSet ? Warnings.TYPE_MOISTURE : Warnings.TYPE_ILLEGAL, moistuer);
        ec_displaywarningview.resetTextEffect(warningEC, isECSet ? Warnings.TYPE_EC : Warnings.TYPE_ILLEGAL, ec);
        if (ShareprefrenceTool.isSelectC(mActivity)) {
            tempDisplayWarningView.resetTextEffect(warningTempC, isTempSet ? Warnings.TYPE_TEMPC : Warnings.TYPE_ILLEGAL, tempc);
        } else {
            tempDisplayWarningView.resetTextEffect(warningTempF, isTempSet ? Warnings.TYPE_TEMPF : Warnings.TYPE_ILLEGAL, tempf);
        }
        salinityDisplayWarningView.resetTextEffect(warningSalinity, Warnings.TYPE_SALINITY, salinityIndex);
    }

    /**
     * Reacts to socket answers by tag: 101 sends SN, 102 sends ST, 104 and 105 close the loading
     * dialog, 106 sends T0, and 107 carries a reading. A reading is accepted only while the
     * loading dialog is showing and only with at least nine comma fields. It is then posted to
     * mHandler, not handled here.
     */
    @Override
    public void onEcoSocketDidReceiveData(String data_, String TAG) {
        if (data_ != null) {
            data_ = data_.trim();
        }
        if (TAG.equals("101")) {
            EcoSocket.SEND_SN();
        } else if (TAG.equals("102")) {
            EcoSocket.SEND_ST();
        } else if (TAG.equals("104") || TAG.equals("105")) {
            setLoading(false);
        } else if (TAG.equals("106")) {
            EcoSocket.SEND_T0();
        } else if (TAG.equals("107")) {
            // Closing the dialog with back drops any late reading, leaving only the sample label
            // reset.
            if (loadingDialog.isShowing()) {
                setLoading(false);
                // The first three characters are cut off before splitting; for the other tags the
                // data is unused.
                data_ = data_.substring(3);
                String[] subs = data_.split("[,]");
                if (subs.length >= 9) {
                    this.data = data_;
                    mHandler.sendEmptyMessage(CODE_DATA);
                    btn_sample.setText(getString(R.string.sample));
                    btn_sample.setTextSize(24);
                }
            } else
                btn_sample.setText(getString(R.string.sample));
        }
    }

    @Override
    public void onEcoSocketError(int errorCode, String errorInfo, String TAG) {
        // The sample button is reset before the finishing check, so it is reset even when no
        // dialog follows.
        btn_sample.setText(getString(R.string.sample));
        btn_sample.setTextSize(24);
        if (isFinishing() || mActivity == null) {
            return;
        }
        setLoading(false);
        showMessageDialog(errorInfo);
    }

    /**
     * Keeps the newest non-null phone fix; a null update leaves the previous one in place.
     */
    @Override
    public void onGpsChanged(android.location.Location location) {
        if (location != null) {
            point = location;
        }
    }

    @Override
    public void onInChina(android.location.Location location) {
    }

    @Override
    protected void onDestroy() {
        PogoWifiApplication.getInstance().setConnect(false);
        // Dropping pending messages keeps handleMessage from running on views after destroy.
        mHandler.removeCallbacksAndMessages(null);
        Gps.getInstance(mActivity).unregisterListener(this);
        if (receiveBroadCast != null) {
            unregisterReceiver(receiveBroadCast);
        }
        super.onDestroy();
    }

    /**
     * Shows the current zone and data-set number when the notification view is tapped.
     */
    @Override
    public void onNotifivationClicked() {
        Toast.makeText(mActivity,
                currentZone.getZonename() + " dataset is " + currentdataSet,
                Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent intent) {
        switch (requestCode) {
        case REQUEST_SELECT_ZONE:
            // This runs whatever the result code; changeZoneAndLocation compares
            // PogoWifiApplication's selection with the current one.
            changeZoneAndLocation();
            break;
        case REQUEST_CODE_DATASET:
            if (resultCode == RESULT_OK && intent != null) {
                int selected = intent.getExtras().getInt(
                        "zone_dataset_selected");
                // Only a positive set number different from the current one reloads the displays
                // through regstAVG.
                if (selected > 0 && selected != currentdataSet) {
                    initDataSetButtonText(selected);
                    regstAVG();
                }
            }
            break;

        // Crop result. On success the returned path is used. On cancel, a file already written at
        // tempImagePath is still used when CropImage.isSelecteImage is set.
        case 1:
            if (resultCode == RESULT_OK) {
                String s = intent.getExtras().getString("image-path");
                resetImageName(s);
            } else if (resultCode == RESULT_CANCELED) {
                if (CropImage.isSelecteImage
                        && !TextUtils.isEmpty(tempImagePath)) {
                    File file = new File(tempImagePath);
                    if (file.exists()) {
                        resetImageName(tempImagePath);
                    }
                }
            }
            // The camera icon shows as selected exactly when a photo name is waiting for the next
            // save.
            cameraImageView.setSelected(!TextUtils.isEmpty(photoFileName));
            tempImagePath = "";
            break;
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    private void changeZoneAndLocation() {
        // Acts only when a selected zone exists and its zone name or location name differs from
        // the current ones.
        if (PogoWifiApplication.selectZone != null
                && (currentZone == null
                        || !currentZone.getZonename().equals(
                                PogoWifiApplication.selectZone.getZonename()) || !currentLocation
                        .getLocationname().equals(
                                PogoWifiApplication.selectLocation
                                        .getLocationname()))) {
            currentZone = PogoWifiApplication.selectZone;
            tv_zone_name.setText(getResources().getString(R.string.title_zone)
                    + currentZone.getZonename());
            currentLocation = PogoWifiApplication.selectLocation;
            tv_loc_name.setText(getString(R.string.title_loc)
                    + currentLocation.getLocationname());
            // Save stays off until a reading arrives for the new zone.
            btn_save.setEnabled(false);
            // initSetButton may reset all sets for a new day. It must run before regstAVG, which
            // loads values for the currentdataSet it leads to.
            initDataSetButtonText(initSetButton());
            regstAVG();
            datasetNotificationView.initText(currentZone.getZonename()
                    + " \n Data Set " + currentdataSet);
            datasetNotificationView.hideOrShow(true);
            // For "Others", which saveData never counts, the counter is hidden; for other zones it
            // shows the count regstAVG restored.
            if ("Others".endsWith(currentZone.getZonename())) {
                tv_counter.setVisibility(View.GONE);
            } else {
                tv_counter.setText("" + counter);
            }
        }
    }

    /**
     * Reloads the current zone and set. It clears the displays, shows the stored last values and
     * averages and the count when a DataSetAVG exists, and refills the value lists from the saved
     * Data rows. The lists then hold only saved readings, so the next reading is appended.
     */
    private void regstAVG() {
        resetTextView();
        dataSetAVG = DataSetAVGDao.getInstance(mActivity).findDataSetAVGById(
                currentZone.getId(), currentdataSet);
        ArrayList<Data> curDatas = DataDao.getInstance(mActivity)
                .findDataByid(currentZone.getId(), currentdataSet);
        if (dataSetAVG != null) {
            checkWarningSet(dataSetAVG.getLasttempc(),
                    dataSetAVG.getLasttempf(), dataSetAVG.getLastbuik(),
                    dataSetAVG.getLastmoisture(), dataSetAVG.getLastSalinity());
            moistureDisplayWarningView.setAVGText(String.format("%.2f",
                    dataSetAVG.getMoistureAvg()) + " ");
            ec_displaywarningview.setAVGText(String.format("%.2f",
                    dataSetAVG.getBuikAvg()) + " ");
            if (ShareprefrenceTool.isSelectC(mActivity)) {
                tempDisplayWarningView.setAVGText(String.format("%.2f",
                        dataSetAVG.getTempcAvg()) + " ");
            } else {
                tempDisplayWarningView.setAVGText(String.format("%.2f",
                        dataSetAVG.getTempfAvg()) + " ");
            }
            salinityDisplayWarningView.setAVGText(String.format("%.2f",
                    dataSetAVG.getSalinityAvg()) + " ");
            counter = dataSetAVG.getCount();
            tv_counter.setText("" + counter);
            tv_counter.setVisibility(View.VISIBLE);
        }
        // The lists are cleared even when no rows are found, so a new set starts its averages from
        // nothing.
        moistures.clear();
        bulks.clear();
        tempCs.clear();
        tempFs.clear();
        salinities.clear();
        isReadingSaved = true;
        if (curDatas != null) {
            // Saved strings were written with points and no minus signs, so parseFloat reads them
            // back; moisture and ectc come back already scaled.
            for (Data data : curDatas) {
                moistures.add(Float.parseFloat(data.getMoisture()));
                bulks.add(Float.parseFloat(data.getEctc()));
                tempCs.add(Float.parseFloat(data.getTempC()));
                tempFs.add(Float.parseFloat(data.getTempF()));
                salinities.add(Float.parseFloat(data.getSalinity()));
            }
        }
    }

    /**
     * Keeps the file name as photoFileName. A path with "/" (or without ".") gives its last
     * segment if that has a dot, so "/sd/img/P1-9.jpg" gives "P1-9.jpg" and is added to the
     * gallery. A bare "P1-9.jpg" is kept as is, and "abc" is ignored.
     */
    private void resetImageName(String path) {
        if (!TextUtils.isEmpty(path)) {
            if (path.contains("/") || !path.contains(".")) {
                int position = path.lastIndexOf("/");
                if (position + 1 != path.length()) {
                    String result = path.substring(position + 1);
                    if (result.contains(".")) {
                        photoFileName = result;
                        saveImage2System(photoFileName);
                    }
                }
            } else {
                photoFileName = path;
            }
        }
    }

    /**
     * Decodes the photo from the app image directory and inserts it into MediaStore. From KitKat
     * on it scans the storage root; earlier it shows the URL and sends a media-mounted broadcast.
     * Nothing happens when the file cannot be decoded.
     */
    private void saveImage2System(String fileName) {
        Bitmap bitmap = BitmapFactory.decodeFile(UtilTool.getSDPath()
                + UtilTool.POGO_IMAGE + fileName);
        if (bitmap != null) {
            String url = MediaStore.Images.Media.insertImage(mActivity.getContentResolver(), bitmap, fileName, "");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                MediaScannerConnection.scanFile(this, new String[] {
                        Environment.getExternalStorageDirectory().toString() }, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            public void onScanCompleted(String path, Uri uri) {
                                Log.e("ExternalStorage", "Scanned " + path + ":");
                                Log.e("ExternalStorage", "-> uri=" + uri);
                            }
                        });
            } else {
                Toast.makeText(mActivity, "url--" + url, Toast.LENGTH_SHORT).show();
                mActivity.sendBroadcast(
                        new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
            }
        }
    }

    private void receiveBroadCast() {
        receiveBroadCast = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // GPSaction broadcasts switch the screen to PogoWifiApplication's GPS values
                // unless the user chose phone location or updates are paused.
                if (!fromChooseLoc && isRefreshGps) {
                    isPogo = true;
                    btn_gps.setChecked(true);
                    btn_gps.setText("");
                    gpsImg.setVisibility(View.VISIBLE);
                    pogoText.setVisibility(View.VISIBLE);
                    gpsImg.setBackgroundResource(R.mipmap.gps_icon);
                    gpsLayout.setVisibility(View.VISIBLE);
                    circleImageView.clearAnimation();
                    circleImageView.setVisibility(View.GONE);
                    circleImageView1.clearAnimation();
                    circleImageView1.setVisibility(View.GONE);
                    gpsButsLayout.setVisibility(View.GONE);
                    setGpsText(PogoWifiApplication.latitude,
                            PogoWifiApplication.longitude,
                            PogoWifiApplication.satelliteNum);
                }
            }
        };
        // The receiver is registered here and unregistered in onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction("GPSaction");
        registerReceiver(receiveBroadCast, filter);
    }

    /**
     * Writes six-digit coordinates through Gps.getDouble and always shows the satellite count;
     * phone-location callers hide it again afterwards.
     */
    private void setGpsText(double latitude2, double longitude2,
            int satelliteNum2) {
        latTv.setText(LAT + Gps.getDouble(latitude2, 6));
        lonTv.setText(LOG + Gps.getDouble(longitude2, 6));
        satelliteTv.setVisibility(View.VISIBLE);
        satelliteTv.setText((satelliteNum2) + "");
    }

    /**
     * Prepares the screen and asks for a reading. Only a manual sample switches the buttons to
     * save mode. The loading dialog shown here must still be up when tag 107 arrives, or the
     * reading is dropped.
     */
    private void sample() {
        if (!autoSave) {
            btn_save.setText(getString(R.string.save));
            btn_spec.setVisibility(View.VISIBLE);
        }
        cameraImageView.setVisibility(View.VISIBLE);
        btn_sample.setText(getResources().getString(R.string.sampling));
        btn_sample.setTextSize(20);
        setLoading(true);
        // PogoWifiApplication's GPS is used only when both isPogo and isHasGps hold; otherwise a
        // fresh phone fix is read, or zeros when there is none.
        if (isPogo && PogoWifiApplication.isHasGps) {// use POGO Gps
            latitude = PogoWifiApplication.latitude;
            longitude = PogoWifiApplication.longitude;
            satelliteNum = PogoWifiApplication.satelliteNum;
            setGpsText(latitude, longitude, satelliteNum);
        } else {
            point = Gps.getInstance(mActivity).getLocation();
            if (point != null) {
                latitude = point.getLatitude();
                longitude = point.getLongitude();
                shendu = point.getAltitude();
                satelliteNum = point.getExtras() != null ? point.getExtras()
                        .getInt("satellites") : 0;
            } else {
                latitude = 0;
                longitude = 0;
                shendu = 0;
                satelliteNum = 0;
            }
            setGpsText(latitude, longitude, satelliteNum);
            satelliteTv.setVisibility(View.GONE);
        }
        EcoSocket.SEND_TR();
    }

    /**
     * Salinity index is ec / moisture × 100, passed through Gps.getDouble with 2 digits. Moisture
     * 25 and ec 5 give 20. It is 0 when moisture is 0 or the quotient is 0.
     */
    private float calculateSalinity(float moisture, float ec) {
        float salinityIndex = 0;
        if (moisture != 0) {
            if (ec / moisture != 0)
                salinityIndex = (float) Gps
                        .getDouble((ec / moisture) * 100f, 2);
        }
        return salinityIndex;
    }

    /**
     * Shows an average with two decimals and a trailing space, the same format saveData and
     * regstAVG use.
     */
    private void setAvgText(DisplayWarningView displayWarningView, float avg) {
        displayWarningView
                .setAVGText(String.format("%.2f", avg) + " ");
    }
}
