/*
 * Shows a paged list of customer evaluations for the signed-in worker. Every request goes through
 * safeLoading, which starts a background thread only while isLoading is false. The thread fetches
 * one page through JsonLoader, using the request map from mkQueryStringMap, and stores it in
 * result. It then messages the main-thread handler: 1 appends the rows, 2 marks that no data is
 * left, and 3 always follows to clear isLoading and the progress views. The page number lives in
 * the static About_CurrentPage.guzhupinjia_currentPage. It is reset to 0 in onCreate and on
 * pull-down, and it advances only after a non-empty page. Pull-down replaces the rows by
 * discarding the adapter, while pull-up appends to it.
 */
package com.zenrolia.android.worker.func.main;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrolia.android.worker.R;
import com.zenrolia.android.worker.func.main.adapter.CustomerEvaluationListViewAdapter;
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
 * 客户评价
 * @Title: CustomerEvaluationAcitivity.java
 * @Package com.zenrolia.android.worker.func.main
 */
public class CustomerEvaluationAcitivity extends FragmentActivity implements OnClickListener,AbsListView.OnScrollListener,QueryCondition.ChangedListener,HttpResponseListener{
	private static final String     TAG = "CustomerEvaluationAcitivity";
	/**
	 * Set on the main thread before the worker starts and cleared only by handler message 3, so
	 * safeLoading never starts a second request while one is running.
	 */
	private  boolean 			isLoading = false;
	/**
	 * Written by the worker thread and read on the main thread by handler message 1 and by the
	 * pull-up check.
	 */
	private QueryResult<Map<String, Object>> result;
	private   Object lock = new Object();
	private int     redundance = -1 ;
	private boolean listDataAdditive = false;
	/**
	 * Written by the worker thread after each fetch and read by onScroll.
	 */
	private   boolean hasMore=true;//是否有更多
	private PullToRefreshListView customerEvaluationListView;
	private CustomerEvaluationListViewAdapter adapter;
	private String                      dataUrl;
	private QueryCondition 		queryCondition;             //查询条件
	private Date                        jobDate;
	private MainActivity              mainActivity;
	private ProgressBar customer_evaluation_progressBar;
	private TextView customer_evaluation_jiazai;
	private ListView mrListView;
	private LinearLayout no_ll;
	private View toastView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customer_evaluation);
		
		PushAgent.getInstance(this).onAppStart();
		
		customer_evaluation_progressBar = (ProgressBar) findViewById(R.id.customer_evaluation_progressBar);
		customer_evaluation_jiazai = (TextView) findViewById(R.id.customer_evaluation_jiazai);
		no_ll = (LinearLayout) findViewById(R.id.no_ll);
		toastView = getLayoutInflater().inflate(R.layout.my_toast, null);
		// Each visit starts at page 0; a pause keeps the page, as the list keeps its rows.
		About_CurrentPage.guzhupinjia_currentPage = 0;
		initConditions();
	}

	private void initConditions() {
		// Loading can start before the list view and adapter below are set up, because the
		// handler's messages are processed on the main thread only after onCreate returns.
		if(IsConnectNetWork.network(this)){
			this.safeLoading("", "");
		}else{
			customer_evaluation_progressBar.setVisibility(View.GONE);
			customer_evaluation_jiazai.setVisibility(View.GONE);
			// The offline path still sets up the list below, so a later pull-down can retry the
			// request.
			Toast toast=new Toast(this);  
	        toast.setView(toastView);  
	        toast.setGravity(Gravity.CENTER, 0, 0); 
	        TextView textView = (TextView) toastView.findViewById(R.id.TextViewInfo); 
	        textView.setText("网络异常！请检查网络设置");
	       toast.show(); 
		}
		if(queryCondition == null) {
			queryCondition = QueryCondition.makeDefaultQueryCondition();
		}
		customerEvaluationListView = (PullToRefreshListView)findViewById(R.id.customerEvaluationListView);
		customerEvaluationListView.setPullLoadEnabled(true);  //PULL_FROM_DOWN
		customerEvaluationListView.setPullRefreshEnabled(true);
		// With scroll loading off, further pages arrive only through pull-up.
		customerEvaluationListView.setScrollLoadEnabled(false);
		findViewById(R.id.customer_evaluation_back).setOnClickListener(this);
		adapter = new CustomerEvaluationListViewAdapter(this);
		mrListView = customerEvaluationListView.getRefreshableView();
		mrListView.setAdapter(adapter);
		customerEvaluationListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Resets to page 0 and drops the adapter so updateListView builds a fresh one,
				// replacing the rows instead of appending. A pull made while a request is running
				// only ends the pull.
				if(isLoading){
					customerEvaluationListView.onPullDownRefreshComplete();
					return;
				}
				adapter = null;
				About_CurrentPage.guzhupinjia_currentPage = 0;
				CustomerEvaluationAcitivity.this.safeLoading("雇主评价","正在加载数据...");
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

				// The last page is the one whose index equals pageCount - 1; with pageCount 3 and
				// index 2 the pull ends with a toast. A null result, meaning nothing loaded yet,
				// always triggers a load.
				if(result != null && result.getPageInfo().getPageIndex()==result.getPageInfo().getPageCount()-1){     //No more data
					customerEvaluationListView.onPullUpRefreshComplete();
					Toast.makeText(CustomerEvaluationAcitivity.this, "没有更多数据了", Toast.LENGTH_SHORT).show();
					return ;
				}else{														//loading data
					CustomerEvaluationAcitivity.this.safeLoading("","");
				}
			}
		});
	}
	/**
	 * Ends both pull gestures, records whether the page had rows, and stamps the refresh label
	 * with the current time as "MM-dd HH:mm".
	 */
	private void setListUpdate(){
		customerEvaluationListView.onPullDownRefreshComplete();
		customerEvaluationListView.onPullUpRefreshComplete();

		if(result.getList().size()==0 || result.getList().isEmpty()){
			LogUtil.e("JobInfoFragment","result.getList()+shujuweikong"+result.getList().toString());
			LogUtil.e("JobInfoFragment","已经到底了");
			customerEvaluationListView.setHasMoreData(false);
		}else{
			customerEvaluationListView.setHasMoreData(true);
		}
		SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
		String text = mDateFormat.format(new Date(System.currentTimeMillis()));
		customerEvaluationListView.setLastUpdatedLabel(text);
	}
	private void safeLoading(String title, String tip){
		if(isLoading == false){
			this.loadRemoteEmployers();
		}
	}
	private void loadRemoteEmployers(){
		dataUrl = "https://www.worker-portal.example/wcfayi/appdata.svc/i_g_ayipingjiajilu";
		// Set before the thread starts so that repeated pulls during the request are dropped by
		// safeLoading.
		isLoading = true;
		Thread thread = new Thread(){
			@Override
			public void run() {
				try {
					// The network call runs off the main thread, and the parsed page is published
					// through the shared result field.
					result = JsonLoader.getLoader(dataUrl, mkQueryStringMap(), CustomerEvaluationAcitivity.this)
							.transform(OrdersQueryResultTransformer.getInstance());
					LogUtil.e("result", result.getPageInfo()+"==result.getPageInfo()"+String.valueOf(result.getList())+"==result.getList()");

					if (result.getList()!=null&&!result.getList().isEmpty()) {
						// Advances only on a non-empty page, so after pages 0 and 1 load the next
						// request asks for page 2; an empty page leaves the counter unchanged.
						About_CurrentPage.guzhupinjia_currentPage ++;
						hasMore=true;
						hand.sendEmptyMessage(1);//更新列表
					}else {
						hasMore=false;
						hand.sendEmptyMessage(2);
					}
				} catch (IOException e) {
					LogUtil.e("IO_EXCEPTION","loading " + dataUrl, e);
					// The toast is posted to the handler so that it is shown on the main thread.
					hand.post(new Runnable() {
						public void run() {
							Toast.makeText(CustomerEvaluationAcitivity.this, "网络异常！请检查网络设置", Toast.LENGTH_SHORT).show();
						}
					});
				}finally{
					// The finally block sends message 3 after message 1 or 2, whether the fetch
					// succeeds or throws. Because the handler processes messages in order, rows
					// are added before isLoading is cleared.
					hand.sendEmptyMessage(3);
				}
			}
		};
		thread.start();
	}
	/**
	 * Created on the main thread when the activity is constructed, so handleMessage runs there and
	 * may touch views.
	 */
	Handler hand=new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				if(this!=null){
					CustomerEvaluationAcitivity.this.updateListView(result);
					CustomerEvaluationAcitivity.this.setListUpdate();
				}
				break;
			// No rows came back. If the list is still empty, the placeholder is shown and both
			// pulls are disabled, leaving the empty state in place; otherwise both pulls stay
			// enabled.
			case 2:
				customerEvaluationListView.setHasMoreData(false);
				customerEvaluationListView.onPullUpRefreshComplete();
				customerEvaluationListView.setPullRefreshEnabled(true);
				customerEvaluationListView.setPullLoadEnabled(true);
				if(adapter == null || adapter.getCount()<=0){
					no_ll.setVisibility(View.VISIBLE);
					customerEvaluationListView.setPullLoadEnabled(false);
					customerEvaluationListView.setPullRefreshEnabled(false);
				}
				break;
			case 3:
				isLoading=false;
				customerEvaluationListView.onPullDownRefreshComplete();
				customerEvaluationListView.onPullUpRefreshComplete();
				customer_evaluation_progressBar.setVisibility(View.GONE);
				customer_evaluation_jiazai.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * A null adapter, set by pull-down, gets replaced by a new one holding only this page, which
	 * drops the old rows; otherwise the page is appended. The server's page info is then copied
	 * into queryCondition.
	 */
	private void updateListView(QueryResult<Map<String, Object>> result) {
		if(adapter==null) {
			adapter = new CustomerEvaluationListViewAdapter(this);
			adapter.add(result.getList());
			mrListView.setAdapter(adapter);
		} else {
			adapter.add(result.getList());
			adapter.update();
		}
		queryCondition.setPageInfo(result.getPageInfo());
		LogUtil.e("result.getPageInfo().getPageSize2222",result.getPageInfo().getPageSize()+"======");
		LogUtil.e("queryCondition1234562222",queryCondition.getPageInfo().getCount()+"===getCount()==="+queryCondition.getPageInfo().getPageCount()+"===getPageCount()==="+queryCondition.getPageInfo().getPageIndex()+"===getPageIndex()==="+queryCondition.getPageInfo().getPageSize()+"===getPageSize()==="+queryCondition.getPageInfo().getTotalCount()+"===getTotalCount()===");

	}
	/**
	 * Builds the request map by serialising baomu_id, the static page counter and the page size to
	 * JSON, wrapped in a ReqProtocol envelope with a fresh request id and timestamp.
	 */
	private Map<String, String> mkQueryStringMap() {
		Map<String, Object> dataMap = new HashMap<String, Object>();
		if(queryCondition == null) {
			queryCondition = QueryCondition.makeDefaultQueryCondition();
		}
		PageInfo pageInfo = queryCondition.getPageInfo();
		Session session = Baomu51Application.getInstance().getSession();
		// Restores a stored session when none is in memory before the user id is read.
		if(session == null) {
			Baomu51Application.getInstance().restoreSession();
			session = Baomu51Application.getInstance().getSession();
		}

		dataMap.put("baomu_id", Integer.valueOf(session.getUser().getProfile().getBh()));
		LogUtil.e("currentPage","===="+pageInfo.getPageIndex());
		// The page number comes from the static counter, not from pageInfo's index; only the page
		// size is taken from pageInfo.
		dataMap.put("currentPage", About_CurrentPage.guzhupinjia_currentPage);
		LogUtil.e("pageSize","===="+pageInfo.getPageSize());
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
		String data = null;
		if(dataMap != null) {
			try {
				// If encoding fails, data stays null and the envelope is sent with null data.
				data = SingletonHolder.OBJECT_MAPPER.writeValueAsString(dataMap);
			} catch (IOException e) {
				LogUtil.e("workerapp", "query string data encode error", e);
			}
			reqProtocol.setData(data);
		}
		return reqProtocol.toRequestMap();
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * Acts only when the last row is visible, more data is expected, the list is past its first
	 * row and no request is running. It then advances queryCondition to the next page and fires a
	 * change only while rows remain beyond that page at 10 per page. For example, totalCount 35 at
	 * new index 2 gives 35-20-10 = 5 and fires, while index 3 gives -5 and does not.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		synchronized(lock){
			if(firstVisibleItem + visibleItemCount == totalItemCount) {
				if(hasMore==true) {
					if(firstVisibleItem > 0 && visibleItemCount > 0
							&& totalItemCount > 0) {
						if(isLoading == false) {
							if(firstVisibleItem + visibleItemCount
									== totalItemCount) {
								customerEvaluationListView.setHasMoreData(false);
								PageInfo pageInfo = queryCondition.getPageInfo();
								if(pageInfo != null) {
									pageInfo = pageInfo.nextPage();
									queryCondition.setPageInfo(pageInfo);
									listDataAdditive = true;
									if((queryCondition.getPageInfo().getTotalCount()
											-queryCondition.getPageInfo().getPageIndex()*10
											-10)>0){
										queryCondition.fireChanged();
									}
								}
							}
						}
					}
					redundance = firstVisibleItem + totalItemCount;
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.customer_evaluation_back:
			MobclickAgent.onEvent(this, "CustomerEvaluationAcitivity1");
			finish();
			break;
		default:
			break;
		}
	}
	@Override
	public void onConditionChanged(QueryCondition condition) {
		// Routed through safeLoading, so a change made while a request is running is dropped.
		this.safeLoading("雇主评价","正在努力为您查找中...");
	}
	@Override
	public void onStatus(int statusCode, String body) {
		// Response status and body are logged only in debug builds.
		if(LogUtil.isDebug) {
			LogUtil.e("workerapp", statusCode + "/" + body);
		}
	}
	@Override
	public void onResume(){
		super.onResume();
		// Page timing started here is closed by onPageEnd in onPause.
		MobclickAgent.onPageStart("CustomerEvaluationAcitivity");
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause(){
		super.onPause();
		MobclickAgent.onPageEnd("CustomerEvaluationAcitivity");
		MobclickAgent.onPause(this);
	}
}
