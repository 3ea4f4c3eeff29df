/*
 * Lists the locations that belong to the zone stored in PogoWifiApplication.selectZone, sorted by
 * name, and highlights the current choice. Tapping a row stores that location in
 * PogoWifiApplication.selectLocation, then finishes with RESULT_OK. SelectZoneActivity opens this
 * screen for a result and reads the choice from the global field, so the global field must be
 * written before finish.
 */
package com.dallelin.pogowifi.control.main;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.j256.ormlite.dao.CloseableIterator;
import com.dallelin.pogowifi.PogoWifiApplication;
import com.dallelin.pogowifi.R;
import com.dallelin.pogowifi.adapter.LocationSelectAdapter;
import com.dallelin.pogowifi.control.BaseActivity;
import com.dallelin.pogowifi.db.model.Location;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 列出所有的选择列表
 *
 */
public class SelectLocationActivity extends BaseActivity implements AdapterView.OnItemClickListener{
	/**
	 * Uses the same value as the request code in SelectZoneActivity.
	 */
	private static final int REQUEST_CODE_SELECT_LOCATION = 103;
	private ListView lv_location;
	
	private List<Location> locations = new ArrayList<Location>();
	private LocationSelectAdapter locationAdapter;
	
	private Location selectLocation;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_select_zone);
		
		initView();
	}
	
	private void initView(){
		this.setBtnBackVisable(true);
		this.setTitle(this.getString(R.string.location));
		
		lv_location = (ListView) this.findViewById(R.id.lv_zone);
		
		//查找当前zone的所有location,并排序		
		queryAndSortLocation();
		
		Log.e("-------------->", "location的大小："+locations.size());
		
		//设置当前选中的location，已经考虑了null的情况
		if(locations!=null && locations.size() > 0){
			// Falls back to the first sorted entry when nothing was selected before. With an empty
			// list, selectLocation stays null and the adapter receives null.
			selectLocation = PogoWifiApplication.selectLocation == null ? locations.get(0) : PogoWifiApplication.selectLocation;
		}
				
		locationAdapter = new LocationSelectAdapter(locations, selectLocation, mActivity);
		lv_location.setAdapter(locationAdapter);
		lv_location.setOnItemClickListener(this);
	}
	
	/**
	 * 查找当前zone的所有location,并按名称排序
	 */
	private void queryAndSortLocation(){
		List<Location> data = new ArrayList<Location>();
		
		//通过zone-->locations查询关联表
		CloseableIterator<com.dallelin.pogowifi.db.model.Location> iterator = PogoWifiApplication.selectZone.getLocations().closeableIterator();
		Location tempLocation = null;
		while (iterator.hasNext()) {
			tempLocation = iterator.next();
			if(tempLocation != null){
				data.add(tempLocation);
			}
		}
		if(data!=null && data.size() >0){
			Collections.sort(data, new Comparator<Location>() {
				@Override
				public int compare(Location lhs, Location rhs) {
					String nameleftvale = lhs.getLocationname();
					String nameRightValue = rhs.getLocationname();
					// String.compareTo compares by character code, so the sort is case-sensitive:
					// "Zone" sorts before "area". Every location name must be non-null, or the
					// sort throws.
					int result = nameleftvale.compareTo(nameRightValue);
					return result;
				}
			});
			// Entries are appended without clearing the list, so this relies on being called only
			// once, from initView.
			locations.addAll(data);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == REQUEST_CODE_SELECT_LOCATION){
			if(resultCode == RESULT_OK){
				//选择列表有变化了,后续操作
				if(locations.size() > 0){
					// On RESULT_OK for request 103, the list scrolls to its last entry.
					lv_location.setSelection(locations.size()-1);
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		//普通选择，支持复选的话，应该在加入checkbox和监听判断
		selectLocation = locations.get(position);
		// The global field is written before setResult and finish, so the caller sees the new
		// location when it handles RESULT_OK.
		PogoWifiApplication.selectLocation = selectLocation;//全局存
		locationAdapter.updateSelectLocation(selectLocation);
		
		this.setResult(RESULT_OK);
		this.finish();
	}
	
}
