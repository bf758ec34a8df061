/*
 * Feeds a ListView with one row per string-keyed map. Each row shows a name, a whole-number amount
 * with "元", an ID, a creation time and a payment state. update, add and clear replace or change
 * the list and call notifyDataSetChanged. The list view then calls getCount and getView, which
 * hands each row to updateViewHolder. That method overwrites the fields type, dblId and
 * integral_jifen on every bind, so click handlers copy these values into locals.
 */
package com.zenrolia.android.worker.func.main.adapter;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrolia.android.worker.R;
import com.zenrolia.android.worker.func.main.InsuranceActivity;
import com.zenrolia.android.worker.func.main.InsuranceDoneActivity;
import com.zenrolia.android.worker.func.main.InsuranceOrderActivity;
import com.zenrolia.android.worker.inf.app.Baomu51Application;
import com.zenrolia.android.worker.inf.conn.ReqProtocol;
import com.zenrolia.android.worker.inf.util.LogUtil;
import com.zenrolia.android.worker.inf.util.SingletonHolder;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class InsuranceHistoryListViewAdapter extends BaseAdapter implements OnClickListener {

	private Context context;
	private EmployerListItemViewHolder viewHolder;
	/**
	 * Held by reference and never copied: update and clear adopt the caller's list and add appends
	 * into it, so outside changes show after the next notifyDataSetChanged.
	 */
	private List<Map<String, Object>> employerList;
	
	private String flag;
	private Map<String, Object> dataMap;
	private String type;
	private String dblId;
	private String integral_jifen;
	
	

	public InsuranceHistoryListViewAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Adopts the given list and then empties it, so the caller's own list ends up empty too.
	 */
	public void clear(List<Map<String, Object>> data) {
		employerList = data;
		employerList.clear();
		this.notifyDataSetChanged();
		
	}

	@Override
	public int getCount() {
		// Until a list is set this reports zero rows, so getView is not reached.
		return employerList == null ? 0 : employerList.size();
	}

	@Override
	public Object getItem(int position) {
		return employerList == null ? null : employerList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The ID is the map's hashCode, so rows with equal contents share an ID.
		return (employerList != null && !employerList.isEmpty()) ? employerList
				.get(position).hashCode() : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		viewHolder = null;
		
		// A recycled row already carries its holder in its tag, so findViewById runs only for
		// freshly inflated rows.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adpt_insurance_history_completed_list, null);
			viewHolder = new EmployerListItemViewHolder();
			
			viewHolder.ll1 = (LinearLayout) convertView.findViewById(R.id.ll1);
			viewHolder.t1 = (TextView) convertView.findViewById(R.id.t1);
			viewHolder.t2 = (TextView) convertView.findViewById(R.id.t2);
			viewHolder.t3 = (TextView) convertView.findViewById(R.id.t3);
			viewHolder.t4 = (TextView) convertView.findViewById(R.id.t4);
			viewHolder.t5 = (TextView) convertView.findViewById(R.id.t5);
			

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (EmployerListItemViewHolder) convertView.getTag();
		}

		Map<String, Object> dataMap = (Map<String, Object>) getItem(position);
		
		updateViewHolder(viewHolder, dataMap);
		
		return convertView;
	}
	
	/**
	 * Absent keys fall back to "" or "0". A present "BAOXIANMINGCHENG" or "ZHIFUZHUANGTAI" must be
	 * a String, and a present "BAOXIANJINE" or "ID" must be a Double, or the cast throws
	 * ClassCastException.
	 */
	private void updateViewHolder(EmployerListItemViewHolder viewHolder,
			Map<String, Object> data) {
		
		type = null == data.get("BAOXIANMINGCHENG") ? "" : (String)data.get("BAOXIANMINGCHENG");
		viewHolder.t2
				.setText(type);
		
		
		
		String date = null == data.get("CREATED_ON") ? "" : data.get("CREATED_ON").toString();
		viewHolder.t4.setText(date);
		
		
		integral_jifen = null;
		if(data.get("BAOXIANJINE") != null){
			DecimalFormat df = new DecimalFormat("0");// 格式化小数，不足的补0
			// Pattern "0" drops the decimals, so 1280.0 becomes "1280" and 99.6 becomes "100", and
			// t3 reads "100元". An absent amount reads "0元".
			integral_jifen = df.format((double)data.get("BAOXIANJINE"));//返回的是String类型
		}
		viewHolder.t3.setText(integral_jifen == null ? "0"+"元" : integral_jifen+"元");
		
		dblId = null;
		
		/*
		 * 使用DecimalFormat类将double转换为String ，会自动四舍五入。
		 */
		if(data.get("ID") != null){
			DecimalFormat df2 = new DecimalFormat("0");// 格式化小数，不足的补0
			dblId = df2.format((double)data.get("ID"));//返回的是String类型
		}
		
		viewHolder.t1
		.setText(dblId == null ? "0" : dblId);
		
		String state = null == data.get("ZHIFUZHUANGTAI") ? "" : (String)data.get("ZHIFUZHUANGTAI");
		// A recycled row keeps the listeners of the row it last showed, so both are cleared before
		// the state sets any again.
		viewHolder.ll1.setOnClickListener(null);
		viewHolder.t5.setOnClickListener(null);
		if("支付成功".equals(state)){
			viewHolder.t5.setText("已支付");
			viewHolder.ll1.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The whole record goes along as JSON under "employer". If serialization
					// throws, the error is logged and the activity still starts without that
					// extra.
					Intent intent = new Intent(context, InsuranceActivity.class);
					try {
						intent.putExtra(
								"employer",
								SingletonHolder.OBJECT_MAPPER
										.writeValueAsString(data));
					} catch (IOException e) {
						LogUtil.e("zenrolia", e.getMessage(), e);
					}
					context.startActivity(intent);
				}
			});
		}else if("支付等待".equals(state)){
			viewHolder.t5.setText("待支付");
			// 记下本行的值，字段会被后续行覆盖
			final String id = dblId;
			final String itemType = type;
			final String price = integral_jifen;
			viewHolder.t5.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The flag is read from this row's map at click time. "是" opens
					// InsuranceDoneActivity and then calls exit() on the application, "否" opens
					// InsuranceOrderActivity with the captured id, name and amount, and any other
					// value does nothing.
					String flag = (String)data.get("SHIFOUXUYAOJIANSHOURU");
					if("是".equals(flag)){
						context.startActivity(new Intent(
								context,
								InsuranceDoneActivity.class));
						Baomu51Application.getInstance().exit();
					}else if("否".equals(flag)){
						Intent intent = new Intent(context, InsuranceOrderActivity.class);
						intent.putExtra("id", id);
						intent.putExtra("type", itemType);
						intent.putExtra("zongjia", price);
						context.startActivity(intent);
					}
					
				}
			});
		}else{
			// Any other state, including "" for an absent one, is shown as it is with no click
			// action.
			viewHolder.t5.setText(state);
		}
		
		
	}
	
	/**
	 * Fills a request with fixed literals, the TelephonyManager device ID as client ID, a random
	 * UUID and the current epoch milliseconds. A non-null map is serialized to JSON, and if that
	 * fails the data is left null.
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
	 * The first call adopts the given list itself, and later calls append into it.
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
		// True once any list is set, even an empty one.
		return employerList != null ? true : false;
	}

	@Override
	public void onClick(View v) {
		
	}

}
