/*
 * Feeds a list view from a caller-owned list of locations, reusing each inflated row through a
 * ViewHolder stored in the view's tag. getView fills in the row's name and picks one of two
 * background colours by comparing that name with the selected location's name.
 * updateSelectLocation swaps the selection and redraws the visible rows, which is the only way the
 * highlight moves.
 */
package com.dallelin.pogowifi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dallelin.pogowifi.R;
import com.dallelin.pogowifi.db.model.Location;

import java.util.List;

/**
 * Rows show locations. The selected location, matched by name, is highlighted.
 */
public class LocationSelectAdapter extends BaseAdapter {

	/**
	 * Kept by reference, so the caller's later changes show once the adapter is notified.
	 */
	private List<Location> locations;
	private Context context;
	private LayoutInflater mInflater;
	private Location selectLocation;

	public LocationSelectAdapter(List<Location> locations, Location selectLocation, Context context) {
		this.locations = locations;
		this.selectLocation = selectLocation;
		this.context = context;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return locations.size();
	}

	@Override
	public Object getItem(int position) {
		return locations.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_select_zone, null);

			holder = new ViewHolder();
			holder.tv_name = (TextView) convertView.findViewById(R.id.name);
			holder.layout = convertView.findViewById(R.id.select_layout);
			// A location has no boundary, so the zone row's boundary label is hidden.
			convertView.findViewById(R.id.tv_zone_boundary).setVisibility(View.GONE);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Location location = locations.get(position);
		holder.tv_name.setText(location.getLocationname());
		// Neither the row's name nor selectLocation may be null here; two locations with the same
		// name are both highlighted.
		if (location.getLocationname().equals(selectLocation.getLocationname())) {
			holder.layout.setBackgroundColor(context.getResources().getColor(R.color.tag_color));
		} else {
			// This branch resets the colour because a recycled row may still carry the highlight
			// of the row it showed before.
			holder.layout.setBackgroundColor(context.getResources().getColor(R.color.bg_title));
		}
		return convertView;
	}

	public void updateSelectLocation(Location location) {
		this.selectLocation = location;
		notifyDataSetChanged();
	}

	private class ViewHolder {
		private TextView tv_name;
		private View layout;
	}
}
