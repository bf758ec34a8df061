/*
 * Lists notifications, with title, content and time read from each row map's "BIAOTI", "NEIRONG"
 * and "CREATED_ON" entries. The list is set through update(list), emptied through clear(list), and
 * extended through add(list). add does not refresh the list, so callers must follow it with
 * update(). One viewHolder field is reused by every getView call.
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

/**
 * 通知列表信息
 */
public class NotificationListViewAdapter extends BaseAdapter{

	private static final String TAG = "NotificationListViewAdapter";
	// 数据
	private List<Map<String, Object>> employerList;
	// 上下文
	private Context context;

	/**
	 * Reassigned on every getView call, so it refers only to the holder bound last.
	 */
	private EmployerListItemViewHolder viewHolder;

	/**
	 * 构造
	 */
	public NotificationListViewAdapter(Context context) {
		// No list is set, so the count stays 0 until update or add supplies one.
		this.context = context;
	}
	
	public int getCount() {
		return employerList == null ? 0 : employerList.size();
	}

	public Object getItem(int position) {
		return employerList == null ? null : employerList.get(position);
	}

	public long getItemId(int position) {
		return employerList == null || employerList.isEmpty() ? 0 : employerList.get(position).hashCode();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		viewHolder = null;
		if (convertView == null) {
			// Passing the parent with attachToRoot false applies the parent's layout params while
			// leaving attachment to the ListView.
			convertView = LayoutInflater.from(context).inflate(R.layout.adpt_notification_list, parent, false);
			viewHolder = new EmployerListItemViewHolder();

			viewHolder.nl_content = (TextView) convertView.findViewById(R.id.nl_content);
			viewHolder.nl_time = (TextView) convertView.findViewById(R.id.nl_time);
			viewHolder.nl_title = (TextView) convertView.findViewById(R.id.nl_title);
			
			convertView.setTag(viewHolder);
		} else
			viewHolder = (EmployerListItemViewHolder) convertView.getTag();

		updateViewHolder(viewHolder, (Map<String, Object>) getItem(position));

		return convertView;
	}

	/**
	 * 初始化数据
	 * @param viewHolder 标题 内容
	 * @param data 存放数据的容器
	 */
	private void updateViewHolder(EmployerListItemViewHolder viewHolder,Map<String, Object> data) {
		// A missing or null entry becomes an empty string. A value that is not a String throws
		// ClassCastException at the cast.
		String time = (String)((String) data.get("CREATED_ON")==null?"":data.get("CREATED_ON"));
		String content = (String)((String) data.get("NEIRONG")==null?"":data.get("NEIRONG"));
		String title = (String)((String) data.get("BIAOTI")==null?"":data.get("BIAOTI"));
		
	    viewHolder.nl_title.setText(title);
		viewHolder.nl_content.setText(content);
		viewHolder.nl_time.setText(time);
	}

	/**
	 * 拿到所有的信息
	 * @param data 存放数据的容器
	 */
	public void update(List<Map<String, Object>> data) {
		// Keeps the caller's list itself and refreshes right away.
		this.employerList = data;
		update();
	}
	/**
	 * 清空所有的信息
	 * @param data 存放数据的容器 数据为0
	 */
    public void clear(List<Map<String, Object>> data)
    {
    	// Adopts the caller's list and then empties it, so the caller's list is cleared too and
    	// zero rows show. A null argument fails at data.clear().
    	this.employerList = data;
    	data.clear();
    	update();
    }

	/**
	 * 追加数据，不通知刷新
	 * @param data 存放数据的容器
	 */
	public void add(List<Map<String, Object>> data) {
		// The first call adopts the passed list, and later calls append into that same list
		// object.
		if (this.employerList == null)
			this.employerList = data;
		else
			this.employerList.addAll(data);
	}

	/**
	 * 更新数据的变化通知
	 */
	public void update() {
		notifyDataSetChanged();
	}

}
