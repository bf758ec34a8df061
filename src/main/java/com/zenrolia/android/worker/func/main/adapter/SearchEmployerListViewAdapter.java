/*
 * Binds a list of maps, one per employer record, to rows of adpt_emmployer, and lets a button in
 * each row open the phone dialer. getView reuses or inflates the row and fills it through
 * updateViewHolder. It then attaches a fresh click listener that reads the tapped record at click
 * time. The list is set through update or add, and every refresh is posted to a Handler, so
 * notifyDataSetChanged runs on the thread that built the adapter.
 */
package com.zenrolia.android.worker.func.main.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrolia.android.worker.R;
import com.zenrolia.android.worker.inf.util.LogUtil;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

/**
 * 员主列表adapter
 * 
 */
public class SearchEmployerListViewAdapter extends BaseAdapter implements View.OnClickListener {

	private Context context;
	private List<Map<String, Object>> employerList;
	private EmployerListItemViewHolder viewHolder;

	public SearchEmployerListViewAdapter(Context context) {
		super();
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
		return employerList == null || employerList.isEmpty() ? 0 : employerList
				.get(position).hashCode();
	}

	public int size = 10;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		viewHolder = null;
		if (convertView != null) {
			viewHolder = (EmployerListItemViewHolder) convertView.getTag();
		} else {
			convertView = LayoutInflater
					.from(context).inflate(
							R.layout.adpt_emmployer, null);
			viewHolder = new EmployerListItemViewHolder();
			viewHolder.ncgz = (TextView) convertView
					.findViewById(R.id.ncgz);
			viewHolder.bmlx = (TextView) convertView
					.findViewById(R.id.bmlx);
			viewHolder.lxdh = (Button) convertView
					.findViewById(R.id.lxdh);
			viewHolder.fwxm = (TextView) convertView
					.findViewById(R.id.fwxm);
			viewHolder.lxdh_tv = (TextView) convertView
					.findViewById(R.id.lxdh_tv);
			viewHolder.ssgs = (TextView) convertView
					.findViewById(R.id.ssgs);
			viewHolder.t1 = (TextView) convertView
			        .findViewById(R.id.housing_area);
			viewHolder.llxdh = (LinearLayout) convertView
					.findViewById(R.id.llxdh);
			convertView.setTag(viewHolder);
		}

		LogUtil.e("position", "===============" + position);

		updateViewHolder(viewHolder,
				(Map<String, Object>) getItem(position), convertView);
	
		// A new listener is set on every bind, replacing the one from the row's previous position.
		// It captures position and looks up employerList only when tapped.
		viewHolder.lxdh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Map<String, Object> map = employerList
						.get(position);
				
				// The phone value is formatted with pattern "0", e.g. 12345678901.0 gives
				// "12345678901". A missing value becomes 0 and so "0", which shows a toast instead
				// of dialing.
				String tel = new DecimalFormat("0").format(map.get("LIANXIRENSHOUJI")==null?0:map.get("LIANXIRENSHOUJI"))
						.toString();
				
