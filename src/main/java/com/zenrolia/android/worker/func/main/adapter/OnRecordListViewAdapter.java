/*
 * Lists past orders. Each row shows its state in brackets, grayed for two ended states, along with
 * time, type, address and service item from the row map. Every row has a navigation button that
 * asks the Baidu Map library for a transit route between fixed start and end coordinates. The
 * original state text color is kept in the view's tag, so recycled rows can restore it.
 * update(list) and add(list) change the data and refresh at once.
 */
package com.zenrolia.android.worker.func.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.route.BaiduMapRoutePlan;
import com.baidu.mapapi.utils.route.RouteParaOption;
import com.zenrolia.android.worker.R;
import com.zenrolia.android.worker.inf.util.LogUtil;

import java.util.List;
import java.util.Map;

/**
 * 历史订单
 * 
 * */

public class OnRecordListViewAdapter extends BaseAdapter implements View.OnClickListener {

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
	public OnRecordListViewAdapter(Context context) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.adpt_on_record, null);
			viewHolder = new EmployerListItemViewHolder();
			
			viewHolder.t1 = (TextView) convertView.findViewById(R.id.on_state);
			// Saves the layout's original ColorStateList at inflation. A recycled view that was
			// grayed for one row can then get its color back for the next row.
			viewHolder.t1.setTag(viewHolder.t1.getTextColors());
			viewHolder.xiangmu = (TextView) convertView.findViewById(R.id.xiangmu);
			viewHolder.dizhi = (TextView) convertView.findViewById(R.id.dizhi);
			viewHolder.leixing = (TextView) convertView.findViewById(R.id.leixing);
			viewHolder.shijian = (TextView) convertView.findViewById(R.id.shijian);
			
			// Attached once per inflated view and independent of the row. Every row therefore
			// opens the same route, with the same fixed start and end points.
			convertView.findViewById(R.id.on_record_navigation).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// 起点
					double mLat1 = 39.915291;
					double mLon1 = 116.403857;
					// 终点
					double mLat2 = 40.056858;
					double mLon2 = 116.308194;
					
					LatLng pt_start = new LatLng(mLat1, mLon1);
					LatLng pt_end = new LatLng(mLat2, mLon2);
					 
					// Asks for a transit route using the recommended bus strategy.
					RouteParaOption para = new RouteParaOption().startPoint(pt_start).endPoint(pt_end).busStrategyType(RouteParaOption.EBusStrategyType.bus_recommend_way);
					
					try {
						// Any exception from opening the route is only logged, so a failed launch
						// does not end the click with a crash.
						BaiduMapRoutePlan.openBaiduMapTransitRoute(para, context);
					} catch (Exception e) {
						LogUtil.e("route", "===========" + e.getMessage());
					}
					// Runs after the attempt whether it succeeded or failed.
					BaiduMapRoutePlan.finish(context);
					
				}
			});

			convertView.setTag(viewHolder);
		} else
			viewHolder = (EmployerListItemViewHolder) convertView.getTag();

		updateViewHolder(viewHolder, (Map<String, Object>) getItem(position));

		return convertView;
	}

	private void updateViewHolder(EmployerListItemViewHolder viewHolder, Map<String, Object> data) {
		// A null state matches neither branch, so it keeps the original color and is shown as
		// "[null]".
		String state = (String) data.get("ZHUANGTAI");
		LogUtil.e("state", "===========" + state);
		// Only "已结束" and "已中止" set the gray color; other states use the layout's original text color.
		if( "已结束".equals( state )){
			viewHolder.t1.setTextColor(context.getResources().getColor(R.color.color_gray_b4b4b4));
		}else if( "已中止".equals( state )){
			viewHolder.t1.setTextColor(context.getResources().getColor(R.color.color_gray_b4b4b4));
		}else{
			// Restoring is needed because this view may have been grayed while it showed another
			// row.
			viewHolder.t1.setTextColor((android.content.res.ColorStateList) viewHolder.t1.getTag());
		}		
		viewHolder.t1.setText("[" + state + "]");
		// Missing entries show as empty text instead of the literal "null".
		viewHolder.shijian.setText( (String) data.get("CREATED_ON") == null ? "" : (String) data.get("CREATED_ON"));
		viewHolder.leixing.setText( (String) data.get("XUYAOBAOMULEIXING") == null ? "" : (String) data.get("XUYAOBAOMULEIXING"));		
		viewHolder.dizhi.setText( (String) data.get("JIATINGDIZHI") == null ? "" : (String) data.get("JIATINGDIZHI"));
		viewHolder.xiangmu.setText( (String) data.get("XUYAOFUWUXIANGMU") == null ? "" : (String) data.get("XUYAOFUWUXIANGMU"));		
	}

	public void update(List<Map<String, Object>> data) {
		// Keeps the caller's list itself and refreshes right away.
		this.employerList = data;
		notifyDataSetChanged();
	}

	public void add(List<Map<String, Object>> data) {
		// The first call adopts the passed list, and later calls append into it, with a refresh
		// either way.
		if (this.employerList == null)
			this.employerList = data;
		else
			this.employerList.addAll(data);
		notifyDataSetChanged();
	}

	public void update() {
		// Use this after changing the held list in place.
		notifyDataSetChanged();
	}

	public boolean hasData() {
		// Returns true for any non-null list, even an empty one.
		return employerList == null ? false : true;
	}

	@Override
	public void onClick(View v) {

	}

}
