/*
 * Shows the static About Us screen from the help_aboutus layout, with the base back button turned
 * on and a fixed title.
 */
package com.dallelin.pogowifi.control.help;

import android.os.Bundle;

import com.dallelin.pogowifi.R;
import com.dallelin.pogowifi.control.BaseActivity;

public class AboutUsActivity extends BaseActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_aboutus);
		setBtnBackVisable(true);
		setTitle("About Us");
	}
}
