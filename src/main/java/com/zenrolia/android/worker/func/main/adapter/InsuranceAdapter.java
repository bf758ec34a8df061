/*
 * Binds insurance rows into the six text views of adpt_insurance_list; each row is a Map read by
 * fixed keys. The views show holder name, insurance name, company, amount, term in years and date.
 * update replaces the list and redraws, and clear adopts the given list and empties it. add
 * appends without notifying, so update() must follow it.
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

public class InsuranceAdapter extends BaseAdapter {
	private static final String TAG = "PaymentDetailsListViewAdapter";
	private List<Map<String, Object>> employerList;
	private EmployerListItemViewHolder viewHolder;
	private Context context;

	public InsuranceAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return this.employerList == null ? 0 : this.employerList.size();
	}

	@Override
	public Object getItem(int position) {
		return this.employerList == null ? null : this.employerList
				.get(position);
	}

	@Override
	public long getItemId(int position) {
		return this.employerList == null ? 0 : this.employerList.isEmpty() ? 0
				: this.employerList.get(position).hashCode();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		viewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(this.context).inflate(
					R.layout.adpt_insurance_list, parent, false);
			viewHolder = new EmployerListItemViewHolder();
			viewHolder.t1 = (TextView) convertView.findViewById(R.id.t1);
			viewHolder.t2 = (TextView) convertView.findViewById(R.id.t2);
			viewHolder.t3 = (TextView) convertView.findViewById(R.id.t3);
			viewHolder.t4 = (TextView) convertView.findViewById(R.id.t4);
			viewHolder.t5 = (TextView) convertView.findViewById(R.id.t5);
			viewHolder.t6 = (TextView) convertView.findViewById(R.id.t6);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (EmployerListItemViewHolder) convertView.getTag();
		}
		updateViewHolder(viewHolder,
				(Map<String, Object>) this.getItem(position));
		return convertView;
	}

	/**
	 * 填充view
	 * 
	 * @param viewHolder
	 * @param data
	 */
	private void updateViewHolder(EmployerListItemViewHolder viewHolder,
			final Map<String, Object> data) {
		// 姓名
		String t1 = (String) (data.get("XINGMING") == null ? ""
				: data.get("XINGMING"));
		// 险种名称
		String t2 = (String) (data.get("BAOXIANMINGCHENG") == null ? ""
				: data.get("BAOXIANMINGCHENG"));
		// 保险公司
		String t3 = (String) (data.get("BAOXIANGONGSI") == null ? ""
				: data.get("BAOXIANGONGSI"));
		// 保险金额
		String t4 = (data.get("BAOXIANJINE") == null ? "" : data.get("BAOXIANJINE"))
				+ "元";
		// 保险期限
		String t5 = (data.get("BAOXIANQIXIAN") == null ? "" : data
				.get("BAOXIANQIXIAN")).toString();
		// The term is cut at its first dot and suffixed with 年, so a Double 3.0, rendered as
		// "3.0", becomes "3年". A missing term stays empty.
		if (!"".equals(t5)) {
			t5 = t5.split("\\.")[0] + "年";
		}
		// 时间
		String t6 = (String) (data.get("SHIJIAN") == null ? "" : data
				.get("SHIJIAN"));
		// A present SHIJIAN value keeps only its first 10 characters, the date part of a
		// timestamp. It must be at least that long or substring throws.
		if (!"".equals(t6)) {
			t6 = t6.substring(0, 10);
		}

		// The amount line appends 元 to the raw value, so a Double 5000.0 shows "5000.0元" and a
		// missing amount shows only "元".
		viewHolder.t1.setText(t1);
		viewHolder.t2.setText(t2);
		viewHolder.t3.setText(t3);
		viewHolder.t4.setText(t4);
		viewHolder.t5.setText(t5);
		viewHolder.t6.setText(t6);
	}

	/**
	 * 刷新
	 * 
	 * @param data
	 */
	public void update(List<Map<String, Object>> data) {
		this.employerList = data;
		update();
	}
	/**
	 * The caller's list becomes the backing list and is emptied in place before the redraw.
	 */
	public void clear(List<Map<String, Object>> data) {
		this.employerList = data;
		data.clear();
		update();
	}

	/**
	 * 添加
	 * 
	 * @param data
	 */
	public void add(List<Map<String, Object>> data) {
		// A first add adopts the caller's list object; later adds append into it without
		// redrawing.
		if (this.employerList == null) {
			this.employerList = data;
		} else {
			this.employerList.addAll(data);
		}
	}

	/**
	 * 更新
	 */
	public void update() {
		notifyDataSetChanged();
	}

}
