/*
 * Lists luggage records in a list view, one row per string-keyed map, showing NAME, the ID and the
 * number of days stored. Rows are recycled through a holder kept in the view tag, and each bind
 * rewrites all three text views from the map at that position. update replaces the list and
 * redraws, and clear empties the list it is given and shows it. add only merges data and leaves
 * the redraw to a later update() call.
 */
package com.zenrolia.android.worker.func.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenrolia.android.worker.R;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

public class LuggageListViewAdapter extends BaseAdapter {
	private static final String TAG = "LuggageListViewAdapter";
	private Context context;
	private List<Map<String, Object>> employerList;
	private EmployerListItemViewHolder viewHolder;

	public LuggageListViewAdapter(Context context) {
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
		return employerList == null || employerList.isEmpty() ? 0 : employerList.get(position).hashCode();
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		viewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adpt_luggage_list, parent, false);
			viewHolder = new EmployerListItemViewHolder();
			viewHolder.t1 = (TextView) convertView.findViewById(R.id.tv1);
			viewHolder.t2 = (TextView) convertView.findViewById(R.id.tv3);
			viewHolder.t3 = (TextView)convertView.findViewById(R.id.tv4);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (EmployerListItemViewHolder) convertView.getTag();
		}
		updateViewHolder(viewHolder, (Map<String, Object>) getItem(position));
		return convertView;
	}
	private void updateViewHolder(EmployerListItemViewHolder viewHolder, Map<String, Object> data) {
		String name = (String) data.get("NAME") == null ? "" : (String) data.get("NAME");
		// ID and YICUNFANGTIANSHU must be Double or null. The "0" pattern drops the fraction, so a
		// stored time of 3.0 renders "保存3天", and a missing one renders "保存天".
		Double id = (Double) data.get("ID");
		Double time = (Double) data.get("YICUNFANGTIANSHU");
			String ids = id == null ? "" : (new DecimalFormat("0")).format(id);
			String times = time == null ? "" : (new DecimalFormat("0")).format(time);
		viewHolder.t1.setText(name);
		viewHolder.t2.setText(ids);
		viewHolder.t3.setText("保存"+times+"天");
	}
	public void update(List<Map<String, Object>> data) {
		this.employerList = data;
		update();
	}	
	/**
	 * The passed list becomes the adapter's list and is then emptied in place, so the caller's
	 * reference is cleared too.
	 */
	public void clear(List<Map<String, Object>> data) {
		this.employerList = data;
		data.clear();
		update();
	}
	/**
	 * Does not call notifyDataSetChanged; call update() afterwards to make appended rows appear.
	 */
	public void add(List<Map<String, Object>> data) {
		if (this.employerList == null) {
			this.employerList = data;
		} else {
			this.employerList.addAll(data);
		}
	}
	public void update() {
		notifyDataSetChanged();
	}
}
