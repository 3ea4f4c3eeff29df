/*
 * Shows a wrap-content, transparent popup with two text choices, golf course and non-golf course.
 * A tap on either closes the popup and passes a fixed English label to the registered
 * onClickCallBack. A touch anywhere else on the popup's own view closes it without a callback.
 */
package com.dallelin.pogowifi.view.popup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dallelin.pogowifi.R;

public class SelectCourseTypePopup extends PopupWindow implements View.OnClickListener {

	private View selectView;

	private TextView mTv_popup_golf_course;
	private TextView mTv_popup_non_golf_course;

	@SuppressLint("InflateParams")
	public SelectCourseTypePopup(Context context) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		selectView = inflater.inflate(R.layout.popup_selectcoursetype, null);
		mTv_popup_golf_course = (TextView) selectView.findViewById(R.id.tv_popup_golf_course);
		mTv_popup_non_golf_course = (TextView) selectView.findViewById(R.id.tv_popup_non_golf_course);
		// 设置弹出窗体的View
		this.setContentView(selectView);
		// 设置弹出窗体的宽

		this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);

		// 设置弹出窗体的高

		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

		// 设置弹出窗体可获得焦点
		this.setFocusable(true);

		// 实例化一个ColorDrawable颜色为透明
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);

		// Child text views with click listeners take their own touches, so this handler sees only
		// touches on the rest of the layout. It dismisses on the first event and consumes it.
		selectView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			@SuppressLint("ClickableViewAccessibility")
			public boolean onTouch(View v, MotionEvent event) {
				dismiss();
				return true;
			}
		});
		mTv_popup_golf_course.setOnClickListener(this);
		mTv_popup_non_golf_course.setOnClickListener(this);
	}

	@Override
	public void onClick(View arg0) {
		// The popup closes even when no callback is registered.
		dismiss();
		switch (arg0.getId()) {
		case R.id.tv_popup_golf_course:
			if (onClickCallBack != null) {
				// The callback receives a display label, not an id; a receiver that compares
				// strings must match these exact texts.
				onClickCallBack.onClickCallBack("Golf Course");
			}
			break;
		case R.id.tv_popup_non_golf_course:
			if (onClickCallBack != null) {
				onClickCallBack.onClickCallBack("Non Golf Course");
			}
			break;
		}
	}

	/**
	 * Stays null until setOnClickCallBack is called; both cases check for that.
	 */
	private onClickCallBack onClickCallBack;

	public void setOnClickCallBack(onClickCallBack onClickCallBack) {
		this.onClickCallBack = onClickCallBack;
	}

	public interface onClickCallBack {
		void onClickCallBack(String str);
	}
}
