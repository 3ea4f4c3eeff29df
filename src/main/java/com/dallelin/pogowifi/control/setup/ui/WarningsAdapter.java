/*
 * Turns a list of zones into list rows, each showing the zone name, an icon only when the zone has
 * at least one warning, and edit and delete buttons. Rows are recycled through a ViewHolder kept
 * in the row view's tag. The buttons pass the row position to an IOnEditAndDeleteListener, and the
 * caller uses that position to find the zone. updateDate replaces the whole list and redraws.
 */
package com.dallelin.pogowifi.control.setup.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallelin.pogowifi.R;
import com.dallelin.pogowifi.control.login.IOnEditAndDeleteListener;
import com.dallelin.pogowifi.db.model.Zone;

import java.util.List;

/**
 * 告警的适配器
 */
public class WarningsAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<Zone> zones;
	ViewHolder holder;
	private Context context;
	private IOnEditAndDeleteListener listener;

	public WarningsAdapter(List<Zone> zones, Context mContext, IOnEditAndDeleteListener listener) {
		super();
		this.zones = zones;
		this.listener = listener;
		this.context = mContext;
		this.inflater = LayoutInflater.from(mContext);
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
		// The id is the zone's own id, not its position.
		return zones.get(position).getId();
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		// Inflates only when no recycled row is passed in; otherwise it reuses the holder from the
		// tag, so the findViewById lookups run once per row view.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_warnings, null);
			holder = new ViewHolder();
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_warnings_item1);
			holder.iv_icon = (ImageView) convertView.findViewById(R.id.tv_warnings_item2);
			holder.mBackEdit = (Button) convertView.findViewById(R.id.edit_btn);
			holder.mBackDelete = (Button) convertView.findViewById(R.id.delete_btn);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Zone zone = zones.get(position);
		// A null warnings list would throw here. A zone with zero warnings gets GONE, so the icon
		// takes no space in the row.
		int size = zone.getWarnings().size();
		holder.iv_icon.setVisibility(size>0?View.VISIBLE:View.GONE);
		holder.tv_name.setText(zone.getZonename());
		// Both listeners are set again on every bind because a recycled row still holds the
		// listener, and so the position, of the row it last showed.
		holder.mBackDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null)
					listener.onDelete(position);

			}
		});

		holder.mBackEdit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null)
					listener.onEdit(position);

			}
		});

		return convertView;
	}

	/**
	 * Keeps the caller's list by reference, so later changes the caller makes to it show up on the
	 * next redraw.
	 */
	public void updateDate(List<Zone> lists) {
		zones = lists;
		notifyDataSetChanged();
	}

	class ViewHolder {

		TextView tv_name;
		ImageView iv_icon;
		Button mBackDelete;
		Button mBackEdit;

	}
}
