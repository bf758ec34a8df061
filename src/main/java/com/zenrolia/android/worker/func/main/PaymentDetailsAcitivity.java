/*
 * Shows a paged list of the signed-in worker's payment records, loaded from a remote JSON service,
 * with pull-down reload and pull-up paging. initConditions sets up the pull-to-refresh list and
 * calls safeLoading, which runs loadRemoteEmployers on a background thread. That thread builds the
 * request with mkQueryStringMap, parses the reply into result and signals the main-thread Handler,
 * which appends rows, shows the empty state and then clears isLoading. The page number sent to the
 * server lives in the static About_CurrentPage.payment_details_currentPage: onStart, onResume and
 * pull-down reset it to 0, and each non-empty page advances it.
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

public class PaymentDetailsAcitivity extends Activity implements View.OnClickListener,HttpResponseListener {
	private static final String TAG = "PaymentDetailsAcitivity";
	private PullToRefreshListView mPullToRefreshListView;
	/** 滚动列表 */
	private ListView mrListView;
	/**
	 * Set before a load starts and cleared only by Handler message 3, so safeLoading never starts
	 * a second worker while one is running.
	 */
	private boolean isLoading = false;
	private boolean hasMore = true;
	private QueryCondition queryCondition;
	/**
	 * Last parsed reply: the worker thread writes it, and the Handler and the pull-up check read
	 * it on the main thread.
	 */
	private QueryResult<Map<String, Object>> result;
	private PaymentDetailsListViewAdapter adapter;
	private String dataUrl;
	private TextView salaryHistoryNo;
	private Map<String, Object> item;
	private View noDataLayout;
	private TextView customer_evaluation_jiazai;
	private ProgressBar customer_evaluation_progressBar;
  private String shangchuanriqi;
  private View toastView;
  
	/**
	 * Runs on the main looper. The worker sends 1 for a non-empty page or 2 for an empty one, then
	 * always sends 3 from its finally block; messages are handled in order, so 3 runs after the
	 * list has been updated.
	 */
	Handler hand = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				salaryHistoryNo.setVisibility(View.GONE);
				if (this != null) {
					updateListView(result);
					setListUpdate();
				}
				break;
			// Empty page: show the no-data label and stop paging. If the adapter holds no rows at
			// all, both pull gestures are switched off; if earlier pages are shown, pulling stays
			// enabled.
			case 2:
				salaryHistoryNo.setVisibility(View.VISIBLE);
				if (adapter == null) {
					adapter = new PaymentDetailsListViewAdapter(PaymentDetailsAcitivity.this);
					mrListView.setAdapter(adapter);
				}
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
				
				// Clearing the flag here, after message 1 or 2, lets the next pull start a new
				// load.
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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_payment_details);
		PushAgent.getInstance(this).onAppStart();
		inintView();
	}

	private void inintView() {
		findViewById(R.id.salary_history_back).setOnClickListener(this);
		customer_evaluation_progressBar =(ProgressBar)findViewById(R.id.customer_evaluation_progressBar);
		customer_evaluation_jiazai=(TextView)findViewById(R.id.customer_evaluation_jiazai);
		salaryHistoryNo=(TextView)findViewById(R.id.salaryHistoryNo);
		toastView = getLayoutInflater().inflate(R.layout.my_toast, null);
		initConditions();
	}

	public void onClick(View v) {
		switch (v.getId()) { 
		case R.id.salary_history_back:
			MobclickAgent.onEvent(this, "PaymentDetailsAcitivity1");
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * A null adapter (first load, or after pull-down) means a fresh adapter is built from this
	 * page; otherwise the rows are appended. The server's PageInfo is then copied into
	 * queryCondition, so the pageSize of the next request comes from this reply.
	 */
	private void updateListView(QueryResult<Map<String, Object>> result) { 
		if (adapter == null) {
			adapter = new PaymentDetailsListViewAdapter(this);
			adapter.add(result.getList());
			mrListView.setAdapter(adapter);
		} else {
			adapter.add(result.getList());
			adapter.update();
		}
		queryCondition.setPageInfo(result.getPageInfo());
		LogUtil.e("result.getPageInfo().getPageSize2222", result.getPageInfo().getPageSize()+"======");
		LogUtil.e("queryCondition1234562222", queryCondition.getPageInfo().getCount()+"===getCount()==="+queryCondition.getPageInfo().getPageCount()+"===getPageCount()==="+queryCondition.getPageInfo().getPageIndex()+"===getPageIndex()==="+queryCondition.getPageInfo().getPageSize()+"===getPageSize()==="+queryCondition.getPageInfo().getTotalCount()+"===getTotalCount()===");
	}

	/**
	 * Called on the worker thread. It puts the worker id, the static page number, the page size
	 * and an empty leixing into a map. That map is JSON-encoded inside a ReqProtocol envelope with
	 * fixed protocol fields, a random request id and the current time, and the envelope's request
	 * map is returned. A missing session is restored first. Integer.valueOf throws
	 * NumberFormatException if the profile's bh is not a whole number.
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
		dataMap.put("baomu_id", Integer.valueOf(session.getUser().getProfile().getBh()));
		dataMap.put("currentPage", About_CurrentPage.payment_details_currentPage);
		dataMap.put("pageSize", pageInfo.getPageSize());
		

		
		dataMap.put("leixing", "");

		// 通用请求协议
		ReqProtocol reqProtocol = new ReqProtocol();
		reqProtocol.setVersion("0.1");
		reqProtocol.setSign("sign");
		reqProtocol.setDataType("json");
		reqProtocol.setToken("login_token");
		TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		String clientId = tm.getDeviceId();
		reqProtocol.setClientId(clientId);
		reqProtocol.setApiKey("apiKey");
		reqProtocol.setReqId(UUID.randomUUID().toString());
		reqProtocol.setReqTime((new Date()).getTime());
		if (dataMap != null) {
			String data = null;
			// If JSON encoding fails, the error is logged and the envelope carries null data.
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
	 * Runs from onCreate and again from each onResume, and each run replaces the adapter with an
	 * empty one. A load starts only when the network is up and none is running. Calling
	 * safeLoading before the list view is looked up still works: the worker's Handler messages
	 * cannot be processed until this main-thread method returns.
	 */
	private void initConditions() {
		if (IsConnectNetWork.network(PaymentDetailsAcitivity.this)){

			safeLoading("", "");
		}else{
			customer_evaluation_progressBar.setVisibility(View.GONE);
			customer_evaluation_jiazai.setVisibility(View.GONE);
			Toast toast = new Toast(this);
			toast.setView(toastView);
			toast.setGravity(Gravity.CENTER, 0, 0);
			TextView tv_info = (TextView) toastView.findViewById(R.id.TextViewInfo);
			tv_info.setText("网络异常！请检查网络设置");
			toast.show();
		}
		if (queryCondition == null) {
			queryCondition = QueryCondition.makeDefaultQueryCondition();
		}
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.salaryHistoryListView);
		mPullToRefreshListView.setPullLoadEnabled(true);
		mPullToRefreshListView.setPullRefreshEnabled(true);
		mPullToRefreshListView.setScrollLoadEnabled(false);
		adapter = new PaymentDetailsListViewAdapter(PaymentDetailsAcitivity.this);
		mrListView = mPullToRefreshListView.getRefreshableView();
		mrListView.setAdapter(adapter);

		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// A reload waits until an earlier load has finished. Page 0 is requested again.
				if (isLoading) {
					mPullToRefreshListView.onPullDownRefreshComplete();
					return;
				}
				// A null adapter makes updateListView build a new one, so the reload replaces the
				// rows instead of appending to them.
				adapter = null;
				About_CurrentPage.payment_details_currentPage=0;
				safeLoading("上传历史", "正在加载数据...");
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-up loads another page unless the last reply was the final one. Example:
				// with pageCount 3, pageIndex 2 is the last page, so only the toast is shown,
				// while pageIndex 1 loads the next page. Before any reply arrives, result is null
				// and a load is tried.
				if (result == null || result.getPageInfo().getPageIndex()!=result.getPageInfo().getPageCount()-1) {
				
				safeLoading("", "");
				}else {
					mPullToRefreshListView.onPullUpRefreshComplete();
					Toast.makeText(PaymentDetailsAcitivity.this, "没有更多数据了", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Ends both refresh animations, sets the has-more state from whether this page was empty, and
	 * stamps the last-updated label with the current time as month-day hour:minute.
	 */
	private void setListUpdate() {
		mPullToRefreshListView.onPullDownRefreshComplete();
		mPullToRefreshListView.onPullUpRefreshComplete();
		
		if (result.getList()==null||result.getList().isEmpty()) {
			LogUtil.e("JobInfoFragment", "result.getList()+shujuweikong"+result.getList().toString());
			LogUtil.e("JobInfoFragment", "已经到底了");
			mPullToRefreshListView.setHasMoreData(false);
		}else {
			mPullToRefreshListView.setHasMoreData(true);
		}
		SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
		
		String text = mDateFormat.format(new Date(System.currentTimeMillis()));
		mPullToRefreshListView.setLastUpdatedLabel(text);
	}

	/**
	 * Starts a load only when none is running, so two workers never write result and the page
	 * counter at the same time.
	 */
	private void safeLoading(String title, String tip) {
		if (!isLoading) {
			loadRemoteEmployers();
		}
	}

	/**
	 * isLoading is set before the thread starts, so a second call in the meantime is refused. The
	 * page counter advances only on a non-empty reply, so an empty or failed request retries the
	 * same page next time. On IOException a network-error toast is posted, and message 3 still
	 * clears the loading state.
	 */
	private void loadRemoteEmployers() {
		dataUrl = "https://api.example/wcfayi/appdata.svc/i_g_ayibaomingxi";
		isLoading = true;
		Thread thread = new Thread(new Runnable() {
			public void run() {
				try {
					result = JsonLoader.getLoader(dataUrl, mkQueryStringMap(), PaymentDetailsAcitivity.this).transform(OrdersQueryResultTransformer.getInstance());
					LogUtil.e("result", result.getPageInfo()+"==result.getPageInfo()"+result.getList()+"==result.getList()");
					if (result.getList()==null||result.getList().isEmpty()) {
						hasMore = false;
						hand.sendEmptyMessage(2);
					} else {
						About_CurrentPage.payment_details_currentPage=About_CurrentPage.payment_details_currentPage+1;
						hasMore = true;
						hand.sendEmptyMessage(1);
					}
				} catch (IOException exception) {
					LogUtil.e("IO_EXCEPTION", "loading " + dataUrl, exception);
					hand.post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(PaymentDetailsAcitivity.this, "网络异常！请检查网络设置", Toast.LENGTH_SHORT).show();
						}
					});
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
		// Every return to this screen starts paging again from page 0.
		super.onStart();About_CurrentPage.payment_details_currentPage=0;
	}
	public void onResume() {
	    super.onResume();
	    MobclickAgent.onPageStart("PaymentDetailsAcitivity"); // 统计页面
	    MobclickAgent.onResume(this);          // 统计时长
	    // Reset here as well because initConditions below reloads from the first page.
	    About_CurrentPage.payment_details_currentPage=0;
	   
	    initConditions();
	}
	 public void onPause() {
	    super.onPause();
	    MobclickAgent.onPageEnd("PaymentDetailsAcitivity");
	    MobclickAgent.onPause(this);
		}
}
