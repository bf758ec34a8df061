/*
 * Shows a worker's sign-in history as a paged pull-to-refresh list and, on opening, sends the
 * device location to the server as a sign-in. onCreate posts the location request and schedules
 * the first history load three seconds later; initConditions wires the list and its pull
 * listeners, which all go through safeLoading. loadRemoteEmployers fetches one page on a
 * background thread into the static result, advances the shared page counter when the page has
 * rows, and reports to handler with message 1 (rows) or 2 (empty page), then always 3 (load
 * finished). The sign-in thread parses a status from the reply, starts one of three dialog
 * activities, and tells myHandler which one. isLoading, the page counter in About_CurrentPage and
 * the static result are the state these paths share.
 */
package com.zenrolia.android.worker.func.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrolia.android.worker.R;
import com.zenrolia.android.worker.func.main.adapter.SingInHistoryAdapter;
import com.zenrolia.android.worker.inf.app.Baomu51Application;
import com.zenrolia.android.worker.inf.conn.HttpResponseListener;
import com.zenrolia.android.worker.inf.conn.JsonLoader;
import com.zenrolia.android.worker.inf.conn.PageInfo;
import com.zenrolia.android.worker.inf.conn.QueryResult;
import com.zenrolia.android.worker.inf.conn.ReqProtocol;
import com.zenrolia.android.worker.inf.conn.RespProtocol;
import com.zenrolia.android.worker.inf.conn.bodystringtransformer.OrdersQueryResultTransformer;
import com.zenrolia.android.worker.inf.conn.bodystringtransformer.RespTransformer;
import com.zenrolia.android.worker.inf.data.QueryCondition;
import com.zenrolia.android.worker.inf.data.Session;
import com.zenrolia.android.worker.inf.loc.BMapLocationRequestor;
import com.zenrolia.android.worker.inf.loc.LocatingRequestor;
import com.zenrolia.android.worker.inf.loc.LocationHandler;
import com.zenrolia.android.worker.inf.loc.LocationPoint;
import com.zenrolia.android.worker.inf.util.About_CurrentPage;
import com.zenrolia.android.worker.inf.util.IsConnectNetWork;
import com.zenrolia.android.worker.inf.util.LogUtil;
import com.zenrolia.android.worker.inf.util.NetWorkRequestUtils;
import com.zenrolia.android.worker.inf.util.SingletonHolder;
import com.zenrolia.android.worker.inf.widget.AlreadySignInDialog;
import com.zenrolia.android.worker.inf.widget.SignInDialog;
import com.zenrolia.android.worker.inf.widget.SignInFailureDialog;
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
 * Serves as the listener for clicks, list items, scrolling, query-condition changes and HTTP
 * status. The adapter receives this activity together with its handler.
 */
