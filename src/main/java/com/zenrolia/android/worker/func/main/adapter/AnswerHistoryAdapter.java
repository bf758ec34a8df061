/*
 * Binds answer-history records to rows showing a date, a correct count and a wrong count. Each
 * record is a map whose counts must be Double objects. updateViewHolder formats them as whole
 * numbers, or shows "无" when a count is absent. Unlike the other list adapters, add also notifies
 * the view, so appended rows appear at once.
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

public class AnswerHistoryAdapter extends BaseAdapter implements View.OnClickListener {
	private Context context;
	private List<Map<String, Object>> employerList;
	private EmployerListItemViewHolder viewHolder;
	public AnswerHistoryAdapter(Context context) {
		this.context = context;
	}
	@Override
	public int getCount() {
		// A null list shows no rows. hasData reports whether any list has been set.
		return employerList == null ? 0 : employerList.size();
	}

	@Override
	public Object getItem(int position) {
		return employerList == null ? null : employerList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return employerList == null || employerList.isEmpty() ? 0
				: employerList.get(position).hashCode();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The shared viewHolder field is reset and then rebound for each row.
		viewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adpt_answerhistoty_item, parent, false);
			viewHolder = new EmployerListItemViewHolder();
			
			viewHolder.answer_time= (TextView) convertView.findViewById(R.id.answer_time);//答题日期
			viewHolder.daduishu = (TextView) convertView.findViewById(R.id.daduishu);//答对数
			viewHolder.dacuoshu = (TextView) convertView.findViewById(R.id.dacuoshu);//答错数
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (EmployerListItemViewHolder) convertView.getTag();
		}
		final Map<String, Object> employerMap = (Map<String, Object>) getItem(position);

		updateViewHolder(viewHolder, employerMap);

		return convertView;
	}
	private void updateViewHolder(EmployerListItemViewHolder viewHolder,
			Map<String, Object> employerMap) {

		
		String tiaoshu2 = (String) employerMap.get("DATIRIQI");
		viewHolder.answer_time.setText(tiaoshu2 == null ? "" : (String) employerMap.get("DATIRIQI"));
		
		String base_title;
		// The cast requires a Double. Any other number type in the map throws a
		// ClassCastException.
		Double base_TITLE =  (Double) employerMap.get("DADUISHU");
		if(base_TITLE==null){
			base_title="无";
		}else{
			// Pattern "0" drops the decimals with DecimalFormat's default half-even rounding, so
			// 7.0 shows "7" and 2.5 shows "2".
			DecimalFormat df=new DecimalFormat("0");
			base_title = df.format(base_TITLE);
		}
		viewHolder.daduishu.setText(base_title);
		
		
		String base_titles;
		Double bases_TITLE =  (Double) employerMap.get("DACUOSHU");
		if(bases_TITLE==null){
			base_titles="无";
		}else{
			DecimalFormat df=new DecimalFormat("0");
			base_titles = df.format(bases_TITLE);
		}
		viewHolder.dacuoshu.setText(base_titles);

		
	}

	@Override
	public void onClick(View v) {
	
	}
	private int strlastIndexOf(String string) {
		return 0;
	}
	public void update(List<Map<String, Object>> employerList) {
		this.employerList = employerList;

		notifyDataSetChanged();
	}
	/**
	 * Appends to the current list, or adopts the given list when none is set, and then refreshes
	 * the rows.
	 */
	public void add(List<Map<String, Object>> data) {
		if (this.employerList == null) {
			this.employerList = data;
		} else {
			this.employerList.addAll(data);
		}
		notifyDataSetChanged();
	}
	public void update() {
		notifyDataSetChanged();
	}
	public boolean hasData() {
		// True as soon as a list is set, even if that list is empty.
		return employerList != null ? true : false;
	}


	
	
}
