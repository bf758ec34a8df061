/*
 * Collects the radio buttons under a NestRadioGroup in layout order and pairs each with the
 * fragment at the same index, then listens for checks to switch fragments. A fragment is added the
 * first time it is shown and is only hidden or shown after that, so each fragment keeps its state
 * once added. currentTab remembers the shown index, so a repeated request for the same tab does
 * nothing.
 */
package com.zenrolia.android.worker.func.main;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.zenrolia.android.worker.inf.util.NestRadioGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one of the tab fragments in the container: the n-th radio button of the group (in layout
 * order, nested ones included) selects fragments.get(n). The start button picks the first tab.
 */
public class FragmentTabAdapter implements NestRadioGroup.OnCheckedChangeListener {
	private final FragmentManager fragmentManager;
	private final List<Fragment> fragments;
	private final int containerId;
	private final List<RadioButton> tabs = new ArrayList<RadioButton>();
	/**
	 * -1 means nothing is shown yet, so the first showTab call always runs its transaction.
	 */
	private int currentTab = -1;

	public FragmentTabAdapter(FragmentManager fragmentManager, List<Fragment> fragments, int containerId,
			NestRadioGroup radioGroup, RadioButton startButton) {
		this.fragmentManager = fragmentManager;
		this.fragments = fragments;
		this.containerId = containerId;
		collectTabs(radioGroup);
		radioGroup.setOnCheckedChangeListener(this);
		// A start button not found in the group falls back to tab 0.
		int start = tabs.indexOf(startButton);
		exchangeCurrentFragment(start < 0 ? 0 : start);
	}

	/**
	 * Depth-first walk: a button inside a nested layout is counted where it appears, so tab
	 * indexes follow layout order.
	 */
	private void collectTabs(View view) {
		if (view instanceof RadioButton) {
			tabs.add((RadioButton) view);
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collectTabs(group.getChildAt(i));
			}
		}
	}

	@Override
	public void onCheckedChanged(NestRadioGroup group, int checkedId) {
		for (int i = 0; i < tabs.size(); i++) {
			// The isChecked test skips notifications for a button that is no longer checked.
			if (tabs.get(i).getId() == checkedId && tabs.get(i).isChecked()) {
				showTab(i);
			}
		}
	}

	/**
	 * Checks the tab's button and shows its fragment.
	 */
	public void exchangeCurrentFragment(int index) {
		if (index < 0 || index >= fragments.size()) {
			return;
		}
		// An index beyond the button list still shows its fragment, only without checking a
		// button.
		if (index < tabs.size() && !tabs.get(index).isChecked()) {
			tabs.get(index).setChecked(true);
		}
		showTab(index);
	}

	private void showTab(int index) {
		// The bound is checked again because onCheckedChanged passes any button position, which
		// can be past the end of the fragment list.
		if (index == currentTab || index >= fragments.size()) {
			return;
		}
		FragmentTransaction ft = fragmentManager.beginTransaction();
		for (int i = 0; i < fragments.size(); i++) {
			Fragment fragment = fragments.get(i);
			if (i == index) {
				if (fragment.isAdded()) {
					ft.show(fragment);
				} else {
					ft.add(containerId, fragment);
				}
			} else if (fragment.isAdded()) {
				ft.hide(fragment);
			}
		}
		// Committing now makes isAdded true before the next switch reads it. Allowing state loss
		// lets a switch after onSaveInstanceState go through instead of throwing.
		ft.commitNowAllowingStateLoss();
		currentTab = index;
	}
}
