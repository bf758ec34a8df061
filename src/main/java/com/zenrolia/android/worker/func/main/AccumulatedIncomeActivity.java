/*
 * Loads a paged list of records from a remote endpoint on a background thread and shows it in a
 * pull-to-refresh list, with an empty-state view and a loading indicator. Each load builds a
 * request from the session user's id and the page counter kept in the static
 * About_CurrentPage.payment_details_currentPage. It stores the parsed response in the shared
 * result field and posts a numeric code to the Handler, which updates the views on the UI thread.
 * The isLoading flag is set before the thread starts and cleared by message 3, so loads do not
 * overlap. Pull-down rebuilds the list from page 0, pull-up asks for the next page until the last
 * one, and onStart and onResume also reset the counter.
 */
package com.zenrolia.android.worker.func.main;

import android.app.Activity;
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
import com.zenrolia.android.worker.func.main.adapter.AccumulatedIncomeListViewAdapter;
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

/**
 * 功能：累计收入
 * 
 */
public class AccumulatedIncomeActivity extends Activity implements HttpResponseListener {
	private static final String TAG = AccumulatedIncomeActivity.class.getSimpleName();
	private PullToRefreshListView mPullToRefreshListView;
	private ListView mrListView;
	private AccumulatedIncomeListViewAdapter adapter; // 数据适配器
	/**
	 * Latest parsed response, written by the loader thread and read on the UI thread by the
	 * Handler and the pull-up check; it holds only the most recent page.
	 */
	private QueryResult<Map<String, Object>> result;
	private ProgressBar customer_evaluation_progressBar;
	private TextView customer_evaluation_jiazai;
	/**
	 * True from the start of a load until message 3 reaches the Handler; safeLoading and pull-down
	 * check it to drop overlapping requests.
	 */
	private boolean isLoading = false;
	private boolean hasMore = true;
	private String dataUrl;
	/**
	 * Supplies the page size for requests and receives each response's page info; whichever of
	 * mkQueryStringMap or initConditions runs first creates it with defaults.
	 */
	private QueryCondition queryCondition;
	private Map<String, Object> item;
	private String shangchuanriqi;
	private LinearLayout salaryHistoryNo_ll;
	private View toastView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉Activity上面的标题
		setContentView(R.layout.activity_accumulated_income);
		PushAgent.getInstance(this).onAppStart();
		inintView();
	}

	private void inintView() {
		customer_evaluation_progressBar = (ProgressBar) findViewById(R.id.customer_evaluation_progressBar);
		customer_evaluation_jiazai = (TextView) findViewById(R.id.customer_evaluation_jiazai);
		salaryHistoryNo_ll = (LinearLayout) findViewById(R.id.salaryHistoryNo_ll);
		toastView = getLayoutInflater().inflate(R.layout.my_toast, null);
		initConditions();
	}

	/**
	 * Appends the loaded page to the list and stores its page info.
	 * 
	 * @param result
	 */
	private void updateListView(QueryResult<Map<String, Object>> result) {
		// A null adapter means the list is being rebuilt, on the first load or after a pull-down,
		// so a fresh adapter is attached; otherwise the page is appended to the rows already
		// shown.
		if (adapter == null) {
			adapter = new AccumulatedIncomeListViewAdapter(this);
			adapter.add(result.getList());
			mrListView.setAdapter(adapter);
		} else {
			adapter.add(result.getList());
			adapter.update();
		}
		queryCondition.setPageInfo(result.getPageInfo());
	}

	@SuppressWarnings("unchecked")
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

		dataMap.put("baomu_id", Integer.valueOf(session.getUser().getProfile().getBh()));
		// The page comes from the static counter, not from queryCondition, so resetting or
		// incrementing that counter decides which page is fetched.
		dataMap.put("currentPage", About_CurrentPage.payment_details_currentPage);
		dataMap.put("pageSize", pageInfo.getPageSize());
		dataMap.put("leixing", "返现");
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
				data = SingletonHolder.OBJECT_MAPPER.writeValueAsString(dataMap);

			} catch (IOException e) {
				LogUtil.e("zenrolia", "query string data encode error", e);
			}
			reqProtocol.setData(data);
		}
		return reqProtocol.toRequestMap();

	}

	private void initConditions() {
		// Without a network no load starts, the spinner and text are hidden and a centered custom
		// toast is shown, but the list and its listeners are still set up below.
		if (IsConnectNetWork.network(this)) {
			safeLoading("", "");
		} else {
			customer_evaluation_progressBar.setVisibility(View.GONE);
			customer_evaluation_jiazai.setVisibility(View.GONE);
			Toast toast = new Toast(this);
			toast.setView(toastView);
			toast.setGravity(Gravity.CENTER, 0, 0);
			((TextView) toastView.findViewById(R.id.TextViewInfo)).setText("网络异常！请检查网络设置");
			toast.show();
		}
		if (queryCondition == null) {
			queryCondition = QueryCondition.makeDefaultQueryCondition();
		}
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.salaryHistoryListView);
		mPullToRefreshListView.setDividerHeight(0);
		mPullToRefreshListView.setPullLoadEnabled(true);
		// 设置可以下拉刷新
		mPullToRefreshListView.setPullRefreshEnabled(true);
