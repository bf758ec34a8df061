/*
 * Loads a list of group entries in a single request of up to 100 items and shows it in a plain
 * ListView, or shows a no-data layout if the list is empty. The request is built by
 * mkQueryStringMap and sent on a background thread; the parsed result is stored in a field, and
 * the worker posts to hand, which fills the list on the main thread. The load runs once, from
 * onCreate, and does not run again on resume. toastError shows a message in the error view and
 * hides it after a delay.
 */
package com.zenrolia.android.worker.func.main;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrolia.android.worker.R;
import com.zenrolia.android.worker.func.main.adapter.AuntQQGroupListViewAdapter;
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

public class AuntQQGroupActivity extends Activity implements OnClickListener,
		HttpResponseListener {
	private static final String TAG = "AdvisoryHotlineActivity";

	/**
	 * Assigned on the worker thread; the handler reads it only after receiving message 1.
	 */
	private QueryResult<Map<String, Object>> result;

	private ListView listView;

	private AuntQQGroupListViewAdapter adapter;
	private TextView back, birth;
	private LinearLayout loading;
	private TextView error;
	private String dataUrl;
	private LinearLayout salaryHistoryNo_ll;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_aunt_qq_group);

		PushAgent.getInstance(AuntQQGroupActivity.this).onAppStart();
		inintView();
	}

	private void inintView() {
		findViewById(R.id.back).setOnClickListener(this);
		loading = (LinearLayout) findViewById(R.id.loading);
		listView = (ListView) findViewById(R.id.listView);
		loading = (LinearLayout) findViewById(R.id.loading);
		error = (TextView) findViewById(R.id.error);
		salaryHistoryNo_ll = (LinearLayout) findViewById(R.id.salaryHistoryNo_ll);

		// The only load for this screen; coming back to it does not fetch again.
		loadRemoteEmployers();

	}

	/**
	 * 串起后台数据
	 */
	private void loadRemoteEmployers() {
		dataUrl = "https://api.homecare.example/wcfayi/appdata.svc/i_g_ayiqqqun";

		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {

					result = JsonLoader.getLoader(dataUrl,
							mkQueryStringMap(), AuntQQGroupActivity.this)
							.transform(
									OrdersQueryResultTransformer.getInstance());
					LogUtil.e("TAG", "========result=========" + result.getDataInfo());
					// Emptiness is judged from getList(), while message 1 builds the adapter from
					// getDataInfo().
					if (result.getList() == null || result.getList().isEmpty()) {
						hand.sendEmptyMessage(2);
					} else {
						hand.sendEmptyMessage(1);
					}
				} catch (IOException e) {
					// 只能在主线程中修改控件
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// On an IO failure no message 1 or 2 is sent, so the spinner is hidden
							// here instead.
							loading.setVisibility(View.GONE);
						}
					});
					LogUtil.e("IO_EXCEPTION", "loading " + dataUrl, e);
				} finally {
					// Posted on every path, but the handler has no case for 3, so it goes to the
					// default branch and changes nothing.
					hand.sendEmptyMessage(3);
				}
			}
		});
		thread.start();
	}

	// 通过Message更新界面
	Handler hand = new Handler() {
		// Code 1 fills the list and hides the spinner; code 2 shows the no-data layout and also
		// hides the spinner.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 正常读取数据并设置 Adapter
			case 1:
				salaryHistoryNo_ll.setVisibility(View.GONE);
				adapter = new AuntQQGroupListViewAdapter(AuntQQGroupActivity.this,
						result.getDataInfo());
				listView.setAdapter(adapter);
				loading.setVisibility(View.GONE);
				break;
			// 没有读取到数据时显示提示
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
	 * 组装查询数据
	 */
	private Map<String, String> mkQueryStringMap() {

		Map<String, Object> dataMap = new HashMap<String, Object>();

		// The shared counter is read here but not advanced in this class.
		dataMap.put("currentPage",
				About_CurrentPage.advisory_hotline_currentPage);
		// A fixed page size of 100 means the whole list comes back in this one request.
		dataMap.put("pageSize", 100);

		ReqProtocol reqProtocol = new ReqProtocol();
		reqProtocol.setVersion("0.1");
		reqProtocol.setSign("sign");
		reqProtocol.setDataType("json");
		reqProtocol.setToken("login_token");
		TelephonyManager telephonyManager = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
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
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("AdvisoryHotlineActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("AdvisoryHotlineActivity");
		MobclickAgent.onPause(this);
	}
	@Override
	public void onStatus(int statusCode, String body) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			MobclickAgent.onEvent(this, "AdvisoryHotlineActivity1");
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * A single shared instance, so that removeCallbacks can cancel a pending hide before a new one
	 * is posted.
	 */
	private final Runnable hideError = new Runnable() {
		@Override
		public void run() {
			error.setVisibility(View.GONE);
		}
	};

	/**
	 * Must be called on the main thread: it touches views.
	 * The text stays visible for 2000 ms.
	 */
	public void toastError(String str) {
		error.setText(str);
		error.setVisibility(View.VISIBLE);

		// A repeated call restarts the timer: calls at 0 ms and 1500 ms hide the text at 3500 ms,
		// not at 2000 ms.
		error.removeCallbacks(hideError);
		error.postDelayed(hideError, 2000);
	}

}
