/*
 * Shows a paged list of records fetched from a remote JSON service, filtered by the fixed role and
 * type values in mkQueryStringMap. The list lives in a PullToRefreshListView: pull-up appends the
 * next page and pull-down reloads from page 0. Each load runs on a new worker thread that sends
 * the main-thread Handler message 1 (rows arrived) or 2 (no rows), and always 3 (load ended); the
 * Handler then updates the adapter and the pull state. The isLoading flag lets only one load run
 * at a time. The static page counter in About_CurrentPage is reset to 0 on creation, start, resume
 * and pull-down, and goes up by one after each non-empty page.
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
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrolia.android.worker.R;
import com.zenrolia.android.worker.func.main.adapter.PurchaseInsuranceAdapter;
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

/**
 * 购买保险
 */
public class PurchaseInsuranceActivity extends Activity implements OnClickListener, HttpResponseListener {
	private static final String TAG = "PurchaseInsuranceActivity";
	/**
	 * Replaced by a new empty adapter on every initConditions call and set to null by pull-down;
	 * updateListView appends to it when it is non-null and builds a fresh one otherwise.
	 */
	private PurchaseInsuranceAdapter adapter;//适配器
	/**
	 * Last page returned by the loader; the worker thread writes it, and the Handler and the
	 * pull-up check read it on the main thread.
	 */
	private QueryResult<Map<String, Object>> result;// 返回结果
	private PullToRefreshListView mPullToRefreshListView;
	private ListView mrListView;
	private String dataUrl;
	private QueryCondition queryCondition;
	/**
	 * True from the start of loadRemoteEmployers until the Handler handles message 3; while it is
	 * true, safeLoading starts nothing and a pull-down just ends.
	 */
	private boolean isLoading = false;
	@SuppressWarnings("unused")
	private boolean hasMore = true;
	private LinearLayout loading;
	/**
	 * Empty-state layout, shown when a load returns no rows and hidden when one returns rows.
	 */
	private LinearLayout salaryHistoryNo_ll;
	/**
	 * Inflated once and reused by every offline toast; its TextViewInfo text is set again before
	 * each show.
	 */
	private View toastView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_purchase_insurance);
		PushAgent.getInstance(this).onAppStart();
		inintView();
	}

	private void inintView() {
		loading = (LinearLayout) findViewById(R.id.loading);
		findViewById(R.id.account_balance_details_back).setOnClickListener(this);
		findViewById(R.id.done).setOnClickListener(this);
		salaryHistoryNo_ll = (LinearLayout) findViewById(R.id.salaryHistoryNo_ll);
		toastView = getLayoutInflater().inflate(R.layout.my_toast, null);
		// Resetting the shared page counter before initConditions makes the first request ask for
		// page 0.
		About_CurrentPage.payment_details_currentPage = 0;
		initConditions();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.account_balance_details_back:
				MobclickAgent.onEvent(PurchaseInsuranceActivity.this,
						"PurchaseInsuranceActivity1");
				finish();
				break;
			case R.id.done:
				MobclickAgent.onEvent(PurchaseInsuranceActivity.this,
						"PurchaseInsuranceActivity2");
				intentDone();
				break;
			default:
				break;
		}
	}

	private void intentDone() {
		// Registers this activity with the application object before opening the history screen;
		// this screen does not finish here.
		Baomu51Application.getInstance().addActivity(PurchaseInsuranceActivity.this);
		Intent intent = new Intent(PurchaseInsuranceActivity.this,
				InsuranceHistoryActivity.class);
		startActivity(intent);
	}

	/**
	 * 更新列表数据
	 *
	 */
	private void updateListView(QueryResult<Map<String, Object>> result) {
		// Only a pull-down leaves the adapter null, so a new adapter holding just this page
		// replaces the old rows; otherwise the page is appended and update() refreshes the view.
		if (adapter == null) {
			adapter = new PurchaseInsuranceAdapter(PurchaseInsuranceActivity.this);
			adapter.add(result.getList());
			mrListView.setAdapter(adapter);
		} else {
			adapter.add(result.getList());
			adapter.update();
		}
		// Keeps the server's paging info, so later requests take their pageSize from the last
		// reply.
		queryCondition.setPageInfo(result.getPageInfo());
		LogUtil.e("result.getPageInfo().getPageSize2222", result.getPageInfo().getPageSize() + "======");
		LogUtil.e("queryCondition1234562222", queryCondition.getPageInfo().getCount() + "===getCount()===" +
				queryCondition.getPageInfo().getPageCount() + "===getPageCount()===" + queryCondition.getPageInfo()
				.getPageIndex() + "===getPageIndex()===" + queryCondition.getPageInfo().getPageSize() +
				"===getPageSize()===" + queryCondition.getPageInfo().getTotalCount() + "===getTotalCount()===");
	}

	/**
	 * Runs on the worker thread. It falls back to a default QueryCondition and restores the
	 * session when none is loaded. The page number comes from the static counter, so pageInfo
	 * supplies only pageSize.
	 */
	private Map<String, String> mkQueryStringMap() {
		Map<String, Object> dataMap = new HashMap<String, Object>();
		if (queryCondition == null) {
			queryCondition = QueryCondition.makeDefaultQueryCondition();
		}
		PageInfo pageInfo = queryCondition.getPageInfo();
		Session session = Baomu51Application.getInstance().getSession();
		if (session == null) {
			Baomu51Application.getInstance().restoreSession();
			session = Baomu51Application.getInstance().getSession();
		}
		dataMap.put("jiaose", "阿姨");
		dataMap.put("leixing", "保险费");
		dataMap.put("currentPage", About_CurrentPage.payment_details_currentPage);
		dataMap.put("pageSize", pageInfo.getPageSize());
		ReqProtocol reqProtocol = new ReqProtocol();
		// 版本号
		reqProtocol.setVersion("0.1");
		// 签名
		reqProtocol.setSign("sign");
		// 期待服务器返回的数据格式 如json,xml,string...
		reqProtocol.setDataType("json");
		// 令牌
		reqProtocol.setToken("login_token");
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// The device ID from TelephonyManager is sent as the request's client ID.
		String clientId = telephonyManager.getDeviceId();
		reqProtocol.setClientId(clientId);
		// 客户端自身的标识
		reqProtocol.setApiKey("apiKey");
		// 请求的ID GUID
		reqProtocol.setReqId(UUID.randomUUID().toString());
		reqProtocol.setReqTime(new Date().getTime());
		// 请求的数据 json字符
		if (dataMap != null) {
			String data = null;
			try {
				// If JSON encoding fails, the error is logged and the request is still built with
				// null data.
				data = SingletonHolder.OBJECT_MAPPER.writeValueAsString(dataMap);
			} catch (IOException e) {
				LogUtil.e("housekeeping", "query string data encode error", e);
			}
			reqProtocol.setData(data);
		}
		return reqProtocol.toRequestMap();
	}

	/**
	 * Called from inintView and again from every onResume, so on first launch it runs twice. Each
	 * run installs a new empty adapter and asks for a load; the second load is skipped while the
	 * first is still running.
	 */
	private void initConditions() {
		// 创建默认查询条件
		if (queryCondition == null) {
			queryCondition = QueryCondition.makeDefaultQueryCondition();
		}
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.salaryHistoryListView);
		// 去掉分隔线高度
		mPullToRefreshListView.setDividerHeight(0);
		// Pull-up loads the next page and pull-down reloads from page 0; loading on scroll is off.
		mPullToRefreshListView.setPullLoadEnabled(true);
		mPullToRefreshListView.setPullRefreshEnabled(true);
		mPullToRefreshListView.setScrollLoadEnabled(false);
		adapter = new PurchaseInsuranceAdapter(PurchaseInsuranceActivity.this);
		mrListView = mPullToRefreshListView.getRefreshableView();
		mrListView.setAdapter(adapter);
		mPullToRefreshListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull made while an earlier load is still running only ends the pull.
				if (isLoading) {
					mPullToRefreshListView.onPullDownRefreshComplete();
					return;
				}
				adapter = null;
				// A pull-down clears the adapter and sets the page to 0, so updateListView builds
				// a new adapter and replaces the old rows instead of appending.
				About_CurrentPage.payment_details_currentPage = 0;
				if (IsConnectNetWork.network(PurchaseInsuranceActivity.this)) {
					safeLoading("上传历史", "正在加载数据...");
				} else {
					loading.setVisibility(View.GONE);
					mPullToRefreshListView.onPullUpRefreshComplete();
					mPullToRefreshListView.onPullDownRefreshComplete();
					Toast toast = new Toast(PurchaseInsuranceActivity.this);
					toast.setView(toastView);
					toast.setGravity(Gravity.CENTER, 0, 0);
					TextView msg = (TextView) toastView.findViewById(R.id.TextViewInfo);
					msg.setText("网络异常！请检查网络设置");
					toast.show();
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The reply counts as the last page when pageIndex equals pageCount - 1. For
				// example, with pageCount 3, pageIndex 2 ends the pull with a toast, while
				// pageIndex 1 loads more. Before the first reply, result is null and a load always
				// starts.
				if (result != null && result.getPageInfo().getPageIndex() == result.getPageInfo().getPageCount() - 1) {
					mPullToRefreshListView.onPullUpRefreshComplete();
					Toast.makeText(PurchaseInsuranceActivity.this, "没有更多数据了", Toast.LENGTH_SHORT).show();
				} else {
					safeLoading("", "");
				}
			}
		});
		mrListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});
		// When offline, this hides the spinner, ends any pull in progress and shows the custom
		// toast instead of loading.
		if (IsConnectNetWork.network(PurchaseInsuranceActivity.this)) {
			safeLoading("", "");
		} else {
			loading.setVisibility(View.GONE);
			mPullToRefreshListView.onPullUpRefreshComplete();
			mPullToRefreshListView.onPullDownRefreshComplete();
			Toast toast = new Toast(PurchaseInsuranceActivity.this);
			toast.setView(toastView);
			toast.setGravity(Gravity.CENTER, 0, 0);
			TextView msg = (TextView) toastView.findViewById(R.id.TextViewInfo);
			msg.setText("网络异常！请检查网络设置");
			toast.show();
		}
	}

	/**
	 * Runs only after message 1. It ends both pull animations, sets hasMoreData from whether the
	 * page had rows, and stamps the last-updated label with the current time as month-day
	 * hour:minute.
	 */
	private void setListUpdate() {
		// 设置刷新标签
		mPullToRefreshListView.onPullDownRefreshComplete();
		mPullToRefreshListView.onPullUpRefreshComplete();
		if (result.getList().size() == 0 || result.getList().isEmpty()) {
			LogUtil.e("JobInfoFragment", "result.getList()+shujuweikong" +
					result.getList().toString());
			LogUtil.e("JobInfoFragment", "已经到底了");
			mPullToRefreshListView.setHasMoreData(false);
		} else {
			mPullToRefreshListView.setHasMoreData(true);
		}
		SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
		String text = mDateFormat.format(new Date(System.currentTimeMillis()));
		mPullToRefreshListView.setLastUpdatedLabel(text);
	}

	private void safeLoading(String title, String tip) {
		// This is the only path into loadRemoteEmployers, and it starts a load only when isLoading
		// is false.
		if (!isLoading) {
			loadRemoteEmployers();
		}
	}

	private void loadRemoteEmployers() {
		if (loading.getVisibility() == View.GONE) {
			loading.setVisibility(View.VISIBLE);
		}
		dataUrl =
				"https://api.housekeeping.example/wcfayi/appdata.svc/i_g_xianshangshangpin";
		// The flag is set on the main thread before the thread starts, so a second safeLoading
		// call that arrives before the worker runs is already refused.
		isLoading = true;
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// mkQueryStringMap runs here on the worker thread and reads the page counter
					// at the moment of the request.
					result = JsonLoader.getLoader(dataUrl, mkQueryStringMap(),
							PurchaseInsuranceActivity.this)
							.transform(OrdersQueryResultTransformer.getInstance());
					LogUtil.e("result", result.getPageInfo() + "==result.getPageInfo()" +
									result.getList() + "==result.getList()");
					// An empty or null list leaves the page counter unchanged, so the next pull-up
					// asks for the same page again. A non-empty list advances the counter by one
					// before message 1 is sent.
					if (result.getList() == null || result.getList().isEmpty()) {
						hasMore = false;
						hand.sendEmptyMessage(2);
					} else {
						About_CurrentPage.payment_details_currentPage++;
						hasMore = true;
						hand.sendEmptyMessage(1);
					}
				} catch (IOException e) {
					LogUtil.e("IO_EXCEPTION", "loading " + dataUrl, e);
					// The toast is posted through the Handler so that it is shown on the main
					// thread.
					hand.post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(PurchaseInsuranceActivity.this, "网络异常！请检查网络设置", Toast.LENGTH_SHORT).show();
						}
					});
				} finally {
					// Message 3 is sent in every case, even for exceptions other than IOException.
					// It is queued after message 1 or 2, so isLoading stays true until the list
					// update has run.
					hand.sendEmptyMessage(3);
				}
			}
		});
		thread.start();
	}

	/**
	 * Created while the activity is built on the main thread, so it handles messages on the main
	 * looper.
	 */
	Handler hand = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1:
					salaryHistoryNo_ll.setVisibility(View.GONE);
					if (this != null) {
						updateListView(result);
						setListUpdate();
					}
					break;
				case 2:
					salaryHistoryNo_ll.setVisibility(View.VISIBLE);
					mPullToRefreshListView.setHasMoreData(false);
					mPullToRefreshListView.onPullUpRefreshComplete();
					mPullToRefreshListView.setPullRefreshEnabled(true);// 允许下拉刷新
					mPullToRefreshListView.setPullLoadEnabled(true);// 是否允许上拉
					// When the list holds no rows at all, both pull gestures are turned off until
					// the next initConditions call turns them on again.
					if (adapter == null || adapter.getCount() <= 0) {
						mPullToRefreshListView.setPullLoadEnabled(false);// 是否允许上拉
						mPullToRefreshListView.setPullRefreshEnabled(false);// 不允许下拉刷新
					}
					break;
				case 3:
					isLoading = false;
					mPullToRefreshListView.onPullDownRefreshComplete();
					mPullToRefreshListView.onPullUpRefreshComplete();
					loading.setVisibility(View.GONE);
					break;
			}
		}
	};

	/**
	 * JsonLoader receives this activity as its listener; status callbacks through it do nothing
	 * here.
	 */
	@Override
	public void onStatus(int statusCode, String body) {
	}

	@Override
	protected void onStart() {
		super.onStart();
		About_CurrentPage.payment_details_currentPage = 0;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("PurchaseInsuranceActivity"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
		About_CurrentPage.payment_details_currentPage = 0;
		// Each return to the foreground, such as coming back from the history screen, rebuilds the
		// adapter and reloads from page 0.
		initConditions();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("PurchaseInsuranceActivity");
		MobclickAgent.onPause(this);
	}
}
