/*
 * Lists cups in a swipe list, either for one zone or, when no "ZONEID" extra is given, for every
 * zone returned by findCourseAllZone. In both cases the cups are ordered by zone name and then by
 * cup name within each zone. initView and onActivityResult both fill the shared cups list through
 * getCupsFromZone and then wrap it in a new CupAdapter. Tapping a row opens CupLocationActivity
 * for that cup, add and edit open AddCupActivity under REQUEST_CODE_NEW_CUP, and the email button
 * sends the list as a CSV attachment.
 */
package com.dallelin.pogowifi.control.setup;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.dallelin.pogowifi.control.setup.ui.CupAdapter;
import com.dallelin.pogowifi.db.dao.CupDao;
import com.dallelin.pogowifi.db.dao.ZoneDao;
import com.dallelin.pogowifi.db.model.Cup;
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

public class CupActivity extends BaseActivity implements View.OnClickListener, IOnEditAndDeleteListener {
	/**
	 * Extra key for the cup id sent to CupLocationActivity, which reads the same constant back.
	 */
	public static final String BUNDLE_KEY_CUP_ID = "CUPID";
	private static final int REQUEST_CODE_NEW_CUP = 104;
	private List<Zone> zones;
	private SwipeListView lv_cup;
	/**
	 * Shared with CupAdapter. getCupsFromZone only appends to it, so a reload must clear it first.
	 */
	private List<Cup> cups = new ArrayList<Cup>();
	private CupAdapter cupAdapter;
	private Dialog dialog;
	private int zoneId;//如果是-1，表示course下的所有cup
	private MessageDialog messageDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cup);
		initView();
	}
	
	private int getDeviceWidth() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int width = dm.widthPixels;
		return width;
	}

	private void reload() {
		// Rows swipe only to the left, and the left offset is the screen width minus
		// UtilTool.dip2px(mActivity, 180). A swipe does nothing further, rows move without
		// animation and a long press does not open them.
		lv_cup.setSwipeMode(SwipeListView.SWIPE_MODE_LEFT);
	    lv_cup.setSwipeActionLeft(0);
		lv_cup.setOffsetLeft(getDeviceWidth() - UtilTool.dip2px(mActivity, 180));
		lv_cup.setAnimationTime(0);
		lv_cup.setSwipeOpenOnLongPress(false);
	}
	
	private void initView() {
		setBtnBackVisable(true);
		findViewById(R.id.lly_add).setOnClickListener(this);
		findViewById(R.id.btn_email).setOnClickListener(this);
		lv_cup = (SwipeListView) findViewById(R.id.lv_cup);
		// Without the extra, zoneId is -1 and the course-wide branch runs; otherwise the single
		// zone is looked up and wrapped in a one-element list.
		zoneId = getIntent().getIntExtra("ZONEID", -1);
		if(zoneId == -1){
			setTitle(getString(R.string.cup));
			zones = ZoneDao.getInstance(mActivity).findCourseAllZone();
		}else{
			Zone zone = ZoneDao.getInstance(mActivity).findZoneForId(zoneId);
			zones = new ArrayList<Zone>(); 
			zones.add(zone);
			setTitle("Cup（" + zone.getZonename()+"）");
		}
		// The cups must be loaded before the adapter is built, because the adapter is given this
		// same list.
		getCupsFromZone(zones);
	    cupAdapter = new CupAdapter(cups, mActivity, this);
		lv_cup.setAdapter(cupAdapter);
		lv_cup.setSwipeListViewListener(new TestBaseSwipeListViewListener());
		reload();
	}

	private void showMessageDialog(CharSequence msg) {
		if(messageDialog == null) {
			messageDialog = new MessageDialog(mActivity, true);
		}
		messageDialog.show(msg);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.lly_add:
				Intent intent = new Intent(mActivity, AddCupActivity.class);
				intent.putExtra("ZONEID", zoneId);
				startActivityForResultFromBase(intent, REQUEST_CODE_NEW_CUP);
				break;
			case R.id.btn_email:
				// The first row is the header from Cup.getTitles, followed by one row per cup. A
				// size of 1 or less therefore means there are no cups, and nothing is written.
				ArrayList<String[]> contents = new ArrayList<String[]>();
				contents.add(Cup.getTitles());
				for (Cup data: cups) {
					contents.add(data.getDataArray());
				}
				if(contents.size() <= 1) {
					showMessageDialog(getString(R.string.no_data_2_send));
					break;
				}
				String filePath = CSVTool.writeToCSV(contents, "Cups.csv");
				// When writeToCSV returns null, no file exists to attach, so the no_sdcard message
				// is shown instead of an email.
				if(filePath == null) {
					showMessageDialog(getString(R.string.no_sdcard));
					break;
				}
				EmailUtil.sendEmail(mActivity, "", UtilTool.getEmailTitle(mActivity, "Cups.csv"), "", filePath);
				break;
			default:
				break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case REQUEST_CODE_NEW_CUP:
				// Only RESULT_OK triggers a reload. The zones are fetched again and cups is
				// cleared before getCupsFromZone, which would otherwise append every cup a second
				// time. A fresh adapter is then set. For a single zone, the title here is just the
				// zone name, not the "Cup（name）" form used in initView.
				if(resultCode == RESULT_OK) {
					zones.clear();
					if(zoneId == -1){
						setTitle(getString(R.string.cup));
						zones = ZoneDao.getInstance(mActivity).findCourseAllZone();
					}else{
						Zone zone = ZoneDao.getInstance(mActivity).findZoneForId(zoneId);
						zones = new ArrayList<Zone>(); 
						zones.add(zone);
						setTitle(zone.getZonename());
					}
					cups.clear();
					getCupsFromZone(zones);
					cupAdapter = new CupAdapter(cups, mActivity, this);
					lv_cup.setAdapter(cupAdapter);
				}
				break;
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	class TestBaseSwipeListViewListener extends BaseSwipeListViewListener {
        @Override
        public void onDismiss(int[] reverseSortedPositions) {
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
        public void onClickFrontView(int position) {
        	super.onClickFrontView(position);
        	// This bound check skips taps at positions past the end of cups.
        	if(cups != null && position < cups.size()) {
        		Intent intent = new Intent(mActivity, CupLocationActivity.class);
        		intent.putExtra(BUNDLE_KEY_CUP_ID, cups.get(position).getId());
				startActivityFromBase(intent);
        	}
        }
    }
	
	/**
	 * Builds a yes/no dialog. Yes deletes the cup through CupDao and then removes it from cups.
	 * The adapter is notified and the dialog closed only when that removal found the cup.
	 */
	private void showDeleteDialog(final Cup cup){
		dialog = new Dialog(mActivity, R.style.dialog);
		View deleteView = inflater.inflate(R.layout.dialog_user_delete, null);
		TextView title = (TextView) deleteView.findViewById(R.id.user_delete_titleTextView);
		title.setText(getString(R.string.delete_some_related, getString(R.string.cup)));
		
		TextView no = (TextView) deleteView.findViewById(R.id.user_delete_noTextView);
		TextView yes = (TextView) deleteView.findViewById(R.id.user_delete_yesTextView);

		no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CupDao.getInstance(mActivity).deleteCup(cup);
				if(cups.remove(cup)) {
					cupAdapter.notifyDataSetChanged();
					dialog.dismiss();
				}
			}
		});

		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
			}
		});

		// The dialog width comes from UtilTool.getfaultDialogWidth, and its height wraps the
		// content.
		dialog.setContentView(deleteView, new ViewGroup.LayoutParams(UtilTool.getfaultDialogWidth(), ViewGroup.LayoutParams.WRAP_CONTENT));
		dialog.show();
	}

	@Override
	public void onEdit(int position) {
		// The swiped row is closed first. Edit then reuses REQUEST_CODE_NEW_CUP with an
		// "edit_cup_id" extra, so a saved edit reloads the list the same way an add does.
		lv_cup.closeAnimate(position);
		
    	Intent addIntent = new Intent(mActivity, AddCupActivity.class);
    	Cup cup = null;
    	if(cups != null){ 
    		cup = cups.get(position);
    	}
		addIntent.putExtra("edit_cup_id", cup.getId());
		startActivityForResultFromBase(addIntent, REQUEST_CODE_NEW_CUP);
	}

	@Override
	public void onDelete(int position) {
		lv_cup.closeAnimate(position);
    	Cup cup = null;
    	if(cups != null){ 
    		cup = cups.get(position);
    		// Only a non-null cup whose id is not -1 gets a delete dialog.
    		if(cup != null && cup.getId() != -1) {
    			showDeleteDialog(cup);
    		}
    	}
	}

	@Override
	public void onFrontClicked(int position) {
	}
	
	/**
	 * Sorts the zones in place by name, then reads each zone's cups through a closeable iterator
	 * and skips nulls. It sorts that zone's cups by name and appends them to cups. For example,
	 * zones B and A, with A holding cups y and x, give x, y from A and then B's cups.
	 */
	private void getCupsFromZone(List<Zone> zones) {
		List<Cup> tempcupList=new ArrayList<Cup>() ;
		sortZoneByName(zones);
		for (Zone zone : zones) {
			ForeignCollection<Cup> fccups= zone.getCups();
			CloseableIterator<Cup> iterator = fccups.closeableIterator();
			try {
				// The temporary list is reused for every zone, so it is emptied before each zone's
				// cups are read.
				tempcupList.clear();
				while (iterator.hasNext()) {
					Cup tempCup = iterator.next();
					if (tempCup!=null) {
						tempcupList.add(tempCup);
					}
				}
				if(tempcupList.size()>0){
					sortCupByname(tempcupList);
					cups.addAll(tempcupList);
					tempcupList.clear();
				}
			} finally {
				try {
					// The finally block closes the iterator even when iteration throws; a failure
					// to close is only printed.
					iterator.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	// 分区Zone 排序
	private void sortZoneByName(List<Zone> zoneList) {
		Collections.sort(zoneList, new Comparator<Zone>() {
			@Override
			public int compare(Zone lhs, Zone rhs) {
				// String.compareTo is case-sensitive, so "Zone" sorts before "area".
				return lhs.getZonename().compareTo(rhs.getZonename());
			}
		});
		
	}

	// cup排序
	private void sortCupByname(List<Cup> tempcupList) {
		Collections.sort(tempcupList, new Comparator<Cup>() {
			@Override
			public int compare(Cup lhs, Cup rhs) {
				return lhs.getCupname().compareTo(rhs.getCupname());
			}
		});
	}

}
