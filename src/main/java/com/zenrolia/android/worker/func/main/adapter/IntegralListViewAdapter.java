/*
 * Feeds a ListView with one row per string-keyed map. Each row shows an activity label, a change
 * time cut to 16 characters and a change value rounded to a whole number. Lists come in through
 * update or add, and each ends in notifyDataSetChanged. getView then reuses or inflates a row and
 * passes it to updateViewHolder. Rows have no click behaviour.
 */
package com.zenrolia.android.worker.func.main.adapter;

import android.content.Context;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenrolia.android.worker.R;
import com.zenrolia.android.worker.func.common.LoadingDialogFragment;
import com.zenrolia.android.worker.func.main.IntegralRecordActivity;
import com.zenrolia.android.worker.inf.conn.ReqProtocol;
import com.zenrolia.android.worker.inf.util.LogUtil;
import com.zenrolia.android.worker.inf.util.SingletonHolder;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class IntegralListViewAdapter extends BaseAdapter implements OnClickListener {

	private Context context;
	private EmployerListItemViewHolder viewHolder;
	/**
	 * The list passed by the caller, held without copying, so add grows that same list.
	 */
	private List<Map<String, Object>> employerList;
	
	private IntegralRecordActivity mainActivity;

	private Map<String, Object> dataMap;
	private String job_info_url_i_p_jifenjilu182;
	
	private String flag;
	private String dblId;
	
	private LoadingDialogFragment loadingDialogFragment;

	private Handler handler;

	public IntegralListViewAdapter(Context context) {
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
		// Uses the map's hashCode as the row ID, so equal maps share an ID.
		return (employerList != null && !employerList.isEmpty()) ? employerList
				.get(position).hashCode() : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		viewHolder = null;
		
		// A fresh row is inflated and its three text views looked up once. The holder is stored in
		// the tag so recycled rows skip the lookups.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adpt_integral_history_list, null);
			viewHolder = new EmployerListItemViewHolder();
			
			viewHolder.integral_lx = (TextView) convertView.findViewById(R.id.integral_lx);
			viewHolder.integral_sj = (TextView) convertView.findViewById(R.id.integral_sj);
			viewHolder.integral_jifen = (TextView) convertView.findViewById(R.id.integral_jifen);
			

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (EmployerListItemViewHolder) convertView.getTag();
		}

		Map<String, Object> dataMap = (Map<String, Object>) getItem(position);
		
		updateViewHolder(viewHolder, dataMap);
		
		return convertView;
	}
	
	private void updateViewHolder(EmployerListItemViewHolder viewHolder, Map<String, Object> data) {
		// A present "HUODONGXIANGMU" must be a String, or the cast throws ClassCastException. An
		// absent one shows "".
		viewHolder.integral_lx.setText(null == data.get("HUODONGXIANGMU") ? "" : (String)data.get("HUODONGXIANGMU"));
		
		String changeTime = null == data.get("BIANGENGSHIJIAN") ? "" : data.get("BIANGENGSHIJIAN").toString();
		// A time in "yyyy-MM-dd HH:mm:ss" form keeps its first 16 characters, leaving "yyyy-MM-dd
		// HH:mm", so seconds are dropped. Shorter text is kept whole.
		changeTime = (changeTime.length() > 16) ? changeTime.substring(0, 16) : changeTime;
		viewHolder.integral_sj.setText(changeTime);

		
		/*
		 * 使用DecimalFormat类将double转换为String ，会自动四舍五入。
		 */
		DecimalFormat df2 = new DecimalFormat("0");// 格式化小数，不足的补0
		// format accepts any Number here, so Integer, Long and Double values all work: 15.0 shows
		// "15" and -3.7 shows "-4". A value that is not a Number makes format throw
		// IllegalArgumentException.
		String str = data.get("BIANGENGZHI") == null ? null : df2.format(data.get("BIANGENGZHI"));//返回的是String类型
		viewHolder.integral_jifen.setText(str == null ? "0" : str);

	}
	
	
	
	/**
	 * Fills a request with fixed literals, the device ID, a random UUID and the current epoch
	 * milliseconds. A non-null map becomes JSON data, and a serialization failure leaves the data
	 * null.
	 */
	private ReqProtocol mkReqProtocol(Map<String, Object> dataMap) {
		ReqProtocol request = new ReqProtocol();
		request.setVersion("0.1");

		request.setSign("sign");
		request.setDataType("json");
		// 登录用户令牌
		request.setToken("login_token");
		// 设备号
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String clientId= tm.getDeviceId();
		request.setClientId(clientId);
		// apiKey
		request.setApiKey("apiKey");
		request.setReqId(UUID.randomUUID().toString());
		request.setReqTime(new Date().getTime());
		if (dataMap != null) {
			String data = null;
			try {
				data = SingletonHolder.OBJECT_MAPPER
						.writeValueAsString(dataMap);
			} catch (IOException e) {
				LogUtil.e("zenrolia", "query string data encode error", e);
			}
			request.setData(data);
		}
		return request;
	}
	
	public void update(List<Map<String, Object>> data) {
		employerList = data;
		notifyDataSetChanged();
	}

	/**
	 * The first list given is adopted itself, and later lists are appended into it.
	 */
	public void add(List<Map<String, Object>> data) {
		if (employerList == null) {
			employerList = data;
		} else {
			employerList.addAll(data);
		}
		notifyDataSetChanged();
	}

	public void update() {
		notifyDataSetChanged();
	}

	public boolean hasData() {
		// True once a list is set, even if it is empty.
		return employerList != null ? true : false;
	}

	@Override
	public void onClick(View v) {
		
	}

}
