/*
 * Loads training entries from a remote JSON endpoint into a pull-to-refresh list, fetching on a
 * background thread and applying results on the main thread through a Handler. The first load
 * starts from initConditions when the network is available. Pull-down clears the adapter and
 * reloads, and pull-up reloads unless the last page was reached. loadRemoteEmployers writes the
 * shared result and hasMore fields from the worker thread. It posts 1 for rows, 2 for an empty
 * list or 4 for an IOException, then always 3, which clears isLoading, the flag that keeps
 * safeLoading from starting a second request.
 */
package com.zenrolia.android.worker.func.main;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrolia.android.worker.R;
import com.zenrolia.android.worker.func.main.adapter.TrainingClassListViewAdapter;
import com.zenrolia.android.worker.inf.conn.HttpResponseListener;
import com.zenrolia.android.worker.inf.conn.JsonLoader;
import com.zenrolia.android.worker.inf.conn.QueryResult;
import com.zenrolia.android.worker.inf.conn.ReqProtocol;
import com.zenrolia.android.worker.inf.conn.bodystringtransformer.OrdersQueryResultTransformer;
import com.zenrolia.android.worker.inf.data.QueryCondition;
import com.zenrolia.android.worker.inf.util.About_CurrentPage;
import com.zenrolia.android.worker.inf.util.IsConnectNetWork;
import com.zenrolia.android.worker.inf.util.LogUtil;
import com.zenrolia.android.worker.inf.util.SingletonHolder;
import com.zenrolia.android.worker.pull.PullToRefreshBase;
import com.zenrolia.android.worker.pull.PullToRefreshBase.OnRefreshListener;
import com.zenrolia.android.worker.pull.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class TrainingClassActivity extends Activity implements View.OnClickListener,
		HttpResponseListener {

	private static final String TAG = "TrainingClassActivity";
	private TextView title;
	
	private PullToRefreshListView mPullToRefreshListView;
	private ListView mrListView;
	private TrainingClassListViewAdapter adapter;
	// 正在加载
	private boolean isLoading = false;
	// 是否有更多数据
	private boolean hasMore = true;
	private String dataUrl;
	/**
	 * Last response, written by the worker thread and read by the handler and the pull-up
	 * listener; each load replaces it.
	 */
	private QueryResult<Map<String, Object>> result;
	private Map<String, Object> item;
	private String shangchuanriqi;

	private LinearLayout loading;
	private LinearLayout no_ll;// 无数据的提示
	/**
	 * Created with defaults in initConditions and then given the page info of each response in
	 * updateListView.
	 */
	private QueryCondition queryCondition;
	/**
	 * Inflated once here and reused by every offline toast, whose text view is looked up inside
	 * it.
	 */
	private View toastView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_uploaded); 
		
		PushAgent.getInstance(this).onAppStart();
		inintView();
	}

	/**
	 * initConditions runs last because its offline branch needs toastView and no_ll to be set.
	 */
	private void inintView() {
		title = (TextView) findViewById(R.id.title);
		title.setText("培训学院");
		no_ll = (LinearLayout) findViewById(R.id.no_ll);
		findViewById(R.id.back).setOnClickListener(TrainingClassActivity.this);

		loading = (LinearLayout) this.findViewById(R.id.loading);
		toastView = this.getLayoutInflater().inflate(R.layout.my_toast, null);

		initConditions();

	}

	/**
	 * Resets About_CurrentPage.uploaded to 0 before finishing, the same reset done in onStart and
	 * on pull-down.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			MobclickAgent.onEvent(TrainingClassActivity.this, "TrainingClassActivity1");
			About_CurrentPage.uploaded = 0;
			this.finish();
			break;
		}
	}

	/**
	 * When adapter is null, which happens after a pull-down, a new adapter is built and attached,
	 * so old rows are replaced. Otherwise the new rows are appended and update() redraws them.
	 */
	private void updateListView(QueryResult<Map<String, Object>> result) {
		// 显示listView
		if (adapter == null) {
			adapter = new TrainingClassListViewAdapter(TrainingClassActivity.this);
			adapter.add(result.getList());
			mrListView.setAdapter(adapter);
		} else {
			// 将数据添加到adapter中（是将数据添加了不是显示出来）
			adapter.add(result.getList());
			// 并将adapter显示出来
			adapter.update();
		}

		queryCondition.setPageInfo(result.getPageInfo());
		LogUtil.e("result.getPageInfo().getPageSize2222",
				result.getPageInfo().getPageSize() + "======");
		LogUtil.e("queryCondition1234562222", queryCondition.getPageInfo()
				.getCount()
				+ "==="
				+ "getCount()"
				+ "==="
				+ queryCondition.getPageInfo().getPageCount()
				+ "==="
				+ "getPageCount()"
				+ "==="
				+ queryCondition.getPageInfo().getPageIndex()
				+ "==="
				+ "getPageIndex()"
				+ "==="
				+ queryCondition.getPageInfo().getPageSize()
				+ "==="
				+ "getPageSize()"
				+ "==="
				+ queryCondition.getPageInfo().getTotalCount() + "===" + "getTotalCount()"
				+ "===");
	}

	/**
	 * Builds the request parameters on the worker thread: fixed version, sign, data type, token
	 * and api key strings, the TelephonyManager device id as client id, a new random UUID as
	 * request id and the current epoch millis as request time. dataMap is a new empty map, so data
	 * is that map serialized, or null if encoding throws.
	 */
	private Map<String, String> mkQueryStringMap() {
		Map<String, Object> dataMap = new HashMap<String, Object>();
		ReqProtocol reqProtocol = new ReqProtocol();
		reqProtocol.setVersion("0.1");
		reqProtocol.setSign("sign");
		reqProtocol.setDataType("json");
		String token = "login_token";
		reqProtocol.setToken(token);
		TelephonyManager tm = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		String clientId = tm.getDeviceId();
		reqProtocol.setClientId(clientId);
		String apiKey = "apiKey";
		reqProtocol.setApiKey(apiKey);
		String uuid = UUID.randomUUID().toString();
		reqProtocol.setReqId(uuid);
		Date date = new Date();
		long reqTime = date.getTime();
		reqProtocol.setReqTime(reqTime);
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

	/**
	 * The load can start before the list below exists because its result reaches the handler on
	 * the main thread only after this method returns. When offline, no load starts, but the list
	 * and refresh listener are still set up so a pull-down can retry.
	 */
	private void initConditions() {
		if (IsConnectNetWork.network(TrainingClassActivity.this)) {
			safeLoading("", "");

		} else {
			Toast toast = new Toast(TrainingClassActivity.this);
			toast.setView(toastView);
			toast.setGravity(Gravity.CENTER, 0, 0);
			TextView TextViewInfo = (TextView) toastView
					.findViewById(R.id.TextViewInfo);
			TextViewInfo.setText("网络异常！请检查网络设置");
			toast.show();
		}

		if (queryCondition == null) {
			queryCondition = QueryCondition.makeDefaultQueryCondition(); // 初始化 后面查询使用此参数
		}
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.prlv);
		mPullToRefreshListView.setPullLoadEnabled(false); // load more disabled
		mPullToRefreshListView.setPullRefreshEnabled(true);
		mPullToRefreshListView.setScrollLoadEnabled(false); // auto pull up
															// refresh disabled
		adapter = new TrainingClassListViewAdapter(TrainingClassActivity.this);
		mrListView = mPullToRefreshListView.getRefreshableView();
		mrListView.setDivider(null);
		mrListView.setAdapter(adapter);

		mPullToRefreshListView
				.setOnRefreshListener(new OnRefreshListener<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// While an earlier request is still flagged this refresh just completes.
						// The null adapter makes updateListView drop the old rows.
						if (isLoading) {
							mPullToRefreshListView.onPullDownRefreshComplete();
							return;
						}
						adapter = null;/// 清空adapter
						About_CurrentPage.uploaded = 0;
						safeLoading("", "");
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Loads again unless the last response's pageIndex equals pageCount - 1;
						// with pageCount 3 and pageIndex 2 it stops and shows a toast instead.
						if (result.getPageInfo().getPageIndex() != result
								.getPageInfo().getPageCount() - 1) { // pageCount
																				// 总共
																				// pageIndex
																				// 当前页
							safeLoading("", "");

						} else {
							mPullToRefreshListView.onPullUpRefreshComplete();
							Toast.makeText(TrainingClassActivity.this, "没有更多数据了",
									Toast.LENGTH_SHORT).show();
						}

					}
				});
	}

	// 刷新列表
	private void setListUpdate() {
		mPullToRefreshListView.onPullDownRefreshComplete();
		mPullToRefreshListView.onPullUpRefreshComplete();
		if (result.getList().size() == 0 || result.getList().isEmpty()) {
			LogUtil.e("JobInfoFragment", "result.getList()+shujuweikong"
					+ result.getList().toString());
			LogUtil.e("JobInfoFragment", "已经到底了");
			mPullToRefreshListView.setHasMoreData(false);
		} else {
			mPullToRefreshListView.setHasMoreData(true);
		}
		SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
		String text = mDateFormat.format(new java.util.Date(System
				.currentTimeMillis()));
		mPullToRefreshListView.setLastUpdatedLabel(text);
	}

	/**
	 * Ignores the call while isLoading is set, so repeated pulls during a request start nothing.
	 */
	private void safeLoading(String title, String tip) {

		if (isLoading)
			return;

		loadRemoteEmployers();
	}

	private void loadRemoteEmployers() {
		dataUrl = "https://www.service.example/wcfayi/appdata.svc/i_g_peixunjiaoshi";
		// Set on the calling thread before the worker starts, so a second call made before the
		// thread runs is already rejected.
		isLoading = true;
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					result = JsonLoader
							.getLoader(dataUrl,
									mkQueryStringMap(),
									TrainingClassActivity.this).transform(
									OrdersQueryResultTransformer.getInstance());
					LogUtil.e("result", result.getPageInfo() + "==result.getPageInfo()"
							+ result.getList() + "==result.getList()");

					// A non-empty list counts one more loaded page in About_CurrentPage.uploaded
					// and posts 1; a null or empty list posts 2 for the empty state.
					if (result.getList() != null && !result.getList().isEmpty()) {
						About_CurrentPage.uploaded++;
						hasMore = true;
						hand.sendEmptyMessage(1);

					} else {
						hasMore = false;
						hand.sendEmptyMessage(2);
					}

				} catch (IOException ex) {
					LogUtil.e("IO_EXCEPTION", "loading " + dataUrl, ex);
					hand.sendEmptyMessage(4);
				} finally {
					// Posted from the same thread after 1, 2 or 4, so the handler clears isLoading
					// only after the result message has been handled.
					hand.sendEmptyMessage(3);
				}
			}
		});
		thread.start();
	}

	/**
	 * Created during construction on the main thread, so its messages run there and may touch
	 * views.
	 */
	Handler hand = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 1:
				// 隐藏加载中的图片
				loading.setVisibility(View.GONE);
				no_ll.setVisibility(View.GONE);
				if (this != null) {
					updateListView(result);
					setListUpdate();
				}
				break;
			// On an empty response the empty view shows and both indicators close. When the list
			// holds no rows at all, pull-down is turned off as well.
			case 2:
				// 隐藏加载中的图片
				loading.setVisibility(View.GONE);
				no_ll.setVisibility(View.VISIBLE);
				mPullToRefreshListView.setHasMoreData(false);
				mPullToRefreshListView.onPullDownRefreshComplete();
				mPullToRefreshListView.onPullUpRefreshComplete();
				mPullToRefreshListView.setPullRefreshEnabled(true);
				mPullToRefreshListView.setPullLoadEnabled(false);
				// the adapter is cleared by pull-down refresh
				if (adapter == null || adapter.getCount() <= 0) {
					mPullToRefreshListView.setPullLoadEnabled(false);
					mPullToRefreshListView.setPullRefreshEnabled(false);
				}
				break;
			case 3:
				isLoading = false;
				break;
			// On an IO failure only the pull-down indicator is closed and a toast shown; rows
			// already in the list stay.
			case 4:
				loading.setVisibility(View.GONE);
				mPullToRefreshListView.onPullDownRefreshComplete();
				Toast.makeText(TrainingClassActivity.this, "网络异常！请检查网络设置",
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	// 获取Http状态码
	@Override
	public void onStatus(int statusCode, String statusText) {
	}

	/**
	 * Resets the page counter each time the activity becomes visible, so counting restarts from 0.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		About_CurrentPage.uploaded = 0;
		LogUtil.e("TAG", "=============================onStart");
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
		LogUtil.e("TAG", "=============================onResume");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG); // 统计页面
		MobclickAgent.onPause(this);
		LogUtil.e("TAG", "=============================onPause");
	}
}
