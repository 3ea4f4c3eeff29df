/*
 * Shows the four warning thresholds of one zone (moisture, EC, temperature and salinity) and
 * copies them to zones picked in a sliding drawer. onCreate reads the zone name and id from the
 * intent extras, binds the views and fills each SetWarningView with default Warnings. onResume
 * then overwrites those defaults with the zone's stored warnings, converting temperature to the
 * unit chosen in preferences. Tapping a panel title opens SetWarningDetailActivity for that type.
 * The drawer's right button starts LoadingTask, which on a worker thread replaces the stored
 * warnings of every selected zone with copies of the four warnings shown here.
 */
package com.dallelin.pogowifi.control.setup;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.ForeignCollection;
import com.dallelin.pogowifi.R;
import com.dallelin.pogowifi.control.BaseActivity;
import com.dallelin.pogowifi.control.setup.ui.SetWarningView;
import com.dallelin.pogowifi.control.setup.ui.WarningsZoneAdapter;
import com.dallelin.pogowifi.db.dao.WarningDao;
import com.dallelin.pogowifi.db.dao.ZoneDao;
import com.dallelin.pogowifi.db.model.Warnings;
import com.dallelin.pogowifi.db.model.Zone;
import com.dallelin.pogowifi.dialog.InverseDialog;
import com.dallelin.pogowifi.util.ShareprefrenceTool;

import java.sql.SQLException;
import java.util.List;

/**
 * This is a class that sets warnings for application
 * 
 */
public class SetWarningActivity extends BaseActivity implements View.OnClickListener, SetWarningView.IOnClickListener {

