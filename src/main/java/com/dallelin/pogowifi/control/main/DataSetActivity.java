/*
 * Lets the user pick one of a zone's numbered data sets, add a new one, or long-press one to open
 * its data. The set count comes from the zone's stored DataSet record; the intent supplies the
 * current selection and zone id. The chosen set goes back to the caller as a 1-based number in the
 * result, while currentSet is kept 0-based as an index into the list 1..maxSet.
 */
package com.dallelin.pogowifi.control.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.dallelin.pogowifi.R;
import com.dallelin.pogowifi.adapter.DataSetAdapter;
import com.dallelin.pogowifi.control.BaseActivity;
import com.dallelin.pogowifi.control.menu.DataActivity;
import com.dallelin.pogowifi.db.dao.DataSetDao;
import com.dallelin.pogowifi.db.dao.ZoneDao;
import com.dallelin.pogowifi.db.model.DataSet;

import java.util.ArrayList;
import java.util.List;

public class DataSetActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	private RelativeLayout addDataSet;
	DataSet dataSets;
	int maxSet = 1;
	int currentSet = 0;
	private ListView lv_dataset = null;
	private DataSetAdapter adapter = null;
	private List<Integer> datas = null;
	private int zoneId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_dataset);

		maxSet = this.getIntent().getExtras().getInt("zone_maxset");
		currentSet = this.getIntent().getExtras().getInt("zone_currentset");
		zoneId = this.getIntent().getExtras().getInt("zone_id");

		dataSets = DataSetDao.getInstance(mActivity).findDataSetById(zoneId);

		// The stored record's count takes precedence over the zone_maxset extra; with no record
		// the count is 1.
		if (dataSets == null) {
			maxSet = 1;
		} else {
			maxSet = dataSets.getDataSet();
		}

		if (maxSet < 1) {
			maxSet = 1;
		}
		// Turns the 1-based extra into a 0-based index clamped to the list. With maxSet 4, an
		// extra of 0 or 1 gives 0, 3 gives 2, and 7 gives 3.
		if (currentSet <= 1) {
			currentSet = 0;
		} else if (currentSet > maxSet) {
			currentSet = maxSet - 1;
		} else {
			currentSet -= 1;
		}
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initViews() {
		setTitle("Data Set");
		lv_dataset = (ListView) findViewById(R.id.lv_dataset);
		initDatas();
		adapter = new DataSetAdapter(mActivity, datas);
		adapter.setSelectedPosition(currentSet);
		lv_dataset.setAdapter(adapter);
		lv_dataset.setOnItemClickListener(this);
		lv_dataset.setOnItemLongClickListener(this);

		addDataSet = (RelativeLayout) findViewById(R.id.lly_add);
		addDataSet.setOnClickListener(new View.OnClickListener() {

			
			public void onClick(View v) {
				// Adding a set saves the new count and selects the new last entry. For example,
				// maxSet 3 becomes 4, the list shows 1..4, and currentSet becomes 3. A zone without
				// a stored record gets one.
				maxSet++;
				if (dataSets == null) {
					dataSets = new DataSet();
					// A zone with no record gets a new one linked to that zone and inserted; the
					// new count is then written by the update below.
					dataSets.setZones(ZoneDao.getInstance(mActivity).findZoneForId(zoneId));
					DataSetDao.getInstance(mActivity).insertDataSets(dataSets);
				}
				dataSets.setDataSet(maxSet);
				DataSetDao.getInstance(mActivity).updateDataset(dataSets);
				initDatas();
				adapter = new DataSetAdapter(mActivity, datas);
				adapter.setSelectedPosition(datas.size()-1);
				currentSet = datas.size() - 1;
				lv_dataset.setAdapter(adapter);
			}
		});
		
		setBackButtonOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent callIntent = new Intent();
				// Back also returns the current selection, so leaving without tapping an item
				// still reports a set.
				callIntent.putExtra("zone_dataset_selected", currentSet+1);
				setResult(Activity.RESULT_OK, callIntent);
				finishFromBase();
			}
		});
	}
	
	private void initDatas() {
		// Builds a fresh list on each call, so maxSet 3 gives [1, 2, 3].
		datas = new ArrayList<Integer>();
		for (int i = 0; i < maxSet; i++) {
			datas.add(i + 1);
		}
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The item value is the 1-based set number, so subtracting 1 gives the index, and the
		// result adds it back.
		currentSet = (int) adapter.getItem(position) - 1;
		adapter.setSelectedPosition(currentSet);
		Intent callIntent = new Intent();
		callIntent.putExtra("zone_dataset_selected", currentSet + 1);
		setResult(Activity.RESULT_OK, callIntent);
		finishFromBase();
	}

	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Opens the data screen for this set, passing the number as a string together with the
		// zone id. Returning true marks the long press as handled.
		int setNumber = (int) adapter.getItem(position);
		Intent intent = new Intent(mActivity, DataActivity.class);
		intent.putExtra("dataset2data_setname", "" + setNumber);
		intent.putExtra("dataset2data_zoneid", zoneId);
		Log.e("", "----to dataset " + setNumber);
		startActivityFromBase(intent);
		return true;
	}
}
