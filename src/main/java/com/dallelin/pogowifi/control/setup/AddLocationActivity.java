/*
 * Adds a location to a zone of the current course, or edits one handed over through
 * LocationActivity.tempLocation. initView picks the starting zone, fills the form from the
 * handed-over location and builds the list of names already used in that zone; choosing another
 * zone rebuilds that list. The GPS button copies coordinates either from the values
 * PogoWifiApplication holds (pogo mode) or from the phone's location, and a "GPSaction" broadcast
 * or the GPS dialog switches between the two sources. Saving validates zone, name and coordinates,
 * then inserts or updates through LocationDao and finishes with RESULT_OK.
 */
package com.dallelin.pogowifi.control.setup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.ForeignCollection;
import com.dallelin.pogowifi.PogoWifiApplication;
import com.dallelin.pogowifi.R;
import com.dallelin.pogowifi.control.BaseActivity;
import com.dallelin.pogowifi.control.login.AddUserActivity;
import com.dallelin.pogowifi.control.login.ui.LoginEditText;
import com.dallelin.pogowifi.control.setup.ui.PickZonePopupWindow;
import com.dallelin.pogowifi.db.dao.LocationDao;
import com.dallelin.pogowifi.db.dao.ZoneDao;
import com.dallelin.pogowifi.db.model.Location;
import com.dallelin.pogowifi.db.model.Zone;
import com.dallelin.pogowifi.dialog.MessageDialog;
import com.dallelin.pogowifi.util.AnimUtil;
import com.dallelin.pogowifi.util.DeviceUtil;
import com.dallelin.pogowifi.util.GPSDialogUtil;
import com.dallelin.pogowifi.util.Gps;
import com.dallelin.pogowifi.util.StringUtil;
import com.dallelin.pogowifi.util.UtilTool;
import com.dallelin.pogowifi.view.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class AddLocationActivity extends BaseActivity implements View.OnClickListener {

	private LoginEditText tv_location_name;
	private LoginEditText tv_longitude;
	private LoginEditText tv_latitude;
	private Button addLocationBtn;
	private PickZonePopupWindow popupWindow;
	private Button btn_gps;
	private TextView satelliteNum;
	private CircleImageView circleImageView;
	private List<Zone> zones;
	private Zone currentSelect;
	private TextView tv_zone_name;
	private MessageDialog messageDialog;
	/**
	 * Dialog types passed to showMessageDialog; TYPE_NAME_NULL moves focus back to the name field
	 * on dismiss, other values only re-enable the save button.
	 */
	private static final int TYPE_NAME_NULL = 1;
	private static final int TYPE_NAME_EXIST = 2;
	/**
	 * Name of the edited location when the screen opened; lets an unchanged name in the same zone
	 * skip the duplicate check.
	 */
	private String lastName;
	/**
	 * Altitude has no input field; it is filled from the edited location or the last GPS read, and
	 * stays empty if neither happened.
	 */
	private String altitude = "";

	/**
	 * Non-null only in edit mode; it decides between insert and update on save.
	 */
	private Location lastLocation = null;

	BroadcastReceiver receiveBroadCast;
	private boolean isPogo;
	private boolean isFromZone = false;
	/**
	 * True after the user chose phone GPS in the dialog; it stops the "GPSaction" broadcast from
	 * switching back to pogo mode.
	 */
	private boolean fromChooseLoc;

	/**
	 * Trimmed names of the locations in currentSelect, used for the duplicate-name check and
	 * rebuilt whenever the zone changes.
	 */
	private List<String> locationNameList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addlocation);
		receiveBroadCast();
		// The zone id is only used when the screen is opened from the zone list, as flagged by
		// "isfromzones".
		int zoneId = getIntent().getExtras().getInt("ZONEID", -1);
		isFromZone = getIntent().getExtras().getBoolean("isfromzones", false);
		// tempLocation is a static hand-off from LocationActivity; clearing it right away keeps a
		// later new-location screen from opening in edit mode.
		lastLocation = LocationActivity.tempLocation;
		LocationActivity.tempLocation = null;
		initView(zoneId);
	}

	private void initView(int zoneId) {
		setBtnBackVisable(true);
		setTitle(getString(R.string.new_location));
		satelliteNum = (TextView) findViewById(R.id.satellite_num);
		circleImageView = (CircleImageView) findViewById(R.id.cirview);
		tv_zone_name = (TextView) findViewById(R.id.tv_zone_name);
		tv_location_name = (LoginEditText) findViewById(R.id.tv_location_name);
		tv_location_name.setHint(getResources().getString(R.string.location_name));
		tv_location_name.setLength(40);
		tv_longitude = (LoginEditText) findViewById(R.id.tv_longitude);
		tv_longitude.setHint(getResources().getString(R.string.tv_longitude));
		tv_longitude.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		tv_longitude.setLength(20);
		tv_latitude = (LoginEditText) findViewById(R.id.tv_latitude);
		tv_latitude.setHint(getResources().getString(R.string.tv_latitude));
		tv_latitude.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		tv_latitude.setLength(20);
		findViewById(R.id.btn_zone).setOnClickListener(this);
		btn_gps = (Button) findViewById(R.id.btn_gps);
		btn_gps.setOnClickListener(this);
		// A long press stops the phone-GPS spinner and opens the dialog for choosing the GPS
		// source, whose choice arrives in callback.
		btn_gps.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View arg0) {
				circleImageView.clearAnimation();
				circleImageView.setVisibility(View.GONE);
				GPSDialogUtil.showGPSDialog(mActivity, getWindow().getDecorView(), callback, PogoWifiApplication.isHasGps);
				return true;
			}
		});
		// Start in pogo mode with its satellite count when PogoWifiApplication reports that GPS;
		// otherwise use the phone GPS and show a spinning indicator.
		if (PogoWifiApplication.isHasGps) {
			isPogo = true;
			btn_gps.setText(getString(R.string.pogo_gps));
			satelliteNum.setVisibility(View.VISIBLE);
			satelliteNum.setText("" + PogoWifiApplication.satelliteNum);
			findViewById(R.id.btn_gps_img).setVisibility(View.VISIBLE);
		} else {
			btn_gps.setText(getResources().getString(R.string.gps));
			findViewById(R.id.btn_gps_img).setVisibility(View.GONE);
			satelliteNum.setVisibility(View.GONE);
			circleImageView.setVisibility(View.VISIBLE);
			AnimUtil.setRefresh(circleImageView);
		}
		addLocationBtn = (Button) findViewById(R.id.btn_add_location);
		addLocationBtn.setOnClickListener(this);
		zones = ZoneDao.getInstance(mActivity).findCourseAllZone();
		// From the zone list, the zone with the passed id is used; otherwise the application's
		// selected zone, falling back to the first course zone. Example: with zones [A, B] and no
		// selectZone, A is chosen; with no zones, selectZone is used even if null, and the zone
		// label stays empty.
		if (isFromZone) {
			currentSelect = ZoneDao.getInstance(mActivity).findZoneForId(zoneId);
		} else {
			if (zones.size() > 0) {
				currentSelect = PogoWifiApplication.selectZone == null ? zones.get(0) : PogoWifiApplication.selectZone;
			} else {
				currentSelect = PogoWifiApplication.selectZone;
			}
		}
		Log.e("", "--currentSelect-" + (currentSelect == null ? null : currentSelect.getZonename()));
		tv_zone_name.setText(currentSelect == null ? "" : currentSelect.getZonename());
		popupWindow = new PickZonePopupWindow(mActivity, zones, currentSelect);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				refreshZone(popupWindow.getCurrentSelect());
			}
		});
		// initNameList runs last so the name list matches the final zone, whether it came from the
		// choice above or from initLocation.
		initLocation();
		initNameList();
	}

	private void refreshZone(Zone zone) {
		// A null selection from the popup leaves the current zone and name list unchanged.
		if (zone != null) {
			currentSelect = zone;
			initNameList();
			tv_zone_name.setText(currentSelect.getZonename() == null ? "" : currentSelect.getZonename());
		}
	}

	private void initLocation() {
		if (lastLocation != null) {
			setTitle(getString(R.string.location));
			refreshZone(lastLocation.getZone());
			lastName = lastLocation.getLocationname();
			tv_location_name.setText(lastLocation.getLocationname() == null ? "" : lastLocation.getLocationname());
			// Missing stored coordinates and altitude are shown as "0".
			tv_longitude.setText("" + UtilTool.doubleFormat(lastLocation.getLongitude() == null ? "0" : lastLocation.getLongitude()) + "");
			tv_latitude.setText("" + UtilTool.doubleFormat(lastLocation.getLatitude() == null ? "0" : lastLocation.getLatitude()) + "");
			altitude = "" + UtilTool.doubleFormat(lastLocation.getAltitude() == null ? "0" : lastLocation.getAltitude()) + "";
		}
	}

	private void initNameList() {
		locationNameList.clear();
		List<Location> locations = null;
		// The zone's ForeignCollection is copied out through a closeable iterator; an empty or
		// missing collection leaves the name list empty.
		if (currentSelect != null && currentSelect.getLocations() != null) {
			ForeignCollection<Location> zoneLocations = currentSelect.getLocations();
			if (zoneLocations.size() > 0) {
				CloseableIterator<Location> locationIterator = zoneLocations.closeableIterator();
				locations = new ArrayList<Location>();
				while (locationIterator.hasNext()) {
					locations.add(locationIterator.next());
				}
			}
		}
		if (locations == null || locations.size() == 0) {
			return;
		}
		for (Location location : locations) {
			// Entries without a name are skipped, and names are trimmed to match the trimmed input
			// they are compared with.
			if (location == null || TextUtils.isEmpty(location.getLocationname())) {
				continue;
			}
			locationNameList.add(location.getLocationname().trim());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_zone:
			DeviceUtil.hideVirtualKeyboard(mActivity, tv_zone_name);
			popupWindow.showAtLocation((View) findViewById(R.id.rly_add_location_main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.btn_gps:
			android.location.Location gpsLocation = Gps.getInstance(mActivity).getLocation();
			// In pogo mode the coordinates come from PogoWifiApplication, rounded to 6 decimals
			// for the validity check; an invalid fix shows a warning, but the values are still
			// copied into the fields.
			if (isPogo) {
				if (Gps.isInvalid(Gps.getDouble(PogoWifiApplication.latitude, 6), Gps.getDouble(PogoWifiApplication.longitude, 6))) {
					showMessageDialog(getResources().getString(R.string.alert_gpsinvalid), 2);
				}
				tv_latitude.setText(UtilTool.doubleFormat("" + PogoWifiApplication.latitude));
				tv_longitude.setText(UtilTool.doubleFormat("" + PogoWifiApplication.longitude));
				satelliteNum.setVisibility(View.VISIBLE);
				satelliteNum.setText("" + PogoWifiApplication.satelliteNum);
				altitude = UtilTool.doubleFormat("" + PogoWifiApplication.shendu);
			} else {
				// In phone mode nothing changes when no location is available yet.
				if (gpsLocation != null) {
					if (Gps.isInvalid(Gps.getDouble(gpsLocation.getLatitude(), 6), Gps.getDouble(gpsLocation.getLongitude(), 6))) {
						showMessageDialog(getResources().getString(R.string.alert_gpsinvalid), 2);
					}
					tv_longitude.setText("" + Gps.getDouble(gpsLocation.getLongitude(), 6));
					tv_latitude.setText("" + Gps.getDouble(gpsLocation.getLatitude(), 6));
					satelliteNum.setVisibility(View.GONE);
					altitude = "" + Gps.getDouble(gpsLocation.getAltitude(), 6);
				}
			}
			break;
		case R.id.btn_add_location:
			// Disabled against double saves; it is re-enabled by the empty-zone branch or when any
			// message dialog closes, and stays disabled when the screen finishes.
			addLocationBtn.setClickable(false);
			String zoneName = tv_zone_name.getText().toString().trim();
			String locationName = tv_location_name.getText().toString().trim();
			// Commas are turned into dots so "12,5" parses as 12.5, the same way checkGps reads
			// the fields.
			String lat = tv_latitude.getText().toString().trim().replace(",", ".");
			String lon = tv_longitude.getText().toString().trim().replace(",", ".");
			String alt = altitude.trim().replace(",", ".");
			// The zone label is empty only when no zone is selected.
			if (zoneName == null || "".equals(zoneName)) {
				addLocationBtn.setClickable(true);
				showToast("ZONE NAME IS NULL");
			} else if (StringUtil.isEmpty(locationName)) {
				showMessageDialog(getResources().getString(R.string.input_is_null, getString(R.string.location)), TYPE_NAME_NULL);
			} else if (checkGps()) {
				if (lastLocation == null) {// 添加下一个点
					// A new location's name must pass AddUserActivity.checkName against the zone's
					// existing names; new rows get status 1, and the zone status is updated before
					// the insert.
					if (AddUserActivity.checkName(locationName, locationNameList)) {
						Location location = new Location();
						location.setLatitude(UtilTool.doubleFormat(lat));
						location.setLongitude(UtilTool.doubleFormat(lon));
						location.setAltitude(UtilTool.doubleFormat(alt));
						location.setLocationname(locationName);
						location.setZone(currentSelect);
						location.setStatus(1);
						ZoneDao.getInstance(mActivity).updateZoneStatus(currentSelect);
						LocationDao.getInstance(mActivity).insertLocation(location);
						showToast("LOCATION SUCCESSFULLY ADDED");
					} else {
						showMessageDialog(getResources().getString(R.string.same_name_exist, getString(R.string.location_name)), TYPE_NAME_EXIST);
						// break leaves the switch, so on a duplicate the screen stays open.
						break;
					}
				} else {// 编辑
					// When editing, keeping the original name in a zone with the same name skips
					// the duplicate check, since that zone's list holds the location's own name;
					// edited rows get status 2.
					if ((lastName != null && locationName.equals(lastName) && lastLocation.getZone().getZonename().equals(currentSelect.getZonename())) || AddUserActivity.checkName(locationName, locationNameList)) {
						lastLocation.setLatitude(UtilTool.doubleFormat(lat));
						lastLocation.setLongitude(UtilTool.doubleFormat(lon));
						lastLocation.setAltitude(UtilTool.doubleFormat(alt));
						lastLocation.setLocationname(locationName);
						lastLocation.setZone(currentSelect);
						lastLocation.setStatus(2);
						ZoneDao.getInstance(mActivity).updateZoneStatus(currentSelect);
						LocationDao.getInstance(mActivity).updateLocation(lastLocation);
					} else {
						showMessageDialog(getResources().getString(R.string.same_name_exist, getString(R.string.location_name)), TYPE_NAME_EXIST);
						break;
					}
				}
				// Reached only after an insert or update, so the caller gets RESULT_OK only for a
				// saved location.
				setResult(RESULT_OK, null);
				finishFromBase();
			}
			break;
		}
	}

	private void showMessageDialog(final CharSequence message, final int type) {
		// Each call creates a new dialog; its dismiss re-enables the save button that onClick
		// disabled.
		messageDialog = new MessageDialog(mActivity, true);
		messageDialog.setDismisslistener(new MessageDialog.IOnDismissListener() {

			@Override
			public void onDialogDismiss() {
				addLocationBtn.setClickable(true);
				switch (type) {
				case TYPE_NAME_NULL:
					tv_location_name.requestEditTextFocus();
					break;

				default:
					break;
				}
			}
		});
		messageDialog.show(message);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver that onCreate registered.
		if (receiveBroadCast != null) {
			unregisterReceiver(receiveBroadCast);
		}
	}

	private void receiveBroadCast() {
		receiveBroadCast = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// A "GPSaction" broadcast switches the screen to pogo mode and stops the spinner,
				// unless the user picked phone GPS in the dialog.
				if (!fromChooseLoc) {
					isPogo = true;
					btn_gps.setText(getString(R.string.pogo_gps));
					findViewById(R.id.btn_gps_img).setVisibility(View.VISIBLE);
					circleImageView.clearAnimation();
					circleImageView.setVisibility(View.GONE);
					satelliteNum.setVisibility(View.VISIBLE);
					satelliteNum.setText("" + PogoWifiApplication.satelliteNum);
					GPSDialogUtil.updatePogo();
				}

			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction("GPSaction");
		registerReceiver(receiveBroadCast, filter);
	}

	/**
	 * Checks the entered latitude and longitude; returns true if both are valid.
	 */
	protected boolean checkGps() {
		// An empty coordinate is checked as 0; text that is not a number fails like an out-of-range
		// value.
		String lat = tv_latitude.getText().toString().trim().replace(",", ".");
		if (TextUtils.isEmpty(lat)) {
			lat = "0";
		}
		try {
			if (!Gps.isCorrectLat(Double.valueOf(lat))) {
				showMessageDialog(getResources().getString(R.string.lat_format), 0);
				return false;
			}
		} catch (NumberFormatException e) {
			showMessageDialog(getResources().getString(R.string.lat_format), 0);
			return false;
		}
		String lon = tv_longitude.getText().toString().trim().replace(",", ".");
		if (TextUtils.isEmpty(lon)) {
			lon = "0";
		}
		try {
			if (!Gps.isCorrectLong(Double.valueOf(lon))) {
				showMessageDialog(getResources().getString(R.string.lon_format), 0);
				return false;
			}
		} catch (NumberFormatException e) {
			showMessageDialog(getResources().getString(R.string.lon_format), 0);
			return false;
		}
		return true;
	}

	private GPSDialogUtil.gpsCallBack callback = new GPSDialogUtil.gpsCallBack() {

		@Override
		public void pogoGpsClick() {
			// Choosing pogo GPS clears fromChooseLoc so later broadcasts can switch the mode
			// again; without that GPS it falls back to phone mode and shows a message.
			fromChooseLoc = false;
			if (PogoWifiApplication.isHasGps) {
				isPogo = true;
				btn_gps.setText(getString(R.string.pogo_gps));
				satelliteNum.setVisibility(View.VISIBLE);
				findViewById(R.id.btn_gps_img).setVisibility(View.VISIBLE);
			} else {
				isPogo = false;
				GPSDialogUtil.showMessageDialog(mActivity);
				btn_gps.setText(getResources().getString(R.string.gps));
				satelliteNum.setVisibility(View.GONE);
				findViewById(R.id.btn_gps_img).setVisibility(View.GONE);
				circleImageView.setVisibility(View.VISIBLE);
				AnimUtil.setRefresh(circleImageView);
			}
		}

		@Override
		public void locGpsClick() {
			isPogo = false;
			// Choosing phone GPS blocks the broadcast from switching back; the spinner only starts
			// when pogo GPS is absent.
			fromChooseLoc = true;
			if (!PogoWifiApplication.isHasGps) {
				circleImageView.setVisibility(View.VISIBLE);
				AnimUtil.setRefresh(circleImageView);
			}
			btn_gps.setText(getResources().getString(R.string.gps));
			findViewById(R.id.btn_gps_img).setVisibility(View.GONE);
		}
	};
}
