/*
 * Shows a paged list of training videos with pull-down refresh and pull-up loading. Each load goes
 * through safeLoading into loadRemoteEmployers, which fetches one page on a worker thread, stores
 * it in result and messages the handler. Message 1 appends the page, 2 shows the empty state, and
 * 3, sent in finally, clears isLoading. The requested page is the static
 * About_CurrentPage.uploaded: it rises by one after each non-empty page, is reset to 0 on
 * creation, back and pull-down, and is saved in onStop and restored in onStart. isLoading stops a
 * second request from starting while one runs.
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
import com.zenrolia.android.worker.func.main.adapter.TrainingVideoListViewAdapter;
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

public class TrainingVideoActivity extends Activity implements View.OnClickListener,
		HttpResponseListener {
	private static final String TAG = "TrainingVideoActivity";
	private View toastView;
	private TrainingVideoListViewAdapter adapter;
	private LinearLayout no_ll;
	private ListView mrListView;
	/**
	 * isLoading is set on the main thread before a load thread starts and is cleared only through
	 * message 3.
	 */
	private boolean isLoading = false, hasMore = true;
	private String dataUrl;
	private LinearLayout loading;
	/**
	 * Latest page from the loader, written on the worker thread before the message that reads it
	 * is sent.
	 */
	private QueryResult<Map<String, Object>> result;
	private String shangchuanriqi;
	private Map<String, Object> item;
	/**
	 * Holds the page info of the last appended page; only its page size is read when building a
	 * request.
	 */
	private QueryCondition queryCondition;
	private PullToRefreshListView mPullToRefreshListView;
	/**
	 * Copy of the static page counter, kept while the screen is stopped.
	 */
	private int savedUploaded;

	/**
	 * Created on the main thread during construction, so every case runs on the main looper and
	 * may touch views. Messages from one load are handled in send order, so 3 comes after 1 or 2
	 * and isLoading stays set until the page is shown.
	 */
	Handler hand = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				loading.setVisibility(View.GONE);
				no_ll.setVisibility(View.GONE);
				if (this != null) {
					// The page is added first; then the refresh states are ended and the
					// last-updated label is set.
					updateListView(result);
					setListUpdate();
				}
				break;
			case 2:
				loading.setVisibility(View.GONE);
				no_ll.setVisibility(View.VISIBLE);

				// An empty or missing page ends paging and both refresh states, and the no-data
				// view is shown.
				mPullToRefreshListView.setHasMoreData(false);

				mPullToRefreshListView.onPullDownRefreshComplete();// 结束刷新状态
				mPullToRefreshListView.onPullUpRefreshComplete();
				mPullToRefreshListView.setPullRefreshEnabled(true);
				mPullToRefreshListView.setPullLoadEnabled(true);
				// After a pull-down the adapter is null, so an empty one is attached and the old
				// rows leave the list.
				if (adapter == null) {
					adapter = new TrainingVideoListViewAdapter(TrainingVideoActivity.this);
					mrListView.setAdapter(adapter);
				}
				// With no rows both pull gestures are switched off again, so an empty list cannot
				// be pulled. If rows remain, the gestures stay on.
				if (adapter == null || adapter.getCount() <= 0) {
					mPullToRefreshListView.setPullLoadEnabled(false);
					mPullToRefreshListView.setPullRefreshEnabled(false);

				}
				break;
			case 3:
				isLoading = false;
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_training_video);

		// 友盟推送统计
		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.onAppStart();
		inintView();
	}

	/**
	 * 初始化控件
	 */
	private void inintView() {
		About_CurrentPage.uploaded = 0;
		no_ll = (LinearLayout) findViewById(R.id.no_ll);
		findViewById(R.id.back).setOnClickListener(this);
		loading = (LinearLayout) findViewById(R.id.loading);
		toastView = getLayoutInflater().inflate(R.layout.my_toast, null);

		initConditions();

	}

	/**
	 * 自定义点击方法
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			MobclickAgent.onEvent(TrainingVideoActivity.this,
					"TrainingVideoActivity1");
			About_CurrentPage.uploaded = 0;
			finish();
			break;
		}
	}

	/**
	 * 装配listview
	 * 
	 * @param result
	 */
	private void updateListView(QueryResult<Map<String, Object>> result) {
		// A null adapter means a pull-down cleared it, so a new adapter holding only this page
		// replaces the list. Otherwise the page is appended and update refreshes the view.
		// Example: pull-down sets the counter to 0, and a reply of five rows gives a list of
		// exactly those five.
		if (adapter == null) {
			adapter = new TrainingVideoListViewAdapter(this);
			adapter.add(result.getList());
			mrListView.setAdapter(adapter);
		} else {
			adapter.add(result.getList());
			adapter.update();
		}
		// The reply's page info is kept, so the next request reads its page size from here.
		queryCondition.setPageInfo(result.getPageInfo());
		LogUtil.e("result.getPageInfo().getPageSize2222", result.getPageInfo()
				.getPageSize() + "======");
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

	/**
	 * 构造查询参数
	 * 
	 * @return
	 */
	private Map<String, String> mkQueryStringMap() {
		Map<String, Object> dataMap = new HashMap<String, Object>();

		// Builds the default condition if none exists yet; it supplies the page size.
		if (queryCondition == null) {
			queryCondition = QueryCondition.makeDefaultQueryCondition();
		}

		PageInfo pageInfo = queryCondition.getPageInfo();

		Session session = Baomu51Application.getInstance().getSession();
		if (session == null) {
			Baomu51Application.getInstance().restoreSession();
			session = Baomu51Application.getInstance().getSession();
		}

		// currentPage comes from the shared counter, so pages count from 0. It is 0 for the first
		// request and 2 after two non-empty pages.
		dataMap.put("currentPage", About_CurrentPage.uploaded);
		dataMap.put("pageSize", pageInfo.getPageSize());
		ReqProtocol reqProtocol = new ReqProtocol();
		reqProtocol.setVersion("0.1");
		reqProtocol.setSign("sign");
		reqProtocol.setDataType("json");
		reqProtocol.setToken("login_token");
		// 以设备号作为客户端id
		TelephonyManager tm = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		String clientId = tm.getDeviceId();
		reqProtocol.setClientId(clientId);
		reqProtocol.setApiKey("apiKey");
		reqProtocol.setReqId(UUID.randomUUID().toString());
		reqProtocol.setReqTime(new Date().getTime());
		if (dataMap != null) {
			String data = null;
			try {
				data = SingletonHolder.OBJECT_MAPPER.writeValueAsString(dataMap);
			} catch (IOException e) {
				LogUtil.e("zenrolia", "query string data encode error", e);
			}
			reqProtocol.setData(data);
		}
		return reqProtocol.toRequestMap();
	}

	/**
	 * 判断网络 重写listview ，添加滚动事件
	 */
	private void initConditions() {
		if (IsConnectNetWork.network((Activity) TrainingVideoActivity.this)) {
			// The load starts before the list view is bound below. Its handler messages run only
			// after onCreate returns on the main thread, so the view and adapter exist by then.
			safeLoading("", "");

		} else {
			Toast toast = new Toast(TrainingVideoActivity.this);
			toast.setView(toastView);
			toast.setGravity(Gravity.CENTER, 0, 0);
			TextView TextViewInfo = (TextView) toastView
					.findViewById(R.id.TextViewInfo);
			TextViewInfo.setText("网络异常！请检查网络设置");
			toast.show();
		}

		if (queryCondition == null) {
			queryCondition = QueryCondition.makeDefaultQueryCondition();
		}

		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.prlv);

		mPullToRefreshListView.setPullLoadEnabled(true);// 上拉刷新是否可用
		mPullToRefreshListView.setPullRefreshEnabled(true);// 下拉刷新是否可用
		mPullToRefreshListView.setScrollLoadEnabled(false);// 是否滚动到底自动加载
		// Starts with an empty adapter; updateListView appends to it unless a pull-down has set it
		// to null.
		adapter = new TrainingVideoListViewAdapter(this);
		mrListView = mPullToRefreshListView.getRefreshableView();
		mrListView.setDivider(null);
		mrListView.setAdapter(adapter);
		mPullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					// 下拉刷新
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// A pull-down during a running load only ends the gesture, and nothing is
						// reset.
						if (isLoading) {
							mPullToRefreshListView.onPullDownRefreshComplete();
							return;
						}
						// Dropping the adapter and resetting the counter makes the next reply
						// replace the list with page 0.
						adapter = null;
						About_CurrentPage.uploaded = 0;
						safeLoading("", "");

					}

					// 上拉加载
					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Pull-up loads unless the last reply was the final page. With pageCount 3
						// the final pageIndex is 2, so a reply with index 2 stops here and shows
						// the no-more toast. Before any reply result is null, so a load starts.
						if (result == null || result.getPageInfo().getPageIndex() != (result
								.getPageInfo().getPageCount() - 1)) {
							safeLoading("", "");
						} else {
							mPullToRefreshListView.onPullUpRefreshComplete();
							Toast.makeText(TrainingVideoActivity.this,
									"没有更多数据了", Toast.LENGTH_SHORT).show();
						}

					}
				});

	}

	/**
	 * 控制更新list
	 */
	private void setListUpdate() {
		mPullToRefreshListView.onPullDownRefreshComplete();// 结束刷新状态
		mPullToRefreshListView.onPullUpRefreshComplete();
		if (result.getList().size() == 0 || result.getList().isEmpty()) {
			LogUtil.e("JobInfoFragment", "result.getList()+shujuweikong"
					+ result.getList().toString());
			LogUtil.e("JobInfoFragment", "已经到底了");
			mPullToRefreshListView.setHasMoreData(false);
		} else {
			mPullToRefreshListView.setHasMoreData(true);
		}
		// The label shows month-day and 24-hour time of this update.
		SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
		String text = mDateFormat.format(new Date(System.currentTimeMillis())); // 获取当前时间
		mPullToRefreshListView.setLastUpdatedLabel(text); /* 设置最后更新时间 */

	}

	/**
	 * @Description:1,防止重复提交,2连续向前滑动,和向后滑动已经到顶或底
	 */
	private void safeLoading(String title, String tip) {
		// Calls made while a load runs are dropped, not queued.
		if (!isLoading) {
			loadRemoteEmployers();
		}
	}

	/**
	 * 异步加载数据
	 */
	private void loadRemoteEmployers() {
		dataUrl = "https://www.service.example/wcfayi/appdata.svc/i_g_peixunshipin";
		// Set before the thread starts, so a second safeLoading on the main thread is refused at
		// once.
		isLoading = true;
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The request map is built here on the worker thread, so it reads the counter
					// as it stands when the thread runs.
					result = JsonLoader.getLoader(dataUrl, mkQueryStringMap(),
							TrainingVideoActivity.this).transform(
							OrdersQueryResultTransformer.getInstance());
					LogUtil.e("result", result.getPageInfo()
							+ "==result.getPageInfo()"
							+ result.getList() + "==result.getList()");

					if (result.getList() != null && !result.getList().isEmpty()) {
						// The counter is raised on the worker thread before message 1 is sent, so
						// the next request asks for the following page.
						About_CurrentPage.uploaded++;
						hasMore = true;
						hand.sendEmptyMessage(1);
					} else {
						// A null or empty list sends message 2 and leaves the counter unchanged.
						hasMore = false;
						hand.sendEmptyMessage(2);
					}

				} catch (IOException e) {
					// On an I/O failure neither message 1 nor 2 is sent; the loading view is
					// hidden and the refresh states are ended here.
					LogUtil.e("IO_EXCEPTION", "loading " + dataUrl, e);
					hand.post(new Runnable() {
						@Override
						public void run() {
							loading.setVisibility(View.GONE);
							mPullToRefreshListView.onPullDownRefreshComplete();
							mPullToRefreshListView.onPullUpRefreshComplete();
							Toast.makeText(TrainingVideoActivity.this,
									"网络异常！请检查网络设置", Toast.LENGTH_SHORT).show();
						}
					});
				} finally {
					// Sent on every outcome, including exceptions other than IOException, so
					// isLoading is cleared after the messages above are handled.
					hand.sendEmptyMessage(3);
				}
			}
		});
		thread.start();

	}

	/**
	 * Nothing on this screen reacts to status callbacks.
	 */
	@Override
	public void onStatus(int statusCode, String body) {

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Every start, including a return from another screen, restores the page counter kept
		// when this screen stopped, so it matches the list still shown.
		About_CurrentPage.uploaded = savedUploaded;
		LogUtil.e("TAG", "=============================onStart");
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Kept so onStart can restore this list's page count if the shared static field changes
		// while the screen is hidden.
		savedUploaded = About_CurrentPage.uploaded;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause under the same page name.
		MobclickAgent.onPageStart("TrainingVideoActivity");
		MobclickAgent.onResume(this);
		LogUtil.e("TAG", "=============================onResume");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("TrainingVideoActivity");
		MobclickAgent.onPause(this);
		LogUtil.e("TAG", "=============================onPause");
	}
}
