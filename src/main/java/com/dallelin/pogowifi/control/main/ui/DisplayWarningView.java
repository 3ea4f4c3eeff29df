/*
 * Shows one sampled reading (moisture, temperature, EC or salinity) as a tile. Its background
 * colour, text colour and marked warning-line band follow which of five bands the value falls in,
 * bounded by the four thresholds of a Warnings record. initViews inflates the layout and applies
 * the unit, icon and name attributes. resetTextEffect picks the band, stores it in blackPosition
 * and then calls one of two colour helpers, and both helpers pass blackPosition to the
 * DisplayWarningLineView, so the band must be stored before they run. reset brings back the white,
 * black-text look.
 */
package com.dallelin.pogowifi.control.main.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallelin.pogowifi.R;
import com.dallelin.pogowifi.db.model.Warnings;
import com.dallelin.pogowifi.device.Log;

public class DisplayWarningView extends FrameLayout {
	private ImageView displaywarning_icon;
	private TextView displaywarning_name;
	private TextView avrTextView;
	private TextView alphaLineTextView;
	private DisplayWarningLineView displayWarningLineView;

	private RelativeLayout rela_sampling;
	/**
	 * Band index 0 to 4 set by resetTextEffect, from at or below very-low up to above very-high,
	 * and read by both colour helpers when they mark the warning line. It starts at 0, so a reset
	 * before any reading marks band 0.
	 */
	private int blackPosition = 0;

	private TextView unitView;

	public DisplayWarningView(Context context) {
		this(context, null);
	}

