/*
 * Lists the zones of the zone type shown in a selector, sorted by name, in a swipe list whose rows
 * have edit and delete buttons. The "isGoToOther" intent extra changes what a row tap does. With
 * it, the tapped zone becomes the application-wide selected zone and a Location, Cup or Sprinkler
 * screen opens, chosen by the "goto" extra. Without it, the zone opens in AddZoneActivity for
 * editing. Adding and editing both come back through onActivityResult, which reloads the list. The
 * zones list is cleared and refilled in place rather than replaced, and the email button exports
 * it as a CSV attachment.
 */
package com.dallelin.pogowifi.control.setup;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallelin.pogowifi.PogoWifiApplication;
import com.dallelin.pogowifi.R;
import com.dallelin.pogowifi.control.BaseActivity;
import com.dallelin.pogowifi.control.login.IOnEditAndDeleteListener;
import com.dallelin.pogowifi.control.setup.ui.ZoneAdapter;
import com.dallelin.pogowifi.db.dao.ZoneDao;
import com.dallelin.pogowifi.db.model.Zone;
import com.dallelin.pogowifi.dialog.MessageDialog;
import com.dallelin.pogowifi.swipelistview.BaseSwipeListViewListener;
import com.dallelin.pogowifi.swipelistview.SwipeListView;
import com.dallelin.pogowifi.util.CSVTool;
import com.dallelin.pogowifi.util.EmailUtil;
import com.dallelin.pogowifi.util.UtilTool;
import com.dallelin.pogowifi.view.popup.SelectZoneTypePopup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ZoneActivity extends BaseActivity implements View.OnClickListener, IOnEditAndDeleteListener,
        SelectZoneTypePopup.ZoneTypeSelectClickListener {
    /**
     * zone id
     */
    public static final String BUNDLE_KEY_ZONE_ID = "ZONEID";
    /**
     * CODE
     */
    private static final int REQUEST_CODE_NEW_ZONE = 103;

    /**
     * SwipeListView
     */
    private SwipeListView lv_zone;
    /**
     * ZoneAdapter
     */
    private ZoneAdapter zoneAdapter;
    /**
     * zone list
     */
    private List<Zone> zones;
    /**
     * id of the last zone in the list
     */
    private long lastZoneId;
    /**
     * message dialog
     */
    private MessageDialog messageDialog;
    /**
     * if isGoToOther
     */
    private boolean isGoToOther;
    /**
     * Dialog
     */
    private Dialog dialog;
    /**
     * zone type selector
     */
    private TextView tv_select_zoneType;

    /*
     * (non-Javadoc)
     * @see com.dallelin.pogowifi.control.BaseActivity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra means false, so row taps open the zone for editing instead of moving on
        // to another screen.
        isGoToOther = this.getIntent().getBooleanExtra("isGoToOther", false);
        setContentView(R.layout.activity_zone);
        // initView looks up views from activity_zone, so it must run after setContentView.
        initView();
    }

    /**
     * load the zones of the type the selector shows and sort them by name
     */
    private void sort() {
        // The zone type is resolved from the selector's visible text, so tv_select_zoneType must
        // hold a type name before this runs; initView sets it from
        // PogoWifiApplication.zoneTypeName first.
        List<Zone> temps = ZoneDao.getInstance(mActivity).finZoneByTid(
                ZoneDao.getInstance(mActivity).queryTidFromName(tv_select_zoneType.getText().toString()));
        if (this.zones == null) {
            this.zones = new ArrayList<Zone>();
        } else {
            // Clearing the list rather than assigning a new one keeps the same object that was
            // handed to ZoneAdapter.
            this.zones.clear();
        }
        // When the query returns null or nothing, zones stays empty but not null, so callers can
        // call size() on it.
        if (temps != null && temps.size() > 0) {
            Collections.sort(temps, new Comparator<Zone>() {
                @Override
                public int compare(Zone lhs, Zone rhs) {
                    // String.compareTo is case-sensitive, so every uppercase initial sorts before
                    // any lowercase one; for example "Zone B" comes before "area A". A null zone
                    // name would throw here.
                    return lhs.getZonename().compareTo(rhs.getZonename());
                }
            });
            zones.addAll(temps);
        }
    }

    /**
     * device width
     * @return
     */
	private int getDeviceWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * reload
     */
    private void reload() {
        lv_zone.setSwipeMode(SwipeListView.SWIPE_MODE_LEFT);
        lv_zone.setSwipeActionLeft(0);
        // The offset is the screen width minus 180dp in pixels; on a 1080-pixel-wide screen at
        // density 3, 180dp is 540 px, so the offset is 540.
        lv_zone.setOffsetLeft(getDeviceWidth() - UtilTool.dip2px(mActivity, 180.0F));
        lv_zone.setAnimationTime(0L);
        lv_zone.setSwipeOpenOnLongPress(false);
    }

    /**
     * initView
     */
    private void initView() {
    	setBtnBackVisable(false);
    	removeTitleView();
        setTitle(getString(R.string.zone));
    	findViewById(R.id.lly_others).setOnClickListener(this);
        findViewById(R.id.lly_add).setOnClickListener(this);
        findViewById(R.id.btn_email).setOnClickListener(this);
        findViewById(R.id.im_closed).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finishFromBase();
				
			}
		});
        tv_select_zoneType = (TextView) findViewById(R.id.tv_select_zoneType);
        tv_select_zoneType.setOnClickListener(this);
        // Restores the last chosen zone type from application state, which sort() then reads back
        // from this view.
        tv_select_zoneType.setText(PogoWifiApplication.zoneTypeName);
        lv_zone = (SwipeListView) findViewById(R.id.lv_zone);
        sort();
        // Because zones is sorted by name, lastZoneId is the id of the alphabetically last zone,
        // not necessarily the highest id. It is -1 when the list is empty. It is set only here,
        // not after later reloads.
        int zoneSize = zones.size();
        if (zoneSize != 0)
            lastZoneId = zones.get(zoneSize - 1).getId();
        else
            lastZoneId = -1l;
        // zones is a non-null list at this point because sort() always creates or clears it.
        zoneAdapter = new ZoneAdapter(zones, mActivity, this);
        lv_zone.setAdapter(zoneAdapter);
        lv_zone.setSwipeListViewListener(new TestBaseSwipeListViewListener());
        reload();
    }

    /**
     * showMessageDialog
     * @param message
     */
    private void showMessageDialog(CharSequence message) {
        // The dialog is created on first use and reused for later messages.
        if (messageDialog == null)
            messageDialog = new MessageDialog(mActivity,true);
        messageDialog.show(message);
    }
    
    /*
     * (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lly_add:
                Intent mIntent = new Intent();
                // AddZoneActivity receives lastZoneId under BUNDLE_KEY_ZONE_ID. Its result returns
                // as REQUEST_CODE_NEW_ZONE.
                mIntent.putExtra(BUNDLE_KEY_ZONE_ID, lastZoneId);
                mIntent.setClass(mActivity, AddZoneActivity.class);
                startActivityForResultFromBase(mIntent, REQUEST_CODE_NEW_ZONE);
                break;
            case R.id.btn_email:
                ArrayList<String[]> contents = new ArrayList<String[]>();
                // The first row is the header from Zone.getTitles, followed by one row per zone
                // currently listed.
                contents.add(Zone.getTitles());
                for (Zone data : zones) {
                    contents.add(data.getDataArray());
                }
                // A size of 1 means only the header is present, so nothing is written and a
                // message is shown instead.
                if (contents.size() <= 1) {
                    showMessageDialog(getString(R.string.no_data_2_send));
                    return;
                }
                String path = CSVTool.writeToCSV(contents, "Zones.csv");
                // A null path from writeToCSV is reported to the user with the no_sdcard message.
                if (path == null) {
                    showMessageDialog(getString(R.string.no_sdcard));
                } else {
                    EmailUtil.sendEmail(mActivity, "", UtilTool.getEmailTitle(mActivity,"Zones.csv"), "", path);
                }
                break;
           case R.id.tv_select_zoneType:
                // The popup drops down below R.id.view. The choice it reports arrives in
                // onSelectZoneTypeCallBack, which reloads the list.
                SelectZoneTypePopup popup = new SelectZoneTypePopup(this, 1);
                popup.showAsDropDown(findViewById(R.id.view));
                popup.setZoneSelectClickListener(this);
                break;
        }
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_NEW_ZONE:
                if (resultCode == Activity.RESULT_OK) {
                    // Only RESULT_OK reloads; a cancelled add or edit leaves the list untouched.
                    sort();
                    zoneAdapter.updateDate(zones);
                    if (zones.size() > 0)
                        lv_zone.setSelection(zones.size() - 1);
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * asks for confirmation before deleting the zone
     * @param zone
     */
    private void showDeleteDialog(final Zone zone){
		// A new dialog is built on every call. The field holds the current one so the yes and no
		// listeners can dismiss it.
		dialog = new Dialog(mActivity, R.style.dialog);
		
		View view = inflater.inflate(R.layout.dialog_user_delete,null);
		TextView title = (TextView) view.findViewById(R.id.user_delete_titleTextView);
		title.setText(getString(R.string.delete_some_related, getString(R.string.zone)));
		TextView no = (TextView) view.findViewById(R.id.user_delete_noTextView);
		TextView yes = (TextView) view.findViewById(R.id.user_delete_yesTextView);
		no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		yes.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The database row is deleted first. The list, the global selection and the dialog
				// change only if zones.remove finds the zone by equals; otherwise the dialog stays
				// open.
				ZoneDao.getInstance(mActivity).deleteZone(zone);
				 if (zones.remove(zone)) {
		                // The global selection is cleared when it refers to the deleted zone,
		                // compared by id rather than by reference.
		                if (PogoWifiApplication.selectZone != null
		                        && PogoWifiApplication.selectZone.getId() == zone.getId())
		                	PogoWifiApplication.selectZone = null;
		                zoneAdapter.notifyDataSetChanged();
		                dialog.dismiss();
		                
		            }
			}
		});
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener(){

			@Override
			public void onDismiss(DialogInterface dialog) {
				
			}
			
		});
		
		// The dialog width comes from UtilTool, and its height wraps the content.
		dialog.setContentView(view, new ViewGroup.LayoutParams(UtilTool.getfaultDialogWidth(), ViewGroup.LayoutParams.WRAP_CONTENT));
		
		dialog.show();    	
    }

    /**
     * {@link BaseSwipeListViewListener}.
     */
    class TestBaseSwipeListViewListener extends BaseSwipeListViewListener {
        @Override
        public void onClickFrontView(int position) {
            super.onClickFrontView(position);
            if (isGoToOther) {
                // "goto" picks the next screen: 1 opens Location, 2 opens Cup, 3 opens Sprinkler.
                // Any other value still sets selectZone but starts nothing.
                int recive = getIntent().getIntExtra("goto", 0);
                Zone currentSelect = zones.get(position);
                Intent mIntent = new Intent();
                PogoWifiApplication.selectZone = currentSelect;
                switch (recive) {
                    case 1:// Location
                        mIntent.setClass(mActivity, LocationActivity.class);
                        mIntent.putExtra(ZoneActivity.BUNDLE_KEY_ZONE_ID, currentSelect.getId());
                        startActivityFromBase(mIntent);
                        break;
                    case 2:// Cup
                        mIntent.setClass(mActivity, CupActivity.class);
                        mIntent.putExtra(BUNDLE_KEY_ZONE_ID, currentSelect.getId());
                        startActivityFromBase(mIntent);
                        break;
                    case 3:// Sprinkler
                        mIntent.setClass(mActivity, SprinklerActivity.class);
                        mIntent.putExtra(BUNDLE_KEY_ZONE_ID, currentSelect.getId());
                        startActivityFromBase(mIntent);
                        break;
                }
            } else {
                Zone currentSelect = zones.get(position);
                PogoWifiApplication.selectZone = currentSelect;

                // Closes the swiped row before leaving, so the row is not left open on return.
                lv_zone.closeAnimate(position);
                Intent mIntent = new Intent(mActivity, AddZoneActivity.class);
                mIntent.putExtra("edit_zone", zones != null && zones.size() > position ? zones.get(position) : null);
                // The edited zone travels under "edit_zone". The result returns as
                // REQUEST_CODE_NEW_ZONE and reloads the list.
                startActivityForResultFromBase(mIntent, REQUEST_CODE_NEW_ZONE);
            }
        }

        @Override
        public void onFirstListItem() {

            super.onFirstListItem();
        }

        @Override
        public void onLastListItem() {

            super.onLastListItem();
        }

        @Override
        public void onDismiss(int[] reverseSortedPositions) {
        	
        }

    }

	@Override
	public void onSelectZoneTypeCallBack(String zoneName, int position) {
		    tv_select_zoneType.setText(zoneName);
		    // Saving the name in PogoWifiApplication.zoneTypeName lets initView restore this
		    // choice the next time the screen opens.
		    PogoWifiApplication.zoneTypeName = zoneName;
		   	// The refill repeats the steps of sort(), reading the type from the stored name
		   	// instead of the view, which now hold the same text.
		   	List<Zone> temps = ZoneDao.getInstance(this).finZoneByTid(ZoneDao.getInstance(this).queryTidFromName(PogoWifiApplication.zoneTypeName));
	        if (this.zones == null) {
	            this.zones = new ArrayList<Zone>();
	        } else {
	            this.zones.clear();
	        }
	        if (temps != null && temps.size() > 0) {
	            Collections.sort(temps, new Comparator<Zone>() {
	                @Override
	                public int compare(Zone lhs, Zone rhs) {
	                    return lhs.getZonename().compareTo(rhs.getZonename());
	                }
	            });
	            zones.addAll(temps);
	        }
	        zoneAdapter.notifyDataSetChanged();
	}

	@Override
	public void onEdit(int position) {
	    lv_zone.closeAnimate(position);
	    if (zones.size() > position) {
	    	// A zone named exactly "Others" (case-sensitive) cannot be edited. Positions past the
	    	// end of the list are ignored.
	    	if("Others".equals(zones.get(position).getZonename())){
	    		showToast("Others can't edit");
	    	}else{
		    	Intent mIntent = new Intent(mActivity, AddZoneActivity.class);
		        mIntent.putExtra("edit_zone", zones != null && zones.size() > position ? zones.get(position) : null);
		        startActivityForResultFromBase(mIntent, REQUEST_CODE_NEW_ZONE);
	    	}
	    }
	}

	@Override
	public void onDelete(int position) {
        lv_zone.closeAnimate(position);
		Zone zone = zones.get(position);
		// "Others" is protected from deletion in the same way. A zone whose id is -1 is skipped
		// without any message.
		if("Others".equals(zone.getZonename())){
			showToast("Others can't delete");
		}else if (zone != null && zone.getId() != -1l) {
            showDeleteDialog(zone);
        }
        
	}

	@Override
	public void onFrontClicked(int position) {
		
	}

}
