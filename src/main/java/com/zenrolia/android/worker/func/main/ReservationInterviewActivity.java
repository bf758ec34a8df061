/*
 * Shows a paged list of the worker's reservation-interview records fetched from a remote service,
 * with pull-down to reload and pull-up to fetch the next page. initConditions runs from onCreate
 * and again from onResume and starts a load through safeLoading, which does nothing while
 * isLoading is set. loadRemoteEmployers builds the request in mkQueryStringMap on a background
 * thread, stores the parsed reply in the shared result field and posts messages to the hand
 * Handler. Message 1 appends rows, message 2 shows the empty-state layout, and message 3, sent
 * after every attempt, clears isLoading and hides the progress views. The page number sent to the
 * server is the static About_CurrentPage.reservation_interview_currentPage, reset to 0 on start,
 * resume and pull-down, and advanced after each non-empty page.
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
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrolia.android.worker.R;
import com.zenrolia.android.worker.func.main.adapter.ReservationInterviewListViewAdapter;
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

public class ReservationInterviewActivity extends Activity implements View.OnClickListener, HttpResponseListener {


	private static final String TAG = "ReservationInterviewActivity";

	private PullToRefreshListView mPullToRefreshListView;
	private ReservationInterviewListViewAdapter adapter;
	private TextView customer_evaluation_jiazai;
	/**
	 * Set true before a request starts and cleared only by message 3 on the UI thread; guards
	 * safeLoading and pull-down so only one request runs at a time.
	 */
	private boolean isLoading = false;
	/**
	 * Written by the loader thread: true after a page with rows, false after an empty or null
	 * list.
	 */
	private boolean hasMore = true;
	private ProgressBar customer_evaluation_progressBar;
	private String dataUrl;
	private LinearLayout salaryHistoryNo_ll;
	private Map<String, Object> item;

	private ListView mrListView;

	private String shangchuanriqi;

	private QueryCondition queryCondition;
	/**
	 * Latest parsed reply, written on the loader thread and read on the UI thread by the handler
	 * and the pull-up check; null until the first load finishes.
	 */
	private QueryResult<Map<String, Object>> result;
	private View toastView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, or Android rejects it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_reservation_interview);

		PushAgent.getInstance(this).onAppStart();
		inintView();

	}

	/**
	 * 加载控件
	 */
	private void inintView() {

		findViewById(R.id.account_balance_details_back).setOnClickListener(this);
		customer_evaluation_progressBar = (ProgressBar) findViewById(R.id.customer_evaluation_progressBar);
		customer_evaluation_jiazai = (TextView) findViewById(R.id.customer_evaluation_jiazai);

		salaryHistoryNo_ll = (LinearLayout) findViewById(R.id.salaryHistoryNo_ll);
		toastView = getLayoutInflater().inflate(R.layout.my_toast, null);

		initConditions();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.account_balance_details_back:
			MobclickAgent.onEvent(ReservationInterviewActivity.this, "ReservationInterviewActivity1");
			finish();
			break;

		default:
			break;
		}

	}


	/**
	 * If pull-down cleared the adapter, a new one holding only this page's rows replaces the old
	 * list; otherwise the rows are appended and update() refreshes the view.
	 */
	private void updateListView(QueryResult<Map<String, Object>> result) {
		if (adapter == null) {
			adapter = new ReservationInterviewListViewAdapter(this);
			adapter.add(result.getList());

			mrListView.setAdapter(adapter);
		} else {
			adapter.add(result.getList());
			adapter.update();

		}

		// Keeping the server's page info here makes the next request in mkQueryStringMap use the
		// page size the server reported.
		queryCondition.setPageInfo(result.getPageInfo());
		LogUtil.e("result.getPageInfo().getPageSize2222", result.getPageInfo().getPageSize() + "======");
		LogUtil.e("queryCondition1234562222",
				queryCondition.getPageInfo().getCount() + "===getCount()===" + queryCondition.getPageInfo().getPageCount() + "===getPageCount()===" + queryCondition.getPageInfo().getPageIndex()
						+ "===getPageIndex()===" + queryCondition.getPageInfo().getPageSize() + "===getPageSize()===" + queryCondition.getPageInfo().getTotalCount() + "===getTotalCount()==="
						);
	}

	/**
	 * Runs on the loader thread. Builds a JSON data map with the worker id from the session, the
	 * static page counter, the page size and a null zhuangtai, then wraps it in a ReqProtocol with
	 * fixed version, sign, token and apiKey strings, the device id, a random request id and the
	 * current time, and returns its request map.
	 */
	private Map<String, String> mkQueryStringMap() {
		Map<String, Object> dataMap = new HashMap<String, Object>();
		if (queryCondition == null)
			queryCondition = QueryCondition.makeDefaultQueryCondition();

		PageInfo pageInfo = queryCondition.getPageInfo();

		Session session = Baomu51Application.getInstance().getSession();
		// A missing session is restored once before use; the id lookup below relies on it being
		// present afterwards.
		if (session == null) {
			Baomu51Application.getInstance().restoreSession();
			session = Baomu51Application.getInstance().getSession();
		}
		dataMap.put("baomu_id", Integer.valueOf(session.getUser().getProfile().getBh()));
		dataMap.put("currentPage", About_CurrentPage.reservation_interview_currentPage);
		dataMap.put("pageSize", pageInfo.getPageSize());
		dataMap.put("zhuangtai", null);

		ReqProtocol reqProtocol = new ReqProtocol();
		reqProtocol.setVersion("0.1");
		reqProtocol.setSign("sign");
		reqProtocol.setDataType("json");
		reqProtocol.setToken("login_token");
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// getDeviceId needs the phone-state permission at runtime.
		String clientId = telephonyManager.getDeviceId();
		reqProtocol.setClientId(clientId);
		reqProtocol.setApiKey("apiKey");
		reqProtocol.setReqId(UUID.randomUUID().toString());
		reqProtocol.setReqTime(new Date().getTime());
		if (dataMap != null) {
			String data = null;
			try {
				// If serialization fails the error is only logged and the request is sent with
				// null data.
				data = SingletonHolder.OBJECT_MAPPER.writeValueAsString(dataMap);
			} catch (IOException e) {
				LogUtil.e("zenrolia", "query string data encode error", e);
			}
			reqProtocol.setData(data);
		}
		return reqProtocol.toRequestMap();
	}

	/**
	 * The load is started before the list and adapter are set up below; this works because the
	 * handler's messages run on the UI thread only after this method returns.
	 */
	private void initConditions() {

		if (IsConnectNetWork.network(this)) {
			safeLoading("", "");
		} else {
			customer_evaluation_progressBar.setVisibility(View.GONE);
			customer_evaluation_jiazai.setVisibility(View.GONE);
			Toast toast = new Toast(this);
			toast.setView(toastView);
			toast.setGravity(Gravity.CENTER, 0, 0);
			TextView tv = ((TextView) toastView.findViewById(R.id.TextViewInfo));
			tv.setText("网络异常！请检查网络设置");
			toast.show();
		}

		if (queryCondition == null)
			queryCondition = QueryCondition.makeDefaultQueryCondition();

		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.salaryHistoryListView);
		mPullToRefreshListView.setPullLoadEnabled(true);
		mPullToRefreshListView.setPullRefreshEnabled(true);
		mPullToRefreshListView.setScrollLoadEnabled(false);
		// Each call installs a fresh empty adapter, so every resume rebuilds the list from the
		// first page.
		adapter = new ReservationInterviewListViewAdapter(this);

		mrListView = mPullToRefreshListView.getRefreshableView();

		mrListView.setAdapter(adapter);

		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

				// 下拉刷新：重置适配器和页码后重新加载
				if (isLoading) {
					mPullToRefreshListView.onPullDownRefreshComplete();
					return;
				}
				// A null adapter makes updateListView create a new one, dropping the old rows;
				// with the page reset to 0 the reload starts at the first page.
				adapter = null;
				About_CurrentPage.reservation_interview_currentPage = 0;
				safeLoading("上传历史", "正在加载数据...");

			}

			// Loads more unless the last reply was the final page, comparing a zero-based index:
			// with pageCount 3, pageIndex 2 stops, while pageIndex 1 requests again.
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

				// 未到最后一页时继续请求数据
				if (result == null || result.getPageInfo().getPageIndex() != result.getPageInfo().getPageCount() - 1) {
					// 没有到底，请求数据
					safeLoading("", "");
				} else {// 请求完数据

					// 调用此方法结束上拉事件
					mPullToRefreshListView.onPullUpRefreshComplete();

					Toast.makeText(ReservationInterviewActivity.this, "没有更多数据了", Toast.LENGTH_SHORT).show();

				}


			}

		});

	}

	/**
	 * Ends both pull animations, marks whether more data exists from whether this page had rows,
	 * and stamps the label with the current month-day hour:minute.
	 */
	private void setListUpdate() {
		// 结束上下拉刷新
		mPullToRefreshListView.onPullDownRefreshComplete();
		mPullToRefreshListView.onPullUpRefreshComplete();
		// 列表没有数据就算到底，调用setHasMoreData(false)，显示出没有更多数据
		if ((result.getList().size() == 0) || (result.getList().isEmpty())) {
			LogUtil.e("JobInfoFragment", "result.getList()+shujuweikong" + result.getList().toString());
			LogUtil.e("JobInfoFragment", "已经到底了");
			mPullToRefreshListView.setHasMoreData(false);
		} else {
			mPullToRefreshListView.setHasMoreData(true);
		}
		// 刷新时更新文本的标签
		String text;
		SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
		text = mDateFormat.format(new Date(System.currentTimeMillis()));
		mPullToRefreshListView.setLastUpdatedLabel(text);

	}

	private void safeLoading(final String title, final String tip) {
		// The check and the set of isLoading both happen on the UI thread, so repeated pulls
		// cannot start a second request.
		if (isLoading == false) {
			// 加载数据的方法
			loadRemoteEmployers();
		}
	}

	/**
	 * 加载数据
	 */
	private void loadRemoteEmployers() {
		dataUrl = "https://service.example/wcfayi/appdata.svc/i_g_ayiyuyuejilu";
		// Set before the thread starts so calls arriving while the request runs are dropped.
		isLoading = true;

		Thread thread = new Thread(new Runnable() {
			public void run() {
				try {

					result = JsonLoader.getLoader(dataUrl, mkQueryStringMap(), ReservationInterviewActivity.this).transform(OrdersQueryResultTransformer.getInstance());

					LogUtil.e("result", result.getPageInfo() + "==result.getPageInfo()" + result.getList() + "==result.getList()");

					// A non-empty page advances the shared counter: after the first page it goes
					// from 0 to 1, so the next pull-up asks for the following page.
					if (result.getList() != null && !result.getList().isEmpty()) {

						About_CurrentPage.reservation_interview_currentPage = About_CurrentPage.reservation_interview_currentPage + 1;
						hasMore = true;
						hand.sendEmptyMessage(1);
					} else {
						hasMore = false;
						hand.sendEmptyMessage(2);
					}

				} catch (IOException e) {
					// On an IOException neither message 1 nor 2 is sent, but the finally block
					// still sends 3 so the loading state clears.
					LogUtil.e("IO_EXCEPTION", "loading " + dataUrl, e);
					return;

				} finally {
					hand.sendEmptyMessage(3);
				}
			}
		});
		thread.start();

	}

	@Override
	public void onStatus(int statusCode, String body) {

	}

	@Override
	protected void onStart() {
		super.onStart();

		// Resets paging so a restarted screen asks for the first page again.
		About_CurrentPage.reservation_interview_currentPage = 0;
	}

	@Override
	public void onResume() {
		super.onResume();

		MobclickAgent.onPageStart("ReservationInterviewActivity");
		MobclickAgent.onResume(this);

		// Resetting the page before initConditions makes each return to the screen reload from the
		// first page.
		About_CurrentPage.reservation_interview_currentPage = 0;
		initConditions();


	}

	@Override
	public void onPause() {
		super.onPause();

		MobclickAgent.onPageEnd("ReservationInterviewActivity");
		MobclickAgent.onPause(this);
	}

	/**
	 * Created on the main thread with the activity, so handleMessage runs on the UI thread where
	 * the views can be changed.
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
				// Empty reply: the empty-state layout is shown and no more data is marked; if the
				// list also has no rows, both pulls are turned off and a fresh empty adapter is
				// installed, otherwise pulling stays enabled and the existing rows remain.
				salaryHistoryNo_ll.setVisibility(View.VISIBLE);
				mPullToRefreshListView.setHasMoreData(false);
				mPullToRefreshListView.onPullDownRefreshComplete();
				mPullToRefreshListView.onPullUpRefreshComplete();
				mPullToRefreshListView.setPullRefreshEnabled(true);
				mPullToRefreshListView.setPullLoadEnabled(true);
				if (adapter == null || adapter.getCount() <= 0) {
					mPullToRefreshListView.setPullLoadEnabled(false);
					mPullToRefreshListView.setPullRefreshEnabled(false);
					adapter = new ReservationInterviewListViewAdapter(ReservationInterviewActivity.this);
					mrListView.setAdapter(adapter);

				}

				break;
			// Sent from finally, so for a successful load it arrives after message 1 or 2 and ends
			// the loading state either way.
			case 3:
				isLoading = false;
				mPullToRefreshListView.onPullDownRefreshComplete();
				mPullToRefreshListView.onPullUpRefreshComplete();
				customer_evaluation_progressBar.setVisibility(View.GONE);
				customer_evaluation_jiazai.setVisibility(View.GONE);

				break;

			}
		}
	};

}
