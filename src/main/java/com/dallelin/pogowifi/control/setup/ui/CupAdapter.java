/*
 * Backs a list of cups, showing each cup's name in a row whose edit and delete buttons report the
 * row's position to an IOnEditAndDeleteListener. Rows are recycled through a ViewHolder stored as
 * the view tag. updateDate swaps in a new list and redraws.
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
import com.dallelin.pogowifi.db.model.Cup;

import java.util.ArrayList;
import java.util.List;

public class CupAdapter extends BaseAdapter {

	private List<Cup> cupArrayList = new ArrayList<Cup>();
    private IOnEditAndDeleteListener listener;
    /**
     * inflater
     */
	private LayoutInflater inflater;
	/**
	 * Context
	 */
	private Context context;
	public CupAdapter(List<Cup> cups,Context mContext,IOnEditAndDeleteListener listener) {
		super();
		// The list passed in replaces the initial empty one and is used as given, so getCount and
		// getView read it directly.
		this.cupArrayList = cups;
		this.listener = listener;
		inflater = LayoutInflater.from(mContext);
		context = mContext;
	}

	@Override
	public int getCount() {
		return cupArrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return cupArrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are the cups' own ids, not their positions.
		return cupArrayList.get(position).getId();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The layout and its view ids are shared with the location rows.
			convertView = inflater.inflate(R.layout.ui_location_listitem, null);
			holder = new ViewHolder();
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_location_name);
			holder.mBackEdit = (Button) convertView.findViewById(R.id.edit_btn);
			holder.mBackDelete = (Button) convertView.findViewById(R.id.delete_btn);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Cup cup = cupArrayList.get(position);
		holder.tv_name.setText(cup.getCupname());
		// The listeners are set again on every bind because a recycled row may last have shown
		// another position. Each listener captures the position at bind time.
		holder.mBackDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no listener, the button clicks do nothing.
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

	class ViewHolder {
		TextView tv_name;
		Button mBackEdit;
		Button mBackDelete;
	}

	/**
	 * The caller's list becomes the data source, and notifyDataSetChanged makes the list view
	 * re-query count and rows.
	 */
	public void updateDate(ArrayList<Cup> cupArrayList) {
		this.cupArrayList = cupArrayList;
		notifyDataSetChanged();
	}

	/**
	 * The holder is reassigned on each getView call and is used only within that call.
	 */
	ViewHolder holder;

}
