/*
 * Shows the logged-in worker's recharge records as a paged list loaded from a remote service, with
 * pull-down refresh and pull-up load-more. initConditions sets up the pull-to-refresh list and
 * starts a load through safeLoading. loadRemoteEmployers fetches a page on a background thread,
 * using the request map from mkQueryStringMap, stores it in the shared result field and posts
 * numbered messages to the hand Handler, which updates the adapter and list state on the main
 * thread. The isLoading flag is set before the thread starts and cleared only by message 3, so at
 * most one request runs at a time. The page number is the static
 * About_CurrentPage.notification_list_currentPage counter, advanced by one after each non-empty
 * page.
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
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrolia.android.worker.R;
import com.zenrolia.android.worker.func.main.adapter.RechargeRecordListViewAdapter;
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

public class RechargeRecordActivity extends Activity implements OnClickListener,HttpResponseListener{
	private static final String TAG = "RechargeRecordActivity";
	private PullToRefreshListView mPullToRefreshListView;
	private ListView mrListView;
	private ProgressBar customer_evaluation_progressBar;
	private TextView customer_evaluation_jiazai;
	private String dataUrl;
	// 正在加载，防止重复加载
	private boolean isLoading = false;
	private boolean hasMore = true;
	/**
	 * Holds only the most recent page, not the accumulated rows; it is written on the loader
	 * thread and read by the Handler and the pull-up check.
	 */
	private QueryResult<Map<String, Object>> result;
	private QueryCondition queryCondition;
	private Map<String, Object> item;
	private RechargeRecordListViewAdapter adapter;
	private View toastView;
	private LinearLayout salaryHistoryNo_ll;
	private String shangchuanriqi;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_recharge_record);
		PushAgent.getInstance(this).onAppStart();// 推送统计应用启动
		// Resets the shared page counter so the first request asks for page 0.
		About_CurrentPage.notification_list_currentPage=0;
		inintView();
	}

	/**
	 * 初始化布局
	 */
	private void inintView() {
		findViewById(R.id.account_balance_details_back).setOnClickListener(this);
		customer_evaluation_progressBar=(ProgressBar) findViewById(R.id.customer_evaluation_progressBar);
		customer_evaluation_jiazai=(TextView) findViewById(R.id.customer_evaluation_jiazai);
		salaryHistoryNo_ll=(LinearLayout) findViewById(R.id.salaryHistoryNo_ll);
		// Inflated once and reused as the custom view of the offline toast; its TextViewInfo text
		// is set each time the toast is shown.
		toastView=getLayoutInflater().inflate(R.layout.my_toast, null);
		initConditions();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.account_balance_details_back:
			MobclickAgent.onEvent(this, "RechargeRecordActivity1");
			finish();
			break;
		}
		
	}
	/**
	 * 展示数据
	 */
	private void updateListView(QueryResult<Map<String, Object>> result) {
		// A null adapter (set by pull-down) makes the refreshed page replace the old rows;
		// otherwise the page is appended to the existing adapter and update is called.
		if (this.adapter == null) {
			this.adapter = new RechargeRecordListViewAdapter(this);
			adapter.add(result.getList());
			mrListView.setAdapter(adapter);
		} else {
			adapter.add(result.getList());
			adapter.update();
		}
		// Stores the server's paging info, so the pageSize sent in the next request (see
		// mkQueryStringMap) follows the server's last reply.
		queryCondition.setPageInfo(result.getPageInfo());
		LogUtil.e("result.getPageInfo().getPageSize2222", result.getPageInfo().getPageSize()+"======");		
        LogUtil.e("queryCondition1234562222", queryCondition.getPageInfo().getCount()+"===getCount()==="
        		+queryCondition.getPageInfo().getPageCount()+"===getPageCount()==="+queryCondition.getPageInfo().getPageIndex()+
        		"===getPageIndex()==="+queryCondition.getPageInfo().getPageSize()+"===getPageSize()==="
        		+queryCondition.getPageInfo().getTotalCount()+"===getTotalCount()===");
	}
	/**
	 * 构建充值记录查询参数
	 */
	private Map<String, String> mkQueryStringMap() {
		Map<String, Object> dataMap = new HashMap<String, Object>();
		// initConditions starts the load before it sets queryCondition, so the loader thread can
		// reach this point while the field is still null.
		if (this.queryCondition == null) {
			this.queryCondition = QueryCondition.makeDefaultQueryCondition();
		}
		PageInfo pageInfo = queryCondition.getPageInfo();
		Session session = Baomu51Application.getInstance().getSession();
		// If the application has no session in memory, it restores one before the worker's profile
		// is read.
		if (session == null) {
			Baomu51Application.getInstance().restoreSession();
			session = Baomu51Application.getInstance().getSession();
		}
		dataMap.put("baomu_id", Integer.valueOf(session.getUser().getProfile().getBh()));
		// The page number comes from a static counter shared through About_CurrentPage, not from
		// queryCondition. It is reset to 0 in onCreate, onStart, onResume and on pull-down.
		dataMap.put("currentPage",About_CurrentPage.notification_list_currentPage);
		dataMap.put("pageSize",pageInfo.getPageSize());
		ReqProtocol reqProtocol = new ReqProtocol();
		reqProtocol.setVersion("0.1");
		reqProtocol.setSign("sign");
		reqProtocol.setDataType("json");
		reqProtocol.setToken("login_token");
		TelephonyManager tm=(TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE); 
		String deviceId = tm.getDeviceId();
		reqProtocol.setClientId(deviceId);
		reqProtocol.setApiKey("apiKey");
		// Each request gets a fresh random id and the current time in epoch milliseconds.
		reqProtocol.setReqId(UUID.randomUUID().toString());
		reqProtocol.setReqTime(new Date().getTime());
		String data = null;
		if (dataMap != null) {
			try {
				// The parameter map is serialized to JSON with the shared ObjectMapper; if
				// encoding fails, data stays null and null is set as the payload.
				data = SingletonHolder.OBJECT_MAPPER.writeValueAsString(dataMap);
			} catch (IOException e) {
				LogUtil.e("zenrolia", "query string data encode error", e);
			}
			reqProtocol.setData(data);
		}
		// The filled envelope is flattened into the string map that JsonLoader sends.
		return reqProtocol.toRequestMap();
	}

	private void initConditions() {
		// Online, a load starts; offline, the spinner and loading text are hidden and a centred
		// custom toast explains the failure.
		if (IsConnectNetWork.network(RechargeRecordActivity.this)) {
			safeLoading("", "");
		}else{
			customer_evaluation_progressBar.setVisibility(View.GONE);
			customer_evaluation_jiazai.setVisibility(View.GONE);
			Toast toast=new Toast(RechargeRecordActivity.this);
			toast.setView(toastView);
			toast.setGravity(Gravity.CENTER, 0, 0);
			TextView TextViewInfo=(TextView) toastView.findViewById(R.id.TextViewInfo);
			TextViewInfo.setText("网络异常！请检查网络设置");
			toast.show();
		}
		if(this.queryCondition == null){
			this.queryCondition = QueryCondition.makeDefaultQueryCondition();
		}
		mPullToRefreshListView=(PullToRefreshListView) findViewById(R.id.salaryHistoryListView);
    	// Only explicit pull gestures load data; scrolling to the bottom does not trigger a load.
    	mPullToRefreshListView.setPullLoadEnabled(true);
        mPullToRefreshListView.setPullRefreshEnabled(true);
        mPullToRefreshListView.setScrollLoadEnabled(false);
        // A new empty adapter is built on every call, including from onResume, so the visible list
        // starts empty each time.
        this.adapter = new RechargeRecordListViewAdapter(this);
        mrListView = mPullToRefreshListView.getRefreshableView();
		mrListView.setAdapter(this.adapter);
		mPullToRefreshListView
		.setOnRefreshListener(new OnRefreshListener<ListView>() {
			// 下拉刷新
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// A pull-down made while an earlier load is still running is completed at once.
				if (isLoading) {
					mPullToRefreshListView.onPullDownRefreshComplete();
					return;
				}
				// Clearing the adapter and the page counter makes the next load fetch page 0 and
				// rebuild the list instead of appending to it.
				adapter = null;
				About_CurrentPage.notification_list_currentPage=0;
				safeLoading("上传历史", "正在加载数据...");
			}

			// 上拉更多
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// 已到最后一页时不再加载
				if(result != null && result.getPageInfo().getPageIndex() == result.getPageInfo().getPageCount()-1){
					mPullToRefreshListView.onPullUpRefreshComplete();
					Toast.makeText(RechargeRecordActivity.this,"没有更多数据了", Toast.LENGTH_SHORT).show();
				}else{
					safeLoading("", "");
				}
			}
		});

	}
    // 加载完成
	private void setListUpdate() {
		// Both pull animations are ended, since this runs after either a pull-down or a pull-up
		// load.
		mPullToRefreshListView.onPullDownRefreshComplete();
		mPullToRefreshListView.onPullUpRefreshComplete();
		// 侦测是否到底了，以此设置Listview获取更多时的不同效果
		if (result.getList().size() == 0 || result.getList().isEmpty()) {
			LogUtil.e("JobInfoFragment", "result.getList()+shujuweikong"+result.getList().toString());
			LogUtil.e("JobInfoFragment", "已经到底了");
			mPullToRefreshListView.setHasMoreData(false);	
		}else{
			mPullToRefreshListView.setHasMoreData(true);
		}
		// Labels the list with the refresh time as month-day and 24-hour time.
		SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
		String text = mDateFormat.format(new Date(System.currentTimeMillis()));
		mPullToRefreshListView.setLastUpdatedLabel(text);
	}
	

	private void safeLoading(String title, String tip) {
		// A call made while a load is running is dropped, not queued; title and tip do not affect
		// the request.
		if (!isLoading) {
			loadRemoteEmployers();
		}
	}

	/**
	 * 同步服务器数据
	 */
	private void loadRemoteEmployers() {
		this.dataUrl = "https://www.service.example/wcfayi/appdata.svc/i_g_ayishoujichongzhijilu";
		// Set on the main thread before the worker thread starts, so a second call arriving before
		// the thread runs is already rejected.
		isLoading = true;
		Thread thread=new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Blocking network call made off the main thread; the transformer turns the
					// response body into a QueryResult.
					result = JsonLoader.getLoader(dataUrl,mkQueryStringMap(), RechargeRecordActivity.this)
							.transform(OrdersQueryResultTransformer.getInstance());
					LogUtil.e("result",result.getPageInfo()+"==result.getPageInfo()"+String.valueOf(result.getList())+"==result.getList()");
					// An empty page goes to message 2 and leaves the counter unchanged; a
					// non-empty page advances the counter so the next request asks for the
					// following page.
					if (result.getList() == null
							|| result.getList().isEmpty()) {
						hasMore = false;
						hand.sendEmptyMessage(2);
					} else {
						About_CurrentPage.notification_list_currentPage+=1;
						hasMore = true;
						hand.sendEmptyMessage(1);
					}
				} catch (IOException e) {
					// Only IOException is mapped to the failure message 4.
					LogUtil.e("IO_EXCEPTION", "loading " + dataUrl, e);
					hand.sendEmptyMessage(4);
				} finally {
					// Message 3 is always posted last, after 1, 2 or 4, and messages from this
					// thread to one Handler are handled in that order, so isLoading is cleared
					// only after the page has been shown.
					hand.sendEmptyMessage(3);
				}
			}
		});
		thread.start();
	}
	@Override
	public void onStatus(int statusCode, String body) {}

	/**
	 * Created during field initialisation on the main thread, so handleMessage runs there. Codes:
	 * 1 page received, 2 empty page, 3 load finished, 4 IO failure.
	 */
	Handler hand = new Handler(){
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
				salaryHistoryNo_ll.setVisibility(View.VISIBLE);
				mPullToRefreshListView.setHasMoreData(false);
				mPullToRefreshListView.onPullDownRefreshComplete();
				mPullToRefreshListView.onPullUpRefreshComplete();
				mPullToRefreshListView.setPullRefreshEnabled(true);
				mPullToRefreshListView.setPullLoadEnabled(true);
				// When no rows are shown at all, both pull gestures are turned off; when earlier
				// rows exist, pulling stays enabled and only the no-more-data state is set.
				if (adapter == null || adapter.getCount()<=0) {
					if (adapter == null) {
						mrListView.setAdapter(null);
					}
					mPullToRefreshListView.setPullLoadEnabled(false);
					mPullToRefreshListView.setPullRefreshEnabled(false);
				}
				break;
			case 3:
				// The only place isLoading is cleared, which lets safeLoading start a new request.
				isLoading = false;
				customer_evaluation_progressBar.setVisibility(View.GONE);
				customer_evaluation_jiazai.setVisibility(View.GONE);
				break;
			case 4:
				// On failure the current rows are kept; the pull animations are ended and a toast
				// asks the user to retry later.
				mPullToRefreshListView.onPullDownRefreshComplete();
				mPullToRefreshListView.onPullUpRefreshComplete();
				Toast.makeText(RechargeRecordActivity.this, "加载失败，请稍后重试", Toast.LENGTH_SHORT).show();
				break;
			}
			
		}
		
	};
	
	@Override
	protected void onStart() {
		super.onStart();
		// Returning to the screen always restarts paging from page 0.
		About_CurrentPage.notification_list_currentPage=0;
	}
	@Override
	public void onResume() {
	    super.onResume();
	    MobclickAgent.onPageStart("RechargeRecordActivity"); //统计页面
	    MobclickAgent.onResume(this);          //统计时长
	    About_CurrentPage.notification_list_currentPage=0;
	    // Rebuilds the list and requests page 0 again; if the load started in onCreate is still
	    // running, isLoading blocks a second request and that earlier result fills the new
	    // adapter.
	    initConditions();
	}
	  
	@Override
	public void onPause() {
	    super.onPause();
	    // Ends the page and session timing started in onResume.
	    MobclickAgent.onPageEnd("RechargeRecordActivity"); 
	    MobclickAgent.onPause(this);
	}
}
