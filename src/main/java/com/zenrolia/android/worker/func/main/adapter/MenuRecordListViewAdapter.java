/*
 * Binds a list of records, each a string-keyed map, to rows showing the CREATED_ON,
 * XUYAOBAOMULEIXING, JIATINGDIZHI, XUYAOFUWUXIANGMU and QIANGDANZHUANGTAI values. Row views are
 * reused through a holder stored as the view tag. getView hands each position's map to
 * updateViewHolder, which rewrites all five text fields so no stale text survives recycling. Data
 * arrives through update, which replaces the list, or add, which appends to it; both trigger a
 * redraw.
 */
package com.zenrolia.android.worker.func.main.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenrolia.android.worker.R;
import com.zenrolia.android.worker.func.common.LoadingDialogFragment;
import com.zenrolia.android.worker.func.main.MainActivity;

import java.util.List;
import java.util.Map;

public class MenuRecordListViewAdapter extends BaseAdapter implements
		android.view.View.OnClickListener {

	private Context context;
	/**
	 * Null until update or add is first called; getCount then returns 0, so getView is not asked
	 * for rows.
	 */
	private List<Map<String, Object>> employerList;
	private EmployerListItemViewHolder viewHolder;
	private MainActivity mainActivity;
	private Map<String, Object> dataMap;
	private String dblId;
	private String flag;
	private String job_info_url_i_p_qiangdan182;

	private Handler handler;
	private LoadingDialogFragment  loadingDialogFragment;
	public MenuRecordListViewAdapter(Context context) {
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
		// Ids are the maps' hash codes, so rows with identical contents get the same id.
		return employerList == null || employerList.isEmpty() ? 0 : employerList.get(position).hashCode();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		viewHolder = null;
		if (convertView == null) {
			// A row is inflated and its five text views looked up only when nothing can be
			// recycled; a recycled row supplies the same holder through its tag.
			convertView = LayoutInflater.from(context).inflate(R.layout.adpt_menu_record, null);
			viewHolder = new EmployerListItemViewHolder();
			viewHolder.xiangmu = (TextView) convertView.findViewById(R.id.qd_xiangmu);
			viewHolder.dizhi = (TextView)convertView.findViewById(R.id.qd_dizhi);
			viewHolder.leixing = (TextView) convertView.findViewById(R.id.qd_leixing);
			viewHolder.shijian = (TextView) convertView.findViewById(R.id.qd_shijian);
			viewHolder.qdzt=(TextView)convertView.findViewById(R.id.qdzt);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (EmployerListItemViewHolder) convertView.getTag();
		}
		updateViewHolder(viewHolder, (Map<String, Object>) getItem(position));
		return convertView;
	}
	/**
	 * Each missing key shows as an empty string rather than leaving the previous row's text.
	 * Present values must be Strings, or the cast throws.
	 */
	private void updateViewHolder(EmployerListItemViewHolder viewHolder, Map<String, Object> data) {
			//创建时间
		    String qdshij = (String) data.get("CREATED_ON") == null ? "" : (String) data.get("CREATED_ON");
			viewHolder.shijian.setText(qdshij);
			//需要家政助理类型
			String qdlx = (String) data.get("XUYAOBAOMULEIXING") == null ? "" : (String) data.get("XUYAOBAOMULEIXING");
			viewHolder.leixing.setText(qdlx);
			//家庭地址
			String qddz = (String) data.get("JIATINGDIZHI") == null ? "" : (String) data.get("JIATINGDIZHI");
			viewHolder.dizhi.setText(qddz);
			//所选项目
			String qdxm = (String) data.get("XUYAOFUWUXIANGMU") == null ? "" :	 (String) data.get("XUYAOFUWUXIANGMU");
			viewHolder.xiangmu.setText(qdxm);
			//抢单状态
			String qdzt = (String) data.get("QIANGDANZHUANGTAI") == null ? "" :	 (String) data.get("QIANGDANZHUANGTAI");
			viewHolder.qdzt.setText(qdzt);

}
		private int strlastIndexOf(String str){
		return 0;
	}

	@Override
	public void onClick(View v) {

	}
	public void update(List<Map<String, Object>> data) {
		this.employerList = data;
		notifyDataSetChanged();
	}


	/**
	 * If no list is held yet, the caller's list is adopted by reference. Otherwise the new maps
	 * are appended into the held list, which may itself be a list a caller passed earlier.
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
	/**
	 * Reports whether a list has been set at all, so an empty list still counts as data.
	 */
	public boolean hasData() {
		return employerList == null ? false : true;
	}
}
