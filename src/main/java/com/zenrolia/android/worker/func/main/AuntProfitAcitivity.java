/*
 * Shows the worker's income records as a paged list that grows by pull-up and restarts by
 * pull-down, loading each page from a remote JSON service. A load runs on a background thread: it
 * builds the request in mkQueryStringMap, stores the parsed page in the shared result field and
 * then posts messages to hand, which updates the adapter and the pull list on the main thread. The
 * isLoading flag keeps loads from overlapping, and the static
 * About_CurrentPage.payment_details_currentPage counter picks the page to request. Starting or
 * resuming the screen resets that counter to 0, and initConditions then reloads the list from the
 * start.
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
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrolia.android.worker.R;
import com.zenrolia.android.worker.func.main.adapter.AuntProfitListViewAdapter;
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

public class AuntProfitAcitivity extends Activity implements
		OnClickListener, HttpResponseListener {

	private static final String TAG = AuntProfitAcitivity.class.getSimpleName();

	/**
	 * Set again at the start of each load, before the worker thread reads it.
	 */
	private String dataUrl;

	// ProgressBar
	private ProgressBar customer_evaluation_progressBar;
	private TextView customer_evaluation_jiazai;

	private ListView mrListView;
	private Map<String, Object> item;

	/**
	 * Written by the worker thread and read by the handler and the pull-up listener; the handler
	 * only reads it after the worker has assigned it and posted a message.
	 */
	private QueryResult<Map<String, Object>> result;
	/**
	 * Made lazily, either in mkQueryStringMap or in initConditions; its page size goes into each
	 * request, and updateListView replaces its PageInfo with the one the server returns.
	 */
	private QueryCondition queryCondition;

	private PullToRefreshListView mPullToRefreshListView;
	private AuntProfitListViewAdapter adapter;
	private TextView salaryHistoryNo;
	private View noDataLayout;
	private String shangchuanriqi;
	private View toastView;

	/**
	 * Set to true on the main thread just before a worker starts, and cleared only by message 3,
	 * which the worker posts from a finally block, so a failed load clears it too.
	 */
	private boolean isLoading = false;
	private boolean hasMore = true;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_aunt_profit);

		PushAgent.getInstance(this).onAppStart();
		inintView();
	}

	// 初始化

	private void inintView() {
		findViewById(R.id.salary_history_back).setOnClickListener(this);
		customer_evaluation_progressBar = (ProgressBar) findViewById(R.id.customer_evaluation_progressBar);
		
		customer_evaluation_jiazai = (TextView) findViewById(R.id.customer_evaluation_jiazai);
		findViewById(R.id.aunt_profit_note).setOnClickListener(this);
		
		salaryHistoryNo = (TextView) findViewById(R.id.salaryHistoryNo);
		// Inflated once and reused as the view of each offline toast.
		toastView = getLayoutInflater().inflate(R.layout.my_toast, null);
		
		// onResume calls initConditions again; if the first load is still running, the second
		// safeLoading call returns at once.
		initConditions();
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.salary_history_back:
			MobclickAgent.onEvent(this, "AuntProfitAcitivity1");
			finish();
			break;

		case R.id.aunt_profit_note:
			MobclickAgent.onEvent(this, "AuntProfitAcitivity2");
			intentAuntProfit();
			break;

		default:
			break;
		}

	}

	private void intentAuntProfit() {
		Intent intent = new Intent(this, AuntProfitNoteActivity.class);
		startActivity(intent);
	}

	@Override
	public void onStatus(int statusCode, String body) {

	}

	/**
	 * A null adapter means a pull-down cleared it, so a fresh adapter replaces the old rows;
	 * otherwise the new page is appended to the rows already shown.
	 */
	private void updateListView(QueryResult<Map<String, Object>> result) {
		if (adapter == null) {
			adapter = new AuntProfitListViewAdapter(this);
			adapter.add(result.getList());
			mrListView.setAdapter(adapter);
		} else {
			adapter.add(result.getList());
			adapter.update();
		}

		// Keeps the server's paging data so the next request uses its page size.
		queryCondition.setPageInfo(result.getPageInfo());
		LogUtil.e("result.getPageInfo().getPageSize2222", result.getPageInfo().getPageSize()+"======");
		LogUtil.e("queryCondition1234562222", queryCondition.getPageInfo().getCount()+"===getCount()==="+
				queryCondition.getPageInfo().getPageCount()+"===getPageCount()==="+queryCondition.getPageInfo().getPageIndex()+"===getPageIndex()==="
				+queryCondition.getPageInfo().getPageSize()+"===getPageSize()==="+queryCondition.getPageInfo().getTotalCount()+"===getTotalCount()===");
	}

	// 组装查询数据
	private Map<String, String> mkQueryStringMap() {

		Map<String, Object> dataMap = new HashMap<String, Object>();
		// Needed because the first load's worker can run before initConditions sets the default
		// condition.
		if (queryCondition == null) {
			queryCondition = QueryCondition.makeDefaultQueryCondition();
		}
		PageInfo pageInfo = queryCondition.getPageInfo();
		Session session = Baomu51Application.getInstance().getSession();
		// If no session is in memory, it is restored before the profile number is read; the
		// profile is then assumed present.
		if (session == null) {
			Baomu51Application.getInstance().restoreSession();
			session = Baomu51Application.getInstance().getSession();
		}

		dataMap.put("baomu_id", Integer.valueOf(session.getUser().getProfile().getBh()));
		// The page number comes from the static counter, not from pageInfo; only the page size is
		// taken from pageInfo.
		dataMap.put("currentPage",
				About_CurrentPage.payment_details_currentPage);
		dataMap.put("pageSize", pageInfo.getPageSize());
		dataMap.put("leixing","返现");
		
		ReqProtocol reqProtocol = new ReqProtocol();
		reqProtocol.setVersion("0.1");
		reqProtocol.setSign("sign");
		reqProtocol.setDataType("json");
		reqProtocol.setToken("login_token");
		TelephonyManager telephonyManager = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		// getDeviceId needs the phone-state permission and serves as the client id in the request
		// envelope.
		String clientId = telephonyManager.getDeviceId();
		reqProtocol.setClientId(clientId);
		reqProtocol.setApiKey("apiKey");
		reqProtocol.setReqId(UUID.randomUUID().toString());
		reqProtocol.setReqTime(new Date().getTime());

		if (dataMap != null) {
			String data = null;
			try {
				// The filter map is sent as one JSON string; if encoding fails, data stays null
				// and the request is still built.
				data = SingletonHolder.OBJECT_MAPPER.writeValueAsString(dataMap);
			} catch (IOException e) {
				LogUtil.e("zenrolia", "query string data encode error", e);
			}
			reqProtocol.setData(data);
		}

		return reqProtocol.toRequestMap();
	}

	// 查询

	private void initConditions() {
		// With no network, no load starts; the progress views are hidden and a centered toast with
		// the shared custom view is shown, but the list is still set up below.
		if (IsConnectNetWork.network(this)) {
			safeLoading("", "");
		} else {
			customer_evaluation_progressBar.setVisibility(View.GONE);
			customer_evaluation_jiazai.setVisibility(View.GONE);
			Toast toast = new Toast(this);
			toast.setView(toastView);
			toast.setGravity(Gravity.CENTER, 0, 0);
			TextView tv = (TextView) toastView.findViewById(R.id.TextViewInfo);
			tv.setText("网络异常！请检查网络设置");
			toast.show();
		}
		if (queryCondition == null) {
			queryCondition = QueryCondition.makeDefaultQueryCondition();
		}
		
		mPullToRefreshListView = (PullToRefreshListView)findViewById(R.id.auntProfitListView);
		mPullToRefreshListView.setPullLoadEnabled(true);// 可以上拉
		mPullToRefreshListView.setPullRefreshEnabled(true);
		mPullToRefreshListView.setScrollLoadEnabled(false);// 不滚到下面就自动加载

		// Any earlier adapter is replaced with an empty one, so each resume rebuilds the list
		// starting from page 0.
		adapter = new AuntProfitListViewAdapter(this);
		mrListView = mPullToRefreshListView.getRefreshableView();
		mrListView.setAdapter(adapter);
		
		mPullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					// 下拉刷新的任务
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Refresh restarts from page 0 unless a load is still in flight, and the
						// adapter is cleared so the list is rebuilt.
						if (isLoading) {
							mPullToRefreshListView.onPullDownRefreshComplete();
							return;
						}
						adapter = null;
						About_CurrentPage.payment_details_currentPage = 0;
						safeLoading("上传历史", "正在加载数据...");

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Pull-up loads when no page has arrived yet or the last page is not the
						// final zero-based index; for example, with pageCount 3 it stops once
						// pageIndex is 2.
						if (result == null || result.getPageInfo().getPageIndex() != result.getPageInfo().getPageCount() - 1) {
							safeLoading("", "");
						} else {
							mPullToRefreshListView.onPullUpRefreshComplete();
							Toast.makeText(AuntProfitAcitivity.this, "没有更多数据了",
									Toast.LENGTH_SHORT).show();
						}

					}
				});
	}
	
	/**
	 * Ends both pull gestures, marks whether more data remains from the size of the latest page,
	 * and stamps the label with the current month-day hour:minute.
	 */
	private void setListUpdate(){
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

	// 通过Message更新界面
	Handler hand = new Handler() {
		// Runs on the main thread, because the Handler is created while the activity is built.
		// Code 1 shows a page, 2 marks an empty page, and 3 ends the load; the worker posts 3
		// after 1 or 2, so 3 is handled last.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 正常读取数据并设置 Adapter
			case 1:
				salaryHistoryNo.setVisibility(View.GONE);
				if (this != null) {

					updateListView(result);
					setListUpdate();
				}
				break;
			// 没有读取到数据时显示提示，列表为空时禁止上拉和下拉
			case 2:
				// On an empty page both pulls are first enabled and then disabled again if the
				// list has no rows, so a non-empty list keeps its gestures and an empty one loses
				// them until initConditions enables them again.
				salaryHistoryNo.setVisibility(View.VISIBLE);
				mPullToRefreshListView.setHasMoreData(false);
				mPullToRefreshListView.onPullUpRefreshComplete();
				mPullToRefreshListView.setPullRefreshEnabled(true);
				mPullToRefreshListView.setPullLoadEnabled(true);// 可以上拉
				if (adapter == null || adapter.getCount() <= 0) {
					mPullToRefreshListView.setPullLoadEnabled(false);
					mPullToRefreshListView.setPullRefreshEnabled(false);
				}
				break;

			// 加载结束，隐藏进度条
			case 3:
				// Clearing the flag here lets the next pull or resume start a new load.
				isLoading = false;
				mPullToRefreshListView.onPullDownRefreshComplete();
				mPullToRefreshListView.onPullUpRefreshComplete();
				customer_evaluation_progressBar.setVisibility(View.GONE);
				customer_evaluation_jiazai.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Starts a load only if none is running; the flag is read and set on the main thread, so the
	 * check and the set cannot interleave with another caller.
	 */
	private void safeLoading(String title, String tip) {

		if (isLoading) {
			return;
		}

		loadRemoteEmployers();
	}

	private void loadRemoteEmployers() {
		dataUrl = "https://api.homecare.example/wcfayi/appdata.svc/i_g_ayishouzhimingxi";

		// Set before the thread starts, so a second call made while the request is still going is
		// rejected by safeLoading.
		isLoading = true;
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					result = JsonLoader.getLoader(dataUrl,
							mkQueryStringMap(), AuntProfitAcitivity.this).transform(
							OrdersQueryResultTransformer.getInstance());
					LogUtil.e("result",result.getPageInfo()+"==result.getPageInfo()"+
												result.getList()+"==result.getList()");
					if (result.getList() == null || result.getList().isEmpty()) {
						hasMore = false;
						hand.sendEmptyMessage(2);
					} else {
						// The counter moves forward only after a non-empty page: the first load
						// sends 0, and after it succeeds the next pull-up sends 1.
						About_CurrentPage.payment_details_currentPage = About_CurrentPage.payment_details_currentPage+1;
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
		thread.start();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Resets the shared page counter; onResume resets it again before reloading.
		About_CurrentPage.payment_details_currentPage = 0;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("AuntProfitAcitivity");
		MobclickAgent.onResume(this);
		About_CurrentPage.payment_details_currentPage = 0;
		// Each resume reloads from page 0 into a new, empty adapter.
		initConditions();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("AuntProfitAcitivity");
		MobclickAgent.onPause(this);
	}

}
