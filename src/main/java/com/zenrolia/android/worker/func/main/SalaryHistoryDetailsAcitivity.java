/*
 * Shows a paged list of records of type 工资 for the signed-in worker, fetched from a remote
 * service, with pull-down to reload and pull-up to fetch the next page. Each load runs on a
 * background thread that builds the request from the session user and the shared page counter,
 * stores the parsed response in a field, then sends message codes to the handler on the main
 * thread. Code 1 adds the rows, code 2 shows the empty label, and code 3 follows in every case to
 * clear the loading flag and stop the refresh indicators. The isLoading flag is set before the
 * thread starts and cleared only by code 3, which keeps loads from overlapping.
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
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrolia.android.worker.R;
import com.zenrolia.android.worker.func.main.adapter.SalaryHistoryDetailsListViewAdapter;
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
 * 上传历史记录界面
 *
 */
public class SalaryHistoryDetailsAcitivity extends Activity implements View.OnClickListener, HttpResponseListener{
	@SuppressWarnings("unused")
	private static final String TAG = "SalaryHistoryDetailsAcitivity";
	private String shangchuanriqi;
	private TextView salaryHistoryNo;
	private Map<String, Object> item;
	private ProgressBar customer_evaluation_progressBar;
	private TextView customer_evaluation_jiazai;
	/**
	 * Last parsed response, written by the loader thread and read on the main thread by the
	 * handler and by the pull-up check; null until the first load finishes.
	 */
	private QueryResult<Map<String, Object>> result;
	/**
	 * Holds the page info of the latest result; its page size is sent with each request, and it is
	 * created with defaults on first use.
	 */
	private QueryCondition queryCondition;
	/*** 数据加载URL */
	private String dataUrl;
	/** 正在加载数据 */
	private boolean isLoading = false;
	/** 是否还有更多数据 */
	private boolean hasMore = true;
	private PullToRefreshListView mPullToRefreshListView;
	private ListView mrListView;
	private SalaryHistoryDetailsListViewAdapter adapter;
	private View toastView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_salary_history_details);
		PushAgent.getInstance(this).onAppStart();
		// Each opening of the screen starts again from page 0; the counter is a static field, so
		// it also carries the next-page position from one load to the next.
		About_CurrentPage.salary_currentPage = 0;
		inintView();
	}
	private void inintView() {
		
		findViewById(R.id.salary_history_back).setOnClickListener(this);
		customer_evaluation_progressBar = (ProgressBar) findViewById(R.id.customer_evaluation_progressBar);
		customer_evaluation_jiazai = (TextView) findViewById(R.id.customer_evaluation_jiazai);
		salaryHistoryNo = (TextView) findViewById(R.id.salaryHistoryNo);
		// Inflated once and reused by every offline toast, with its text set just before showing.
		toastView = getLayoutInflater().inflate(R.layout.my_toast,null);
		initConditions();
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.salary_history_back:
			MobclickAgent.onEvent(this, "SalaryHistoryDetailsAcitivity1");
			finish();
			break;
		}
	}
	/**
	 * 更新列表
	 */
	private void updateListView(QueryResult<Map<String, Object>> result){
		// A null adapter means a first load or a pull-down reload; the new adapter is set on the
		// list view in place of the old one, so earlier rows are dropped.
		if(adapter == null){
			adapter = new  SalaryHistoryDetailsListViewAdapter(this);
			adapter.add(result.getList());
			mrListView.setAdapter(adapter);
		}else{
			adapter.add(result.getList());
			adapter.update();
		}
		// Storing the returned page info means the next request sends the page size the server
		// reported.
		queryCondition.setPageInfo(result.getPageInfo());
		LogUtil.e("result.getPageInfo().getPageSize2222", result.getPageInfo().getPageSize()+"======");
		LogUtil.e("queryCondition1234562222", queryCondition.getPageInfo().getCount()+
				"===getCount()==="+queryCondition.getPageInfo().getPageCount()+
				"===getPageCount()==="+queryCondition.getPageInfo().getPageIndex()+
				"===getPageIndex()==="+queryCondition.getPageInfo().getPageSize()+
				"===getPageSize()==="+queryCondition.getPageInfo().getTotalCount()+
				"===getTotalCount()===");
		
	}
	/**
	 * 构建请求参数
	 * */
	private Map<String, String> mkQueryStringMap() {
		Map<String, Object> dataMap = new HashMap<String, Object>();
		
		if(queryCondition == null){
			queryCondition = QueryCondition.makeDefaultQueryCondition();
		}
		
		PageInfo pageInfo = queryCondition.getPageInfo();
		// Runs on the loader thread; when no session is held, the application restores one before
		// the user id is read.
		Session session = Baomu51Application.getInstance().getSession();
		if (session == null) {
			Baomu51Application.getInstance().restoreSession();
			session = Baomu51Application.getInstance().getSession();
		}
		
		dataMap.put("baomu_id", Integer.valueOf(session.getUser().getProfile().getBh()));
		// The page number comes from the shared counter, not from the page index in
		// queryCondition.
		dataMap.put("currentPage",About_CurrentPage.salary_currentPage);
		dataMap.put("pageSize", pageInfo.getPageSize());
		dataMap.put("leixing", "工资");
		
		
		
		// 构建请求参数
		ReqProtocol reqProtocol = new ReqProtocol();
		reqProtocol.setVersion("0.1");//版本
		reqProtocol.setSign("sign");
		reqProtocol.setDataType("json");
		reqProtocol.setToken("login_token");
		TelephonyManager TelephonyMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		String szImei = TelephonyMgr.getDeviceId();
		reqProtocol.setClientId(szImei);
		reqProtocol.setApiKey("apiKey");
		reqProtocol.setReqId(UUID.randomUUID().toString());
		reqProtocol.setReqTime(new Date().getTime());
		if (dataMap != null) {
			String data = null;
			// If serialization fails, the error is only logged and the request goes out with null
			// data.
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
	 * 首次加载并初始化下拉刷新列表
	 */
	private void initConditions(){
		// Called from onCreate and again from each onResume, so coming back to the screen starts
		// another load unless one is running; with no network, no load starts and the spinner and
		// its label are hidden behind a centered toast.
		if(IsConnectNetWork.network(this)){
			safeLoading("","");
		}else{
			customer_evaluation_progressBar.setVisibility(View.GONE);
			customer_evaluation_jiazai.setVisibility(View.GONE);
			Toast toast =new Toast(this);
			toast.setView(toastView);
			toast.setGravity(Gravity.CENTER, 0, 0);
			TextView tv = (TextView) toastView.findViewById(R.id.TextViewInfo);
			tv.setText("网络异常！请检查网络设置");
			toast.show(); 
		}
		if (queryCondition == null) {
			queryCondition = QueryCondition.makeDefaultQueryCondition();
		}
		// The list and its refresh listener are set up on every call, even offline, so the pull
		// gestures can start a load later.
		mPullToRefreshListView = (PullToRefreshListView)findViewById(R.id.salaryHistoryListView);
		mPullToRefreshListView.setPullLoadEnabled(true);
		mPullToRefreshListView.setPullRefreshEnabled(true);
		mPullToRefreshListView.setScrollLoadEnabled(false);
		// An adapter that already holds rows is kept, so a later load appends to those rows.
		if (adapter == null) {
			adapter = new SalaryHistoryDetailsListViewAdapter(this);
		}
		mrListView = mPullToRefreshListView.getRefreshableView();
		mrListView.setAdapter(adapter);
		
		
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Clearing adapter makes updateListView build a new adapter, so the reload
				// replaces the rows instead of appending to them. No reload starts while another
				// load is still running.
				if (isLoading) {
					mPullToRefreshListView.onPullDownRefreshComplete();
					return;
				}
				adapter = null;
				About_CurrentPage.salary_currentPage = 0;
				safeLoading("上传历史","正在加载数据...");
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Loads the next page unless the last result was its final page: with pageCount 3
				// and pageIndex 2, the index equals 3 - 1, so the toast reports no more data.
				// Before any result exists, a pull always loads.
				if (result == null || result.getPageInfo().getPageIndex()!=(result.getPageInfo().getPageCount()-1)){
					safeLoading("","");
				}else{
					mPullToRefreshListView.onPullUpRefreshComplete();
					Toast.makeText(SalaryHistoryDetailsAcitivity.this, "没有更多数据了", Toast.LENGTH_SHORT).show();
				}
			
			}
		});
		
	}
	/**
	 * 结束刷新状态并更新时间标签
	 */
	private void setListUpdate() {
		mPullToRefreshListView.onPullDownRefreshComplete();
		mPullToRefreshListView.onPullUpRefreshComplete();
		// An empty page turns off the widget's has-more state; any rows turn it back on.
		if (result.getList().size() == 0 || result.getList().isEmpty()) {
			LogUtil.e("JobInfoFragment", "result.getList()+shujuweikong"+result.getList().toString());
			LogUtil.e("JobInfoFragment", "已经到底了");
			mPullToRefreshListView.setHasMoreData(false);
		}else{
			mPullToRefreshListView.setHasMoreData(true);
		}
		// The label shows the local month, day, hour and minute of this update.
		SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
		String text = mDateFormat.format(new Date(System.currentTimeMillis()));
		mPullToRefreshListView.setLastUpdatedLabel(text);
	}
	/**
	 * 
	 * @param title 提示词
	 * @param msg 进度条
	 */
	private void safeLoading(String title, String msg) {
		// Starts a load only when none is running; loadRemoteEmployers sets the flag on the main
		// thread before its worker thread starts.
		if (!isLoading) {
			loadRemoteEmployers();
		}
	}
	/**
	 * 加载服务器端收支记录
	 */
	private void loadRemoteEmployers() {
		dataUrl = "https://api.example/wcfayi/appdata.svc/i_g_ayishouzhijilu";
		isLoading = true;
		Thread t = new Thread(new Runnable() {
			public void run() {
				try {
					// The request map is built on this thread, so the session lookup and device id
					// read happen off the main thread.
					result = JsonLoader
							.getLoader(dataUrl, mkQueryStringMap(),
									SalaryHistoryDetailsAcitivity.this)
							.transform(
									OrdersQueryResultTransformer
											.getInstance());
					LogUtil.e("result", result.getPageInfo()+"==result.getPageInfo()"+String.valueOf(result.getList())+"==result.getList()");
					if (result.getList() == null
							|| result.getList().isEmpty()) {
						hasMore = false;
						hand.sendEmptyMessage(2);
					} else {
						// The shared page counter advances only when a non-empty page arrives, so
						// the next request asks for the following page. A null or empty list
						// leaves it unchanged, and opening the screen or a pull-down resets it to 0.
						About_CurrentPage.salary_currentPage++;
						hasMore = true;
						hand.sendEmptyMessage(1);
					}
				} catch (IOException e) {
					LogUtil.e("IO_EXCEPTION", "loading " + dataUrl, e);
					// A toast has to be shown on the main thread, so it is posted to the handler
					// instead of shown here.
					hand.post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(SalaryHistoryDetailsAcitivity.this, "网络异常！请检查网络设置", Toast.LENGTH_SHORT).show();
						}
					});
				} finally {
					// Sent after success, an empty result, an IOException or any other exception;
					// because this thread sends 1 or 2 first, the handler processes that message
					// before this one.
					hand.sendEmptyMessage(3);
				}
			}
		});
		t.start();
	}
	@Override
	public void onStatus(int statusCode, String body) {
		
	}
	/**
	 * Created while the activity is constructed on the main thread, so every message is handled
	 * there and views can be touched safely.
	 */
	Handler hand = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
				case 1:
					salaryHistoryNo.setVisibility(View.GONE);
					if(this != null){
						updateListView(result);
						// 更新列表
						setListUpdate();
					};
					break;
				case 2:
					// An empty page shows the no-records label; when the list holds no rows at
					// all, as after a pull-down that found nothing, both pull gestures are turned
					// off.
					salaryHistoryNo.setVisibility(View.VISIBLE);
					mPullToRefreshListView.setHasMoreData(false);
					mPullToRefreshListView.onPullUpRefreshComplete();
					mPullToRefreshListView
					.setPullRefreshEnabled(true);
					mPullToRefreshListView
					.setPullLoadEnabled(true);
					if(adapter == null || adapter.getCount() <= 0){
						mPullToRefreshListView.setPullLoadEnabled(false);
						mPullToRefreshListView.setPullRefreshEnabled(false);
					}
					break;
				case 3:
					// Clearing the flag here, after the result message has been handled, lets the
					// next pull or onResume start a load.
					isLoading = false;
					mPullToRefreshListView.onPullDownRefreshComplete();
					mPullToRefreshListView.onPullUpRefreshComplete();
					customer_evaluation_progressBar
							.setVisibility(View.GONE);
					customer_evaluation_jiazai
							.setVisibility(View.GONE);
					
				
					break;
			}
		}
	};
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SalaryHistoryDetailsAcitivity"); 
		MobclickAgent.onResume(this);
		initConditions();
		
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SalaryHistoryDetailsAcitivity");
		MobclickAgent.onPause(this);
	}
}