				if (!"0".equals(tel)) {
					phoneClick(tel);
				} else {
					Toast.makeText(context, "暂无电话",Toast.LENGTH_SHORT).show();
				}
				LogUtil.e("tel=====", "===========" + tel);
			}
		});

		return convertView;

	}

	/*
	 * 注意：不再对viewHolder进行null判断，因为上一步操作已为其赋值。 此方法不可报错，务必确保内部逻辑的正确性，确保在Item上显示到正确的数据。
	 * 此方法不可进行任何耗时操作，否则会非常卡顿，如果有必要， 可将逻辑处理完毕后放入setTag，然后在此处读取setTag内容显示到Item
	 * 即可。由于setTag的内容在滑动时会被回收，所以当setTag的内容为 null时，不可进行这样的耗时操作，这样必然会非常卡顿。而应该给出一个预设图标
	 * ，这样滑动停止时，会重新调用此getView()填充，会有明显效果。
	 * 
	 * 为了保证代码的安全性，请在updateViewHolder()中将对象为null的情况全部考虑到并作处理。
	 */
	private void updateViewHolder(
			EmployerListItemViewHolder viewHolder,
			Map<String, Object> data,View convertView) {
		// ID must be a Double when present; it is only formatted and logged.
		Double id = (Double)(data.get("ID")==null?0.0:data.get("ID"));
		String telID = new DecimalFormat("0").format(id).toString();
		LogUtil.e("telID1", "===============" + telID);
		//电话
		Double dblTel = (Double) (data.get("LIANXIRENSHOUJI") == null ? 0.0
			: data.get("LIANXIRENSHOUJI"));
		LogUtil.e("dblTel1", "===========" + dblTel);
		String tel = new DecimalFormat("0").format(dblTel)
					.toString();
		viewHolder.lxdh_tv.setText(tel);
		//需要报母类型
		String xybmlx;
		if(data.get("XUYAOBAOMULEIXING")==null)
			xybmlx="";
		else
			xybmlx=data.get("XUYAOBAOMULEIXING").toString();
		// Colon-separated values are shown with commas, e.g. "a:b" becomes "a,b"; an empty value
		// shows a fixed placeholder.
		if(!"".equals(xybmlx)&&xybmlx.indexOf(":")!=-1){
			String xybmlx_str=xybmlx.replace(":", ",");
			viewHolder.bmlx.setText(xybmlx_str);
		}
		else{
			viewHolder.bmlx.setText("".equals(xybmlx)?"暂无":""+xybmlx);
		}
		//期望工资
		Double qwgz=(Double)data.get("QIWANGGONGZI");
		String sQwgz=qwgz==null?"面谈":new DecimalFormat("0").format(qwgz);
		if("面谈".equals(sQwgz)){
			viewHolder.ncgz.setText(sQwgz);
		}else{
			viewHolder.ncgz.setText(sQwgz+"元");
		}
		//需要服务项目
		String xyfwxm;
		if(data.get("XUYAOFUWUXIANGMU")==null)
			xyfwxm="";
		else
			xyfwxm=data.get("XUYAOFUWUXIANGMU").toString();
		// When the value has colons, fwxm is hidden and at most the first two parts become buttons
		// in fwxm_ll, e.g. "a:b:c" yields buttons a and b.
		if(!"".equals(xyfwxm)&&xyfwxm.indexOf(":")!=-1){
			viewHolder.fwxm.setVisibility(View.GONE);
			
	        String strs[] = xyfwxm.split(":");
	        int len=strs.length;
	        LinearLayout ll = (LinearLayout)convertView.findViewById(R.id.fwxm_ll);
	        // Clearing first matters because the row may be recycled and still hold buttons from
	        // an earlier record.
	        ll.removeAllViews();
	        if(len>2){
	        	len=2;
	        }
	        for(int i=0;i<len;i++){
	        	Button btn=new Button(context);
		        btn.setBackgroundResource(R.drawable.shape_fillet_full_0);
		        btn.setPadding(5, 0, 5, 1);
		        btn.setText(strs[i]);
		        btn.setFocusable(false);
		        btn.setTextSize(12);
	        	btn.setTextColor(context.getResources().getColor(R.color.color_green_12b37d));
	        	LinearLayout l = new LinearLayout(context);
	        	l.setPadding(0,0,7, 0);
	        	l.addView(btn);
	        	ll.setFocusable(false);
	        	ll.addView(l);
			}
		}
		else{
			// Without a colon, a single button shows the whole value, or the placeholder when the
			// value is empty.
			LinearLayout ll = (LinearLayout)convertView.findViewById(R.id.fwxm_ll);
			ll.removeAllViews();
			Button btn=new Button(context);
	        btn.setBackgroundResource(R.drawable.shape_fillet_full_0);
	        btn.setPadding(5, 0, 5, 1);
	        btn.setText("".equals(xyfwxm)?"暂无":""+xyfwxm);
	        btn.setFocusable(false);
	        btn.setTextSize(12);
        	btn.setTextColor(context.getResources().getColor(R.color.color_green_12b37d));
        	LinearLayout l = new LinearLayout(context);
        	l.setPadding(0,0,7, 0);
        	l.addView(btn);
        	ll.setFocusable(false);
        	ll.addView(l);
		}
		//家庭地址
		String address=(String)data.get("JIATINGDIZHI");
		// Addresses longer than 10 characters are cut to their first 10; a missing address sets
		// null text.
		if(address!=null&&address.length()>10)
			address=address.substring(0,10);
		viewHolder.ssgs.setText(address);
		
		//住房面积
		Double housing_area=(Double)data.get("ZHUFANGMIANJI");
		// No area leaves the text empty; 85.0 would show 85 between the fixed prefix and suffix.
		String s=housing_area==null?"":"住房面积"+new DecimalFormat("0").format(housing_area)+"平方米";
		viewHolder.t1.setText(s);
	}

	/**
	 * notifyDataSetChanged is posted to handler rather than called directly, so it runs later on
	 * the handler's thread, after this method returns.
	 */
	public void update(List<Map<String, Object>> data) {
		this.employerList = data;
		handler.post(new Runnable() {

			@Override
			public void run() {
				notifyDataSetChanged();
			}
		});

	}

	/**
	 * Appends into the current list, which is the caller's list from the first update or add, then
	 * posts a refresh.
	 */
	public void add(List<Map<String, Object>> data) {
		if (employerList == null) {
			employerList = data;
		} else {
			employerList.addAll(data);
		}
		handler.post(new Runnable() {

			@Override
			public void run() {
				notifyDataSetChanged();
			}
		});

	}

	public void update() {
		handler.post(new Runnable() {

			@Override
			public void run() {
				notifyDataSetChanged();
			}
		});

	}
	
	/**
	 * Created when the adapter is constructed, so it is bound to the Looper of the constructing
	 * thread; constructing it on a thread without a Looper throws.
	 */
	private Handler handler = new Handler();

	/**
	 * True once any list has been set, even an empty one.
	 */
	public boolean hasData() {
		return employerList != null;
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * 拨打电话
	 * 
	 * @param tel
	 */
	private void phoneClick(String tel) {
		LogUtil.e("telIntentphoneClick", "==============" + tel);

		// ACTION_DIAL opens the dialer with the number filled in rather than placing the call;
		// context must be able to start activities.
		Intent telIntent = new Intent(Intent.ACTION_DIAL,
				Uri.parse("tel:" + tel));
		context.startActivity(telIntent);

	}

}
