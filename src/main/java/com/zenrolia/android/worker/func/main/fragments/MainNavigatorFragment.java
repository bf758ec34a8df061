/*
 * Maps each button of the main navigation radio group to a one-letter tag ("s", "j", "t", "m") and
 * passes every new selection to the hosting activity. That activity must implement
 * FragmentTagChangedListener, or the cast in onCreateView fails.
 */
package com.zenrolia.android.worker.func.main.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.zenrolia.android.worker.R;
import com.zenrolia.android.worker.inf.util.LogUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class MainNavigatorFragment extends Fragment {
	static final String TAG = "MainNavigatorFragment";
	/**
	 * Starts at a value no resource ID takes, so the first check is always reported.
	 */
	private int currentSelected = Integer.MIN_VALUE;
	private static final Map<Integer, String> tagMap = new HashMap<Integer, String>();

	public interface FragmentTagChangedListener {
		void tagChanged(String tag);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		tagMap.put(R.id.nav_search_employer, "s");
		tagMap.put(R.id.nav_job_info, "j");
		tagMap.put(R.id.nav_training_data, "t");
		tagMap.put(R.id.nav_more, "m");

		View layout = inflater.inflate(R.layout.frg_main_nav, container, false);
		final FragmentTagChangedListener listener = (FragmentTagChangedListener) getActivity();
		RadioGroup radioGroup = (RadioGroup) layout
				.findViewById(R.id.main_nav_radioGroup);

		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Repeated callbacks for the button already selected are ignored, so the
						// listener hears each change only once.
						if (currentSelected != checkedId) {
							currentSelected = checkedId;
							listener.tagChanged(tagMap.get(checkedId));
							MobclickAgent.onEvent(getActivity(),
									"MainNavigatorFragment" + checkedId);
							LogUtil.e("onCheckedChanged", "=========="
									+ tagMap.get(checkedId));
						}
					}

				});
		// Checking the first button during creation reports tag "s" to the activity at startup.
		radioGroup.check(R.id.nav_search_employer);
		return layout;
	}

}
