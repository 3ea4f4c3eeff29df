/*
 * Shows the locations of one cup in a swipe list, picked by the id passed under
 * CupActivity.BUNDLE_KEY_CUP_ID. CupLocationAdapter is built from the Cup entity itself. Tapping a
 * row or choosing edit opens AddCupLocationActivity with that location serialized under
 * "edit_cuplocation", while the add button sends a null location there. A RESULT_OK from that
 * screen rebuilds the adapter from currentCup, and deleting goes through a yes/no dialog that
 * removes the row from both the database and the adapter's list.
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

import com.dallelin.pogowifi.R;
import com.dallelin.pogowifi.control.BaseActivity;
import com.dallelin.pogowifi.control.login.IOnEditAndDeleteListener;
import com.dallelin.pogowifi.control.setup.ui.CupLocationAdapter;
import com.dallelin.pogowifi.db.dao.CupDao;
import com.dallelin.pogowifi.db.dao.CupLocationDao;
import com.dallelin.pogowifi.db.model.Cup;
import com.dallelin.pogowifi.db.model.CupLocation;
import com.dallelin.pogowifi.swipelistview.BaseSwipeListViewListener;
import com.dallelin.pogowifi.swipelistview.SwipeListView;
import com.dallelin.pogowifi.util.UtilTool;

public class CupLocationActivity extends BaseActivity implements IOnEditAndDeleteListener{
	private SwipeListView lv_cuplocation;
	private CupLocationAdapter cupLocationAdapter;
	/**
	 * -1 means no id arrived; initView then returns early.
	 */
	private int cupId = -1;
	private static final int REQUEST_CODE_NEW_CUPLOCATION = 105;
	private Dialog dialog;
	private Cup currentCup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cuplocation);
		initView();
	}
	
	private void initView() {
		Intent intent = getIntent();
		if(intent != null) {
			cupId = intent.getIntExtra(CupActivity.BUNDLE_KEY_CUP_ID, -1);
			// If the id is missing or no cup matches it, initView returns here. In that case the
			// title, list, adapter and add button are never set up.
			if(cupId == -1) {
				return;
			}
			currentCup = CupDao.getInstance(mActivity).findCupForId(cupId);
			if(currentCup == null) {
				return;
			}
		}
		
		setBtnBackVisable(true);
		setTitle("Cup Location（" + currentCup.getCupname() + "）");
		lv_cuplocation = (SwipeListView)findViewById(R.id.lv_cuplocation);
		lv_cuplocation.setSwipeListViewListener(new CupLocationSwipeListViewListener());
		cupLocationAdapter = new CupLocationAdapter(currentCup, mActivity, this);
		lv_cuplocation.setAdapter(cupLocationAdapter);
		reload();
		// Add sends the cup id with a null "edit_cuplocation". That null is what separates adding
		// from editCupLocation's edit request.
		findViewById(R.id.ll_add).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
	        	Intent intent = new Intent(mActivity, AddCupLocationActivity.class);
	        	Bundle bund = new Bundle();
	        	CupLocation location = null;
	        	bund.putInt(CupActivity.BUNDLE_KEY_CUP_ID, cupId);
	    		bund.putSerializable("edit_cuplocation", location);
	    		intent.putExtras(bund);
	    		startActivityForResultFromBase(intent, REQUEST_CODE_NEW_CUPLOCATION);
			}
		});
	}
	
	private int getDeviceWidth() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int width = dm.widthPixels;
		return width;
	}

	private void reload() {
		// This is the same swipe setup as CupActivity: left-only swipes, an offset of screen width
		// minus UtilTool.dip2px(mActivity, 180), no animation and no long-press opening.
		lv_cuplocation.setSwipeMode(SwipeListView.SWIPE_MODE_LEFT);
		lv_cuplocation.setSwipeActionLeft(0);
		lv_cuplocation.setOffsetLeft(getDeviceWidth() - UtilTool.dip2px(mActivity, 180));
		lv_cuplocation.setAnimationTime(0);
		lv_cuplocation.setSwipeOpenOnLongPress(false);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case REQUEST_CODE_NEW_CUPLOCATION:
				// On RESULT_OK a new adapter is built from the same currentCup object and set on
				// the list; other results leave the list as it is.
				if(resultCode == RESULT_OK) {
					cupLocationAdapter = new CupLocationAdapter(currentCup, mActivity, this);
					lv_cuplocation.setAdapter(cupLocationAdapter);
				}
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Yes deletes the location through CupLocationDao and then removes it from the adapter's own
	 * list. The adapter is notified and the dialog closed only when that removal found the
	 * location.
	 */
	private void showDeleteDialog(final CupLocation cupLocation){
		dialog = new Dialog(mActivity, R.style.dialog);
		View deleteView = inflater.inflate(R.layout.dialog_user_delete, null);
		TextView title = (TextView) deleteView.findViewById(R.id.user_delete_titleTextView);
		// Unlike CupActivity, this title is a fixed English string rather than a string resource.
		title.setText("Do you want delete CupLocation?");
		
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
				CupLocationDao.getInstance(mActivity).deleteCupLocation(cupLocation);
				if(cupLocationAdapter.getLocations().remove(cupLocation)) {
					cupLocationAdapter.notifyDataSetChanged();
					dialog.dismiss();
				}
			}
		});

		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
			}
		});

		dialog.setContentView(deleteView, new ViewGroup.LayoutParams(UtilTool.getfaultDialogWidth(), ViewGroup.LayoutParams.WRAP_CONTENT));
		dialog.show();
	}
	
	class CupLocationSwipeListViewListener extends BaseSwipeListViewListener {
        @Override
        public void onClickFrontView(int position) {
        	super.onClickFrontView(position);
        	// A front tap follows the same edit path as the swipe edit action.
        	editCupLocation(position);
        }
    }

	@Override
	public void onEdit(int position) {
		// The swiped row is closed before the editor opens.
		lv_cuplocation.closeAnimate(position);
		editCupLocation(position);
	}

	@Override
	public void onDelete(int position) {
		lv_cuplocation.closeAnimate(position);
		CupLocation cupLocation = null;
    	if(cupLocationAdapter.getLocations() != null){ 
    		cupLocation = cupLocationAdapter.getLocations().get(position);
    		// Only a non-null location whose id is not -1 gets a delete dialog.
    		if(cupLocation != null && cupLocation.getId() != -1) {
    			showDeleteDialog(cupLocation);
    		}
    	}
	}

	@Override
	public void onFrontClicked(int position) {
	}
	
	/**
	 * Sends the cup id and the location at the given position. If getLocations returns null, the
	 * location stays null, so the editor gets the same bundle as an add.
	 */
	private void editCupLocation(int position) {
		Intent addIntent = new Intent(mActivity, AddCupLocationActivity.class);
		CupLocation cupLocation = null;
		
		if(cupLocationAdapter.getLocations() != null){ 
			cupLocation = cupLocationAdapter.getLocations().get(position);
		}
		
		Bundle bund = new Bundle();
		bund.putInt(CupActivity.BUNDLE_KEY_CUP_ID, cupId);
		bund.putSerializable("edit_cuplocation", cupLocation);
		addIntent.putExtras(bund);
		startActivityForResultFromBase(addIntent, REQUEST_CODE_NEW_CUPLOCATION);
	}

}
