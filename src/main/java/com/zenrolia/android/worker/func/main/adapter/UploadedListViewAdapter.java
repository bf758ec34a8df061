/*
 * Feeds a list view with uploaded-document rows, each a map of string fields, showing document
 * type, upload time, review status, rejection reason and a thumbnail. The list given to update,
 * add or clear is kept by reference, not copied. getView recycles rows through an
 * EmployerListItemViewHolder tag and calls updateViewHolder, which fills the row and wires a
 * thumbnail tap that opens SpaceImageDetailActivity with the thumbnail's screen position and size.
 */
package com.zenrolia.android.worker.func.main.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrolia.android.worker.R;
import com.zenrolia.android.worker.inf.widget.SpaceImageDetailActivity;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Map;

/**
 * 已上传证件
 * 
 * 
 */
public class UploadedListViewAdapter extends BaseAdapter {

	private static final String TAG = "UploadedListViewAdapter";
	private Context context;
	private EmployerListItemViewHolder viewHolder;

	public UploadedListViewAdapter(Context context) {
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
		// The row map's hashCode is the id, so two rows with equal maps get the same id; an empty
		// or missing list gives 0 without calling get.
		return employerList == null || employerList.isEmpty() ? 0 : employerList
				.get(position).hashCode();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		viewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adpt_uploaded, parent, false);
			viewHolder = new EmployerListItemViewHolder();
			
			viewHolder.t1=(TextView)convertView.findViewById(R.id.document);
			viewHolder.t2=(TextView)convertView.findViewById(R.id.time);
			viewHolder.t3=(TextView)convertView.findViewById(R.id.state_t);
			viewHolder.t4=(TextView)convertView.findViewById(R.id.reason);
			viewHolder.t5=(TextView)convertView.findViewById(R.id.reason_t);
			viewHolder.iv1=(ImageView)convertView.findViewById(R.id.iv);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (EmployerListItemViewHolder) convertView.getTag();
		}
		updateViewHolder(viewHolder, (Map<String, Object>) getItem(position),position);

		return convertView;
	}

	/**
	 * 显示与绑定的对象
	 * 
	 * @param viewHolder
	 * @param employer
	 */
	private void updateViewHolder(
			final EmployerListItemViewHolder viewHolder, Map<String, Object> employer,final int position) {
		// Each field defaults to an empty string when absent; a present value must be a String or
		// the cast throws ClassCastException.
		String t1=(String)(employer.get("ZHENGJIANLEIXING")==null?"":employer.get("ZHENGJIANLEIXING"));
		String t2=(String)(employer.get("TIJIAOSHIJIAN")==null?"":employer.get("TIJIAOSHIJIAN"));
		String t3=(String)(employer.get("ZHUANGTAI")==null?"":employer.get("ZHUANGTAI"));
		String iv1=(String)(employer.get("LIANJIEDIZHI")==null?"":employer.get("LIANJIEDIZHI"));
		String t5=(String)(employer.get("LIYOU")==null?"":employer.get("LIYOU"));
		viewHolder.t1.setText(t1);
		viewHolder.t2.setText("上传于"+t2);
		// Approved and pending rows hide the reason label and text; only a rejected row shows
		// them, filled from LIYOU. Pending and rejected rows share the orange background.
		if (("已审批".equals(t3))) {
			viewHolder.t4.setVisibility(View.GONE);
			viewHolder.t5.setVisibility(View.GONE);
			viewHolder.t3.setBackgroundColor(context.getResources()
					.getColor(R.color.color_green_12b37d));
		}else if("未审批".equals(t3)){
			viewHolder.t4.setVisibility(View.GONE);
			viewHolder.t5.setVisibility(View.GONE);
			viewHolder.t3.setBackgroundColor(context.getResources()
					.getColor(R.color.color_orange_ff5002));
		}else if("未通过".equals(t3)){
			viewHolder.t4.setVisibility(View.VISIBLE);
			viewHolder.t5.setVisibility(View.VISIBLE);
			viewHolder.t5.setText(t5);
			viewHolder.t3.setBackgroundColor(context.getResources()
					.getColor(R.color.color_orange_ff5002));
		}
		viewHolder.t3.setText(t3);
		// A blank or whitespace-only link is passed as null, because Picasso rejects an empty path
		// string. fit() scales the image to the ImageView's size.
		Picasso.with(context)
		.load(iv1.trim().length() == 0 ? null : iv1)
		.fit()
		.priority(Picasso.Priority.HIGH)
		.into(viewHolder.iv1);
		viewHolder.iv1.setOnClickListener(new View.OnClickListener() {
			

			@Override
			public void onClick(View v) {
					// 打开大图预览，从缩略图所在位置展开
					Intent intent = new Intent(context, SpaceImageDetailActivity.class);
					// The link is read from the list again when the tap happens, so the list must
					// still hold this position then. The screen coordinates and size tell the
					// detail screen where the thumbnail sits.
					intent.putExtra("images", employerList.get(position).get("LIANJIEDIZHI")+"");
					intent.putExtra("position", position);
					int[] location = new int[2];
					viewHolder.iv1.getLocationOnScreen(location);
					intent.putExtra("locationX", location[0]);
					intent.putExtra("locationY", location[1]);
					
					intent.putExtra("width", viewHolder.iv1.getWidth());
					intent.putExtra("height", viewHolder.iv1.getHeight());
					// The context must be an Activity because of the cast below.
					// overridePendingTransition(0, 0) stops the default window animation from
					// playing.
					context.startActivity(intent);
					((Activity) context).overridePendingTransition(0, 0);
				}
		});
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
		// The caller's own list is emptied after being stored, so the caller and the adapter share
		// one empty list.
		employerList.clear();
		update();
	}

	/**
	 * 增加数据
	 * 
	 * @param employerList
	 */
	public void add(List<Map<String, Object>> employerList){
		// add does not call notifyDataSetChanged, so callers must call update() afterwards for new
		// rows to appear. The first call stores the given list itself; later calls append its
		// items to the stored list.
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
