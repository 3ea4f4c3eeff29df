/*
 * Backs a single-choice list of coverage labels and marks the entry that equals the currently
 * selected string. The selection is held as a plain string and changed through updateSelect, which
 * redraws the rows so the mark follows it.
 */
package com.dallelin.pogowifi.control.setup.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallelin.pogowifi.R;

public class PickCoverageAdapter extends BaseAdapter {
    private String[] coverages;
    private LayoutInflater inflater;
    private String coverage;
    ViewHolder holder;

    public PickCoverageAdapter(String[] coverages, LayoutInflater inflater, String coverage) {
        this.coverages = coverages;
        this.inflater = inflater;
        this.coverage=coverage;
    }

    @Override
    public int getCount() {
        return coverages.length;
    }

    @Override
    public Object getItem(int i) {
        return coverages[i];
    }

    @Override
    public long getItemId(int i) {
        // Ids come from the label text, so two equal labels would share an id.
        return coverages[i].hashCode();
    }

    public void updateSelect(String tempcoverage) {
        this.coverage=tempcoverage;
        // Makes the list call getView again for the visible rows, so the mark moves to the new
        // entry.
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.popupwindow_pickzone_listitem, null);
            holder = new ViewHolder();
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_zone_name);
            holder.iv_mark = (ImageView) convertView.findViewById(R.id.iv_selected);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tv_name.setText(coverages[position]);
        // Compared with equals on the label; a null or unmatched selection leaves every row
        // unmarked.
        if(coverages[position].equals(coverage)){
            holder.iv_mark.setVisibility(View.VISIBLE);
        }else{
            // INVISIBLE rather than GONE keeps the mark's space, so labels stay aligned whether or
            // not a row is selected.
            holder.iv_mark.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }


    class ViewHolder {
        TextView tv_name;
        ImageView iv_mark;
    }
}
