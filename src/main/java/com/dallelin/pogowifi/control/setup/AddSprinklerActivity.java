/*
 * Form screen for creating a sprinkler or editing one inside a zone, built on BaseGpsActivity,
 * which provides the latitude and longitude views, memoList, memoParent and saveBtn used here.
 * onCreate works out which sprinkler and zone to show from intent extras. It then runs initView to
 * bind the fields and the zone picker, initSprinkler to fill the form from a stored sprinkler, and
 * initNameList to gather the zone's sprinkler names for the duplicate-name check. Choosing another
 * zone in the popup reruns initNameList through refreshZone. save validates the fields, inserts or
 * updates the sprinkler with its zone and memos, and finishes with RESULT_OK.
 */
package com.dallelin.pogowifi.control.setup;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.ForeignCollection;
import com.dallelin.pogowifi.PogoWifiApplication;
import com.dallelin.pogowifi.R;
import com.dallelin.pogowifi.control.BaseGpsActivity;
import com.dallelin.pogowifi.control.login.AddUserActivity;
import com.dallelin.pogowifi.control.login.ui.LoginEditText;
import com.dallelin.pogowifi.control.setup.ui.PickZonePopupWindow;
import com.dallelin.pogowifi.db.dao.MemoDao;
import com.dallelin.pogowifi.db.dao.SprinklerDao;
import com.dallelin.pogowifi.db.dao.ZoneDao;
import com.dallelin.pogowifi.db.model.Sprinkler;
import com.dallelin.pogowifi.db.model.Zone;
import com.dallelin.pogowifi.model.Memo;
import com.dallelin.pogowifi.util.DeviceUtil;
import com.dallelin.pogowifi.util.ShareprefrenceTool;
import com.dallelin.pogowifi.util.StringUtil;
import com.dallelin.pogowifi.util.UtilTool;

import java.util.ArrayList;
import java.util.List;

