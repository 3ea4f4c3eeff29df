/*
 * Shows zones as a multi-select list in which a row's check mark is visible only when a zone with
 * the same id is in selectZones. addZone toggles one zone, addAll selects every displayed zone,
 * and getSelectZones returns the live selection. addZone and delZone do not redraw, so the caller
 * has to call updateData afterward; addAll redraws by itself. clearAll empties the displayed zones
 * but keeps the selection.
 */
package com.dallelin.pogowifi.control.setup.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallelin.pogowifi.R;
import com.dallelin.pogowifi.db.model.Zone;

import java.util.ArrayList;
import java.util.List;

public class WarningsZoneAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<Zone> zones;
	ViewHolder holder;
	private Context context;
	/**
	 * Selection is held apart from the displayed zones and matched to them by id in getView and
	 * addZone.
	 */
	private List<Zone> selectZones=new ArrayList<Zone>();

	public WarningsZoneAdapter(List<Zone> zones, Context context) {
		super();
		this.zones = zones;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return zones.size();
	}

	public Zone getItem(int position) {
		return zones.get(position);
	}

	public long getItemId(int position) {
		// Here the id is just the position, not the zone id.
		return position;
	}
	
	public void clearAll(){
		// Clears the very list the constructor received, so the caller's list is emptied too.
		zones.clear();
		notifyDataSetChanged();
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_dataset, null);
			holder = new ViewHolder();
			holder.datasetNameTextView = (TextView) convertView
					.findViewById(R.id.listitem_datasetname_textView);
			holder.duihaoImageView = (ImageView) convertView
					.findViewById(R.id.listitem_datasetduihao_ImageView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.datasetNameTextView.setText(zones.get(position).getZonename());
		// Reset to GONE first, because a recycled row may still show the check mark of the zone it
		// last displayed.
		holder.duihaoImageView.setVisibility(View.GONE);
		
		// show the check mark when this zone is selected
		for (Zone z : selectZones) {
			// Matching by id means a different Zone object with the same id still counts as
			// selected.
			if(z.getId()==zones.get(position).getId()){
				holder.duihaoImageView.setVisibility(View.VISIBLE);
			}
		}

		return convertView;
	}
	
	// toggles the selection of the zone (matched by id)
	public void addZone(Zone mzone){
		// Example: with zones of ids 3 and 5 selected, addZone on a zone with id 5 sets has to
		// true and removes it, while addZone on id 7 appends it.
		boolean has=false;
		for (Zone z : selectZones) {
			if(mzone.getId()==z.getId()){
				has=true;
			}
		}
		if(has){
			delZone(mzone);
		}else{
			selectZones.add(mzone);
		}
	}
	
	public void delZone(Zone mzone){
		// List.remove(Object) removes the first element that equals mzone.
		selectZones.remove(mzone);
	}
	
	public void addAll(){
		selectZones.clear();
		// Replaces any earlier selection with every zone currently displayed.
		selectZones.addAll(zones);
		updateData();
	}
	
	/**
	 * Returns the live list, so changes the caller makes to it change what getView marks.
	 */
	public List<Zone> getSelectZones(){
		return selectZones;
	}

	class ViewHolder {
		TextView datasetNameTextView;
		ImageView duihaoImageView;
	}
	
	public void updateData(){
		notifyDataSetChanged();
	}
}
