/*
 * Backs a list of zone type names held in a plain array. Rows are reused, but getView looks up the
 * name text and layout on every call instead of caching them. The selected index is fixed at
 * construction, and nothing here changes it later.
 */
package com.dallelin.pogowifi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dallelin.pogowifi.R;

/**
 * Rows show zone type names; the row at the selected index is highlighted.
 */
public class SelectZoneTypeAdapter extends BaseAdapter {

	private String[] types;
	/**
	 * A value outside 0 to types.length - 1 highlights no row.
	 */
	private int selected;
	private Context context;
	private LayoutInflater mInflater;

	public SelectZoneTypeAdapter(String[] types, int selected, Context context) {
		this.types = types;
		this.selected = selected;
		this.context = context;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return types.length;
	}

	@Override
	public Object getItem(int position) {
		return types[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_select_zone, null);
			// The boundary label is hidden only when a row is inflated; recycled rows keep it
			// hidden.
			convertView.findViewById(R.id.tv_zone_boundary).setVisibility(View.GONE);
		}
		TextView tv_name = (TextView) convertView.findViewById(R.id.name);
		tv_name.setText(types[position]);
		View layout = convertView.findViewById(R.id.select_layout);
		if (position == selected) {
			layout.setBackgroundColor(context.getResources().getColor(R.color.tag_color));
		} else {
			// Both branches set a colour because a recycled row may still be highlighted from its
			// previous position.
			layout.setBackgroundColor(context.getResources().getColor(R.color.bg_title));
		}
		return convertView;
	}
}
