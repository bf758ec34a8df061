/*
 * Runs a two-level filter popup for a search screen. The second level lists the regions of the
 * current city, work types, capabilities or salary ranges. buildBuilder creates the popup from
 * pop_cs_filter once and caches it, and both showSelector variants and updateChildView reuse it.
 * updateChildView refills category_root_container with one button per item for the requested tag.
 * Child buttons get codes of the form tag + ":" + code, and onClick treats any code containing a
 * colon as second-level. Selections are reported through OnFilterConditionSelectedListener and
 * OnRefreshBtListener, and closing is reported through OnDismissBtListener.
 */
package com.zenrolia.android.worker.func.main.fragments.helper;

import android.content.res.ColorStateList;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenrolia.android.worker.R;
import com.zenrolia.android.worker.func.main.MainActivity;
import com.zenrolia.android.worker.inf.app.Baomu51Application;
import com.zenrolia.android.worker.inf.data.InnerData;
import com.zenrolia.android.worker.inf.data.QueryCondition;
import com.zenrolia.android.worker.inf.util.LogUtil;
import com.zenrolia.android.worker.inf.util.PopupWindowBuilder;
import com.zenrolia.android.worker.inf.widget.QueryConditionItemButton;

import java.util.List;

public class FilterConditionSelector implements PopupWindowBuilder.PopupWindowViewBuilder,
		View.OnClickListener {

	private MainActivity activity;
	/**
	 * Null until buildBuilder first runs. The show methods and updateChildView build it on demand.
	 */
	public PopupWindowBuilder popupWindowBuilder;
	private View fragmentView;
	private QueryCondition queryCondition;
	private OnDismissBtListener disListener;
	private OnRefreshBtListener obtListener;
	private OnFilterConditionSelectedListener onFilterConditionSelectedListener;
	private QueryConditionItemButton part, type, capacity, salary;
	private final String TAG_PART = "part";
	/**
	 * Set only when showSelector(View, String) is the call that builds the popup. A later call
	 * with a different tag leaves it unchanged.
	 */
	private String searchTag;

	public OnDismissBtListener getDismissBtListener() {
		return disListener;
	}

	public void setDismissBtListener(OnDismissBtListener disListener) {
		this.disListener = disListener;
	}

	public OnRefreshBtListener getObtListener() {
		return obtListener;
	}

	public void setObtListener(OnRefreshBtListener obtListener) {
		this.obtListener = obtListener;
	}

	public void setFragmentView(View fragmentView) {
		this.fragmentView = fragmentView;
	}

	public void setQueryCondition(QueryCondition queryCondition) {
		this.queryCondition = queryCondition;
	}

	public void setOnFilterConditionSelectedListener(
			OnFilterConditionSelectedListener onFilterConditionSelectedListener) {
		this.onFilterConditionSelectedListener = onFilterConditionSelectedListener;
	}

	public MainActivity getActivity() {
		return activity;
	}

	public void setActivity(MainActivity activity) {
		this.activity = activity;
	}

	public void showSelector(View view) {
		if (popupWindowBuilder == null) {
			buildBuilder();
		}
		popupWindowBuilder.dropdown(view);
	}

	/**
	 * Unlike the one-argument version, centres the popup in the window with a 20-pixel vertical
	 * offset instead of dropping it under the anchor.
	 */
	public void showSelector(View view, String tag) {
		if (popupWindowBuilder == null) {
			searchTag = tag;
			buildBuilder();
		}
		popupWindowBuilder.showAtLocation(view, Gravity.CENTER, 0, 20);
	}

	public void buildBuilder() {
		int screenWidth = activity.findViewById(R.id.area_function).getWidth()/2;
		int height = fragmentView.getHeight()
				- fragmentView.findViewById(R.id.titleBar).getHeight()
				- fragmentView.findViewById(R.id.queryBar).getHeight() - 5;
		// -1 is the value of MATCH_PARENT, passed here for both width and height.
		popupWindowBuilder = PopupWindowBuilder
				.build(activity, R.layout.pop_cs_filter).setOutsideTouchable(true)
				.setBackgroundDrawable(activity.getResources().getDrawable(R.color.app_transparent))
				.setWidth(-1)
				.setHeight(-1).buildView(this)
				.setOnDismissListener(new PopupWindow.OnDismissListener() {

					@Override
					public void onDismiss() {
						// On every dismiss the width is reset and the child ScrollView is hidden.
						// The next showing therefore starts at the first level even if onClick had
						// widened the popup.
						popupWindowBuilder.setWidth(-1);
						popupWindowBuilder.getContentView()
								.findViewById(R.id.childScrollView)
								.setVisibility(View.GONE);
						disListener.onDismiss();
					}
				});
		// Taps on the transparent and ll views close the popup, which then runs the dismiss
		// listener above.
		popupWindowBuilder.getContentView().findViewById(R.id.transparent)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						popupWindowBuilder.dismiss();
					}
				});
		popupWindowBuilder.getContentView().findViewById(R.id.ll)
		.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindowBuilder.dismiss();
			}
		});
		
	}

	@Override
	public void buildView(View popupWindowView) {

		mkButton(new QueryCondition.Item("区域", "所在区域"));
		mkButton(new QueryCondition.Item("服务员类型", "工作类型"));
		mkButton(new QueryCondition.Item("能力", "工作内容"));
		mkButton(new QueryCondition.Item("工资", "工资范围"));
		
	}

	// 创建条件按钮
	private QueryConditionItemButton mkButton(QueryCondition.Item item) {
		QueryConditionItemButton button = new QueryConditionItemButton(activity);
		button.setItem(item);
		// Buttons are as wide as the display and one sixteenth of its height. For example, a
		// 1920-pixel-tall display gives 120-pixel-tall buttons.
		int height = getActivity().getWindowManager().getDefaultDisplay()
				.getHeight();
		int width = getActivity().getWindowManager().getDefaultDisplay()
				.getWidth();
		button.setBackgroundColor(getActivity().getResources().getColor(
				R.color.app_transparent));
		button.setLayoutParams(new LinearLayout.LayoutParams(width, height/16));
		button.setGravity(Gravity.CENTER);
		button.setTextSize(18);
		button.setBackgroundResource(R.drawable.search_button_selector);
		ColorStateList colorStateList = activity.getResources()
				.getColorStateList(R.drawable.search_color_selector);
		button.setTextColor(colorStateList);
		button.setOnClickListener(this);
		return button;
	}

	@Override
	public void onClick(View v) {
		// Views that are not QueryConditionItemButton are ignored.
		if (v instanceof QueryConditionItemButton) {
			QueryConditionItemButton button = (QueryConditionItemButton) v;
			QueryCondition.Item item = button.getItem();
			// 判断是否是第一级节点按钮，如果是，将右边的ScrollView显示出来，如果不是则发出FilterConditionChanged事件
			if (isRootCategory(item)) {
				// The popup is widened to the area_function width and keeps its current height.
				// The dismiss listener in buildBuilder undoes this widening.
				popupWindowBuilder.update(activity.findViewById(R.id.area_function).getWidth(),
						popupWindowBuilder.getHeight());
				ScrollView childScrollView = (ScrollView) popupWindowBuilder
						.getContentView().findViewById(R.id.childScrollView);
				childScrollView.setVisibility(View.VISIBLE);
			} else {
				// Dismissing first means the dismiss listener runs before the selection is
				// reported. fireChanged then notifies queryCondition, so setQueryCondition has to
				// have been called.
				popupWindowBuilder.dismiss();
				if (onFilterConditionSelectedListener != null) {
					onFilterConditionSelectedListener
							.onFilterConditionSelected(item);
				}
				queryCondition.fireChanged();
			}
		}
	}

	// 判断是否是根节点
	private boolean isRootCategory(QueryCondition.Item item) {
		// Example: "区域" has no colon, so it is a root. A code built by addButtonToChildView, such
		// as "工作类型:" followed by an item code, is not a root.
		return item.getCode().indexOf(":") < 0;
	}

	// 更新子button,button为图片按钮
	public void updateChildView(View v, final String tag, final Button buttonimg) {
		// If neither show method has run yet, the popup is built here. It is then dropped under v
		// rather than centred.
		if (popupWindowBuilder == null) {
			buildBuilder();
		}
		popupWindowBuilder.dropdown(v);
		LinearLayout contentLL = (LinearLayout) popupWindowBuilder
				.getContentView().findViewById(R.id.category_root_container);
		contentLL.setGravity(Gravity.CENTER);
		// Clears the previous tag's buttons and dividers so that lists do not pile up across
		// calls.
		contentLL.removeAllViews();
		// A tag matching none of the four branches leaves the container empty.
		if ("所在区域".equals(tag)) {
			// The region list depends on the city currently held in queryCondition. A city code
			// missing from CITY_REGION_MAP leaves the list empty.
			String currentCityCode = queryCondition.getCity().getCode();
			List<QueryCondition.Item> parts = InnerData.CITY_REGION_MAP.get(currentCityCode);
			if (parts!=null) {
				addButtonToChildView(tag, parts, contentLL, buttonimg);
			}
		} else if ("工作类型".equals(tag)) {
			addButtonToChildView(tag, InnerData.TYPE_LIST, contentLL, buttonimg);
		} else if ("工资范围".equals(tag)) {
			addButtonToChildView(tag, InnerData.SALARY_LEVEL_LIST, contentLL,
					buttonimg);
		} else if ("工作内容".equals(tag)) {
			addButtonToChildView(tag, InnerData.CAPABILITY_LIST, contentLL,
					buttonimg);
		}
	}

	// 向popupwindow中添加button
	private void addButtonToChildView(final String tag, List<QueryCondition.Item> parts,
			LinearLayout view, final Button buttonimg) {
		for (QueryCondition.Item item : parts) {
			QueryCondition.Item itemWithTag = new QueryCondition.Item();
			// The tag prefix puts a colon into the code. For example, tag "工作类型" with code "2"
			// becomes "工作类型:2", which isRootCategory treats as second-level.
			itemWithTag.setCode(tag + ":" + item.getCode());
			LogUtil.e("addButtonToChildView", "============" + item.getValue());
			itemWithTag.setValue(item.getValue());
			final QueryConditionItemButton button = mkButton(itemWithTag);
			button.setText(item.getValue());
			// Highlights an item whose value equals the value saved under "part", "type",
			// "capablity" or "salary". Each lookup defaults to that category's tag text, and "不限"
			// is never highlighted. The four checks are independent, so a match with any saved
			// value highlights the item whichever tag list is being shown.
			if (Baomu51Application.getInstance().getSearchEmployer()
					.getString("part", "所在区域").equals(item.getValue())
					&& !"不限".equals(item.getValue())) {
				button.setBackgroundResource(R.drawable.shape_fillet_full_2);
				button.setTextColor(activity.getResources().getColor(
						R.color.color_white_ffffff));
			}
			if (Baomu51Application.getInstance().getSearchEmployer()
					.getString("type", "工作类型").equals(item.getValue())
					&& !"不限".equals(item.getValue())) {
				button.setBackgroundResource(R.drawable.shape_fillet_full_2);
				button.setTextColor(activity.getResources().getColor(
						R.color.color_white_ffffff));
			}
			if (Baomu51Application.getInstance().getSearchEmployer()
					.getString("capablity", "工作内容").equals(item.getValue())
					&& !"不限".equals(item.getValue())) {
				button.setBackgroundResource(R.drawable.shape_fillet_full_2);
				button.setTextColor(activity.getResources().getColor(
						R.color.color_white_ffffff));
			}
			if (Baomu51Application.getInstance().getSearchEmployer()
					.getString("salary", "工资范围").equals(item.getValue())
					&& !"不限".equals(item.getValue())) {
				button.setBackgroundResource(R.drawable.shape_fillet_full_2);
				button.setTextColor(activity.getResources().getColor(
						R.color.color_white_ffffff));
			}

			LogUtil.e("item.getValue()", item.getValue() + item.getCode());
			view.addView(button);

			// 添加分割线
			TextView v = new TextView(activity);
			v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 1));
			v.setBackgroundColor(activity.getResources().getColor(
					R.color.color_gray_dcdcdc));
			view.addView(v);

			// Replaces the listener set in mkButton, so taps here bypass the class onClick and its
			// fireChanged call.
			button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					popupWindowBuilder.dismiss();
					// Sets the caller's arrow button back to its down image when a choice is made.
					buttonimg
							.setBackgroundResource(R.drawable.search_triangle_down_light);
					if (onFilterConditionSelectedListener != null) {
						onFilterConditionSelectedListener
								.onFilterConditionSelected(button.getItem());
						LogUtil.e("TAG===", "==============" + button.getItem().getCode()+"======="+button.getItem().getValue());
					}
					if (obtListener != null) {
						// The refresh callback receives the item's display value, not its tagged
						// code.
						obtListener.onRefresh(button.getItem().getValue());
					}
				}
			});

		}
	}

	public interface OnRefreshBtListener {
		public void onRefresh(String tag);
	}
	
	public interface OnFilterConditionSelectedListener {
		public void onFilterConditionSelected(QueryCondition.Item item);
	}

	public interface OnDismissBtListener {
		public void onDismiss();
	}
}
