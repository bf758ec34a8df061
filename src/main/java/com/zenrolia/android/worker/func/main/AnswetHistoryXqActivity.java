/*
 * Shows a paged list of records for the date passed in the "datiriqi" intent extra, using a
 * pull-to-refresh list. Each page is fetched from a remote JSON service on a background thread.
 * Every load goes through safeLoading, whose isLoading flag lets only one request run at a time.
 * The worker stores the parsed reply in the static result field and sends handler message 1 (rows)
 * or 2 (empty page), or posts an error toast, then always sends 3. The main-thread handler then
 * appends rows to the adapter and clears the loading state. The page requested is the shared
 * About_CurrentPage.dtxq_currentPage counter, which only a non-empty reply advances.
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrolia.android.worker.R;
import com.zenrolia.android.worker.func.main.adapter.AnswerHistoryXqAdapter;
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

/*
 * 功能：答题记录的详情
 * 方法：安卓的滑动读取
 * */

public class AnswetHistoryXqActivity extends Activity implements
		View.OnClickListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener,
		QueryCondition.ChangedListener, HttpResponseListener {
	private static final String TAG = "AnswetHistoryXqActivity";
	private ListView mListView;
	private View toastView;
	private View noDataLayout;
	private TextView dtls_jiazai;
	private ProgressBar dtls_progressBar;
	/**
	 * The worker thread writes this before it sends message 1, and the handler and the pull-up
	 * check read it. Being static, it outlives the activity, so the pull-up check can see an
	 * earlier visit's page info until this visit's first reply arrives.
	 */
	public static QueryResult<Map<String, Object>> result = null;
	/**
	 * Holds the PageInfo copied from each reply, and its page size is sent with every request. A
	 * default condition is created wherever this is found null.
	 */
	private QueryCondition queryCondition;

	/**
	 * Set on the main thread just before a worker starts and cleared only by handler message 3, so
	 * it covers the whole request.
	 */
	private boolean isLoading = false;
	private String dataUrl;
	// 加载还有数据
	private boolean hasMore = true;
	private AnswerHistoryXqAdapter adapter;
	// 剩余数据的标识码
	private int redundance = -1;
	private Object lock = new Object();
	private boolean listDataAdditive = false;// 递增数据

	private PullToRefreshListView dtlsListview;
	private MainActivity mainActivity;
	private String datiriqi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, because window features cannot be requested once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_answerhistory_xq);
		PushAgent.getInstance(this).onAppStart();
		initView();
		// Each visit starts at page 0; a pause keeps the page, as the list keeps its rows.
		About_CurrentPage.dtxq_currentPage =0;//清空加载到第几页的标识
		initConditions();
		LogUtil.e(TAG, "onCreate");
	}

	@Override
	protected void onStart() {
		super.onStart();
		LogUtil.e(TAG, "onStart");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		LogUtil.e(TAG, "onRestart");
	}

	@Override
	protected void onStop() {
		super.onStop();
		LogUtil.e(TAG, "onStop");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogUtil.e(TAG, "onDestroy");
	}

	private void initView() {
		dtls_jiazai = (TextView) findViewById(R.id.dtlsxq_jiazai);

		noDataLayout = findViewById(R.id.dtlsxq_zwsj);
		dtls_progressBar = (ProgressBar) findViewById(R.id.dtlsxq_progressBar);
		dtlsListview = (PullToRefreshListView) findViewById(R.id.dtlsxq_listview);
		// Inflated once and reused as the body of the offline toast.
		toastView = getLayoutInflater().inflate(R.layout.my_toast, null);
		// May be null if the starting intent has no such extra. It is sent unchanged as the
		// datiriqi request field.
		datiriqi = getIntent().getStringExtra("datiriqi");
	}

	private void initConditions() {
		if (IsConnectNetWork.network(this)) {// 用于检测网络是否链接
			// The request starts before the adapter and list are set up below. This works because
			// its results arrive as handler messages, which the main thread processes only after
			// onCreate returns.
			safeLoading("", "");
		} else {
			dtls_progressBar.setVisibility(View.GONE);
			dtls_jiazai.setVisibility(View.GONE);

			Toast toast = new Toast(this);
			toast.setView(toastView);
			toast.setGravity(Gravity.CENTER, 0, 0);
			TextView t = (TextView) toastView.findViewById(R.id.TextViewInfo);
			t.setText("网络异常！请检查网络设置");
			toast.show();
		}

		if (queryCondition == null) {
			queryCondition = QueryCondition.makeDefaultQueryCondition();
		}

		dtlsListview = (PullToRefreshListView) findViewById(R.id.dtlsxq_listview);
		dtlsListview.setPullLoadEnabled(true);
		dtlsListview.setPullRefreshEnabled(true);
		dtlsListview.setScrollLoadEnabled(false);

		findViewById(R.id.dtlsxq_back).setOnClickListener(this);

		adapter = new AnswerHistoryXqAdapter(this);
		mListView = dtlsListview.getRefreshableView();
		mListView.setOnItemClickListener(this);
		mListView.setAdapter(adapter);

		dtlsListview
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// A pull made while a load is still running only ends the pull.
						if (isLoading) {
							dtlsListview.onPullDownRefreshComplete();
							return;
						}
						// With the adapter null, the next message 1 builds a fresh adapter in
						// updateListView, so the reloaded first page replaces the old rows instead
						// of being appended.
						adapter = null;//清空加载过来的adapter
						About_CurrentPage.dtxq_currentPage =0;//清空加载到第几页的标识
						safeLoading("", "");
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {

						// The last page has index pageCount - 1. For example, with pageCount 3,
						// index 2 means there is nothing more to fetch, so the pull just ends.
						if (result != null && result.getPageInfo().getPageIndex() == result
								.getPageInfo().getPageCount() - 1) {
							dtlsListview.onPullUpRefreshComplete();
							Toast.makeText(AnswetHistoryXqActivity.this, "没有更多数据了",
									Toast.LENGTH_SHORT).show();
						} else {
							safeLoading("", "");
						}

					}
				});
	}

	/**
	 * Called only from message 1. It ends both pull animations, sets the more-data flag and stamps
	 * the current time, as month-day hour:minute, as the last-updated label.
	 */
	private void setListUpdate() {
		dtlsListview.onPullDownRefreshComplete();
		dtlsListview.onPullUpRefreshComplete();

		if (result.getList().size() == 0 || result.getList().isEmpty()) {
			LogUtil.e(TAG,"result.getList()+shujuweikong"+result.getList().toString()) ;
			LogUtil.e(TAG,"已经到底了") ;
			dtlsListview.setHasMoreData(false);
			Toast.makeText(this, "已经到底啦。。", Toast.LENGTH_SHORT).show();
		} else {
			dtlsListview.setHasMoreData(true);
		}
		SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
		String text = mDateFormat.format(new Date(System.currentTimeMillis()));
		dtlsListview.setLastUpdatedLabel(text);
	}

	/**
	 * Title and tip are not used. A call made while isLoading is true is dropped, not queued.
	 */
	private void safeLoading(String title, String tip) {
		if (!isLoading) {
			loadRemoteEmployers();// 先去读远程数据
		}
	}

	private void loadRemoteEmployers() {
		dataUrl = "https://api.service.example/wcfayi/appdata.svc/i_g_ayidatijilu";
		isLoading = true;
		// The network call runs off the main thread, and all list and view changes go back through
		// the handler.
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					result = JsonLoader.getLoader(dataUrl, mkQueryStringMap(),
							AnswetHistoryXqActivity.this).transform(
							OrdersQueryResultTransformer.getInstance());

					LogUtil.e("result",result.getPageInfo()+ "==result.getPageInfo()"+result.getList()+"==result.getList()") ;
					if (result.getList() != null
							&& !result.getList().isEmpty()) {

						// The counter moves on only after a non-empty page, so an empty or failed
						// reply makes the next request ask for the same page again.
						About_CurrentPage.dtxq_currentPage++;
						hasMore = true;
						handler.sendEmptyMessage(1);
					} else {
						hasMore = false;
						handler.sendEmptyMessage(2);
					}

				} catch (Exception e) {
					LogUtil.e("IO_EXCEPTION", "loading " + dataUrl, e);
					// The toast has to be shown on the main thread, so it is posted rather than
					// shown directly.
					handler.post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(AnswetHistoryXqActivity.this, "网络异常！请检查网络设置", Toast.LENGTH_SHORT).show();
						}
					});
				} finally {
					// Sent last in every case. Because the handler queue is first-in first-out,
					// message 3 runs after message 1 or 2, so isLoading stays true until the list
					// has been updated.
					handler.sendEmptyMessage(3);
				}

			}
		});
		thread.start();

	}

	/**
	 * Appends rows, then copies the reply's page info into queryCondition, so page size and
	 * next-page checks use the server's counts.
	 */
	private void updateListView(QueryResult<Map<String, Object>> result) {
		if (adapter == null) {
			adapter = new AnswerHistoryXqAdapter(this);
			adapter.add(result.getList());
			mListView.setAdapter(adapter);
		} else {
			adapter.add(result.getList());
			adapter.update();
		}
		queryCondition.setPageInfo(result.getPageInfo());

		LogUtil.e("result.getPageInfo().getPageSizesssss", result.getPageInfo()
				.getPageSize() + "======");
		LogUtil.e("queryCondition123456sss",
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
	 * Builds the request parameters: a JSON data object wrapped in a ReqProtocol envelope,
	 * flattened by toRequestMap.
	 */
	private Map<String, String> mkQueryStringMap() {
		Map<String, Object> dataMap = new HashMap<String, Object>();
		
		if (queryCondition == null) {
			queryCondition = QueryCondition.makeDefaultQueryCondition();
		}

		PageInfo pageInfo = queryCondition.getPageInfo();

		Session session = Baomu51Application.getInstance().getSession();
		// Tries once to restore a saved session. If that still gives null, the session lookups
		// below throw, and the worker's catch turns this into the network-error toast.
		if (session == null) {
			Baomu51Application.getInstance().restoreSession();
			session = Baomu51Application.getInstance().getSession();
		}


		dataMap.put("baomu_id", Integer.valueOf(session.getUser().getProfile().getBh()));
		LogUtil.e("currentPage", "===="+pageInfo.getPageIndex());
		// The page number comes from the shared counter, not from pageInfo's index, which is only
		// logged.
		dataMap.put("currentPage", About_CurrentPage.dtxq_currentPage);
		LogUtil.e("pageSize", "===="+pageInfo.getPageSize());
		dataMap.put("pageSize", pageInfo.getPageSize());
		dataMap.put("datiriqi", datiriqi);

		ReqProtocol reqProtocol = new ReqProtocol();
		reqProtocol.setVersion("0.1");
		reqProtocol.setSign("sign");
		reqProtocol.setDataType("json");
		reqProtocol.setToken("login_token");
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String clientId = tm.getDeviceId();
		reqProtocol.setClientId(clientId);
		reqProtocol.setApiKey("apiKey");
		// Each request gets a fresh random id and the current time in milliseconds.
		reqProtocol.setReqId(UUID.randomUUID().toString());
		reqProtocol.setReqTime(new Date().getTime());
		if (dataMap != null) {
			String data = null;
			try {
				data = SingletonHolder.OBJECT_MAPPER
						.writeValueAsString(dataMap);
			} catch (IOException e) {
				// If encoding fails, data stays null and the request is still built with it.
				LogUtil.e("worker_app", "query string data encode error", e);
			}
			reqProtocol.setData(data);
		}

		return reqProtocol.toRequestMap();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		// Acts only when the last row is visible and the last reply had rows. It then advances
		// queryCondition to the next page and calls fireChanged, but only while rows remain beyond
		// that page, counting 10 rows per page.
		synchronized (lock) {
			if ((firstVisibleItem + visibleItemCount == totalItemCount)&& hasMore) {
				// 判断第一个加第二个是否等于总数据量
				if (firstVisibleItem > 0 && visibleItemCount > 0
						&& totalItemCount > 0) {
					adapter.notifyDataSetInvalidated();
					adapter.notifyDataSetChanged();
					
					if (!isLoading
							&& firstVisibleItem + visibleItemCount == totalItemCount) {

						dtlsListview.setHasMoreData(false);
						

						PageInfo pageInfo = queryCondition.getPageInfo();
						if (pageInfo != null) {
							
							LogUtil.e("pageInfo.nextPage()", pageInfo.nextPage() +"===pageInfo.nextPage()===="+pageInfo.nextPage().getPageIndex());
							queryCondition.setPageInfo(pageInfo.nextPage());
							listDataAdditive = true;
							LogUtil.e("TotalCount", "TotalCount()=="+queryCondition.getPageInfo().getTotalCount()
									+"PageInfo()=="+queryCondition.getPageInfo().getPageIndex());
							
							// For example, with totalCount 35: at pageIndex 2, 35 - 20 - 10 = 5 >
							// 0, so it fires; at pageIndex 3, 35 - 30 - 10 = -5, so it does not.
							if(queryCondition.getPageInfo().getTotalCount()-(queryCondition.getPageInfo().getPageIndex()*10)-10>0){
							queryCondition.fireChanged();
							}
						}

					}
				}
				redundance = firstVisibleItem + totalItemCount;
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	@Override
	public void onClick(View v) {
		// Records an analytics event before closing the screen.
		if (v.getId() == R.id.dtlsxq_back) {
			MobclickAgent.onEvent(AnswetHistoryXqActivity.this,"AnswetHistoryXqActivity1");
			finish();
		
		}
	}

	@Override
	public void onStatus(int statusCode, String body) {
		// Replies are logged only when LogUtil.isDebug is set. Status codes do not change the flow
		// here.
		if (LogUtil.isDebug) {
			LogUtil.e("worker_app", statusCode + "/" + body);
		}
	}

	@Override
	public void onConditionChanged(QueryCondition condition) {
		safeLoading("", "");
	}
	 @Override
	        public void onResume() {
	            super.onResume();
	            // Pairs with onPageEnd in onPause so the analytics library counts time spent on
	            // this page.
	            MobclickAgent.onPageStart("AnswetHistoryXqActivity"); //统计页面
	            MobclickAgent.onResume(this);          //统计时长
	            LogUtil.e("AnswetHistoryXqActivity","onResume");	
	        }
	        
	        @Override
	        public void onPause() {
	            super.onPause();
	            MobclickAgent.onPageEnd("AnswetHistoryXqActivity"); 
	            MobclickAgent.onPause(this);
	            LogUtil.e("AnswetHistoryXqActivity","onPause");
	    }

	/**
	 * Created when the activity is constructed on the main thread, so every case runs on the UI
	 * thread. Case 1 shows a non-empty page, case 2 handles an empty one and case 3 ends any load.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				if (this != null) {
					updateListView(result);
					setListUpdate();
				}
				break;
			case 2:
				dtlsListview.setHasMoreData(false);
				dtlsListview.onPullUpRefreshComplete();
				dtlsListview.setPullRefreshEnabled(true);
				dtlsListview.setPullLoadEnabled(true);

				// If no rows have been shown, the empty-state layout appears and both pulls are
				// turned off, so the list offers no further gesture to reload.
				if (adapter == null || adapter.getCount() <= 0) {

					noDataLayout.setVisibility(View.VISIBLE);
					dtlsListview.setPullLoadEnabled(false);
					dtlsListview.setPullRefreshEnabled(false);
				}
				break;
			case 3:
				// Cleared here on the main thread, where safeLoading also reads it, so the check
				// and the reset never run at the same time.
				isLoading = false;
				dtlsListview.onPullDownRefreshComplete();
				dtlsListview.onPullUpRefreshComplete();
				dtls_progressBar.setVisibility(View.GONE);
				dtls_jiazai.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	};
}
