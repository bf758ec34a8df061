/*
 * Shows the signed-in worker's application records as a pull-to-refresh list that loads one page
 * at a time from a remote service. loadRemoteEmployers runs the request on a background thread and
 * uses mkQueryStringMap to build the parameters. It hands the outcome to the hand Handler, which
 * appends the page or shows the empty view, then clears isLoading on the main thread. The page
 * requested comes from the shared static counter About_CurrentPage.notification_list_currentPage,
 * which onStart, onResume and a pull-down reset to 0 and each non-empty page advances by one.
 * Every onResume calls initConditions again, which rebinds the list to a fresh adapter and starts
 * the first load.
 */
package com.zenrolia.android.worker.func.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrolia.android.worker.R;
import com.zenrolia.android.worker.func.main.adapter.ApplicationHistoryAdapter;
import com.zenrolia.android.worker.inf.app.Baomu51Application;
import com.zenrolia.android.worker.inf.conn.HttpResponseListener;
import com.zenrolia.android.worker.inf.conn.JsonLoader;
import com.zenrolia.android.worker.inf.conn.PageInfo;
import com.zenrolia.android.worker.inf.conn.QueryResult;
import com.zenrolia.android.worker.inf.conn.ReqProtocol;
import com.zenrolia.android.worker.inf.conn.bodystringtransformer.OrdersQueryResultTransformer;
import com.zenrolia.android.worker.inf.data.QueryCondition;
import com.zenrolia.android.worker.inf.data.Session;
import com.zenrolia.android.worker.inf.util.About_CurrentPage;
import com.zenrolia.android.worker.inf.util.IsConnectNetWork;
import com.zenrolia.android.worker.inf.util.LogUtil;
import com.zenrolia.android.worker.inf.util.SingletonHolder;
import com.zenrolia.android.worker.pull.PullToRefreshBase;
import com.zenrolia.android.worker.pull.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

