/*
 * Feeds a list view with withdrawal-history rows, each a map holding an id, an amount, request and
 * processing times, and a status. The list given to update, add or clear is kept by reference.
 * getView recycles rows through an EmployerListItemViewHolder tag, then updateViewHolder formats
 * the fields and colours the status text. It colours the three bands through setBackGround, which
 * reads the viewHolder field rather than a parameter.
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
 * 提现历史adapter
 */
public class WithdrawHistoryListViewAdapter extends BaseAdapter {
	private Context context;
	/**
	 * getView sets this just before updateViewHolder runs. setBackGround reads this field, so it
	 * must point at the row being bound whenever setBackGround is called.
	 */
	private EmployerListItemViewHolder viewHolder;

	public WithdrawHistoryListViewAdapter(Context context) {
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
					R.layout.adpt_withdraw_history_item, parent, false);
			viewHolder = new EmployerListItemViewHolder();
			viewHolder.t1=(TextView)convertView.findViewById(R.id.withdraw_cash_history_id);
			viewHolder.withdraw_cash_amount=(TextView)convertView.findViewById(R.id.withdraw_cash_amount);
			viewHolder.withdraw_cash_application_time=(TextView)convertView.findViewById(R.id.withdraw_cash_application_time);
			viewHolder.withdraw_cash_processing_time=(TextView)convertView.findViewById(R.id.withdraw_cash_processing_time);
			viewHolder.withdraw_cash_history_state=(TextView)convertView.findViewById(R.id.withdraw_cash_history_state);
			viewHolder.withdraw_cash1=(TextView)convertView.findViewById(R.id.withdraw_cash1);
			viewHolder.withdraw_cash2=(TextView)convertView.findViewById(R.id.withdraw_cash2);
			viewHolder.withdraw_cash3=(TextView)convertView.findViewById(R.id.withdraw_cash3);
			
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
	private void updateViewHolder(
			final EmployerListItemViewHolder viewHolder, Map<String, Object> employer) {
		String CREATED_ON=(String)(employer.get("CREATED_ON")==null?"":employer.get("CREATED_ON"));
		String UPDATED_ON=(String)(employer.get("UPDATED_ON")==null?"":employer.get("UPDATED_ON"));
		String ZHUANGTAI=(String)(employer.get("ZHUANGTAI")==null?"":employer.get("ZHUANGTAI"));
		// The amount goes through String.valueOf, so a Double 100.0 shows as 100.0元 and a missing
		// amount shows as 0元.
		String JINE=String.valueOf(employer.get("JINE")==null?0:employer.get("JINE"));
		// DecimalFormat with pattern 0 drops the fraction of a numeric id, so 1024.0 becomes 1024.
		// A missing id shows 0. A non-Number value makes format throw IllegalArgumentException.
		String ID=new DecimalFormat("0").format(employer.get("ID")==null?0:employer.get("ID"));
		
		viewHolder.t1.setText("提现编号:"+ID);
		viewHolder.withdraw_cash_amount.setText(JINE+"元");
		viewHolder.withdraw_cash_application_time.setText(CREATED_ON+"");
		viewHolder.withdraw_cash_processing_time.setText(UPDATED_ON+"");
		// Paid-out rows get gray bands and gray status text, and pending rows get green bands and
		// green text. Any other status text sets no colours here.
		if (("已发放".equals(ZHUANGTAI))) {
			setBackGround(2);
			viewHolder.withdraw_cash_history_state
					.setTextColor(context.getResources().getColor(
							R.color.color_gray_999999));
		}else if("未发放".equals(ZHUANGTAI)){
			setBackGround(1);
			viewHolder.withdraw_cash_history_state.setTextColor(context
					.getResources().getColor(R.color.color_green_12b37d));
		}
		viewHolder.withdraw_cash_history_state.setText(ZHUANGTAI+"");
	}
	/**
	 * 设置不同颜色背景
	 * @param i 1 未发放（绿色），2 已发放（灰色）
	 */
	private void setBackGround(int i){
		// 1 paints all three bands green and 2 paints them light gray; any other value changes
		// nothing.
		if(i==1){
			viewHolder.withdraw_cash1.setBackgroundColor(context.getResources()
					.getColor(R.color.color_green_12b37d));
			viewHolder.withdraw_cash2.setBackgroundColor(context.getResources()
					.getColor(R.color.color_green_12b37d));
			viewHolder.withdraw_cash3.setBackgroundColor(context.getResources()
					.getColor(R.color.color_green_12b37d));
		}else if(i==2){
			viewHolder.withdraw_cash1.setBackgroundColor(context.getResources()
					.getColor(R.color.color_gray_bbbbbb));
			viewHolder.withdraw_cash2.setBackgroundColor(context.getResources()
					.getColor(R.color.color_gray_bbbbbb));
			viewHolder.withdraw_cash3.setBackgroundColor(context.getResources()
					.getColor(R.color.color_gray_bbbbbb));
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
	public void add(List<Map<String, Object>> employerList){
		// No refresh happens here, so call update() after add. The first call keeps the given list
		// itself; later calls append its items to the stored list.
		if(this.employerList == null ){
			this.employerList = employerList;
		}else{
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
