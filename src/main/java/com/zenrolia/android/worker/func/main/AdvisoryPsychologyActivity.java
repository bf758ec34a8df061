/*
 * Fetches one list of up to 100 entries from a remote endpoint on a background thread when the
 * screen is created, and shows it in a plain ListView. The request is built from the static
 * About_CurrentPage.advisory_hotline_currentPage counter, which is read but not changed here. It
 * also carries fixed protocol fields, the device id, a random request id and the time. The thread
 * stores the response in result and posts a code to the Handler, which builds the adapter or shows
 * the empty-state view on the UI thread. The back button finishes the activity.
 */
package com.zenrolia.android.worker.func.main;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrolia.android.worker.R;
import com.zenrolia.android.worker.func.main.adapter.AdvisoryPsychologyListViewAdapter;
import com.zenrolia.android.worker.inf.conn.HttpResponseListener;
import com.zenrolia.android.worker.inf.conn.JsonLoader;
import com.zenrolia.android.worker.inf.conn.QueryResult;
import com.zenrolia.android.worker.inf.conn.ReqProtocol;
import com.zenrolia.android.worker.inf.conn.bodystringtransformer.OrdersQueryResultTransformer;
import com.zenrolia.android.worker.inf.util.About_CurrentPage;
import com.zenrolia.android.worker.inf.util.LogUtil;
import com.zenrolia.android.worker.inf.util.SingletonHolder;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 机构热线界面
 * 
 */
public class AdvisoryPsychologyActivity extends Activity implements
		View.OnClickListener, HttpResponseListener {
	private static final String TAG = "AdvisoryHotlineActivity";
	private QueryResult<Map<String, Object>> result;
	private ListView listView;
	private LinearLayout loading;
	private TextView error;
	private TextView back;
	private TextView birth;
	private AdvisoryPsychologyListViewAdapter adapter;
	private String dataUrl;
	private LinearLayout salaryHistoryNo_ll;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉Activity上面的标题
		setContentView(R.layout.activity_advisory_hotline);
		PushAgent.getInstance(this).onAppStart();
		inintView();

	}

	private void inintView() {
		findViewById(R.id.back).setOnClickListener(this);
		loading = (LinearLayout) findViewById(R.id.loading);
		listView = (ListView) findViewById(R.id.listView);
		loading = (LinearLayout) findViewById(R.id.loading);
		error = (TextView) findViewById(R.id.error);
		salaryHistoryNo_ll = (LinearLayout) findViewById(R.id.salaryHistoryNo_ll);
		// The load starts as soon as the views are bound, once per creation; onResume does not
		// reload.
		loadRemoteEmployers();

	}

	private void loadRemoteEmployers() {
		dataUrl = "https://www.51baomu.cn/wcfayi/appdata.svc/i_g_zixunrexian";
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Runs on the worker thread, together with mkQueryStringMap, which reads the
					// device id there.
					result = JsonLoader.getLoader(dataUrl,
							mkQueryStringMap(),
							AdvisoryPsychologyActivity.this).transform(
							OrdersQueryResultTransformer.getInstance());
					LogUtil.e("TAG",
							"========result=========" + result.getDataInfo());
					// The emptiness check uses getList, while case 1 builds the adapter from
					// getDataInfo.
					if (result.getList() != null && !result.getList().isEmpty()) {
						hand.sendEmptyMessage(1);
					} else {
						hand.sendEmptyMessage(2);
					}

				} catch (IOException e) {
					// views may only be touched on the UI thread
					hand.post(new Runnable() {
						@Override
						public void run() {
							loading.setVisibility(View.GONE);
						}
					});
					LogUtil.e("IO_EXCEPTION", "loading " + dataUrl, e);
				} finally {
					// Code 3 has no case in the Handler, so it falls to default and has no effect.
					hand.sendEmptyMessage(3);
				}
			}
		});
		thread.start();
	}

	/**
	 * Bound to the UI thread at construction. Case 1 replaces any adapter with one over the
	 * response's data info and hides the loading view; case 2 shows the empty-state view.
	 */
	Handler hand = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				salaryHistoryNo_ll.setVisibility(View.GONE);
				adapter = new AdvisoryPsychologyListViewAdapter(
						AdvisoryPsychologyActivity.this, result.getDataInfo());
				listView.setAdapter(adapter);
				loading.setVisibility(View.GONE);
				break;
			case 2:
				salaryHistoryNo_ll.setVisibility(View.VISIBLE);
				loading.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Sends a fixed page size of 100 with the counter's current page; if JSON encoding fails, the
	 * error is logged and the request carries null data.
	 */
	private Map<String, String> mkQueryStringMap() {
		Map<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("currentPage", About_CurrentPage.advisory_hotline_currentPage);
		dataMap.put("pageSize", 100);
		ReqProtocol reqProtocol = new ReqProtocol();
		reqProtocol.setVersion("0.1");
		reqProtocol.setSign("sign");
		reqProtocol.setDataType("json");
		reqProtocol.setToken("login_token");

		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		String clientId = telephonyManager.getDeviceId();
		reqProtocol.setClientId(clientId);
		reqProtocol.setApiKey("apiKey");
		reqProtocol.setReqId(UUID.randomUUID().toString());
		reqProtocol.setReqTime(new Date().getTime());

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
		return reqProtocol.toRequestMap();

	}
	@Override
	public void onStatus(int statusCode, String body) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			// Records an analytics event before closing the screen.
			MobclickAgent.onEvent(this, "AdvisoryHotlineActivity2");
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Kept in a field so toastError can cancel a pending hide before posting a new one; two calls
	 * 1500 ms apart keep the message visible until 2000 ms after the second.
	 */
	private final Runnable hideError = new Runnable() {
		@Override
		public void run() {
			error.setVisibility(View.GONE);
		}
	};

	/**
	 * Shows the message for 2000 ms, then hides it; each call restarts the hide. It touches the
	 * view, so it must be called on the UI thread.
	 */
	public void toastError(String str) {
		error.setText(str);
		error.setVisibility(View.VISIBLE);
		error.removeCallbacks(hideError);
		error.postDelayed(hideError, 2000);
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
