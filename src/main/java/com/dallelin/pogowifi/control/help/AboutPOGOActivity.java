/*
 * Shows the help_aboutpogo layout with the back button visible and the title "About POGO";
 * onCreate sets all three once.
 */
package com.dallelin.pogowifi.control.help;

import android.os.Bundle;

import com.dallelin.pogowifi.R;
import com.dallelin.pogowifi.control.BaseActivity;

public class AboutPOGOActivity extends BaseActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_aboutpogo);
		setBtnBackVisable(true);
		setTitle("About POGO");
	}
}
