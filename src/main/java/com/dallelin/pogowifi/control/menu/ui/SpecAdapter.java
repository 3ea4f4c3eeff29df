/*
 * Shows MySpec records in a list view. Each row shows the time, the zone label taken from zoneMap,
 * the location, the speed, firmness and two slope values, a memo marker and a delete button. The
 * caller supplies zoneMap, locationMap and the listener through the constructor. A delete tap is
 * passed to the listener as a row position, and the listener does the removal. Rows are recycled
 * through a ViewHolder kept as the view's tag.
 */
package com.dallelin.pogowifi.control.menu.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.dallelin.pogowifi.R;
import com.dallelin.pogowifi.control.login.IOnEditAndDeleteListener;
import com.dallelin.pogowifi.db.model.MySpec;

import java.util.HashMap;
import java.util.List;

/**
 * 记录列表
 */
public class SpecAdapter extends BaseAdapter {

    private List<MySpec> specs;
    private LayoutInflater inflater;
    /**
     * The constructor always replaces these empty maps with the caller's maps.
     */
    private HashMap<Integer, String> zoneMap = new HashMap<>();
    private HashMap<Integer, String> locationMap = new HashMap<>();
    String user = null;
    String course = null;
    private Context context;
    private IOnEditAndDeleteListener listener;

    public SpecAdapter(Context context, List<MySpec> specs, HashMap<Integer, String> zoneMap, HashMap<Integer, String> locationMap, IOnEditAndDeleteListener listener) {
        super();
        this.specs = specs;
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.zoneMap = zoneMap;
        this.locationMap = locationMap;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return  specs.size();
    }

    @Override
    public Object getItem(int position) {
        return specs.get(position);
    }

    @Override
    public long getItemId(int position) {

        // The row ID is the record's own id rather than its position.
        return specs.get(position).getId();
    }

    public void clearAll() {
        specs.clear();
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.ui_data_listitem, null);
            holder = new ViewHolder();
            holder.tvTime = (TextView) convertView.findViewById(R.id.tv_location_name);
            // Text colours are set once, when the row is inflated, and carry over to recycled
            // rows.
            holder.tvTime.setTextColor(context.getResources().getColorStateList(R.color.black));
            holder.tvData = (TextView) convertView.findViewById(R.id.tv_gps);
            holder.tvData.setTextColor(context.getResources().getColorStateList(R.color.black));
            holder.memo = (TextView) convertView.findViewById(R.id.tv_location_memo);
            holder.mBackDelete = (Button) convertView.findViewById(R.id.delete_btn);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        // A new listener is attached on every bind so the captured position matches the row shown
        // now. A listener left over on a recycled button would report the old position.
        holder.mBackDelete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(listener != null){
                    // Only the position is passed. The listener must look up the item in this same
                    // list before the list changes.
                    listener.onDelete(position);
                }
            }
        });
        MySpec mySpec = specs.get(position);
        // For a null record, a recycled row keeps the texts from its previous record.
        if (mySpec != null) {
            // The label joins the time, the zoneMap value for the zone's name, and the location.
            // If the map has no entry, Java string concatenation prints "null".
            holder.tvTime.setText(mySpec.getTime() + "  " + zoneMap.get(mySpec.getZone().getZonename()) + " - " + mySpec.getLocation());
            holder.tvData.setText(mySpec.getSpeed() + " " + mySpec.getFirmness() + " " + mySpec.getSlope1() + " " + mySpec.getSlope2());
            // The memo marker shows only for a non-empty memo; both branches run so recycled rows
            // are reset.
            if (!TextUtils.isEmpty(mySpec.getMemo())) {
                holder.memo.setVisibility(View.VISIBLE);
            } else {
                holder.memo.setVisibility(View.GONE);
            }
        }


        return convertView;
    }

    class ViewHolder {
        TextView tvTime, tvData, memo;
        Button mBackDelete;
    }

    /**
     * One holder field is shared by all getView calls and is reassigned on each bind, so it refers
     * to the row bound last.
     */
    ViewHolder holder;
}
