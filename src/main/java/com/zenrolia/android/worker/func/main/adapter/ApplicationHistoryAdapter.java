/*
 * Binds a list of string-keyed maps to rows of the adpt_application_history layout, with one title
 * per row. Callers supply the list through update, clear or add. getView inflates a row only when
 * no recycled view is passed in, caches its TextView in an EmployerListItemViewHolder stored as
 * the view's tag, and fills it from the map at that position.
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

public class ApplicationHistoryAdapter extends BaseAdapter {
	 private Context context = null;
	 private List<Map<String, Object>> employerList;
	 private static final String TAG = "ApplicationHistoryAdapter";
	 private EmployerListItemViewHolder viewHolder = null;
	 
	 public ApplicationHistoryAdapter(Context context) {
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
		return employerList == null || employerList.isEmpty() ? 0 : employerList
				.get(position).hashCode();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		viewHolder = null;
		Map<String, Object> got = null;
		// A recycled convertView already carries its holder as the tag, so only new rows pay for
		// inflate and findViewById.
		if(convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adpt_application_history, parent, false);
			viewHolder = new EmployerListItemViewHolder();
			
			viewHolder.nl_title = (TextView) convertView.findViewById(R.id.ah_tittle);
			
			convertView.setTag(viewHolder);
			
		}else{
			viewHolder = (EmployerListItemViewHolder) convertView.getTag();
		}
		
		got = (Map<String, Object>) getItem(position);
		updateViewHolder(viewHolder, got);
		return convertView;
	}
	
	private void updateViewHolder(EmployerListItemViewHolder viewHolder, Map<String,Object> data){
		// A null JIGOUMINGCHENG shows a fixed placeholder title; any other value is cast to
		// String.
		String tittle=(String) (data.get("JIGOUMINGCHENG")==null? "暂无培训机构名称":data.get("JIGOUMINGCHENG"));
		viewHolder.nl_title.setText(tittle);
	}
	
	public void update(List<Map<String, Object>> recoList) {
		this.employerList = recoList;
		update();
	}
	/**
	 * The adapter keeps recoList itself as its data, so clearing it also empties the adapter and
	 * the count drops to 0 before the refresh.
	 */
	public void clear(List<Map<String, Object>> recoList) {
		this.employerList = recoList;
		recoList.clear();
		update();
	}

	/**
	 * Appends without notifying, so update() must be called afterwards to redraw. When no list was
	 * held yet, recoList itself becomes the backing list.
	 */
	public void add(List<Map<String, Object>> recoList) {
		if (employerList == null) {
			employerList = recoList;
		} else {
			employerList.addAll(recoList);
		}
	}
	
	public void update() {
		notifyDataSetChanged();
	}

}
