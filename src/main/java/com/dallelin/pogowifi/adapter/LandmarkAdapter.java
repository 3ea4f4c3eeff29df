/*
 * Shows landmarks as rows of name and type label, with edit and delete buttons that report the
 * tapped position to an IOnEditAndDeleteListener. The list passed in is kept, and updateData
 * replaces its contents in place before redrawing. getView recycles rows through a ViewHolder in
 * the view tag and turns the numeric type into a label through LandmarkType.findPickerByCode. It
 * also hides both buttons on the row named exactly "Others". Positions sent to the listener are
 * indices into the list as it stood when the row was bound.
 */
package com.dallelin.pogowifi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dallelin.pogowifi.R;
import com.dallelin.pogowifi.control.login.IOnEditAndDeleteListener;
import com.dallelin.pogowifi.db.model.Landmark;
import com.dallelin.pogowifi.model.LandmarkType;

import java.util.List;

public class LandmarkAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<Landmark> landmarks;
	private Context context;
	private IOnEditAndDeleteListener listener;
	
	public LandmarkAdapter(List<Landmark> landmarks ,Context mContext,
			IOnEditAndDeleteListener listener) {
		this.landmarks = landmarks;
    	context = mContext;
		this.listener = listener;
		inflater = LayoutInflater.from(mContext);
	}

    @Override
    public int getCount()
    {
        return landmarks.size();
    }

    @Override
    public Object getItem(int position)
    {
        return landmarks.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Row ids come from the landmark's stored id, so an id stays with its item when rows move.
        return landmarks.get(position).getId();
    }
    
    ViewHolder holder;
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.ui_login_listitem, null);
            holder = new ViewHolder();
            holder.tv_name = (TextView) convertView.findViewById(R.id.left_tv);
            holder.tv_other = (TextView) convertView.findViewById(R.id.right_tv);
            holder.mBackEdit = (TextView) convertView.findViewById(R.id.edit_btn);
            holder.mBackDelete = (TextView) convertView.findViewById(R.id.delete_btn);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
        Landmark landmark = landmarks.get(position);
    	// A null landmark and a null name both show as empty text.
    	String name = landmark != null ? landmark.getName() : "";
    	holder.tv_name.setText(name == null ? "" : name);
    	
    	// A null landmark passes -1 as the type code to the label lookup.
    	int type = landmark != null ? landmark.getType() : -1;
    	holder.tv_other.setText(LandmarkType.findPickerByCode(context, type).getName());
    	
    	// The match is exact and case-sensitive: only a row named "Others" loses its edit and
    	// delete buttons. The else branch restores them, because a recycled view may come from
    	// such a row.
    	if("Others".equals(landmark.getName())) {
    		holder.mBackDelete.setVisibility(View.GONE);
            holder.mBackEdit.setVisibility(View.GONE);
    	} else {
    		holder.mBackDelete.setVisibility(View.VISIBLE);
            holder.mBackEdit.setVisibility(View.VISIBLE);
    	}
		// Click listeners are replaced on every bind, so a recycled view reports its current
		// position and not the one it was first built for.
		holder.mBackDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// With no listener, a tap does nothing.
				if(listener != null) {
					listener.onDelete(position);
				}
			}
			
		});
		holder.mBackEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(listener != null) {
					listener.onEdit(position);
				}
			}
			
		});
        return convertView;
    }
    
	/**
	 * Clears the kept list, then copies datas into it. If datas is that same list object, clear
	 * empties both and nothing is added back.
	 */
	public void updateData(List<Landmark> datas) {
		landmarks.clear();
		landmarks.addAll(datas);
		notifyDataSetChanged();
	}

    class ViewHolder{
        TextView  tv_name;
        TextView  tv_other;
        TextView  mBackDelete;
        TextView  mBackEdit;
    }
}
