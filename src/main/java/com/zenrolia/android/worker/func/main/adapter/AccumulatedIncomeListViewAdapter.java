/*
 * Binds a list of maps, one per income record, to rows showing a time and an amount. The caller
 * replaces the data with update, empties it with clear or appends with add, and getView fills a
 * recycled row from each map through updateViewHolder. The amount is shown with four decimals only
 * for records whose type is "利息".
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

public class AccumulatedIncomeListViewAdapter extends BaseAdapter {
	private Context context;
	private static final String TAG = "PaymentDetailsListViewAdapter";
	private List<Map<String, Object>> employerList;

	public AccumulatedIncomeListViewAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the view shows no rows until data is supplied.
		return employerList == null ? 0 : employerList.size();
	}

	@Override
	public Object getItem(int position) {
		return employerList == null ? null : employerList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the row map's hashCode, so two rows with equal contents share an id.
		return employerList == null || employerList.isEmpty() ? 0
				: employerList.get(position).hashCode();
	}

	/**
	 * Shared field, overwritten on every getView call. It is only the holder of the row being
	 * bound at that moment.
	 */
	private EmployerListItemViewHolder viewHolder;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		viewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adpt_accumulated_income, parent, false);
			viewHolder = new EmployerListItemViewHolder();
			viewHolder.t1 = (TextView) convertView.findViewById(R.id.time);
			viewHolder.t2 = (TextView) convertView.findViewById(R.id.money);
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
		String t1 =(String) employerMap.get("CREATED_ON");//时间
		// A missing time shows as an empty string.
		t1=t1==null ? "" : (String) employerMap.get("CREATED_ON");//时间
		String  images=(String)employerMap.get("LEIXING");//类型
		images=images==null ?"":(String) employerMap.get("LEIXING");
		DecimalFormat df=new DecimalFormat("0.0000");
		String t2 = "";
		// For "利息" rows, BIANDONG is passed to DecimalFormat.format, which needs a Number. With
		// pattern "0.0000", 1.5 becomes "1.5000". Other types use plain string concatenation, so a
		// missing amount shows as "null".
		if("利息".equals(images)){
			t2 =df.format(employerMap.get("BIANDONG"));//收支金额
		}else{
			t2 =""+ employerMap.get("BIANDONG");
		}
		viewHolder.t1.setText(t1);
		viewHolder.t2.setText(t2);
	}

	public void update(List<Map<String, Object>> employerList) {
		this.employerList = employerList;

		update();
	}
	public void clear(List<Map<String, Object>> employerList) {
		// The caller's list is adopted and then emptied, so the caller's own reference is cleared
		// as well.
		this.employerList = employerList;
		employerList.clear();

		update();
	}
	/**
	 * Appends to the current list, or adopts the given list if none is set. It does not notify, so
	 * update() must be called afterwards for the rows to refresh.
	 */
	public void add(List<Map<String, Object>> data) {
		LogUtil.i("TAG", "data==========1======="+data.size());
		if (this.employerList == null) {
			this.employerList = data;
		} else {
			this.employerList.addAll(data);
		}
		LogUtil.i("TAG", "data===========2======"+data.size());
	}
	public void update() {
		notifyDataSetChanged();
	}

}
