/*
 * Edits the four ascending thresholds of one warning type for one zone. The intent supplies the
 * type code, the zone id and an optional Warnings. onCreate binds the views and sets the title
 * from the type, and every onResume refills the four inputs from that warning or leaves them
 * blank. Save disables its button and runs checkInput: on bad input a MessageDialog focuses the
 * offending field and re-enables Save; otherwise legalSave writes the values and closes the
 * screen.
 */
package com.dallelin.pogowifi.control.setup;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dallelin.pogowifi.R;
import com.dallelin.pogowifi.control.BaseActivity;
import com.dallelin.pogowifi.control.setup.ui.SetWarning_InputView;
import com.dallelin.pogowifi.db.dao.WarningDao;
import com.dallelin.pogowifi.db.dao.ZoneDao;
import com.dallelin.pogowifi.db.model.Warnings;
import com.dallelin.pogowifi.db.model.Zone;
import com.dallelin.pogowifi.dialog.MessageDialog;

/**
 * This is a class that set the detail warnings for application
 * 
 */
public class SetWarningDetailActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * One code per input field; a code is stored as the dialog type and comes back through
	 * onOkClicked to requesEditFocus, which focuses the matching field.
	 */
	private static final int DIALOG_TYPE_ILLEGAL_VERYLOW = 1;
	private static final int DIALOG_TYPE_ILLEGAL_LOW = 2;
	private static final int DIALOG_TYPE_ILLEGAL_HIGH = 4;
	private static final int DIALOG_TYPE_ILLEGAL_VERYHIGH = 8;
	
	private SetWarning_InputView inputViewverylow;
	private SetWarning_InputView inputViewlow;
	private SetWarning_InputView inputViewhigh;
	private SetWarning_InputView inputViewveryhigh;
	private Button cancelButton;
	private Button saveButton;
	private TextView titleTetxtView;
	/**
	 * The type code from the intent, matched against Warnings.types for the title and used as the
	 * type of a newly created warning.
	 */
	private String type = "0";
	private TextView dotImageView1;
	private TextView dotImageView2;
	private TextView dotImageView3;
	private TextView dotImageView4;
	private int zoneId;
	/**
	 * The warning passed in by the caller, possibly null; legalSave replaces it with a new
	 * Warnings when it is null or has never been stored.
	 */
	Warnings warning = null;
	private MessageDialog dialog = null;
	/**
	 * Pressing OK focuses the field named by the dialog type and re-enables Save, which onClick
	 * disabled.
	 */
	private MessageDialog.IOnOkClickListener dialogListener = new MessageDialog.IOnOkClickListener() {

		@Override
		public void onOkClicked(int type) {
			requesEditFocus(type);
			saveButton.setEnabled(true);
		}
	};

	/**
	 * Dismissing the dialog any other way also re-enables Save, so the button never stays disabled
	 * after a rejected input.
	 */
	private MessageDialog.IOnDismissListener dismissListener = new MessageDialog.IOnDismissListener() {
		@Override
		public void onDialogDismiss() {
			saveButton.setEnabled(true);
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		setContentView(R.layout.activity_setwarning_detail);
		initViews();
	}

	private void initViews() {
		type = getIntent().getExtras().getString("type");
		zoneId = getIntent().getExtras().getInt("zone_id");
		// The extra may be absent; initData handles a null warning by leaving the fields empty.
		warning = (Warnings) getIntent().getExtras().getSerializable("warnings");
		titleTetxtView = (TextView) findViewById(R.id.tv_title);
		inputViewverylow = (SetWarning_InputView) findViewById(R.id.inputview1);
		inputViewlow = (SetWarning_InputView) findViewById(R.id.inputview2);
		inputViewhigh = (SetWarning_InputView) findViewById(R.id.inputview3);
		inputViewveryhigh = (SetWarning_InputView) findViewById(R.id.inputview4);
		dotImageView1 = (TextView) findViewById(R.id.soil_moisture_ImageView1);
		dotImageView2 = (TextView) findViewById(R.id.soil_moisture_ImageView2);
		dotImageView3 = (TextView) findViewById(R.id.soil_moisture_ImageView3);
		dotImageView4 = (TextView) findViewById(R.id.soil_moisture_ImageView4);
		cancelButton = (Button) findViewById(R.id.btn_cancel_warnings);
		saveButton = (Button) findViewById(R.id.btn_save_warnings);
		setTitle(initMyTitle());
		initListeners();
		inputViewverylow.requestEditTextFocus();
	}

	private void initListeners() {
		cancelButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
	}

	/**
	 * Without a warning, all four fields start empty; otherwise each field shows the matching
	 * stored threshold as a string.
	 */
	private void initData(){
		if(warning == null){
			inputViewverylow.initData("1", "", "Very Low");
			dotImageView1.setText("Very low");
			inputViewlow.initData("2", "", "Low");
			dotImageView2.setText("Low");
			inputViewhigh.initData("3", "", "High");
			dotImageView3.setText("High");
			inputViewveryhigh.initData("4", "", "Very High");
			dotImageView4.setText("Very high");
		}else{
			inputViewverylow.initData("1", warning.getWaningverylow()+"", "Very Low");
			dotImageView1.setText("Very low"); 
			inputViewlow.initData("2", warning.getWarninglow()+"", "Low");
			dotImageView2.setText("Low");
			inputViewhigh.initData("3", warning.getWarninghigh()+"", "High");
			dotImageView3.setText("High");
			inputViewveryhigh.initData("4", warning.getWarningveryhigh()+"", "Very High");
			dotImageView4.setText("Very high");
		}
	}
	@Override 
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so unsaved typing is replaced by the intent warning's values when
		// the screen comes back to the foreground.
		initData();
	}

	private String initMyTitle() {
		// Finds the type's index in Warnings.types and uses the same index in
		// Warnings.warningTitles, so both arrays must stay in the same order; an unknown type
		// gives an empty title.
		for (int i = 0; i < Warnings.types.length; i++) {
			if (Warnings.types[i].equals(type)) {
				return getResources().getString(Warnings.warningTitles[i]);
			}
		}
		return "";
	}

	private void requesEditFocus(int dialogType){
		switch(dialogType){
		case DIALOG_TYPE_ILLEGAL_VERYLOW:
			inputViewverylow.requestEditTextFocus();
			break;
		case DIALOG_TYPE_ILLEGAL_LOW:
			inputViewlow.requestEditTextFocus();
			break;
		case DIALOG_TYPE_ILLEGAL_HIGH:
			inputViewhigh.requestEditTextFocus();
			break;
		case DIALOG_TYPE_ILLEGAL_VERYHIGH:
			inputViewveryhigh.requestEditTextFocus();
			break;
		}
	}
	//判断数字是否合法
	private void checkInput(){
		// The dialog and its listeners are set up once and reused for every failed check.
		if(dialog == null){
			dialog = new MessageDialog(mActivity, true);
			dialog.setOkListener(dialogListener);
			dialog.setDismisslistener(dismissListener);
		}
		// Fields are checked top to bottom, and only the first illegal one is reported.
		if(inputViewverylow.isValueIllegal()){
			dialog.setText(getString(R.string.alert_noenternumbers));
			dialog.setType(DIALOG_TYPE_ILLEGAL_VERYLOW);
			dialog.show();
		}else if(inputViewlow.isValueIllegal()){
			dialog.setText(getString(R.string.alert_noenternumbers));
			dialog.setType(DIALOG_TYPE_ILLEGAL_LOW);
			dialog.show();
		}else if(inputViewhigh.isValueIllegal()){
			dialog.setText(getString(R.string.alert_noenternumbers));
			dialog.setType(DIALOG_TYPE_ILLEGAL_HIGH);
			dialog.show();
		}else if(inputViewveryhigh.isValueIllegal()){
			dialog.setText(getString(R.string.alert_noenternumbers));
			dialog.setType(DIALOG_TYPE_ILLEGAL_VERYHIGH);
			dialog.show();
		}else{
			float valueverylow = inputViewverylow.getValue();
			float valuelow = inputViewlow.getValue();
			float valuehigh = inputViewhigh.getValue();
			float valueveryhigh = inputViewveryhigh.getValue();
			
			// The order very low < low < high < very high is strict, so equal values fail.
			// Example: 10, 20, 20, 30 fails at low >= high and focuses the high field.
			if(valueverylow >= valuelow){
				dialog.setText(getString(R.string.alert_updatenumbers)+"\n "+getString(R.string.low) + " > " + getString(R.string.verylow) + ".");
				dialog.setType(DIALOG_TYPE_ILLEGAL_VERYLOW);
				dialog.show();
			}else if(valuelow >= valuehigh){
				dialog.setText(getString(R.string.alert_updatenumbers)+"\n "+getString(R.string.high) + " > " + getString(R.string.low) + ".");
				dialog.setType(DIALOG_TYPE_ILLEGAL_HIGH);
				dialog.show();
			}else if(valuehigh >= valueveryhigh){
				dialog.setText(getString(R.string.alert_updatenumbers)+"\n "+getString(R.string.veryhigh) + " > " + getString(R.string.high) + ".");
				dialog.setType(DIALOG_TYPE_ILLEGAL_VERYHIGH);
				dialog.show();
			}else {
				legalSave(valueverylow, valuelow, valuehigh, valueveryhigh);
				
			}
		}
	}
	//判断数字合法后保存
	private void legalSave(float valueverylow, float valuelow, float valuehigh, float valueveryhigh){
		Zone zone = ZoneDao.getInstance(mActivity).findZoneForId(zoneId);
		// Id 0 counts as not yet stored, so a new Warnings with status 1 is built for the zone; a
		// stored one is changed in place and gets status 2. updateWarnings writes either case.
		if(warning == null || warning.getId() == 0){
			warning = new Warnings(type,valueverylow, valuelow, valuehigh, valueveryhigh);
			warning.setStatus(1);
			warning.setZone(zone);
		}else{
			warning.setWaningverylow(valueverylow);
			warning.setWarninglow(valuelow);
			warning.setWarninghigh(valuehigh);
			warning.setWarningveryhigh(valueveryhigh);
			warning.setStatus(2);
		}
		// Celsius values are stored converted to Fahrenheit
		if(type.equals(Warnings.TYPE_TEMPC)){
			warning.DegreeCelsius2Fahrenheit();
			warning.setWarningtype(Warnings.TYPE_TEMPF);
		}
		ZoneDao.getInstance(mActivity).updateZoneStatus(zone);
		WarningDao.getInstance(mActivity).updateWarnings(warning);
		finishFromBase();
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_cancel_warnings:
			finishFromBase();
			break;
		case R.id.btn_save_warnings:
			// Disabled to block repeated taps; it is enabled again by the dialog listeners, and a
			// save that passes the checks finishes the screen.
			saveButton.setEnabled(false);
			checkInput();
			break;
		}
	}
}
