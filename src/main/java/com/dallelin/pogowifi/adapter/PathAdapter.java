/*
 * Shows paths as rows of name and type label, with edit and delete buttons that report the row
 * position to an IOnEditAndDeleteListener. The type label comes from PathType.findTypeByCode, and
 * drain and irrigation lines also get their diameter in brackets. Rows recycle views through a
 * ViewHolder in the view tag. The row named exactly "Others" has its buttons hidden. updateData
 * refills the kept list in place, ignores a null argument, and always redraws.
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
import com.dallelin.pogowifi.db.model.Path;
import com.dallelin.pogowifi.model.PathType;

import java.util.List;

public class PathAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<Path> paths;
	private Context context;
	private IOnEditAndDeleteListener listener;
	
	public PathAdapter(List<Path> paths ,
			Context mContext, IOnEditAndDeleteListener listener) {
		this.paths = paths;
		context = mContext;
		this.listener = listener;
		inflater = LayoutInflater.from(mContext);
	}

    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public Object getItem(int position) {
        return paths.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are the paths' stored ids, so an id follows its item rather than its position.
        return paths.get(position).getId();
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
        Path path = paths.get(position);
    	// A null path and a null name both show as empty text.
    	String name = path != null ? path.getName() : "";
    	holder.tv_name.setText(name == null ? "" : name);
    	
    	// A null path passes -1 as the type code.
    	int type = path != null ? path.getType() : -1;
    	String typeStr = PathType.findTypeByCode(context, type);
        // Only these two types get the diameter added, as label + "(" + diameter + ")". For
        // example, a drain line with diameter 25 shows the drain label followed by (25).
        if(type == PathType.DRAIN_LINE || type== PathType.IRRIGATION_LINE) {
        	typeStr = typeStr + "(" + path.getDiameter()+ ")";
        }
    	holder.tv_other.setText(typeStr);
    	
    	// The match is exact and case-sensitive. The else branch restores the buttons, because
    	// recycled views may come from the "Others" row.
    	if("Others".equals(path.getName())) {
    		holder.mBackDelete.setVisibility(View.GONE);
            holder.mBackEdit.setVisibility(View.GONE);
    	} else {
    		holder.mBackDelete.setVisibility(View.VISIBLE);
            holder.mBackEdit.setVisibility(View.VISIBLE);
    	}
		// Both listeners are replaced on every bind, so they report the row's current position.
		holder.mBackDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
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

	public void updateData(List<Path> datas) {
		// A null list leaves the current rows as they are, yet notifyDataSetChanged still runs.
		if(datas != null) {
			paths.clear();
			paths.addAll(datas);
		}
		notifyDataSetChanged();
	}
    class ViewHolder{
        TextView  tv_name;
        TextView  tv_other;
        TextView  mBackDelete;
        TextView  mBackEdit;
    }
}
