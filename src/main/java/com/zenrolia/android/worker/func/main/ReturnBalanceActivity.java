/*
 * Shows the expected and cumulative cash-back passed in by the caller, and loads the list of
 * wealth products still held. The worker thread stores the query result in a field, then sends
 * message 1 or 2. The handler reads that field on the main thread, so the result must be assigned
 * before the message is sent. Without a network only a toast appears and the list stays empty.
 */
package com.zenrolia.android.worker.func.main;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrolia.android.worker.R;
import com.zenrolia.android.worker.func.main.adapter.ExpectedReturnListViewAdapter;
import com.zenrolia.android.worker.inf.app.Constants;
import com.zenrolia.android.worker.inf.conn.HttpResponseListener;
import com.zenrolia.android.worker.inf.conn.JsonLoader;
import com.zenrolia.android.worker.inf.conn.PageInfo;
import com.zenrolia.android.worker.inf.conn.QueryResult;
import com.zenrolia.android.worker.inf.conn.bodystringtransformer.OrdersQueryResultTransformer;
import com.zenrolia.android.worker.inf.util.IsConnectNetWork;
import com.zenrolia.android.worker.inf.util.LogUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 预期返现：预期返现、累计返现和持有中的理财（i_g_ayibaolicai）。
 */
public class ReturnBalanceActivity extends Activity implements View.OnClickListener, HttpResponseListener {
	private static final String TAG = "ReturnBalanceActivity";
	private View loading, empty;
	private ListView listView;
	/**
	 * Written by the worker thread and read by the handler after the message arrives; it stays
	 * null if the query throws before the assignment.
	 */
	private QueryResult<Map<String, Object>> result;

	/** what 1: rows in result; what 2: none (or the request failed). */
	private Handler handler = new Handler() {
		// Every message hides the loading view; only message 1 fills the list.
		public void handleMessage(Message msg) {
			loading.setVisibility(View.GONE);
			if (msg.what == 1) {
				ExpectedReturnListViewAdapter adapter = new ExpectedReturnListViewAdapter(ReturnBalanceActivity.this);
				adapter.update(result.getList());
				listView.setAdapter(adapter);
			} else {
				empty.setVisibility(View.VISIBLE);
				// A toast appears only when the server answered with a status other than 1. A
				// successful but empty answer, or a request that threw, just shows the empty view.
				if (result != null && result.getStatus() != 1) {
					Toast.makeText(ReturnBalanceActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_return_balance);
		PushAgent.getInstance(this).onAppStart();
		findViewById(R.id.return_balance_back).setOnClickListener(this);
		loading = findViewById(R.id.loading);
		empty = findViewById(R.id.return_balance_empty);
		listView = (ListView) findViewById(R.id.return_balance_list);
		// "expected" is null until the wallet query has answered; the shown text is the fallback.
		String expected = getIntent().getStringExtra("expected");
		CharSequence shown = getIntent().getCharSequenceExtra("expected_return");
		((TextView) findViewById(R.id.return_balance_expected)).setText(expected != null ? expected : shown);
		// A missing cumulative figure shows "0" instead of null.
		String cumulative = getIntent().getStringExtra("cumulative");
		((TextView) findViewById(R.id.return_balance_cumulative)).setText(cumulative == null ? "0" : cumulative);
		if (IsConnectNetWork.network(this)) {
			loadLicai();
		} else {
			// Hidden here because no handler message will come to hide it.
			loading.setVisibility(View.GONE);
			ZhiFuActivity.toastNetwork(this);
		}
	}

	private void loadLicai() {
		new Thread(new Runnable() {
			public void run() {
				Map<String, Object> dataMap = new HashMap<String, Object>();
				try {
					dataMap.put("baomu_id", Integer.valueOf(ZhiFuActivity.baomuId()));
					// Asks for page 0 at the default page size, filtered to rows whose zhuangtai
					// is 持有中, so the list holds at most one page.
					dataMap.put("currentPage", 0);
					dataMap.put("pageSize", PageInfo.defaultPageInfo().getPageSize());
					dataMap.put("zhuangtai", "持有中");
					result = JsonLoader.getLoader(Constants.BASEURL + Constants.i_g_ayibaolicai,
							ZhiFuActivity.mkQueryStringMap(ReturnBalanceActivity.this, dataMap), ReturnBalanceActivity.this)
							.transform(OrdersQueryResultTransformer.getInstance());
				} catch (Exception e) {
					LogUtil.e(TAG, "loading " + Constants.i_g_ayibaolicai, e);
				}
				List<Map<String, Object>> list = result == null ? null : result.getList();
				// Message 1 only when the list has rows; a null result, a null list and an empty
				// list all give 2.
				handler.sendEmptyMessage(list == null || list.isEmpty() ? 2 : 1);
			}
		}).start();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.return_balance_back) {
			finish();
		}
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
