/*
 * Shows QueryCondition.Item values as text cells in a grid. A null value is shown as a
 * placeholder, and each bound item is logged. The held list can be replaced with update(list) or
 * extended with add(list). Both calls refresh the grid at once, and update() refreshes after the
 * caller changes the held list in place.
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
import com.zenrolia.android.worker.inf.util.LogUtil;

import java.util.ArrayList;

public class NearbyGridViewAdapter extends BaseAdapter implements View.OnClickListener{

	// 数据
	private ArrayList<QueryCondition.Item> employerList;
	// 上下文
	private Context context;

	private int pos;

	/**
	 * 构造
	 */
	public NearbyGridViewAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Keeps the caller's list itself, so later changes the caller makes appear after the next
	 * refresh.
	 */
	public NearbyGridViewAdapter( Context context, ArrayList<QueryCondition.Item> employerList) {
		this.context = context;
		this.employerList = employerList;
	}

	public int getCount() {
		return employerList == null ? 0 : employerList.size();
	}

	public Object getItem(int position) {
		return employerList == null ? null : employerList.get(position);
	}

	public long getItemId(int position) {
		return employerList == null || employerList.isEmpty() ? 0 : employerList.get(position).hashCode();
	}

	public View getView( final int position, View convertView, ViewGroup parent) {
		EmployerListItemViewHolder viewHolder = null;
		if (convertView == null) {
			// 记下新建条目时的position
			pos = position;
			convertView = LayoutInflater.from(context).inflate(R.layout.adpt_neaby_gridview, null);
			viewHolder = new EmployerListItemViewHolder();

			viewHolder.selector_city = (TextView) convertView.findViewById(R.id.selector_city);
			
			convertView.setTag(viewHolder);
		} else
			viewHolder = (EmployerListItemViewHolder) convertView.getTag();

		// The list is read directly. It is non-null here because getCount is 0 when the list is
		// null.
		updateViewHolder(viewHolder, employerList.get( position));

		return convertView;
	}

	/**
	 * 
	 * 初始化数据
	 * */
	private void updateViewHolder( final EmployerListItemViewHolder viewHolder, final QueryCondition.Item data) {
		// A null value shows the placeholder text instead of leaving the cell empty.
		viewHolder.selector_city.setText( data.getValue() == null ? "城市null" : data.getValue());
		// Logs each bind at error level, with the item's value and code.
		LogUtil.e("getValue", "============" + data.getValue() + "======getCode======" + data.getCode());
	}

	public void update( ArrayList<QueryCondition.Item> employerList) {
		// Swaps the reference and does not copy, so passing null empties the grid.
		this.employerList = employerList;
		notifyDataSetChanged();
	}

	public void add( ArrayList<QueryCondition.Item> employerList) {
		// The first call adopts the passed list itself, and later calls copy elements into it.
		// After add(a) then add(b), list a holds a's items followed by b's.
		if (this.employerList == null)
			this.employerList = employerList;
		else
			this.employerList.addAll(employerList);
		notifyDataSetChanged();
	}

	/**
	 * Use this after changing the held list in place, so the grid redraws.
	 */
	public void update() {
		notifyDataSetChanged();
	}

	public boolean hasData() {
		// Returns true for any non-null list, even an empty one.
		return employerList == null ? false : true;
	}

	@Override
	public void onClick(View v) {
		
	}

}
