/*
 * Shows a paged list fetched from a remote endpoint, with pull-down to reload from the first page
 * and pull-up to fetch the next one. Each load runs on a background thread that stores the page in
 * the result field and then posts numbered messages to the Handler, which updates the list on the
 * main thread. The shared counter About_CurrentPage.uploaded is sent as the requested page and
 * goes up by one after each non-empty page. The isLoading flag is set before the thread starts and
 * cleared by the last message, so only one load runs at a time.
 */
package com.zenrolia.android.worker.func.main;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.widget.TextView;
import android.widget.Toast;

import com.zenrolia.android.worker.R;
import com.zenrolia.android.worker.func.main.adapter.TrainingLiveListViewAdapter;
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

/**
 * 培训直播
 */
@SuppressLint({ "SimpleDateFormat", "HandlerLeak" })
public class TrainingLiveActivity extends Activity implements OnClickListener,
		HttpResponseListener{
	private PullToRefreshListView mPullToRefreshListView;
	private ListView mrListView;
	private LinearLayout loading;
	private TextView title;
	/** 是否正在加载 */
	private boolean isLoading = false;
	/** 服务器是否还有更多的数据 */
	private boolean hasMore = true;
	// Holds the most recent page; it is written on the worker thread and read by the Handler and
	// the pull-up listener on the main thread.
	private QueryResult<Map<String, Object>> result;
	// Supplies the page size for requests; updateListView overwrites its page info with the
	// server's after each successful page.
	private QueryCondition queryCondition;
	private Map<String, Object> item;
	// A null adapter means the next successful page builds a new adapter instead of appending,
	// which is how pull-down replaces the rows.
	private TrainingLiveListViewAdapter adapter;
	private LinearLayout no_ll;
	private String shangchuanriqi;
	
	private static final String TAG = "TrainingVideoActivity";
	private String dataUrl;
	private View toastView;

	// Runs on the main thread. Message 1 follows a non-empty page, 2 an empty one, and 3 always
	// comes last and ends the load.
	Handler hand = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				loading.setVisibility(View.GONE);
				no_ll.setVisibility(View.GONE);
				if (this != null) {
					updateListView(result);
					setListUpdate();
				}
				break;
			case 2:
				loading.setVisibility(View.GONE);
				no_ll.setVisibility(View.VISIBLE);
				mPullToRefreshListView.setHasMoreData(false);
				 mPullToRefreshListView.onPullDownRefreshComplete();
	             mPullToRefreshListView.onPullUpRefreshComplete();
	             mPullToRefreshListView.setPullRefreshEnabled(true);
	             mPullToRefreshListView.setPullLoadEnabled(true);
	             // 下拉刷新会清空 adapter
	             if(adapter == null || adapter.getCount()<=0){
	            	 mPullToRefreshListView.setPullLoadEnabled(false);
	            	 mPullToRefreshListView.setPullRefreshEnabled(false);
	             }
				break;
			case 3:
				isLoading = false;
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_training_video);
		PushAgent.getInstance(this).onAppStart();  

		// initConditions starts the first load before it sets up the list view, but Handler
		// messages run on this same main thread, so the list exists by the time they are handled.
		inintView();
	}

	private void inintView() {
		// Every new screen starts requesting from page 0, whatever an earlier screen left in the
		// shared counter.
		About_CurrentPage.uploaded = 0;
		title = (TextView) findViewById(R.id.title);
		title.setText("培训直播");
		no_ll = (LinearLayout) findViewById(R.id.no_ll);
		View back = findViewById(R.id.back);
		back.setOnClickListener(this);
		loading = (LinearLayout) findViewById(R.id.loading);

		// This view is inflated once and reused for the offline toast in initConditions.
		toastView = getLayoutInflater().inflate(R.layout.my_toast, null);

		initConditions();
	

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:// 返回键
			MobclickAgent.onEvent(this, "TrainingVideoActivity1");
			// The counter is reset so the next screen that reads it does not resume at this
			// screen's page.
			About_CurrentPage.uploaded = 0;
			this.finish();
			break;

		default:
			break;
		}

	}

	// The first page builds and attaches an adapter. Later pages are appended to the existing one
	// and it is refreshed.
	private void updateListView(QueryResult<Map<String, Object>> result) {
		if (adapter == null) {
			adapter = new TrainingLiveListViewAdapter(this);
			adapter.add(result.getList());
			mrListView.setAdapter(adapter);
		} else {

			adapter.add(result.getList());
			adapter.update();
		}
		// The server's page info replaces the local one, so later requests use the returned page
		// size.
		queryCondition.setPageInfo(result.getPageInfo());
		LogUtil.e("result.getPageInfo().getPageSize2222",result.getPageInfo().getPageSize()+"======");
		LogUtil.e("queryCondition1234562222", queryCondition.getPageInfo()
				.getCount()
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

	// Builds the request parameters. The data payload is a JSON object holding the shared page
	// counter as currentPage and the current page size.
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

		// The page number comes from the shared counter, not from pageInfo. After two non-empty
		// pages it is 2, so the third request asks for currentPage 2.
		dataMap.put("currentPage", About_CurrentPage.uploaded);
		dataMap.put("pageSize", pageInfo.getPageSize());

		ReqProtocol reqProtocol = new ReqProtocol();
		reqProtocol.setVersion("0.1");
		reqProtocol.setSign("sign");
		reqProtocol.setDataType("json");
		reqProtocol.setToken("login_token");
		TelephonyManager tm = (TelephonyManager) this
				.getSystemService(TELEPHONY_SERVICE);
		// The device id becomes the client id, so this needs telephony access.
		String clientId = tm.getDeviceId();
		reqProtocol.setClientId(clientId);
		reqProtocol.setApiKey("apiKey");
		// Each request gets a fresh random id and the current time in milliseconds.
		reqProtocol.setReqId(UUID.randomUUID().toString());
		reqProtocol.setReqTime(new java.util.Date().getTime());

		if (dataMap != null) {
			String data = null;
			try {
				data = SingletonHolder.OBJECT_MAPPER
						.writeValueAsString(dataMap);
			} catch (IOException e) {
				// If serialization fails, the request is still built, with null data.
				LogUtil.e("worker", "query string data encode error",e);
			}
			reqProtocol.setData(data);
		}

		return reqProtocol.toRequestMap();
	}

	private void initConditions() {
		// When offline, no load is started and only the custom toast is shown, but the list and
		// listeners below are still set up so a later pull can retry.
		if (IsConnectNetWork.network(TrainingLiveActivity.this)) {
			safeLoading("", "");
		} else {
			Toast toast = new Toast(TrainingLiveActivity.this);
			toast.setView(toastView);
			toast.setGravity(Gravity.CENTER, 0, 0);
			TextView info = (TextView) toastView
					.findViewById(R.id.TextViewInfo);
			info.setText("网络异常！请检查网络设置");
			toast.show();
		}

		if (queryCondition == null) {
			queryCondition = QueryCondition.makeDefaultQueryCondition();
		}

		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.prlv);
		mPullToRefreshListView.setPullLoadEnabled(true);
		mPullToRefreshListView.setPullRefreshEnabled(true);
		mPullToRefreshListView.setScrollLoadEnabled(false);
		// An empty adapter is attached up front, so the first successful page is appended to it
		// rather than creating a new one.
		adapter = new TrainingLiveListViewAdapter(this);
		mrListView = mPullToRefreshListView.getRefreshableView();

		mrListView.setDivider(null);
		mrListView.setAdapter(adapter);
		mPullToRefreshListView
				.setOnRefreshListener(new OnRefreshListener<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						if (isLoading) {
							mPullToRefreshListView.onPullDownRefreshComplete();
							return;
						}
						// With the adapter null, updateListView builds a fresh one and sets it on
						// the list, so the refreshed page replaces the old rows instead of being
						// appended. A pull while another load is running only completes the
						// indicator.
						adapter=null;
						About_CurrentPage.uploaded = 0;
						safeLoading("", "");
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// A load is skipped only when the last result is the final page, that is
						// when its pageIndex equals pageCount minus 1. With pageCount 3, pageIndex
						// 2 shows the no-more-data toast and pageIndex 1 loads. Before any result
						// exists, it always tries to load.
						if(result==null || result.getPageInfo().getPageIndex()!=result.getPageInfo().getPageCount()-1){
						safeLoading("", "");}else{
							mPullToRefreshListView.onPullUpRefreshComplete();						
							Toast.makeText(TrainingLiveActivity.this, "没有更多数据了", Toast.LENGTH_SHORT).show();	
						} 
					}
				});
	}

	// Called after message 1. It stops both refresh indicators, sets the more-data flag from
	// whether the page had rows, and stamps the last-updated label in month-day hour:minute form.
	private void setListUpdate() {
		// Call onRefreshComplete when the list has been refreshed.
		mPullToRefreshListView.onPullDownRefreshComplete();
		mPullToRefreshListView.onPullUpRefreshComplete();
		if (result.getList().size() == 0 || result.getList().isEmpty()) {
			LogUtil.e("JobInfoFragment", "result.getList()+shujuweikong"+result.getList().toString());
			LogUtil.e("JobInfoFragment", "已经到底了");
			mPullToRefreshListView.setHasMoreData(false);
		} else {
			
			mPullToRefreshListView.setHasMoreData(true);

		}
		SimpleDateFormat mDateFormat =new SimpleDateFormat("MM-dd HH:mm");
		String text = mDateFormat.format(new Date(System.currentTimeMillis()));
		mPullToRefreshListView.setLastUpdatedLabel(text);
	}

	// The only guard against overlapping loads. Calls made while a load is running are dropped,
	// and the arguments are not used.
	private void safeLoading(String maskId, String tip) {
		if (!isLoading) {
			loadRemoteEmployers();
		}
	}

	private void loadRemoteEmployers() {
		dataUrl = "https://api.example/wcfayi/appdata.svc/i_g_peixunzhibo";
		// The flag is set on the main thread before the thread starts, so a second call that
		// arrives before the worker runs is still rejected.
		isLoading = true;
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The request map is built on the worker thread, so it reads the counter and
					// page size as they are when the thread runs.
					result = JsonLoader.getLoader(dataUrl, mkQueryStringMap(),
							TrainingLiveActivity.this).transform(
							OrdersQueryResultTransformer.getInstance());

					LogUtil.e("result",
							result.getPageInfo() + "==result.getPageInfo()"
									+ result.getList() + "==result.getList()");
					if (result.getList() != null
							&& !result.getList().isEmpty()) {
						// The counter advances only on a non-empty page, so a failed or empty
						// request repeats the same page number next time.
						About_CurrentPage.uploaded++;
						hasMore = true;

						hand.sendEmptyMessage(1);
					} else {
						hasMore = false;
						hand.sendEmptyMessage(2);
					}
				} catch (IOException e) {
					LogUtil.e("IO_EXCEPTION", "loading " + dataUrl, e);
					// Network errors reset the spinner and indicators and show a toast, but do not
					// touch the adapter or the counter.
					hand.post(new Runnable() {
						@Override
						public void run() {
							loading.setVisibility(View.GONE);
							mPullToRefreshListView.onPullDownRefreshComplete();
							mPullToRefreshListView.onPullUpRefreshComplete();
							Toast.makeText(TrainingLiveActivity.this, "网络异常！请检查网络设置", Toast.LENGTH_SHORT).show();
						}
					});
				} finally {
					// This is sent in finally, after message 1 or 2, so the same handler clears
					// isLoading only after the list update. On IOException only the error runnable
					// is posted before it.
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
		// The page counter goes back to 0 when the activity becomes visible with no rows shown.
		if (adapter == null || adapter.getCount() <= 0) {
			About_CurrentPage.uploaded = 0;
		}
		
		LogUtil.e("TAG", "=============================onStart");
	}

	@Override
	public void onResume() {
		super.onResume();
	
		// The page start and end analytics calls are paired under TAG across onResume and onPause.
		MobclickAgent.onPageStart(TAG);
	    MobclickAgent.onResume(this);          //统计时长
		LogUtil.e("TAG", "=============================onResume");
	}
	@Override
	public void onPause() {
		super.onPause();
	
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
		LogUtil.e("TAG", "=============================onPause");
	}

}
