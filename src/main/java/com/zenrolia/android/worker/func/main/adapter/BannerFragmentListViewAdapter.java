/*
 * Shows a list of entries, each with city, time, content text, an ID number and an image loaded by
 * Picasso, in one adpt_banner_fragment_list row per map. Here add notifies the list itself, so
 * update(list), add(list) and update() all redraw. hasData reports whether any list has been set,
 * even an empty one.
 */
package com.zenrolia.android.worker.func.main.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrolia.android.worker.R;
import com.zenrolia.android.worker.func.common.LoadingDialogFragment;
import com.zenrolia.android.worker.func.main.InsuranceHistoryActivity;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

public class BannerFragmentListViewAdapter extends BaseAdapter implements View.OnClickListener{

	private Context context = null;
	private List<Map<String, Object>> employerList;

	private InsuranceHistoryActivity mainActivity;
	private String job_info_url_i_p_jifenjilu182;
	private String dblId;
	private String type;
	private String flag;
	private Handler handler;
	private String integral_jifen;
	private Map<String, Object> dataMap;
	private LoadingDialogFragment  loadingDialogFragment;
	private EmployerListItemViewHolder viewHolder = null;
	
	public BannerFragmentListViewAdapter(Context context) {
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
			// The row is inflated with a null parent, so the root layout parameters of
			// adpt_banner_fragment_list are not applied.
			convertView = LayoutInflater.from(context).inflate(R.layout.adpt_banner_fragment_list, null);
			viewHolder = new EmployerListItemViewHolder();
			viewHolder.t1 = (TextView) convertView.findViewById(R.id.t1);
			viewHolder.t3 = (TextView) convertView.findViewById(R.id.t3);
			viewHolder.t4 = (TextView) convertView.findViewById(R.id.t4);
			viewHolder.t5 = (TextView) convertView.findViewById(R.id.t5);
			viewHolder.t6 = (TextView) convertView.findViewById(R.id.location);
			viewHolder.iv1 =(ImageView) convertView.findViewById(R.id.iv);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (EmployerListItemViewHolder) convertView.getTag();
		}
		got = (Map<String, Object>) getItem(position);
		updateViewHolder(viewHolder, got);
		return convertView;
	}
	
	// 更新或加载列表项数据
	private void updateViewHolder(EmployerListItemViewHolder viewHolder, Map<String,Object> data){
		// Each text falls back to an empty string when its key is missing. Other values go through
		// toString, so a number shows in its Double form.
		String dizhi = data.get("CHENGSHI")==null?"":data.get("CHENGSHI").toString();
		viewHolder.t6.setText(dizhi);
		String shijian = data.get("HUOJIANGSHIJIAN")==null?"":data.get("HUOJIANGSHIJIAN").toString();
		viewHolder.t5.setText(shijian);
		String qingkuang = data.get("NEIRONG")==null?"":data.get("NEIRONG").toString();
		viewHolder.t4.setText(qingkuang);
		String name = data.get("XINGMING")==null?"":data.get("XINGMING").toString();
		viewHolder.t1.setText(name);
		// dblId is a field, so it is reset on every bind. Otherwise a row without BAOMU_ID would
		// show the previous row's id instead of "0".
		dblId = null;
		if(data.get("BAOMU_ID")!=null){
			// Pattern "0" prints the Double with no decimals and rounds half-even, e.g. 1234.0
			// becomes "1234".
			DecimalFormat df=new DecimalFormat("0");
			dblId = df.format((Double)data.get("BAOMU_ID"));
		}
		viewHolder.t3.setText(dblId==null?"0":dblId);
		String iv_utl = data.get("LIANJIEDIZHI")==null?"":data.get("LIANJIEDIZHI").toString();
		// A blank or whitespace-only link is passed to Picasso as null rather than as an empty
		// path. A non-blank link is passed untrimmed.
		Picasso.with(context).load(iv_utl.trim().isEmpty() ? null : iv_utl).into(viewHolder.iv1);
	}
	
	public void update(List<Map<String, Object>> recoList) {
		this.employerList = recoList;
		this.notifyDataSetChanged();
	}

	/**
	 * Appends to the current list, or adopts recoList when none is set, and then redraws at once.
	 */
	public void add(List<Map<String, Object>> recoList) {
		if (employerList == null) {
			employerList = recoList;
		} else {
			employerList.addAll(recoList);
		}
		this.notifyDataSetChanged();
	}
	
	public void update() {
		this.notifyDataSetChanged();
	}
	
	/**
	 * True once any list has been set, including an empty one.
	 */
	public boolean hasData() {
		return employerList == null ? false : true;
	}
	
	@Override
	public void onClick(View v) {
		
	}
}
