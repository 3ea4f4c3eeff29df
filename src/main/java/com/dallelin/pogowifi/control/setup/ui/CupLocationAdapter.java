/*
 * Lists the locations recorded for one cup, newest first. Each row shows the location's date text,
 * with edit and delete buttons that pass the position to an IOnEditAndDeleteListener. The
 * constructor copies the cup's ORMLite foreign collection into an ArrayList through a closeable
 * iterator, closes the iterator, and then sorts the list once. getLocations returns that same
 * list, so positions a caller receives from the listener index the rows as shown.
 */
package com.dallelin.pogowifi.control.setup.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.ForeignCollection;
import com.dallelin.pogowifi.R;
import com.dallelin.pogowifi.control.login.IOnEditAndDeleteListener;
import com.dallelin.pogowifi.db.model.Cup;
import com.dallelin.pogowifi.db.model.CupLocation;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class CupLocationAdapter extends BaseAdapter {

	private ArrayList<CupLocation> cupLocations;
    /**
     * inflater
     */
	private LayoutInflater inflater;
	
	private IOnEditAndDeleteListener listener;
	
	/**
	 * Uses the Date(String) constructor, which throws IllegalArgumentException for text it cannot
	 * parse, so one bad stored date fails the whole sort.
	 */
	private long getlong(String lastDate) {
		Date d = new Date(lastDate);
		return d.getTime();
	}

	/**
	 * newest date first
	 */
	private void sort() {
		Collections.sort(cupLocations, new Comparator<CupLocation>() {
			@Override
			public int compare(CupLocation lhs, CupLocation rhs) {
				// Returns -1 when lhs is later, which puts later dates first; equal times compare
				// as 0. Each comparison parses up to four date strings.
				return (getlong(lhs.getDate()) > getlong(rhs.getDate())) ? -1 : (getlong(lhs.getDate()) < getlong(rhs.getDate())) ? 1 : 0;
			}
		});
	}

	public CupLocationAdapter(Cup cup, Context mContext,IOnEditAndDeleteListener listener) {
		super();
		this.listener = listener;
		cupLocations = new ArrayList<CupLocation>();
		ForeignCollection<CupLocation> locations = cup.getCupLocations();
		// The iterator holds a database cursor. The finally block closes it even if next() throws,
		// and a failure while closing is only printed.
		CloseableIterator<CupLocation> iterator = locations.closeableIterator();
		try {
			while (iterator.hasNext()) {
				CupLocation cupLocation = iterator.next();
				cupLocations.add(cupLocation);
			}
		} finally {
			try {
				iterator.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

		inflater = LayoutInflater.from(mContext);
		// The list is sorted only here; later changes made through getLocations are not re-sorted.
		sort();
	}
	
	public ArrayList<CupLocation> getLocations() {
		// Returns the adapter's own list, so changes made by the caller show up after
		// notifyDataSetChanged.
		return cupLocations;
	}

	@Override
	public int getCount() {
		return cupLocations.size();
	}

	@Override
	public Object getItem(int position) {
		return cupLocations.get(position);
	}

	@Override
	public long getItemId(int position) {
		return cupLocations.get(position).getId();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.ui_location_listitem, null);
			holder = new ViewHolder();
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_location_name);
			holder.mBackEdit = (Button)convertView.findViewById(R.id.edit_btn);
			holder.mBackDelete =(Button)convertView.findViewById(R.id.delete_btn);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CupLocation cupLocation = cupLocations.get(position);
		// Shows the stored date string as it is, without reformatting.
		holder.tv_name.setText(cupLocation.getDate().toString());
		// The listeners are rebound on each bind because recycled rows can move to a new position.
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

	class ViewHolder {
		TextView tv_name;
		Button mBackEdit;
		Button mBackDelete;
	}


	ViewHolder holder;

}
