/*
 * Loads the logged-in worker's notifications page by page from a remote endpoint into a
 * pull-to-refresh list. loadRemoteEmployers runs a background thread that builds the request with
 * mkQueryStringMap, parses the reply into result and signals the UI-thread handler hand, which
 * updates the adapter and the pull widget. isLoading keeps only one request in flight. The shared
 * counter About_CurrentPage.notification_list_currentPage holds the page to request: it starts at
 * 0 in onStart, onResume and on pull-down, and advances after each non-empty page. onResume calls
 * initConditions, which starts a load and rebuilds the list widget and adapter.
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
import com.zenrolia.android.worker.func.main.adapter.NotificationListViewAdapter;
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

public class NotificationListActivity extends Activity implements View.OnClickListener, HttpResponseListener{
	
	private static final String TAG = "NotificationListActivity";
	private TextView customer_evaluation_jiazai;// 加载更多
	private ProgressBar customer_evaluation_progressBar;
	/**
	 * True from the call to loadRemoteEmployers until message 3 is handled on the UI thread;
	 * safeLoading and pull-down check it.
	 */
	private boolean isLoading = false;
	private String shangchuanriqi;
	/**
	 * Last parsed page, written by the loader thread and read by hand and onPullUpToRefresh; it
	 * stays null until the first load completes.
	 */
	private QueryResult<Map<String, Object>> result;
	private String dataUrl;
	private QueryCondition queryCondition;
	private ListView mrListView;
	private View toastView;
	
	private Map<String, Object> item;
	
	private PullToRefreshListView mPullToRefreshListView;
	private boolean hasMore = true;
	private NotificationListViewAdapter adapter;
	
	private LinearLayout salaryHistoryNo_ll;
	

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_notification_list);
		PushAgent.getInstance(this).onAppStart();
		inintView();
	}

	
	private void inintView() {
		findViewById(R.id.account_balance_details_back).setOnClickListener(this);// 返回
		customer_evaluation_progressBar = (ProgressBar) findViewById(R.id.customer_evaluation_progressBar);
		customer_evaluation_jiazai = (TextView) findViewById(R.id.customer_evaluation_jiazai);
		salaryHistoryNo_ll= (LinearLayout) findViewById(R.id.salaryHistoryNo_ll);
		toastView = getLayoutInflater().inflate(R.layout.my_toast, null);
		initConditions();
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.account_balance_details_back:// 返回
			MobclickAgent.onEvent(this, TAG + "1");
			finish();
			break;
		}
	}
	
	

/**
 * Created on the UI thread, so its messages are handled there. Message 1 means result holds a
 * non-empty page, 2 means an empty page, and 3 means a load has ended. A load always sends 1 or 2
 * before 3, so isLoading is cleared only after the list has been updated.
 */
