/*
 * Lists the locations of one Zone, sorted by name, and highlights the row whose id matches the
 * current location cl. The constructor copies the zone's ORMLite foreign collection into its own
 * list and then sorts it. getView binds each row's name and "longitude : latitude". setCL changes
 * the highlighted location and refreshes the list. The list is built only once, in the
 * constructor, and getLocs returns it.
 */
package com.dallelin.pogowifi.control.main.ui;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.ForeignCollection;
import com.dallelin.pogowifi.R;
import com.dallelin.pogowifi.db.model.Location;
import com.dallelin.pogowifi.db.model.Zone;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class MainLocationAdaper extends BaseAdapter {
	private ArrayList<Location> locs;
	private LayoutInflater inflater;
	private Context context;
	ViewHolder holder;

	private Location cl;

	public MainLocationAdaper(Zone zone, Context mContext, Location cl) {
		inflater = LayoutInflater.from(mContext);
		context = mContext;
		this.cl = cl;
		locs = new ArrayList<Location>();
		ForeignCollection<Location> ls = zone.getLocations();
		// The closeable iterator holds a database cursor. The finally block closes it even if
		// hasNext or next throws, and a failure to close only prints a stack trace.
		CloseableIterator<Location> i = ls.closeableIterator();
		try {
			while (i.hasNext()) {
				final Location l = i.next();
				locs.add(l);
			}
		} finally {
			try {
				i.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

		// Uses plain String order, which is case-sensitive, so "Zeta" sorts before "alpha" because
		// upper-case letters have lower code points.
		Collections.sort(locs, new Comparator<Location>() {
			@Override
			public int compare(Location lhs, Location rhs) {
				return lhs.getLocationname().compareTo(rhs.getLocationname());
			}
		});
	}

	@Override
	public int getCount() {
		return locs.size();
	}

	@Override
	public Object getItem(int position) {
		return locs.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the location's database id.
		return locs.get(position).getId();
	}
	
	public void setCL(Location cl) {
		this.cl = cl;
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.ui_main_location_listitem, null);
			holder = new ViewHolder();
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_location_name);
			holder.tv_gps = (TextView) convertView.findViewById(R.id.tv_gps);
			// The colour state lists are set once, when the row is inflated, so a later
			// setSelected call is enough to switch the text colour.
			holder.tv_name.setTextColor(context.getResources().getColorStateList(R.color.white_selector));
			holder.tv_gps.setTextColor(context.getResources().getColorStateList(R.color.white_selector));
			holder.rel = (RelativeLayout) convertView.findViewById(R.id.front);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Location location = locs.get(position);
		if (cl != null) {
			// The match is by id, not by reference, so a different Location object with the same
			// id still gets the highlight.
			if (location.getId() == cl.getId()) {
				holder.rel.setBackgroundColor(context.getResources().getColor(R.color.white));
				holder.tv_name.setSelected(true);
				holder.tv_gps.setSelected(true);
			} else {
				holder.rel.setBackgroundResource(R.drawable.main_locaion_list_selector);
				holder.rel.setSelected(false);
				holder.tv_name.setSelected(false);
				holder.tv_gps.setSelected(false);
			}
		}

		Log.e("", "--location.getLocationname()--"+location.getLocationname()+"---position--"+position);
		holder.tv_name.setText(location.getLocationname() == null ? "" : location.getLocationname());
		// A missing part becomes empty: longitude "12.5" with a null latitude shows "12.5 : ".
		holder.tv_gps.setText((location.getLongitude() == null ? "" : location.getLongitude()) + " : "
				+ (location.getLatitude() == null ? "" : location.getLatitude()));

		return convertView;
	}

	public ArrayList<Location> getLocs() {
		return locs;
	}

	class ViewHolder {
		TextView tv_name;
		TextView tv_gps;
		RelativeLayout rel;
	}

}
