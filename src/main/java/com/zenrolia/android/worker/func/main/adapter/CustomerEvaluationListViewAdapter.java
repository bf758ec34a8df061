/*
 * Shows customer reviews, one row per map, with the review text, its date, a phone line prefixed
 * 用户 and a star rating taken from PINGJUNFEN. getView reuses the holder stored in each row's tag
 * and binds it through updateViewHolder. update swaps in a new list and refreshes the view. clear
 * empties the given list and shows it. add appends rows without refreshing, so callers follow it
 * with update().
 */
package com.zenrolia.android.worker.func.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zenrolia.android.worker.R;
import com.zenrolia.android.worker.inf.util.LogUtil;

import java.util.List;
import java.util.Map;

/**
 * 用户评价
 * 
 */
public class CustomerEvaluationListViewAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, Object>> employerList;
	private EmployerListItemViewHolder viewHolder;

	public CustomerEvaluationListViewAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return employerList == null ? 0 : employerList.size();
	}

	@Override
	public Object getItem(int position) {
		return employerList == null ? null : employerList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return employerList != null && !employerList.isEmpty() ? employerList
				.get(position).hashCode() : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// The holder field is reset and reassigned on every call, and it is only used within that
		// call.
		viewHolder = null;
		if (convertView == null) {
			// Inflating against parent with attachToRoot false gives the row the parent's layout
			// params without adding it to the parent yet.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adpt_customer_evaluation_list, parent, false);
			viewHolder = new EmployerListItemViewHolder();
			viewHolder.customer_evaluation_content = (TextView) convertView
					.findViewById(R.id.customer_evaluation_content);
			viewHolder.customer_evaluation_date = (TextView) convertView
					.findViewById(R.id.customer_evaluation_date);
			viewHolder.customer_evaluation_phone = (TextView) convertView
					.findViewById(R.id.customer_evaluation_phone);
			viewHolder.customer_evaluation_ratingbar = (RatingBar) convertView
					.findViewById(R.id.customer_evaluation_ratingbar);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (EmployerListItemViewHolder) convertView.getTag();
		}

		updateViewHolder(viewHolder, (Map<String, Object>) getItem(position));

		return convertView;
	}

	private void updateViewHolder(EmployerListItemViewHolder viewHolder,
			Map<String, Object> data) {
		// NEIRONG, UPDATED_ON and SHOUJIHAO must be Strings when present; missing ones become
		// empty text.
		String evaluation = (String) (data.get("NEIRONG") == null ? ""
				: data.get("NEIRONG"));
		String date = (String) (data.get("UPDATED_ON") == null ? ""
				: data.get("UPDATED_ON"));
		String phone = (String) (data.get("SHOUJIHAO") == null ? "" : data
				.get("SHOUJIHAO"));
		// PINGJUNFEN must be a Double; a missing score shows 0 stars, and a score of 4.5 becomes
		// setRating(4.5f).
		Double ratingbarNum = (Double) (data.get("PINGJUNFEN") == null ? 0.0
				: data.get("PINGJUNFEN"));
		LogUtil.e("PINGJUNFEN", "====" + data.get("PINGJUNFEN"));
		viewHolder.customer_evaluation_content.setText(evaluation);
		viewHolder.customer_evaluation_date.setText(date);
		viewHolder.customer_evaluation_phone.setText("用户" + phone);
		viewHolder.customer_evaluation_ratingbar.setRating(ratingbarNum
				.floatValue());
	}

	public void update(List<Map<String, Object>> data) {
		this.employerList = data;
		update();
	}

	/**
	 * The given list is adopted and then emptied, so the caller's list and the adapter's list
	 * become the same empty list; a null argument throws.
	 */
	public void clear(List<Map<String, Object>> data) {
		this.employerList = data;
		data.clear();
		update();
	}

	/**
	 * notifyDataSetChanged is not called here, so the new rows appear only after update() or
	 * another refresh.
	 */
	public void add(List<Map<String, Object>> data) {
		if (employerList == null) {
			employerList = data;
		} else {
			employerList.addAll(data);
		}
	}

	public void update() {
		notifyDataSetChanged();
	}

}
