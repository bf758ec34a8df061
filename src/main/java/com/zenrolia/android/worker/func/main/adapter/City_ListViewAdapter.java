/*
 * List adapter over QueryCondition.Item values. Each row shows the item's value text, and the row
 * id is its position. A null list counts as empty, and each row is inflated once and then
 * relabeled on reuse.
 */
package com.zenrolia.android.worker.func.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenrolia.android.worker.R;
import com.zenrolia.android.worker.inf.data.QueryCondition;

import java.util.List;

/**
 * One row per item of a picker list (cities, work types, skills...), showing the item's value.
 */
public class City_ListViewAdapter extends BaseAdapter {
	private Context context;
	private List<QueryCondition.Item> items;

	public City_ListViewAdapter(Context context, List<QueryCondition.Item> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, so an adapter built before the data arrives shows nothing
		// instead of failing.
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated with attachToRoot false, since the ListView adds the row itself.
			convertView = LayoutInflater.from(context).inflate(R.layout.adpt_city_list, parent, false);
		}
		((TextView) convertView.findViewById(R.id.city_list_item)).setText(items.get(position).getValue());
		return convertView;
	}
}