	public DisplayWarningView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DisplayWarningView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context, attrs);
	}

	private void initViews(Context context, AttributeSet attrs) {
		LayoutInflater.from(getContext()).inflate(R.layout.ui_displaywarningview, this);
		avrTextView = (TextView) findViewById(R.id.tv_avg);
		alphaLineTextView = (TextView) findViewById(R.id.tv_alphatextview);
		displayWarningLineView = (DisplayWarningLineView) findViewById(R.id.displaywarning_colorLineView);

		unitView = (TextView) findViewById(R.id.tv_unit);
		displaywarning_name = (TextView) findViewById(R.id.displaywarning_name);
		rela_sampling = (RelativeLayout) findViewById(R.id.rela_sampling);
		displaywarning_icon = (ImageView) findViewById(R.id.displaywarning_icon);

		// Missing attributes fall back to the EC unit, the Celsius temperature name and the EC icon.
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.DisplayWarningView);
		int tid = ta.getResourceId(R.styleable.DisplayWarningView_dwUnit, R.string.unit_ec);
		int did = ta.getResourceId(R.styleable.DisplayWarningView_dwIcon, R.mipmap.sampling_ec);
		int nid = ta.getResourceId(R.styleable.DisplayWarningView_dwName, R.string.temperaturec);

		displaywarning_icon.setImageResource(did);
		displaywarning_name.setText(nid);
		// The three ids are plain ints that have already been read, so the TypedArray can be
		// recycled before unitView uses tid.
		ta.recycle();
		unitView.setText(tid);

		avrTextView.setVisibility(View.GONE);
		displayWarningLineView.setVisibility(View.GONE);
		// The placeholder uses one decimal for the temperature or moisture names and two
		// otherwise, matching the formats resetTextEffect writes later. The default name is
		// R.string.temperaturec, not R.string.temperature, so it gets "00.00".
		if (nid == R.string.temperature || nid == R.string.moisture) {
			alphaLineTextView.setText("00.0");
		} else {
			alphaLineTextView.setText("00.00");
		}
		displayWarningLineView.setAvgStr("");
	}

	// 重置
	public void reset() {
		alphaLineTextView.setText("00.00");
		// Applies black text and marks the line with whatever band blackPosition last held, then
		// sets the background to white and hides the bar.
		setThreeAeraTextColor();
		rela_sampling.setBackgroundColor(Color.parseColor("#FFFFFF"));
		avrTextView.setVisibility(View.GONE);
		displayWarningLineView.setVisibility(View.INVISIBLE);
	}

	// 隐藏滑动条
	public void hideBar() {
		displayWarningLineView.setVisibility(View.INVISIBLE);
	}

	// 显示滑动条
	public void showBar() {
		displayWarningLineView.setVisibility(View.VISIBLE);
	}

	/**
	 * 根据类型设置文字和背景颜色
	 * 
	 * @param type：类型
	 * @param conp：值
	 */
	public void resetTextEffect(Warnings war, String type, float conp) {
		// With no Warnings record all four thresholds stay 0, so any value at or below 0 lands in
		// band 0 and any positive value lands in band 4.
		float warningveryhigh = 0.0f;
		float warninghigh = 0.0f;
		float warninglow = 0.0f;
		float waningverylow = 0.0f;
		if (war != null) {
			warningveryhigh = war.getWarningveryhigh();
			warninghigh = war.getWarninghigh();
			warninglow = war.getWarninglow();
			waningverylow = war.getWaningverylow();
		}

		// A switch on a null String throws NullPointerException. A type that matches no case
		// leaves the view unchanged.
		switch (type) {
		case Warnings.TYPE_MOISTURE:
			Log.e("", "--type---" + type + "conp--" + conp);
			// Upper bounds are inclusive. With thresholds 10, 20, 40 and 60, a value of 30 gives
			// band 2 (green background, black text), and 20 gives band 1. For moisture the colours
			// run from red at the low end to dark blue at the high end.
			if (conp <= waningverylow) {
				blackPosition = 0;
				rela_sampling.setBackgroundColor(Color.parseColor("#AF443F"));
				setOtherAeraTextColor();
			} else if (conp > waningverylow && conp <= warninglow) {
				blackPosition = 1;
				rela_sampling.setBackgroundColor(Color.parseColor("#C3AE95"));
				setOtherAeraTextColor();
			} else if (conp > warninglow && conp <= warninghigh) {
				blackPosition = 2;
				rela_sampling.setBackgroundColor(Color.parseColor("#2d882d"));
				setThreeAeraTextColor();
			} else if (conp > warninghigh && conp <= warningveryhigh) {
				blackPosition = 3;
				rela_sampling.setBackgroundColor(Color.parseColor("#ADD8E6"));
				setOtherAeraTextColor();
			} else if (conp > warningveryhigh) {
				blackPosition = 4;
				rela_sampling.setBackgroundColor(Color.parseColor("#1C5195"));
				setOtherAeraTextColor();
			}
			// Values below 1.0 get an extra leading "0", so 0.5 becomes "00.5" and keeps the width
			// of the "00.0" placeholder.
			alphaLineTextView.setText(("" + ((conp < 1.0f) ? "0" : "") + String.format("%.1f", conp) + ""));
			break;
		case Warnings.TYPE_TEMPF:
		case Warnings.TYPE_TEMPC:
		case Warnings.TYPE_EC:
		case Warnings.TYPE_SALINITY:
			Log.e("", "--type---" + type + "conp--" + conp);
			// Uses the same band rules as moisture with the colours in mirror order: dark blue for
			// very low, through green in the middle, to red for very high.
			if (conp <= waningverylow) {
				blackPosition = 0;
				rela_sampling.setBackgroundColor(Color.parseColor("#1C5195"));
				setOtherAeraTextColor();
			} else if (conp > waningverylow && conp <= warninglow) {
				blackPosition = 1;
				rela_sampling.setBackgroundColor(Color.parseColor("#ADD8E6"));
				setOtherAeraTextColor();
			} else if (conp > warninglow && conp <= warninghigh) {
				blackPosition = 2;
				setThreeAeraTextColor();
				rela_sampling.setBackgroundColor(Color.parseColor("#2d882d"));
			} else if (conp > warninghigh && conp <= warningveryhigh) {
				blackPosition = 3;
				rela_sampling.setBackgroundColor(Color.parseColor("#C3AE95"));
				setOtherAeraTextColor();
			} else if (conp > warningveryhigh) {
				blackPosition = 4;
				setOtherAeraTextColor();
				rela_sampling.setBackgroundColor(Color.parseColor("#AF443F"));
			}
			// Unlike moisture, this branch hides the bar after the colour helper has run. The text
			// is first set from the raw float and then replaced by a fixed format: one decimal for
			// the temperatures and two for EC and salinity, so 1.234 shows as "1.23".
			displayWarningLineView.setVisibility(View.INVISIBLE);
			alphaLineTextView.setText(conp + "");
			if (Warnings.TYPE_TEMPC.equals(type)) {
				alphaLineTextView.setText((String.format("%.1f", conp)));
			} else if (Warnings.TYPE_TEMPF.equals(type)) {
				alphaLineTextView.setText((String.format("%.1f", conp)));
			} else if (Warnings.TYPE_EC.equals(type)) {
				alphaLineTextView.setText((String.format("%.2f", conp)));
			} else if (Warnings.TYPE_SALINITY.equals(type)) {
				alphaLineTextView.setText((String.format("%.2f", conp)));
			}
			break;
		}
	}

	/**
	 * 设置具体某个警告线
	 * 
	 * @param blackPosition
	 */
	private void setWarningLine(int blackPosition, boolean isthreeareatext) {
		displayWarningLineView.setWarningLine(blackPosition, isthreeareatext);
	}

	public String getAlphaText() {
		// Returns "" only when the text view was never bound.
		return alphaLineTextView == null ? "" : alphaLineTextView.getText().toString();
	}

	public void setAVGText(String mAVGConvalue) {
		// Shows the average text view and hands the string to the line view.
		avrTextView.setVisibility(View.VISIBLE);
		if (avrTextView != null) {
			displayWarningLineView.setAvgStr(mAVGConvalue);
		}
	}

	/**
	 * 设置字体黑色
	 */
	private void setThreeAeraTextColor() {
		// Colour scheme for the middle band. It enables the icon, uses the black frame on the
		// line, resets the line view with resetViewWhite and only then marks the current band.
		avrTextView.setVisibility(View.VISIBLE);
		avrTextView.setTextColor(Color.parseColor("#000000"));
		displaywarning_icon.setEnabled(true);
		displaywarning_name.setTextColor(Color.parseColor("#000000"));
		displayWarningLineView.setLineBackgroundResource(R.drawable.trans_black_frame);
		avrTextView.setTextColor(Color.parseColor("#000000"));
		unitView.setTextColor(Color.parseColor("#000000"));
		alphaLineTextView.setTextColor(Color.parseColor("#000000"));
		displayWarningLineView.resetViewWhite();
		setWarningLine(blackPosition, true);
	}

	/**
	 * 设置字体白色
	 */
	private void setOtherAeraTextColor() {
		// Colour scheme for the four outer bands, the mirror of the black one. It disables the
		// icon, uses the white frame, and uses resetView in place of resetViewWhite before marking
		// the band.
		avrTextView.setVisibility(View.VISIBLE);
		avrTextView.setTextColor(Color.parseColor("#FFFFFF"));
		displaywarning_icon.setEnabled(false);
		displaywarning_name.setTextColor(Color.parseColor("#FFFFFF"));
		displayWarningLineView.setLineBackgroundResource(R.drawable.trans_white_frame);
		avrTextView.setTextColor(Color.parseColor("#FFFFFF"));
		unitView.setTextColor(Color.parseColor("#FFFFFF"));
		alphaLineTextView.setTextColor(Color.parseColor("#FFFFFF"));
		displayWarningLineView.resetView();
		setWarningLine(blackPosition, false);
	}

	// 设置温度单位
	public void setTempUnit(int resId) {
		// Replaces the unit text taken from the dwUnit attribute at inflation.
		unitView.setText(resId);
	}

}
