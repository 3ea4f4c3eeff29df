/*
 * Shows a small popup with three image buttons (photo, memo and delete) at a size chosen by the
 * caller. Each tap closes the popup first and then calls the matching method on the registered
 * onPopupCheckListener; without a listener, a tap only closes it. The popup is focusable and has a
 * transparent background, so only the inflated layout is visible.
 */
package com.dallelin.pogowifi.view.popup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.dallelin.pogowifi.R;

public class DataMenuPopup extends PopupWindow implements View.OnClickListener {

	private View mMenuView;

	private ImageView im_popup_photo;
	private ImageView im_popup_memo;
	private ImageView im_popup_delete;

	@SuppressLint("InflateParams")
	public DataMenuPopup(Context context, int with, int hight) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.popup_data_menu, null);
		im_popup_photo = (ImageView) mMenuView.findViewById(R.id.im_popup_photo);
		im_popup_memo = (ImageView) mMenuView.findViewById(R.id.im_popup_memo);
		im_popup_delete = (ImageView) mMenuView.findViewById(R.id.im_popup_delete);
		im_popup_photo.setOnClickListener(this);
		im_popup_memo.setOnClickListener(this);
		im_popup_delete.setOnClickListener(this);

		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽

		this.setWidth(with);

		// 设置弹出窗体的高

		this.setHeight(hight);

		// 设置弹出窗体可获得焦点
		this.setFocusable(true);

		// 实例化一个ColorDrawable颜色为透明
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);

	}

	@Override
	public void onClick(View v) {
		// Dismissing before the switch means the popup closes on any tap, even when no listener is
		// set.
		dismiss();
		if (onPopupCheckListener != null) {
			switch (v.getId()) {
			case R.id.im_popup_photo:
				onPopupCheckListener.setOnClickPhoto();
				break;
			case R.id.im_popup_memo:
				onPopupCheckListener.setOnClickMemo();
				break;
			case R.id.im_popup_delete:
				onPopupCheckListener.setOnClickDelete();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Stays null until setOnPopupCheckListener is called; onClick checks for that.
	 */
	private onPopupCheckListener onPopupCheckListener;

	/**
	 * Each method matches one button: photo, memo or delete.
	 */
	public interface onPopupCheckListener {
		public void setOnClickDelete();

		public void setOnClickMemo();

		public void setOnClickPhoto();
	}

	public void setOnPopupCheckListener(onPopupCheckListener onPopupCheckListener) {
		this.onPopupCheckListener = onPopupCheckListener;
	}
}
