/*
 * Form screen for creating or editing a zone: its name, its type and the list of GPS points that
 * outline it. onCreate reads an optional edit_zone extra. initView then binds the name field, the
 * type popup and the swipe list of points, fills them from the stored zone through initZone, and
 * collects zone names through initNameList. Each point reported through setGps is appended to the
 * list, and swiping a row to delete asks for confirmation first. save validates the name and type,
 * maps the type text to an index, and then either inserts the zone, seeding its locations,
 * warnings and memos, or updates it.
 */
package com.dallelin.pogowifi.control.setup;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dallelin.pogowifi.PogoWifiApplication;
import com.dallelin.pogowifi.R;
import com.dallelin.pogowifi.control.BaseGpsActivity;
import com.dallelin.pogowifi.control.login.AddUserActivity;
import com.dallelin.pogowifi.control.login.IOnEditAndDeleteListener;
import com.dallelin.pogowifi.control.login.ui.LoginEditText;
import com.dallelin.pogowifi.control.setup.ui.GpsAdapter;
import com.dallelin.pogowifi.control.setup.ui.GpsCell;
import com.dallelin.pogowifi.db.dao.CourseDao;
import com.dallelin.pogowifi.db.dao.LocationDao;
import com.dallelin.pogowifi.db.dao.MemoDao;
import com.dallelin.pogowifi.db.dao.WarningDao;
import com.dallelin.pogowifi.db.dao.ZoneDao;
import com.dallelin.pogowifi.db.model.Zone;
import com.dallelin.pogowifi.model.Memo;
import com.dallelin.pogowifi.swipelistview.BaseSwipeListViewListener;
import com.dallelin.pogowifi.swipelistview.SwipeListView;
import com.dallelin.pogowifi.util.StringUtil;
import com.dallelin.pogowifi.util.UtilTool;
import com.dallelin.pogowifi.util.ViewTool;
import com.dallelin.pogowifi.view.popup.SelectZoneTypePopup;

import java.util.ArrayList;
import java.util.List;

public class AddZoneActivity extends BaseGpsActivity implements IOnEditAndDeleteListener{

	private SwipeListView lv_gps;
	private LoginEditText tv_zone_name;
	/**
	 * Zone passed in for editing; null when creating.
	 */
	private Zone lastZone = null;
	/**目标坐标*/
	private ArrayList<GpsCell> cells;
	/**
	 * Holds the same cells list, so changes to cells show only after notifyDataSetChanged.
	 */
	private GpsAdapter gpsAdapter;
	/** 区域名list */
	private List<String> zoneNameList = new ArrayList<String>();
	/**
	 * Type labels from array_zonetype; a zone's tid is an index into this array.
	 */
	private String[] zonesType;
	private TextView mTv_zone_type;
	
	/**
	 * Set by the type popup; after a new zone is inserted, it is stored as the app's zoneTypeName.
	 */
	private String selectZoneName;
	private int selectPosition;// 选中的区域类型position
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCustomContentView(R.layout.activity_addzone,Memo.MemoType.ZONE);
		
