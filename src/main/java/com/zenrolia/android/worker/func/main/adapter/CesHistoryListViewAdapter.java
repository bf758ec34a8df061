/*
 * Shows a history of records in adpt_ces_history rows, each with an avatar, name, store, phone
 * number and date. Every list change and refresh is posted to a Handler created with the adapter.
 * The new list and notifyDataSetChanged therefore take effect together on that handler's looper
 * thread, not at once in the caller. getView recycles rows through the EmployerListItemViewHolder
 * tag.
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
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

public class CesHistoryListViewAdapter extends BaseAdapter implements View.OnClickListener {
	private Context context;
	private List<Map<String,Object>> employerList;
	private EmployerListItemViewHolder viewHolder;
	public int size = 10;
	/**
	 * Bound to the looper of the thread that constructs the adapter, which must have one.
	 */
	private Handler handler = new Handler();
	
	public CesHistoryListViewAdapter (Context context){
		this.context=context;
	}
	
	@Override
	public int getCount() {
		return employerList == null?0:employerList.size();
	}
	@Override
	public Object getItem(int position) {
		return employerList == null?null:employerList.get(position);
	}
	@Override
	public long getItemId(int position) {
		return employerList == null||employerList.isEmpty()?0:employerList.get(position).hashCode();
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		viewHolder = null;
		 if(convertView == null) {
			 // The row is inflated with a null parent, so the root layout's own layout parameters
			 // are ignored.
			 convertView = LayoutInflater.from(context).inflate(R.layout.adpt_ces_history, null);
			 viewHolder = new EmployerListItemViewHolder();
			 viewHolder.ces_history_img = (ImageView)convertView.findViewById(R.id.ces_history_img);
			 viewHolder.ces_history_name = (TextView)convertView.findViewById(R.id.ces_history_name);
			 viewHolder.ces_history_store = (TextView)convertView.findViewById(R.id.ces_history_store);
			 viewHolder.ces_history_tel = (TextView)convertView.findViewById(R.id.ces_history_tel);
			 viewHolder.ces_history_time = (TextView)convertView.findViewById(R.id.ces_history_time);
			 
			 
			 convertView.setTag(viewHolder);
		 }else{
			 viewHolder = (EmployerListItemViewHolder) convertView.getTag();
		 }
		 
		 updateViewHolder(viewHolder, (Map<String, Object>) getItem(position),convertView);
		return convertView;
	}
	
	private void updateViewHolder(EmployerListItemViewHolder viewHolder,Map<String, Object> data,View convertView) {
		
		// KHDBSHOUJIHAO is formatted with no decimals, so a long number stored as a Double shows
		// all its digits instead of exponent form, e.g. 12345678901.0 becomes "12345678901".
		String tel = new DecimalFormat("0").format(data.get("KHDBSHOUJIHAO"))+"";
		// String concatenation turns a missing name, store or time into the text "null" rather
		// than an empty string.
		String name = data.get("XINGMING")+"";
		String img_url = data.get("TOUXIANG_URL")+"";
		String store = data.get("MENDIANMINGCHENG")+"";
		// A missing or empty TOUXIANG_URL falls back to the hand drawable.
		if(data.get("TOUXIANG_URL") != null && !"".equals(img_url)){
			ImageLoader.getInstance().displayImage(img_url, viewHolder.ces_history_img);
		}else {
			viewHolder.ces_history_img.setImageResource(R.drawable.hand);
		}
		String time = data.get("RIQI")+"";
		
		
		viewHolder.ces_history_time.setText(time);
		viewHolder.ces_history_name.setText(name);
		viewHolder.ces_history_store.setText(store);
		
		viewHolder.ces_history_tel.setText(tel);
	}

	/**
	 * The backing list is swapped and the change notified together, later on the
	 * handler's thread.
	 */
	public void update(final List<Map<String, Object>> recoList) {
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				employerList = recoList;
				notifyDataSetChanged();
			}
		});
	}
	
	/**
	 * Runs on the handler thread like update. Posts run in order, so an add posted after an update
	 * sees the list that update installed.
	 */
	public void add(final List<Map<String, Object>> recoList) {
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				if (employerList == null) {
					employerList = recoList;
				} else {
					employerList.addAll(recoList);
				}
				notifyDataSetChanged();
			}
		});
		
	}
	
	/**
	 * Only schedules the refresh, so the redraw follows any update or add posted before it.
	 */
	public void update() {
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				notifyDataSetChanged();
			}
		});
	}
	
	/**
	 * Reads employerList directly, so it reflects only the posted changes that have already run.
	 */
	public boolean hasData() {
		return employerList == null ? false : true;
	}
	
	@Override
	public void onClick(View v) {
	
	}
	
}
