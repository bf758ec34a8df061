/*
 * Binds insurance-history rows into rows of adpt_insurance_history_completed_list; each row is a
 * Map read by fixed keys and shows id, insurance name, amount, creation time and payment state.
 * Tapping a row's ll1 area serialises that row's whole map to JSON and passes it to
 * InsuranceActivity under the extra "employer". update and add change the backing list and redraw.
 * mkReqProtocol builds a request envelope with fixed protocol fields, the device id, a random
 * request id and the current time, and carries a map as JSON data.
 */
package com.zenrolia.android.worker.func.main.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrolia.android.worker.R;
import com.zenrolia.android.worker.func.common.LoadingDialogFragment;
import com.zenrolia.android.worker.func.main.InsuranceActivity;
import com.zenrolia.android.worker.func.main.InsuranceHistoryActivity;
import com.zenrolia.android.worker.inf.conn.ReqProtocol;
import com.zenrolia.android.worker.inf.util.LogUtil;
import com.zenrolia.android.worker.inf.util.SingletonHolder;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class InsuranceHistoryCompletedListViewAdapter extends BaseAdapter
		implements View.OnClickListener {

	private Context context;
	private List<Map<String, Object>> employerList;
	private InsuranceHistoryActivity mainActivity;
	private EmployerListItemViewHolder viewHolder;
	private String job_info_url_i_p_jifenjilu182;

	/**
	 * Scratch fields overwritten on every bind. updateViewHolder resets integral_jifen and dblId
	 * to null first, so a missing value shows "0" rather than the previous row's value.
	 */
	private String integral_jifen;
	private String dblId;
	private String flag;
	private String type;
	private Map<String, Object> dataMap;
	private Handler handler;
	private LoadingDialogFragment loadingDialogFragment;

	public InsuranceHistoryCompletedListViewAdapter(Context context) {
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
		return employerList == null || employerList.isEmpty() ? 0
				: employerList.get(position).hashCode();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		viewHolder = null;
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

		updateViewHolder(viewHolder, (Map<String, Object>) getItem(position));
		return convertView;
	}

	private void updateViewHolder(EmployerListItemViewHolder viewHolder,
			final Map<String, Object> data) {
		type = (data.get("BAOXIANMINGCHENG") == null ? ""
				: (String) data.get("BAOXIANMINGCHENG"));
		viewHolder.t2.setText(type);
		String date = data.get("CREATED_ON") == null ? ""
				: data.get("CREATED_ON").toString();
		viewHolder.t4.setText(date);
		integral_jifen = null;
		// BAOXIANJINE must be a Double when present: 150.0 formats as "150" and shows "150元", and
		// a missing amount shows "0元".
		if (data.get("BAOXIANJINE") != null) {
			integral_jifen = new DecimalFormat("0").format((Double) data
					.get("BAOXIANJINE"));
		}
		viewHolder.t3.setText((integral_jifen == null ? "0" : integral_jifen)
				+ "元");

		dblId = null;
		// ID must likewise be a Double, rounded to a whole number for display; a missing ID shows
		// "0".
		if (data.get("ID") != null) {
			dblId = new DecimalFormat("0")
					.format((Double) data.get("ID"));
		}

		viewHolder.t1.setText(dblId == null ? "0" : dblId);
		String state = (data.get("ZHIFUZHUANGTAI") == null ? ""
				: (String) data.get("ZHIFUZHUANGTAI"));
		
		LogUtil.e("TAG", "======state======="+state);
		// The state "支付成功" is shown as "已支付". Any other state is shown as it is, and a missing
		// state shows as empty.
		if ("支付成功".equals(state)) {
			
			LogUtil.e("TAG", "======state===1===="+state);
			viewHolder.t5.setText("已支付");
		}else
		{
			LogUtil.e("TAG", "======state====2==="+state);
			viewHolder.t5.setText(state);
		}
		// The listener is set on every bind, so a recycled row opens the map it currently shows
		// rather than the one it was created for.
		viewHolder.ll1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,InsuranceActivity.class);
				// If serialisation fails, the error is logged and the activity still starts,
				// without the extra.
				try {
					intent.putExtra("employer", SingletonHolder.OBJECT_MAPPER.writeValueAsString(data));
				} catch (IOException e) {
					LogUtil.e("zenrolia", e.getMessage(), e);
				}
				context.startActivity(intent);
			}
		});

	}

	private ReqProtocol mkReqProtocol(final Map<String, Object> dataMap) {
		ReqProtocol reqProtocol = new ReqProtocol();
		reqProtocol.setVersion("0.1");
		reqProtocol.setSign("sign");
		reqProtocol.setDataType("json");
		reqProtocol.setToken("login_token");
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// getDeviceId needs the READ_PHONE_STATE permission.
		String clientId = telephonyManager.getDeviceId();
		reqProtocol.setClientId(clientId);
		reqProtocol.setApiKey("apiKey");
		// Each envelope gets a fresh random id and the current time in milliseconds since the
		// epoch.
		reqProtocol.setReqId(UUID.randomUUID().toString());
		reqProtocol.setReqTime(new Date().getTime());

		// A null map leaves the data field unset; a map that fails to serialise sets it to null
		// after logging.
		if (dataMap != null) {
			String data = null;
			try {
				data = SingletonHolder.OBJECT_MAPPER
						.writeValueAsString(dataMap);
			} catch (IOException e) {
				LogUtil.e("zenrolia", "query string data encode error", e);
			}
			reqProtocol.setData(data);
		}
		return reqProtocol;
	}

	/**
	 * 刷新
	 * 
	 * @param data
	 */
	public void update(List<Map<String, Object>> data) {
		this.employerList = data;
		notifyDataSetChanged();
	}

	/**
	 * 添加
	 * 
	 * @param data
	 */
	public void add(List<Map<String, Object>> data) {
		// A first add adopts the caller's list object, so later adds append into that same object.
		if (this.employerList == null) {
			this.employerList = data;
		} else {
			this.employerList.addAll(data);
		}

		notifyDataSetChanged();
	}

	/**
	 * 更新
	 */
	public void update() {
		notifyDataSetChanged();
	}

	/**
	 * 判断是否有数据
	 */
	public boolean hasData() {
		// True once any list has been set, even an empty one, so it tells whether data was ever
		// loaded rather than whether rows exist.
		return employerList != null;
	}

	@Override
	public void onClick(View v) {
	}
}