//		自动滚动到底部自动加载
		mPullToRefreshListView.setScrollLoadEnabled(false);
		adapter = new AccumulatedIncomeListViewAdapter(this);
		mrListView = mPullToRefreshListView.getRefreshableView();
		mrListView.setAdapter(adapter);
		// 下拉刷新
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// A refresh is not started while an earlier load is still running.
				if (isLoading) {
					mPullToRefreshListView.onPullDownRefreshComplete();
					return;
				}
				// Clearing the adapter makes updateListView build a new one, so the refreshed page
				// replaces the rows instead of extending them, and the counter restart requests
				// page 0.
				adapter = null;
				About_CurrentPage.payment_details_currentPage = 0;
				safeLoading("上传历史", "正在加载数据...");
			}

			// 上拉刷新
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Loads unless the last response was the final page: with pageCount 3 and
				// pageIndex 2, 2 equals 3 - 1, so the no-more-data toast is shown instead. With no
				// response yet it always loads.
				if (result == null || result.getPageInfo().getPageIndex() != result.getPageInfo().getPageCount() - 1) {
					safeLoading("", "");
				} else {
					mPullToRefreshListView.onPullUpRefreshComplete();
					Toast.makeText(AccumulatedIncomeActivity.this, "没有更多数据了", Toast.LENGTH_SHORT).show();
				}
			}
		});

	}

	/**
	 * Ends both refresh animations, sets the has-more flag from the page size, and stamps the
	 * label with the current month-day hour:minute. It is reached only through message 1, which is
	 * sent only for a non-empty page.
	 */
	private void setListUpdate() {
		// 刷新完成
		mPullToRefreshListView.onPullDownRefreshComplete();
		mPullToRefreshListView.onPullUpRefreshComplete();
		if (result.getList().size() == 0 || result.getList().isEmpty()) {
			LogUtil.e("JobInfoFragment", "result.getList()+shujuweikong" + result.getList().toString());
			LogUtil.e("JobInfoFragment", "已经到底了");
			// 没有更多数据
			mPullToRefreshListView.setHasMoreData(false);
		} else {
			// 有更多数据
			mPullToRefreshListView.setHasMoreData(true);
		}
		SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
		String text = mDateFormat.format(new Date(System.currentTimeMillis()));
		mPullToRefreshListView.setLastUpdatedLabel(text);

	}

	private void safeLoading(final String title, String message) {
		if (!isLoading) {
			loadRemoteEmployers();
		}
	}

	/**
	 * Created on the UI thread, so codes sent from the loader thread are handled there in order: 1
	 * for a non-empty page, 2 for an empty one, 4 for an IO failure, and 3 always last.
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
			// An empty page shows the empty-state view; when nothing is listed, pulling is
			// disabled entirely until setup runs again.
			case 2:
				salaryHistoryNo_ll.setVisibility(View.VISIBLE);
				mPullToRefreshListView.setHasMoreData(false);
				mPullToRefreshListView.onPullUpRefreshComplete();
				mPullToRefreshListView.setPullRefreshEnabled(true);
				mPullToRefreshListView.setPullLoadEnabled(true);
				// the adapter is reset to null by a pull-down refresh
				if (adapter == null || adapter.getCount() <= 0) {
					mPullToRefreshListView.setPullLoadEnabled(false);
					mPullToRefreshListView.setPullRefreshEnabled(false);
				}
				break;
			case 3:
				// Sent from finally after any other code, so the flag clears only after the page
				// has been applied.
				isLoading = false;
				customer_evaluation_progressBar.setVisibility(View.GONE);
				customer_evaluation_jiazai.setVisibility(View.GONE);
				break;
			case 4:
				mPullToRefreshListView.onPullDownRefreshComplete();
				mPullToRefreshListView.onPullUpRefreshComplete();
				Toast.makeText(AccumulatedIncomeActivity.this, "网络异常！请检查网络设置", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	private void loadRemoteEmployers() {
		dataUrl = "https://www.51baomu.cn/wcfayi/appdata.svc/i_g_ayibaomingxi";
		// Set on the UI thread before the thread starts, so a call that comes in during the
		// request is turned away by safeLoading.
		isLoading = true;

		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					result = JsonLoader.getLoader(dataUrl, mkQueryStringMap(), AccumulatedIncomeActivity.this).transform(OrdersQueryResultTransformer.getInstance());
					LogUtil.e("result", result.getPageInfo() + "==result.getPageInfo()" + String.valueOf(result.getList()) + "==result.getList()");
					if (result.getList() != null && !result.getList().isEmpty()) {
						// The counter advances only after a non-empty page: page 0 loads, the
						// counter becomes 1, and the next pull-up asks for page 1.
						About_CurrentPage.payment_details_currentPage = About_CurrentPage.payment_details_currentPage + 1;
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

	@Override
	protected void onStart() {
		super.onStart();
		About_CurrentPage.payment_details_currentPage = 0;

	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
		// Reset again here, and setup reruns, starting a new first load when none is in progress.
		About_CurrentPage.payment_details_currentPage = 0;
		initConditions();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}

	@Override
	public void onStatus(int statusCode, String body) {

	}

}
