/*
 * Lists scan results by SSID in the caller's order, inflating item_wifi once per row and recycling
 * it afterwards.
 */
package com.dallelin.pogowifi.adapter;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dallelin.pogowifi.R;

import java.util.List;

/**
 * Rows show the SSIDs of scanned Wi-Fi networks, in the list's order.
 */
public class WifiAdapter extends BaseAdapter {

	/**
	 * Held by reference, not copied; after the caller changes it, the adapter must be notified
	 * before rows update.
	 */
	private List<ScanResult> list;
	private LayoutInflater inflater;

	public WifiAdapter(Context context, List<ScanResult> list) {
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_wifi, null);
		}
		TextView tv_ssid = (TextView) convertView.findViewById(R.id.tv_wifi_name);
		tv_ssid.setText(list.get(position).SSID);
		return convertView;
	}
}
