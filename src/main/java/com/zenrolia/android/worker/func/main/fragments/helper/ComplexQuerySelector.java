/*
 * Prepares a full-width dropdown popup from pop_cs_complex_query, sized to fill the fragment below
 * its title and query bars, and shows it under an anchor view. The popup is created on the first
 * showSelector call unless one was already supplied through setPopupWindowBuilder. setActivity and
 * setFragmentView have to be called first because the sizing reads both.
 */
package com.zenrolia.android.worker.func.main.fragments.helper;

import android.view.View;

import com.zenrolia.android.worker.R;
import com.zenrolia.android.worker.func.main.MainActivity;
import com.zenrolia.android.worker.inf.data.QueryCondition;
import com.zenrolia.android.worker.inf.util.PopupWindowBuilder;

public class ComplexQuerySelector implements PopupWindowBuilder.PopupWindowViewBuilder {

	private MainActivity activity;
	private PopupWindowBuilder popupWindowBuilder;
	private View fragmentView;
	private QueryCondition queryCondition;
	
	public void setPopupWindowBuilder(PopupWindowBuilder popupWindowBuilder) {
		this.popupWindowBuilder = popupWindowBuilder;
	}
	
	public void setActivity(MainActivity activity) {
		this.activity = activity;
	}

	public void setFragmentView(View fragmentView) {
		this.fragmentView = fragmentView;
	}

	public void setQueryCondition(QueryCondition queryCondition) {
		this.queryCondition = queryCondition;
	}

	public void showSelector(View view) {
		if (popupWindowBuilder == null) {
			buildBuilder();
		}
		popupWindowBuilder.dropdown(view);
	}
	
	private void buildBuilder() {
		int screenWidth = activity.findViewById(R.id.area_function).getWidth();
		// Example: a 1200-pixel fragment view with a 100-pixel title bar and an 80-pixel query bar
		// gives a 1020-pixel popup height.
		int height = fragmentView.getHeight() - fragmentView.findViewById(R.id.titleBar).getHeight() - fragmentView.findViewById(R.id.queryBar).getHeight();
		popupWindowBuilder = PopupWindowBuilder.build(activity, R.layout.pop_cs_complex_query)
				.setOutsideTouchable(true)
				.setBackgroundDrawable(activity.getResources().getDrawable(R.color.app_transparent))
				.setWidth(screenWidth)
				.setHeight(height)
				.buildView(this);
	}

	@Override
	public void buildView(View popupWindowView) {

	}
}
