/*
 * Shows a paged list of evaluation records fetched from a remote service, with pull-down to reload
 * from the first page and pull-up to fetch the next page. onCreate and every onResume call
 * initConditions, which sets up the pull-to-refresh list and starts a load through safeLoading
 * when the list has no rows. loadRemoteEmployers runs the request on a background thread, keeps
 * the parsed page in result, and advances the static page counter About_CurrentPage.ces_history
 * after a non-empty page. It then posts messages to the Handler hand, which updates the adapter
 * and the refresh widget on the main thread. Tapping a row turns that row's map into JSON and
 * opens CustomerEvaluationsHistoryDetailActivity with it.
 */
package com.zenrolia.android.worker.func.main;

import android.app.Activity;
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
import com.zenrolia.android.worker.func.main.adapter.CesHistoryListViewAdapter;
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
 * 客户评价历史
 * 
 * */
public class CustomerEvaluationsHistoryActivity extends Activity implements
		OnClickListener, OnItemClickListener, HttpResponseListener {
	private static final String TAG = "CustomerEvaluationsHistoryActivity";
	/**
	 * Shown by message 2 when a request returns an empty page, and hidden again by message 1.
	 */
	private TextView not_found_error;
	/*
	 * 
	 * *评价历史的adapter
	 * 
	 * 
	 */
	private CesHistoryListViewAdapter adapter;
	/**
	 * The ListView inside mPullToRefreshListView, fetched in initConditions; the adapter and the
	 * item click listener are attached to it.
	 */
	private ListView cesHistoryListView;
	private PullToRefreshListView mPullToRefreshListView;
	/**
	 * Assigned on the main thread before the worker starts, then read by the worker for the
	 * request and for its error log.
	 */
	private String dataUrl;

	/**
	 * Set before the worker starts and cleared by message 3, so safeLoading runs one request at a
	 * time. Only message 3 clears it.
	 */
	private boolean isLoading = false;
	/**
	 * Latest page from the server, written by the worker thread and read by handler message 1,
	 * setListUpdate and onPullUpToRefresh.
	 */
	private QueryResult<Map<String, Object>> result;
	/**
	 * Created lazily by initConditions or mkQueryStringMap. It supplies pageSize for each request,
	 * and updateListView replaces its PageInfo with the one the server returned.
	 */
	private QueryCondition queryCondition;
	/**
	 * Hidden when there is no network and by handler messages 1, 2 and 3.
	 */
	private LinearLayout ces_history_ll;

	/**
	 * Set by the worker: true after a non-empty page, false after an empty one.
	 */
	private boolean hasMore = true;
	/**
	 * Inflated once and reused by each no-network toast; initConditions rewrites its TextViewInfo
	 * text every time.
	 */
	private View toastView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_ces_history);
		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.onAppStart();
		// The page counter is a static field that outlives this activity, so it is reset here and
		// the first request asks for page 0 even if an earlier screen advanced it.
		About_CurrentPage.ces_history = 0;
		inintView();
	}

	/**
	 * ces_history_ll and toastView are looked up before initConditions runs, because its
	 * no-network branch uses both.
	 */
	private void inintView() {

		findViewById(R.id.ces_history_back).setOnClickListener(this);

		not_found_error = (TextView) findViewById(R.id.not_found_error);
		ces_history_ll = (LinearLayout) findViewById(R.id.ces_history_ll);
		toastView = getLayoutInflater().inflate(R.layout.my_toast, null);

		initConditions();

	}

	/**
	 * Only the back button is handled; it closes this screen.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ces_history_back:
			finish();
			break;

		default:
			break;
		}
	}

	private Map<String, Object> item;

	/**
	 * The row map is turned into a JSON string and passed as the "cesHistoryDetail" extra, which
	 * the detail screen parses back. If that throws IOException, the activity still starts without
	 * the extra, and the detail screen then shows nothing.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		CesHistoryListViewAdapter adapter = (CesHistoryListViewAdapter) parent
				.getAdapter();
		item = (Map<String, Object>) adapter.getItem(position);
		LogUtil.e("onItemClick", "================" + position);

		Intent intent = new Intent(CustomerEvaluationsHistoryActivity.this,
				CustomerEvaluationsHistoryDetailActivity.class);
		try {
			intent.putExtra("cesHistoryDetail",
					SingletonHolder.OBJECT_MAPPER.writeValueAsString(item));
		} catch (IOException e) {
			LogUtil.e("zenrolia", e.getMessage(), e);
		}
		startActivity(intent);

	}

	/**
	 * After a pull-down reset, adapter is null, so a new adapter holding only this page replaces
	 * the list. Otherwise the page is appended and update() refreshes the view. Example: rows 0–9
	 * are shown and page 1 returns ten rows, so the list then holds twenty.
	 */
	private void updateListView(final QueryResult<Map<String, Object>> result) {

		if (adapter == null) {
			adapter = new CesHistoryListViewAdapter(this);
			adapter.add(result.getDataInfo());
			cesHistoryListView.setAdapter(adapter);
		} else {
			adapter.add(result.getDataInfo());
			adapter.update();
		}

		// Later requests take pageSize from the server's PageInfo, and onPullUpToRefresh compares
		// its pageIndex with pageCount.
		queryCondition.setPageInfo(result.getPageInfo());
		LogUtil.e(
				"result.getPageInfo().getPageSize2222",
				""
						+ result.getPageInfo().getPageSize()
						+ "======");
		LogUtil.e(

				"queryCondition1234562222", ""
						+ queryCondition.getPageInfo().getCount()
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

	/**
	 * Builds the request parameters on the worker thread: the user's profile id, the static page
	 * counter as currentPage, and pageSize, wrapped in a ReqProtocol envelope with a fresh request
	 * id and timestamp.
	 */
	private Map<String, String> mkQueryStringMap() {

		Map<String, Object> dataMap = new HashMap<String, Object>();
		// Can be reached before initConditions has created queryCondition, so it is created here
		// as well.
		if (queryCondition == null) {
			queryCondition = QueryCondition.makeDefaultQueryCondition();
		}
		PageInfo pageInfo = queryCondition.getPageInfo();

		Session session = Baomu51Application.getInstance().getSession();
		// If the application has no session, it is restored once before the user profile is read.
		if (session == null) {
			Baomu51Application.getInstance().restoreSession();
			session = Baomu51Application.getInstance().getSession();
		}
		// 入参
		dataMap.put("baomu_id", Integer.valueOf(session.getUser().getProfile().getBh()));
		// The page number comes from the static counter, not from the stored PageInfo.
		dataMap.put("currentPage", About_CurrentPage.ces_history);
		dataMap.put("pageSize", pageInfo.getPageSize());

		ReqProtocol reqProtocol = new ReqProtocol();
		reqProtocol.setVersion("0.1");
		reqProtocol.setSign("sign");
		reqProtocol.setDataType("json");
		reqProtocol.setToken("login_token");

		// getDeviceId needs the READ_PHONE_STATE permission and may return null.
		TelephonyManager tm = (TelephonyManager) this
				.getSystemService(this.TELEPHONY_SERVICE);
		String clientId = tm.getDeviceId();
		reqProtocol.setClientId(clientId);
		reqProtocol.setApiKey("apiKey");
		reqProtocol.setReqId(UUID.randomUUID().toString());
		reqProtocol.setReqTime(new Date().getTime());

		if (dataMap != null) {
			String data = null;
			// If serialization fails, data stays null and the request is still sent with no
			// payload.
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
	 * Runs from onCreate and again from every onResume. An empty adapter is installed, and a load
	 * started, only while the list holds no rows.
	 * The isLoading check stops the onResume call from starting a second request while the first
	 * is still running.
	 */
	private void initConditions() {
		// Without a network, only a toast is shown and no load starts, but the code below still
		// runs, so the list and its listeners are set up.
		if (IsConnectNetWork.network(this)) {
			// Example: coming back from the detail screen with ten rows on the list starts no new
			// request.
			if (adapter == null || adapter.getCount() <= 0) {
				safeLoading("", "");
			}
		} else {
			ces_history_ll.setVisibility(View.GONE);
			Toast toast = new Toast(this);
			toast.setView(toastView);
			toast.setGravity(Gravity.CENTER, 0, 0);
			TextView info = (TextView) toastView.findViewById(R.id.TextViewInfo);
			info.setText("网络异常！请检查网络设置");
			toast.show();
		}

		// Makes sure queryCondition exists before any pull gesture can start a load.
		if (queryCondition == null) {
			queryCondition = QueryCondition.makeDefaultQueryCondition();
		}
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.mPullToRefreshListView);
		mPullToRefreshListView.setPullLoadEnabled(true);
		mPullToRefreshListView.setPullRefreshEnabled(true);
		mPullToRefreshListView.setScrollLoadEnabled(false);
		// During onCreate, safeLoading has already started the worker, and the empty adapter made
		// here is the one that message 1 later appends to.
		if (adapter == null) {
			adapter = new CesHistoryListViewAdapter(this);
		}
		// The views and listeners are set again on every onResume; doing so again on the same
		// views is harmless.
		cesHistoryListView = mPullToRefreshListView.getRefreshableView();

		cesHistoryListView.setOnItemClickListener(this);

		cesHistoryListView.setAdapter(adapter);
		// Pull-down starts again from page 0. Pull-up fetches the page held by the static counter.
		mPullToRefreshListView
				.setOnRefreshListener(new OnRefreshListener<ListView>() {
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// A refresh starts only when no load is running. Resetting the page
						// counter and adapter makes updateListView rebuild the list from the first
						// page.
						if (isLoading) {
							mPullToRefreshListView.onPullDownRefreshComplete();
							return;
						}
						adapter = null;
						About_CurrentPage.ces_history = 0;
						safeLoading("评价历史", "正在加载数据...");
					}

					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {

						// pageIndex counts from zero, so with pageCount 3 and pageIndex 2 the last
						// page is already shown and no request is made. Before the first result
						// arrives, result is null and pull-up always loads.
						if (result != null && result.getPageInfo().getPageIndex() == result
								.getPageInfo().getPageCount() - 1) {
							mPullToRefreshListView.onPullUpRefreshComplete();
							Toast.makeText(CustomerEvaluationsHistoryActivity.this,
									"没有更多数据了",
									Toast.LENGTH_SHORT).show();
						} else {
							safeLoading("", "");
						}

					}
				});

	}

	/**
	 * Called only after message 1, so the page is non-empty. It ends both refresh animations, sets
	 * whether more data can load, and stamps the label with month-day and 24-hour time.
	 */
	private void setListUpdate() {
		mPullToRefreshListView.onPullDownRefreshComplete();
		mPullToRefreshListView.onPullUpRefreshComplete();
		//是否还有更多的数据
		if (result.getList().size() == 0 || result.getList().isEmpty()) {
			LogUtil.e("JobInfoFragment", "result.getList()+shujuweikong"
					+ result.getList().toString());
			LogUtil.e("JobInfoFragment", "已经到底了");
			mPullToRefreshListView.setHasMoreData(false);
		} else {
			mPullToRefreshListView.setHasMoreData(true);
		}
		SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
		String text = mDateFormat.format(new Date(System.currentTimeMillis()));
		mPullToRefreshListView.setLastUpdatedLabel(text);
	}

	/**
	 * A call made while a load is running is dropped, not queued. title and tip do not change the
	 * request.
	 */
	private void safeLoading(String title, String tip) {
		if (!isLoading) {
			loadRemoteEmployers();
		}
	}

	/**
	 * Message 1 (data), 2 (empty page) or 4 (IOException) is sent first, then 3 from finally.
	 * All go to one Handler, so isLoading is cleared only after the list is updated.
	 */
	private void loadRemoteEmployers() {
		dataUrl = "https://api.service.example/wcfayi/appdata.svc/i_g_ayipingjiakefujilu";
		// Set on the main thread before the thread starts, so a second call from the main thread
		// sees it at once.
		isLoading = true;

		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {

					// mkQueryStringMap runs here on the worker, so currentPage is the counter's
					// value when the request is built.
					result = JsonLoader.getLoader(dataUrl, mkQueryStringMap(),
							CustomerEvaluationsHistoryActivity.this).transform(
							OrdersQueryResultTransformer.getInstance());

					LogUtil.e("result", result.getPageInfo()
							+ "==result.getPageInfo()" + result.getList()
							+ "==result.getList()");
					// The counter advances only after a non-empty page. Example: counter 2 and ten
					// rows returned give 3. An empty page leaves it unchanged, so the next pull-up
					// asks for the same page.
					if (result.getList() != null && !result.getList().isEmpty()) {

						About_CurrentPage.ces_history++;
						hasMore = true;
						hand.sendEmptyMessage(1);
					} else {
						hasMore = false;
						hand.sendEmptyMessage(2);
					}
				} catch (IOException e) {
					LogUtil.e("IO_EXCEPTION", "loading " + dataUrl, e);
					hand.sendEmptyMessage(4);
				} finally {
					hand.sendEmptyMessage(3);
				}
			}
		});
		thread.start();
	}

	/**
	 * Created during construction on the main thread, so handleMessage runs there and sees the
	 * worker's messages in the order they were sent.
	 */
	Handler hand = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// A page with rows: hide the placeholders, add the rows and end the refresh
			// animations.
			case 1:
				ces_history_ll.setVisibility(View.GONE);
				not_found_error.setVisibility(View.GONE);
				if (this != null) {
					updateListView(result);
					setListUpdate();

				}
				break;
			// An empty page: show not_found_error and stop load-more. If a pull-down reset the
			// adapter, an empty one is installed so the list shows no old rows.
			case 2:
				ces_history_ll.setVisibility(View.GONE);
				not_found_error.setVisibility(View.VISIBLE);
				mPullToRefreshListView.setHasMoreData(false);
				mPullToRefreshListView.onPullUpRefreshComplete();// 上拉加载完成
				mPullToRefreshListView.onPullDownRefreshComplete();
				// Both pulls are turned on first and then turned off below when the list has no
				// rows at all. The next onResume turns them back on through initConditions.
				mPullToRefreshListView.setPullRefreshEnabled(true); // 下拉刷新开启
				mPullToRefreshListView.setPullLoadEnabled(true); // 上拉加载开启
				// 下拉刷新后adapter可能为空
				if (adapter == null) {
					adapter = new CesHistoryListViewAdapter(CustomerEvaluationsHistoryActivity.this);
					cesHistoryListView.setAdapter(adapter);
				}
				if (adapter == null || adapter.getCount() <= 0) {
					mPullToRefreshListView.setPullLoadEnabled(false); // 上拉加载关闭
					mPullToRefreshListView.setPullRefreshEnabled(false); // 下拉刷新关闭
				}
				break;
			// Always the last message of a load, so the list is already updated when loading is
			// allowed again.
			case 3:
				isLoading = false;
				ces_history_ll.setVisibility(View.GONE);
				break;
			// A failed request leaves the list and the page counter as they were; it only ends the
			// animations and shows a toast.
			case 4:
				mPullToRefreshListView.onPullDownRefreshComplete();
				mPullToRefreshListView.onPullUpRefreshComplete();
				Toast.makeText(CustomerEvaluationsHistoryActivity.this,
						"网络异常！请检查网络设置", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/**
	 * Status callbacks are ignored here.
	 */
	@Override
	public void onStatus(int statusCode, String body) {

	}

	/**
	 * Runs initConditions on every resume, so an empty list, or one emptied by a pull-down
	 * refresh, is loaded again when the screen comes back.
	 */
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("CustomerEvaluationsHistoryActivity"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长

		initConditions();
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("CustomerEvaluationsHistoryActivity");
		MobclickAgent.onPause(this);
	}
}
