/*
 * Popup for editing a memo. The constructor fills the text field with the given memo and wires the
 * close button, the done button and the outer area to onClick, which reports through SaveMemo.
 * Only done copies the field into memo. Close and a tap on the outer area report the memo as it
 * was before editing, so their callback gets the old text. getMemo returns the last saved value.
 */
package com.dallelin.pogowifi.control.main.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.dallelin.pogowifi.R;
import com.dallelin.pogowifi.util.Logger;

public class MemoPopupWindow extends PopupWindow implements View.OnClickListener {
	private View menuView, extra;
	private SaveMemo mSaveMemo;
	private String memo;
	private EditText et_memo;

	public MemoPopupWindow(Context context, String memo) {
		super(context);
		this.memo = memo;
		menuView = LayoutInflater.from(context).inflate(R.layout.popupwindow_memo, null);
		menuView.findViewById(R.id.btn_close).setOnClickListener(this);
		menuView.findViewById(R.id.btn_done).setOnClickListener(this);
		et_memo = (EditText) menuView.findViewById(R.id.et_memo);
		et_memo.setText(memo == null ? "" : memo);
		extra = menuView.findViewById(R.id.memo_extra);
		extra.setOnClickListener(this);

		// 设置弹出窗体的视图
		this.setContentView(menuView);
		// 设置弹出窗体的宽
		this.setWidth(LayoutParams.FILL_PARENT);
		// 设置弹出窗体的高
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.PopupAnimation);
		// 实例化一个ColorDrawable颜色为透明
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);

		this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
		this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}

	public void setSaveMemo(SaveMemo s) {
		mSaveMemo = s;
	}

	/**
	 * Empties both the text field and the stored memo, so the next close also reports "".
	 */
	public void clear() {
		et_memo.setText("");
		memo = "";
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.memo_extra: {
			if (mSaveMemo != null) {
				// onClick does not dismiss the window itself.
				mSaveMemo.onDone(memo, v);
			}
			break;
		}
		case R.id.btn_close: {
			if (mSaveMemo != null) {
				mSaveMemo.onDone(memo, v);
			}
			break;
		}
		case R.id.btn_done: {
			// This is the only place where edited text becomes the stored memo.
			memo = et_memo.getText().toString();
			Logger.e("MemoPopupWindow", "memo = " + memo);
			if (mSaveMemo != null) {
				mSaveMemo.onDone(memo, v);
			}
			break;
		}
		default:
			break;
		}
	}

	public String getMemo() {
		return memo;
	}

	public interface SaveMemo {
		public void onDone(String memo, View v);
	}

}
