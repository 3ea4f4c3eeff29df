/*
 * Shows a color scale with one marker over it. Five text views stand for the ranges from lowest to
 * highest, and setWarningLine shows the one for the given position with the text last passed to
 * setAvgStr. The isWhite flag picks either an opaque white background with a gray marker or a
 * transparent background with a white marker. setAvgStr writes the text to all five markers, so
 * whichever is shown next already has it. setLineBackgroundResource swaps the scale's background.
 */
package com.dallelin.pogowifi.control.main.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallelin.pogowifi.R;
import com.dallelin.pogowifi.device.Log;

public class DisplayWarningLineView extends FrameLayout{
	/**
	 * Markers in position order, from index 0 in this view through index 4 in aboveveryhighView.
	 */
	private TextView lelowverylowView;
	private TextView verylow2lowView;
	private TextView low2highView;
	private TextView high2veryhighView;
	private TextView aboveveryhighView;
	private LinearLayout colorLinearLayout;
	private LinearLayout ll_bg;
	
	/**
	 * Null until setAvgStr is called; until then the shown marker has no text.
	 */
	private String avgStr;

	public DisplayWarningLineView(Context context) {
		super(context);
		initViews();
	}

	public DisplayWarningLineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public DisplayWarningLineView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}
	private void initViews() {
		LayoutInflater.from(getContext()).inflate(
				R.layout.ui_displaywarninglineview, this);
		lelowverylowView = (TextView) findViewById(R.id.color1);
		verylow2lowView = (TextView) findViewById(R.id.color2);
		low2highView = (TextView) findViewById(R.id.color3);
		high2veryhighView = (TextView) findViewById(R.id.color4);
		aboveveryhighView = (TextView) findViewById(R.id.color5);
		colorLinearLayout = (LinearLayout) findViewById(R.id.displaywarning_colorLineLinearLayout);
		ll_bg = (LinearLayout) findViewById(R.id.ll_bg);

		// Start with the transparent background, so the view begins in the non-white style.
		resetView();
	}
	
	public void resetView() {
		// ARGB with zero alpha lets the parent show through; resetViewWhite uses 0xffffffff, which
		// is opaque white.
		ll_bg.setBackgroundColor(0x00000000);
	}
	
	public void  resetViewWhite() {
		ll_bg.setBackgroundColor(0xffffffff);
	}
	
	/**
	 * 
	 * @param position  0:lelowverylow  1:verylow2low  2:low2high  3: high2veryhigh 4: aboveveryhigh
	 * @param isWhite true for a white background with a gray marker
	 */
	public void setWarningLine(int position, boolean isWhite) {
		// The background is set before the switch, so it changes even for a position outside 0 to
		// 4.
		if (isWhite) {
			resetViewWhite();
		}else {
			resetView();
		}
		// Each case colors, labels and shows one marker and hides the other four; for example,
		// position 2 shows low2highView. Any other position matches no case and leaves the
		// markers' visibility unchanged.
		switch (position) {
		case 0:{
			if(isWhite)
				lelowverylowView.setBackgroundColor(getResources().getColor(R.color.gray));
			else
				lelowverylowView.setBackgroundColor(getResources().getColor(R.color.white));
			lelowverylowView.setText(avgStr);
			lelowverylowView.setVisibility(VISIBLE);
			// INVISIBLE rather than GONE keeps the hidden markers occupying their space in the
			// layout.
			verylow2lowView.setVisibility(INVISIBLE);
			low2highView.setVisibility(INVISIBLE);
			high2veryhighView.setVisibility(INVISIBLE);
			aboveveryhighView.setVisibility(INVISIBLE);
			Log.e("", "lelowverylowView");
			break;
		}
           
		case 1:{
			if(isWhite)
				verylow2lowView.setBackgroundColor(getResources().getColor(R.color.gray));
			else
				verylow2lowView.setBackgroundColor(getResources().getColor(R.color.white));
			verylow2lowView.setText(avgStr);
			verylow2lowView.setVisibility(VISIBLE);
			lelowverylowView.setVisibility(INVISIBLE);
			low2highView.setVisibility(INVISIBLE);
			high2veryhighView.setVisibility(INVISIBLE);
			aboveveryhighView.setVisibility(INVISIBLE);
			Log.e("WARMING", "verylow2lowView");
			break;
		}
		case 2:{
			if(isWhite)
				low2highView.setBackgroundColor(getResources().getColor(R.color.gray));
			else
				low2highView.setBackgroundColor(getResources().getColor(R.color.white));
			low2highView.setText(avgStr);
			low2highView.setVisibility(VISIBLE);
			verylow2lowView.setVisibility(INVISIBLE);
			lelowverylowView.setVisibility(INVISIBLE);
			high2veryhighView.setVisibility(INVISIBLE);
			aboveveryhighView.setVisibility(INVISIBLE);
			Log.e("WARMING", "low2highView");
			break;
		}
		case 3:{
			if(isWhite)
				high2veryhighView.setBackgroundColor(getResources().getColor(R.color.gray));
			else
				high2veryhighView.setBackgroundColor(getResources().getColor(R.color.white));
			high2veryhighView.setText(avgStr);
			high2veryhighView.setVisibility(VISIBLE);
			verylow2lowView.setVisibility(INVISIBLE);
			lelowverylowView.setVisibility(INVISIBLE);
			low2highView.setVisibility(INVISIBLE);
			aboveveryhighView.setVisibility(INVISIBLE);
			Log.e("WARMING", "high2veryhighView");
			break;
		}
			
		case 4:{
			if(isWhite)
				aboveveryhighView.setBackgroundColor(getResources().getColor(R.color.gray));
			else
				aboveveryhighView.setBackgroundColor(getResources().getColor(R.color.white));
			aboveveryhighView.setText(avgStr);
			aboveveryhighView.setVisibility(VISIBLE);
			verylow2lowView.setVisibility(INVISIBLE);
			lelowverylowView.setVisibility(INVISIBLE);
			low2highView.setVisibility(INVISIBLE);
			high2veryhighView.setVisibility(INVISIBLE);
			Log.e("WARMING", "aboveveryhighView");
			break;
		}
		}
		// The scale itself is made visible on every call, whatever the position.
		colorLinearLayout.setVisibility(VISIBLE);
	}
	
	
	public void setAvgStr(String avgStr) {
		this.avgStr = avgStr;
		// Updating all five markers keeps the shown text current even when setWarningLine is not
		// called again.
		lelowverylowView.setText(avgStr);
		verylow2lowView.setText(avgStr);
		low2highView.setText(avgStr);
		high2veryhighView.setText(avgStr);
		aboveveryhighView.setText(avgStr);
	}
	
	/**
	 * set line backgroundResource  by id
	 * @param resource
	 */
	public void setLineBackgroundResource(int resource) {
		colorLinearLayout.setBackgroundResource(resource);
	}
}
