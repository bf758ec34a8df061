/*
 * Feeds a list view with points-record rows, each a map with a creation time, a name and a numeric
 * score, showing the score signed and coloured by its sign. Data arrives through update, add or
 * clear and is kept by reference. getView recycles rows through an EmployerListItemViewHolder tag,
 * and updateViewHolder fills them.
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

/**
 * 积分记录
 * 
 * 
 */
public class WorryFreeHonestyListViewAdapter extends BaseAdapter {

	private static final String TAG = "WorryFreeHonestyListViewAdapter";
	private Context context;
	private EmployerListItemViewHolder viewHolder;

	public WorryFreeHonestyListViewAdapter(Context context) {
		this.context = context;
	}

	/** 数据源 */
	private List<Map<String, Object>> employerList;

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
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adpt_worry_free_honesty, parent, false);
			viewHolder = new EmployerListItemViewHolder();

			viewHolder.t1 = (TextView) convertView.findViewById(R.id.t1);
			viewHolder.t2 = (TextView) convertView.findViewById(R.id.t2);
			viewHolder.t3 = (TextView) convertView.findViewById(R.id.t3);

			convertView.setTag(viewHolder);
			
		} else {
			viewHolder = (EmployerListItemViewHolder) convertView.getTag();
		}
		updateViewHolder(viewHolder, (Map<String, Object>) getItem(position));

		return convertView;
	}

	/**
	 * 显示与绑定的对象
	 * 
	 * @param viewHolder
	 * @param employer
	 */
	private void updateViewHolder(final EmployerListItemViewHolder viewHolder,
			Map<String, Object> employer) {
		String CREATED_ON = (String) (employer.get("CREATED_ON") == null ? ""
				: employer.get("CREATED_ON"));
		String MINGCHENG = (String) (employer.get("MINGCHENG") == null ? ""
				: employer.get("MINGCHENG"));
		// FENSHU is cast straight to Double with no default, so each row map must carry it as a
		// Double. Pattern 0 formats it without a fraction: 5.0 gives 5 and -3.0 gives -3.
		Double FENSHU = (Double) employer.get("FENSHU");
		String t3=new DecimalFormat("0").format(FENSHU);

		viewHolder.t1.setText(CREATED_ON);
		// Names over 10 characters are cut to their first 9, so an 11-character name shows 9. A
		// name of exactly 10 is shown whole.
		if(MINGCHENG.length()>10){
			viewHolder.t2.setText(MINGCHENG.subSequence(0, 9));
		}else{
			viewHolder.t2.setText(MINGCHENG);
		}
		// Positive scores get a leading plus and orange text, negative ones keep their minus sign
		// and turn green, and zero shows 0 in orange. The formatting rounds, so 0.4 passes the > 0
		// test yet shows as +0.
		if (FENSHU > 0) {
			viewHolder.t3.setText("+"+t3);
			viewHolder.t3.setTextColor(context.getResources().getColor(
					R.color.color_orange_fe7019));
		} else if (FENSHU < 0) {
			viewHolder.t3.setText(t3);
			viewHolder.t3.setTextColor(context.getResources().getColor(
					R.color.color_green_12b37d));
		} else if (FENSHU.doubleValue() == 0) {
			viewHolder.t3.setText(t3);
			viewHolder.t3.setTextColor(context.getResources().getColor(
					R.color.color_orange_fe7019));
		}
	}

	/**
	 * 填充列表
	 * 
	 * @param employerList
	 */
	public void update(List<Map<String, Object>> employerList) {
		this.employerList = employerList;
		update();
	}

	public void clear(List<Map<String, Object>> employerList) {
		this.employerList = employerList;
		// The caller's list is emptied after being stored, so both sides share one empty list.
		employerList.clear();
		update();
	}

	/**
	 * 增加数据
	 * 
	 * @param employerList
	 */
	public void add(List<Map<String, Object>> employerList) {
		// No refresh happens here, so call update() after add. The first call stores the list
		// itself; later calls append to the stored list.
		if (this.employerList == null) {
			this.employerList = employerList;
		} else {
			this.employerList.addAll(employerList);
		}

	}
	/**
	 * 刷新列表
	 */
	public void update() {
		notifyDataSetChanged();
	}
}
