/*
 * Feeds a list of integers into a list view, one row per value, and marks at most one row as
 * selected. The adapter keeps the caller's list, so changes made through it also change that list.
 * clearAll empties that list and setSelectedPosition stores an index, and both call
 * notifyDataSetChanged so the visible rows redraw. getView recycles row views through a ViewHolder
 * kept in the view's tag. It then resets text colour, text, mark visibility and background on
 * every call, so a recycled row never keeps the look of the row it showed before.
 */
package com.dallelin.pogowifi.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallelin.pogowifi.R;

import java.util.List;

public class DataSetAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<Integer> datas;
	private Context context;
	/**
	 * Index of the marked row. -1 matches no position, so no row is marked until
	 * setSelectedPosition is called.
	 */
	private int selectedPosition = -1;
    public DataSetAdapter(Context context,List<Integer> datas){
       
    	this.datas = datas;
    	this.context = context;
    	inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount(){
        return datas.size();
    }

    @Override
    public Integer getItem(int position){
        return datas.get(position);
    }

    @Override
    public long getItemId(int position){
        // The id is the position itself, so an item's id changes when items before it are removed.
        return position;
    }
    
    /**
     * Single holder field that each getView call overwrites; it only ever points at the views of
     * the row bound last.
     */
    ViewHolder holder;
    
    public void clearAll() {
    	// Clears the list passed to the constructor, since datas is that same reference.
    	datas.clear();
    	notifyDataSetChanged();
    }
    
    /**
     * There is no range check: a value outside 0..getCount()-1 matches no row, so every row ends
     * up unmarked.
     */
    public void setSelectedPosition(int posision) {
    	selectedPosition = posision;
    	notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent){
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listitem_dataset, null);
            
            holder = new ViewHolder();
            holder.datasetNameTextView = (TextView) convertView
                    .findViewById(R.id.listitem_datasetname_textView);
            holder.duihaoImageView = (ImageView) convertView
                    .findViewById(R.id.listitem_datasetduihao_ImageView);
            holder.ll_databg = (LinearLayout) 
            		convertView.findViewById(R.id.ll_databg);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.datasetNameTextView.setTextColor(Color.WHITE);
        holder.datasetNameTextView.setText(String.valueOf(datas.get(position)));
        // Both branches always run, because a recycled view may come from the selected row. With
        // selectedPosition 2, row 2 gets the mark and the first colour, while rows 0, 1 and 3 get
        // GONE and the second colour.
        int visibility = selectedPosition == position  ? View.VISIBLE : View.GONE;
        holder.duihaoImageView.setVisibility(visibility);
        holder.ll_databg.setBackgroundColor((selectedPosition == position) 
        		? Color.parseColor("#94CD15"):Color.parseColor("#303030"));
       
        return convertView;
    }

    class ViewHolder{
        TextView datasetNameTextView;
        ImageView duihaoImageView;
        LinearLayout ll_databg;
    }
}
