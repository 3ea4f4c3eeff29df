/*
 * Shows a full-screen popup listing zone type names from one of two string-array resources and
 * reports the tapped name with its position. The constructor's type argument picks the array: 1
 * selects array_zonetype, and any other value selects array_zoneType. Along with the names, the
 * adapter receives the tid looked up for the application's current zone type name. A tap forwards
 * the name at that position to the listener, if one is set, and then dismisses the popup. The
 * close image just dismisses it.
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
import com.dallelin.pogowifi.adapter.SelectZoneTypeAdapter;
import com.dallelin.pogowifi.db.dao.ZoneDao;

public class SelectZoneTypePopup extends PopupWindow implements AdapterView.OnItemClickListener {

    private View mMenuView;
    private ListView mLv_zonestype;
    private ImageView mIm_select_close;
    private SelectZoneTypeAdapter zoneAdapter;
    /**
     * Names shown in the list, in resource order; list positions index straight into this array.
     */
    private String[] zonesType;
    private ZoneTypeSelectClickListener zoneSelectClickListener;
    private int type;

    public SelectZoneTypePopup(Context mContext,int type) {
        super(mContext);
        this.type = type;
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.popup_select_zonetype, null);
        mIm_select_close = (ImageView) mMenuView.findViewById(R.id.im_selsect_close);
        mLv_zonestype = (ListView) mMenuView.findViewById(R.id.lv_zone);
        if(type==1){
            zonesType = mContext.getResources().getStringArray(R.array.array_zonetype);
        }else{
            zonesType = mContext.getResources().getStringArray(R.array.array_zoneType);
        }

        zoneAdapter = new SelectZoneTypeAdapter(zonesType
                ,ZoneDao.getInstance(mContext).queryTidFromName(PogoWifiApplication.zoneTypeName),mContext);
        mLv_zonestype.setAdapter(zoneAdapter);
        mLv_zonestype.setOnItemClickListener(this);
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
        // Without a listener, a tap only dismisses the popup.
        if(zoneSelectClickListener != null){
            if(position==zonesType.length-1){
                zoneSelectClickListener.onSelectZoneTypeCallBack(zonesType[zonesType.length-1], position);
            }else{
                zoneSelectClickListener.onSelectZoneTypeCallBack(zonesType[position], position);
            }
        }
        // Dismissal follows the callback, so the listener runs while the popup is still showing.
        dismiss();
    }

    /**
     * The listener must be set before a tap; a later call replaces the earlier one.
     */
    public void setZoneSelectClickListener(ZoneTypeSelectClickListener zoneSelectClickListener) {
        this.zoneSelectClickListener = zoneSelectClickListener;
    }

    /**
     * Callback that receives the tapped type name and its list position.
     */
    public interface ZoneTypeSelectClickListener{
        void onSelectZoneTypeCallBack(String type, int position);
    }
}
