/*
 * Shows a modal dialog with a title, one text field and left and right buttons, sized to 70% of
 * the screen width. Views are looked up in onCreate, so setTitle has effect only if called before
 * the dialog is first shown, and getInput and setText need the dialog to have been created. Button
 * taps are forwarded to a DialogClickListener; only the left button also closes the dialog.
 */
package com.dallelin.pogowifi.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.dallelin.pogowifi.R;

public class InputDialog extends Dialog implements android.view.View.OnClickListener {

	private EditText etMessage;
	private TextView tvLeft;
	private TextView tvRight;
	private TextView tvTitle;
	private DialogClickListener listener;
	/**
	 * Copied into the title view once, in onCreate.
	 */
	private String title;

	public InputDialog(Context context) {
		this(context, R.style.dialog);
	}

	public InputDialog(Context context, int theme) {
		super(context, theme);
	}

	public InputDialog(Context context, DialogClickListener listener) {
		this(context, R.style.dialog);
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_enter_pass);
		// Back presses and outside touches do not close the dialog, so it closes only through
		// dismiss calls, such as the left button's.
		setCancelable(false);
		setCanceledOnTouchOutside(false);
		etMessage = (EditText) findViewById(R.id.message);
		tvLeft = (TextView) findViewById(R.id.btn_left);
		tvRight = (TextView) findViewById(R.id.btn_right);
		tvTitle = (TextView) findViewById(R.id.dialog_title);
		tvTitle.setText(title);
		tvLeft.setOnClickListener(this);
		tvRight.setOnClickListener(this);

		WindowManager wm = getWindow().getWindowManager();
		DisplayMetrics outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(outMetrics);
		WindowManager.LayoutParams p = getWindow().getAttributes();
		// For example, a 1080-px-wide display gives a dialog 756 px wide.
		p.width = (int) (outMetrics.widthPixels * 0.7); // 宽度设置为屏幕的0.7

		getWindow().setAttributes(p);

	}

	public void setTitle(String title) {
		this.title = title;
	}

	public interface DialogClickListener {
		abstract void left();

		abstract void right();
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		switch (viewId) {
		case R.id.btn_left:
			dismiss();
			listener.left();
			break;
		case R.id.btn_right:
			listener.right();
			break;
		default:
			break;
		}
	}

	/**
	 * etMessage is assigned in onCreate, so this needs the dialog to have been created.
	 */
	public String getInput() {
		return etMessage.getText().toString();
	}

	public void setText(CharSequence string) {
		etMessage.setText(string);
	}
}
