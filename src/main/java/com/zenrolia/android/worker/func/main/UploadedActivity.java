/*
 * Shows a paged list of upload records fetched from one fixed remote endpoint, one page per
 * request, with pull-down to reload from the start and pull-up to fetch the next page. Each
 * request runs on its own worker thread, which stores the parsed page in `result` and posts
 * message codes to `hand` on the main thread: 1 for a non-empty page, 2 for an empty one, and then
 * 3 in every case. The next page number lives in the static `About_CurrentPage.uploaded`. It is
 * advanced only by non-empty pages and reset to 0 by pull-down or the back button. `isLoading`
 * keeps at most one request running at a time.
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
import com.zenrolia.android.worker.func.main.adapter.UploadedListViewAdapter;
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

public class UploadedActivity extends Activity implements View.OnClickListener,
		HttpResponseListener {
	private static final String TAG = "UploadedActivity";

	private String dataUrl;
	private QueryCondition queryCondition;
	private UploadedListViewAdapter adapter;
	/**
	 * Set to true on the main thread before the worker starts and cleared only by message 3, so
	 * `safeLoading` and pull-down ignore calls made while a request is still running.
	 */
	private boolean isLoading = false;
	private boolean hasMore = true;
	private PullToRefreshListView mPullToRefreshListView;
	/**
	 * Written by the worker thread and read on the main thread only after a handler message
	 * arrives; pull-up also reads its page info to decide whether a last page has been reached.
	 */
	private QueryResult<Map<String, Object>> result;
	private ListView mrListView;
	private LinearLayout no_ll, loading;
	private View toastView;
	private Map<String, Object> item;
	private String shangchuanriqi;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_uploaded);
		PushAgent.getInstance(this).onAppStart();
		inintView();

	}

	private void inintView() {
		no_ll = (LinearLayout) findViewById(R.id.no_ll);
		findViewById(R.id.back).setOnClickListener(this);
		loading = (LinearLayout) findViewById(R.id.loading);
		toastView = getLayoutInflater().inflate(R.layout.my_toast, null);
		initConditions();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			MobclickAgent.onEvent(this, "UploadedActivity1");
			About_CurrentPage.uploaded = 0;
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * A null adapter means pull-down dropped it, so a new adapter is created, filled and attached,
	 * and the page replaces the old rows; otherwise the rows are appended and the adapter
	 * refreshed. The server's page info is then copied into `queryCondition`, whose page size
	 * feeds the next request.
	 */
	private void updateListView(QueryResult<Map<String, Object>> result) {
		if (adapter == null) {
			adapter = new UploadedListViewAdapter(this);
			adapter.add(result.getList());
			mrListView.setAdapter(adapter);
		} else {
			adapter.add(result.getList());
			adapter.update();
		}
		queryCondition.setPageInfo(result.getPageInfo());
		LogUtil.e("result.getPageInfo().getPageSize2222",result.getPageInfo().getPageSize()+"======");
		LogUtil.e(
				"queryCondition1234562222",
				queryCondition.getPageInfo().getCount() + "===getCount()==="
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
	 * 生成请求参数map合集.
	 */
	private Map<String, String> mkQueryStringMap() {
		Map<String, Object> dataMap = new HashMap<String, Object>();
		// The first request can start from `initConditions` before that method assigns
		// `queryCondition`, so a default condition is created here when it is still missing.
		if (queryCondition == null) {
			queryCondition = QueryCondition.makeDefaultQueryCondition();
		}
		PageInfo pageInfo = queryCondition.getPageInfo();
		Session session = Baomu51Application.getInstance().getSession();
		// A missing session is restored from the application before the user profile is read.
		if (session == null) {
			Baomu51Application.getInstance().restoreSession();
			session = Baomu51Application.getInstance().getSession();
		}
		dataMap.put("baomu_id", Integer.valueOf(session.getUser().getProfile().getBh()));
		// The page number comes from the static counter, not from `pageInfo`; for example, after
		// two non-empty pages it is 2.
		dataMap.put("currentPage", About_CurrentPage.uploaded);
		dataMap.put("pageSize", pageInfo.getPageSize());
		ReqProtocol reqProtocol = new ReqProtocol();
		reqProtocol.setVersion("0.1");
		reqProtocol.setSign("sign");
		reqProtocol.setDataType("json");
		reqProtocol.setToken("login_token");
		// The client id sent with each request is the value returned by
		// `TelephonyManager.getDeviceId()`.
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String cid = tm.getDeviceId();
		reqProtocol.setClientId(cid);
		reqProtocol.setApiKey("apiKey");
		// Each request gets a fresh random UUID and the current epoch time in milliseconds.
		reqProtocol.setReqId(UUID.randomUUID().toString());
		reqProtocol.setReqTime(new Date().getTime());
		if (dataMap != null) {
			String data = null;
			// If JSON encoding fails, the error is logged and `data` stays null when it is set on
			// the protocol.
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

	private void initConditions() {
		// Without a network, a custom centered toast is shown and no request starts. When a
		// request does start, its handler messages queue on the main looper and cannot run before
		// `onCreate` returns, so the list views below exist by then.
		if (IsConnectNetWork.network(this)) {
			this.safeLoading("", "");
		} else {
			Toast toast = new Toast(this);
			toast.setView(toastView);
			toast.setGravity(Gravity.CENTER, 0, 0);
			TextView textView = (TextView) toastView
					.findViewById(R.id.TextViewInfo);
			textView.setText("网络异常！请检查网络设置");
			toast.show();
		}
		if (queryCondition == null) {
			queryCondition = QueryCondition.makeDefaultQueryCondition();
		}
		mPullToRefreshListView = (PullToRefreshListView) this
				.findViewById(R.id.prlv);
		// Pull-up loading and pull-down refresh are on, and automatic loading on scroll is off, so
		// each page load comes from a gesture.
		mPullToRefreshListView.setPullLoadEnabled(true);
		mPullToRefreshListView.setPullRefreshEnabled(true);
		mPullToRefreshListView.setScrollLoadEnabled(false);

		// An empty adapter is attached at once, so the creation branch in `updateListView` runs
		// only after pull-down has set it to null.
		adapter = new UploadedListViewAdapter(this);
		mrListView = mPullToRefreshListView.getRefreshableView();
		mrListView.setDivider(null);
		mrListView.setAdapter(adapter);
		mPullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// No reload is started while an earlier request is still running.
						// Dropping the adapter makes updateListView build a fresh one, so
						// the first page replaces the old rows instead of being appended.
						if (isLoading) {
							mPullToRefreshListView.onPullDownRefreshComplete();
							return;
						}
						adapter = null;
						// 这里是第一页
						About_CurrentPage.uploaded = 0;
						safeLoading("", "");
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Page indexes are zero-based, so the last page is `pageCount - 1`. For
						// example, with 3 pages, index 2 shows the "no more data" toast, while
						// index 0 or 1, or no result yet, starts another load.
						if (result == null || result.getPageInfo().getPageIndex() != result
								.getPageInfo().getPageCount() - 1) {
							safeLoading("", "");
						} else {
							mPullToRefreshListView.onPullUpRefreshComplete();
							Toast.makeText(UploadedActivity.this, "没有更多数据了",
									Toast.LENGTH_SHORT).show();

						}
					}
				});
	}

	/**
	 * Ends both refresh indicators, sets the has-more flag from the size of the latest page, and
	 * stamps the refresh label with the current time as month-day hour:minute.
	 */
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
		String text = mDateFormat.format(new Date(System.currentTimeMillis()));
		mPullToRefreshListView.setLastUpdatedLabel(text);
	}

	/**
	 * Starts a request only when none is running; otherwise the call does nothing.
	 */
	private void safeLoading(String title, String tip) {
		if (!isLoading) {
			this.loadRemoteEmployers();
		}
	}


	private void loadRemoteEmployers() {
		dataUrl = "https://api.service.example/wcfayi/appdata.svc/i_g_ayishangchuanlishi";
		// The flag is set on the calling thread before the worker starts, so a second call made
		// before the worker runs is already blocked.
		isLoading = true;
		final Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// A blocking network call; the response body is parsed into a `QueryResult` by
					// the orders transformer.
					result = JsonLoader
							.getLoader(dataUrl, mkQueryStringMap(),
									UploadedActivity.this).transform(
									OrdersQueryResultTransformer.getInstance());
					LogUtil.e("result", result.getPageInfo() + "==result.getPageInfo()" + result.getList() + "==result.getList()");
					// Only a non-empty page advances the counter; an empty or null list leaves it
					// unchanged, so a later request asks for the same page again.
					if(result.getList() != null && !result.getList().isEmpty() ){
						About_CurrentPage.uploaded += 1;
						hasMore = true;
						hand.sendEmptyMessage(1);
					}else{
						hasMore = false;
						hand.sendEmptyMessage(2);
					}
				} catch (IOException e) {
					LogUtil.e("IO_EXCEPTION", "loading " + dataUrl, e);
				} finally {
					// Sent after message 1 or 2, and also after an `IOException`, so `isLoading`
					// is cleared and the spinners stop even when the request fails.
					hand.sendEmptyMessage(3);
				}
			}
		});
		thread.start();
	}

	@Override
	public void onStatus(int responseCode, String responseString) {
	}

	/**
	 * Created during construction on the main thread, so it runs on the main looper and can touch
	 * views.
	 */
	Handler hand = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				loading.setVisibility(View.GONE);
				no_ll.setVisibility(View.GONE);
				if (this != null) {
					// `updateListView` runs first, so the rows are in place before `setListUpdate`
					// closes the refresh indicators.
					UploadedActivity.this.updateListView(result);
					setListUpdate();
				}
				break;

			case 2:
				loading.setVisibility(View.GONE);
				// An empty page shows the empty-state layout and ends both refresh gestures.
				no_ll.setVisibility(View.VISIBLE);
				mPullToRefreshListView.setHasMoreData(false);
				mPullToRefreshListView.onPullDownRefreshComplete();
				mPullToRefreshListView.onPullUpRefreshComplete();
				mPullToRefreshListView.setPullRefreshEnabled(true);
				mPullToRefreshListView.setPullLoadEnabled(true);
				// the adapter is dropped on pull-down refresh; an empty one replaces it so old rows are cleared
				if (adapter == null) {
					adapter = new UploadedListViewAdapter(UploadedActivity.this);
					mrListView.setAdapter(adapter);
					mPullToRefreshListView.setPullLoadEnabled(false);
				} else if(adapter.getCount() <= 0){
					mPullToRefreshListView.setPullLoadEnabled(false);
					mPullToRefreshListView.setPullRefreshEnabled(false);
				}
				break;
			case 3:
				// Always the last message of a request, so this is where a new request becomes
				// possible again.
				isLoading = false;
				loading.setVisibility(View.GONE);
				mPullToRefreshListView.onPullDownRefreshComplete();
				mPullToRefreshListView.onPullUpRefreshComplete();
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onStart() {
		super.onStart();
		// While no rows are shown, the next request starts again from page 0 when the screen becomes visible.
		if (adapter != null && adapter.getCount() == 0) {
			About_CurrentPage.uploaded = 0;
		}
		LogUtil.e("TAG", "=============================onStart");
	}

	@Override
	public void onResume() {
		super.onResume();
		// Analytics page start and resume calls here are paired with the end and pause calls in
		// `onPause`.
		MobclickAgent.onPageStart("UploadedActivity");
		MobclickAgent.onResume(this);
		LogUtil.e("TAG", "=============================onResume");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("UploadedActivity");
		MobclickAgent.onPause(this);
		LogUtil.e("TAG", "=============================onPause");
	}
}
