/*
 * Records a position for a cup, or edits a stored one, on top of BaseGpsActivity. That base class
 * supplies the latitude and longitude fields, altitude, memos and checkGps. An "edit_cuplocation"
 * extra selects edit mode, and the "CUPID" extra names the cup. save checks the date and
 * coordinates, then inserts a record with status 1 or updates one with status 2. In both cases it
 * updates the cup's and zone's status and finishes with RESULT_OK.
 */
package com.dallelin.pogowifi.control.setup;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.dallelin.pogowifi.PogoWifiApplication;
import com.dallelin.pogowifi.R;
import com.dallelin.pogowifi.control.BaseGpsActivity;
import com.dallelin.pogowifi.control.login.ui.LoginEditText;
import com.dallelin.pogowifi.db.dao.CupDao;
import com.dallelin.pogowifi.db.dao.CupLocationDao;
import com.dallelin.pogowifi.db.dao.MemoDao;
import com.dallelin.pogowifi.db.dao.ZoneDao;
import com.dallelin.pogowifi.db.model.Cup;
import com.dallelin.pogowifi.db.model.CupLocation;
import com.dallelin.pogowifi.model.Memo;
import com.dallelin.pogowifi.util.DateUtil;
import com.dallelin.pogowifi.util.UtilTool;

import java.util.List;

public class AddCupLocationActivity extends BaseGpsActivity implements View.OnClickListener {

    private LoginEditText et_datatime;
    private Cup currentCup;
    private CupLocation lastCupLocation;
    /**
     * -1 means no cup was given. initView then returns early and currentCup stays null.
     */
    private int cupId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCustomContentView(R.layout.activity_addcuplocation, Memo.MemoType.CUPLOCATION);
        setLatAndLonView(R.id.tv_latitude, R.id.tv_longitude);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            lastCupLocation = (CupLocation) bundle.get("edit_cuplocation");
        }
        if (lastCupLocation != null) {
            setTitle(getString(R.string.cuplocation));
            // Binds the base class's memos to the edited record's id.
            memoParent = lastCupLocation.getId();
        }else{
            setTitle(getString(R.string.new_cuplocation));
        }
        initView();
        initCupLocation();
        // Runs last, after the coordinate views and any stored values are set.
        PogoWifiApplication.sendGps();
    }

    private void initView() {
        setBtnBackVisable(true);
        et_datatime = (LoginEditText) findViewById(R.id.tv_datatime);
        Intent intent = getIntent();
        if (intent != null) {
            cupId = getIntent().getIntExtra("CUPID", -1);
            // An early return here also skips setting the date and focus, so the date field stays
            // blank.
            if (cupId == -1) {
                return;
            }
            currentCup = CupDao.getInstance(mActivity).findCupForId(cupId);
            if (currentCup == null) {
                return;
            }
        }
        if (lastCupLocation != null) {
            et_datatime.setText(lastCupLocation.getDate());
        } else {
            // A new record defaults to today's date in yyyy/MM/dd form.
            et_datatime.setText(DateUtil.getDate("yyyy/MM/dd"));
        }
        latitudeTV.requestFocus();
    }

    private void initCupLocation() {
        if (lastCupLocation != null) {
            // An empty stored coordinate is shown as "0" after passing through doubleFormat.
            latitudeTV.setText((UtilTool.doubleFormat(TextUtils.isEmpty(lastCupLocation.getLatitude()) ? "0" : lastCupLocation.getLatitude())) + "");
            longitudeTV.setText((UtilTool.doubleFormat(TextUtils.isEmpty(lastCupLocation.getLongitude()) ? "0" : lastCupLocation.getLongitude())) + "");
            // altitude is a base-class field. It is set to "" when missing because save calls trim
            // on it.
            altitude = TextUtils.isEmpty(lastCupLocation.getAltitude()) ? "" : lastCupLocation.getAltitude();
            setTitle(getString(R.string.cuplocation));
        } else {
            setTitle(getString(R.string.new_cuplocation));
        }

    }

    @Override
    protected void save(){
        String datetime = et_datatime.getText().toString();
        // Commas are changed to dots, so decimal-comma input such as "12,5" becomes "12.5" before
        // it is formatted.
        String longitude = longitudeTV.getText().toString().trim().replace(",",".");
        String latitude = latitudeTV.getText().toString().trim().replace(",",".");
        String alt = altitude.trim().replace(",",".");
        // Checks run in order; the first failure shows a toast and nothing is saved.
        if (!DateUtil.isDate(datetime)) {
            showToast(getString(R.string.alert_no_datetime));
        } else if (longitude == null || "".equals(longitude)) {
            showToast(getString(R.string.input_is_null,getString(R.string.longitude)));
        } else if (latitude == null || "".equals(latitude)) {
            showToast(getString(R.string.input_is_null,getString(R.string.latitude)));
        }  else if (checkGps()) {
            if (lastCupLocation == null) {
                CupLocation cupLocation = new CupLocation();
                cupLocation.setLatitude(UtilTool.doubleFormat(latitude));
                cupLocation.setLongitude(UtilTool.doubleFormat(longitude));
                cupLocation.setDate(datetime);
                cupLocation.setCup(currentCup);
                cupLocation.setAltitude(alt);
                cupLocation.setStatus(1);
                // currentCup must be non-null here, since its zone is read directly.
                ZoneDao.getInstance(mActivity).updateZoneStatus(currentCup.getZone());
                CupDao.getInstance(mActivity).updateCupStatus(currentCup);
                CupLocationDao.getInstance(mActivity).insertCupLocation(cupLocation);
                // Memos are linked after the insert and take cupLocation's id as their parent. In
                // edit mode no memos are inserted in this method.
                List<Memo> memoList = Memo.toList(this.memoList);
                for (Memo memo : memoList) {
                    memo.setParentId(cupLocation.getId());
                    memo.setType(Memo.MemoType.CUPLOCATION.ordinal());
                    MemoDao.getInstance(mActivity).insertMemo(memo);
                }
                showToast("CUPLOCATION SUCCESSFULLY ADDED");
            } else {
                lastCupLocation.setLatitude(UtilTool.doubleFormat(latitude));
                lastCupLocation.setLongitude(UtilTool.doubleFormat(longitude));
                lastCupLocation.setCup(currentCup);
                lastCupLocation.setAltitude(alt);
                lastCupLocation.setDate(datetime);
                // Status 2 marks an edited record; new records get 1.
                lastCupLocation.setStatus(2);
                ZoneDao.getInstance(mActivity).updateZoneStatus(currentCup
                        .getZone());
                CupDao.getInstance(mActivity).updateCupStatus(currentCup);
                CupLocationDao.getInstance(mActivity).updateCupLocation(lastCupLocation);
                Log.e("CupID",lastCupLocation.getCloud_id()+"");
            }
            setResult(RESULT_OK, null);
            finishFromBase();
        }
    }

}