public class AddSprinklerActivity extends BaseGpsActivity implements
		View.OnClickListener {
	private TextView tv_zone_name;
	private LoginEditText et_sprinkler_name;
	private LoginEditText tv_angle;
	private LoginEditText tv_radius;
	private PickZonePopupWindow popupWindow;
	/**
	 * Sprinkler being edited; it stays null on the create path, and initSprinkler and save both
	 * branch on it.
	 */
	private Sprinkler lastSprinkler = null;
	/**
	 * Zone the sprinkler goes into; sprinkleNameList is always built from this zone, so
	 * refreshZone changes both together.
	 */
	private Zone currentSelectZone;
	private List<Zone> zones;// 所有区域
	/**
	 * Trimmed, non-blank names of the sprinklers already in currentSelectZone; save passes them to
	 * checkName to reject a duplicate.
	 */
	private List<String> sprinkleNameList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCustomContentView(R.layout.activity_addsprinkler,
				Memo.MemoType.SPRINKLER);
		setLatAndLonView(R.id.tv_latitude, R.id.tv_longitude);
		
		// -1 means no edit id was passed, so the screen creates a new sprinkler.
		int id = getIntent().getIntExtra(
				"edit_sprinkler_id", -1);
		setTitle(getString(R.string.new_sprinkler));
		if (id != -1) {
			setTitle(getString(R.string.edit_sprinkler));
			lastSprinkler = SprinklerDao.getInstance(mActivity)
					.findSprinklerById(id);
			if (lastSprinkler != null) {
				currentSelectZone = lastSprinkler.getZone();
			}
		}
		// Covers a create and also an edit id that matched no row; in both cases the zone comes
		// from the ZONEID extra when one is present.
		if (lastSprinkler == null) {
			int zoneId = getIntent().getIntExtra(
					"ZONEID", -1);
			if (zoneId != -1) {
				currentSelectZone = ZoneDao
						.getInstance(mActivity).findZoneForId(zoneId);
			}
		}
		// initView must run before the other two: it binds the text fields that initSprinkler
		// writes and settles currentSelectZone before initNameList reads it.
		initView();
		initSprinkler();
		
		initNameList();
		PogoWifiApplication.sendGps();
	}

	private void initView() {
		setBtnBackVisable(true);
		
		tv_zone_name = (TextView) findViewById(R.id.tv_zone_name);
		et_sprinkler_name = (LoginEditText) findViewById(R.id.et_sprinkler_name);
		et_sprinkler_name.setHint(getString(R.string.sprinkler_name));
		et_sprinkler_name.setLength(40);
		
		tv_angle = (LoginEditText) findViewById(R.id.tv_angle);
		tv_angle.setHint(getString(R.string.angle));
		tv_angle.setLength(3);
		tv_angle.setInputType(InputType.TYPE_CLASS_NUMBER);
		
		tv_radius = (LoginEditText) findViewById(R.id.tv_radius);
		// isSelectC picks the unit: meters when true, feet otherwise. initSprinkler and save read
		// the same flag, so the number shown, typed and stored stays in one unit.
		if (ShareprefrenceTool.isSelectC(mActivity)) {
			tv_radius.setHint(getString(R.string.radiusinMeter));
		} else {
			tv_radius.setHint(getString(R.string.radiusinft));
		}
		tv_radius.setLength(20);
		tv_radius.setInputType(InputType.TYPE_CLASS_NUMBER
				| InputType.TYPE_NUMBER_FLAG_DECIMAL);// 数字类型和带小数点
		
		findViewById(R.id.btn_zone).setOnClickListener(this);
		zones = ZoneDao.getInstance(mActivity)
				.findCourseAllZone();
		
		// Fallback when neither the edit sprinkler nor ZONEID gave a zone: the app-wide selectZone
		// first, else the course's first zone. With no zones at all, it is selectZone whatever its
		// value.
		if (currentSelectZone == null) {
			if (zones.size() > 0) {
				currentSelectZone = PogoWifiApplication.selectZone == null ? zones
						.get(0) : PogoWifiApplication.selectZone;
			} else {
				currentSelectZone = PogoWifiApplication.selectZone;
			}
		}
		tv_zone_name.setText(currentSelectZone.getZonename());
		popupWindow = new PickZonePopupWindow(mActivity, zones,
				currentSelectZone);
		// The popup hands back its choice only when dismissed; refreshZone ignores a null choice,
		// so the previous zone stays.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				refreshZone(popupWindow.getCurrentSelect());
			}
		});
	}

	private void refreshZone(Zone zone) {
		if (zone != null) {
			currentSelectZone = zone;
			initNameList();
			tv_zone_name.setText(currentSelectZone.getZonename());
		}
	}

	/**
	 * The list is cleared first so a zone switch drops the old zone's names. A zone whose
	 * sprinkler collection is empty returns early and leaves the list empty.
	 */
	private void initNameList() {
		sprinkleNameList.clear();
		List<Sprinkler> sprinklers = new ArrayList<Sprinkler>();
		if (currentSelectZone != null
				&& currentSelectZone.getSprinklers() != null) {
			ForeignCollection<Sprinkler> sprinklerCollection = currentSelectZone
					.getSprinklers();
			if (sprinklerCollection != null && sprinklerCollection.size() != 0) {
				CloseableIterator<Sprinkler> sprinklerIterator = sprinklerCollection
						.closeableIterator();
				while (sprinklerIterator.hasNext()) {
					sprinklers.add(sprinklerIterator.next());
				}
			} else {
				return;
			}
		}

		if (sprinklers != null && sprinklers.size() > 0) {
			for (Sprinkler sprinkler : sprinklers) {
				// Blank names are skipped and names are stored trimmed, matching the trimmed name
				// that save compares.
				if (sprinkler != null
						&& !TextUtils.isEmpty(sprinkler.getSprinklername()
								.trim())) {
					sprinkleNameList.add(sprinkler.getSprinklername().trim());
				}
			}
		}
	}

	/**
	 * Does nothing on create. For an edit, the radius shows through getRadiusInMeters when
	 * isSelectC is set and as the raw radius otherwise; in both cases it is blank when getRadius
	 * is empty.
	 */
	private void initSprinkler() {
		if (lastSprinkler != null) {
			setTitle("Sprinkler");
			tv_angle.setText(TextUtils.isEmpty(lastSprinkler.getAngle()) ? ""
					: lastSprinkler.getAngle());
			
			if (ShareprefrenceTool.isSelectC(mActivity)) {
				tv_radius.setText(TextUtils.isEmpty(lastSprinkler.getRadius()) ? ""
						: lastSprinkler.getRadiusInMeters());
			} else {
				tv_radius.setText(TextUtils.isEmpty(lastSprinkler.getRadius()) ? ""
						: lastSprinkler.getRadius());
			}
			
			et_sprinkler_name.setText(TextUtils.isEmpty(lastSprinkler
					.getSprinklername()) ? "" : lastSprinkler.getSprinklername());
			
			// Any comma in the formatted coordinate becomes a point, e.g. 12,5 displays as 12.5;
			// save applies the same swap when reading the views back.
			longitudeTV.setText(
					(UtilTool.doubleFormat(
							TextUtils.isEmpty(lastSprinkler.getLongitude())? "" :lastSprinkler.getLongitude()) + "")
					.replaceAll(",", "."));
			
			latitudeTV.setText(
					UtilTool.doubleFormat(
							TextUtils.isEmpty(lastSprinkler.getLatitude())? "" :(lastSprinkler.getLatitude() + "")) 
					.replaceAll(",", "."));
			
			// memoParent is set to the sprinkler's id only on the edit path.
			memoParent = lastSprinkler.getId();
		} 
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_zone:
			// The keyboard is hidden before the zone popup opens at the bottom centre of the main
			// layout.
			DeviceUtil.hideVirtualKeyboard(mActivity, tv_zone_name);
			popupWindow.showAtLocation(
					(View) findViewById(R.id.rly_add_sprinkler_main),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;

		default:
			break;
		}
	}

	@Override
	protected void save() {
		// Disabled for the whole validation; only the angle and radius error branches turn it back
		// on here.
		saveBtn.setClickable(false);
		
		String sprinklerName = et_sprinkler_name.getText().toString().trim();
		// Coordinates are read from the GPS text views, with commas replaced by points before they
		// go to doubleFormat.
		String lon = longitudeTV.getText().toString().trim().replace(",", ".");
		String lat = latitudeTV.getText().toString().trim().replace(",", ".");
		String angle = tv_angle.getText().toString().trim();
		String radius = tv_radius.getText().toString().trim();
		if (StringUtil.isEmpty(sprinklerName)) {
			et_sprinkler_name.requestEditTextFocus();
			showMessageDialog(getResources().getString(R.string.input_is_null, 
					getString(R.string.sprinkler)));
			
		} else if (sprinklerName.contains("\"")) {
			et_sprinkler_name.requestEditTextFocus();
			showMessageDialog(getResources().getString(R.string.not_quotation,
					getString(R.string.sprinkler)));
			
		} else if (StringUtil.isEmpty(angle) || Integer.parseInt(angle) < 0
				|| Integer.parseInt(angle) > 360) {
			// Reached when the angle is empty or outside 0 to 360 inclusive: 360 passes and 361
			// fails. parseInt runs only after the empty test has failed, thanks to
			// short-circuiting.
			tv_angle.requestEditTextFocus();
			showMessageDialog(R.string.between_0_360);
			saveBtn.setClickable(true);
			
		} else if (StringUtil.isEmpty(radius) || ".".equals(radius)) {
			// A lone decimal point is no radius; the keypad allows no other non-number.
			tv_radius.requestEditTextFocus();
			showMessageDialog(R.string.radiu_is_null);
			saveBtn.setClickable(true);
			
		} else {
			// checkGps comes from the base activity; when it returns false, nothing is written.
			if (checkGps()) {
				// && binds tighter than ||. An edit that keeps its old name and zone passes without
				// the check. Any other name must pass checkName against the selected zone's names.
				if (lastSprinkler != null
						&& sprinklerName.equals(lastSprinkler.getSprinklername())
						&& lastSprinkler.getZone().getId() == currentSelectZone.getId()
						|| AddUserActivity.checkName(sprinklerName,
								sprinkleNameList)) {
					if (lastSprinkler == null) {
						// new Sprinkler
						Sprinkler sprinkler = new Sprinkler();
						sprinkler.setAngle(angle);
						sprinkler.setLatitude(UtilTool.doubleFormat(lat));
						sprinkler.setLongitude(UtilTool.doubleFormat(lon));
						if (ShareprefrenceTool.isSelectC(mActivity)) {
							sprinkler.setRadiusInMeters(radius);
						} else {
							sprinkler.setRadius(radius);
						}
						
						sprinkler.setSprinklername(sprinklerName);
						sprinkler.setZone(currentSelectZone);
						// Status 1 marks a new sprinkler and 2 an edited one; in both cases the
						// zone's status is updated before the sprinkler row is written.
						sprinkler.setStatus(1);
						ZoneDao.getInstance(mActivity).updateZoneStatus(
								currentSelectZone);
						// The insert comes before the memo loop, which reads sprinkler.getId() as
						// each memo's parent.
						SprinklerDao.getInstance(mActivity).insertSprinkler(sprinkler);
						
						// Memos are written only for a new sprinkler; each gets the new id as its
						// parent and the SPRINKLER type ordinal.
						List<Memo> memos = Memo.toList(memoList);
						for (Memo memo : memos) {
							memo.setParentId(sprinkler.getId());
							memo.setType(Memo.MemoType.SPRINKLER.ordinal());
							MemoDao.getInstance(mActivity).insertMemo(memo);					
						}
						showToast(R.string.add_sprinkler_success);
					} else {
						// edit sprinkler
						lastSprinkler.setSprinklername(sprinklerName);
						lastSprinkler.setZone(currentSelectZone);
						lastSprinkler.setAngle(angle);
						lastSprinkler.setLatitude(UtilTool.doubleFormat(lat));
						lastSprinkler.setLongitude(UtilTool.doubleFormat(lon));
						if (ShareprefrenceTool.isSelectC(mActivity)) {
							lastSprinkler.setRadiusInMeters(radius);
						} else {
							lastSprinkler.setRadius(radius);
						}
						lastSprinkler.setStatus(2);
						ZoneDao.getInstance(mActivity).updateZoneStatus(
								currentSelectZone);
						SprinklerDao.getInstance(mActivity).updateSprinkler(lastSprinkler);
					}
					// The caller gets RESULT_OK after either an insert or an update.
					setResult(RESULT_OK, null);
					finishFromBase();
				} else {
					// Reached when checkName rejects the name against the selected zone's
					// sprinkler names.
					et_sprinkler_name.requestEditTextFocus();
					showMessageDialog(getResources().getString(
							R.string.same_name_exist, getString(R.string.sprinkler_name)));
		
				}
			} 
		}
	}

}