		Bundle bundle = getIntent().getExtras();
		zonesType = getResources().getStringArray(R.array.array_zonetype);
		// Without extras, lastZone stays null and save creates a new zone.
		if (bundle != null)
			lastZone = (Zone) bundle.get("edit_zone");
		initView();
	}
	
	private void initView(){
		setBtnBackVisable(true);
		setTitle(getResources().getString(R.string.new_zone));
		tv_zone_name = (LoginEditText) findViewById(R.id.tv_zone_name);
		mTv_zone_type = (TextView) findViewById(R.id.tv_select_zone_type);
		mTv_zone_type.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SelectZoneTypePopup zoneTypePopup = new SelectZoneTypePopup(AddZoneActivity.this, 2);
				zoneTypePopup.showAsDropDown(view);
				zoneTypePopup.setZoneSelectClickListener(new SelectZoneTypePopup.ZoneTypeSelectClickListener() {
					
					@Override
					public void onSelectZoneTypeCallBack(String name, int position) {
						// save reads the type back from the text view's label, not from
						// selectPosition.
						selectPosition = position;
						selectZoneName = name;
						mTv_zone_type.setText(name);
					}
				});
				
			}
		});
		tv_zone_name.setHint(getResources().getString(R.string.zone_name));
		tv_zone_name.setLength(40);
		if (lastZone != null) {
			setTitle(getResources().getString(R.string.edit_zone));
			// The stored tid indexes zonesType directly to show the zone's current type label.
			mTv_zone_type.setText(zonesType[lastZone.getTid()]);
		} else {
			setTitle(getResources().getString(R.string.new_zone));
		}
		lv_gps = (SwipeListView) findViewById(R.id.lv_gps);
		lv_gps.setSwipeListViewListener(new GpsSwipeListViewListener());
		cells = new ArrayList<GpsCell>();
		gpsAdapter = new GpsAdapter(cells, mActivity, this);
		initHEaderView();
		lv_gps.setAdapter(gpsAdapter);
		// Resized again after each data change in notifyDataSetChanged, so the list's height
		// follows its row count.
		ViewTool.setListViewHeightBasedOnChildren(lv_gps);
		initZone();
		initNameList();
		// Shows a warning when fewer than 9 satellites are reported; a count of -2 gives no
		// warning.
		if(satelliteNumber < 9 && satelliteNumber != -2){
			showMessageDialog(R.string.zone_gps_num);
		}
	}

	/** 初始化界面 */
	private void initZone() {
		// Cleared so the list holds only the stored zone's points; on create it stays empty until
		// setGps adds fixes.
		cells.clear();
		if (lastZone != null) {
			memoParent = lastZone.getId();
			tv_zone_name.setText(lastZone.getZonename()==null?"":lastZone.getZonename());
			String points_str = lastZone.getPoints();
			if (!TextUtils.isEmpty(points_str)) {
				// Points are stored as one string of entries split by '#', each with three
				// comma-separated numbers. For example, "1.5,2.5,0.0#3.0,4.0,0.0" gives two cells.
				String[] cell_str = points_str.split("#");
				for (String s : cell_str) {
					String[] cell_points = s.split(",");
					GpsCell cell = new GpsCell(Double
							.valueOf(cell_points[0]), Double
							.valueOf(cell_points[1]), Double
							.valueOf(cell_points[2]));
					cells.add(cell);
					notifyDataSetChanged();
				}
			}
		}
	}

	/**遍历区域获取相关名称*/
	private void initNameList() {
		// Names of the zones returned by findCourseAllZone, trimmed and non-blank, for checkName
		// in save. In edit mode this includes the zone's own name, which save lets through when it
		// is unchanged.
		List<Zone> zones = ZoneDao.getInstance(mActivity).findCourseAllZone();
		if (zones != null && zones.size() >= 0) {
			for(Zone zone : zones) {
				if (zone !=null && !TextUtils.isEmpty(zone.getZonename())) {
					zoneNameList.add(zone.getZonename().trim());
				}
			}
		}
	}
	
	/** 初始化lv头部 */
	private void initHEaderView() {
		View header = findViewById(R.id.lv_gps_header);
		TextView latitudeTextView = (TextView) header
				.findViewById(R.id.listitem_left_textView);
		TextView longitudeTextView = (TextView) header
				.findViewById(R.id.listitem_mid_textview);
		longitudeTextView.setText(getString(R.string.longitude));
		latitudeTextView.setText(getString(R.string.latitude));
	}
	
	@Override
	public void onEdit(int position) {
	}

	@Override
	public void onDelete(int position) {
		// Closes the swiped row before asking; the point is removed only on the dialog's yes.
		lv_gps.closeAnimate(position);
		if(gpsAdapter != null && gpsAdapter.getCells() != null){
			showDeleteDialog(gpsAdapter.getCells().get(position));
		}
	}

	@Override
	public void onFrontClicked(int position) {
	}
	
	private Dialog dialog;
	private void showDeleteDialog(final GpsCell cell) {
		dialog = new Dialog(mActivity, R.style.dialog);
		View view = inflater.inflate(R.layout.dialog_user_delete, null);
		TextView titleTextView = (TextView) view.findViewById(R.id.user_delete_titleTextView);
		titleTextView.setText("Do you want delete Location?");
		TextView no = (TextView) view.findViewById(R.id.user_delete_noTextView);
		TextView yes = (TextView) view.findViewById(R.id.user_delete_yesTextView);
		no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The list refresh, scroll and dismiss happen only when remove actually found the
				// cell.
				if(gpsAdapter.getCells().remove(cell)){
					notifyDataSetChanged();
					mCustomLayout.fullScroll(ScrollView.FOCUS_DOWN);
					dialog.dismiss();
				}
			}
		});
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
			}
		});
		dialog.setContentView(view, new ViewGroup.LayoutParams(UtilTool.getfaultDialogWidth(), ViewGroup.LayoutParams.WRAP_CONTENT));
		dialog.show();
	}
	
	/**
	 * Checks run in order: empty name, empty type, then a quote in the name. An edit that keeps
	 * its name skips checkName, and unlike the sprinkler screen there is no GPS check.
	 */
	@Override
	protected void save() {
		String zoneName = tv_zone_name.getText().toString().trim();
		String zoneType=mTv_zone_type.getText().toString().trim();
		if (StringUtil.isEmpty(zoneName)) {
			tv_zone_name.requestEditTextFocus();
			showMessageDialog(getResources().getString(R.string.input_is_null, 
					getString(R.string.zone_name)));	
		}else if(StringUtil.isEmpty(zoneType)){
			showMessageDialog(getResources().getString(R.string.zoneType));	
		}else if (zoneName.contains("\"")) {
			tv_zone_name.requestEditTextFocus();
			showMessageDialog(getResources().getString(R.string.not_quotation,
					getString(R.string.zone_name)));
		} else {
			if (lastZone != null && zoneName.equals(lastZone.getZonename()) || 
					AddUserActivity.checkName(zoneName,zoneNameList)){
				if (lastZone == null) {
					Zone zone = new Zone();
					zone.setZonename(zoneName);
					// tid is the index of the label equal to the type text, or 0 when none
					// matches; the text Other always yields 8. For example, if the text equals
					// zonesType[3], tid is 3.
					int tid = 0;
					for(int i=0;i<zonesType.length;i++){
						if(zonesType[i].equals(zoneType)){
							tid = i;
						}
						if(zoneType.equals("Other")){
							tid = 8;
						}
					}
					zone.setTid(tid);
					zone.setCourseId(PogoWifiApplication.getInstance().getCourse().getId());
					zone.setPoints(GpsCell.createPoints(cells));
					zone.setStatus(1);
					// The owning course's status is updated on both insert and edit.
					CourseDao.getInstance(mActivity).updateCourseStatus(zone.getCourseId());
					// The insert comes before initLocationsForZone, initWarningsForZone and the
					// memo loop, which take the new zone or its id.
					ZoneDao.getInstance(mActivity).insertZone(zone);
					LocationDao.getInstance(mActivity).initLocationsForZone(zone);
					WarningDao.getInstance(mActivity).initWarningsForZone(zone);
					
					List<Memo> memos = Memo.toList(memoList);
					for (Memo memo : memos) {
						memo.setParentId(zone.getId());
						memo.setType(Memo.MemoType.ZONE.ordinal());
						MemoDao.getInstance(mActivity).insertMemo(memo);					
					}
					showToast("ZONE SUCCESSFULLY ADDED");
					// The stored zone is reloaded by id and made the app-wide selection, which
					// AddSprinklerActivity falls back to for its default zone.
					PogoWifiApplication.getInstance().selectZone=ZoneDao.getInstance(this).findZoneForId(zone.getId());
					PogoWifiApplication.getInstance().zoneTypeName = selectZoneName;
				} else {
					int tid = 0;
					for(int i=0;i<zonesType.length;i++){
						if(zonesType[i].equals(zoneType)){
							tid = i;
						}
						if(zoneType.equals("Other")){
							tid = 8;
						}
					}
					lastZone.setTid(tid);
					lastZone.setPoints(GpsCell.createPoints(cells));
					lastZone.setZonename(zoneName);
					// Status 2 marks an edit, as 1 marks a new zone.
					lastZone.setStatus(2);
					CourseDao.getInstance(mActivity).updateCourseStatus(lastZone.getCourseId());
					ZoneDao.getInstance(mActivity).updateZone(lastZone);
					// On edit, the in-memory object itself becomes the selection, and the label
					// text is stored as zoneTypeName rather than selectZoneName.
					PogoWifiApplication.getInstance().selectZone = lastZone;
					PogoWifiApplication.getInstance().zoneTypeName = zoneType;
				}
				setResult(RESULT_OK, null);
				finishFromBase();
			}else{
				tv_zone_name.requestEditTextFocus();
				showMessageDialog(getResources().getString(R.string.same_name_exist, 
						getString(R.string.zone_name)));		
			}
		} 
	}
	
	@Override
	protected void setGps(double lat, double lon) {
		// Override of the base activity's GPS hook: each fix adds a point with 0.0 as its third
		// value, and the view scrolls down to show it.
		GpsCell cell = new GpsCell(lat, lon, 0.0);
		cells.add(cell);
		notifyDataSetChanged();
		mCustomLayout.fullScroll(ScrollView.FOCUS_DOWN);
	}

	/**
	 * Refreshes the adapter and then resizes the list, so the full list height follows the new row
	 * count.
	 */
	private void notifyDataSetChanged() {
		gpsAdapter.notifyDataSetChanged();
		ViewTool.setListViewHeightBasedOnChildren(lv_gps);
	}
	
	class GpsSwipeListViewListener extends BaseSwipeListViewListener{
		@Override
		public void onClickFrontView(int position) {
			super.onClickFrontView(position);
		}
	}
}
