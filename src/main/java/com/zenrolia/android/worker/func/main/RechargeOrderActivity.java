/*
 * Shows the phone number and face value of a top-up and pays it from the wallet balance. The
 * balance comes from the "ayibao" extra or is fetched on a worker thread, and the payment also
 * runs on a worker thread. Both threads report through one Handler: it hides the loading view,
 * then shows the balance, opens PrepaidCallsDoneActivity and finishes, or toasts the server
 * message. While the loading view is visible, the pay button starts no second request.
 */
package com.zenrolia.android.worker.func.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrolia.android.worker.R;
import com.zenrolia.android.worker.inf.app.Constants;
import com.zenrolia.android.worker.inf.conn.HttpResponseListener;
import com.zenrolia.android.worker.inf.conn.JsonLoader;
import com.zenrolia.android.worker.inf.conn.QueryResult;
import com.zenrolia.android.worker.inf.conn.RespProtocol;
import com.zenrolia.android.worker.inf.conn.bodystringtransformer.OrdersQueryResultTransformer;
import com.zenrolia.android.worker.inf.util.IsConnectNetWork;
import com.zenrolia.android.worker.inf.util.LogUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 话费充值订单：确认号码和面值，从钱包余额支付（新充值 i_p_shoujichongzhi，待支付订单 i_p_chongzhihuafei），成功后打开 PrepaidCallsDoneActivity。
 */
public class RechargeOrderActivity extends Activity implements View.OnClickListener, HttpResponseListener {
	private static final String TAG = "RechargeOrderActivity";
	private View loading;
	private TextView ayibao;
	/**
	 * Both come from the extras and are sent unchanged as shoujihao and jine.
	 */
	private String phone, huafeimianzhi;

	/** what 1: balance loaded (obj); what 2: payment answered (arg1 status, obj message). */
	private Handler handler = new Handler() {
		// Runs on the main thread and hides the loading view for every message, so each request
		// sends exactly one message.
		public void handleMessage(Message msg) {
			loading.setVisibility(View.GONE);
			// A null balance leaves the field as it was.
			if (msg.what == 1) {
				if (msg.obj != null) {
					ayibao.setText(msg.obj + "元");
				}
			} else if (msg.arg1 == 1) {
				// Status 1 from the server means the top-up is paid. Any other status, or the
				// untouched default, shows msg.obj as a toast.
				startActivity(new Intent(RechargeOrderActivity.this, PrepaidCallsDoneActivity.class));
				finish();
			} else {
				Toast.makeText(RechargeOrderActivity.this, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge_order);
		PushAgent.getInstance(this).onAppStart();
		loading = findViewById(R.id.loading);
		ayibao = (TextView) findViewById(R.id.recharge_order_ayibao);
		phone = getIntent().getStringExtra("phone");
		huafeimianzhi = getIntent().getStringExtra("huafeimianzhi");
		((TextView) findViewById(R.id.recharge_order_phone)).setText(phone);
		((TextView) findViewById(R.id.recharge_order_mianzhi)).setText(huafeimianzhi + "元");
		findViewById(R.id.recharge_order_back).setOnClickListener(this);
		findViewById(R.id.recharge_order_pay).setOnClickListener(this);
		// A balance handed over by the caller skips the request.
		if (getIntent().getStringExtra("ayibao") != null) {
			ayibao.setText(getIntent().getStringExtra("ayibao") + "元");
		} else if (IsConnectNetWork.network(this)) {
			loadAyibao();
		} else {
			ZhiFuActivity.toastNetwork(this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.recharge_order_back:
			finish();
			break;
		case R.id.recharge_order_pay:
			if (!IsConnectNetWork.network(this)) {
				ZhiFuActivity.toastNetwork(this);
			} else if (loading.getVisibility() != View.VISIBLE) {
				pay();
			}
			break;
		}
	}

	/** Wallet balance (YUE of i_g_ayibao). */
	private void loadAyibao() {
		loading.setVisibility(View.VISIBLE);
		new Thread(new Runnable() {
			public void run() {
				Map<String, Object> dataMap = new HashMap<String, Object>();
				// obj stays null unless a YUE value is found, and the handler treats null as no
				// update.
				Message msg = handler.obtainMessage(1);
				try {
					dataMap.put("baomu_id", ZhiFuActivity.baomuId());
					QueryResult<Map<String, Object>> result = JsonLoader.getLoader(Constants.BASEURL + Constants.i_g_ayibao,
							ZhiFuActivity.mkQueryStringMap(RechargeOrderActivity.this, dataMap), RechargeOrderActivity.this)
							.transform(OrdersQueryResultTransformer.getInstance());
					List<Map<String, Object>> list = result == null ? null : result.getDataInfo();
					// Only the first row's YUE is used; an empty list or a missing value leaves
					// obj null.
					if (list != null && !list.isEmpty() && list.get(0).get("YUE") != null) {
						msg.obj = list.get(0).get("YUE");
					}
				} catch (Exception e) {
					LogUtil.e(TAG, "loading " + Constants.i_g_ayibao, e);
				}
				// Sent even after an exception, so the loading view is always hidden.
				handler.sendMessage(msg);
			}
		}).start();
	}

	private void pay() {
		loading.setVisibility(View.VISIBLE);
		new Thread(new Runnable() {
			public void run() {
				Map<String, Object> dataMap = new HashMap<String, Object>();
				// Defaults to arg1 0 with a network-error text, which is what the user sees if the
				// post throws or returns null.
				Message msg = handler.obtainMessage(2, 0, 0, "网络异常！请检查网络设置");
				String api = Constants.i_p_shoujichongzhi;
				try {
					dataMap.put("baomu_id", ZhiFuActivity.baomuId());
					// A pending order from the order list is paid by its id; a new top-up (PrepaidCallActivity) is ordered.
					if (getIntent().getStringExtra("id") != null) {
						dataMap.put("id", getIntent().getStringExtra("id"));
						api = Constants.i_p_chongzhihuafei;
					}
					// The number and amount are sent on both the new-order and the pending-order
					// path.
					dataMap.put("shoujihao", phone);
					dataMap.put("jine", huafeimianzhi);
					RespProtocol resp = ZhiFuActivity.post(RechargeOrderActivity.this, api, dataMap);
					// A null response keeps the default failure message.
					if (resp != null) {
						msg.arg1 = resp.getStatus();
						msg.obj = resp.getMessage();
					}
				} catch (Exception e) {
					LogUtil.e(TAG, "posting " + api, e);
				}
				handler.sendMessage(msg);
			}
		}).start();
	}

	@Override
	public void onStatus(int statusCode, String body) {
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}
}
