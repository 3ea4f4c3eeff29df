/*
 * Flattens the locations of several zones into one list for a ListView, ordered by zone name and
 * then by location name, and renders each row as a label with edit and delete buttons. The
 * constructor does all the loading and sorting once. Afterwards the list only shrinks through
 * remove, which refreshes the view. Button clicks reach the listener as row positions, so the
 * receiver must resolve them through getItem or getLocations before the list changes again.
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
import com.dallelin.pogowifi.db.model.Location;
import com.dallelin.pogowifi.db.model.Zone;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LocationAllAdapter extends BaseAdapter {
    private ArrayList<Location> locationArrayList;
    private List<Zone> zoneList;
    private LayoutInflater inflater;
    private boolean isFromZone = false;
    private IOnEditAndDeleteListener listener;
    ViewHolder holder;
    /**
     * Scratch buffer reused for each zone in the constructor; it is cleared before and after use
     * so locations never carry over from one zone to the next.
     */
    List<Location> templocationList = new ArrayList<>();

    public LocationAllAdapter(List<Zone> zoneList, Context mContext, boolean isFromZone, IOnEditAndDeleteListener listener) {
        this.isFromZone = isFromZone;
        this.listener = listener;
        this.locationArrayList = new ArrayList<>();
        this.zoneList = zoneList;
        // Sorts the caller's list in place, so the caller sees the new zone order too; zones are
        // read in this order, which fixes how the flattened list is grouped.
        sortZoneByName();
        for (Zone zone : this.zoneList) {
            ForeignCollection<Location> locations = zone.getLocations();
            CloseableIterator<Location> iterator = locations.closeableIterator();
            try {
                templocationList.clear();
                while (iterator.hasNext()) {
                    Location tempLocation = iterator.next();
                    // Null entries from the collection are skipped, so every stored Location is
                    // non-null.
                    if (tempLocation != null) {
                        templocationList.add(tempLocation);
                    }
                }
                // A zone with no locations adds nothing, so no empty group appears in the list.
                if (templocationList.size() > 0) {
                    sortLocationByname();
                    locationArrayList.addAll(templocationList);
                    templocationList.clear();
                }
            }finally {
                // The iterator holds a database resource, so it is closed even when reading fails;
                // a failure to close is only logged and the loop moves on to the next zone.
                try {
                    iterator.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }

        }
        this.inflater = LayoutInflater.from(mContext);
    }

    private void sortZoneByName() {
        Collections.sort(zoneList, new Comparator<Zone>() {
            @Override
            public int compare(Zone lhs, Zone rhs) {
                // String.compareTo is case-sensitive and puts uppercase before lowercase, so "Zone
                // C" sorts ahead of "Zone b".
                return lhs.getZonename().compareTo(rhs.getZonename());
            }
        });
    }

    private void sortLocationByname() {
        Collections.sort(templocationList, new Comparator<Location>() {
            @Override
            public int compare(Location lhs, Location rhs) {
                return lhs.getLocationname().compareTo(rhs.getLocationname());
            }
        });
    }

    /**
     * Removes only the first location whose id matches; an unknown id leaves the list unchanged
     * but still triggers a redraw.
     */
    public void remove(int locationId) {
        for (int i = 0; i < locationArrayList.size(); i++) {
            Location location = locationArrayList.get(i);
            if (location.getId() == locationId) {
                locationArrayList.remove(i);
                break;
            }
        }
        notifyDataSetChanged();
    }

    public ArrayList<Location> getLocations() {
        return locationArrayList;
    }

    @Override
    public int getCount() {
        return locationArrayList.size();
    }

    @Override
    public Object getItem(int i) {
        return locationArrayList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is the row position, so it changes for later rows after each remove.
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.ui_location_listitem, null);
            holder = new ViewHolder();
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_location_name);
            holder.mBackEdit = (Button) convertView.findViewById(R.id.edit_btn);
            holder.mBackDelete = (Button) convertView.findViewById(R.id.delete_btn);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Location location = locationArrayList.get(position);
        String zoneString = "";
        String locationString = "";
        if (null != location) {
            zoneString = location.getZone().getZonename();
            // A missing location name becomes an empty label rather than the text "null".
            locationString = location.getLocationname() == null ? "" : location.getLocationname();
        }

        // Example: location "Pump" in zone "North" shows "North:Pump" in the full list and just
        // "Pump" when isFromZone is set.
        holder.tv_name.setText((isFromZone ? "" : (zoneString + ":")) + locationString);
        // Listeners are reattached on every bind because a recycled row would otherwise report the
        // position it was first created for.
        holder.mBackDelete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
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
        Button mBackDelete, mBackEdit;
    }
}
