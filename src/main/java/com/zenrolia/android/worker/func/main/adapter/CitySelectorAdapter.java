/*
 * Shows cities as rows, each with its ID as a whole number, a picture loaded from
 * CHENGSHITUPIANURL and a store label built from DISPLAY. getView reuses each row's holder and
 * binds it through updateViewHolder. The binding tags the image view with the URL, so an image
 * result that arrives for a city the row no longer shows is dropped.
 */
package com.zenrolia.android.worker.func.main.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrolia.android.worker.R;
import com.zenrolia.android.worker.inf.data.DownImage;
import com.zenrolia.android.worker.inf.data.DownImage.ImageCallBack;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

/**
 * 全国城市选择
 * 
 */
public class CitySelectorAdapter extends BaseAdapter implements OnClickListener {

	private Context context; // 上下文对象
	
	private int resID;

	private List<Map<String, Object>> citySelectorList; // 城市数据

	private String image;

	/**
	 * This constructor leaves the list null, so getCount reports 0 rows.
	 */
	public CitySelectorAdapter(Context context) {
		this.context = context;
	}

	/**
	 * The caller's list itself is kept, so changes the caller makes to it show after
	 * notifyDataSetChanged.
	 */
	public CitySelectorAdapter(Context context,
			List<Map<String, Object>> citySelectorList) {
		super();
		this.context = context;
		this.citySelectorList = citySelectorList;
	}

	@Override
	public int getCount() {
		return citySelectorList == null ? 0 : citySelectorList.size();
	}

	@Override
	public Object getItem(int position) {
		return citySelectorList == null ? null : citySelectorList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return citySelectorList != null && !citySelectorList.isEmpty() ? citySelectorList
				.get(position).hashCode() : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final EmployerListItemViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adpt_city_selector, null);
			viewHolder = new EmployerListItemViewHolder();
			viewHolder.city_selector_code = (TextView) convertView
					.findViewById(R.id.city_selector_code);
			viewHolder.city_selector_image = (ImageView) convertView
					.findViewById(R.id.city_selector_image);
			viewHolder.city_selector_store = (TextView) convertView
					.findViewById(R.id.city_selector_store);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (EmployerListItemViewHolder) convertView.getTag();
		}
		updateViewHolder(viewHolder, (Map<String, Object>) getItem(position));
		return convertView;
	}

	/**
	 * 绑定数据
	 * 
	 * @param viewHolder
	 * @param data
	 */
	private void updateViewHolder(final EmployerListItemViewHolder viewHolder,
			Map<String, Object> data) {
		// ID must be a Double. Formatting with the pattern 0 gives a whole-number string that
		// parseInt reads, e.g. 12.0 gives "12" and then 12. A missing ID makes format throw.
		Double id = (Double) data.get("ID");
		int iid = Integer.parseInt(new DecimalFormat("0").format(id));
		viewHolder.city_selector_code.setText(iid + "");
		// The image field is overwritten on every bind, so the final copy url is the value the
		// callback compares against.
		image = (String) data.get("CHENGSHITUPIANURL");
		final String url = image;
		// The callback compares the tag by reference, so only this exact String instance counts as
		// a match. Clearing the drawable first keeps a recycled row from showing the previous
		// city's picture until the new one is set.
		viewHolder.city_selector_image.setTag(url);
		viewHolder.city_selector_image.setImageDrawable(null);
		DownImage downImage = new DownImage(image);
		downImage.loadImage(new ImageCallBack() {

			@Override
			public void getDrawable(Drawable drawable) {
				// Only apply the drawable if the row is still bound to this URL.
				if (viewHolder.city_selector_image.getTag() == url) {
					viewHolder.city_selector_image.setImageDrawable(drawable);
				}
			}

		});
		// A missing DISPLAY shows Unknown; any other value is written by string concatenation with
		// 门店 appended.
		viewHolder.city_selector_store
				.setText(data.get("DISPLAY") == null ? "Unknown" : data.get(
						"DISPLAY") + "门店");
	}

	@Override
	public void onClick(View v) {
	}
}
