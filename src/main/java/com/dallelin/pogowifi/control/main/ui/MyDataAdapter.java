/*
 * Adapter for a mixed list of Data readings and MySpec records. Each row has a delete button that
 * reports its position to IOnEditAndDeleteListener. zoneMap maps zone ids to names for the row
 * heading. The adapter keeps the caller's list, not a copy, so clearAll empties that list in
 * place. Data rows show moisture, EC, salinity and temperature, with the temperature unit taken
 * from a stored preference. MySpec rows show their spec fields and never a photo icon.
 */
package com.dallelin.pogowifi.control.main.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.dallelin.pogowifi.R;
import com.dallelin.pogowifi.control.login.IOnEditAndDeleteListener;
import com.dallelin.pogowifi.db.model.Data;
import com.dallelin.pogowifi.db.model.MySpec;
import com.dallelin.pogowifi.util.ShareprefrenceTool;

import java.util.HashMap;
import java.util.List;

public class MyDataAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<Object> datas;
	/**
	 * This empty map is replaced by the constructor's argument.
	 */
	private HashMap<Integer, String> zoneMap = new HashMap<Integer, String>();
	ViewHolder holder;
	String user = null;
	String course = null;
	private IOnEditAndDeleteListener listener;

	public MyDataAdapter(Context context, List<Object> datas, HashMap<Integer, String> zoneM,
			IOnEditAndDeleteListener listener) {
		this.datas = datas;
		this.context = context;
		inflater = LayoutInflater.from(context);
		zoneMap = zoneM;
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id comes from the element's hashCode, so two items with equal hash codes share an
		// id.
		return datas.get(position).hashCode();
	}

	public void clearAll() {
		// Clears the list that was passed in, so every holder of that list sees it empty.
		datas.clear();
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.ui_data_listitem, null);
			holder = new ViewHolder();
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_location_name);
			holder.tvData = (TextView) convertView.findViewById(R.id.tv_gps);
			holder.tv_photo = (TextView) convertView.findViewById(R.id.tv_location_image);
			holder.memo = (TextView) convertView.findViewById(R.id.tv_location_memo);
			holder.mBackDelete = (Button) convertView.findViewById(R.id.delete_btn);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The listener is set again on every bind, so a recycled button reports the position it
		// now shows.
		holder.mBackDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (listener != null) {
					listener.onDelete(position);
				}
			}
		});
		if (datas.get(position) instanceof Data) {
			Data data = (Data) datas.get(position);
			if (data != null) {
				// The heading reads "time - zone name". A zone id missing from the map appears as
				// "null" through string concatenation.
				holder.tvTime.setText(data.getTime() + " - " + zoneMap.get(data.getZoneId()));
				StringBuffer sb = new StringBuffer();
				sb.append("Moisture " + data.getMoisture() + "%");
				sb.append(" | EC " + data.getEctc() + "dS/m");
				sb.append(" | Salinity Index " + data.getSalinity());
				sb.append(" | Temperature ");
				// Example: tempC 21.5 with Celsius selected adds "Temperature 21.5℃".
				if (ShareprefrenceTool.isSelectC(context)) {
					sb.append(data.getTempC() + "℃");
				} else {
					sb.append(data.getTempF() + "℉");
				}
				holder.tvData.setText(sb.toString());

				// TextUtils.isEmpty treats null as empty, so the icon appears only for a non-empty
				// memo.
				if (!TextUtils.isEmpty(data.getMemo())) {
					holder.memo.setBackgroundResource(R.mipmap.sampling_add_memo_pressed);
					holder.memo.setVisibility(View.VISIBLE);
				} else {
					holder.memo.setVisibility(View.GONE);
				}
				if (!TextUtils.isEmpty(data.getImageName())) {
					holder.tv_photo.setBackgroundResource(R.mipmap.sampling_add_photo_pressed);
					holder.tv_photo.setVisibility(View.VISIBLE);
				} else {
					holder.tv_photo.setVisibility(View.GONE);
				}
			}
		} else if (datas.get(position) instanceof MySpec) {
			MySpec data = (MySpec) datas.get(position);
			if (data != null) {
				if (data.getZone() != null) {
					// MySpec rows take the zone id from the zone object. Without a zone, only the
					// time is shown.
					holder.tvTime.setText(data.getTime() + " - " + zoneMap.get(data.getZone().getId()));
				} else {
					holder.tvTime.setText(data.getTime());
				}
				holder.tvData.setText(data.getSpeed() + "  " + data.getColor() + " " + data.getFirmness() + "  "
						+ data.getFirmness2() + "  " + data.getSmoothness() + "  " + data.getUniformity() + " "
						+ data.getCustom1() + "  " + data.getCustom2());

				if (!TextUtils.isEmpty(data.getMemo())) {
					holder.memo.setBackgroundResource(R.mipmap.sampling_add_memo_pressed);
					holder.memo.setVisibility(View.VISIBLE);
				} else {
					holder.memo.setVisibility(View.GONE);
				}
				// MySpec rows never show the photo icon.
				holder.tv_photo.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	class ViewHolder {
		TextView tvTime;
		TextView tvData;
		TextView tv_photo;
		TextView memo;
		Button mBackDelete;
	}

}
