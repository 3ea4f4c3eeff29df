/*
 * Shows every course zone, sorted by name, in a left-swipe list. The list is reloaded from the
 * database each time the screen resumes. A tap on a row opens SetWarningActivity for that zone.
 * The swipe delete action asks for confirmation and then resets each of the zone's warnings to its
 * default values rather than removing them. The email button exports all warnings from WarningDao
 * to a CSV file and hands its path to the mail helper.
 */
package com.dallelin.pogowifi.control.setup;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.ForeignCollection;
import com.dallelin.pogowifi.R;
import com.dallelin.pogowifi.control.BaseActivity;
import com.dallelin.pogowifi.control.login.IOnEditAndDeleteListener;
import com.dallelin.pogowifi.control.setup.ui.WarningsAdapter;
import com.dallelin.pogowifi.db.dao.WarningDao;
import com.dallelin.pogowifi.db.dao.ZoneDao;
import com.dallelin.pogowifi.db.model.Warnings;
import com.dallelin.pogowifi.db.model.Zone;
import com.dallelin.pogowifi.dialog.MessageDialog;
import com.dallelin.pogowifi.swipelistview.BaseSwipeListViewListener;
import com.dallelin.pogowifi.swipelistview.SwipeListView;
import com.dallelin.pogowifi.util.CSVTool;
import com.dallelin.pogowifi.util.EmailUtil;
import com.dallelin.pogowifi.util.UtilTool;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class WarningsActivity extends BaseActivity implements View.OnClickListener,
		IOnEditAndDeleteListener {
	/**
	 * Starts empty so the adapter built in initViews has a list before onResume fills it. sort
	 * refills this same instance in place, which is why notifyDataSetChanged alone updates the
	 * adapter.
	 */
	private List<Zone> zones = new ArrayList<Zone>(0);
	private WarningsAdapter adapter = null;
	private SwipeListView lv_warnings;
	private Dialog dialog;
    private MessageDialog messageDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_warnings);
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume follows onCreate, so the first load happens here; later resumes also pick up
		// changes made in SetWarningActivity.
		sort();
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	private void initViews() {
        setTitle(getString(R.string.warning));
        findViewById(R.id.btn_email_warnings).setOnClickListener(this);
		lv_warnings = (SwipeListView) findViewById(R.id.lv_warnings);
		adapter = new WarningsAdapter(zones, this, this);
		lv_warnings.setAdapter(adapter);
		lv_warnings
				.setSwipeListViewListener(new TestBaseSwipeListViewListener());
		reload();

	}

	private void sort() {
		// Loads all course zones. The result replaces the current contents of zones without
		// replacing the list object the adapter holds.
		List<Zone> data = ZoneDao.getInstance(mActivity).findCourseAllZone();
		if (zones == null) {
			zones = new ArrayList<Zone>();
		} else {
			zones.clear();
		}
		if (data != null && data.size() > 0) {
			// 按照Zone名称排序
			Collections.sort(data, new Comparator<Zone>() {
				@Override
				public int compare(Zone lhs, Zone rhs) {
					// String.compareTo is case-sensitive, so "Zone B" sorts before "zone a"
					// because uppercase letters come first.
					return lhs.getZonename().compareTo(rhs.getZonename());
				}

			});
			zones.addAll(data);

		}

	}
	/**
	 * Returns the display width in raw pixels from the resource display metrics.
	 */
	private int getDeviceWidth(){
	    Resources mResources = getResources();
	    DisplayMetrics mDisplayMetrics = mResources.getDisplayMetrics();
	    return mDisplayMetrics.widthPixels;
	}
	
	private void reload(){
	  lv_warnings.setSwipeMode(SwipeListView.SWIPE_MODE_LEFT);
	  lv_warnings.setSwipeActionLeft(0);
	  // The offset is the screen width minus 120dp. For example, on a 720-pixel screen at density
	  // 2, 120dp is 240px, giving an offset of 480.
	  lv_warnings.setOffsetLeft(getDeviceWidth()- UtilTool.dip2px(mActivity, 120));
	  lv_warnings.setAnimationTime(0);
	  lv_warnings.setSwipeOpenOnLongPress(false);
	} 
	
    
    /**
     * Creates the message dialog on first use and reuses it afterwards.
     */
    private void showMessageDialog(CharSequence message) {
        if (messageDialog == null) {
            messageDialog = new MessageDialog(mActivity, true);
        }
        messageDialog.show(message);
    }
    
    private void sendMail(){
        ArrayList<String[]> contents = new ArrayList<String[]>();
        // The export covers every warning WarningDao returns, not only those of the listed zones.
        // The header row is always added first.
        contents.add(Warnings.getTitles());
        List<Warnings> listWarnings = WarningDao.getInstance(mActivity).findAllWarnings();
        // A null or empty result shows the no-data message, and no file is written.
        if(listWarnings!=null&&listWarnings.size()>0){
            for (Warnings warnings : listWarnings) {
                contents.add(warnings.getDataArray());
            }
            
            if(contents.size()<=1){
                showMessageDialog(getString(R.string.no_data_2_send));
            }
            // A null path from CSVTool is treated as no SD card, and no mail is sent.
            String p = CSVTool.writeToCSV(contents, "Warnings.csv");
            if (p == null){
                showMessageDialog(getString(R.string.no_sdcard));
            }
            else {
                EmailUtil.sendEmail(mActivity, "",
                        UtilTool.getEmailTitle(mActivity, "Warnings.csv"), "", p);
            }
        }else{
            showMessageDialog(getString(R.string.no_data_2_send));
            
        }
    }
    

    /**
     * 重置Warning dialog
     */
    private void showResetDialog(final Zone data) {
        dialog = new Dialog(mActivity, R.style.dialog);
        View view = inflater.inflate(R.layout.dialog_user_delete, null);
        TextView title = (TextView) view.findViewById(R.id.user_delete_titleTextView);
        // Reuses the delete-dialog layout but shows the reset confirmation text.
        title.setText(getString(R.string.alert_suretoreset));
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
                // The dialog is dismissed before the reset runs, so it closes even though the
                // database updates follow.
                dialog.dismiss();
                clearSpecifyZoneWarnings(data);

            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        dialog.setContentView(view, new ViewGroup.LayoutParams(UtilTool
                .getfaultDialogWidth(), ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.show();
    }
    
    /**
     * clear Specify Zone Warning
     * @param zone
     */
    private void clearSpecifyZoneWarnings(Zone zone) {
        // A null zone is ignored.
        if (zone != null) {
            resetWarnings(zone);
        }
    }
    

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_email_warnings:
			// Only the email button is registered with this listener in initViews.
			sendMail();
			break;
		default:
			break;
		}
	}

	class TestBaseSwipeListViewListener extends BaseSwipeListViewListener {
		@Override
		public void onClickFrontView(int position) {
			super.onClickFrontView(position);
			Intent intent = new Intent();
            intent.setClass(mActivity, SetWarningActivity.class);
            // The position indexes zones, the same list the adapter shows, so the row and the
            // passed name and id agree.
            intent.putExtra("zone_name", zones.get(position)
                    .getZonename());
            intent.putExtra("zone_id", zones.get(position).getId());
            startActivityFromBase(intent);
			 
		}

		/**
		 * Only delegates to the base listener.
		 */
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
    public void onEdit(int position) {
        
    }

    /**
     * In this screen the delete action triggers a warning reset for the zone at that position,
     * after confirmation; the zone itself is kept.
     */
    @Override
    public void onDelete(int position) {
              
        lv_warnings.closeAnimate(position);
        Zone data = zones.get(position);
        showResetDialog(data);
        
    }

    @Override
    public void onFrontClicked(int position) {
        
    }
	
	
    /**
     * Walks the zone's warnings with a closeable iterator and resets each one. The finally block
     * closes the iterator even if a reset throws; a failed close is only logged.
     */
    private void resetWarnings(Zone z){
        if(z!=null){
            ForeignCollection<Warnings> warningsColl = z.getWarnings();
            if(warningsColl!=null){
                CloseableIterator<Warnings> it = warningsColl.closeableIterator();
                try {
                    while(it.hasNext()){
                        Warnings warn = it.next();
                        initWarnings(z,warn);
                    }
                }finally{
                    try {
                        it.close();
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
    /**
     * init Warnings
     * @param warnings
     */
    private void initWarnings(Zone zone,Warnings warnings){
        // The loop finds the index of the warning's type in Warnings.types. The replacement
        // warning then takes its four default values from the row of Warnings.datas at that index.
        // For example, a warning whose type equals types[2] is rebuilt from datas[2][0] through
        // datas[2][3].
        if(warnings!=null){
            int i=0;
            for (i = 0; i < Warnings.types.length; i++) {
                if (Warnings.types[i].equals(warnings.getWarningtype())) {
                    break;
                }
            }
            Warnings warn = new Warnings(Warnings.types[i], Warnings.datas[i][0],
                    Warnings.datas[i][1], Warnings.datas[i][2], Warnings.datas[i][3]);
            // The cloud id, the database id and the zone are copied from the old record. Keeping
            // the id makes updateWarnings overwrite that record instead of adding one; the status
            // is set to 2.
            warn.setCloud_id(warnings.getCloud_id());
            warn.setStatus(2);
            warn.setId(warnings.getId());
            warn.setZone(zone);
            WarningDao.getInstance(mActivity).updateWarnings(warn);
            // The zone status is updated after each warning, so a zone with three warnings is
            // updated three times.
            ZoneDao.getInstance(mActivity).updateZoneStatus(zone);
            
        }
    }
    
}