// 报名记录
public class ApplicationHistoryActivity extends Activity implements
		View.OnClickListener, AdapterView.OnItemClickListener, HttpResponseListener {
	private static final String TAG = "ApplicationHistoryActivity";
	private PullToRefreshListView mPullToRefreshListView;// 刷新列表控件
	private ListView mrListView;
	private ApplicationHistoryAdapter adapter;
	private ListView listView;
	private QueryCondition queryCondition;
	private String dataUrl;
	private LinearLayout loading;
	private Map<String, Object> item;
	private View toastView;// 提示显示
	private String shangchuanriqi;
	private LinearLayout salaryHistoryNo_ll;
	/**
	 * Written by the loader thread and read by the Handler and the pull-up listener; it holds only
	 * the most recent page, not the accumulated rows.
	 */
	private QueryResult<Map<String, Object>> result;
	private boolean hasMore = true;
	/**
	 * Set to true on the main thread just before the loader thread starts and back to false only
	 * by message 3, so safeLoading and pull-down ignore new requests while one is in flight.
	 */
	private boolean isLoading = false;// 是否正在加载数据
	/**
	 * Created on the main thread, so its messages and posted runnables run there; what 1 means a
	 * non-empty page is in result, 2 an empty page, 3 the request has ended.
	 */
	Handler hand = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// The list view used by updateListView was bound in initConditions before this message
			// can run, since both run on the main thread.
			case 1:
				loading.setVisibility(View.GONE);
				salaryHistoryNo_ll.setVisibility(View.GONE);
				if (this != null) {
					updateListView(result);
					setListUpdate();
				}
				break;
			// An empty page shows the no-records view and ends both refresh gestures; if nothing
			// at all is listed, pulling is switched off so the empty view stays put.
			case 2:
				loading.setVisibility(View.GONE);
				salaryHistoryNo_ll.setVisibility(View.VISIBLE);
				mPullToRefreshListView.setHasMoreData(false);
				mPullToRefreshListView.onPullDownRefreshComplete();
				mPullToRefreshListView.onPullUpRefreshComplete();
				mPullToRefreshListView.setPullRefreshEnabled(true);
				mPullToRefreshListView.setPullLoadEnabled(true);
				if (adapter == null || adapter.getCount() <= 0) {
					mPullToRefreshListView.setPullLoadEnabled(false);
					mPullToRefreshListView.setPullRefreshEnabled(false);
				}
				break;
			// Message 3 is queued after 1 or 2 on the same queue, so a new load cannot start
			// before the previous page has been added.
			case 3:
				isLoading = false;
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_application_history);
		PushAgent.getInstance(this).onAppStart();
		inintView();

	}

	private void inintView() {
		salaryHistoryNo_ll = (LinearLayout) findViewById(R.id.salaryHistoryNo_ll);
		this.findViewById(R.id.back).setOnClickListener(this);
		loading = (LinearLayout) findViewById(R.id.loading);
		toastView = getLayoutInflater().inflate(R.layout.my_toast, null);
		initConditions();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			MobclickAgent.onEvent(this, "ApplicationHistoryActivity1");
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * A null adapter, as left by a pull-down, gets a new adapter holding only this page, which
	 * replaces the list; otherwise the page is appended to the existing rows. The server's page
	 * info is copied into queryCondition so the next request's pageSize follows it.
	 */
	@SuppressWarnings("unchecked")
	private void updateListView(QueryResult<Map<String, Object>> result) {
		if (adapter == null) {
			adapter = new ApplicationHistoryAdapter(this);
			adapter.add(result.getList());
			mrListView.setAdapter(adapter);
		} else {
			adapter.add(result.getList());
			adapter.update();
		}
		queryCondition.setPageInfo(result.getPageInfo());
		LogUtil.e("result.getPageInfo().getPageSize2222",
				result.getPageInfo().getPageSize() + "======");
		LogUtil.e("queryCondition1234562222",
				queryCondition.getPageInfo().getCount()
						+ "===getCount()==="
						+ queryCondition.getPageInfo().getPageCount()
						+ "===getPageCount()==="
						+ queryCondition.getPageInfo().getPageIndex()
						+ "===getPageIndex()==="
						+ queryCondition.getPageInfo().getPageSize()
						+ "===getPageSize()==="
						+ queryCondition.getPageInfo().getTotalCount()
						+ "===getTotalCount()===");
	}

	// 查询字符串
	private Map<String, String> mkQueryStringMap() {
		// Runs on the loader thread. The JSON body carries the worker number from the session, the
		// page index from the shared static counter rather than from pageInfo, and the page size
		// from the last page info, wrapped in a ReqProtocol envelope and flattened to the request
		// map.
		Map<String, Object> dataMap = new HashMap<String, Object>();// 构造请求数据
		if (queryCondition == null) {
			queryCondition = QueryCondition.makeDefaultQueryCondition();
		}
		PageInfo pageInfo = queryCondition.getPageInfo();
		Session session = Baomu51Application.getInstance().getSession();
		// With no session in memory it is restored first; the worker number is then read from the
		// profile and parsed with Integer.valueOf.
		if (session == null) {
			Baomu51Application.getInstance().restoreSession();
			session = Baomu51Application.getInstance().getSession();
		}
		dataMap.put("baomu_id", Integer.valueOf(session.getUser().getProfile().getBh()));
		dataMap.put("currentPage", About_CurrentPage.notification_list_currentPage);
		dataMap.put("pageSize", pageInfo.getPageSize());
		ReqProtocol reqProtocol = new ReqProtocol();
		reqProtocol.setVersion("0.1");
		reqProtocol.setSign("sign");
		reqProtocol.setDataType("json");
		reqProtocol.setToken("login_token");

		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String clientId = tm.getDeviceId();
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
				// On a serialization failure the error is logged and the envelope goes out with
				// null data.
				LogUtil.e("zenrolia", "query string data encode error", e);
			}
			reqProtocol.setData(data);
		}
		return reqProtocol.toRequestMap();
	}

	/**
	 * Called from onCreate and from every onResume. Without network it only shows the toast. With
	 * network it starts a load, then binds the pull list to a new empty adapter, replacing any
	 * rows shown before, and installs the refresh listener.
	 */
	private void initConditions() {
		if (IsConnectNetWork.network(this)) {
			safeLoading("", "");
		} else {
			Toast network = new Toast(this);
			network.setView(toastView);
			network.setGravity(Gravity.CENTER, 0, 0);
			TextView TextViewInfo = (TextView) toastView
					.findViewById(R.id.TextViewInfo);
			TextViewInfo.setText("网络异常！请检查网络设置");
			network.show();

		}

		if (queryCondition == null) {
			queryCondition = QueryCondition.makeDefaultQueryCondition();
		}

		mPullToRefreshListView = (PullToRefreshListView) this
				.findViewById(R.id.list);
		mPullToRefreshListView.setPullLoadEnabled(true);
		mPullToRefreshListView.setPullRefreshEnabled(true);
		mPullToRefreshListView.setScrollLoadEnabled(false);
		adapter = new ApplicationHistoryAdapter(this);
		mrListView = mPullToRefreshListView.getRefreshableView();
		mrListView.setOnItemClickListener(this);
		mrListView.setDivider(null);
		mrListView.setAdapter(adapter);

		mPullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Pull-down restarts from page 0 and drops the adapter so the first page
						// replaces the list. A pull-down while a request is running is dropped.
						if (isLoading) {
							mPullToRefreshListView.onPullDownRefreshComplete();
							return;
						}
						adapter = null;
						About_CurrentPage.notification_list_currentPage = 0;
						safeLoading("", "");
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// A page is requested unless the last page is already held. With pageCount
						// 3 the indices run 0 to 2, so pageIndex 2 ends the gesture with a "no
						// more data" toast, while pageIndex 1 or no result yet asks for the next
						// page.
						if (result == null || result.getPageInfo().getPageIndex() != result
								.getPageInfo().getPageCount() - 1) {
							safeLoading("", "");
						} else {
							mPullToRefreshListView.onPullUpRefreshComplete();
							Toast.makeText(ApplicationHistoryActivity.this,
									"没有更多数据了", Toast.LENGTH_SHORT).show();
							return;
						}
					}
				});
	}

	/**
	 * Ends both refresh gestures and marks whether more data may follow by whether this page had
	 * rows. It then stamps the last-updated label with the current month, day, hour and minute.
	 */
	@SuppressWarnings("deprecation")
	private void setListUpdate() {
		mPullToRefreshListView.onPullDownRefreshComplete();
		mPullToRefreshListView.onPullUpRefreshComplete();
		if (result.getList().size() == 0 || result.getList().isEmpty()) {
			LogUtil.e("JobInfoFragment",
					"result.getList()+shujuweikong" + result.getList());
			LogUtil.e("JobInfoFragment", "已经到底了");
			mPullToRefreshListView.setHasMoreData(false);
		} else {
			mPullToRefreshListView.setHasMoreData(true);
		}
		SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm"); // 这样获取系统当前时间
		String text = mDateFormat.format(new Date(System.currentTimeMillis()));
		mPullToRefreshListView.setLastUpdatedLabel(text);
	}

	/**
	 * Starts a load only when none is running, so repeated pulls cannot overlap requests.
	 */
	private void safeLoading(String dialogTitle, String dialogBody) {
		if (!isLoading) {
			loadRemoteEmployers();
		}
	}

	private void loadRemoteEmployers() {
		dataUrl = "https://www.service-portal.example/wcfayi/appdata.svc/i_g_ayipeixunlishi";
		isLoading = true;
		Thread subThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					result = JsonLoader
							.getLoader(dataUrl, mkQueryStringMap(),
									ApplicationHistoryActivity.this)
							.transform(
									OrdersQueryResultTransformer.getInstance());
					LogUtil.e("result", result.getPageInfo()
							+ "==result.getPageInfo()"
							+ String.valueOf(result.getList())
							+ "==result.getList()");
					// An empty or missing list leaves the page counter unchanged. A non-empty one
					// advances it, for example from 0 to 1 after the first page, so the next
					// pull-up asks for the following page.
					if (result.getList() == null || result.getList().isEmpty()) {
						hasMore = false;
						hand.sendEmptyMessage(2);
					} else {

						About_CurrentPage.notification_list_currentPage += 1;
						hasMore = true;
						hand.sendEmptyMessage(1);
					}
				} catch (IOException e) {
					LogUtil.e("IO_EXCEPTION", "loading " + dataUrl, e);
					// On a network error the spinner and refresh animations are stopped on the
					// main thread and a toast is shown; the page counter is not advanced.
					hand.post(new Runnable() {
						@Override
						public void run() {
							loading.setVisibility(View.GONE);
							mPullToRefreshListView.onPullDownRefreshComplete();
							mPullToRefreshListView.onPullUpRefreshComplete();
							Toast.makeText(ApplicationHistoryActivity.this,
									"网络异常！请检查网络设置", Toast.LENGTH_SHORT).show();
						}
					});
				} finally {
					hand.sendEmptyMessage(3);
				}
			}
		});
		subThread.start();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The clicked row's map is sent as a JSON string in the "ah" extra, which
		// ApplicationHistoryDetailActivity parses; if serialization fails, the activity starts
		// without the extra.
		Map<String, Object> item = (Map<String, Object>) parent.getItemAtPosition(position);
		Intent intent = new Intent(this, ApplicationHistoryDetailActivity.class);
		try {
			intent.putExtra("ah",
					SingletonHolder.OBJECT_MAPPER.writeValueAsString(item));
		} catch (IOException e) {
			LogUtil.e("zenrolia", e.getMessage(), e);
		}
		startActivity(intent);
	}

	@Override
	public void onStatus(int statusCode, String body) {

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Reset here and again in onResume so that reopening the screen requests page 0.
		About_CurrentPage.notification_list_currentPage = 0;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ApplicationHistoryActivity"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
		About_CurrentPage.notification_list_currentPage = 0;
		// The spinner is shown and the list reloaded from page 0 on every return to the screen, so
		// the rows are rebuilt rather than kept.
		loading.setVisibility(View.VISIBLE);
		initConditions();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ApplicationHistoryActivity");
		MobclickAgent.onPause(this);
	}
}
