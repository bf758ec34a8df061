/*
 * Shows an income and expense history: each adpt_aunt_profit row gets a date and a signed, colored
 * amount from one map in the backing list. getView reuses recycled rows through the
 * EmployerListItemViewHolder tag and hands the holder and its map to updateViewHolder. update,
 * clear and add replace, empty or extend the list, and update() triggers the redraw.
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

public class AuntProfitListViewAdapter extends BaseAdapter {

	private Context context = null;
	private List<Map<String, Object>> employerList;
	private EmployerListItemViewHolder viewHolder = null;
	
	public AuntProfitListViewAdapter(Context context) {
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
		Map<String, Object> got = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adpt_aunt_profit, parent, false);
			viewHolder = new EmployerListItemViewHolder();
			
			viewHolder.salary_history_time = (TextView) convertView.findViewById(R.id.salary_history_time);
			viewHolder.salary_history_money = (TextView) convertView.findViewById(R.id.salary_history_money);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (EmployerListItemViewHolder) convertView.getTag();
		}

		got = (Map<String, Object>) getItem(position);
		updateViewHolder(viewHolder, got);
		return convertView;
	}
	
	// 更新或加载收支数据
	private void updateViewHolder(EmployerListItemViewHolder viewHolder, Map<String,Object> data) {
		// A missing CREATED_ON becomes an empty string. A value of 10 or more characters keeps
		// only characters 0 to 9, so a 19-character timestamp is cut to its first 10. Shorter
		// values pass through unchanged.
		String salary_time = (String) (data.get("CREATED_ON") == null ? "" : data.get("CREATED_ON"));
		if (salary_time.length() >= 10) {
			salary_time = salary_time.substring(0, 10);
		}
		// BIANDONG is printed with exactly four decimals, e.g. 12.5 becomes "12.5000".
		String salary_money = new DecimalFormat("0.0000").format(data.get("BIANDONG"));
		String zhichu_shouru = (String) (data.get("SHOUZHI") == null? "":data.get("SHOUZHI"));
		// A "收入" row is green with a leading plus. A "支出" row is orange with no sign added, so any
		// minus comes from BIANDONG itself. Any other SHOUZHI value leaves the money view's text
		// and color as the view already had them.
		if("收入".equals(zhichu_shouru)){	
			viewHolder.salary_history_money.setTextColor(context.getResources().getColor(R.color.color_green_12b37d));
			viewHolder.salary_history_money.setText("+"+salary_money + "元");
		}
		else if("支出".equals(zhichu_shouru)){	
			viewHolder.salary_history_money.setTextColor(context.getResources().getColor(R.color.color_orange_fe7019));
			viewHolder.salary_history_money.setText(salary_money + "元");;
		}
		viewHolder.salary_history_time.setText(salary_time);
	}
	
	public void update(List<Map<String, Object>> recoList) {
		this.employerList = recoList;
		update();
	}
	
	/**
	 * recoList becomes the adapter's own list before it is cleared, so the adapter shows zero rows
	 * after the refresh.
	 */
	public void clear(List<Map<String, Object>> recoList) {
		this.employerList = recoList;
		recoList.clear();
		update();
	}

	/**
	 * Does not notify; call update() after adding. With no list set yet, recoList itself is
	 * adopted as the backing list.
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
