/*
 * Changes only firstTab: returning 0 makes SpecAct open on the tab at index 0.
 */
package com.dallelin.pogowifi.control.main;

import com.dallelin.pogowifi.control.spec.SpecAct;

/**
 * Sample screen: SpecAct's screen (act_sample with the sampling and spec tabs), opening on the
 * sampling tab.
 */
public class SampleAct extends SpecAct {

	@Override
	protected int firstTab() {
		return 0;
	}
}
