/*
 * Adapts a list of maps to two-line rows of the adpt_training_data layout, putting each map's
 * "WENTI" value in the title view and its "DAAN" value in the description view. update(data) swaps
 * in a new list and refreshes. getCount() and isEmpty() treat a null list as empty.
 */
package com.zenrolia.android.worker.func.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenrolia.android.worker.R;

import java.util.List;
import java.util.Map;

public class TrainingDataListViewAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, Object>> trainningDataList;

	public TrainingDataListViewAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return trainningDataList == null ? 0 : trainningDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return trainningDataList == null ? null : trainningDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		Object obj = getItem(position);
		return obj != null ? obj.hashCode() : 0;
	}

	public void update(List<Map<String, Object>> data) {
		this.trainningDataList = data;
		notifyDataSetChanged();
	}

	public void update() {
		notifyDataSetChanged();
	}

	@Override
	public boolean isEmpty() {
		// A null list counts as empty as well as a zero-size one, so the list view can show its
		// empty view before any data arrives.
		return trainningDataList == null || trainningDataList.isEmpty();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TrainingDataListItemViewHolder viewHolder = null;
		if (convertView == null) {
			// Inflated without a parent, so the layout's root layout_* attributes are not applied
			// from the list.
			convertView = LayoutInflater.from(context).inflate(R.layout.adpt_training_data, null);
			viewHolder = new TrainingDataListItemViewHolder();
			viewHolder.setDescriptionView((TextView) convertView.findViewById(R.id.description));
			viewHolder.setTitleView((TextView) convertView.findViewById(R.id.title));
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (TrainingDataListItemViewHolder) convertView.getTag();
		}
		updateViewHolder(viewHolder, trainningDataList.get(position));
		return convertView;
	}


	private void updateViewHolder(TrainingDataListItemViewHolder viewHolder, Map<String, Object> data) {
		// A null map clears both texts; values must be CharSequence or null, otherwise the cast
		// throws.
		viewHolder.getDescriptionView().setText(data != null ? (CharSequence) data.get("DAAN") : null);
		viewHolder.getTitleView().setText(data != null ? (CharSequence) data.get("WENTI") : null);

	}

}
