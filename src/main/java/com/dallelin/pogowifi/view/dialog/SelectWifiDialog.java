/*
 * Lists Wi-Fi scan results in a dialog and reports the tapped result to a listener. The list is
 * stored by the constructor, and the WifiAdapter over it is built only in onCreate. The dialog
 * closes on an outside touch but stays open after a selection.
 */
package com.dallelin.pogowifi.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dallelin.pogowifi.R;
import com.dallelin.pogowifi.adapter.WifiAdapter;

import java.util.List;

public class SelectWifiDialog extends Dialog implements
		AdapterView.OnItemClickListener {

	private DialogClickListener dialogClickListener;
	private ListView mLv_wifi_list;
	private List<ScanResult> list;
	private Context context;
	private WifiAdapter adapter;

	public interface DialogClickListener {
		abstract void selectWifi(ScanResult scanResult);
	}

	public SelectWifiDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * The same list object later backs both the adapter and onItemClick's lookup, so positions in
	 * the two always agree.
	 */
	public SelectWifiDialog(Context context, List<ScanResult> list) {
		this(context, R.style.defaultDialogStyle);
		this.list = list;
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_select_wifi);
		mLv_wifi_list = (ListView) findViewById(R.id.lv_wifi_list);
		mLv_wifi_list.setOnItemClickListener(this);
		// Built only when the dialog is created, so getAdapter returns null before the first show.
		adapter = new WifiAdapter(context, list);
		mLv_wifi_list.setAdapter(adapter);

		setCanceledOnTouchOutside(true);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Taps are ignored until setDialogClickListener has been called. A tap neither dismisses
		// the dialog nor marks the row.
		if (dialogClickListener != null) {
			dialogClickListener.selectWifi(list.get(position));
		}
	}

	public void setDialogClickListener(DialogClickListener dialogClickListener) {
		this.dialogClickListener = dialogClickListener;
	}

	/**
	 * @return the adapter
	 */
	public WifiAdapter getAdapter() {
		return adapter;
	}

}