	private TextView zoneTextView;
	private RelativeLayout applaytoallRelativeLayout;
	private TextView applyTextView;
	/**
	 * Starts as the intent's zone_name; initPopWindow replaces it with the first zone's name when
	 * no zone in the list matches.
	 */
	private String zoneName = null;
	private TextView zoneNameTextView;
	private SetWarningView setWarningViewmoisture;
	private SetWarningView setWarningViewSalinity;
	private SetWarningView setWarningViewec;
	private SetWarningView setWarningViewtemp;
	private Zone currentSelect = null;
	/**
	 * These four hold the warnings currently on screen: defaults from initWarnings, replaced by
	 * stored ones in setWarnings, and read by applyToAllZones as the source that gets copied to
	 * other zones.
	 */
	private Warnings moistureWarning;
	private Warnings ecWarning;
	private Warnings tempWarning;
	private Warnings salinityWarning;
	private int zoneId;
	private SlidingDrawer drawer;
	/**
	 * Loaded by initPopWindow before the drawer adapter is built from it at the end of initView.
	 */
	List<Zone> zones;
	WarningsZoneAdapter zoneAdapter;
	private InverseDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setwarning);
		// The starting intent must carry extras; a missing zone_id reads as 0.
		zoneName = getIntent().getExtras().getString("zone_name");
		zoneId = getIntent().getExtras().getInt("zone_id");
		// initView must run first because initWarnings writes into the SetWarningView fields it
		// binds.
		initView();
		initWarnings();
	}

	private void initWarnings() {
		moistureWarning = Warnings.createBaseWarnings(Warnings.INDEX_MOISTURE);
		setWarningViewmoisture.setWarning(moistureWarning);
		
		ecWarning = Warnings.createBaseWarnings(Warnings.INDEX_EC);
		setWarningViewec.setWarning(ecWarning);
		
		// The default temperature warning follows the unit preference, so the temperature panel
		// opens in the unit the user chose.
		if(ShareprefrenceTool.isSelectC(mActivity)){
			tempWarning = Warnings.createBaseWarnings(Warnings.INDEX_TEMPC);
		}else{
			tempWarning = Warnings.createBaseWarnings(Warnings.INDEX_TEMPF);
		}
		setWarningViewtemp.setWarning(tempWarning);

		salinityWarning = Warnings.createBaseWarnings(Warnings.INDEX_SALINITY);
		setWarningViewSalinity.setWarning(salinityWarning);
	}

	@Override
	protected void onResume() {  
		super.onResume();
		applyTextView.setText(getResources().getString(R.string.applay_to_app_warnings_info));
		// This re-runs on every resume, so values saved in the detail screen show up on return; if
		// no zone has this id, the defaults stay.
		queryWarnings(ZoneDao.getInstance(mActivity).findZoneForId(zoneId));
	}
	
	private void initView() {
		initPopWindow();
		setBtnBackVisable(true);
		setTitle(getResources().getString(R.string.set_warning));
		applyTextView = (TextView) findViewById(R.id.applay2appTextView);
		setWarningViewmoisture = (SetWarningView) findViewById(R.id.setWarningView1);
		setWarningViewec = (SetWarningView) findViewById(R.id.setWarningView2);
		setWarningViewtemp = (SetWarningView) findViewById(R.id.setWarningView3);
		setWarningViewSalinity = (SetWarningView) findViewById(R.id.setWarningView4);
		zoneTextView = (TextView) findViewById(R.id.zone_TextView);
		zoneNameTextView = (TextView) findViewById(R.id.zone_name_TextView);
		zoneNameTextView.setText(TextUtils.isEmpty(zoneName) ? "" : zoneName);
		applaytoallRelativeLayout = (RelativeLayout) findViewById(R.id.applay_to_all_relativelayout);
		
		initListeners();
		
		// SlidingDrawer
		drawer = (SlidingDrawer) this.findViewById(R.id.drawer1);
		ListView view = (ListView) drawer.getContent().findViewById(R.id.list);
		Button leftButton = (Button) this.findViewById(R.id.left_but);
		Button rightButton = (Button) this.findViewById(R.id.right_but);
		rightButton.setOnClickListener(this);
		leftButton.setOnClickListener(this);

		view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View itemView,
					int position, long id) {
				// Tapping a zone in the drawer list hands it to the adapter's selection, which
				// applyToAllZones later receives through getSelectZones.
				Zone z = (Zone) adapterView.getAdapter().getItem(position);
				zoneAdapter.addZone(z);
				zoneAdapter.updateData();
			}
		});
		zoneAdapter = new WarningsZoneAdapter(zones, mActivity);
		view.setAdapter(zoneAdapter);
	}

	private void initPopWindow() {
		zones = ZoneDao.getInstance(mActivity).findCourseAllZone();
		if (zones != null && !zones.isEmpty()) {
			for (Zone zone : zones) {
				// If several zones share the name, the last one in the list is kept.
				if (zone != null && zone.getZonename().equals(zoneName)) {
					currentSelect = zone;
				}

			}
			// No name match falls back to the first zone; with a null or empty list, currentSelect
			// stays null and zoneName is left unchanged.
			if (currentSelect == null) {
				currentSelect = zones.get(0);
				zoneName = currentSelect.getZonename();
				// The text view is not bound yet on the first call; initView shows zoneName afterwards
				if (zoneNameTextView != null) {
					zoneNameTextView.setText(zoneName);
				}
			}
		}
	}

	private void initListeners() {
		zoneTextView.setOnClickListener(this);
		setWarningViewmoisture.setOnTitleClicked(this);
		setWarningViewtemp.setOnTitleClicked(this);
		setWarningViewec.setOnTitleClicked(this);
		setWarningViewSalinity.setOnTitleClicked(this);
	}

	private void queryWarnings(Zone z) {
		if (z != null) {
			ForeignCollection<Warnings> collection = z.getWarnings();
			if (collection != null) {
				// The iterator is closed in finally so the database cursor is released even if
				// setWarnings throws.
				CloseableIterator<Warnings> it = collection.closeableIterator();
				try {
					while (it.hasNext()) {
						Warnings warnings = it.next();
						// Stored warnings are routed by type, and a later entry of the same type
						// replaces an earlier one on screen.
						setWarnings(warnings);
					}
				} finally {
					try {
						it.close();
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	boolean fromBack = false;

	@Override
	protected void onRestart() {
		fromBack = true;
		super.onRestart();
	}
	
	private void setWarnings(Warnings warnings) {
		if (warnings != null) {
			switch (warnings.getWarningtype()) {
			
			case Warnings.TYPE_MOISTURE:
				moistureWarning = warnings;
				setWarningViewmoisture.setWarning(warnings);
				break;
				
			case Warnings.TYPE_EC:
				ecWarning = warnings;
				setWarningViewec.setWarning(warnings);
				break;
				
			// Both temperature cases convert the stored values to the preferred unit and rewrite
			// the type, so tempWarning and any copies made from it by applyToAllZones carry the
			// displayed unit.
			case Warnings.TYPE_TEMPF:
				if(ShareprefrenceTool.isSelectC(mActivity)){
					warnings.Fahrenheit2DegreeCelsius();
					warnings.setWarningtype(Warnings.TYPE_TEMPC);
				}
				tempWarning = warnings;
				setWarningViewtemp.setWarning(tempWarning);
				break;
				
			case Warnings.TYPE_TEMPC:
				if(!ShareprefrenceTool.isSelectC(mActivity)){
					warnings.DegreeCelsius2Fahrenheit();
					warnings.setWarningtype(Warnings.TYPE_TEMPF);
				}
				tempWarning = warnings;
				setWarningViewtemp.setWarning(tempWarning);
				break;
				
			case Warnings.TYPE_SALINITY:
				salinityWarning = warnings;
				setWarningViewSalinity.setWarning(warnings);
				break;
			// Unknown warning types are ignored and leave their panel unchanged.
			default:
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_but:
			zoneAdapter.addAll();
			break;
		case R.id.right_but:
			// The loading dialog opens before the task starts and is dismissed in onPostExecute on
			// the UI thread.
			setLoading(true);
			new LoadingTask().execute("");
			applaytoallRelativeLayout.setClickable(true);
			break;
		}
	}

	@Override
	public void onTitleClicked(String type, Warnings warnings){
		Intent intent = new Intent();
		intent.setClass(mActivity, SetWarningDetailActivity.class);
		intent.putExtra("type", type);
		intent.putExtra("zone_id", zoneId);
		// The panel's Warnings travels as an extra and is read back with getSerializable in
		// SetWarningDetailActivity.
		intent.putExtra("warnings", warnings);
		this.startActivityFromBase(intent);
	}

//同步到对应的区域
	private boolean applyToAllZones(List<Zone> zoneList) {
		// Returns false only for a null or empty list. For each non-null zone it deletes that
		// zone's stored warnings, inserts fresh copies of the current ones, and marks the zone
		// with status 2.
		if (zoneList != null && zoneList.size() > 0) {
			for (Zone zoneTmp : zoneList) {
				if (zoneTmp != null) {
					ForeignCollection<Warnings> warningsList = zoneTmp.getWarnings();
					//清除之前原有的数据
					if (warningsList != null && warningsList.size() > 0) {
						CloseableIterator<Warnings> warningsIterator = warningsList.closeableIterator();
						while(warningsIterator.hasNext()){
							Warnings warning = warningsIterator.next();
							WarningDao.getInstance(mActivity).deleteWarning(warning);
						}
					}
						//添加湿度数据
						if (moistureWarning != null) {
							// A new object per zone is built with copyFrom and then given its
							// zone, so the on-screen warning keeps its own zone and each zone gets
							// its own row.
							Warnings moisWarningsTmp = new Warnings();
							moisWarningsTmp.copyFrom(moistureWarning);
							moisWarningsTmp.setZone(zoneTmp);
							WarningDao.getInstance(mActivity).insertWarnings(
									moisWarningsTmp);
						}
						//添加温度数据
						if (tempWarning != null) {
							Warnings tempWarningTmp = new Warnings();
							tempWarningTmp.copyFrom(tempWarning);
							tempWarningTmp.setZone(zoneTmp);
							WarningDao.getInstance(mActivity).insertWarnings(
									tempWarningTmp);
						}
						//添加EC数据
						if (ecWarning != null) {
							Warnings ecWarningTmp = new Warnings();
							ecWarningTmp.copyFrom(ecWarning);
							ecWarningTmp.setZone(zoneTmp);
							WarningDao.getInstance(mActivity).insertWarnings(
									ecWarningTmp);
						}
						//添加盐度数据
						if (salinityWarning != null) {
							Warnings salinityWarningTmp = new Warnings();
							salinityWarningTmp.copyFrom(salinityWarning);
							salinityWarningTmp.setZone(zoneTmp);
							WarningDao.getInstance(mActivity).insertWarnings(
									salinityWarningTmp);
						}
					//更改设置区域数据状态
					zoneTmp.setStatus(2);
					ZoneDao.getInstance(mActivity).updateZoneStatus(zoneTmp);
				}
			}
			return true;
		}
		return false;
	}


	private void showSuccessfulToast() {
		View successfulToast = LayoutInflater.from(mActivity).inflate(
				R.layout.toast_apply_success, null);
		Toast toast = new Toast(mActivity);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(successfulToast);
		toast.show();
	}
	class LoadingTask extends AsyncTask<String, String, Boolean>{

		@Override
		protected Boolean doInBackground(String... params) {
			// This runs on a worker thread; it always returns true, whatever applyToAllZones
			// reports, so onPostExecute always shows the success toast and toggles the drawer.
			List<Zone> cZones = zoneAdapter.getSelectZones();
			applyToAllZones(cZones);
			return true;
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			setLoading(false);
			if (result) {
				showSuccessfulToast();
				drawer.toggle(); 
			}
			super.onPostExecute(result);
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
		}
	}
	
	/**
	 * One InverseDialog is created lazily and reused; hiding does nothing if it was never created.
	 */
	private void setLoading(boolean isLoading){
		if(isLoading){
			if(loadingDialog == null){
				loadingDialog = new InverseDialog(mActivity, false);
			}
			loadingDialog.show();
		}else{
			if(loadingDialog != null){
				loadingDialog.dismiss();
			}
		}
	}
}
