/*
 * Offers the data set numbers of one zone, from 1 up to the count stored for that zone, as a list
 * in a full-screen, semi-transparent popup. initDatas reads that count through DataSetDao and
 * builds the 1-based list. The constructor converts the caller's 1-based set into a list position
 * for the highlight. A tap reports the chosen 1-based number to the SelectListener and closes the
 * popup. updateData rereads the count and rebuilds the adapter, for example after setZoneId.
 */
package com.dallelin.pogowifi.view.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.dallelin.pogowifi.R;
import com.dallelin.pogowifi.adapter.DataSetAdapter;
import com.dallelin.pogowifi.db.dao.DataSetDao;
import com.dallelin.pogowifi.db.model.DataSet;

import java.util.ArrayList;
import java.util.List;

public class SelectDataSetPopup extends PopupWindow implements
		AdapterView.OnItemClickListener {

	private View mMenuView;

	private ImageView mIm_select_close;

	private ListView mLv_dataset;
	private List<Integer> datas = null;
	/**
	 * At least 1 after initDatas, so the list always has a row.
	 */
	private int maxSet = 1;
	/**
	 * Passed in as a 1-based set number, but kept as a 0-based list position after the
	 * constructor.
	 */
	private int selectSet = 0;
	private Context context;
	private DataSetAdapter adapter;
	private int zoneId;

	/**
	 * The zone's record from the last initDatas call, or null if none was found.
	 */
	private DataSet dataSets;

	public SelectDataSetPopup(Context context, int zoneId, int currenctSet) {
		super(context);
		this.context = context;
		this.zoneId = zoneId;
		selectSet = currenctSet;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.popup_select_dataset, null);
		mIm_select_close = (ImageView) mMenuView
				.findViewById(R.id.im_selsect_close);
		mLv_dataset = (ListView) mMenuView.findViewById(R.id.lv_dataset);

		initDatas();

		// 将从1开始的数据组号转换为列表位置
		if (selectSet <= 1) {
			// Zero, negative numbers and 1 all map to the first row.
			selectSet = 0;
		} else if (selectSet > maxSet) {
			// For example, with maxSet 4, a set of 7 is clamped to position 3, and a set of 3
			// becomes position 2.
			selectSet = maxSet - 1;
		} else {
			selectSet = selectSet - 1;
		}
		adapter = new DataSetAdapter(context, datas);
		adapter.setSelectedPosition(selectSet);
		mLv_dataset.setAdapter(adapter);
		mLv_dataset.setOnItemClickListener(this);
		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽

		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);

		// 设置弹出窗体的高

		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

		// 设置弹出窗体可获得焦点
		this.setFocusable(true);
		// 设置弹出窗体动画效果

		this.setAnimationStyle(R.style.AnimBottom);

		// 实例化一个ColorDrawable颜色为半透明

		ColorDrawable dw = new ColorDrawable(0x50000000);

		// 设置弹出窗体的背景

		this.setBackgroundDrawable(dw);

		mIm_select_close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Items are i + 1, so subtracting 1 yields the tapped position; the listener still gets
		// the 1-based number.
		selectSet = adapter.getItem(position) - 1;
		adapter.setSelectedPosition(selectSet);
		if (listener != null) {
			listener.onSelectCallBack(adapter.getItem(position));
		}
		dismiss();
	}

	public interface SelectListener {
		void onSelectCallBack(int set);
	}

	private SelectListener listener;

	public void setSelectListener(SelectListener listener) {
		this.listener = listener;
	}

	private void initDatas() {
		// For example, a stored count of 3 gives datas [1, 2, 3]; a missing record or a count
		// below 1 gives [1].
		dataSets = DataSetDao.getInstance(context).findDataSetById(zoneId);
		if (dataSets == null) {
			maxSet = 1;
		} else {
			maxSet = dataSets.getDataSet();
		}
		if (maxSet < 1) {
			maxSet = 1;
		}
		datas = new ArrayList<Integer>();
		for (int i = 0; i < maxSet; i++) {
			datas.add(i + 1);
		}
	}

	/**
	 * Takes a 1-based set number; for example, 2 highlights the second row. The adapter is
	 * replaced rather than refreshed, so the new count takes effect.
	 */
	public void updateData(int selectPostion) {
		initDatas();
		if (adapter != null && mLv_dataset != null) {
			adapter = new DataSetAdapter(context, datas);
			adapter.setSelectedPosition(selectPostion - 1);
			// selectSet becomes the last position, datas.size() - 1, regardless of selectPostion.
			selectSet = datas.size()-1;
			mLv_dataset.setAdapter(adapter);
		}
	}

	/**
	 * Only stored; the list reflects the new zone after the next updateData, since initDatas reads
	 * zoneId.
	 */
	public void setZoneId(int zoneId) {
		this.zoneId = zoneId;
	}
}
