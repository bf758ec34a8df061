/*
 * Lists sign-in records, one map per row, with time, store and contact, plus a button to claim the
 * sign-in allowance. The button's label, background and clickability follow LINGQUZHUANGTAI.
 * Tapping an unclaimed row starts a background thread that sends a GET request built from the
 * session and device data. Depending on the response status, the thread marks the row claimed and
 * sends message 4 to the supplied handler, or opens a success or failure dialog activity. Response
 * status, message and raw body are shared fields written under a lock on the adapter.
 */
package com.zenrolia.android.worker.func.main.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.zenrolia.android.worker.R;
import com.zenrolia.android.worker.inf.app.Baomu51Application;
import com.zenrolia.android.worker.inf.conn.QueryResult;
import com.zenrolia.android.worker.inf.conn.ReqProtocol;
import com.zenrolia.android.worker.inf.conn.RespProtocol;
import com.zenrolia.android.worker.inf.conn.bodystringtransformer.RespTransformer;
import com.zenrolia.android.worker.inf.data.Session;
import com.zenrolia.android.worker.inf.util.LogUtil;
import com.zenrolia.android.worker.inf.util.NetWorkRequestUtils;
import com.zenrolia.android.worker.inf.util.SingletonHolder;
import com.zenrolia.android.worker.inf.widget.LingQuFailuredDialog;
import com.zenrolia.android.worker.inf.widget.LingQuSucceedDialog;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class SingInHistoryAdapter extends BaseAdapter  implements View.OnClickListener{
	private Context context;
	private EmployerListItemViewHolder viewHolder;
	private List<Map<String,Object>> employerList;
	private  QueryResult<Map<String,Object>>  result; 
	private  LingQuSucceedDialog lingQuSucceedDialog;
	private  LingQuFailuredDialog lingQuFailuredDialog;
	/**
	 * A single request object is refilled for each claim; mkQueryStringMap runs inside the
	 * synchronized block in RequestMethod, so two claims never fill it at the same time.
	 */
	ReqProtocol reqProtocol = new ReqProtocol();
	private Map<String, Object> tbmap;
	private int status;//领取签到津贴后的状态
	private String message;//领取签到津贴后的提示消息
	private String resultParam;
	private String data;
	/**
	 * Holds the status of the row bound last, not of any particular row; the status of each row
	 * travels in its button's tag bundle.
	 */
	private String lqzt ;
	String urlpath="https://api.worker-service.example/wcfayi/appdata.svc/i_g_qiandaocaozuo"   ;  // 领取签到津贴接口路径
	/**
	 * Receives message 4 after a row has been marked claimed; this is the only signal the shown
	 * code sends back toward the UI thread.
	 */
	Handler handler=null;

	public  SingInHistoryAdapter (Context context,Handler handler){
		this.context= context;
		this.handler=handler;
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
		return employerList == null || employerList.isEmpty() ? 0 : employerList.get(position).hashCode();
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		viewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.signinhistory_item,null);
			viewHolder = new EmployerListItemViewHolder();
			viewHolder.singintime=(TextView) convertView.findViewById(R.id.singin_time);
			viewHolder.singinmendian=(TextView) convertView.findViewById(R.id.singin_mendian);
			viewHolder.singinlxr=(TextView) convertView.findViewById(R.id.qd_lxr);
			viewHolder.singinlq=(Button) convertView.findViewById(R.id.btn_lingqu);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (EmployerListItemViewHolder) convertView.getTag();
		}
		
		// Reads the list directly rather than through getItem, so binding assumes the list is
		// non-null whenever rows exist.
		Map<String, Object> itemMap=employerList.get(position);
		viewHolder.singintime.setText((itemMap.get("QIANDAOSHIJIAN")==null ? "":(String) itemMap.get("QIANDAOSHIJIAN")));//签到时间
		viewHolder.singinmendian.setText((itemMap.get("QIANDAOMENDIAN") == null ?"":(String) itemMap.get("QIANDAOMENDIAN")));//签到门店
		viewHolder.singinlxr.setText((itemMap.get("LIANXIREN") == null ?"":(String) itemMap.get("LIANXIREN")));//联系人

		lqzt =(String) itemMap.get("LINGQUZHUANGTAI");//领取状态
		LogUtil.e("lqzt========>",lqzt + "");
		viewHolder.singinlq.setTextSize(14);
		// A status other than these two strings leaves the text, background and clickability the
		// recycled button had from its previous row.
		if("已领取".equals(lqzt)){
			viewHolder.singinlq.setClickable(false);
			viewHolder.singinlq.setText("已领取");
			viewHolder.singinlq.setBackgroundResource(R.drawable.shape_my_circle5);
		}else if("未领取".equals(lqzt)){
			viewHolder.singinlq.setClickable(true);
			viewHolder.singinlq.setText("领取");
			viewHolder.singinlq.setBackgroundResource(R.drawable.shape_my_circle4);
		}
		// The bundle snapshots the row's position, id, store and status at bind time, so the click
		// uses this row's values and not the shared lqzt field. The ID must be a Number;
		// DecimalFormat("0") drops fractions, so 123.0 becomes "123". A missing store becomes the
		// string "null".
		Bundle bundle = new Bundle();
		bundle.putInt("position",position);
		bundle.putString("ids", itemMap.get("ID") == null ? "" : new DecimalFormat("0").format(itemMap.get("ID"))+ "");
		bundle.putString("mendian", itemMap.get("QIANDAOMENDIAN") + "");
		bundle.putString("lqzt",lqzt);
		viewHolder.singinlq.setTag(bundle);
		viewHolder.singinlq.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Bundle bundle = (Bundle)v.getTag();
				// This check, not setClickable(false), is what blocks claimed rows, because
				// setOnClickListener makes the view clickable again.
				if("未领取".equals(bundle.getString("lqzt"))){
					final String  ids = bundle.getString("ids");
					final String mendian = bundle.getString("mendian");
					final int position = bundle.getInt("position");

					RequestMethod(ids,mendian,position);
				}


			}
		});


		return convertView;
	}

	/**
	 * Network work runs on a new thread so the UI thread is not blocked; results come back only
	 * through the handler and the dialog activities.
	 */
	private void RequestMethod(final String ids, final String mendian, final int position){
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The lock on the adapter serializes claims, so the shared request object and the
				// response fields are written by one thread at a time.
				synchronized (SingInHistoryAdapter.this) {
				 resultParam = NetWorkRequestUtils.httpGet(urlpath,mkQueryStringMap(ids));
				// An empty body is ignored, so no dialog appears and the row stays unclaimed.
				if (!resultParam.equals("")){
					try {
						RespProtocol respProtocol = RespTransformer.getInstance().transform(resultParam);
						message = respProtocol.getMessage();
						status = respProtocol.getStatus();
						if(status==1){//领取成功
							// The row's map is changed off the UI thread; the list shows the new
							// status only once the handler reacts to message 4.
							employerList.get(position).put("LINGQUZHUANGTAI", "已领取");
							handler.sendEmptyMessage(4);
							Intent cgIntent = new Intent(context, LingQuSucceedDialog.class);
                            cgIntent.putExtra("mendian",mendian);
                            context.startActivity(cgIntent);
						}else if(status==-1){
							employerList.get(position).put("LINGQUZHUANGTAI", "已领取");
							handler.sendEmptyMessage(4);

						}else if(status==0){//弹框显示提示消息

							Intent mdIntent = new Intent(context, LingQuFailuredDialog.class);
                            mdIntent.putExtra("message", message);
                            context.startActivity(mdIntent);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				}
			}
		}).start();
	}


	/**
	 * Builds the request parameters. The data part is JSON holding baomu_id, parsed as an Integer
	 * from the session profile's bh, and the claimed record's id. A null session is restored
	 * first. Each call sets a fresh UUID request id and the current time in milliseconds. If JSON
	 * encoding fails, the data is set to null and the error is logged.
	 */
	private Map<String, String> mkQueryStringMap(String ids) {
		Map<String, Object> dataMap = new HashMap<>();
		Session session = Baomu51Application.getInstance().getSession();
		if (session == null) {
			Baomu51Application.getInstance().restoreSession();
			session = Baomu51Application.getInstance().getSession();
		}
		dataMap.put("baomu_id", Integer.valueOf(session.getUser().getProfile().getBh()));
		dataMap.put("id", ids);

		reqProtocol.setVersion("0.1");
		reqProtocol.setSign("sign");
		reqProtocol.setDataType("json");
		reqProtocol.setToken("login_token");
		TelephonyManager tm=(TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);  //获取手机信息管理（TELEPHONY_SERVICE）对象  
		// getDeviceId needs the phone-state permission at run time.
		String clientId = tm.getDeviceId();   //获取唯一编号
		reqProtocol.setClientId(clientId);
		reqProtocol.setApiKey("apiKey");
		reqProtocol.setReqId(UUID.randomUUID().toString());
		reqProtocol.setReqTime(new Date().getTime());
		if(dataMap!=null){
			String data = null;
			try {
				data = SingletonHolder.OBJECT_MAPPER.writeValueAsString(dataMap);
			} catch (IOException e) {
				LogUtil.e("zenrolia", "query string data encode error", e);
			}
			reqProtocol.setData(data);
		}
		return reqProtocol.toRequestMap();
	}


	private int strlastIndexOf(String string) {
		return 0;
	}



	/**
	 * Replaces the list with the caller's list and redraws.
	 */
	public void update(List<Map<String,Object>> data) {
		employerList = data;
		notifyDataSetChanged();

	}

	/**
	 * The first call adopts the given list, and later calls append into it in place.
	 */
	public void add(List<Map<String,Object>> data){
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
		return employerList != null;
	}


	@Override
	public void onClick(View v) {
		
	}

}
