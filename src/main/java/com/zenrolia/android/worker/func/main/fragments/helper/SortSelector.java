/*
 * Shows a popup from pop_cs_sort with one button per option in InnerData.SORT_LIST and highlights
 * the option equal to the application's saved sort value. The tapped option is reported through
 * OnSortSelectedListener. showSelector rebuilds the popup on every call, so the buttons and the
 * highlight always reflect the current saved sort. setActivity has to be called before the first
 * show.
 */
package com.zenrolia.android.worker.func.main.fragments.helper;

import android.content.res.ColorStateList;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrolia.android.worker.R;
import com.zenrolia.android.worker.func.main.MainActivity;
import com.zenrolia.android.worker.inf.app.Baomu51Application;
import com.zenrolia.android.worker.inf.data.InnerData;
import com.zenrolia.android.worker.inf.data.QueryCondition;
import com.zenrolia.android.worker.inf.util.PopupWindowBuilder;
import com.zenrolia.android.worker.inf.widget.QueryConditionItemButton;

public class SortSelector implements PopupWindowBuilder.PopupWindowViewBuilder, View.OnClickListener {

	private MainActivity activity;
	/**
	 * Replaced with a fresh popup on each showSelector call.
	 */
	public PopupWindowBuilder popupWindowBuilder;
	private View fragmentView;
	private QueryCondition queryCondition;
	private OnSortSelectedListener onSortSelectedListener;
	private TextView line;

	public void setActivity(MainActivity activity) {
		this.activity = activity;
	}

	public void setOnSortSelectedListener(
			OnSortSelectedListener onSortSelectedListener) {
		this.onSortSelectedListener = onSortSelectedListener;
	}

	public void setFragmentView(View fragmentView) {
		this.fragmentView = fragmentView;
	}

	public void setQueryCondition(QueryCondition queryCondition) {
		this.queryCondition = queryCondition;
	}

	public void showSelector(View view) {
		buildBuilder();
		popupWindowBuilder.dropdown(view);
	}

	public void buildBuilder() {
		popupWindowBuilder = PopupWindowBuilder
				.build(activity, R.layout.pop_cs_sort)
				.setOutsideTouchable(true)
				.setBackgroundDrawable(activity.getResources().getDrawable(R.color.app_transparent))
				.setWidth(-1)
				.setHeight(-1).buildView(this);
		// Tapping the transparent area closes the popup without making a choice.
		popupWindowBuilder.getContentView().findViewById(R.id.transparent)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						popupWindowBuilder.dismiss();
					}
				});
	}

	@Override
	public void buildView(View popupWindowView) {
		LinearLayout container = (LinearLayout) popupWindowView
				.findViewById(R.id.cs_sort_container);
		for (QueryCondition.Item item : InnerData.SORT_LIST) {
			QueryConditionItemButton button = mkButton(item);
			button.setText(item.getValue());
			// The highlight is matched on the option's display value, not its code, so the saved
			// sort has to hold that value for the button to light up.
			if (Baomu51Application.getInstance().getSearchEmployerSort()
					.equals(item.getValue())) {
				button.setBackgroundResource(R.drawable.shape_fillet_full_2);
				button.setTextColor(activity.getResources().getColor(R.color.color_white_ffffff));
			}
			container.addView(button);

			TextView v = new TextView(activity);
			v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 1));
			v.setBackgroundColor(activity.getResources().getColor(
					R.color.color_gray_dcdcdc));
			container.addView(v);
		}
	}

	private QueryConditionItemButton mkButton(QueryCondition.Item item) {
		// Example: a 1080-pixel area_function gives buttons 540 pixels wide and 80 pixels tall.
		// The width is read for each button, so area_function has to be laid out before the popup
		// is built.
		int screenWidth = activity.findViewById(R.id.area_function).getWidth()
				/ 2;
		QueryConditionItemButton button = new QueryConditionItemButton(activity);
		button.setItem(item);
		button.setText(item.getValue());
		button.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, 80));
		button.setGravity(Gravity.CENTER);
		button.setBackgroundResource(R.drawable.search_button_selector);
		button.setTextSize(18);
		ColorStateList colorStateList = activity.getResources().getColorStateList(R.drawable.search_color_selector);
		button.setTextColor(colorStateList);
		button.setPadding(20, 10, 20, 10);
		button.setOnClickListener(this);
		return button;
	}

	@Override
	public void onClick(View v) {
		// Only buttons from mkButton register this listener, which keeps the cast valid. The popup
		// closes before the callback runs.
		popupWindowBuilder.dismiss();
		QueryConditionItemButton button = (QueryConditionItemButton) v;
		if (onSortSelectedListener != null) {
			onSortSelectedListener.onSortSelected(button.getItem());
		}
	}

	public interface OnSortSelectedListener {
		public void onSortSelected(QueryCondition.Item item);
	}
}
