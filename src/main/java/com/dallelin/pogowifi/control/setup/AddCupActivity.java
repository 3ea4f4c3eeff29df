/*
 * Creates a cup or edits an existing one and assigns it to a zone. onCreate picks the mode: an
 * "edit_cup_id" extra loads a stored cup. Otherwise a new cup is prepared, and a "ZONEID" extra
 * can preset its zone and a default name made of the zone's name plus the cup label. initView
 * builds the zone picker and initCup shows the cup's zone and name. initNameList collects the
 * names of the other cups in the selected zone so that saving can reject duplicates. On save, the
 * cup is inserted with status 1 or updated with status 2, the zone's status is updated, and the
 * activity finishes with RESULT_OK.
 */
package com.dallelin.pogowifi.control.setup;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.ForeignCollection;
import com.dallelin.pogowifi.R;
import com.dallelin.pogowifi.control.BaseActivity;
import com.dallelin.pogowifi.control.login.AddUserActivity;
import com.dallelin.pogowifi.control.login.ui.LoginEditText;
import com.dallelin.pogowifi.control.setup.ui.PickZonePopupWindow;
import com.dallelin.pogowifi.db.dao.CupDao;
import com.dallelin.pogowifi.db.dao.ZoneDao;
import com.dallelin.pogowifi.db.model.Cup;
import com.dallelin.pogowifi.db.model.Zone;
import com.dallelin.pogowifi.dialog.MessageDialog;
import com.dallelin.pogowifi.util.DeviceUtil;
import com.dallelin.pogowifi.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class AddCupActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_zone_name;
    private Zone currentSelectZone;
    private LoginEditText tv_cup_name;
    private Cup lastCup = null;
    private List<Zone> zones;
    private PickZonePopupWindow popupWindow;
    private RelativeLayout addCupBtn;
    /**
     * Set true only when no stored cup was loaded; onClick uses it to choose between insert and
     * update.
     */
    private boolean isAdd = false;
    private MessageDialog messageDialog;
    /**
     * Trimmed names of the cups already in currentSelectZone, rebuilt each time the zone changes.
     */
    private List<String> cupNameList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addcup);
        Bundle bundle = getIntent().getExtras();
        // Any extras bundle is treated as edit mode. Bundle.getInt returns 0 for a missing key,
        // and if no cup is found the code below switches to add mode.
        if (bundle != null) {
            isAdd = false;
            int cupId = bundle.getInt("edit_cup_id");
            lastCup = CupDao.getInstance(mActivity).findCupForId(cupId);
        }
        if(lastCup==null){
            isAdd = true;
            lastCup = new Cup();
            // -1 means no zone preset, so the new cup has no zone until one is picked.
            int zoneId = getIntent().getIntExtra("ZONEID", -1);
            if (zoneId != -1) {
                // The zone id must exist, because getZonename is called on the result with no null
                // check.
                Zone zone = ZoneDao.getInstance(mActivity).findZoneForId(zoneId);
                lastCup.setZone(zone);
                lastCup.setCupname(zone.getZonename() + " " + getResources().getString(R.string.cup));
            }
        }
        // Seeds the picker's first selection from the cup's zone. initCup sets the title again
        // later.
        if (lastCup != null) {
            currentSelectZone = lastCup.getZone();
            setTitle(getResources().getString(R.string.edit_cup));
        }else{
            setTitle(getResources().getString(R.string.new_cup));
        }
        // Order matters: initView loads the zones and builds the popup that initCup searches, and
        // initNameList reads the currentSelectZone set along the way.
        initView();
        initCup();
        initNameList();
    }

    private void initView() {
        setBtnBackVisable(true);
        tv_zone_name = (TextView) findViewById(R.id.tv_zone_name);
        tv_cup_name = (LoginEditText) findViewById(R.id.tv_cup_name);
        tv_cup_name.setLength(40);
        tv_cup_name.setHint(getResources().getString(R.string.cup_name));
        findViewById(R.id.btn_zone).setOnClickListener(this);
        addCupBtn = (RelativeLayout) findViewById(R.id.btn_save);
        addCupBtn.setOnClickListener(this);
        zones = ZoneDao.getInstance(mActivity).findCourseAllZone();
        popupWindow = new PickZonePopupWindow(mActivity, zones, currentSelectZone);
        // The choice is read only when the popup closes, not on each tap inside it.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                Zone zoneModel = popupWindow.getCurrentSelect();
                refreshZone(zoneModel);

            }
        });
    }

    /**
     * A null zone leaves the form unchanged. Otherwise the name field is reset to "<zone name>
     * Cup", which overwrites any typed name.
     */
    private void refreshZone(Zone zone) {
        if (zone != null) {
            currentSelectZone = zone;
            initNameList();
            tv_zone_name.setText(currentSelectZone.getZonename());
            tv_cup_name.setText(currentSelectZone.getZonename() + " Cup");
        }
    }

    /**
     * Matches by id instead of by reference, so the instance from the picker's list becomes
     * current.
     */
    private void initCup() {
        if (lastCup != null) {
            setTitle(getResources().getString(R.string.cup));
            Zone zone = lastCup.getZone();
            if (zone != null && zones != null) {
                for (Zone zoneModel : zones) {
                	System.out.println(zone.getId()+ "--------"+ zoneModel.getId());
                    if (zone.getId() == zoneModel.getId()) {
                        refreshZone(zoneModel);

                        break;
                    }
                }
                // Runs after refreshZone so the stored name replaces the "<zone> Cup" default; an
                // empty stored name clears the field.
                tv_cup_name.setText(TextUtils.isEmpty(lastCup.getCupname()) ? "" : lastCup.getCupname());
            }
        }
    }

    /**
     * Clears the list first so that switching zones does not keep the previous zone's names. Null
     * cups and blank names are skipped, and the rest are trimmed before they are stored.
     */
    private void initNameList(){
    	cupNameList.clear();
        List<Cup> cups = null;
        if (currentSelectZone != null && currentSelectZone.getCups() != null) {
            ForeignCollection<Cup> cupWrapper = currentSelectZone.getCups();
            if (cupWrapper!=null && cupWrapper.size() > 0) {
            	CloseableIterator<Cup> tagIterator = cupWrapper.closeableIterator();
					cups = new ArrayList<>();
					while (tagIterator.hasNext()) {
						cups.add(tagIterator.next());
					}
            }
        }
        if(cups != null && cups.size() > 0 ){
        	for(Cup cup : cups){
        		if(cup == null || TextUtils.isEmpty(cup.getCupname())){
        			continue;
        		}
        		cupNameList.add(cup.getCupname().trim());
        	}
        }
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_save:
                // This blocks repeat taps while saving. The button is re-enabled by the missing-zone
                // path and by the message dialog's dismiss callback.
                addCupBtn.setClickable(false);
                String zoneName = tv_zone_name.getText().toString().trim();
                String cupName = tv_cup_name.getText().toString().trim();
                // This path re-enables the button itself, since a toast has no dismiss callback to
                // do it.
                if (StringUtil.isEmpty(zoneName)) {
                    addCupBtn.setClickable(true);
                    showToast("ZONE NAME IS NULL");
                    return;
                }
                if (StringUtil.isEmpty(cupName)) {
                	showMessageDialog(getResources().getString(R.string.input_is_null,getString(R.string.cup)));
                    tv_cup_name.requestEditTextFocus();
                    return;
                }
                // Names that contain a double quote are rejected.
                if (cupName.contains("\"")) {
                    showMessageDialog(getResources().getString(R.string.not_quotation,getString(R.string.cup)));
                    tv_cup_name.requestEditTextFocus();
                    return;
                }
                //检查同一zone下的cup名称是否存在
                if((!isAdd && cupName.equals(lastCup.getCupname())
                		&& lastCup.getZone().getId() == currentSelectZone.getId())
                	|| AddUserActivity.checkName(cupName, cupNameList)){
                    // Reached when editing without renaming or moving the cup, or when
                    // AddUserActivity.checkName accepts the name against cupNameList.
                    if (isAdd) {
                    	Cup cup = new Cup();
                        cup.setCupname(cupName);
                        cup.setZone(currentSelectZone);
                        cup.setStatus(1);
                        // The zone's status is updated before the cup is written, in both
                        // branches.
                        ZoneDao.getInstance(mActivity).updateZoneStatus(currentSelectZone);
                        CupDao.getInstance(mActivity).insertCup(cup);
                        showToast("CUP SUCCESSFULLY ADDED");
                    } else {
                        lastCup.setCupname(cupName);
                        lastCup.setZone(currentSelectZone);
                        lastCup.setStatus(2);
                        ZoneDao.getInstance(mActivity).updateZoneStatus(currentSelectZone);
                        CupDao.getInstance(mActivity).updateCup(lastCup);
                    }
                    setResult(RESULT_OK, null);
                    finishFromBase();
                    break;
                }
                // Reached when the name is already taken. Dismissing the dialog makes save
                // clickable again.
                showMessageDialog(getResources().getString(R.string.same_name_exist,getString(R.string.cup_name)));
                tv_cup_name.requestEditTextFocus();
                break;
            case R.id.btn_zone:
                DeviceUtil.hideVirtualKeyboard(mActivity, tv_zone_name);
                // The keyboard is hidden before the picker opens at the bottom of the main layout.
                popupWindow.showAtLocation((View) findViewById(R.id.rly_add_cup_main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            default:
                break;
        }
    }
    
    /**
     * Each message gets a new dialog. Its dismiss callback is the only path that re-enables save
     * after a validation dialog.
     */
    private void showMessageDialog(CharSequence msg) {
        messageDialog = new MessageDialog(mActivity, true);
        messageDialog.setDismisslistener(new MessageDialog.IOnDismissListener() {
            
            @Override
            public void onDialogDismiss() {
            	addCupBtn.setClickable(true);
            }
        });
        messageDialog.show(msg);
    }
}
