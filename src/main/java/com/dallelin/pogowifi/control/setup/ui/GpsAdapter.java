/*
 * Adapts a caller-owned list of GpsCell rows into views from ui_gps_listitem, writing each cell's
 * latitude and longitude as unformatted text through String.valueOf. A click on a row's delete
 * button only reports that row's position to the IOnEditAndDeleteListener. The adapter never
 * removes a cell itself, so removal and the refresh after it are left to whoever holds the list,
 * which getCells exposes.
 */
package com.dallelin.pogowifi.control.setup.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.dallelin.pogowifi.R;
import com.dallelin.pogowifi.control.login.IOnEditAndDeleteListener;

import java.util.List;

/**
 * Shows the boundary points of a zone or path, one row each with latitude and longitude. The
 * swipe-back delete button reports the row position to the listener.
 */
public class GpsAdapter extends BaseAdapter {

	private List<GpsCell> cells;
	/**
	 * May be null, in which case delete clicks are ignored.
	 */
	private IOnEditAndDeleteListener listener;
	private LayoutInflater inflater;

	public GpsAdapter(List<GpsCell> cells, Context mContext, IOnEditAndDeleteListener listener) {
		super();
		// Keeps the caller's list rather than a copy, so changes to it show after
		// notifyDataSetChanged.
		this.cells = cells;
		this.listener = listener;
		inflater = LayoutInflater.from(mContext);
	}

	/**
	 * Returns the adapter's own list, not a copy.
	 */
	public List<GpsCell> getCells() {
		return cells;
	}

	@Override
	public int getCount() {
		return cells.size();
	}

	@Override
	public Object getItem(int position) {
		return cells.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift after a cell before them is removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.ui_gps_listitem, null);
			holder = new ViewHolder();
			holder.tv_latitude = (TextView) convertView.findViewById(R.id.listitem_left_textView);
			holder.tv_longitude = (TextView) convertView.findViewById(R.id.listitem_mid_textview);
			holder.mBackDelete = (Button) convertView.findViewById(R.id.delete_btn);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		GpsCell cell = cells.get(position);
		holder.tv_latitude.setText(String.valueOf(cell.getLatitude()));
		holder.tv_longitude.setText(String.valueOf(cell.getLongitude()));
		// Rebound on every call, because a recycled row still carries the previous row's position.
		holder.mBackDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null)
					listener.onDelete(position);
			}
		});
		return convertView;
	}

	class ViewHolder {
		TextView tv_latitude;
		TextView tv_longitude;
		Button mBackDelete;
	}

	/**
	 * A field rather than a local: every getView call reassigns it before use, so it only ever
	 * holds the holder of the row being built.
	 */
	ViewHolder holder;

}
