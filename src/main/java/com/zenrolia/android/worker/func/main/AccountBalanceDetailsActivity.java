/*
 * Shows a paged list fetched for the signed-in user, loaded from a remote endpoint and extended by
 * pull-to-refresh. initConditions sets up the list and starts a load. loadRemoteEmployers then
 * fetches one page on a worker thread into the shared result field, and hand, a main-thread
 * Handler, applies it to the adapter and clears the busy flag. The page number sent is the static
 * counter About_CurrentPage.payment_details_currentPage. That counter advances after each
 * non-empty page and is reset to 0 on start, resume and pull-down. isLoading stops a second
 * request from starting while one is running.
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
import com.zenrolia.android.worker.func.main.adapter.PaymentDetailsListViewAdapter;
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

public class AccountBalanceDetailsActivity extends Activity implements
		View.OnClickListener, HttpResponseListener {
	private TextView customer_evaluation_jiazai;
	private ProgressBar customer_evaluation_progressBar;
	private PullToRefreshListView mPullToRefreshListView;
	private ListView mrListView;
	private Map<String, Object> item;
	private PaymentDetailsListViewAdapter adapter;
	private LinearLayout salaryHistoryNo_ll;
	private QueryCondition queryCondition;
	/**
	 * Written by the worker thread and read on the main thread by hand. An IOException leaves the
	 * previous page's value in place.
	 */
	private QueryResult<Map<String, Object>> result;
	/**
	 * Set on the main thread when a request starts and cleared only by message 3. While it is
	 * true, safeLoading and pull-down start no new request.
	 */
	private boolean isLoading = false;
	private String shangchuanriqi;
	private boolean hasMore = true;
	private View toastView;
	private String dataUrl;
	private static final String TAG = "AccountBalanceDetailsActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must stay before setContentView, since window features cannot be requested once content
		// is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_account_balance_details);
		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.onAppStart();
		inintView();
	}

	private void inintView() {
		findViewById(R.id.account_balance_details_back).setOnClickListener(this);
		customer_evaluation_progressBar = (ProgressBar) findViewById(R.id.customer_evaluation_progressBar);
		customer_evaluation_jiazai = (TextView) findViewById(R.id.customer_evaluation_jiazai);
		salaryHistoryNo_ll = (LinearLayout) findViewById(R.id.salaryHistoryNo_ll);
		// Inflated once and reused as the body of the offline toast.
		toastView = getLayoutInflater().inflate(R.layout.my_toast, null);
		initConditions();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.account_balance_details_back:
			MobclickAgent.onEvent(this, "AccountBalanceDetailsActivity1");
			finish();
			break;
		default:
			break;
		}
	}

	private void updateListView(QueryResult<Map<String, Object>> result) {
		// After a pull-down sets adapter to null, the next page builds and installs a new adapter,
		// which drops the earlier rows. Otherwise rows are appended to the current adapter. The
		// result's page info is stored so the next request takes its page size from it.
		if (adapter == null) {
			adapter = new PaymentDetailsListViewAdapter(this);
			adapter.add(result.getList());
			mrListView.setAdapter(adapter);
		} else {
			adapter.add(result.getList());
			adapter.update();
		}
		queryCondition.setPageInfo(result.getPageInfo());
	}

	private Map<String, String> mkQueryStringMap() {
		Map<String, Object> dataMap = new HashMap<String, Object>();
		// Runs on the worker thread. A missing condition is replaced with the default, so
		// getPageInfo returns a value even if initConditions has not yet set one.
		if (queryCondition == null) {
			queryCondition = QueryCondition.makeDefaultQueryCondition();
		}
		PageInfo pageInfo = queryCondition.getPageInfo();
		Session session = Baomu51Application.getInstance().getSession();
		// A null session is restored once with restoreSession and read again; the user's profile
		// number then becomes baomu_id.
		if (session == null) {
			Baomu51Application.getInstance().restoreSession();
			session = Baomu51Application.getInstance().getSession();
		}
		dataMap.put("baomu_id", Integer.valueOf(session.getUser().getProfile().getBh()));
		// The page number comes from the static counter, not from pageInfo; only the page size is
		// taken from the stored page info.
		dataMap.put("currentPage",
				About_CurrentPage.payment_details_currentPage);
		dataMap.put("pageSize", pageInfo.getPageSize());
		dataMap.put("leixing", "工资");

		// The envelope holds fixed version, sign, data type, token and API key strings, the device
		// id as client id, a random UUID as request id and the current epoch milliseconds.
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
		reqProtocol.setReqTime((new Date()).getTime());

		if (dataMap != null) {
			String data = null;
			// If serialization fails, the error is logged and the request goes out with data null.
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
		// When offline, the spinner and its label are hidden and the custom toast is shown instead
		// of loading. The list is still set up below, so a later pull can try again.
		if (IsConnectNetWork.network(this)) {
			safeLoading("", "");
		} else {
			customer_evaluation_progressBar.setVisibility(View.GONE);
			customer_evaluation_jiazai.setVisibility(View.GONE);
			Toast toast = new Toast(this);
			toast.setView(toastView);
			toast.setGravity(Gravity.CENTER, 0, 0);
			((TextView) toastView.findViewById(R.id.TextViewInfo))// 使用了自定义的布局
					.setText("网络异常！请检查网络设置");
			toast.show();
		}
		if (queryCondition == null) {
			queryCondition = QueryCondition.makeDefaultQueryCondition();
		}
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.salaryHistoryListView);
		mPullToRefreshListView.setPullLoadEnabled(true);
		mPullToRefreshListView.setPullRefreshEnabled(true);
		mPullToRefreshListView.setScrollLoadEnabled(false);
		// Each call installs a fresh, empty adapter. Because onResume also calls this method, rows
		// shown before a pause are replaced by whatever loads next.
		adapter = new PaymentDetailsListViewAdapter(this);
		mrListView = mPullToRefreshListView.getRefreshableView();
		mrListView.setAdapter(adapter);
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull-down during a load only ends the indicator. Otherwise the adapter is
				// dropped and paging restarts at 0, so the next page replaces the whole list.
				if (isLoading) {
					mPullToRefreshListView.onPullDownRefreshComplete();
					return;
				}
				adapter = null;
				About_CurrentPage.payment_details_currentPage = 0;
				safeLoading("上传历史", "正在加载数据...");
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Loads more unless the last result is on its final page. With pageCount 3,
				// pageIndex 2 equals 3 - 1, so no request is made and a no-more-data toast
				// appears; with pageIndex 1, another page loads. Before any result exists, a pull
				// always tries to load.
				if (result == null
						|| result.getPageInfo().getPageIndex() != result.getPageInfo()
						.getPageCount() - 1) {
					safeLoading("", "");
				} else {
					mPullToRefreshListView.onPullUpRefreshComplete();
					Toast.makeText(AccountBalanceDetailsActivity.this,
							"没有更多数据了", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private void setListUpdate() {
		mPullToRefreshListView.onPullDownRefreshComplete();
		mPullToRefreshListView.onPullUpRefreshComplete();
		// An empty page marks that there is no more data; otherwise loading more is enabled again.
		// The label shows the refresh time as month-day and hour:minute.
		if ((result.getList().size() == 0) || result.getList().isEmpty()) {
			LogUtil.e("JobInfoFragment",
					"result.getList()+shujuweikong" + result.getList().toString());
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
		// A call while a request is running does nothing, so pulls and resumes cannot start two
		// overlapping requests.
		if (!isLoading) {
			loadRemoteEmployers();
		}
	}

	/**
	 * The page counter advances only when a page has rows. Message 1 means rows arrived and 2
	 * means an empty page. The finally block always sends 3, which clears isLoading, ends the pull
	 * indicators and hides the spinner. Handler messages are delivered in order, so 3 comes after 1 or 2. An IOException
	 * sends only 3.
	 */
	private void loadRemoteEmployers() {
		dataUrl = "https://www.service-host.example/wcfayi/appdata.svc/i_g_ayishouzhimingxi";
		// The flag is set on the calling main thread before the worker starts, so a call made
		// right after this one already sees it.
		isLoading = true;

		Thread td = new Thread(new Runnable() {
			public void run() {
				try {
					result = JsonLoader.getLoader(dataUrl,
							mkQueryStringMap(),
							AccountBalanceDetailsActivity.this).transform(
							OrdersQueryResultTransformer.getInstance());
					LogUtil.e("result", result.getPageInfo()
							+ "==result.getPageInfo()"
							+ result.getList() + "==result.getList()");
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
				} finally {
					hand.sendEmptyMessage(3);
				}
			}
		});
		td.start();
	}

	@Override
	public void onStatus(int statusCode, String body) {
	}

	/**
	 * The field initializer runs while the activity is constructed on the main thread, so every
	 * message is handled there and may touch views.
	 */
	Handler hand = new Handler() {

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
				// An empty page shows the empty-state layout. Pulling is turned off in both
				// directions when the adapter has no rows, for example after an empty first page
				// or an empty reply following a pull-down that set the adapter to null. Otherwise
				// pulling stays on.
				salaryHistoryNo_ll.setVisibility(View.VISIBLE);
				mPullToRefreshListView.setHasMoreData(false);
				mPullToRefreshListView.onPullUpRefreshComplete();
				mPullToRefreshListView.setPullRefreshEnabled(true);
				mPullToRefreshListView.setPullLoadEnabled(true);
				if (adapter == null || adapter.getCount() <= 0) {
					mPullToRefreshListView.setPullLoadEnabled(false);
					mPullToRefreshListView.setPullRefreshEnabled(false);
				}
				break;
			case 3:
				isLoading = false;
				mPullToRefreshListView.onPullDownRefreshComplete();
				mPullToRefreshListView.onPullUpRefreshComplete();
				customer_evaluation_progressBar.setVisibility(View.GONE);
				customer_evaluation_jiazai.setVisibility(View.GONE);
			}

		}
	};

	@Override
	protected void onStart() {
		super.onStart();
		// Paging restarts at 0 each time the screen becomes visible.
		About_CurrentPage.payment_details_currentPage = 0;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("AccountBalanceDetailsActivity");
		MobclickAgent.onResume(this);
		About_CurrentPage.payment_details_currentPage = 0;
		// On first launch, onCreate has already started a load. If that load is still running,
		// isLoading makes this call skip the request, but the adapter is still replaced.
		initConditions();

	}

	@Override
	public void onPause() {
		super.onPause();

		// Page tracking ends here to pair with the start in onResume.
		MobclickAgent.onPageEnd("AccountBalanceDetailsActivity");
		MobclickAgent.onPause(this);

	}

}
