/*
 * Switches fragments inside one container as the radio group changes. The constructor shows the
 * initial page before it starts listening. onCheckedChanged turns the checked button's id into a
 * child index, and showPage commits one transaction that hides the current fragment and shows or
 * adds the new one. currentIndex is the only state kept between calls.
 */
package com.dallelin.pogowifi.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

import java.util.List;

/**
 * Shows one fragment at a time in a container. The radio group's checked button picks it: the
 * group's i-th child shows fragments.get(i).
 */
public class PageControl implements RadioGroup.OnCheckedChangeListener {

	private FragmentActivity activity;
	private List<Fragment> fragments;
	private int containerId;
	/**
	 * -1 means nothing is shown yet, so the first showPage hides nothing.
	 */
	private int currentIndex = -1;

	public PageControl(FragmentActivity activity, List<Fragment> fragments, int containerId,
			RadioGroup radioGroup, int initialIndex) {
		this.activity = activity;
		this.fragments = fragments;
		this.containerId = containerId;
		showPage(initialIndex);
		radioGroup.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		for (int i = 0; i < group.getChildCount(); i++) {
			// The match is by child position, so every child counts: a non-button child would
			// shift later buttons onto the wrong fragments.
			if (group.getChildAt(i).getId() == checkedId) {
				showPage(i);
				return;
			}
		}
	}

	/**
	 * A fragment is added the first time it shows and hidden, not removed, when another shows.
	 */
	private void showPage(int index) {
		// With three fragments, index 3 or a re-check of the page already shown leaves the screen
		// unchanged.
		if (index == currentIndex || index < 0 || index >= fragments.size()) {
			return;
		}
		FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
		if (currentIndex >= 0) {
			Fragment current = fragments.get(currentIndex);
			ft.hide(current);
		}
		Fragment fragment = fragments.get(index);
		if (fragment.isAdded()) {
			ft.show(fragment);
		} else {
			ft.add(containerId, fragment);
		}
		ft.commit();
		currentIndex = index;
	}
}
