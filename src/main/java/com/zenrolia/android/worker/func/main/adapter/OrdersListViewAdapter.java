/*
 * Lists job orders. Each row shows the ID as a whole number, the worker types, service item,
 * company and address, plus the expected wage with a unit or "面谈" when no wage is set. Data comes
 * in through update(list), clear(list) and add(list). add does not refresh, so callers follow it
 * with update(). mkReqProtocol builds a request envelope whose data field is the JSON form of a
 * map.
 */
package com.zenrolia.android.worker.func.main.adapter;

import android.content.Context;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenrolia.android.worker.R;
import com.zenrolia.android.worker.func.common.LoadingDialogFragment;
import com.zenrolia.android.worker.func.main.MainActivity;
import com.zenrolia.android.worker.inf.conn.ReqProtocol;
import com.zenrolia.android.worker.inf.util.LogUtil;
import com.zenrolia.android.worker.inf.util.SingletonHolder;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class OrdersListViewAdapter extends BaseAdapter implements View.OnClickListener{

	// 数据
	private List<Map<String, Object>> employerList;
	// 上下文
	private Context context;



	/**
	 * Reassigned on every getView call, so it refers only to the holder bound last.
	 */
	private EmployerListItemViewHolder viewHolder;
	private LoadingDialogFragment loadingDialogFragment;
	private Handler handler;
	private String dblId;
	private String job_info_url_i_p_qiangdan182;
	private Map<String, Object> dataMap;
	private MainActivity mainActivity;
	private String flag;

	/**
	 * 构造
	 */
	public OrdersListViewAdapter(Context context) {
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

			convertView = LayoutInflater.from(context).inflate(R.layout.adpt_menu_job_list, parent, false);
			viewHolder = new EmployerListItemViewHolder();

			viewHolder.ordersNum = (TextView) convertView.findViewById(R.id.ordersNum);
			viewHolder.ncgz = (TextView) convertView.findViewById(R.id.ncgz);
			viewHolder.orders = (TextView) convertView.findViewById(R.id.orders);
			viewHolder.fwxm = (TextView) convertView.findViewById(R.id.fwxm);
			viewHolder.jtzz = (TextView) convertView.findViewById(R.id.jtzz);
			viewHolder.ssgs = (TextView) convertView.findViewById(R.id.ssgs);
			viewHolder.bmlx = (TextView) convertView.findViewById(R.id.bmlx);
			

			convertView.setTag(viewHolder);
		} else
			viewHolder = (EmployerListItemViewHolder) convertView.getTag();

		updateViewHolder(viewHolder, (Map<String, Object>) getItem(position));

		return convertView;
	}

	/**
	 * 初始化数据
	 * */
	private void updateViewHolder(EmployerListItemViewHolder viewHolder, Map<String, Object> data) {
		// "ID" must be a non-null Double. The pattern "0" drops the fraction, so 1234.0 becomes
		// "1234" and 12.5 rounds half-even to "12".
		String dblId = new DecimalFormat("0").format((Double) data.get("ID"));
		viewHolder.ordersNum.setText(dblId);
		
		// This text is replaced right away by the branch below, which also handles null.
		viewHolder.bmlx.setText((String)data.get("XUYAOBAOMULEIXING"));
		// 多个工种以 ":" 分隔，显示时换成 ","
		String xybmlx = (String)data.get("XUYAOBAOMULEIXING");
		// With the separator replaced, "A:B:C" is shown as "A,B,C". Text without ":" is shown as
		// it is, and null is shown as empty.
		if( xybmlx != null && xybmlx.indexOf(":") != -1 ){
			String xybmlx_str = xybmlx.replace(":", ",");
			viewHolder.bmlx.setText( xybmlx_str );
		}else{
			viewHolder.bmlx.setText( xybmlx ==  null ? "" : xybmlx );
		}
		
		viewHolder.fwxm.setText( (String) data.get("XUYAOFUWUXIANGMU") == null ? "" : (String) data.get("XUYAOFUWUXIANGMU"));		
		viewHolder.ssgs.setText( (String) data.get("SUOSHUGONGSI") == null ? "" : (String) data.get("SUOSHUGONGSI"));
		
		viewHolder.jtzz.setText( (String) data.get("JIATINGDIZHI") == null ? "" : (String) data.get("JIATINGDIZHI"));
		// The wage must be a Double when present. A null wage turns into "面谈", and 3500.0 turns
		// into "3500" before the unit is added.
		Double qwgz = ((Double) data.get("QIWANGGONGZI"));
		String sQwgz = "";
		if( qwgz == null ){
			sQwgz = "面谈" ;
		}else{
			sQwgz = new DecimalFormat("0").format(qwgz);
		}		
		// sQwgz is either "面谈" or digits, so this string check decides whether the unit suffix is
		// appended.
		if( "面谈".equals( sQwgz ) ){
			viewHolder.ncgz.setText( sQwgz );
		}else{
			viewHolder.ncgz.setText( sQwgz + "元" );
		}
		
	}

	/**
	 * Fills a ReqProtocol with fixed version, sign, data type, token and API key strings. It adds
	 * the device ID from TelephonyManager, a fresh random UUID as request id, and the current time
	 * in milliseconds. A non-null map is serialized to JSON. If serialization fails, the error is
	 * logged and data is set to null.
	 */
	private ReqProtocol mkReqProtocol( Map<String, Object> dataMap) {
		ReqProtocol reqProtocol = new ReqProtocol();
		reqProtocol.setVersion("0.1");
		reqProtocol.setSign("sign");
		reqProtocol.setDataType("json");
		reqProtocol.setToken("login_token");
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// getDeviceId needs the phone-state permission at runtime.
		String clientId = telephonyManager.getDeviceId();
		reqProtocol.setClientId(clientId);
		reqProtocol.setApiKey("apiKey");
		reqProtocol.setReqId(UUID.randomUUID().toString());
		reqProtocol.setReqTime((new Date()).getTime());

		if (null != dataMap) {
			String data = null;
			try {
				data = SingletonHolder.OBJECT_MAPPER.writeValueAsString(dataMap);
			} 
			catch (IOException e) {
				LogUtil.e("worker_app","query string data encode error", e);
			}
			reqProtocol.setData(data);
		}

		return reqProtocol;
	}

	public void update(List<Map<String, Object>> data) {
		// Keeps the caller's list itself and refreshes right away.
		this.employerList = data;
		notifyDataSetChanged();
	}
	
	public void clear(List<Map<String, Object>> data) {
		// Adopts the caller's list and then empties it, so the caller's list is cleared too. A
		// null argument fails at data.clear().
		this.employerList = data;
		data.clear();
		notifyDataSetChanged();
	}
	
	public void add(List<Map<String, Object>> data) {
		// The first call adopts the passed list, and later calls append into it without
		// refreshing.
		if (this.employerList == null)
			this.employerList = data;
		else
			this.employerList.addAll(data);
	}

	public void update() {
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
