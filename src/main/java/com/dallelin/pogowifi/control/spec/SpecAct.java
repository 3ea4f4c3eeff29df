/*
 * Hosts two tabs, a SamplingFragment at index 0 and a SpecsFragment at index 1, which a RadioGroup
 * switches through PageControl inside the fragmentLayout container. The screen has no title bar
 * and no standard back button; its own back image closes the activity. firstTab chooses the
 * opening tab, both for the radio button checked and for the index handed to PageControl, and a
 * subclass can override it.
 */
package com.dallelin.pogowifi.control.spec;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dallelin.pogowifi.R;
import com.dallelin.pogowifi.adapter.PageControl;
import com.dallelin.pogowifi.control.BaseActivity;
import com.dallelin.pogowifi.control.main.SamplingFragment;
import com.dallelin.pogowifi.control.main.SpecsFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Spec页面
 */
public class SpecAct extends BaseActivity implements View.OnClickListener {
	private RadioGroup rgs;

	private FrameLayout fragmentLayout;
	private RadioButton mRb_spec;
	private RadioButton mRb_sampling;
	private ImageView mIm_sample_back;
	private List<Fragment> fragmentList = new ArrayList<Fragment>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_sample);
		init();
	}

	private void init() {
		removeTitleView();
		initView();
	}

	private void initView() {

		// The standard back button is hidden because mIm_sample_back does that job.
		setBtnBackVisable(false);
		fragmentLayout = (FrameLayout) findViewById(R.id.fragmentLayout);
		rgs = (RadioGroup) findViewById(R.id.rgs);
		mIm_sample_back = (ImageView) findViewById(R.id.im_sample_back);
		mRb_sampling = (RadioButton) findViewById(R.id.rb_sampling);
		mRb_spec = (RadioButton) findViewById(R.id.rb_spec);
		mIm_sample_back.setOnClickListener(this);

		// The tab of firstTab() is the one checked when the screen opens.
		(firstTab() == 0 ? mRb_sampling : mRb_spec).setChecked(true);

		// The order of adding must match the indices firstTab returns: 0 opens sampling and 1
		// opens spec.
		fragmentList.add(new SamplingFragment());
		fragmentList.add(new SpecsFragment());
		new PageControl(this, fragmentList, R.id.fragmentLayout, rgs, firstTab());

	}

	/** The tab the screen opens on: the spec tab. */
	protected int firstTab() {
		return 1;
	}

	@Override
	public void onClick(View view) {
		// Registered only on mIm_sample_back, so this click always closes the screen.
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {

		// The result is only logged; neither the codes nor the data are used.
		super.onActivityResult(requestCode, resultCode, data);
		Log.e("onActivityResult", "onActivityResult");
	}
}
