/*
 * Shows the usage FAQ: the question and answer string arrays from resources go into a
 * TerminologyAdapter, which fills lv_term of the shared help_term layout.
 */
package com.dallelin.pogowifi.control.help;

import android.os.Bundle;
import android.widget.ListView;

import com.dallelin.pogowifi.R;
import com.dallelin.pogowifi.control.BaseActivity;
import com.dallelin.pogowifi.control.help.ui.TerminologyAdapter;

public class UsageActivity extends BaseActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_term);
		setBtnBackVisable(true);
		setTitle("Usage");
		ListView lvTerm = (ListView) findViewById(R.id.lv_term);
		String[] q  = getResources().getStringArray(R.array.array_faq_usage_qs);
		String[] a  = getResources().getStringArray(R.array.array_faq_usage_as);
		// Questions first, answers second, the same argument order as the other help list screens.
		TerminologyAdapter adapter = new TerminologyAdapter(mActivity, q, a);
		lvTerm.setAdapter(adapter);
	}
}
