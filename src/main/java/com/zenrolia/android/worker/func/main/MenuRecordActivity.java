/*
 * Shows a paged list of records for the signed-in user, fetched from a remote endpoint, with
 * pull-down to reload and pull-up to fetch the next page. Each load runs on a background thread
 * that stores its response in a shared field and reports to a main-thread Handler by message code.
 * The Handler then fills or appends to the adapter and clears the loading flag. The isLoading flag
 * keeps at most one load in flight. The static page counter in About_CurrentPage picks the page
 * requested: it advances after each page with rows and returns to 0 on pull-down and when the
 * screen is destroyed. Network availability is checked before loads, and a centered custom toast
 * is shown when offline.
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
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrolia.android.worker.R;
import com.zenrolia.android.worker.func.main.adapter.MenuRecordListViewAdapter;
import com.zenrolia.android.worker.inf.app.Baomu51Application;
import com.zenrolia.android.worker.inf.conn.HttpResponseListener;
import com.zenrolia.android.worker.inf.conn.JsonLoader;
import com.zenrolia.android.worker.inf.conn.PageInfo;
import com.zenrolia.android.worker.inf.conn.QueryResult;
import com.zenrolia.android.worker.inf.conn.ReqProtocol;
import com.zenrolia.android.worker.inf.conn.bodystringtransformer.OrdersQueryResultTransformer;
import com.zenrolia.android.worker.inf.data.QueryCondition;
import com.zenrolia.android.worker.inf.data.QueryCondition.ChangedListener;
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

public class MenuRecordActivity extends Activity implements android.view.View.OnClickListener,
		OnItemClickListener, OnScrollListener,ChangedListener, HttpResponseListener{

	private static final String TAG = MenuRecordActivity.class.getSimpleName();
	/**
	 * Spinner layout, hidden when any load finishes (message 3) or at once when the network is
	 * down.
	 */
	private LinearLayout loading;
	/**
	 * Empty-state view, made visible by message 2 when a load returns no rows and nothing is
	 * listed.
	 */
	private LinearLayout no_ll;
	/**
	 * One inflated toast layout reused by every offline toast; its text view is set again each
	 * time it is shown.
	 */
	private View toastView;
	/**
	 * A null adapter means the next page with rows builds a fresh list instead of appending;
	 * pull-down sets it to null.
	 */
	private MenuRecordListViewAdapter adapter;
	private PullToRefreshListView jobInfoListView;
	private ListView mrListView;
	/**
	 * True from the moment a load starts until message 3 is handled on the main thread;
	 * safeLoading, pull-down and onScroll check it so only one load runs at a time.
	 */
	private boolean isLoading = false;
	Object lock = new Object();
	private String dataUrl;
	private int redundance = -1;
	/**
	 * Written by the worker thread and read by the Handler and the pull-up listener; holds the
	 * last response, including its page info.
	 */
	private QueryResult<Map<String,Object>> result;
	/**
	 * Holds the page info copied from each response; onScroll advances it and mkQueryStringMap
	 * reads its page size.
	 */
	private QueryCondition queryCondition;
	private  boolean listDataAdditive=false;
	/**
	 * Set false by an empty page and true by a page with rows; onScroll only pages while it is
	 * true.
	 */
	private boolean hasMore=true;
	private MainActivity mainActivity;
	private Date jobDate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature must be requested before the content view is set, so this call
		// comes before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu_record);
		PushAgent.getInstance(this).onAppStart();
		loading= (LinearLayout) findViewById(R.id.loading);
		no_ll= (LinearLayout) findViewById(R.id.no_ll);
		toastView = getLayoutInflater().inflate(R.layout.my_toast, null);
		initConditions();
	}

	private void initConditions() {
		// The first load can start here before queryCondition is set below, so mkQueryStringMap
		// builds its own default condition if it runs first.
		if (IsConnectNetWork.network(MenuRecordActivity.this)) {
			safeLoading("","");
		}else {
			loading.setVisibility(View.GONE);
			Toast toast = new Toast(MenuRecordActivity.this);
			toast.setView(toastView);
			toast.setGravity(Gravity.CENTER, 0, 0);
			TextView tv = (TextView) toastView.findViewById(R.id.TextViewInfo);
			tv.setText("网络异常！请检查网络设置");
			toast.show();
		}
		if (queryCondition == null) {
			queryCondition = QueryCondition.makeDefaultQueryCondition();
		}
		jobInfoListView = (PullToRefreshListView)findViewById(R.id.menu_record_listview);
		jobInfoListView.setPullLoadEnabled(true);
		jobInfoListView.setPullRefreshEnabled(true);
		jobInfoListView.setScrollLoadEnabled(false);
		findViewById(R.id.menu_record_back).setOnClickListener(this);
		// This first adapter is appended to by the first page; only a pull-down replaces it.
		adapter = new MenuRecordListViewAdapter(this);
		mrListView = jobInfoListView.getRefreshableView();
		mrListView.setAdapter(adapter);
		mrListView.setOnItemClickListener(this);
		jobInfoListView.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (IsConnectNetWork.network(MenuRecordActivity.this)) {
					// A pull-down while an earlier load is still in flight only ends the pull.
					// A null adapter makes updateListView build a fresh one
					// instead of appending. Page 0 restarts the server paging.
					if (isLoading) {
						jobInfoListView.onPullDownRefreshComplete();
						return;
					}
					adapter = null;
					About_CurrentPage.qdjl_currentPage=0;
					safeLoading("抢单", "正在加载数据...");
				} else {
					loading.setVisibility(View.GONE);
					jobInfoListView.onPullDownRefreshComplete();
					jobInfoListView.onPullUpRefreshComplete();
					Toast toast = new Toast(MenuRecordActivity.this);
					toast.setView(toastView);
					toast.setGravity(Gravity.CENTER, 0, 0);
					TextView tv = (TextView) toastView.findViewById(R.id.TextViewInfo);
					tv.setText("网络异常！请检查网络设置");
					toast.show();
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// More is fetched unless the last response was the final page, whose index is
				// pageCount-1; e.g. with 3 pages, index 2 shows the no-more-data toast. Before any
				// response, result is null and a load is tried.
				if (result == null || result.getPageInfo().getPageIndex()!=result.getPageInfo().getPageCount()-1) {
					if (IsConnectNetWork.network(MenuRecordActivity.this)) {
						safeLoading("", "");
					} else {
						loading.setVisibility(View.GONE);
						jobInfoListView.onPullDownRefreshComplete();
						jobInfoListView.onPullUpRefreshComplete();
						Toast toast = new Toast(MenuRecordActivity.this);
						toast.setView(toastView);
						toast.setGravity(Gravity.CENTER, 0, 0);
						TextView tv = (TextView) toastView.findViewById(R.id.TextViewInfo);
						tv.setText("网络异常！请检查网络设置");
						toast.show();
					}
				}else {
					jobInfoListView.onPullUpRefreshComplete();
					Toast.makeText(MenuRecordActivity.this, "没有更多数据了", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private void setListUpdate() {
		jobInfoListView.onPullDownRefreshComplete();
		jobInfoListView.onPullUpRefreshComplete();
		// A page with rows keeps pull-up loading enabled; an empty list marks the end of the data.
		if (result.getList().size()!=0&&!(result.getList().isEmpty())) {
			jobInfoListView.setHasMoreData(true);
		}else {
			LogUtil.e("JobInfoFragment", "result.getList()+shujuweikong"+result.getList().toString());
			LogUtil.e("JobInfoFragment", "已经到底了");
			jobInfoListView.setHasMoreData(false);
		}
		// 使用DateFormat来格式化时间
		SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
		String text = mDateFormat.format(new Date(System.currentTimeMillis()));
		// 更新显示上次刷新的UI
		jobInfoListView.setLastUpdatedLabel(text);
	}
	/**
	 * Starts a load only when none is in flight.
	 */
	private void safeLoading(String title, String tip) {
		if(!isLoading){
			loadRemoteEmployers();
		}
	}

	private void loadRemoteEmployers() {
		dataUrl="https://www.housekeeping.example/wcfayi/appdata.svc/i_g_qiangdanjilu";
		// The flag is set on the calling thread before the worker starts, so a second call in
		// between sees it and does nothing.
		isLoading = true;
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The parsed response goes into the shared result field, which the Handler
					// reads after message 1.
					result = JsonLoader.getLoader(dataUrl, mkQueryStringMap(),
							MenuRecordActivity.this).transform(OrdersQueryResultTransformer.getInstance());
					// Only status 0 changes the list or paging. Any other status ends with just
					// message 3; an IOException sends message 4 first.
					if (result.getStatus() == 0) {
						if (result.getList() == null || result.getList().isEmpty()) {
							hasMore=false;
							hand.sendEmptyMessage(2);
						} else {
							// The shared counter advances only after a page with rows, so the next
							// request asks for the following page; e.g. counter 0, page 0 has
							// rows, counter becomes 1.
							About_CurrentPage.qdjl_currentPage++;
							hasMore=true;
							hand.sendEmptyMessage(1);
						}
					}
				} catch (IOException e) {
					LogUtil.e("IO_EXCEPTION", "loading " + dataUrl, e);
					hand.sendEmptyMessage(4);
				} finally {
					// This is sent on every path, after message 1, 2 or 4, so the flag and spinner
					// are always reset last.
					hand.sendEmptyMessage(3);
				}
			}
		});
		thread.start();
	}
	/**
	 * Message codes are 1 for a page with rows, 2 for an empty page, 3 for a finished load, and 4
	 * for a network error.
	 */
	Handler hand=new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1:
					if (MenuRecordActivity.this!=null) {
						// Appends or replaces the rows, then ends both pull gestures and stamps
						// the last-updated time.
						updateListView(result);
						setListUpdate();
					}
					break;
				case 2:
					// Pulls are re-enabled first, then disabled again with the empty view shown if
					// nothing is listed, so an empty reply after earlier rows only ends paging.
					jobInfoListView.setHasMoreData(false);
					jobInfoListView.onPullDownRefreshComplete();
					jobInfoListView.onPullUpRefreshComplete();
					jobInfoListView.setPullRefreshEnabled(true);
					jobInfoListView.setPullLoadEnabled(true);
					// the adapter is dropped on pull-down refresh until new data arrives
					if (adapter == null || adapter.getCount() <= 0) {
						no_ll.setVisibility(View.VISIBLE);
						jobInfoListView.setPullLoadEnabled(false);
						jobInfoListView.setPullRefreshEnabled(false);
					}
					break;
				case 3:
					isLoading = false;
					loading.setVisibility(View.GONE);
					break;
				case 4:
					jobInfoListView.onPullDownRefreshComplete();
					jobInfoListView.onPullUpRefreshComplete();
					Toast.makeText(MenuRecordActivity.this, "网络异常！请检查网络设置", Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
			}
		};
	};

	private void updateListView(QueryResult<Map<String,Object>>result) {
		// After a pull-down the adapter is null, so the new rows replace the list by attaching a
		// fresh adapter; otherwise they are appended and the adapter is refreshed.
		if (adapter == null) {
			adapter = new MenuRecordListViewAdapter(this);
			adapter.add(result.getList());
			mrListView.setAdapter(adapter);
		} else {
			adapter.add(result.getList());
			adapter.update();
		}
		// The server's page info is copied so onScroll works from the latest page index and total
		// count.
		queryCondition.setPageInfo(result.getPageInfo());
		LogUtil.e("result.getPageInfo().getPageSize2222",result.getPageInfo().getPageSize()+"======");
		LogUtil.e("queryCondition1234562222",""
				+ queryCondition.getPageInfo().getCount()+"===getCount()==="
				+queryCondition.getPageInfo().getPageCount()+"===getPageCount()==="
				+queryCondition.getPageInfo().getPageIndex()+"===getPageIndex()==="
				+queryCondition.getPageInfo().getPageSize()+"===getPageSize()==="
				+queryCondition.getPageInfo().getTotalCount()+"===getTotalCount()===");
	}

	/**
	 * Builds the request parameters: the user id, the shared page counter and the page size go
	 * into a JSON data string inside a ReqProtocol, whose map form JsonLoader sends.
	 */
	private Map<String, String> mkQueryStringMap() {
			Map<String, Object> dataMap = new HashMap<String, Object>();
		if (queryCondition == null) {
			queryCondition = QueryCondition.makeDefaultQueryCondition();
		}
		PageInfo pageInfo = queryCondition.getPageInfo();
		Session session = Baomu51Application.getInstance().getSession();
		// Restores the session once if it is missing, since the user profile is read from it next.
		if(session == null){
			Baomu51Application.getInstance().restoreSession();
			session = Baomu51Application.getInstance().getSession();
		}
		// Integer.valueOf throws NumberFormatException if the profile value is not a whole number.
		dataMap.put("baomu_id", Integer.valueOf(session.getUser().getProfile().getBh()));

		LogUtil.e("currentPage","===="+pageInfo.getPageIndex());
		// The page sent is the shared counter; pageInfo's own index is only logged.
		dataMap.put("currentPage", About_CurrentPage.qdjl_currentPage);//当前是第几页

		LogUtil.e("pageSize","===="+pageInfo.getPageSize());
		dataMap.put("pageSize", pageInfo.getPageSize()); //每页显示多少条记录

		ReqProtocol reqProtocol = new ReqProtocol();
		reqProtocol.setVersion("0.1");
		reqProtocol.setSign("sign");
		reqProtocol.setDataType("json");
		reqProtocol.setToken("login_token");
		TelephonyManager phoneMgr = (TelephonyManager) MenuRecordActivity.this.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = phoneMgr.getDeviceId();
		reqProtocol.setClientId(deviceId);
		reqProtocol.setApiKey("apiKey");
		// Each request gets a new random id and the current time in milliseconds.
		reqProtocol.setReqId(UUID.randomUUID().toString());
		reqProtocol.setReqTime(new Date().getTime());
		if (dataMap != null) {
			String data = null;
			try {
				// If serialization fails the error is logged and the request carries null data.
				data = SingletonHolder.OBJECT_MAPPER.writeValueAsString(dataMap);
			} catch (IOException e) {
				LogUtil.e("homeapp",
						"query string data encode error", e);
			}
			reqProtocol.setData(data);
		}
		return reqProtocol.toRequestMap();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
						 int totalItemCount) {
		// Acts only when the last row is visible, more pages are expected and no load runs. The
		// page info moves to the next page, and a change is fired only while rows remain past it
		// with a page size of 10: with totalCount 25, index 1 gives 25-10-10=5 and fires, while
		// index 2 gives -5 and does not.
		synchronized (lock) {
			if (firstVisibleItem + visibleItemCount == totalItemCount) {
				if (hasMore){
					if (firstVisibleItem > 0 && visibleItemCount > 0
							&&  totalItemCount > 0 && !isLoading
							&& firstVisibleItem + visibleItemCount == totalItemCount) {
						// Turns off the footer's more-data state before the next page is asked
						// for.
						jobInfoListView.setHasMoreData(false);
						PageInfo pageInfo = queryCondition.getPageInfo();
						if (pageInfo != null) {
							LogUtil.e("pageInfo.nextPage()", pageInfo.nextPage()+"===pageInfo.nextPage()===="+pageInfo.nextPage().getPageIndex());
							queryCondition
									.setPageInfo(pageInfo.nextPage());
							listDataAdditive=true;

							LogUtil.e("TotalCount","TotalCount()=="+queryCondition.getPageInfo().getTotalCount()+"PageInfo()=="+queryCondition.getPageInfo().getPageIndex());

							if ((queryCondition.getPageInfo().getTotalCount()-queryCondition.getPageInfo().getPageIndex()*10)-10>0) {
								queryCondition.fireChanged();
							}
						}
					}
					redundance = firstVisibleItem + totalItemCount;
				}
			}
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onClick(View v) {
			// The back button records an analytics event and closes the screen.
			if (v.getId() == R.id.menu_record_back) {
				MobclickAgent.onEvent(this, "MenuRecordActivity1");
				finish();
		}
	}

	@Override
	public void onConditionChanged(QueryCondition condition) {
			// A condition change starts a load through the same in-flight guard.
			safeLoading("抢单记录", "正在努力为您查找中...");
	}

	@Override
	public void onStatus(int statusCode, String body) {
		// Logs the status and body only when LogUtil.isDebug is set.
		if (LogUtil.isDebug) {
			LogUtil.e("homeapp", statusCode + "/" + body);
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// Page start and resume here pair with page end and pause in onPause for analytics
		// tracking.
		MobclickAgent.onPageStart("MenuRecordActivity");
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MenuRecordActivity");
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closing the screen resets the shared page counter, so the next screen asks for the first
		// page.
		About_CurrentPage.qdjl_currentPage=0;
	}
}
