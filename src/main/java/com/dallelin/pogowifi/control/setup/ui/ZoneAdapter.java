/*
 * Lists zones in swipe rows that show a name, with edit and delete controls that report the row
 * position to an IOnEditAndDeleteListener. A zone named exactly "Others" gets the green selector
 * text color and has both controls hidden. Every other zone gets white text and visible controls.
 * Rows reuse a ViewHolder stored in the view tag, and updateDate swaps the backing list and
 * redraws.
 */
package com.dallelin.pogowifi.control.setup.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dallelin.pogowifi.R;
import com.dallelin.pogowifi.control.login.IOnEditAndDeleteListener;
import com.dallelin.pogowifi.db.model.Zone;

import java.util.List;

/**
 * 区域的适配器
 */
public class ZoneAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<Zone> zones;
	ViewHolder holder;
	private Context context;
	private IOnEditAndDeleteListener listener;

	public ZoneAdapter(List<Zone> zones, Context context,IOnEditAndDeleteListener listener) {
		super();
		this.zones = zones;
		this.context = context;
		this.listener=listener;
		this.inflater = LayoutInflater.from(context);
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

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.ui_swipelist_item_sigleline, null);
			holder = new ViewHolder();
			holder.tv_name = (TextView) convertView.findViewById(R.id.left_tv);
			holder.tv_other = (TextView) convertView.findViewById(R.id.right_tv);
			// The right-hand text is hidden once at inflation and never set again, so recycled
			// rows keep it hidden.
			holder.tv_other.setVisibility(View.GONE);
			holder.mBackEdit = (TextView) convertView.findViewById(R.id.edit_btn);
			holder.mBackDelete = (TextView) convertView.findViewById(R.id.delete_btn);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The name falls back to "" for a null zone or a null name and is used only to choose the
		// color. The comparison with "Others" is case-sensitive.
		String name = "";
		if (zones != null && zones.get(position) != null) {
			name = zones.get(position).getZonename();
			if(name!=null){
				name=zones.get(position).getZonename();
			}else{
				name="";
			}
		}
		// The color is set on every bind so that a recycled row does not keep the color of its
		// previous zone.
		holder.tv_name.setTextColor(context.getResources().getColorStateList("Others".equals(name)?R.color.green_selector:R.color.white));
		Zone zone = zones.get(position);
		holder.tv_name.setText(zone.getZonename());
		// the "Others" zone can be neither edited nor deleted
		if("Others".equals(zone.getZonename())){
			holder.mBackDelete.setVisibility(View.GONE);
			holder.mBackEdit.setVisibility(View.GONE);
		}else{
			holder.mBackDelete.setVisibility(View.VISIBLE);
			holder.mBackEdit.setVisibility(View.VISIBLE);
		}
		// Listeners are set again per bind so that they report this call's position, not the
		// position of the view's earlier row.
		holder.mBackDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(listener!=null)
					listener.onDelete(position);
				
			}
		});
		
		holder.mBackEdit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(listener!=null)
					listener.onEdit(position);
				
			}
		});

		return convertView;
	}
	
	/**
	 * Keeps the new list by reference and redraws every row.
	 */
	public void updateDate(List<Zone> lists){
		zones=lists;
		notifyDataSetChanged();
	}

	class ViewHolder {

		TextView tv_name;
		TextView tv_other;
		TextView mBackDelete;
		TextView mBackEdit;

	}
}
