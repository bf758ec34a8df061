/*
 * Shows a dropdown popup with one button per city in InnerData.CITY_LIST and reports the tapped
 * city through OnCitySelected. The popup is built on the first showSelector call and cached in
 * csCityBuilder, so later calls only show it again under the given anchor view. setActivity has to
 * be called before the first show, because building reads the activity's area_function width and
 * its resources.
 */
package com.zenrolia.android.worker.func.main.fragments.helper;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.view.View;
import android.widget.LinearLayout;

import com.zenrolia.android.worker.R;
import com.zenrolia.android.worker.func.main.MainActivity;
import com.zenrolia.android.worker.inf.data.InnerData;
import com.zenrolia.android.worker.inf.data.QueryCondition;
import com.zenrolia.android.worker.inf.util.LogUtil;
import com.zenrolia.android.worker.inf.util.PopupWindowBuilder;
import com.zenrolia.android.worker.inf.widget.QueryConditionItemButton;

public class CityConditionSelector {

	private MainActivity activity;
	private OnCitySelected onCitySelectedListener;
	private OnRefreshBtListener obtListener;

	public OnRefreshBtListener getObtListener() {
		return obtListener;
	}

	public void setObtListener(OnRefreshBtListener obtListener) {
		this.obtListener = obtListener;
	}

	public Activity getActivity() {
		return activity;
	}

	public void setActivity(MainActivity activity) {
		this.activity = activity;
	}

	public OnCitySelected getOnCitySelectedListener() {
		return onCitySelectedListener;
	}

	public void setOnCitySelectedListener(
			OnCitySelected onCitySelectedListener) {
		this.onCitySelectedListener = onCitySelectedListener;
	}

	private PopupWindowBuilder csCityBuilder;

	/**
	 * The size and the city buttons are fixed at the first call. A later change to CITY_LIST or to
	 * the area_function width is not reflected in the cached popup.
	 */
	public void showSelector(View view) {
		if (csCityBuilder == null) {
			// The popup is as wide as the area_function view. Android reports 0 for a view that
			// has not been laid out yet.
			int width = activity.findViewById(R.id.area_function).getWidth();
			// Fixed height in raw pixels, not scaled for screen density.
			int height = 200;
			csCityBuilder = PopupWindowBuilder.build(activity, R.layout.pop_cs_city)
					.setOutsideTouchable(true)
					.setBackgroundDrawable(activity.getResources().getDrawable(R.color.app_transparent))
					.buildView(new PopupWindowBuilder.PopupWindowViewBuilder() {
						@Override
						public void buildView(final View popupWindowView) {
							LinearLayout container = (LinearLayout) popupWindowView.findViewById(R.id.cs_city_container);
							for (QueryCondition.Item item : InnerData.CITY_LIST) {
								final QueryConditionItemButton cityButton = new QueryConditionItemButton(activity);
								cityButton.setItem(item);
								// With width 0 and weight 1, a horizontal container splits its
								// width evenly among the buttons. For example, four cities in a
								// 1080-pixel row get 270 pixels each.
								LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.FILL_PARENT, 1);
								cityButton.setLayoutParams(layoutParams);
								cityButton.setBackgroundResource(R.color.app_transparent);
								ColorStateList colorStateList = 
										activity.getResources().getColorStateList(R.color.main_title_bar_selector_button_text_color);
								cityButton.setTextColor(colorStateList);
								cityButton.setTextSize(16f);
								cityButton.setText(item.getValue());
								LogUtil.e("item.getValue()",item.getValue()+item.getCode());
								container.addView(cityButton);
								cityButton.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// Every tap closes the popup. The listener call is skipped
										// when none has been set.
										csCityBuilder.dismiss();
										if (onCitySelectedListener != null) {
											onCitySelectedListener.onCitySelected(cityButton.getItem());
										}
									}
								});
							}
						}
					})
					.setWidth(width)
					.setHeight(height);
		}
		csCityBuilder.dropdown(view);
	}

	// cs城市选择接口
	public interface OnCitySelected {
		public void onCitySelected(QueryCondition.Item item);
	}
	
	public interface OnRefreshBtListener {
		public void onRefresh(String tag);
	}
}
