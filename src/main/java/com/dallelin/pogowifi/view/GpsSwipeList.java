/*
 * Shows GPS coordinate cells in a left-swipe list that is resized to fit its rows, and asks for
 * confirmation before a row is removed. init inflates the layout, configures the swipe list and
 * binds a GpsAdapter over the cells list. addGps and setCells change that list and then refresh
 * the adapter and resize the view. A delete request from the adapter records the chosen cell and
 * shows a DeleteDialog. Only when the dialog's yes callback removes that cell is the list
 * refreshed and the ClickListener told.
 */
package com.dallelin.pogowifi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.dallelin.pogowifi.R;
import com.dallelin.pogowifi.control.login.IOnEditAndDeleteListener;
import com.dallelin.pogowifi.control.setup.ui.GpsAdapter;
import com.dallelin.pogowifi.control.setup.ui.GpsCell;
import com.dallelin.pogowifi.dialog.DeleteDialog;
import com.dallelin.pogowifi.swipelistview.SwipeListView;
import com.dallelin.pogowifi.util.DeviceUtil;
import com.dallelin.pogowifi.util.UtilTool;
import com.dallelin.pogowifi.util.ViewTool;

import java.util.ArrayList;
import java.util.List;

public class GpsSwipeList extends LinearLayout implements
		IOnEditAndDeleteListener {

	private SwipeListView lv_gps;
	private List<GpsCell> cells;
	private GpsAdapter gpsAdapter;
	private Context context;
	private DeleteDialog deleteDialog;
	/**
	 * Holds the cell picked by onDelete until the dialog answers; it is not cleared afterwards.
	 */
	private GpsCell gpsCellDeleted;
	private ClickListener clickListener;

	/**
	 * Called only after a confirmed deletion has actually removed a cell.
	 */
	public interface ClickListener {
		public abstract void yesDelete();
	}

	public void setClickListener(ClickListener clickListener) {
		this.clickListener = clickListener;
	}

	public GpsSwipeList(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public GpsSwipeList(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		inflate(getContext(), R.layout.ui_gps_swipelist, this);
		lv_gps = (SwipeListView) findViewById(R.id.lv_gps);

		lv_gps.setSwipeMode(SwipeListView.SWIPE_MODE_LEFT);
		lv_gps.setSwipeActionLeft(0);
		// For example, if 180 dp converts to 540 px on a screen 1080 px wide, the left offset is
		// 540 px.
		lv_gps.setOffsetLeft(DeviceUtil.getDeviceWidth(context)
				- UtilTool.dip2px(context, 180));
		lv_gps.setAnimationTime(0);
		lv_gps.setSwipeOpenOnLongPress(false);
		cells = new ArrayList<GpsCell>();
		gpsAdapter = new GpsAdapter(cells, context, this);
		lv_gps.setAdapter(gpsAdapter);

		// Every change to the cells is followed by this call, so the list's height tracks its row
		// count.
		ViewTool.setListViewHeightBasedOnChildren(lv_gps);
		deleteDialog = new DeleteDialog(context, false);
		deleteDialog.setListener(new DeleteDialog.IClickListener() {

			@Override
			public void yes() {
				if (gpsCellDeleted != null) {
					// remove returns false if the recorded cell is no longer in the adapter's
					// list, for example after setCells replaced the contents or after a repeated
					// yes. In that case nothing is refreshed and the listener is not called.
					if (gpsAdapter.getCells().remove(gpsCellDeleted)) {
						gpsAdapter.notifyDataSetChanged();
						ViewTool.setListViewHeightBasedOnChildren(lv_gps);
						if (clickListener != null) {
							clickListener.yesDelete();
						}
					}
				}

			}

			@Override
			public void no() {
			}

			@Override
			public void dismiss() {

			}
		});
	}

	@Override
	public void onEdit(int position) {
	}

	@Override
	public void onDelete(int position) {
		// The swiped row is closed first, and nothing is removed here; removal waits for the
		// dialog's yes. A position outside the list throws from get.
		lv_gps.closeAnimate(position);
		if (gpsAdapter == null || gpsAdapter.getCells() == null) {
			return;
		}
		gpsCellDeleted = gpsAdapter.getCells().get(position);
		deleteDialog.show();
	}

	@Override
	public void onFrontClicked(int position) {

	}

	public void addGps(double laItude, double longItude) {
		// The new cell is appended at the end of the shared list, so it shows as the last row.
		GpsCell cell = new GpsCell(laItude, longItude, 0);
		cells.add(cell);
		gpsAdapter.notifyDataSetChanged();
		ViewTool.setListViewHeightBasedOnChildren(lv_gps);
	}

	/**
	 * Returns the live list that the adapter displays; a caller's edits show only after the next
	 * adapter refresh.
	 */
	public List<GpsCell> getCells() {
		return cells;
	}

	public void setCells(List<GpsCell> cells) {
		// cells is set in init, so this branch normally runs. The contents are copied into the
		// existing list (unless it is that list), and the caller's list is not kept. A null
		// argument throws in addAll.
		if (this.cells != null) {
			if (this.cells != cells) {
				this.cells.clear();
				this.cells.addAll(cells);
			}
			gpsAdapter.notifyDataSetChanged();
		} else {
			this.cells = cells;
			gpsAdapter = new GpsAdapter(cells, context, this);
			lv_gps.setAdapter(gpsAdapter);
		}
		ViewTool.setListViewHeightBasedOnChildren(lv_gps);

	}

}
