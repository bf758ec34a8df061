/*
 * Binds a list of interview records, each a string-keyed map, to list rows and reuses row views
 * through a holder stored as the view tag. Callers supply data with update, which replaces the
 * list, or add, which appends to it; both trigger a redraw. getView then fetches each map by
 * position, and updateViewHolder writes its fields into the row. Rows whose ZHUANGTAI is "已完成"
 * show an extra panel whose two buttons open ReviewQuestionsActivity with the record's ID or play
 * the LUYIN audio link; other rows hide that panel.
 */
package com.zenrolia.android.worker.func.main.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrolia.android.worker.R;
import com.zenrolia.android.worker.func.main.ReviewQuestionsActivity;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

public class InterviewManagementListViewAdapter extends BaseAdapter implements
		android.view.View.OnClickListener {

	private Context context;
	/**
	 * Null until update or add is first called; getCount then reports 0, so getView is never asked
	 * for a row.
	 */
	private List<Map<String, Object>> employerList;
	private EmployerListItemViewHolder viewHolder;

	public InterviewManagementListViewAdapter(Context context) {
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
		// Ids come from the map's hashCode, so two rows with equal contents share an id.
		return employerList == null || employerList.isEmpty() ? 0 : employerList.get(position).hashCode();
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		viewHolder = null;
		// A row is inflated only when there is no view to recycle; otherwise the holder saved in
		// the tag is reused, so updateViewHolder must rewrite every field for each position.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adpt_interview_management_list, null);
			viewHolder = new EmployerListItemViewHolder();
			viewHolder.rl = (RelativeLayout) convertView.findViewById(R.id.rl);
			viewHolder.t1 = (TextView) convertView.findViewById(R.id.t1);
			viewHolder.t2 = (TextView) convertView.findViewById(R.id.t2);
			viewHolder.t3 = (TextView) convertView.findViewById(R.id.t3);
			// The holder fields do not follow the layout ids one for one: t4 holds tv4, t5 holds
			// tv2, t6 holds tv6, t7 holds tv8 and t8 holds the view with id t5.
			viewHolder.t4 = (TextView) convertView.findViewById(R.id.tv4);
			viewHolder.t5 = (TextView) convertView.findViewById(R.id.tv2);
			viewHolder.t6 = (TextView)convertView.findViewById(R.id.tv6);
			viewHolder.t7 = (TextView)convertView.findViewById(R.id.tv8);
			viewHolder.t8 = (TextView)convertView.findViewById(R.id.t5);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (EmployerListItemViewHolder) convertView.getTag();
		}
		updateViewHolder(viewHolder, (Map<String, Object>) getItem(position));
		return convertView;
	}
	private void updateViewHolder(final EmployerListItemViewHolder viewHolder, final Map<String, Object> data) {
		if (data.get("CHUTI_LEIXING") != null) {
			String type = (String) data.get("CHUTI_LEIXING");
			viewHolder.t1.setText(type);
		} else {
			viewHolder.t1.setText("");
		}
		String time = (String) data.get("SHIJIAN") == null ? "" : (String) data.get("SHIJIAN");
		viewHolder.t2.setText(time);
		if (data.get("DIDIAN") != null) {
			String address = (String) data.get("DIDIAN");
			viewHolder.t3.setText(address);
		} else {
			viewHolder.t3.setText("");
		}
		String state = (String) data.get("ZHUANGTAI") == null ? "" : (String) data.get("ZHUANGTAI");
		viewHolder.t8.setText(state);
		// Only the exact state "已完成" reveals the result panel and wires its buttons. The listeners
		// are set again on every bind, so a recycled row points at its current record.
		if("已完成".equals(state)){
			viewHolder.t8.setTextColor(context.getResources().getColor(R.color.color_gray_333333));
			viewHolder.rl.setVisibility(View.VISIBLE);
			// MANYILV is shown via toString, so any value type works; a Double 95.0 would show as
			// "95.0".
			String date = data.get("MANYILV") == null ? "" : data.get("MANYILV").toString();
			viewHolder.t4.setText(date);
			String s = (String) data.get("JIEGUO") == null ? "" : (String) data.get("JIEGUO");
			viewHolder.t5.setText(s);
			// ID must be a Number, since DecimalFormat rejects other objects. The "0" pattern
			// drops the fraction, so 1024.0 becomes "1024".
			final String id = (new DecimalFormat("0")).format(data.get("ID"));
			viewHolder.t6.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, ReviewQuestionsActivity.class);
					intent.putExtra("id", id);
					context.startActivity(intent);
				}
			});
			viewHolder.t7.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// LUYIN is read when the button is tapped, not when the row is bound, so later
					// changes to the map are picked up. An empty or missing link shows a toast
					// instead of starting a player.
					String url = (String) data.get("LUYIN") == null ? "" : (String) data.get("LUYIN");
					if(!"".equals(url)){
						Intent intent = new Intent();
						Uri uri = Uri.parse(url);
						intent.setDataAndType(uri,"audio/*");
						intent.setAction(Intent.ACTION_VIEW);
						context.startActivity(intent);
					}else{
						Toast.makeText(context,"暂无面试录音",Toast.LENGTH_LONG).show();
					}
				}
			});
		}else{
			// Only "待面试" gets the orange text colour; other states keep whatever colour the text
			// view already has.
			viewHolder.rl.setVisibility(View.GONE);
			if ("待面试".equals(state)) {
				viewHolder.t8.setTextColor(context.getResources().getColor(R.color.color_orange_fe7019));
			}
		}
	}
	@Override
	public void onClick(View v) {

	}
	public void update(List<Map<String, Object>> data) {
		this.employerList = data;
		notifyDataSetChanged();
	}

	/**
	 * The first list passed is kept by reference, so later calls append into that same
	 * caller-owned list object.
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
	 * True as soon as any list has been set, even an empty one.
	 */
	public boolean hasData() {
		return employerList == null ? false : true;
	}
}
