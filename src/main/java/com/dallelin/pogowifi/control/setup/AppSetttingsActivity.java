/*
 * Shows the saved unit choice as metric or standard text and lets the user change it through
 * SelectUnitDialog. The label is filled once from ShareprefrenceTool.isSelectC at startup. After
 * that, only the dialog callbacks change it, and they write the same stored flag first, so the
 * label and the saved value stay in step.
 */
package com.dallelin.pogowifi.control.setup;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dallelin.pogowifi.R;
import com.dallelin.pogowifi.control.BaseActivity;
import com.dallelin.pogowifi.util.ShareprefrenceTool;
import com.dallelin.pogowifi.view.dialog.SelectUnitDialog;

public class AppSetttingsActivity extends BaseActivity implements View.OnClickListener {
	private TextView tvUnitSelected;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_setttings);

		initViews();
	}

	private void initViews() {
		findViewById(R.id.rly_change_unit).setOnClickListener(this);

		tvUnitSelected = (TextView) findViewById(R.id.unit_selected);
		// A true flag shows the metric label and false shows the standard label; the dialog
		// callbacks below use the same mapping.
		boolean isSelectC = ShareprefrenceTool.isSelectC(mActivity);
		if (isSelectC) {
			tvUnitSelected.setText(R.string.unit_metric);
		} else {
			tvUnitSelected.setText(R.string.unit_standard);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rly_change_unit:
				SelectUnitDialog selectUnitDialog = new SelectUnitDialog(mActivity,
						new SelectUnitDialog.DialogClickListener() {
							@Override
							public void selectF() {
								// Each callback saves the flag before it updates the label:
								// selectF stores false with the standard text, and selectC stores
								// true with the metric text.
								ShareprefrenceTool.saveIsSelectC(mActivity, false);
								tvUnitSelected.setText(R.string.unit_standard);
							}

							@Override
							public void selectC() {
								ShareprefrenceTool.saveIsSelectC(mActivity, true);
								tvUnitSelected.setText(R.string.unit_metric);
							}
						});

				selectUnitDialog.show();
				break;
			default:
				break;
		}
	}
}
