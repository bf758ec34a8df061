/*
 * Binds expected-return rows, each a Map read by fixed keys, into rows of adpt_expected_return.
 * The holder's t1 to t6 views get the period, amount, id, percentage, term and expected cashback.
 * update replaces the list and redraws. add only appends, so a caller must call update()
 * afterwards for new rows to appear. clear adopts the given list and then empties it.
 */
package com.zenrolia.android.worker.func.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenrolia.android.worker.R;
import com.zenrolia.android.worker.inf.util.LogUtil;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

/**
 * 预计返还adapter
 * 
 */
public class ExpectedReturnListViewAdapter extends BaseAdapter {
	private static final String TAG = "ExpectedReturnListViewAdapter";
	private List<Map<String, Object>> employerList;
	private EmployerListItemViewHolder viewHolder;
	private Context context;

	public ExpectedReturnListViewAdapter(Context context) {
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
					R.layout.adpt_expected_return, parent, false);
			viewHolder = new EmployerListItemViewHolder();
			viewHolder.t1 = (TextView) convertView.findViewById(R.id.time);
			viewHolder.t2 = (TextView) convertView.findViewById(R.id.money);
			viewHolder.t3 = (TextView) convertView.findViewById(R.id.id);
			viewHolder.t4 = (TextView) convertView.findViewById(R.id.t11);
			viewHolder.t5 = (TextView) convertView.findViewById(R.id.t22);
			viewHolder.t6 = (TextView) convertView.findViewById(R.id.t33);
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
		// KAISHISHIJIAN and JIESHUSHIJIAN default to empty strings and are later joined with "~";
		// present values must be Strings.
		String t1 = (String) (data.get("KAISHISHIJIAN") == null?"":data
				.get("KAISHISHIJIAN"));
		String t2 = (String) (data.get("JIESHUSHIJIAN") == null?"":data
				.get("JIESHUSHIJIAN"));
		
		// ID, JINE, YUQIFANXIAN and QIXIAN must all be present Numbers, because
		// DecimalFormat.format rejects null. Each is rounded half-even to a whole number.
		String id = new DecimalFormat("0").format(data.get("ID"));
		String t4 = new DecimalFormat("0").format(data.get("JINE"));
		// FANXIANBILI must be a Double holding a fraction, which is shown as a whole percentage:
		// 0.125 gives 12.5, which rounds half-even to "12".
		double fanxianbili = (Double) data.get("FANXIANBILI");
		String t5 = new DecimalFormat("0").format(100 * fanxianbili);
		String t6 = new DecimalFormat("0").format(data.get("YUQIFANXIAN"));
		String qixian = new DecimalFormat("0").format(data.get("QIXIAN"));

		viewHolder.t3.setText("编号：" + id);
		viewHolder.t1.setText("返现日期："+t1+"~"+t2);
		viewHolder.t2.setText("金额："+t4 + "元");
		viewHolder.t4.setText(t5);
		viewHolder.t5.setText(qixian);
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
	 * The list passed in becomes the backing list and is then cleared, so the caller's own list is
	 * emptied too before the redraw.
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
		LogUtil.i("TAG", "data==========1======="+data.size());
		// A first call adopts the caller's list object and later calls append into it. Nothing is
		// redrawn until update() is called.
		if (this.employerList == null) {
			this.employerList = data;
		} else {
			this.employerList.addAll(data);
		}
		LogUtil.i("TAG", "data===========2======"+data.size());
	}

	/**
	 * 更新
	 */
	public void update() {
		notifyDataSetChanged();
	}

}
