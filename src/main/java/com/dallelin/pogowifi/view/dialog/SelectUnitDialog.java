/*
 * Offers a choice between two units, C and F, in a dialog sized to 90% of the screen width.
 * onCreate wires both buttons to onClick. onClick closes the dialog and then reports the choice
 * through the DialogClickListener given to the two-argument constructor.
 */
package com.dallelin.pogowifi.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.dallelin.pogowifi.R;

public class SelectUnitDialog extends Dialog implements View.OnClickListener {

	public interface DialogClickListener {
		abstract void selectC();

		abstract void selectF();
	}

	public SelectUnitDialog(Context context, int theme) {
		super(context, theme);
	}

	private DialogClickListener listener;

	public SelectUnitDialog(Context context,
			DialogClickListener listener) {
		this(context, R.style.dialog);

		this.listener = listener;
	}

	@Override
	public void onClick(View view) {
		// Dismissing before dispatch means the dialog is already closing when selectC or selectF
		// runs.
		dismiss();
		switch (view.getId()) {
		case R.id.btn_select_c:
			listener.selectC();
			break;
		case R.id.btn_select_f:
			listener.selectF();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_select_unit);
		findViewById(R.id.btn_select_c).setOnClickListener(this);
		findViewById(R.id.btn_select_f).setOnClickListener(this);

		WindowManager wm = getWindow().getWindowManager();
		DisplayMetrics outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(outMetrics);
		WindowManager.LayoutParams p = getWindow().getAttributes();
		// For example, a 720-px-wide display gives a dialog 648 px wide.
		p.width = (int) (outMetrics.widthPixels * 0.9); // 宽度设置为屏幕的0.9
		getWindow().setAttributes(p);
		// Called after setAttributes, so an outside touch does not close the dialog; a back press
		// still can, since it stays cancelable.
		setCanceledOnTouchOutside(false);
	}

}