public class SignInHistoryActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener, AbsListView.OnScrollListener, QueryCondition.ChangedListener,
		HttpResponseListener {

	private static final String TAG = "SignInHistoryActivity";
	private MainActivity mainActivity;
	private LocatingRequestor locatingRequestor;
	/** 签到历史-返回按钮 */
	private Button qiandao_back;
	/** 签到历史-加载按钮 */
	private TextView qiandao_jiazai;
	/** 签到历史-加载没有数据提示布局 */
	private View noDataLayout;
	/** 签到历史-加载动画图标 */
	private ProgressBar qiandao_progressBar;
	/** 签到历史-修改之后的listview */
	private PullToRefreshListView qiandao_listview;
	/** 签到历史-原有的listView */
	private ListView mListView;
	/**是否刷新 */
	private boolean isLoading = false;
	/** 判断是否还有数据 */
	private boolean hasMore = true;
	/** 签到历史-请求数据的url */
	private String dataUrl;
	/**签到历史-Adapter的接口  */
	private SingInHistoryAdapter adapter;
	/**
	 * Written by the loader thread and read on the main thread by message 1 and by the pull-up
	 * check. It is null until the first load returns.
	 */
	public static QueryResult<Map<String, Object>> result;
	private QueryCondition queryCondition;
	/** 签到历史-Toast的View */
	private View toastView;
	/**
	 * Set to true only in onScroll, when it advances to the next page.
	 */
	private boolean listDataAdditive = false;
	private int redundance = -1;
	/** 签到历史-互斥锁 */
	private Object lock = new Object();
	private SignInDialog signInDialog;
	private AlreadySignInDialog alreadySignInDialog;
	private SignInFailureDialog signInFailureDialog;
	/**
	 * Written by the sign-in thread before it messages myHandler, which reads it again to choose
	 * the dialog object to create.
	 */
	private int status;
	private String datiriqi;
	private String message;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView adds content, so this call comes
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		PushAgent.getInstance(this).onAppStart();
		setContentView(R.layout.activity_signinhistory);
		// Each visit starts at page 0; a pause (the sign-in dialog opens over this screen) keeps
		// the page, as the list keeps its rows.
		About_CurrentPage.qiandao_currentPage = 0;
		initView();
		monitor(); // 设置监听
		// Must be created before the posted runnable runs. That runnable runs on the main thread
		// after onCreate returns.
		locatingRequestor = new BMapLocationRequestor(this);
		handler.post(new Runnable() {
			@Override
			public void run() {
				LogUtil.e("NNNNN", "==================1");
					submitMyLocation();
			}
		});
		LogUtil.e("onCreate", "onCreate");
		LogUtil.e("onCreate===initConditions", "onCreate===initConditions");
		// 延迟3秒加载签到历史
		new Handler().postDelayed(new Runnable() {  
		public void run() {  
		LogUtil.e("postDelayed", "postDelayed===>延迟3秒");
				initConditions();
			}  
		}, 3000); 
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogUtil.e("onDestroy", "onDestroy");
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		LogUtil.e("onRestart", "onRestart");
	}
	@Override
	protected void onStart() {
		super.onStart();
		LogUtil.e("onStart", "onStart");
	}
	@Override
	protected void onStop() {
		super.onStop();
		LogUtil.e("onStop", "onStop");
	}
	/**
	 * 找到组件
	 */
	private void initView() {
		qiandao_back = (Button) findViewById(R.id.qiandao_back);
		qiandao_jiazai = (TextView) findViewById(R.id.qiandao_jiazai);
		noDataLayout = findViewById(R.id.qiandao_zwsj);
		qiandao_progressBar = (ProgressBar) findViewById(R.id.qiandao_progressBar);
		qiandao_listview = (PullToRefreshListView) findViewById(R.id.dtls_listview);
		// Inflated once and reused by every no-network toast; its text view is set again each
		// time.
		toastView = getLayoutInflater().inflate(R.layout.my_toast, null);
	}
	/**
	 * 设置监听
	 */
	private void monitor() {
		qiandao_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				MobclickAgent.onEvent(SignInHistoryActivity.this, "SignInHistoryActivity1");
				finish();
			}
		});
	}
	/**
	 * 加载数据初始化
	 */
	private void initConditions() {
		// 进来查询网络，检查网络是否可用
		if (IsConnectNetWork.network(this)) {
			// 进来加载数据
			safeLoading("", "");
		} else {
			// No load is started on this path, so isLoading stays false and a later pull can still
			// try again.
			qiandao_progressBar.setVisibility(View.GONE);
			qiandao_jiazai.setVisibility(View.GONE);
			Toast toast = new Toast(this);
			toast.setView(toastView);
			toast.setGravity(Gravity.CENTER, 0, 0);
			((TextView) toastView.findViewById(R.id.TextViewInfo)).setText("网络异常！请检查网络设置");
			toast.show();
		}
		// mkQueryStringMap, called by the loader thread just started above, has its own null
		// check, so either place may create the default condition first.
		if (queryCondition == null) {
			queryCondition = QueryCondition.makeDefaultQueryCondition();
		}
		
		// Rebinds the field to the list the rest of the screen uses. The pull modes and the
		// refresh listener below are set on this instance.
		qiandao_listview = (PullToRefreshListView) findViewById(R.id.qiandao_listview);
		qiandao_listview.setPullLoadEnabled(true);
		qiandao_listview.setPullRefreshEnabled(true);
		// Loading on scroll is off, so further pages come only from pull-up.
		qiandao_listview.setScrollLoadEnabled(false);
		// The adapter gets the activity's handler. Handler message 4 calls notifyDataSetChanged on
		// whichever adapter is current.
		adapter = new SingInHistoryAdapter(this,this.handler);
		mListView = qiandao_listview.getRefreshableView();
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(this);
		qiandao_listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				LogUtil.e("onPullDownToRefresh", "onPullDownToRefresh====下拉刷新===========");
				// A pull made while a load is still running only ends the pull. Otherwise the
				// adapter is dropped so updateListView builds a fresh one instead of appending,
				// and paging restarts at page 0.
				if (isLoading) {
					qiandao_listview.onPullDownRefreshComplete();
					return;
				}
				adapter = null;
				About_CurrentPage.qiandao_currentPage = 0;
				safeLoading("", "");
				LogUtil.e("safeLoading", "safeLoading====下拉刷新===========");
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				LogUtil.e("onPullUpToRefresh", "onPullUpToRefresh====上拉加载===========");
				// pageIndex is zero-based, so with pageCount 3 the last page has index 2. Without
				// a result from a finished load, it loads again.
				if (result != null && result.getPageInfo().getPageIndex() == result.getPageInfo().getPageCount() - 1) {
					// 已经不能再拉了
					qiandao_listview.onPullUpRefreshComplete();
					Toast.makeText(SignInHistoryActivity.this, "没有更多数据了", Toast.LENGTH_SHORT).show();
				} else {
					safeLoading("", "");
					LogUtil.e("safeLoading", "safeLoading======上拉加载=========");
				}
			}
		});
	}
	/**
	 * 上拉加载/下拉刷新
	 */
	private void setListUpdate() {
		// Both pull animations are ended because this runs for either direction.
		qiandao_listview.onPullDownRefreshComplete();
		qiandao_listview.onPullUpRefreshComplete();
		if (result.getList() == null || result.getList().isEmpty()) {
			// 数据为空
			LogUtil.e("SignInHistoryActivity","result.getList()+shujuweikong"+result.getList());
			LogUtil.e("JobInfoFragment", "已经到底了");
			qiandao_listview.setHasMoreData(false);
		} else {
			qiandao_listview.setHasMoreData(true);
		}
		// 设置最后一次更新时间
		SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
		String text = mDateFormat.format(new Date(System.currentTimeMillis()));
		qiandao_listview.setLastUpdatedLabel(text);
	}
	/**
	 * 线程加载
	 */
	private void safeLoading(String loadingTitle, String loadingMessage) {
		// loadRemoteEmployers sets isLoading on the main thread before its thread starts, and only
		// message 3 clears it. So the entry points that go through here run at most one page
		// request at a time.
		if (!isLoading) {
			loadRemoteEmployers();
		}
	}
	/**
	 * 加载数据方法
	 */
	private void loadRemoteEmployers() {
		// The sign-in thread in submitMyLocation also writes this field, with its own endpoint.
		dataUrl = "https://service.example/wcfayi/appdata.svc/i_g_ayiqiandaojilu";
		isLoading = true;
		// The network call runs off the main thread, which Android requires. Example: the first
		// load sends currentPage 0; a page with rows bumps the counter to 1, so the next pull-up
		// asks for page 1.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// result is a public static field; message 1 and the pull-up check read it.
					result = JsonLoader.getLoader(dataUrl, mkQueryStringMap(), SignInHistoryActivity.this).transform(OrdersQueryResultTransformer.getInstance());
					if (result.getList() == null || result.getList().isEmpty()) {
						hasMore = false;
						handler.sendEmptyMessage(2);
					} else {
						About_CurrentPage.qiandao_currentPage++;
						hasMore = true;
						handler.sendEmptyMessage(1);
					}
				} catch (Exception e) {
					LogUtil.e("IO_EXCEPTION", "loading " + dataUrl, e);
					handler.post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(SignInHistoryActivity.this, "网络异常！请检查网络设置", Toast.LENGTH_SHORT).show();
						}
					});
				} finally {
					// Sent from finally, so it follows both success and failure. The handler
					// processes messages in order, so 3 arrives after 1 or 2.
					handler.sendEmptyMessage(3);
				}
			}

		});
		thread.start();
	}

	/**
	 * Created while the activity is being constructed on the main thread, so handleMessage runs
	 * there and can touch views.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				if (this != null) {
					updateListView(result);
					setListUpdate();
				}
				break;
			case 2:
				// An empty page marks the list as having no more data but re-enables both pulls.
				// Message 3, which follows, disables them again if the adapter still has no rows.
				qiandao_listview.setHasMoreData(false);
				qiandao_listview.onPullUpRefreshComplete();
				qiandao_listview.setPullRefreshEnabled(true);
				qiandao_listview.setPullLoadEnabled(true);
				break;
			case 4:
				adapter.notifyDataSetChanged();
				break;
			case 3:
				isLoading = false;
				qiandao_listview.onPullDownRefreshComplete();
				qiandao_listview.onPullUpRefreshComplete();
				qiandao_progressBar.setVisibility(View.GONE);
				qiandao_jiazai.setVisibility(View.GONE);
				// The empty layout is shown only when an adapter exists and has no rows. With
				// adapter null, as right after a pull-down reset whose load failed, nothing is
				// shown.
				if (adapter != null && adapter.getCount() <= 0) {
					// 数据为空
					noDataLayout.setVisibility(View.VISIBLE);
					qiandao_listview.setPullLoadEnabled(false);
					qiandao_listview.setPullRefreshEnabled(false);

				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 更新数据到Listview
	 */
	private void updateListView(
			QueryResult<Map<String, Object>> result) {
		// The adapter is null only after a pull-down reset. A new adapter then replaces the list's
		// old one, so the previous rows drop away. Otherwise the page is appended to the existing
		// rows.
		if (adapter == null) {
			adapter = new SingInHistoryAdapter(this,handler);
			
			adapter.add(result.getList());
			mListView.setAdapter(adapter);
		} else {
			
			adapter.add(result.getList());
			adapter.update();
		}
		// Stores the server's paging info. onScroll advances from this stored copy, while the
		// pull-up check reads result's own page info.
		queryCondition.setPageInfo(result.getPageInfo());

		LogUtil.e("result.getPageInfo().getPageSize2222",
				result.getPageInfo().getPageSize() + "======");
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
	/**
	 * 获取数据
	 */
	private Map<String, String> mkQueryStringMap() {

		// The page sent to the server comes from About_CurrentPage; pageInfo supplies only
		// pageSize, and its index is only logged.
		Map<String, Object> dataMap = new HashMap<String, Object>();

		if (queryCondition == null) {
			queryCondition = QueryCondition.makeDefaultQueryCondition();
		}
		PageInfo pageInfo = queryCondition.getPageInfo();
		Session session = Baomu51Application.getInstance().getSession();
		// Restores the session when the application holds none. After that, session.getUser() must
		// not be null for the id lookup below.
		if (session == null) {
			Baomu51Application.getInstance().restoreSession();
			session = Baomu51Application.getInstance().getSession();
		}

		// 保姆id
		dataMap.put("baomu_id", Integer.valueOf(session.getUser().getProfile()
				.getBh()));
		LogUtil.e("currentPage", "====" + pageInfo.getPageIndex());
		// 页数
		dataMap.put("currentPage", About_CurrentPage.qiandao_currentPage);
		LogUtil.e("pageSize", "====" + pageInfo.getPageSize());
		// 每页大小
		dataMap.put("pageSize", pageInfo.getPageSize());
		ReqProtocol reqProtocol = new ReqProtocol();
		reqProtocol.setVersion("0.1");
		reqProtocol.setSign("sign");
		reqProtocol.setDataType("json");
		reqProtocol.setToken("login_token");
		// The device id becomes the client id. Reading it needs the phone-state permission on
		// Android.
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		String clientId = telephonyManager.getDeviceId();
		reqProtocol.setClientId(clientId);
		reqProtocol.setApiKey("apiKey");
		// A fresh random request id and the current time in milliseconds are set for every
		// request.
		reqProtocol.setReqId(UUID.randomUUID().toString());
		reqProtocol.setReqTime(new Date().getTime());
		if (dataMap != null) {
			String data = null;
			// If serialization throws, data stays null and the request map is still built, with
			// null data.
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
	 * 获取GPS时的获取数据
	 */
	private Map<String, String> mkQueryStringMap(Map<String, Object> dataMap) {
		// Wraps a map the caller builds in the same request envelope that the history query uses.
		// The sign-in path passes its location map here.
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

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		synchronized (lock) {
			// The outer test fires whenever the last visible row is the last row and the previous
			// load found data.
			if (firstVisibleItem + visibleItemCount == totalItemCount
					&& hasMore) {

				// 是否滑动到底部，如果是则加载新数据
				if (firstVisibleItem > 0 && visibleItemCount > 0
						&& totalItemCount > 0 && !isLoading
						&& firstVisibleItem + visibleItemCount == totalItemCount) {
					qiandao_listview.setHasMoreData(false);
					
					
					PageInfo pageInfo = queryCondition.getPageInfo();
					if (pageInfo != null) {
						LogUtil.e("pageInfo.nextPage()",
								pageInfo.nextPage() + "===pageInfo.nextPage()===="
										+ pageInfo.nextPage().getPageIndex());
						queryCondition.setPageInfo(pageInfo.nextPage());
						listDataAdditive = true;
						LogUtil.e(
								"TotalCount",
								"TotalCount()=="
										+ queryCondition.getPageInfo()
												.getTotalCount()
										+ "PageInfo()=="
										+ queryCondition.getPageInfo()
												.getPageIndex());
						// A change is fired only when rows remain beyond the new page, assuming 10
						// per page. Example: totalCount 25 gives 25 - 10 - 10 = 5 > 0 for
						// pageIndex 1, so it fires; for pageIndex 2 it gives 25 - 20 - 10 = -5, so
						// it does not.
						if (queryCondition.getPageInfo().getTotalCount()
								- queryCondition.getPageInfo().getPageIndex()
								* 10 - 10 > 0) {
							queryCondition.fireChanged();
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
	public void onStatus(int statusCode, String body) {
		// The raw status and body are logged only in debug builds.
		if (LogUtil.isDebug) {
			LogUtil.e("zenrolia", statusCode + "/" + body);
		}
	}

	@Override
	public void onConditionChanged(QueryCondition condition) {
		// Any condition change starts a load unless one is already running. The load uses the
		// shared page counter.
		safeLoading("", "");
	}
	
	private void submitMyLocation() {
		// The handler receives one fix. Its coordinates are saved on the application, and
		// cancelLocating is called before the sign-in request starts.
		locatingRequestor.requestLocation(new LocationHandler() {
			@Override
			public void afterLocated(LocationPoint locationPoint) {
				if (LogUtil.isDebug) {
					LogUtil.e("zenrolia", "Located : " + locationPoint.getLongitude()
							+ "/" + locationPoint.getLatitude());
				}
				final Map<String, Object> locationMap = new HashMap<String, Object>();
				// Payload fields: a fixed source label, longitude as jingdu, latitude as weidu,
				// and the worker id from the session.
				locationMap.put("laiyuan", "无忧阿姨安卓");
				locationMap.put("jingdu", locationPoint.getLongitude());
				locationMap.put("weidu", locationPoint.getLatitude());
				Session session = Baomu51Application.getInstance().getSession();
				if (session == null) {
					Baomu51Application.getInstance().restoreSession();
					session = Baomu51Application.getInstance().getSession();
				}
				locationMap.put("baomu_id", Integer.valueOf(session.getUser().getProfile().getBh()));
				LogUtil.e("TAG==========jingdu", "jingdu" + locationPoint.getLongitude());
				LogUtil.e("TAG==========weidu", "weidu" + locationPoint.getLatitude());
				LogUtil.e("TAG==========baomu_id", "baomu_id" + Integer.valueOf(session.getUser().getProfile().getBh()));
				Baomu51Application.getInstance().setJingdu(locationPoint.getLongitude()); 
				Baomu51Application.getInstance().setWeidu(locationPoint.getLatitude());
				locatingRequestor.cancelLocating();
				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						
						dataUrl = "https://service.example/wcfayi/appdata.svc/i_g_qiandao";
						String resultParam = NetWorkRequestUtils.httpGet(dataUrl, mkQueryStringMap(locationMap));
						LogUtil.e("SignInHistoryActivity---resultParam============>", resultParam.toString());
						// An empty response string counts as a failed request, and no dialog is
						// started.
						if(!resultParam.equals("")){
							try {
								LogUtil.e("SignInHistoryActivity-try)======", "try");
								// The body is parsed twice: once into a local result (the list's
								// shared one keeps the history page) and once for status and message.
								QueryResult<Map<String, Object>> result = OrdersQueryResultTransformer.getInstance().transform(resultParam);
								RespProtocol respProtocol =RespTransformer.getInstance().transform(resultParam);
								status=respProtocol.getStatus();
								message = respProtocol.getMessage();
								
								// Status 1 opens the success dialog with no extras. Status -1,
								// which the log calls already signed in today, and status -2,
								// failure, pass the server message to their dialogs. Any other
								// status opens nothing.
								if(status == 1){
									Intent messageIntent = new Intent(SignInHistoryActivity.this,SignInDialog.class);
									startActivity(messageIntent);
									// The message number matches the status branch, and myHandler
									// checks status again before it acts.
									myHandler.sendEmptyMessage(1);
								}else if(status == -1){
									Intent messageIntent = new Intent();
									messageIntent.setClass(SignInHistoryActivity.this,AlreadySignInDialog.class);
									messageIntent.putExtra("message", message);
									startActivity(messageIntent);
									myHandler.sendEmptyMessage(2);
								}else if(status == -2){
									Intent messageIntent = new Intent(SignInHistoryActivity.this,SignInFailureDialog.class);
									messageIntent.putExtra("message", message);
									startActivity(messageIntent);
									myHandler.sendEmptyMessage(3);
								}
							} catch (Exception e) {
								e.printStackTrace();
								LogUtil.e("SignInHistoryActivity", "=======失败===============");
							}
							
						}else{
							LogUtil.e("SignInHistoryActivity", "========请求失败==============");
						}
					}
				});
				thread.start();
			}
			
			
			@Override
			public void locatingError() {
			}
		});
	}
	
	/**
	 * Runs on the main thread. Each case creates a dialog object and stores it in its field only
	 * if status still holds the value that branch was sent for. The screen the user sees is the
	 * activity started by the intent.
	 */
	Handler myHandler = new Handler(){
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			switch(msg.what){
				case 1:
					LogUtil.e("qdjf===>myhandler", "qdjf==签到成功=>myhandler");
					if(status == 1){
							if(status==1){
							signInDialog=new SignInDialog();	
							}
						
					}
					break;
				case 2:
					LogUtil.e("qdjf===>myhandler", "qdjf==今天已经签到了=>myhandler");
					if(status ==-1){
						alreadySignInDialog =new AlreadySignInDialog();	
					}
					break;
				case 3:
					LogUtil.e("qdjf===>myhandler", "qdjf==签到失败=>myhandler");
					if(status == -2){
						signInFailureDialog =new SignInFailureDialog();		
					}
					break;
			}		
		}
	};
	public void onResume() {
		super.onResume();
		// Page start and resume are reported to the analytics agent, and onPause ends the page and
		// pauses it in the same order.
		MobclickAgent.onPageStart("SignInHistoryActivity");
		MobclickAgent.onResume(this);
		LogUtil.e("onResume", "onResume");
	}
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SignInHistoryActivity");
	    MobclickAgent.onPause(this); 
	    LogUtil.e("onPause", "onPause");
	}
}
