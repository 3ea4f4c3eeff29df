/*
 * Shows a full-width, bottom-style popup listing Picker items for a single choice. The constructor
 * sorts the given list in place and shares it with a PickAdapter. A tap on a row records it as
 * currentSelect, updates the adapter's highlight and closes the popup, so callers read
 * getCurrentSelect after dismissal. updateDatas refills the shared list and reapplies the
 * selection, and a touch above the list area closes the popup.
 */
package com.dallelin.pogowifi.view.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dallelin.pogowifi.R;
import com.dallelin.pogowifi.adapter.PickAdapter;
import com.dallelin.pogowifi.model.Picker;

import java.util.Collections;
import java.util.List;

public class PickPopupWindow extends PopupWindow implements
		AdapterView.OnItemClickListener {

	private Context context;
	private List<Picker> pickers;
	private Picker currentSelect;

	private View menuView;
	private TextView titleView;
	private ListView pickerListview;
	private PickAdapter pickAdapter;

	public PickPopupWindow(final Context context, List<Picker> pickers,
			Picker currentSelect) {
		super(context);
		this.context = context;
		this.pickers = pickers;
		// Sorts the caller's own list, so its order changes outside this class too; Picker must be
		// Comparable.
		Collections.sort(this.pickers);
		this.currentSelect = currentSelect;
		LayoutInflater inflater = LayoutInflater.from(context);
		menuView = inflater.inflate(R.layout.popupwindow_pickzone, null);
		titleView = (TextView) menuView.findViewById(R.id.select_pop_textview);
		pickerListview = (ListView) menuView.findViewById(R.id.lv_zones);
		pickAdapter = new PickAdapter(pickers, currentSelect, context);
		pickerListview.setAdapter(pickAdapter);
		pickerListview.setOnItemClickListener(this);

		this.setContentView(menuView);

		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);

		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

		this.setFocusable(true);
		this.setAnimationStyle(R.style.PopupAnimation);
		// A dark, partly transparent fill covers the rest of the window behind the list.
		ColorDrawable dw = new ColorDrawable(0xB0000000);
		this.setBackgroundDrawable(dw);
		// 点击列表上方的区域时关闭
		menuView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// On release, a touch whose y lies above the top edge of pop_layout_top closes the
				// popup. For example, with that top at 400, a release at y 120 dismisses, while
				// one at 600 does not.
				int height = menuView.findViewById(R.id.pop_layout_top).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				// Returning true consumes every touch that reaches the root view, whether or not
				// it dismissed.
				return true;
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position indexes the sorted pickers list, which is the same list the adapter shows.
		Picker p = pickers.get(position);
		currentSelect = p;
		pickAdapter.updateSelect(currentSelect);
		this.dismiss();
	}

	public void setTitle(String title) {

		this.titleView.setText(title);

	}

	public void setTitle(int titleResID) {
		this.titleView.setText(titleResID);
	}

	/**
	 * @return the currentSelect
	 */
	public Picker getCurrentSelect() {
		return currentSelect;
	}

	/**
	 * @param currentSelect
	 *            the currentSelect to set
	 */
	public void setCurrentSelect(Picker currentSelect) {
		// Also refreshes the adapter's highlight, so calls work while the popup is showing.
		this.currentSelect = currentSelect;
		pickAdapter.updateSelect(currentSelect);
	}

	public void updateDatas(List<Picker> pickers, Picker currentSelect) {
		// The list is refilled (unless it is the one already shown) without being sorted again, so
		// the new order is used as given.
		if (this.pickers != pickers) {
			this.pickers.clear();
			this.pickers.addAll(pickers);
		}
		// The selection is applied before notifyDataSetChanged, so the redrawn rows show the new
		// choice.
		setCurrentSelect(currentSelect);
		pickAdapter.notifyDataSetChanged();
	}
}
