/*
 * First step of a two-step pick. It loads every zone of the course through ZoneDao, sorts them by
 * name, and highlights the current global zone. Tapping a zone stores it in
 * PogoWifiApplication.selectZone and opens SelectLocationActivity for a result. When that screen
 * returns RESULT_OK, this one also returns RESULT_OK and closes, so the caller finds both choices
 * in PogoWifiApplication.
 */
package com.dallelin.pogowifi.control.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dallelin.pogowifi.PogoWifiApplication;
import com.dallelin.pogowifi.R;
import com.dallelin.pogowifi.adapter.ZoneSelectAdapter;
import com.dallelin.pogowifi.control.BaseActivity;
import com.dallelin.pogowifi.db.dao.ZoneDao;
import com.dallelin.pogowifi.db.model.Zone;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 列出所有的选择列表
 *
 */
public class SelectZoneActivity extends BaseActivity implements AdapterView.OnItemClickListener{
	private static final int REQUEST_CODE_SELECT_LOCATION = 103;
	private ListView lv_zone;
	
	private List<Zone> zones;
	private ZoneSelectAdapter zoneAdapter;
	
	private Zone selectZone;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_select_zone);
		
		initView();
	}
	
	private void initView(){
		this.setBtnBackVisable(true);
		this.setTitle(this.getString(R.string.zone));
		
		lv_zone = (ListView) this.findViewById(R.id.lv_zone);
		
		//查询course下所有的zones
		queryAndSortZone();
		
		//设置当前选中的Zone，已经考虑了null的情况
		if(zones!=null && zones.size() > 0){
			// Uses the global zone if one exists, otherwise the first sorted zone. With no zones,
			// selectZone stays null and the adapter receives null.
			selectZone = PogoWifiApplication.selectZone == null ? zones.get(0) : PogoWifiApplication.selectZone;
		}
				
		zoneAdapter = new ZoneSelectAdapter(zones, selectZone, mActivity);
		
		lv_zone.setAdapter(zoneAdapter);
		
		lv_zone.setOnItemClickListener(this);
	}
	
	/**
	 * 查询course下所有的zones,并按名称排序
	 */
	private void queryAndSortZone(){
		//通过course->zones查询关联表
		List<Zone> data = ZoneDao.getInstance(mActivity).findCourseAllZone();
		// The list is cleared when it is reused, so repeated queries do not duplicate zones.
		if(zones == null){
			zones = new ArrayList<Zone>();
		}else{
			zones.clear();
		}
		//使用comparto()方法比较两个字符串，按照字典排序
		if(data != null && data.size() >0 ){
			Collections.sort(data, new Comparator<Zone>() {
				@Override
				public int compare(Zone lhs, Zone rhs) {
					String nameleftvale = lhs.getZonename();
					String nameRightValue = rhs.getZonename();
					// This is a case-sensitive comparison by character code, and every zone name
					// must be non-null.
					int result = nameleftvale.compareTo(nameRightValue);
					return result;
				}
			});
			zones.addAll(data);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == REQUEST_CODE_SELECT_LOCATION){
			if(resultCode == RESULT_OK){
				//在下层的activity中已经保存当前最新的数据在PogoWifiApplication中了
				this.setResult(RESULT_OK);
				this.finish();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		//普通选择，支持复选的话，应该在加入checkbox和监听判断
		selectZone = zones.get(position);
		zoneAdapter.updateSelectZone(selectZone);
		// Must be set before SelectLocationActivity starts, because that screen reads its
		// locations from this global zone.
		PogoWifiApplication.selectZone = selectZone;//全局存
		
		Intent intent=new Intent(this,SelectLocationActivity.class);
		startActivityForResultFromBase(intent,REQUEST_CODE_SELECT_LOCATION);
	}
	
}
