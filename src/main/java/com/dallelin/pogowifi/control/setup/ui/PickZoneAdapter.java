/*
 * Feeds the zone picker's list from a caller-owned list, inflating rows with a LayoutInflater that
 * the caller passes in. getView caches each row's name text and mark icon in a ViewHolder and
 * shows a missing name as empty text. It marks the current zone with the visible icon and the
 * green colour selector. updateSelect replaces the current zone and redraws the rows, so the mark
 * moves without rebuilding the adapter.
 */
package com.dallelin.pogowifi.control.setup.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallelin.pogowifi.R;
import com.dallelin.pogowifi.db.model.Zone;

import java.util.List;

/**
 * Lists zones by name and marks the row of the current zone.
 */
public class PickZoneAdapter extends BaseAdapter {
    private List<Zone> zones;
    private LayoutInflater inflater;
    private Zone current;
    private Context context;
    /**
     * A shared field reassigned at the start of every getView before use, so it only holds the row
     * being built.
     */
    ViewHolder holder;

    public PickZoneAdapter(List<Zone> zones, LayoutInflater inflater, Zone current, Context context) {
        this.zones = zones;
        this.inflater = inflater;
        this.current = current;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list shows zero rows, so the list view asks for no items and getItem and
        // getItemId never touch the null list.
        return zones == null ? 0 : zones.size();
    }

    @Override
    public Object getItem(int i) {
        return zones.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids come from the zones rather than from positions, so they stay with a zone when the
        // list is reordered.
        return zones.get(i).getId();
    }

    /**
     * Null is allowed and leaves no row marked.
     */
    public void updateSelect(Zone zone) {
        this.current = zone;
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
        Zone zone = zones.get(position);
        String name = zone.getZonename();
        holder.tv_name.setText(name == null ? "" : name);
        // The current zone is matched by id, since it may be another instance of the same row
        // (for example the application's selected zone). Both branches set the mark because rows
        // are recycled.
        if (current != null && zone.getId() == current.getId()) {
            holder.iv_mark.setVisibility(View.VISIBLE);
            holder.tv_name.setTextColor(context.getResources()
                    .getColorStateList(R.color.green_selector));
        } else {
            // INVISIBLE rather than GONE keeps the icon's space, so unmarked names stay aligned
            // with the marked one.
            holder.iv_mark.setVisibility(View.INVISIBLE);
            holder.tv_name.setTextColor(context.getResources()
                    .getColorStateList(R.color.black_selector));
        }
        return convertView;
    }

    class ViewHolder {
        TextView tv_name;
        ImageView iv_mark;
    }
}
