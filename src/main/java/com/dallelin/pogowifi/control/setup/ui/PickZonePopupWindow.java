/*
 * Shows a full-width popup that lists zones sorted by name and lets the user pick one. The
 * caller's list is sorted in place, and that same instance goes to a PickZoneAdapter and is
 * indexed by onItemClick. Picking an item stores the zone, updates the adapter's mark and
 * dismisses. Callers read the result through getCurrentSelect, which still returns the initial
 * zone if nothing was tapped. A released touch above the top layout closes the popup without
 * changing the choice.
 */
package com.dallelin.pogowifi.control.setup.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.dallelin.pogowifi.R;
import com.dallelin.pogowifi.db.model.Zone;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@SuppressLint("ViewConstructor")
public class PickZonePopupWindow extends PopupWindow implements AdapterView.OnItemClickListener {
    private View menuView;
    private PickZoneAdapter pickZoneAdapter;
    private Zone currentSelect;
    private List<Zone> zones;

    public PickZonePopupWindow(Context context, List<Zone> zones, Zone currentSelect) {
        super(context);
        this.zones = zones;
        if (null!=zones&&zones.size()==1){
            this.zones = zones;
        }else if(null!=zones&&zones.size()>1){
            // Sorting mutates the caller's list; null and single-element lists are left as they
            // are.
            Collections.sort(zones, new Comparators());
        }
        this.currentSelect = currentSelect;
        final LayoutInflater inflater = LayoutInflater.from(context);
        menuView = inflater.inflate(R.layout.popupwindow_pickzone, null);
        ListView lv_zones = (ListView) menuView.findViewById(R.id.lv_zones);
        // Receives the list that was just sorted, the same instance onItemClick indexes into.
        pickZoneAdapter = new PickZoneAdapter(this.zones, inflater, currentSelect, context);
        lv_zones.setAdapter(pickZoneAdapter);
        lv_zones.setOnItemClickListener(this);
        this.setContentView(menuView);
        this.setWidth(LayoutParams.MATCH_PARENT);
        this.setHeight(LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setAnimationStyle(R.style.PopupAnimation);
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        this.setBackgroundDrawable(dw);
        menuView.setOnTouchListener(new View.OnTouchListener() {


            public boolean onTouch(View v, MotionEvent event) {
                View layout_top = menuView.findViewById(R.id.pop_layout_top);
                int height = layout_top.getTop();
                int y = (int) event.getY();
                // Dismisses only on finger-up above the top of pop_layout_top; every touch is
                // consumed by returning true.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                return true;
            }
        });
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        Zone newSelected = this.zones.get(i);
        currentSelect = newSelected;
        pickZoneAdapter.updateSelect(newSelected);
        // The stored zone stays available through getCurrentSelect after the popup closes.
        dismiss();
    }

    public Zone getCurrentSelect() {
        return currentSelect;

    }


    class Comparators implements Comparator<Zone> {

        @Override
        public int compare(Zone lhs, Zone rhs) {
            // Case-sensitive ordering through String.compareTo, so uppercase names sort before
            // lowercase ones.
            return lhs.getZonename().compareTo(rhs.getZonename());
        }
    }
}
