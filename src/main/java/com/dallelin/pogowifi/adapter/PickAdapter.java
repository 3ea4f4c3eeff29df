/*
 * Lists Picker choices by name. The one whose code equals the selected picker's code gets a
 * visible icon and a different text colour state list. The selection is a Picker reference that
 * updateSelect swaps before redrawing, and a null selection marks no row. Ids are the picker
 * codes, and views are recycled through a ViewHolder in the view tag.
 */
package com.dallelin.pogowifi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallelin.pogowifi.R;
import com.dallelin.pogowifi.model.Picker;

import java.util.List;

public class PickAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<Picker> pickers;
	private Picker selected;
	private Context context;
	public PickAdapter(List<Picker> pickers,Picker selected, Context context) {
		this.pickers = pickers;
		inflater = LayoutInflater.from(context);
		this.selected = selected;
		this.context = context;
	}

    @Override
    public int getCount()
    {
        return pickers.size();
    }

    @Override
    public Object getItem(int position)
    {
        return pickers.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The picker code serves as the id, so two pickers with the same code share an id.
        return pickers.get(position).getCode();
    }
    
    public void updateSelect(Picker select) {
    	this.selected = select;
    	notifyDataSetChanged();
    }
    
    ViewHolder holder;
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.popupwindow_pickzone_listitem, null);
            holder = new ViewHolder();
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_zone_name);
            holder.iv_mark = (ImageView) convertView.findViewById(R.id.iv_selected);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
        Picker picker = pickers.get(position);
    	String name = picker.getName();
    	// A null name shows as empty text.
    	holder.tv_name.setText(name == null ? "" : name);
    	
    	// Matching is by code, not by object identity, so a different Picker instance with the
    	// same code still counts as selected. If codes repeat, several rows are marked.
    	if(selected != null && picker.getCode() == selected.getCode()) {
    		holder.iv_mark.setVisibility(View.VISIBLE);
    		holder.tv_name.setTextColor(context.getResources()
        			.getColorStateList(R.color.green_selector));
    	} else {
    		// INVISIBLE, unlike GONE, keeps the icon's space, so the row layout does not shift
    		// between marked and unmarked rows.
    		holder.iv_mark.setVisibility(View.INVISIBLE);
    		holder.tv_name.setTextColor(context.getResources()
        			.getColorStateList(R.color.black_selector));
    	}
        return convertView;
    }

    class ViewHolder{
        TextView  tv_name;
        ImageView iv_mark;
    }
}