Handler hand=new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			
			case 1:
				salaryHistoryNo_ll.setVisibility(View.GONE);
				if(this!=null){
					updateListView(result);
					setListUpdate();
				}
				break;

			case 2:

				// An empty page shows the no-records layout and stops pull-up loading. Both pulls
				// are disabled only when the adapter has no rows, for example after a pull-down
				// set adapter to null and page 0 came back empty.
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
				
			case 3://表示刷新完毕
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
	 * A null adapter, left by a pull-down, is replaced by a new one attached to the list;
	 * otherwise the rows are appended. The server's PageInfo is then saved in queryCondition, so
	 * the next request's pageSize follows what the server returned.
	 */
	private void updateListView(QueryResult<Map<String, Object>> result) {
		
		if (adapter == null) {
			adapter = new NotificationListViewAdapter(NotificationListActivity.this);
			adapter.add(result.getList());
			mrListView.setAdapter(adapter);
		} else {
			adapter.add(result.getList());
			adapter.update();
		}
		queryCondition.setPageInfo(result.getPageInfo());
		LogUtil.e("result.getPageInfo().getPageSize2222",result.getPageInfo().getPageSize()+"======");
		LogUtil.e("queryCondition1234562222",queryCondition.getPageInfo().getCount()+"===getCount()==="
				+queryCondition.getPageInfo().getPageCount()+"===getPageCount()==="
				+queryCondition.getPageInfo().getPageIndex()+"===getPageIndex()==="
				+queryCondition.getPageInfo().getPageSize()+"===getPageSize()==="
				+queryCondition.getPageInfo().getTotalCount()+"===getTotalCount()==="
				);
		
		
	}


	/**
	 * 构建请求参数
	 */
	private Map<String, String> mkQueryStringMap() {
		// Called on the loader thread; the request body is a JSON map with baomu_id, currentPage
		// and pageSize.
		Map<String, Object> dataMap = new HashMap<String, Object>();
		
			if (queryCondition == null) {
				queryCondition = QueryCondition.makeDefaultQueryCondition();
			}
			PageInfo pageInfo = queryCondition.getPageInfo();
			
		
			
			// If no session is held, it is restored once and read again before the user's profile
			// is used.
			Session session = Baomu51Application.getInstance().getSession();
			if (session == null) {
				Baomu51Application.getInstance().restoreSession();
				session = Baomu51Application.getInstance().getSession();
			}
			dataMap.put("baomu_id", Integer.valueOf(session.getUser().getProfile().getBh()));
			
			// The page number comes from the shared counter, not from pageInfo's index.
			dataMap.put("currentPage", About_CurrentPage.notification_list_currentPage);
			dataMap.put("pageSize", pageInfo.getPageSize());
		
		
		
		// Fixed envelope fields, plus the device id, a random UUID that makes each request id
		// unique, and the current time in milliseconds.
		ReqProtocol reqProtocol = new ReqProtocol();
		reqProtocol.setVersion("0.1");
		reqProtocol.setSign("sign");
		reqProtocol.setDataType("json");
		reqProtocol.setToken("login_token");
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String clientId = telephonyManager.getDeviceId();
		reqProtocol.setClientId(clientId);
		reqProtocol.setApiKey("apiKey");
		reqProtocol.setReqId(UUID.randomUUID().toString());
		reqProtocol.setReqTime(new Date().getTime());

		if (dataMap != null) {
			String data = null;
			// If serialization fails, the error is logged and the envelope is sent with null data.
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
		// The load starts before the list widget and adapter below are assigned. This works
		// because hand's messages are handled on the UI thread only after this method returns.
		if (IsConnectNetWork.network(this)) {
			safeLoading("", "");
		} else {
			customer_evaluation_progressBar.setVisibility(View.GONE);
			customer_evaluation_jiazai.setVisibility(View.GONE);

			Toast toast = new Toast(this);
			toast.setView(toastView);
			toast.setGravity(Gravity.CENTER, 0, 0);
			TextView mTextViewinfo = (TextView) toastView.findViewById(R.id.TextViewInfo);
			mTextViewinfo.setText("网络异常！请检查网络设置");
			toast.show();
		}

		if (queryCondition == null) {
			queryCondition = QueryCondition.makeDefaultQueryCondition();
		}

		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.salaryHistoryListView);
		mPullToRefreshListView.setPullLoadEnabled(true);//设置可以加载更多
		mPullToRefreshListView.setPullRefreshEnabled(true);//设置可以刷新
		mPullToRefreshListView.setScrollLoadEnabled(false);//设置滑动不加载数据
		
		// A fresh empty adapter is installed on each call; onCreate and onResume both call this,
		// so rows from a load still running go into this newest adapter.
		adapter = new NotificationListViewAdapter(this);

		mrListView = mPullToRefreshListView.getRefreshableView();
		mrListView.setAdapter(adapter);

		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				
				// Clearing the adapter and the counter makes page 0 replace the list.
				// A pull made while an earlier load is still running is completed without reloading.
				if (isLoading) {
					mPullToRefreshListView.onPullDownRefreshComplete();
					return;
				}
				adapter = null;
				About_CurrentPage.notification_list_currentPage = 0;
				safeLoading("上传历史", "正在加载数据...");
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				
				// Page indexes are zero-based: with a page count of 3, the last page has index 2.
				// A null result, meaning nothing has loaded yet, falls through to a load.
				if(result != null && result.getPageInfo().getPageIndex()==(result.getPageInfo().getPageCount()-1)){//表示最后一页
					mPullToRefreshListView.onPullUpRefreshComplete();
					Toast.makeText(NotificationListActivity.this, "没有更多数据了", Toast.LENGTH_SHORT).show();
				}else{
					safeLoading("", "");
				}
				
				
			}
		});
	}
	
	
	/**
	 * Called only for message 1, so result's list is non-empty here and hasMoreData is set true.
	 * The last-updated label shows the month, day, hour and minute.
	 */
	private void setListUpdate() {
		mPullToRefreshListView.onPullDownRefreshComplete();
		mPullToRefreshListView.onPullUpRefreshComplete();

		if (result.getList().size() == 0 || result.getList().isEmpty()) {
			//显示没有更多数据的提示语
			LogUtil.e("JobInfoFragment","result.getList()+shujuweikong"+result.getList().toString());
			LogUtil.e("JobInfoFragment","已经到底了");
			mPullToRefreshListView.setHasMoreData(false);
		} else {
			mPullToRefreshListView.setHasMoreData(true);
		}
		SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
		String text = mDateFormat.format(new Date(System.currentTimeMillis()));
		mPullToRefreshListView.setLastUpdatedLabel(text);
	}

	

	/**
	 * A call made while a load is running is dropped, not queued.
	 */
	private void safeLoading(String title, String tip) {
		if (!isLoading) {
			this.loadRemoteEmployers();
		}
	}

	private void loadRemoteEmployers() {
		dataUrl="https://www.51baomu.cn/wcfayi/appdata.svc/i_g_ayitongzhijilu";

		// Set on the calling thread before the worker starts, so an immediate second call is
		// already blocked.
		isLoading = true;
		Thread thread = new Thread(new Runnable() {
			public void run() {

				try {
					result = JsonLoader.getLoader(dataUrl,mkQueryStringMap(), NotificationListActivity.this).
							transform(OrdersQueryResultTransformer.getInstance());//解析数据
					LogUtil.e("result",result.getPageInfo()+"==result.getPageInfo()"+String.valueOf(result.getList())+"==result.getList()");
					
					//如果当前页返回的结果是空，那么就是到底了， 否则 将结果显示到界面上
					if (result.getList() == null || result.getList().isEmpty()) {
						hasMore = false;
						hand.sendEmptyMessage(2);
					} else {
						// The counter advances only on a non-empty page, so an empty reply makes
						// the next pull ask for the same page again.
						About_CurrentPage.notification_list_currentPage++;
						hasMore = true;
						hand.sendEmptyMessage(1);

					}

				} catch (IOException e) {
					LogUtil.e("IO_EXCEPTION", "loading " + dataUrl, e);
					hand.post(new Runnable() {
						public void run() {
							Toast.makeText(NotificationListActivity.this, "网络异常！请检查网络设置", Toast.LENGTH_SHORT).show();
						}
					});

				} finally {
					// Runs after success and after an IOException alike, so isLoading is always
					// cleared and the pull indicators always stop.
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
		// The counter is reset both here and in onResume, so coming back to the screen requests
		// page 0 again.
		About_CurrentPage.notification_list_currentPage=0;
	}
	
	@Override
	public void onResume() {
		super.onResume();
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
        // Reset before initConditions, so the load it starts asks for page 0.
        About_CurrentPage.notification_list_currentPage=0;
        initConditions();
	}
	
	

	@Override
	public void onPause() {
		super.onPause();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
	}
	
	
		
	
	
}
