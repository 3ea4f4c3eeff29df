/*
 * Runs a soil-sampling screen. A reading requested over EcoSocket arrives as a comma-separated
 * line and is parsed on mHandler, then checked against the current zone's warning thresholds.
 * Depending on the auto-save checkbox, it is either saved at once or held until the user saves it.
 * Saved readings go to DataDao under the selected zone and numbered data set, after which per-set
 * averages are recomputed into DataSetAVG and the list is reloaded. Data set numbers restart at 1
 * on a new day, and a save more than 15 minutes after the set's last save asks whether to start a
 * new set. The selected zone is shared with other screens through PogoWifiApplication.selectZone.
 */
package com.dallelin.pogowifi.control.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.ForeignCollection;
import com.dallelin.pogowifi.AppCahe;
import com.dallelin.pogowifi.PogoWifiApplication;
import com.dallelin.pogowifi.R;
import com.dallelin.pogowifi.control.main.ui.ChangeDataSetNotificationView;
import com.dallelin.pogowifi.control.main.ui.DisplayWarningView;
import com.dallelin.pogowifi.control.menu.ui.DataAdapter;
import com.dallelin.pogowifi.db.dao.DataDao;
import com.dallelin.pogowifi.db.dao.DataSetAVGDao;
import com.dallelin.pogowifi.db.dao.DataSetDao;
import com.dallelin.pogowifi.db.dao.ZoneDao;
import com.dallelin.pogowifi.db.model.Course;
import com.dallelin.pogowifi.db.model.Data;
import com.dallelin.pogowifi.db.model.DataSet;
import com.dallelin.pogowifi.db.model.DataSetAVG;
import com.dallelin.pogowifi.db.model.Warnings;
import com.dallelin.pogowifi.db.model.Zone;
import com.dallelin.pogowifi.device.EcoSocket;
import com.dallelin.pogowifi.dialog.InverseDialog;
import com.dallelin.pogowifi.dialog.MessageDialog;
import com.dallelin.pogowifi.util.DateUtil;
import com.dallelin.pogowifi.util.Gps;
import com.dallelin.pogowifi.util.ShareprefrenceTool;
import com.dallelin.pogowifi.util.SystemUtil;
import com.dallelin.pogowifi.util.UnitConverter;
import com.dallelin.pogowifi.util.UtilTool;
import com.dallelin.pogowifi.view.popup.DataMenuPopup;
import com.dallelin.pogowifi.view.popup.SelectDataSetPopup;
import com.dallelin.pogowifi.view.popup.SelectZonePopup;
import com.dallelin.pogowifi.view.popup.SelectZoneTypePopup;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class SamplingFragment extends Fragment implements EcoSocket.OnReceiveDataListener, View.OnClickListener, ChangeDataSetNotificationView.IOnDataSetChangeNotificationClickListener, CompoundButton.OnCheckedChangeListener, Gps.OnGpsListener, SelectZonePopup.zoneSelectClickListener, SelectZoneTypePopup.ZoneTypeSelectClickListener, AdapterView.OnItemClickListener, DataMenuPopup.onPopupCheckListener {

    /**
     * Minutes allowed between saves in one data set. Multiplied by 60 * 1000 it gives 900000 ms,
     * and a later save makes saveData ask whether to start a new set.
     */
    private static final int dataSetSwitch = 15;
    /**
     * Message code that tells mHandler to process the reading held in the data field.
     */
    private static final int CODE_DATA = 102;
    private DisplayWarningView ecDisplayWarningView;
    private View views;
    private LinearLayout liner_data;
    private RelativeLayout rela_sampling_title;
    private LinearLayout ll_option;
    /**
     * Reset to -1 by initZoneList, which only rewrites the zone labels while it is still -1.
     */
    private int lastId = -1;
    /**
     * File name of the latest cropped photo. Either saveData stores it in the new row and clears
     * it, or onActivityResult writes it into the selected list row and clears it.
     */
    private String photoFileName;
    /**
     * Full path handed to the crop screen; onActivityResult falls back to this file when the crop
     * is cancelled after an image was selected.
     */
    private String tempImagePath;
    /**
     * Row picked in the list and the target of the memo, photo and delete actions;
     * setOrUpdateDatas sets it back to null on every reload.
     */
    private Data clickData;
    /**
     * Zones offered for selection, rebuilt in place by queryAndSortZone and
     * onSelectZoneTypeCallBack.
     */
    private List<Zone> zones;
    private MessageDialog messageDialog;
    private InverseDialog loadingDialog;
    private DisplayWarningView moistureDisplayWarningView, tempDisplayWarningView;
    private DisplayWarningView salinityDisplayWarningView;
    private ImageView btn_save, btn_memo, btn_sample;
    private ListView lvData;
    private TextView btnDataset, btnAddDataset, tvLocation, tvSatelliteNum;
    private CheckBox autoSaveView;
    /**
     * Zone that new readings, data sets and averages belong to; while it is null, saving only
     * shows a toast and the data set buttons do nothing.
     */
    private Zone currentZone = null;
    /**
     * Prefix text for the data set button, read once in initView from resources.
     */
    private String DATA_SET;
    /**
     * Lets the first onResume only show the notification, while later resumes check whether the
     * zone's data set row still exists.
     */
    private boolean isFirstRun = true;
    /**
     * Coordinates copied from PogoWifiApplication by setGpsViews; saveData stores them with six
     * decimals and dots as separators.
     */
    private double latitude = 0, longitude = 0;
    /**
     * Starts true, so initView hides the manual controls; onCheckedChanged keeps it in step with
     * the checkbox afterwards.
     */
    private boolean autoSave = true;
    private ImageView cameraImageView;
    /**
     * Per-reading series. regstAVG refills them from the stored rows of the current set, and
     * mHandler appends each new reading in display units.
     */
    private ArrayList<Float> moistures, bulks, tempCs, tempFs, salinities;
    private ChangeDataSetNotificationView datasetNotificationView;
    private SelectDataSetPopup dataSetPopup;
    private RelativeLayout rela_gps_count;
    private List<Data> datas;
    private DataAdapter adapter;
    private Data sampleData;
    /**
     * isFirstSave marks that a manual save just hid the save button, so the next sample shows it
     * again; isNewDataSet is raised by the type 2 dialog when the set is older than 15 minutes.
     */
    private boolean isFirstSave = false, isNewDataSet;
    private Dialog disConnectDialog;
    private DataSet dataSet;
    private DataSetAVG dataSetAVG;
    private TextView tv_zone_name;
    private TextView tv_zone_type;
    private LinearLayout memoLayout;
    private Button btnMemoClose, btnMemoDone;
    private EditText etMemo;
    private BroadcastReceiver receiveBroadCast;
    private String memo;
    /**
     * Latest sensor reading with its first three characters cut off, holding at least nine
     * comma-separated fields; mHandler displays it and saveData stores it.
     */
    private String data;
    private int counter;
    /**
     * Data set number that new rows are filed under; changed by setDataSetButtonText, the data set
     * popup and changeZoneAndLocation.
     */
    private int currentdataSet = 1;
    private RelativeLayout rela_data_title;

    /**
     * Hooks this fragment to EcoSocket and Gps and registers the GPS broadcast receiver before
     * building the views. onDestroyView later stops GPS and removes both GPS hooks.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_sampling, null);
        isFirstRun = true;
        EcoSocket.getInstance().lisener = this;
        Gps.getInstance(getActivity()).registerListener(this);
        Gps.getInstance(getActivity()).startGps();
        bindGps();
        initView(view);
        return view;
    }

    /**
     * Picks a starting zone from the current course: the app-wide selection if there is one, else
     * the first zone. It then binds all views and listeners. It ends with
     * setDataSetButtonText(initSetButton()), which can also write to the data set table, as
     * initSetButton does on every call.
     */
    private void initView(View view) {
        Course course = PogoWifiApplication.getInstance().getCourse();
        if (course != null) {
            ZoneDao dao = ZoneDao.getInstance(getActivity());
            List<Zone> zones = dao.findCourseAllZoneById(course.getId());
            if (zones != null && zones.size() > 0) {
                currentZone = PogoWifiApplication.selectZone == null ? zones.get(0) : PogoWifiApplication.selectZone;
            }
        }
        DATA_SET = getResources().getString(R.string.set);
        tv_zone_type = ((TextView) view.findViewById(R.id.tv_zone_type));
        tv_zone_type.setOnClickListener(this);
        rela_sampling_title = (RelativeLayout) view.findViewById(R.id.rela_sampling_title);
        moistureDisplayWarningView = ((DisplayWarningView) view.findViewById(R.id.moisture_displaywarningview));
        ecDisplayWarningView = ((DisplayWarningView) view.findViewById(R.id.ec_displaywarningview));
        tempDisplayWarningView = ((DisplayWarningView) view.findViewById(R.id.temp_displaywarningview));
        salinityDisplayWarningView = ((DisplayWarningView) view.findViewById(R.id.salinity_displaywarningview));
        liner_data = (LinearLayout) view.findViewById(R.id.liner_data);
        views = view.findViewById(R.id.view);
        // set the temp unit to be correct
        if (ShareprefrenceTool.isSelectC(getActivity())) {
            tempDisplayWarningView.setTempUnit(R.string.unit_cn);
        } else {
            tempDisplayWarningView.setTempUnit(R.string.unit_en);
        }
        memoLayout = (LinearLayout) view.findViewById(R.id.memo);
        memoLayout.setVisibility(View.GONE);
        btnMemoClose = (Button) view.findViewById(R.id.btn_memo_close);
        btnMemoClose.setOnClickListener(this);
        btnMemoDone = (Button) view.findViewById(R.id.btn_memo_done);
        btnMemoDone.setOnClickListener(this);
        etMemo = (EditText) view.findViewById(R.id.et_memo);
        btnDataset = ((TextView) view.findViewById(R.id.tv_data_set));
        btnDataset.setOnClickListener(this);
        datasetNotificationView = ((ChangeDataSetNotificationView) view.findViewById(R.id.datachangeNotifiView));
        datasetNotificationView.setOnNoftificationClickListener(this);
        datasetNotificationView.hideOrShow(false);
        btnAddDataset = ((TextView) view.findViewById(R.id.tv_add_data_set));
        btnAddDataset.setOnClickListener(this);
        tvSatelliteNum = ((TextView) view.findViewById(R.id.satellite_num));
        rela_gps_count = (RelativeLayout) view.findViewById(R.id.rela_gps_count);
        tvLocation = (TextView) view.findViewById(R.id.lon);
        setGpsViews();
        btn_sample = ((ImageView) view.findViewById(R.id.btn_sample));
        btn_sample.setOnClickListener(this);
        cameraImageView = ((ImageView) view.findViewById(R.id.cameraImageView));
        cameraImageView.setOnClickListener(this);
        btn_save = ((ImageView) view.findViewById(R.id.btn_save));
        autoSaveView = ((CheckBox) view.findViewById(R.id.cb_auto_save));
        ll_option = (LinearLayout) view.findViewById(R.id.ll_option);
        btn_memo = ((ImageView) view.findViewById(R.id.btn_memo));
        autoSaveView.setOnCheckedChangeListener(this);
        btn_save.setOnClickListener(this);
        rela_data_title = (RelativeLayout) view.findViewById(R.id.rela_data_title);
        // Auto-save starts on, so the manual save button is hidden and the photo and memo buttons
        // are disabled behind a half-transparent black strip until auto-save is turned off.
        if (autoSave) {
            btn_save.setVisibility(View.INVISIBLE);
            ll_option.setBackgroundColor(Color.parseColor("#99000000"));
            cameraImageView.setEnabled(false);
            btn_memo.setEnabled(false);
        }
        btn_memo.setOnClickListener(this);
        moistures = new ArrayList<>();
        bulks = new ArrayList<>();
        tempCs = new ArrayList<>();
        tempFs = new ArrayList<>();
        salinities = new ArrayList<>();
        tv_zone_name = ((TextView) view.findViewById(R.id.tv_zone_name));
        tv_zone_name.setSelected(true);
        tv_zone_name.setOnClickListener(this);
        if (currentZone != null) {
            // The zone's DataSet row is looked up by the zone id.
            dataSet = DataSetDao.getInstance(getActivity()).findDataSetById(currentZone.getId());
        }
        lvData = ((ListView) view.findViewById(R.id.lv_datas));
        lvData.setOnItemClickListener(this);
        setDataSetButtonText(initSetButton());
    }

    /**
     * Marks the app disconnected and finishes the host activity. The check compares the runtime
     * class's simple name, so it holds for this class itself and not for a subclass.
     */
    private void disconnect() {
        PogoWifiApplication.getInstance().setConnect(false);
        String tag = this.getClass().getSimpleName();
        if ("SamplingFragment".equals(tag)) {
            getActivity().finish();
        }
    }


    /**
     * On the first resume, only the notification with course, zone and set is shown. On later
     * resumes, if the zone no longer has a DataSet row, the label is reset to set 1 and the
     * averages are reloaded. The zone list and the data list are rebuilt on every resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        hideKeyBord();
        if (isFirstRun) {
            isFirstRun = false;
            if (currentZone != null) {
                Course course = PogoWifiApplication.getInstance().getCourse();
                String s = course != null ? course.getCoursename() : "";
                datasetNotificationView.initText(s + "\n" + currentZone.getZonename() + " \n Set " + currentdataSet);
                datasetNotificationView.hideOrShow(true);
            }
        } else if (currentZone != null) {
            DataSet dataSets = DataSetDao.getInstance(getActivity()).findDataSetById(currentZone.getId());
            if (dataSets == null) {
                setDataSetButtonText(1);
                regstAVG();
            }
        }
        initZoneList();
        setOrUpdateDatas();
    }

    /**
     * Rebuilds the sorted zone list and makes the app-wide selection the current zone. With no
     * selection it falls back to the first zone and stores that back into
     * PogoWifiApplication.selectZone, so other screens see the same choice.
     */
    private void initZoneList() {
        lastId = -1;
        queryAndSortZone();
        if (zones != null && !zones.isEmpty()) {
            currentZone = PogoWifiApplication.selectZone == null ? zones.get(0) : PogoWifiApplication.selectZone;
            PogoWifiApplication.selectZone = currentZone;
            if (currentZone != null && lastId == -1) {
                tv_zone_name.setText(currentZone.getZonename());
                tv_zone_type.setText(PogoWifiApplication.zoneTypeName);
            }
        }
    }

    /**
     * Records the number as currentdataSet, then shows it on the button. A value of 0 or below is
     * labelled as 1, while currentdataSet keeps the raw value; for example, 0 gives the label
     * DATA_SET + " 1" and currentdataSet 0. The notification text uses currentdataSet.
     */
    private void setDataSetButtonText(int position) {
        setCurrenetDataSet(position);
        if (btnDataset != null && currentZone != null) {
            btnDataset.setText(DATA_SET + " " + (position > 0 ? position : 1));
            Course course = PogoWifiApplication.getInstance().getCourse();
            String s = course != null ? course.getCoursename() : "";
            datasetNotificationView.initText(s + "\n" + currentZone.getZonename() + " \n  Set " + currentdataSet);
            datasetNotificationView.hideOrShow(true);
        }
    }

    /**
     * Requires currentZone to be non-null; each caller checks this first. It clears the displays
     * and loads the stored averages for the zone and the set chosen by initSetButton. It colours
     * the views from the stored last values and shows the averages with one or two decimals.
     * Finally it refills the in-memory series from the stored rows, turning commas into dots
     * first, so "12,5" parses as 12.5.
     */
    private void regstAVG() {
        resetTextView();
        dataSetAVG = DataSetAVGDao.getInstance(getActivity()).findDataSetAVGById(currentZone.getId(), initSetButton());
        ArrayList<Data> datas = DataDao.getInstance(getActivity()).findDataByid(currentZone.getId(), initSetButton());
        if (dataSetAVG != null) {
            this.checkWarningSet(dataSetAVG.getLasttempc(), dataSetAVG.getLasttempf(), dataSetAVG.getLastbuik(), dataSetAVG.getLastmoisture(), dataSetAVG.getLastSalinity());
            moistureDisplayWarningView.setAVGText(String.format("%.1f", dataSetAVG.getMoistureAvg()) + " ");
            ecDisplayWarningView.setAVGText(String.format("%.2f", dataSetAVG.getBuikAvg()) + " ");
            if (ShareprefrenceTool.isSelectC(getActivity())) {
                tempDisplayWarningView.setAVGText(String.format("%.1f", dataSetAVG.getTempcAvg()) + " ");
            } else {
                tempDisplayWarningView.setAVGText(String.format("%.1f", dataSetAVG.getTempfAvg()) + " ");
            }
            salinityDisplayWarningView.setAVGText(String.format("%.2f", dataSetAVG.getSalinityAvg()) + " ");
        }
        moistures.clear();
        bulks.clear();
        tempCs.clear();
        tempFs.clear();
        salinities.clear();
        if (datas != null) {
            for (Data data : datas) {
                moistures.add(Float.parseFloat(data.getMoisture().replace(",", ".").replace("-", ".")));
                bulks.add(Float.parseFloat(data.getEctc().replace(",", ".").replace("-", ".")));
                tempCs.add(Float.parseFloat(data.getTempC().replace(",", ".").replace("-", ".")));
                tempFs.add(Float.parseFloat(data.getTempF().replace(",", ".").replace("-", ".")));
                salinities.add(Float.parseFloat(data.getSalinity().replace(",", ".").replace("-", ".")));
            }
        }
    }

    /**
     * Fills zones from every zone in the database, sorted by name with the first zone named
     * exactly "Others" moved to the end. For example, ["b", "Others", "A"] becomes ["A", "b",
     * "Others"]. String.compareTo is case sensitive, so uppercase names sort before lowercase
     * ones. A null query result leaves zones empty.
     */
    private void queryAndSortZone() {

        List<Zone> data = ZoneDao.getInstance(getActivity()).findCourseAllZone();
        if (zones == null) {
            zones = new ArrayList<>();
        } else {
            zones.clear();
        }
        // take the "Others" zone out so it ends up after the sorted zones
        Zone other = null;
        if (data != null) {
            Iterator<Zone> iterator = data.iterator();
            while (iterator.hasNext()) {
                Zone zone_ = iterator.next();
                if (zone_ != null && zone_.getZonename().equals("Others")) {
                    other = zone_;
                    iterator.remove();
                    break;
                }
            }
            if (data != null && data.size() > 0) {
                Collections.sort(data, new Comparator<Zone>() {
                    @Override
                    public int compare(Zone lhs, Zone rhs) {
                        return lhs.getZonename().compareTo(rhs.getZonename());
                    }
                });
                zones.addAll(data);
            }
            if (other != null) {
                // l equals zones.size() at this point because all of data was just added, so
                // "Others" is appended; with no other zones, l is 0 and it becomes the only entry.
                int l = data.size();
                zones.add(l, other);
            }
        }
    }

    private void setCurrenetDataSet(int dataSetName) {
        currentdataSet = dataSetName;
    }

    /**
     * Clears the four display views and the counter before new averages are painted.
     */
    private void resetTextView() {
        counter = 0;
        moistureDisplayWarningView.reset();
        ecDisplayWarningView.reset();
        tempDisplayWarningView.reset();
        salinityDisplayWarningView.reset();
    }

    /**
     * Each measure starts from its base Warnings and takes the zone's stored Warnings of the
     * matching type instead; if two share a type, the later one wins. A measure without a stored
     * setting is passed TYPE_ILLEGAL as its type. Only the temperature in the unit chosen in
     * preferences is shown, using the matching converted or stored thresholds.
     */
    private void checkWarningSet(float tempc, float tempf, float ec, float moistuer, float salinityIndex) {
        boolean isMoistureSet = false, isECSet = false, isTempCSet = false, isTempFSet = false, isSalinitySet = true;
        // default warnings, replaced by the zone's own settings below
        Warnings warningMoisture = Warnings.createBaseWarnings(Warnings.INDEX_MOISTURE), warningTempC = Warnings.createBaseWarnings(Warnings.INDEX_TEMPC), warningTempF = Warnings.createBaseWarnings(Warnings.INDEX_TEMPF), warningEC = Warnings.createBaseWarnings(Warnings.INDEX_EC);
        Warnings warningSalinity = Warnings.createBaseWarnings(Warnings.INDEX_SALINITY);
        if (currentZone != null) {
            ForeignCollection<Warnings> warnings = currentZone.getWarnings();
            if (warnings != null && warnings.size() > 0) {
                CloseableIterator<Warnings> iterator = warnings.closeableIterator();
                while (iterator.hasNext()) {
                    Warnings warning_ = iterator.next();
                    if (warning_ != null) {
                        String type = warning_.getWarningtype();
                        switch (type) {
                            case Warnings.TYPE_MOISTURE:
                                isMoistureSet = true;
                                warningMoisture = warning_;
                                break;
                            case Warnings.TYPE_EC:
                                warningEC = warning_;
                                isECSet = true;
                                break;
                            // Temperature thresholds are stored in one unit only, so a copy is
                            // converted to the other unit (it keeps the source type, which the
                            // converters check). Both displays get limits from the same setting.
                            case Warnings.TYPE_TEMPC:
                                isTempFSet = true;
                                isTempCSet = true;
                                warningTempC = warning_;
                                warningTempF = new Warnings(Warnings.TYPE_TEMPC, warning_.getWaningverylow(), warning_.getWarninglow(), warning_.getWarninghigh(), warning_.getWarningveryhigh());
                                warningTempF.DegreeCelsius2Fahrenheit();
                                break;
                            case Warnings.TYPE_TEMPF:
                                isTempFSet = true;
                                isTempCSet = true;
                                warningTempF = warning_;
                                warningTempC = new Warnings(Warnings.TYPE_TEMPF, warning_.getWaningverylow(), warning_.getWarninglow(), warning_.getWarninghigh(), warning_.getWarningveryhigh());
                                warningTempC.Fahrenheit2DegreeCelsius();
                                break;
                            case Warnings.TYPE_SALINITY:
                                isSalinitySet = true;
                                warningSalinity = warning_;
                                break;
                            default:
                                break;
                        }
                    }
                }

            }
        }
        moistureDisplayWarningView.resetTextEffect(warningMoisture, isMoistureSet ? Warnings.TYPE_MOISTURE : Warnings.TYPE_ILLEGAL, moistuer);
        ecDisplayWarningView.resetTextEffect(warningEC, isECSet ? Warnings.TYPE_EC : Warnings.TYPE_ILLEGAL, ec);
        // The unit is set again here because the preference may have changed since initView set
        // it.
        if (ShareprefrenceTool.isSelectC(getActivity())) {
            tempDisplayWarningView.setTempUnit(R.string.unit_cn);
            tempDisplayWarningView.resetTextEffect(warningTempC, isTempCSet ? Warnings.TYPE_TEMPC : Warnings.TYPE_ILLEGAL, tempc);
        } else {
            tempDisplayWarningView.setTempUnit(R.string.unit_en);
            tempDisplayWarningView.resetTextEffect(warningTempF, isTempFSet ? Warnings.TYPE_TEMPF : Warnings.TYPE_ILLEGAL, tempf);
        }
        salinityDisplayWarningView.resetTextEffect(warningSalinity, isSalinitySet ? Warnings.TYPE_SALINITY : Warnings.TYPE_ILLEGAL, salinityIndex);
    }

    /**
     * Dispatches socket replies by tag. "101", "102" and "106" each answer by sending the next
     * command (SN, ST, T0). "104" and "105" only close the loading dialog. "107" carries a
     * reading. A reading is accepted only if, after its first three characters are dropped, it
     * splits into at least nine fields; a shorter one leaves the data field unchanged and posts
     * nothing, though the loading dialog is still closed.
     */
    @Override
    public void onEcoSocketDidReceiveData(String data, String tag) {
        if (data != null) {
            data = data.trim();
        }
        if (tag.equals("101")) {
            EcoSocket.SEND_SN();
        } else if (tag.equals("102")) {
            EcoSocket.SEND_ST();
        } else if (tag.equals("104") || tag.equals("105")) {
            setLoading(false);
        } else if (tag.equals("106")) {
            EcoSocket.SEND_T0();
        } else if (tag.equals("107")) {
            setLoading(false);
            data = data.substring(3);
            String[] subs = data.split("[,]");
            if (subs.length >= 9) {
                this.data = data;
                mHandler.sendEmptyMessage(CODE_DATA);
            }
        }
    }

    /**
     * Handler created with only a callback, so it runs on the looper of the thread that built this
     * fragment, and view updates happen there. For CODE_DATA it parses fields 0 to 3, scales
     * moisture by 100 and bulk EC by 10, drops minus signs and appends to the series. For example,
     * "0.253,0.08,21.5,70.7,..." gives moisture 25.3, EC 0.8 and salinity 0.8 / 25.3 * 100, about
     * 3.16. It then colours the views and either saves or enables the manual controls.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case CODE_DATA:
                    if (data != null && !"".equals(data)) {
                        String[] subs = data.split("[,]");
                        float f_moisture = Float.parseFloat(subs[0].replace(",", ".").replace("-","")) * 100;
                        moistures.add(f_moisture);
                        float f_tc = Float.parseFloat(subs[1].replace(",", ".").replace("-","")) * 10;
                        bulks.add(f_tc);
                        float f_tempC = Float.parseFloat(subs[2].replace(",", ".").replace("-",""));
                        tempCs.add(f_tempC);
                        float f_tempF = Float.parseFloat(subs[3].replace(",", ".").replace("-",""));
                        tempFs.add(f_tempF);
                        // check salinity
                        float salinity = calculateSalinity(f_moisture, f_tc);
                        salinities.add(salinity);
                        // set AVG Text
                        if (dataSetAVG != null) {
                            if (!ShareprefrenceTool.isSelectC(getActivity())) {
                                setAvgText(tempDisplayWarningView, String.format("%.1f", dataSetAVG.getTempfAvg()));
                            } else {
                                setAvgText(tempDisplayWarningView, String.format("%.1f", dataSetAVG.getTempcAvg()));
                            }
                        }
                        checkWarningSet(f_tempC, f_tempF, f_tc, f_moisture, salinity);
                        btn_save.setEnabled(true);
                        if (autoSave) {
                            // setGpsViews leaves satelliteNum at 0 on a POGO network without a
                            // satellite fix; then the user is asked before saving. The value -1
                            // (no GPS information) does not block the save.
                            if (satelliteNum == 0) {
                                showDisconnectDialog();
                            } else {
                                saveData();
                            }
                        } else {
                            btn_save.setVisibility(View.VISIBLE);
                            btn_memo.setEnabled(true);
                            cameraImageView.setEnabled(true);
                            ll_option.setBackgroundColor(Color.parseColor("#CCCCCC"));
                        }
                    }
                    break;
                default:
                    break;
            }
            return false;
        }

    });

    /**
     * Errors only close the loading dialog and show the message while the host activity is alive
     * and not finishing.
     */
    @Override
    public void onEcoSocketError(int code, String msg, String tag) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            setLoading(false);
            showMessageDialog(msg);
        }
    }

    /**
     * Returns the data set number for the current zone and keeps the stored row in step with the
     * day. Only the zone's first DataSet is read. If the "pogo_dataset_date" preference already
     * holds today, the stored number is kept. Otherwise today is recorded, every zone's set is
     * reset to 1 by clearAllDataSetConfig, and 1 is used. With no zone, or no DataSet collection,
     * it returns 1 without touching storage.
     */
    private int initSetButton() {
        int set = 1;
        if (currentZone != null) {
            ForeignCollection<DataSet> dataSet = currentZone.getDataSets();
            if (dataSet != null) {
                CloseableIterator<DataSet> iterator = dataSet.closeableIterator();
                DataSet dataset_;
                if (iterator.hasNext()) {
                    dataset_ = iterator.next();
                    if (dataset_ != null) {
                        String today = UtilTool.getCurrentDayYMD();
                        if (today.equals(ShareprefrenceTool.getPre(getActivity(), "pogo_dataset_date"))) {
                            set = dataset_.getDataSet();
                        } else {
                            ShareprefrenceTool.savePre(getActivity(), "pogo_dataset_date", today);
                            clearAllDataSetConfig();
                        }
                        // The chosen number is written back on every call, so even a read of the
                        // number persists the daily reset.
                        dataset_.setDataSet(set);
                        DataSetDao.getInstance(getActivity()).updateDataset(dataset_);
                    }
                } else {
                    // A zone without any DataSet gets a new row numbered 1, after the same daily
                    // reset check.
                    String today = UtilTool.getCurrentDayYMD();
                    if (!today.equals(ShareprefrenceTool.getPre(getActivity(), "pogo_dataset_date"))) {
                        ShareprefrenceTool.savePre(getActivity(), "pogo_dataset_date", today);
                        clearAllDataSetConfig();
                    }
                    dataset_ = new DataSet();
                    dataset_.setZones(currentZone);
                    dataset_.setDataSet(set);
                    DataSetDao.getInstance(getActivity()).insertDataSets(dataset_);
                }
            }
        }
        return set;
    }

    /**
     * Sets every stored data set to number 1 and stamps it with the current time, so the 15-minute
     * check in saveData counts from this reset.
     */
    private void clearAllDataSetConfig() {
        List<DataSet> dataSetConfig = DataSetDao.getInstance(getActivity()).findAllDataSet();
        if (dataSetConfig != null) {
            for (DataSet dataset : dataSetConfig) {
                if (dataset != null) {
                    dataset.setDataSet(1);
                    dataset.setDataSetTime(System.currentTimeMillis());
                    DataSetDao.getInstance(getActivity()).updateDataset(dataset);
                }
            }
        }
    }

    /**
     * The reply comes back through onEcoSocketDidReceiveData, which closes the loading dialog. GPS
     * views are refreshed first so that a save following this reading uses the current coordinates
     * and satellite count.
     */
    private void sample() {
        setLoading(true);
        setGpsViews();
        EcoSocket.SEND_TR();
    }

    /**
     * The loading dialog is created once and reused; its dismiss callback does nothing.
     */
    private void setLoading(boolean visible) {
        if (visible) {
            if (loadingDialog == null) {
                loadingDialog = new InverseDialog(getActivity(), true);
                loadingDialog.setCallBack(new InverseDialog.DismissCallBack() {
                    @Override
                    public void dissmiss() {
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

    @Override
    public void onNotifivationClicked() {

    }

    /**
     * One MessageDialog is created lazily and reused for every error message.
     */
    private void showMessageDialog(CharSequence s) {
        if (messageDialog == null) {
            messageDialog = new MessageDialog(getActivity(), true);
        }
        messageDialog.show(s);
    }

    /**
     * Turning auto-save on hides the manual controls at once. Turning it off shows them only after
     * a reading has arrived, since the data field is still null before that.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        autoSave = isChecked;
        if (autoSave) {
            btn_save.setVisibility(View.INVISIBLE);
            btn_memo.setEnabled(false);
            cameraImageView.setEnabled(false);
            ll_option.setBackgroundColor(Color.parseColor("#99000000"));
        } else {
            if (data != null) {
                btn_save.setVisibility(View.VISIBLE);
                btn_memo.setEnabled(true);
                cameraImageView.setEnabled(true);
                ll_option.setBackgroundColor(Color.parseColor("#CCCCCC"));
            }
        }
    }

    /**
     * Builds a Data row from the reading in the data field, which must hold at least nine fields.
     * Moisture and the two conductivities are scaled and formatted with two decimals; for example,
     * "0.253" becomes "25.30". String.format uses the default locale and may give "25,30", which
     * the replace turns back into "25.30". Salinity is recomputed from the raw first two fields.
     * The row is inserted here, or by the type 3 dialog when the set's last save is too old.
     */
    private void saveData() {
        if (currentZone == null) {
            Toast.makeText(getActivity(), "Please select a zone", Toast.LENGTH_SHORT).show();
        } else {
            String date = UtilTool.getCurrentDate();
            String[] subs = data.split("[,]");
            String moisture = String.format("%.2f", Float.parseFloat(subs[0]) * 100).replace(",", ".").replace("-","");
            String conductivityTC = String.format("%.2f", Float.parseFloat(subs[1]) * 10).replace(",", ".").replace("-","");
            String tempC = subs[2].replace(",", ".").replace("-","");
            String tempF = subs[3].replace(",", ".").replace("-","");
            String conductivity = String.format("%.2f", Float.parseFloat(subs[4]) * 10).replace(",", ".").replace("-","");
            String realDielectric = subs[5].replace(",", ".").replace("-","");
            String imagDielectric = subs[6].replace(",", ".").replace("-","");
            String realDielectricTC = subs[7].replace(",", ".").replace("-","");
            String imagDielectricTC = subs[8].replace(",", ".").replace("-","");
            sampleData = new Data();
            sampleData.setSalinity(String.format("%.2f", calculateSalinity(Float.parseFloat(subs[0]) * 100, Float.parseFloat(subs[1]) * 10)));
            sampleData.setEctc(conductivityTC);
            sampleData.setEc(conductivity);
            sampleData.setImaginarydielectric(imagDielectric);
            sampleData.setImaginarydielectrictc(imagDielectricTC);
            sampleData.setLatitude((Gps.getDouble(latitude, 6) + "").replace(",", "."));
            sampleData.setLongitude((Gps.getDouble(longitude, 6) + "").replace(",", "."));
            // Tabs, line breaks and double quotes become spaces so the memo stays on one line
            // without quotes; a non-empty memo also clears the editor.
            memo = this.etMemo.getText().toString().replaceAll("[\\t\\n\\r]", " ").replaceAll("\"", " ");
            if (!TextUtils.isEmpty(memo)) {
                sampleData.setMemo(memo);
                etMemo.setText("");
                memo = null;
            }
            sampleData.setMoisture(moisture);
            sampleData.setRealdielectric(realDielectric);
            sampleData.setRealdielectrictc(realDielectricTC);
            String ssid = UtilTool.getWifiSSID(getActivity());
            if (TextUtils.isEmpty(ssid)) {
                ssid = "";
            }
            sampleData.setSerial(ssid);
            sampleData.setSoiltype(PogoWifiApplication.getInstance().getSoilType());
            sampleData.setTempC(tempC);
            sampleData.setTempF(tempF);
            sampleData.setDataSet(currentdataSet + "");
            sampleData.setTime(date);

            // A current course and stored login info are required here; the row records course id
            // and name, user id and zone.
            sampleData.setCourseId(PogoWifiApplication.getInstance().getCourse().getId());
            sampleData.setCourse(PogoWifiApplication.getInstance().getCourse().getCoursename());
            sampleData.setUserId(AppCahe.getLoginInfo(getActivity()).getUser_id());
            sampleData.setZoneId(currentZone.getId());
            // A pending photo name is used once and then cleared, so the next reading starts
            // without a photo.
            sampleData.setImageName(TextUtils.isEmpty(photoFileName) ? "" : photoFileName);
            photoFileName = "";
            sampleData.setZone(currentZone == null ? "" : currentZone.getZonename());
            dataSet = DataSetDao.getInstance(getActivity()).findDataSetById(currentZone.getId());
            boolean cloudAfter = ShareprefrenceTool.getBooleanPre(getActivity(), "CloudAfter");
            // With a set last saved 16 minutes ago, 16 > 15 and the type 3 dialog decides whether
            // to keep the set or start a new one; sampleData is then inserted by the dialog, not
            // here. A time of 0 skips the check.
            if (dataSet != null && dataSet.getDataSetTime() != 0 && (System.currentTimeMillis() - dataSet.getDataSetTime()) > dataSetSwitch * 60 * 1000 && !cloudAfter) {
                showDisconnectDialog(3);
            } else {
                // A true "CloudAfter" preference lets this one save skip the 15-minute check; it
                // is cleared so later saves are checked again.
                if (cloudAfter) {
                    ShareprefrenceTool.saveBooleanPre(getActivity(), "CloudAfter", false);
                }
                if (dataSet == null) {
                    dataSet = new DataSet(currentdataSet);
                    dataSet.setZones(currentZone);
                    DataSetDao.getInstance(getActivity()).insertDataSets(dataSet);
                }
                dataSet.setDataSetTime(System.currentTimeMillis());
                // The set number is recomputed by initSetButton, which also applies a day change;
                // the row keeps the currentdataSet value set above.
                dataSet.setDataSet(initSetButton());
                DataSetDao.getInstance(getActivity()).updateDataset(dataSet);
                DataDao.getInstance(getActivity()).insertData(sampleData);
                memo = null;
                // In manual mode, the controls are hidden again until the next sample arrives.
                if (!autoSave) {
                    isFirstSave = true;
                    btn_save.setVisibility(View.INVISIBLE);
                    btn_memo.setEnabled(false);
                    cameraImageView.setEnabled(false);
                    ll_option.setBackgroundColor(Color.parseColor("#99000000"));
                }
                saveDataSetAvg();
                Toast.makeText(getActivity(), getString(R.string.data_save_success), Toast.LENGTH_SHORT).show();
                setOrUpdateDatas();
            }
        }
    }

    /**
     * Recomputes averages over every stored row of the current zone and currentdataSet and passes
     * a new DataSetAVG object to insertDataSetAVG. The zone named "Others", in any letter case, is
     * skipped, so it gets no averages and its bars stay as they were. An empty field counts as 0
     * but still adds to the count. For example, moistures "20.00" and "30.00" give 25.0.
     */
    private void saveDataSetAvg() {
        if (!"Others".equalsIgnoreCase(currentZone.getZonename())) {
            dataSetAVG = new DataSetAVG();
            dataSetAVG.setZoneid(currentZone.getId());
            dataSetAVG.setDataSet(currentdataSet);
            ArrayList<Data> datas = DataDao.getInstance(getActivity()).findDataByid(currentZone.getId(), currentdataSet);
            // The bars are shown only when the set has rows. With no rows, each average below is
            // 0/0, which is NaN in float arithmetic.
            if (datas.size() > 0) {
                ecDisplayWarningView.showBar();
                moistureDisplayWarningView.showBar();
                salinityDisplayWarningView.showBar();
                tempDisplayWarningView.showBar();
            } else {
                ecDisplayWarningView.hideBar();
                moistureDisplayWarningView.hideBar();
                salinityDisplayWarningView.hideBar();
                tempDisplayWarningView.hideBar();
            }
            float sum_moisture = 0;
            for (Data m : datas) {
                sum_moisture += (TextUtils.isEmpty(m.getMoisture()) ? 0 : Float.parseFloat(m.getMoisture().replace(",", ".").replace("-","")));
            }
            float avg_moisture = sum_moisture / datas.size();
            dataSetAVG.setMoistureAvg(avg_moisture);
            moistureDisplayWarningView.setAVGText("" + String.format("%.1f", avg_moisture));
            float sum_bulk = 0;
            for (Data m : datas) {
                sum_bulk += (TextUtils.isEmpty(m.getEctc()) ? 0 : Float.parseFloat(m.getEctc().replace(",", ".").replace("-","")));
            }
            float avg_bluk = sum_bulk / datas.size();
            dataSetAVG.setBuikAvg(avg_bluk);
            ecDisplayWarningView.setAVGText("" + String.format("%.2f", avg_bluk));
            float sum_tempC = 0;
            for (Data c : datas) {
                sum_tempC += (TextUtils.isEmpty(c.getTempC()) ? 0 : Float.parseFloat(c.getTempC()));
            }
            float avg_tempC = sum_tempC / datas.size();
            dataSetAVG.setTempcAvg(avg_tempC);
            float sum_tempF = 0;
            for (Data f : datas) {
                sum_tempF += (TextUtils.isEmpty(f.getTempF()) ? 0 : Float.parseFloat(f.getTempF()));
            }
            float avg_tempF = sum_tempF / datas.size();
            dataSetAVG.setTempfAvg(avg_tempF);
            if (ShareprefrenceTool.isSelectC(getActivity())) {
                this.setAvgText(this.tempDisplayWarningView, String.format("%.1f", avg_tempC));
            } else {
                this.setAvgText(this.tempDisplayWarningView, String.format("%.1f", avg_tempF));
            }
            float sum_salinity = 0;
            for (Data s : datas) {
                sum_salinity += (TextUtils.isEmpty(s.getSalinity()) ? 0 : Float.parseFloat(s.getSalinity().replace(",", ".").replace("-","")));
            }
            float avg_salinity = sum_salinity / datas.size();
            dataSetAVG.setSalinityAvg(avg_salinity);
            salinityDisplayWarningView.setAVGText("" + String.format("%.2f", avg_salinity));
            // The latest values are read back from each view's getAlphaText(), after removing
            // minus signs and turning commas into dots.
            dataSetAVG.setLastmoisture(Float.parseFloat(moistureDisplayWarningView.getAlphaText().replace(",", ".").replace("-","")));
            dataSetAVG.setLastbuik(Float.parseFloat(ecDisplayWarningView.getAlphaText().replace(",", ".").replace("-","")));
            // Only the temperature in the displayed unit is read back; the other unit is derived
            // from it through UnitConverter.
            if (ShareprefrenceTool.isSelectC(getActivity())) {
                dataSetAVG.setLasttempc(Float.parseFloat(tempDisplayWarningView.getAlphaText().replace(",", ".").replace("-","")));
                dataSetAVG.setLasttempf(UnitConverter.c2f(dataSetAVG.getLasttempc()));
            } else {
                dataSetAVG.setLasttempf(Float.parseFloat(tempDisplayWarningView.getAlphaText().replace(",", ".").replace("-","")));
                dataSetAVG.setLasttempc(UnitConverter.f2c(dataSetAVG.getLasttempf()));
            }
            dataSetAVG.setLastSalinity(Float.parseFloat(salinityDisplayWarningView.getAlphaText().replace(",", ".").replace("-","")));
            // The count includes rows whose fields were empty and were counted as 0.
            dataSetAVG.setCount(datas.size());
            DataSetAVGDao.getInstance(getActivity()).insertDataSetAVG(dataSetAVG);
        }
    }

    @Override
    public void onClick(View v) {
        // Every click in the layout and both memo buttons end up here, keyed by view id.
        switch (v.getId()) {
            case R.id.btn_save:
                // A save first checks for a zero satellite count, which asks for confirmation
                // before anything is stored.
                if (satelliteNum == 0) {
                    showDisconnectDialog();
                } else {
                    // With auto-save on, this button requests a new sample, whose reply is saved
                    // by mHandler; in manual mode it saves only once a series holds values.
                    if (autoSave) {
                        sample();
                    } else {
                        if (moistures.size() > 0) {
                            saveData();
                        }
                    }
                }
                break;
            case R.id.tv_zone_name:
                SelectZonePopup popup = new SelectZonePopup(getActivity());
                popup.showAsDropDown(rela_sampling_title);
                popup.setZoneSelectClickListener(this);
                break;
            case R.id.btn_sample:
                // After a manual save has hidden the save button, the next sample brings it back.
                if (!autoSave && isFirstSave) {
                    btn_save.setVisibility(View.VISIBLE);
                    isFirstSave = false;
                }
                sample();
                break;
            case R.id.cameraImageView:
                takePhoto();
                break;
            case R.id.btn_memo:
                memoLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_zone_type:
                SelectZoneTypePopup zoneTypePopup = new SelectZoneTypePopup(getActivity(), 1);
                zoneTypePopup.showAsDropDown(rela_sampling_title);
                zoneTypePopup.setZoneSelectClickListener(this);
                break;
            case R.id.tv_data_set:
                if (currentZone != null) {
                    // The data set popup is built once; later openings only pass the current
                    // number. Picking a set reloads the list for it, and the label then uses the
                    // R.string.dataset prefix instead of DATA_SET.
                    if (dataSetPopup == null) {
                        dataSetPopup = new SelectDataSetPopup(getActivity(), currentZone.getId(), currentdataSet);
                        dataSetPopup.setSelectListener(new SelectDataSetPopup.SelectListener() {
                            @Override
                            public void onSelectCallBack(int dataset) {
                                currentdataSet = dataset;
                                setDataSetButtonText(dataset);
                                btnDataset.setText(getString(R.string.dataset) + " " + dataset);
                                setOrUpdateDatas();
                            }
                        });
                    } else {
                        dataSetPopup.updateData(currentdataSet);
                    }
                    dataSetPopup.showAsDropDown(rela_sampling_title);
                }
                break;
            case R.id.tv_add_data_set:
                if (currentZone != null) {
                    // Adds one to the zone's stored set number; for example, set 3 becomes 4. A
                    // missing row is first created as 1, so the first press gives 2. The set time
                    // is not changed here.
                    DataSet dataSets = DataSetDao.getInstance(getActivity()).findDataSetById(currentZone.getId());
                    if (dataSets == null) {
                        dataSets = new DataSet(1);
                        dataSets.setZones(currentZone);
                        DataSetDao.getInstance(getActivity()).insertDataSets(dataSets);
                    }
                    int set = dataSets.getDataSet() + 1;
                    dataSets.setDataSet(set);
                    DataSetDao.getInstance(getActivity()).updateDataset(dataSets);
                    setDataSetButtonText(set);
                    if (dataSetPopup != null)
                        dataSetPopup.updateData(set);
                }
                break;
            case R.id.btn_memo_close:
                etMemo.setText("");
                memoLayout.setVisibility(View.GONE);
                break;
            case R.id.btn_memo_done:
                SystemUtil.closeInput(getActivity());
                // The memo applies only to a row picked in the list, because saveData reads the
                // editor itself for a new reading. An empty memo leaves the row's memo as it was,
                // but the row is still updated and the list reloaded.
                if (clickData != null) {
                    memo = this.etMemo.getText().toString().replaceAll("[\\t\\n\\r]", " ").replaceAll("\"", " ");
                    if (!TextUtils.isEmpty(memo)) {
                        clickData.setMemo(memo);
                        etMemo.setText("");
                        memo = null;
                    }
                    DataDao.getInstance(getActivity()).updateData(clickData);
                    setOrUpdateDatas();
                }
                memoLayout.setVisibility(View.GONE);
                break;
            default:
                break;
        }

    }

    private void setAvgText(DisplayWarningView displayWarningView, String avg) {
        displayWarningView.setAVGText(avg);
    }

    /**
     * Prepares a photo file and opens the crop screen, but only when an SD path exists and both
     * the app folder and its image folder exist. The name is "P", the SSID without "POGO ", a
     * dash, the current milliseconds and ".jpg", with spaces turned into underscores. For example,
     * SSID "POGO 12" gives "P12-<millis>.jpg". If photoFileName is already set, the crop path uses
     * that name instead.
     */
    private void takePhoto() {
        String sd = UtilTool.getSDPath();
        if (!TextUtils.isEmpty(sd)) {
            String pogowifi = sd + UtilTool.POGO_PATH;
            if (UtilTool.isDirExist(pogowifi)) {
                String pogoimage = sd + UtilTool.POGO_IMAGE;
                if (UtilTool.isDirExist(pogoimage)) {
                    String ssid = UtilTool.getWifiSSID(getActivity());
                    if (TextUtils.isEmpty(ssid)) {
                        ssid = "";
                    } else {
                        ssid = ssid.replace("POGO ", "");
                    }
                    StringBuffer fileName = new StringBuffer().append("P").append(ssid).append("-").append(System.currentTimeMillis()).append(".jpg");
                    File f = new File(pogoimage + fileName.toString().replace(" ", "_"));
                    if (!f.exists()) {
                        try {
                            f.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    tempImagePath = pogoimage + (TextUtils.isEmpty(photoFileName) ? fileName.toString().replace(" ", "_") : photoFileName);
                    startCropImage(tempImagePath);
                }
            }
        }
    }

    /**
     * Salinity index is ec / moisture * 100, rounded through Gps.getDouble to 2 places. For
     * example, moisture 25 and EC 0.8 give 3.2. Zero moisture, or a zero ratio, returns 0 and
     * avoids dividing by zero.
     */
    private float calculateSalinity(float moisture, float ec) {
        float salinityIndex = 0;
        if (moisture != 0 && (ec / moisture) != 0)
            salinityIndex = (float) Gps.getDouble(ec / moisture * 100, 2);
        return salinityIndex;
    }

    /**
     * Confirmation dialog with four modes. Type 1 asks to disconnect. Types 2 and 3 ask whether to
     * start a new data set for the pending sampleData. Type 4 asks to delete clickData.
     * isNewDataSet is reset on each call, and only type 2 raises it.
     */
    private void showDisconnectDialog(final int type) {
        isNewDataSet = false;
        disConnectDialog = new Dialog(getActivity(), R.style.dialog);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_user_delete,
                null);
        TextView title = (TextView) view.findViewById(R.id.user_delete_titleTextView);
        if (type == 1) {
            title.setText(getString(R.string.alert_disconnect));
        } else if (type == 2) {
            // Type 2 needs currentZone and its DataSet row. If the last save was within 15
            // minutes, it saves directly and returns without showing the dialog.
            dataSet = DataSetDao.getInstance(getActivity()).findDataSetById(currentZone.getId());
            if ((System.currentTimeMillis() - dataSet.getDataSetTime()) <= dataSetSwitch * 60 * 1000) {
                saveData();
                disConnectDialog.dismiss();
                return;
            }
            title.setText(getResources().getString(R.string.alert_switchdataset,
                    DateUtil.getDateEnglish(dataSet.getDataSetTime())));
            isNewDataSet = true;
        } else if (type == 3) {
            title.setText(getResources().getString(R.string.alert_switchdataset,
                    DateUtil.getDateEnglish(dataSet.getDataSetTime())));
        } else if (type == 4) {
            title.setText("Are you sure to delete this dataset and related data");
        }
        TextView no = (TextView) view.findViewById(R.id.user_delete_noTextView);
        TextView yes = (TextView) view.findViewById(R.id.user_delete_yesTextView);
        // "No" on the new-set question keeps the current set. It stamps the set time, so the
        // question returns only after another 15 minutes, then inserts sampleData and refreshes
        // the averages. For type 4, the dialog is just closed.
        no.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (type == 4) {
                    disConnectDialog.dismiss();
                }
                if (type == 3 || (type == 2 && isNewDataSet)) {
                    dataSet.setDataSetTime(System.currentTimeMillis());
                    DataSetDao.getInstance(getActivity()).updateDataset(dataSet);
                    DataDao.getInstance(getActivity()).insertData(sampleData);
                    memo = null;
                    Toast.makeText(getActivity(), getString(R.string.data_save_success), Toast.LENGTH_SHORT).show();
                    saveDataSetAvg();
                    if (!autoSave) {
                        isFirstSave = true;
                        btn_save.setVisibility(View.INVISIBLE);
                        btn_memo.setEnabled(false);
                        cameraImageView.setEnabled(false);
                        ll_option.setBackgroundColor(Color.parseColor("#99000000"));
                    }
                }
                disConnectDialog.dismiss();
            }

        });

        // "Yes" disconnects for type 1, retries saveData for type 2 when the set is still fresh,
        // and deletes clickData for type 4, recomputing the list and averages. For types 2 and 3
        // with an old set, it starts a new set.
        yes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (type == 1) {
                    disconnect();
                    disConnectDialog.dismiss();
                } else if (type == 2 && !isNewDataSet) {
                    disConnectDialog.dismiss();
                    saveData();
                } else if (type == 4) {
                    DataDao.getInstance(getActivity()).deleteData(clickData);
                    setOrUpdateDatas();
                    saveDataSetAvg();
                    disConnectDialog.dismiss();
                } else if (type == 3 || (type == 2 && isNewDataSet)) {
                    // For example, set 2 becomes 3. setDataSetButtonText also moves currentdataSet
                    // to 3, and sampleData is refiled under 3 before insertion, so the averages
                    // and list then use the new set.
                    dataSet.setDataSet(dataSet.getDataSet() + 1);
                    dataSet.setDataSetTime(System.currentTimeMillis());
                    setDataSetButtonText(dataSet.getDataSet());
                    counter = 1;
                    DataSetDao.getInstance(getActivity()).updateDataset(dataSet);

                    sampleData.setDataSet(dataSet.getDataSet() + "");
                    DataDao.getInstance(getActivity()).insertData(sampleData);
                    memo = null;
                    Toast.makeText(getActivity(), getString(R.string.data_save_success), Toast.LENGTH_SHORT).show();
                    saveDataSetAvg();
                    if (!autoSave) {
                        isFirstSave = true;
                        btn_save.setVisibility(View.INVISIBLE);
                        btn_memo.setEnabled(false);
                        cameraImageView.setEnabled(false);
                        ll_option.setBackgroundColor(Color.parseColor("#99000000"));
                    }
                    setOrUpdateDatas();
                    saveDataSetAvg();
                    disConnectDialog.dismiss();
                }
            }

        });

        // Dialog width comes from UtilTool.getfaultDialogWidth(), and its height wraps the
        // content.
        disConnectDialog.setContentView(view, new ViewGroup.LayoutParams(UtilTool.getfaultDialogWidth(), ViewGroup.LayoutParams.WRAP_CONTENT));
        disConnectDialog.show();
    }

    /**
     * Pending CODE_DATA messages are removed so a reading queued after the view is gone does not
     * reach the views; the GPS receiver and listener are released too.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        PogoWifiApplication.getInstance().setConnect(false);
        mHandler.removeCallbacksAndMessages(null);
        unbindGps();
    }

    @Override
    public void onGpsChanged(Location location) {
        if (location != null) {
            setGpsViews();
        }
    }

    @Override
    public void onInChina(Location location) {

    }

    /**
     * Starts CropImage with request code 1, which onActivityResult handles. The screen's pixel
     * size is passed as the output size, with a 5:8 aspect and scaling off. "camera" is true only
     * while no photo name is pending.
     */
    private void startCropImage(final String path) {
        DisplayMetrics metric = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(metric);
        Intent intent = new Intent(getActivity(), CropImage.class);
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
     * A zone picked in the popup becomes current, and the set, averages, notification and list
     * follow it.
     */
    @Override
    public void onSelectZoneCallBack(Zone zone) {
        currentZone = zone;
        changeZoneAndLocation();
    }

    /**
     * Stores the chosen zone type name in the application and lists only zones whose type id is
     * looked up from that name. The zones are sorted by name; here "Others" is not moved to the
     * end. The first zone becomes current, or none when the type has no zones.
     */
    @Override
    public void onSelectZoneTypeCallBack(String zoneName, int postion) {
        PogoWifiApplication.getInstance().zoneTypeName = zoneName;
        tv_zone_type.setText(zoneName);
        ZoneDao activityZoneDao = ZoneDao.getInstance(getActivity());
        List<Zone> data = activityZoneDao.finZoneByTid(ZoneDao.getInstance(getActivity()).queryTidFromName(PogoWifiApplication.getInstance().zoneTypeName));
        if (zones == null) {
            zones = new ArrayList<>();
        } else {
            zones.clear();
        }
        if (data != null && data.size() > 0) {
            Collections.sort(data, new Comparator<Zone>() {
                @Override
                public int compare(Zone lhs, Zone rhs) {
                    return lhs.getZonename().compareTo(rhs.getZonename());
                }
            });
            zones.addAll(data);
        }
        if (zones.size() > 0) {
            currentZone = zones.get(0);
            tv_zone_name.setText(currentZone.getZonename());
        } else {
            currentZone = null;
            tv_zone_name.setText("None");
        }
        changeZoneAndLocation();
    }

    /**
     * With no zone, it shows an empty list and set 1. Otherwise it recomputes the set, reloads the
     * averages, updates the notification and list, and stores the zone as the app-wide selection.
     */
    private void changeZoneAndLocation() {
        if (currentZone == null) {
            tv_zone_name.setText("None");
            datas = new ArrayList<>();
            adapter = new DataAdapter(getActivity(), datas);
            lvData.setAdapter(adapter);
            currentdataSet = 1;
            btnDataset.setText(DATA_SET + currentdataSet);
        } else {
            tv_zone_name.setText(currentZone.getZonename());
            // Save stays disabled until mHandler receives a reading for the new zone.
            btn_save.setEnabled(false);
            setDataSetButtonText(initSetButton());
            if (dataSetPopup != null) {
                dataSetPopup.setZoneId(currentZone.getId());
            }
            regstAVG();
            Course course = PogoWifiApplication.getInstance().getCourse();
            String s = course != null ? course.getCoursename() : "";
            datasetNotificationView.initText(s + "\n" + currentZone.getZonename() + " \n Set " + currentdataSet);
            datasetNotificationView.hideOrShow(true);
            PogoWifiApplication.selectZone = currentZone;
            setOrUpdateDatas();
        }

    }

    /**
     * Request code 1 comes from startCropImage. On success, the cropped path comes from the
     * "image-path" extra. On a cancel after an image was chosen, the temporary file is used if it
     * exists. If a list row is selected, the photo name is written into that row and both names
     * are cleared; otherwise photoFileName waits for the next saveData.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    // Here data is the result Intent, which hides the reading field of the same
                    // name.
                    String s = data.getExtras().getString("image-path");
                    resetImageName(s);
                } else if (resultCode == Activity.RESULT_CANCELED && CropImage.isSelecteImage && !TextUtils.isEmpty(tempImagePath)) {
                    File file = new File(tempImagePath);
                    if (file.exists()) {
                        resetImageName(tempImagePath);
                    }
                }
                if (clickData != null) {
                    clickData.setImageName(TextUtils.isEmpty(photoFileName) ? "" : photoFileName);
                    DataDao.getInstance(getActivity()).updateData(clickData);
                    setOrUpdateDatas();
                    cameraImageView.setSelected(!TextUtils.isEmpty(photoFileName));
                    tempImagePath = "";
                    photoFileName = "";
                }
                break;
            default:
                break;
        }
    }

    /**
     * Keeps only the file name. "/a/b/P12-5.jpg" gives "P12-5.jpg", which is also copied to the
     * gallery. A bare "P12-5.jpg" is taken as is, without the gallery copy. A path ending in "/",
     * or a last segment without a dot, leaves photoFileName unchanged.
     */
    private void resetImageName(String s) {
        if (!TextUtils.isEmpty(s)) {
            if (!s.contains("/") && s.contains(".")) {
                photoFileName = s;
            } else {
                int position = s.lastIndexOf("/");
                if ((position + 1) != s.length()) {
                    String result = s.substring(position + 1);
                    if (result.contains(".")) {
                        photoFileName = result;
                        saveImage2System(photoFileName);
                    }
                }
            }
        }
    }

    /**
     * Decodes the photo from the app's image folder on the SD path and inserts it into MediaStore.
     * On KITKAT and later, it scans the external storage root. On older versions, it shows the
     * returned url and broadcasts ACTION_MEDIA_MOUNTED. A file that fails to decode does nothing.
     */
    private void saveImage2System(String fileName) {
        Bitmap bitmap = BitmapFactory.decodeFile(UtilTool.getSDPath() + UtilTool.POGO_IMAGE + fileName);
        if (bitmap != null) {
            String url = MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), bitmap, fileName, "");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                MediaScannerConnection.scanFile(getActivity(), new String[]{Environment.getExternalStorageDirectory().toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        Log.e("ExternalStorage", "Scanned " + path + ":");
                        Log.e("ExternalStorage", "-> uri=" + uri);

                    }
                });
            } else {
                Toast.makeText(getActivity(), "url--" + url, Toast.LENGTH_SHORT).show();
                getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
            }
        }
    }

    /**
     * Reloads the rows of the current zone and set into a new adapter, using an empty list when
     * none come back. clickData is cleared so a later memo, photo or delete cannot reach a row
     * from the old list. The scroll to the end is posted so it runs after the list is laid out.
     * With no zone, the list is left as it is.
     */
    private void setOrUpdateDatas() {
        if (currentZone != null) {
            datas = DataDao.getInstance(getActivity()).findDataByid(currentZone.getId(), currentdataSet);
            if (datas == null || datas.size() <= 0) {
                datas = new ArrayList<Data>();
            }
            clickData = null;
            adapter = new DataAdapter(getActivity(), datas);
            lvData.setAdapter(adapter);
            lvData.post(new Runnable() {
                @Override
                public void run() {
                    lvData.smoothScrollToPosition(datas.size());
                }
            });
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        adapter.setClickData((Data) adapter.getItem(position));
        DataMenuPopup dataMenuPopup = new DataMenuPopup(getActivity(), liner_data.getWidth(), liner_data.getHeight());
        dataMenuPopup.showAsDropDown(views, 0, 0);
        dataMenuPopup.setOnPopupCheckListener(this);
        clickData = (Data) adapter.getItem(position);
    }

    @Override
    public void setOnClickPhoto() {
        takePhoto();
    }

    @Override
    public void setOnClickMemo() {
        memoLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void setOnClickDelete() {
        // Deletion is offered only for rows with a non-empty data set value, and goes through the
        // type 4 confirmation dialog.
        if (!TextUtils.isEmpty(clickData.getDataSet())) {
            showDisconnectDialog(4);
        }
    }

    /**
     * A "GPSaction" broadcast refreshes the GPS labels. The receiver is registered on the host
     * activity and removed in unbindGps.
     */
    private void bindGps() {
        receiveBroadCast = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                setGpsViews();
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("GPSaction");
        getActivity().registerReceiver(receiveBroadCast, filter);
    }

    private void unbindGps() {
        if (receiveBroadCast != null) {
            getActivity().unregisterReceiver(receiveBroadCast);
        }
        Gps.getInstance(getActivity()).stopGps();
        Gps.getInstance(getActivity()).unregisterListener(this);
    }

    /**
     * Satellite count shown on screen: -1 when unknown, 0 on a POGO network without a fix. Only 0
     * makes saving ask for confirmation.
     */
    private int satelliteNum = -1;

    /**
     * Starts from 0 on a POGO network and -1 elsewhere, then takes the coordinates and count from
     * PogoWifiApplication when it has GPS. Fewer than 9 satellites, including -1, gives a red dot;
     * 9 or more gives green. Without the GPS directory flag, the count is forced to -1 and shown
     * as "x".
     */
    private void setGpsViews() {
        if (isPogoWifi()) {
            satelliteNum = 0;
        } else {
            satelliteNum = -1;
        }
        if (PogoWifiApplication.isHasGps) {
            latitude = PogoWifiApplication.latitude;
            longitude = PogoWifiApplication.longitude;
            satelliteNum = PogoWifiApplication.satelliteNum;
            tvLocation.setText(Gps.getDouble(latitude, 6) + "" + "," + Gps.getDouble(longitude, 6));
        } else {
            tvLocation.setText("- , -");
        }
        if (satelliteNum < 9) {
            rela_gps_count.setBackgroundResource(R.drawable.shape_red_dot);
        } else {
            rela_gps_count.setBackgroundResource(R.drawable.shape_green_dot);
        }
        if (PogoWifiApplication.isHasGpsDir) {
            tvSatelliteNum.setText(satelliteNum + "");
        } else {
            satelliteNum = -1;
            tvSatelliteNum.setText("x");
        }
    }

    @SuppressWarnings("deprecation")
    private void hideKeyBord() {
        // peekDecorView returns null while the window has no decor view yet; then there is no
        // keyboard to hide.
        View view = getActivity().getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager inputmanger = (InputMethodManager) getActivity().getSystemService(Context.
                    INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Only "POGO" or "pogo" in the SSID count, so a mixed case such as "Pogo" does not.
     * getWifiSSID must return a non-null string here.
     */
    private boolean isPogoWifi() {
        String wifiSSid = UtilTool.getWifiSSID(getActivity());
        if (wifiSSid.contains("POGO") || wifiSSid.contains("pogo")) {
            return true;
        }
        return false;
    }

    /**
     * GPS warning shown when the satellite count is 0. "Yes" saves the reading anyway, and "No"
     * drops it. It uses its own local Dialog, so it does not replace the field used by the typed
     * variant.
     */
    private void showDisconnectDialog() {
        Dialog disConnectDialog = new Dialog(getActivity(), R.style.dialog);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_user_delete,
                null);
        TextView title = (TextView) view.findViewById(R.id.user_delete_titleTextView);
        title.setText(getString(R.string.gps_zero_toast));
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
                saveData();
                disConnectDialog.dismiss();
            }

        });

        disConnectDialog.setContentView(view, new ViewGroup.LayoutParams(UtilTool.getfaultDialogWidth(), ViewGroup.LayoutParams.WRAP_CONTENT));
        disConnectDialog.show();
    }


}
