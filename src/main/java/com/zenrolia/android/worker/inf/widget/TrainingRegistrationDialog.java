/*
 * Confirmation dialog for signing up to a training class. It shows the fee and, on confirm, posts
 * a registration request from a background thread, then returns to the UI thread through a
 * Handler. A response status of 1 opens the success screen and finishes the hosting activity. Any
 * other status, or a null response, shows a message in a caller-supplied TextView that hides
 * itself after two seconds. Only the six-argument constructor sets the fields that the request and
 * the error view rely on.
 */
package com.zenrolia.android.worker.inf.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrolia.android.worker.R;
import com.zenrolia.android.worker.func.main.TrainingRegistrationSuccessfullyAcitivity;
import com.zenrolia.android.worker.inf.app.Baomu51Application;
import com.zenrolia.android.worker.inf.conn.HttpResponseListener;
import com.zenrolia.android.worker.inf.conn.JsonLoader;
import com.zenrolia.android.worker.inf.conn.ReqProtocol;
import com.zenrolia.android.worker.inf.conn.RespProtocol;
import com.zenrolia.android.worker.inf.conn.bodystringtransformer.RespTransformer;
import com.zenrolia.android.worker.inf.data.Session;
import com.zenrolia.android.worker.inf.util.IsConnectNetWork;
import com.zenrolia.android.worker.inf.util.LogUtil;
import com.zenrolia.android.worker.inf.util.SingletonHolder;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class TrainingRegistrationDialog extends Dialog implements android.view.View.OnClickListener {

	private Context context;
	private String value;
	private String tr_service_id;	
	private  TextView toast_error ;
	private String training_fee;
	private TextView ts_cost;

	/**
	 * Bound to the looper of the thread that built the dialog. Both cases dismiss first; what 0
	 * shows msg.obj through toastError, and what 1 moves on to the success screen.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				TrainingRegistrationDialog.this.dismiss();
				// Concatenating with "" turns a null server message into the text "null" instead
				// of failing.
				toastError(msg.obj + "");
				break;
			case 1:
				TrainingRegistrationDialog.this.dismiss();
				intentTRS();
				break;
			}
		}
	};

	public TrainingRegistrationDialog(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * value must start with the class id, ending at the first '.' or ';'. context is later cast
	 * both to Activity and to HttpResponseListener.
	 */
	public TrainingRegistrationDialog(Context context, int theme,TextView toast_error,String value,String tr_service_id,String training_fee) {
		super(context, theme);
		this.context = context;
		this.value=value;
		this.tr_service_id=tr_service_id;
		this.toast_error =toast_error;
		this.training_fee=training_fee;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.training_registration_dialog);
		findViewById(R.id.notUpdate).setOnClickListener(this);
		findViewById(R.id.update).setOnClickListener(this);
		ts_cost=(TextView) findViewById(R.id.ts_cost);
		ts_cost.setText(training_fee+"");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.notUpdate:
			dismiss();
			break;
		case R.id.update:
			// The dialog is dismissed before the network check, so an offline tap only leaves the
			// toast.
			dismiss();
			if (!IsConnectNetWork.network(context)) {
				Toast.makeText(context, "网络异常！请检查网络设置", Toast.LENGTH_SHORT).show();
			} else {
				trDone();
			}
			break;
		}
	}
	
	// 页面跳转
	private  void intentTRS() {
		Intent intent = new Intent(context, TrainingRegistrationSuccessfullyAcitivity.class);
		context.startActivity(intent);
   		((Activity) context).finish();
		
	}

	/**
	 * Shared by every toastError call, so a repeated error cancels the pending hide and restarts
	 * the two-second timer.
	 */
	private final Runnable hideError = new Runnable() {
		@Override
		public void run() {
			toast_error.setVisibility(View.GONE);
		}
	};

	public void toastError(String string) {
		toast_error.setText(string);
		toast_error.setVisibility(View.VISIBLE);
		toast_error.removeCallbacks(hideError);
		toast_error.postDelayed(hideError, 2000);
	}
	private void trDone() {
		Thread helpThread = new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Session session = Baomu51Application.getInstance().getSession();
							Map<String, Object> dataMap = new HashMap<String, Object>();
							String  baomu_id ;
							// A profile without a number is sent with fwy_id "0".
							if(session.getUser().getProfile().getBh()==null){
								baomu_id= "0";
							}else{
							    baomu_id =session.getUser().getProfile().getBh();
							}
							// For example, "12.5;abc" splits into "12.5" and "abc", and splitting
							// the first part on '.' gives the class id "12".
							String[] values= value.split("\\;");
							dataMap.put("fwy_id", baomu_id);  // 服务员ID
							dataMap.put("banji_id", values[0].split("\\.")[0]);// 班级ID
							dataMap.put("shoukuanren_id", tr_service_id);
							dataMap.put("shenpizhuangtai", "未审批");  //审批状态
							dataMap.put("chuangjianlaiyuan", "安卓阿姨app");  // 创建来源
							String url = "https://www.training-service.example/wcfayi/appdata.svc/i_p_peixunbaoming";
							// The request runs and its body is transformed synchronously on this
							// worker thread. The hosting context is also passed as the response
							// listener.
							JsonLoader jl = JsonLoader.postJsonLoader(url, mkReqProtocol(dataMap),(HttpResponseListener)context);
							RespProtocol respProtocol = jl.transform(RespTransformer.getInstance());
							Message msg = new Message();
							if (respProtocol != null) {
								int status = respProtocol.getStatus();
								if (status == 1) {
									msg.what = 1;
								} else {  
									msg.what = 0;//失败
								}
								msg.obj = respProtocol.getMessage(); //返回的信息
								handler.sendMessage(msg);
							} else {
								msg.obj = "报名失败";
								msg.what = 0;
								handler.sendMessage(msg);
							}
						} catch (Exception ex) {
							// Any exception on the worker thread ends here, for example a null
							// session or user. The toast is posted to the handler's thread because
							// it cannot be shown from this thread, and the dialog stays dismissed.
							handler.post(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();// 出现异常时弹出提示
								}
							});
							LogUtil.e("zenrolia", ex.getMessage(), ex);
						}
					}
				});
		helpThread.start();
	}

	// 封装请求数据
	private ReqProtocol mkReqProtocol(Map<String, Object> dataMap) {
		ReqProtocol rp = new ReqProtocol();
		rp.setVersion("0.1");
		rp.setSign("sign");
		rp.setDataType("json");
		rp.setToken("login_token");
		// mkReqProtocol is called inside trDone's try, so if getDeviceId throws, the "网络异常" toast
		// is shown.
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Activity.TELEPHONY_SERVICE); // 设备标识，如IMEI
		String IMEI = tm.getDeviceId();
		rp.setClientId(IMEI);
		rp.setApiKey("apiKey");
		// Each request gets a fresh random id and the current time in epoch milliseconds.
		rp.setReqId(UUID.randomUUID().toString());
		rp.setReqTime(new Date().getTime());
		if (dataMap != null) {
			String data = null;
			try {
				data = SingletonHolder.OBJECT_MAPPER.writeValueAsString(dataMap);
			} catch (IOException e) {
				LogUtil.e("zenrolia", "query string data encode error", e);
			}
			rp.setData(data);
		}
		return rp;
	}


}
