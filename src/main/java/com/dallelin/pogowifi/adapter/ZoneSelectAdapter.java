/*
 * Lists zones by name, highlighting the row whose name equals the selected zone's name and
 * enabling only that row's boundary text view. Each row also gets a left icon chosen from the
 * first location returned by LocationDao. With no stored location, or a first location at the
 * exact text "0.000000" for both coordinates, it uses the no-boundary selector, otherwise the
 * normal one. The selected zone is held by reference and changed through updateSelectZone, which
 * redraws. The holder is a local variable here, and views are recycled through the view tag.
 */
package com.dallelin.pogowifi.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dallelin.pogowifi.R;
import com.dallelin.pogowifi.db.dao.LocationDao;
import com.dallelin.pogowifi.db.model.Zone;

import java.util.List;

public class ZoneSelectAdapter extends BaseAdapter {

	private List<Zone> zones;
	private Context context;
	private LayoutInflater mInflater;
	private Zone selectZone ;
	
	public ZoneSelectAdapter(List<Zone> zones, Zone selectZone, Context context) {
		this.zones = zones;
		this.selectZone = selectZone;
		this.context = context;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return zones.size();
	}

	@Override
	public Object getItem(int position) {
		return zones.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself.
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_select_zone, null);

			holder = new ViewHolder();
			holder.tv_name = (TextView) convertView.findViewById(R.id.name);
			holder.layout = convertView.findViewById(R.id.select_layout);
			holder.tv_zone_boundary = (TextView) convertView.findViewById(R.id.tv_zone_boundary);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Zone zone = zones.get(position);
		holder.tv_name.setText(zone.getZonename());
		// Both selectZone and each zone name are dereferenced here, so they must be non-null.
		// Zones that share a name are all highlighted.
		if (zone.getZonename().equals(selectZone.getZonename())) {
			holder.layout.setBackgroundColor(context.getResources().getColor(R.color.tag_color));
			holder.tv_zone_boundary.setEnabled(true);
		} else {
			holder.layout.setBackgroundColor(context.getResources().getColor(R.color.bg_title));
			holder.tv_zone_boundary.setEnabled(false);
		}
		
		// No stored location, or a zero first location, means no boundary
		Drawable drawable ;
		// The icon depends only on the stored locations, not on the zone, so every row shows the
		// same one.
		if (LocationDao.getInstance(context).findAllLocation() == null
				|| LocationDao.getInstance(context).findAllLocation().isEmpty()) {
			drawable= context.getResources().getDrawable(R.drawable.selector_nohasboundary);
        } else {
        	// An exact string match, so "0.0", "0" or no value does not count as zero. Both
        	// coordinates must match.
        	if("0.000000".equals(LocationDao.getInstance(context).findAllLocation().get(0).getLatitude())
    				&&"0.000000".equals(LocationDao.getInstance(context).findAllLocation().get(0).getLongitude())) {
    			drawable = context.getResources().getDrawable(R.drawable.selector_nohasboundary);
    		}else {
    			 drawable = context.getResources().getDrawable(R.drawable.selector_backup_normal);
    		}
        }
		// setCompoundDrawables draws nothing useful unless bounds are set first. Here they span
		// the drawable's minimum width and height, starting at 0,0.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		holder.tv_zone_boundary.setCompoundDrawables(drawable, null, null, null);
		return convertView;
	}

	/**
	 * Swaps the selected reference and redraws. Because matching is by name, a different Zone
	 * object with the same name selects the same row.
	 */
	public void updateSelectZone(Zone zone){
		this.selectZone = zone;
		notifyDataSetChanged();
	}

	private class ViewHolder {
		private TextView tv_name;
		private View layout;
		private TextView tv_zone_boundary;
	}
}
