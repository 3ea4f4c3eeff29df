/*
 * Shows a full-screen popup listing the zones that belong to the application's current zone type,
 * sorted by name, and reports the zone the user taps. The constructor inflates the layout, loads
 * and sorts the zones, picks the zone to highlight first and hands both to the adapter. A tap
 * updates the adapter's highlight, notifies the listener if one is set, then dismisses the popup.
 * The close image only dismisses it. The listener must be set through setZoneSelectClickListener
 * before a tap for the callback to fire.
 */
package com.dallelin.pogowifi.view.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.dallelin.pogowifi.PogoWifiApplication;
import com.dallelin.pogowifi.R;
import com.dallelin.pogowifi.adapter.ZoneSelectAdapter;
import com.dallelin.pogowifi.db.dao.ZoneDao;
import com.dallelin.pogowifi.db.model.Zone;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SelectZonePopup extends PopupWindow implements AdapterView.OnItemClickListener {

    private View mMenuView;
    private ListView mLv_zones;
    private ImageView mIm_select_close;
    private ZoneSelectAdapter zoneAdapter;
    /**
     * Zone currently highlighted; it stays null when no zones were found, and the adapter then
     * receives null.
     */
    private Zone selectZone;
    /**
     * Sorted zones in list order, so a ListView position indexes straight into it; filled only by
     * queryAndSortZone.
     */
    private List<Zone> zones;

    private zoneSelectClickListener zoneSelectClickListener;

    public SelectZonePopup(Context mContext) {
        super(mContext);
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.popup_select_zone, null);
        mIm_select_close = (ImageView) mMenuView.findViewById(R.id.im_selsect_close);
        mLv_zones = (ListView) mMenuView.findViewById(R.id.lv_zone);
        // Must run before the selection below, which reads zones.
        queryAndSortZone(mContext);
        if(zones != null && zones.size() > 0){
                // Prefers the application-wide selected zone and falls back to the first zone by
                // name, e.g. zones [A, B] with no global selection highlights A.
                selectZone = (PogoWifiApplication.selectZone == null ? zones.get(0) : PogoWifiApplication.selectZone);

        }
        zoneAdapter = new ZoneSelectAdapter(zones
                ,selectZone,mContext);
        mLv_zones.setAdapter(zoneAdapter);
        mLv_zones.setOnItemClickListener(this);
        // 设置弹出窗体的View
        this.setContentView(mMenuView);
        // 设置弹出窗体的宽
        this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        this.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        // 设置弹出窗体的动画和背景
        this.setAnimationStyle(R.style.AnimBottom);
        ColorDrawable dw = new ColorDrawable(0x50000000);
        this.setBackgroundDrawable(dw);
        mIm_select_close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Relies on the adapter showing zones in the same order as this list, since the adapter
        // was built from it.
        selectZone = zones.get(position);
        zoneAdapter.updateSelectZone(selectZone);
        if(zoneSelectClickListener != null){
            zoneSelectClickListener.onSelectZoneCallBack(selectZone);
        }
        // Closes only after notifying, so the listener runs while the popup is still showing.
        dismiss();
    }

    private void queryAndSortZone(Context mContext){

        // Two lookups: the current zone type name is turned into its tid, then the zones with that
        // tid are fetched.
        List<Zone> zoneList = ZoneDao.getInstance(mContext).finZoneByTid(
                ZoneDao.getInstance(mContext).queryTidFromName(PogoWifiApplication.getInstance().zoneTypeName));
        // An existing list is cleared rather than replaced, so the same list object is kept.
        if(zones == null){
            zones = new ArrayList<>();
        }else{
            zones.clear();
        }
        // A null or empty query result leaves zones empty, not null.
        if (zoneList != null && zoneList.size() > 0) {
            Collections.sort(zoneList, new Comparator<Zone>() {
                @Override
                public int compare(Zone lhs, Zone rhs) {
                    // String.compareTo orders by character code and is case-sensitive, e.g. "B"
                    // sorts before "a".
                    return lhs.getZonename().compareTo(rhs.getZonename());
                }
            });
            zones.addAll(zoneList);
        }
    }

    /**
     * Replaces any earlier listener; without one, a tap still updates the highlight and closes the
     * popup.
     */
    public void setZoneSelectClickListener(zoneSelectClickListener zoneSelectClickListener) {
        this.zoneSelectClickListener = zoneSelectClickListener;
    }

    /**
     * Callback that receives the zone the user tapped.
     */
    public interface zoneSelectClickListener{
        void onSelectZoneCallBack(Zone zone);
    }
}
