/*
 * Draws a five-segment colour bar with four threshold labels, in a big or a small size. Callers
 * set the size with setViewType, then feed either a Warnings record through initWarning or a bare
 * type through initColorLineType. The type picks the colour order of the segments. The warning
 * supplies the label values; without one, every label shows a dash.
 */
package com.dallelin.pogowifi.control.setup.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallelin.pogowifi.R;
import com.dallelin.pogowifi.db.model.Warnings;

public class SetWarningsLineView extends FrameLayout {
	private TextView color1, color2, color3, color4, color5;
	private TextView veryLowTextView, lowTextView, highTextView,
			veryHighTextView;
	private LinearLayout colorLineLinearLayout;
	/**
	 * True selects the big form, with larger text and a thicker bar.
	 */
	private boolean viewType = false;
	private String type;
	/**
	 * Null until initWarning gets a record; while it is null, initColorLineType resets the labels
	 * to dashes.
	 */
	private Warnings warning;

	public SetWarningsLineView(Context context) {
		this(context, null);
	}

	public SetWarningsLineView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SetWarningsLineView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

	public boolean getViewType() {
		return viewType;
	}

	/**
	 * set view type , true is big, false is small
	 */
	public void setViewType(boolean viewType) {
		this.viewType = viewType;
		resetView();
	}

	/**
	 * init view
	 */
	private void initViews() {
		LayoutInflater.from(getContext()).inflate(R.layout.view_setwarnings_line, this);
		color1 = (TextView) findViewById(R.id.color1);
		color2 = (TextView) findViewById(R.id.color2);
		color3 = (TextView) findViewById(R.id.color3);
		color4 = (TextView) findViewById(R.id.color4);
		color5 = (TextView) findViewById(R.id.color5);
		veryLowTextView = (TextView) findViewById(R.id.warning_verylow_textView);
		lowTextView = (TextView) findViewById(R.id.warning_low_textView);
		highTextView = (TextView) findViewById(R.id.warning_high_textView);
		veryHighTextView = (TextView) findViewById(R.id.warning_veryhigh_textView);
		colorLineLinearLayout = (LinearLayout) findViewById(R.id.colorLineLinearLayout);
	}

	/**
	 * init the colors of the line with the warning-type
	 */
	public void initColorLineType(String type) {
		// An unknown type keeps the current colours, but the labels are still reset when no
		// warning is held.
		if (SetWarningView.isTypeLegal(type)) {
			this.type = type;
			initColors();
		}
		if (warning == null) {
			initData("-", "-", "-", "-");
		}
	}

	/**
	 * init warning
	 */
	public void initWarning(Warnings warning) {
		// The field is stored first so the nested initColorLineType call sees a warning and writes
		// no dashes. Example: very low 10, low 20, high 30 and very high 40 give the labels "<10",
		// "20", "30" and ">40".
		this.warning = warning;
		if (warning != null) {
			initColorLineType(warning.getWarningtype());
			initData(
					"<" + warning.getWaningverylow(),
					"" + warning.getWarninglow(), 
					"" + warning.getWarninghigh(), 
					">" + warning.getWarningveryhigh());
		} else {
			initData("-", "-", "-", "-");
		}
	}

	private void initData(String verylow, String low, String high, String veryhigh) {
		veryLowTextView.setText(verylow);
		lowTextView.setText(low);
		highTextView.setText(high);
		veryHighTextView.setText(veryhigh);
	}

	private void initColors() {
		// type is non-null here, because only a type matched by isTypeLegal is stored. TYPE_TEMPF,
		// and the group of TYPE_EC, TYPE_TEMPC and TYPE_SALINITY, both use moisture colours in the
		// order 5, 2, 3, 4, 1. TYPE_MOISTURE reverses this to 1, 4, 3, 2, 5. A legal type with no
		// case keeps the old colours.
		switch (type) {
		case Warnings.TYPE_TEMPF:
			setChildColor(getResources().getColor(R.color.moisture_color5),
					getResources().getColor(R.color.moisture_color2),
					getResources().getColor(R.color.moisture_color3),
					getResources().getColor(R.color.moisture_color4),
					getResources().getColor(R.color.moisture_color1));
			break;
		case Warnings.TYPE_EC:
		case Warnings.TYPE_TEMPC:
		case Warnings.TYPE_SALINITY:
			setChildColor(getResources().getColor(R.color.moisture_color5),
					getResources().getColor(R.color.moisture_color2),
					getResources().getColor(R.color.moisture_color3),
					getResources().getColor(R.color.moisture_color4),
					getResources().getColor(R.color.moisture_color1));
			break;
		case Warnings.TYPE_MOISTURE:
			setChildColor(getResources().getColor(R.color.moisture_color1),
					getResources().getColor(R.color.moisture_color4),
					getResources().getColor(R.color.moisture_color3),
					getResources().getColor(R.color.moisture_color2),
					getResources().getColor(R.color.moisture_color5));
			break;
		}
	}

	/**
	 * set color to all child
	 */
	private void setChildColor(int bg_color1, int bg_color2, int bg_color3,
			int bg_color4, int bg_color5) {
		color1.setBackgroundColor(bg_color1);
		color2.setBackgroundColor(bg_color2);
		color3.setBackgroundColor(bg_color3);
		color4.setBackgroundColor(bg_color4);
		color5.setBackgroundColor(bg_color5);
	}

	/**
	 * sp to px
	 */
	public int sp2px(float spValue) {
		// scaledDensity includes the user's font scale; adding 0.5 rounds positive results to the
		// nearest pixel.
		final float fontScale = getContext().getResources().getDisplayMetrics().scaledDensity;
		return (int) (spValue * fontScale + 0.5f);
	}

	public int px2sp(float pxValue) {
		final float fontScale = getContext().getResources().getDisplayMetrics().scaledDensity;
		// Inverse of sp2px, rounded the same way: 30 px at a scaled density of 2 gives 15.
		return (int) (pxValue / fontScale + 0.5f);
	}

	public int dip2px(float dipValue) {
		final float scale = getContext().getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}

	/**
	 * reset view
	 */
	private void resetView() {
		// Big uses 14 sp text and an 8 dp bar; small uses 10 sp and 5 dp. setTextSize(float) reads
		// its argument as sp.
		float textSize = viewType ? 14f : 10f;
		int height = viewType ? dip2px(8) : dip2px(5);
		colorLineLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, height));
		veryLowTextView.setTextSize(textSize);
		lowTextView.setTextSize(textSize);
		highTextView.setTextSize(textSize);
		veryHighTextView.setTextSize(textSize);
	}
}
