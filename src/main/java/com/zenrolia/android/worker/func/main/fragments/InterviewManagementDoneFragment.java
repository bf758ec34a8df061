/*
 * Shows the completed-interview list for the signed-in worker, fetched page by page from a remote
 * service. Loading starts in onCreateView through initConditions and safeLoading. RequestMethod
 * then runs the HTTP GET on a new thread, stores the parsed QueryResult in the shared result
 * field, and posts message codes to the hand Handler, which updates the list and widgets on its
 * own thread. The isLoading flag blocks a second request until code 3 clears it. The static
 * About_CurrentPage.currentPage is the page number sent to the server: it rises after each page
 * that has data and drops to 0 on pause or pull-down.
 */
package com.zenrolia.android.worker.func.main.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrolia.android.worker.R;
import com.zenrolia.android.worker.func.main.InterviewManagementActivity;
import com.zenrolia.android.worker.func.main.MainActivity;
import com.zenrolia.android.worker.func.main.adapter.InterviewManagementListViewAdapter;
import com.zenrolia.android.worker.inf.app.Baomu51Application;
import com.zenrolia.android.worker.inf.conn.HttpResponseListener;
import com.zenrolia.android.worker.inf.conn.PageInfo;
import com.zenrolia.android.worker.inf.conn.QueryResult;
import com.zenrolia.android.worker.inf.conn.ReqProtocol;
import com.zenrolia.android.worker.inf.conn.RespProtocol;
import com.zenrolia.android.worker.inf.conn.bodystringtransformer.OrdersQueryResultTransformerDt;
import com.zenrolia.android.worker.inf.conn.bodystringtransformer.RespTransformer;
import com.zenrolia.android.worker.inf.data.QueryCondition;
import com.zenrolia.android.worker.inf.data.Session;
import com.zenrolia.android.worker.inf.util.About_CurrentPage;
import com.zenrolia.android.worker.inf.util.IsConnectNetWork;
import com.zenrolia.android.worker.inf.util.LogUtil;
import com.zenrolia.android.worker.inf.util.NetWorkRequestUtils;
import com.zenrolia.android.worker.inf.util.SingletonHolder;
import com.zenrolia.android.worker.pull.PullToRefreshBase;
import com.zenrolia.android.worker.pull.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/*
 * 已完成面试Fragment
 */
public class InterviewManagementDoneFragment extends BaseFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener,
		QueryCondition.ChangedListener, HttpResponseListener {
	/**
	 * Custom toast layout, inflated once in onCreateView and reused for the offline message.
	 */
	private View toastView;
	/**
	 * First entry of the latest response's data info, written on the request thread.
	 */
	private Map<String, Object> tbmap;
	private MainActivity main;
	private InterviewManagementActivity mainActivity;
	private static final String TAG = "InterviewManagementDoneFragment";// 调试标志
	private View view;// 渲染容器
	private Date jobDate;
	private InterviewManagementListViewAdapter adapter;// 适配器

	private boolean isAttach = false;// 判断是否已注入FragmentActivity
	/**
	 * Set by safeLoading and cleared by handler message 3 or a pull-down, so every request path
	 * must post 3 or later loads stay blocked.
	 */
	private boolean isLoading = false;// 判断是否已在加载数据
	/**
	 * Guards the body of onScroll.
	 */
	private Object lock = new Object();
	private int redundance = -1;
	private boolean listDataAdditive = false;// 是否附加到原ListData后面
	/**
	 * Written by the request thread and read by onScroll; set to false after a blank body or a
	 * response with no data info.
	 */
	private boolean hasMore = true;// 是否还有更多数据
	private ListView integralListView;// listView
	private String dataUrl;
	private ListView mListView;
	/**
	 * Pull-to-refresh wrapper; mListView is the ListView inside it that holds the adapter.
	 */
	private PullToRefreshListView jobInfoListView;
	private ProgressBar jfls_progressBar;
	private TextView tv_jfls;
	private View jfls_zwsj;
	private String data;
	private String resultParam;
	private Thread thread;

	
	// 服务器返回总数据
	private QueryResult<Map<String, Object>> result;
	/**
	 * Holds the PageInfo copied from each response; mkQueryStringMap reads its page size and
	 * onScroll advances it.
	 */
	private QueryCondition queryCondition;// 查询条件

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.frg_interview_management, container,
				false);// 渲染frg_interview_management
		toastView = inflater.inflate(R.layout.my_toast, null);// 自定义toast

		jobInfoListView = (PullToRefreshListView) view.findViewById(R.id.integralListView);
		jobInfoListView.setDividerHeight(0);
		jfls_progressBar = (ProgressBar) view.findViewById(R.id.jfls_progressBar);
		tv_jfls = (TextView) view.findViewById(R.id.tv_jfls);
		jfls_zwsj = view.findViewById(R.id.jfls_zwsj);		
		// Only pull-up loading is on, because pull-down refresh and load-on-scroll are off, so
		// further pages come from onPullUpToRefresh.
		jobInfoListView.setPullLoadEnabled(true);
		jobInfoListView.setPullRefreshEnabled(false);
		jobInfoListView.setScrollLoadEnabled(false);
		
		// Must run after the views are bound, since the offline branch hides jfls_progressBar and
		// tv_jfls.
		initConditions();
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		isAttach = true;
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("InterviewManagementDoneFragment");
		MobclickAgent.onPause(getActivity());
		// Resetting the shared page counter and dropping the adapter makes the next successful
		// load build a fresh adapter from page 0 instead of appending to old rows.
		About_CurrentPage.currentPage = 0;
		adapter = null;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The cast throws ClassCastException under any other host activity; mkQueryStringMap needs
		// this reference for the telephony service.
		mainActivity = (InterviewManagementActivity) getActivity();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
	
	private void initConditions() {
		mainActivity = (InterviewManagementActivity) this.getActivity();
		// When online, the first page is requested at once; otherwise the spinner and label are
		// hidden, a centered custom toast reports the network error, and no request is made.
		if (IsConnectNetWork.network(mainActivity)) { 
			safeLoading("抢单", "正在努力为您查找中...");
		} else {
			jfls_progressBar.setVisibility(View.GONE);
			tv_jfls.setVisibility(View.GONE);
			Toast toast = new Toast(getActivity());
			toast.setView(toastView);toast.setGravity(Gravity.CENTER, 0, 0);
			TextView TextViewInfo = (TextView) toastView.findViewById(R.id.TextViewInfo);TextViewInfo.setText("网络异常！请检查网络设置");toast.show();
		}
		// Kept across calls, so a condition already advanced by onScroll is not replaced.
		if (queryCondition == null) {
			queryCondition = QueryCondition.makeDefaultQueryCondition();// 构建查询条件
		}
		 // 创建适配器
		adapter = new InterviewManagementListViewAdapter(this.getActivity());
		mListView = jobInfoListView.getRefreshableView();
		mListView.setAdapter(adapter);// 填充数据
		mListView.setOnItemClickListener(this);// 列表点击监听器
		jobInfoListView.setOnRefreshListener(
				new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
						// Clearing isLoading lets this refresh start even while an earlier request
						// runs; dropping the adapter and resetting the counter make the reply
						// replace the list from page 0.
						isLoading = false;
						adapter = null;
						About_CurrentPage.currentPage = 0;
						safeLoading("", "");
					}

					@Override
					public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
						// Loads unless the last response sits on the final page, with pageIndex
						// zero-based: with pageCount 3, loading stops once pageIndex is 2. Before
						// any response result is null, so a load is tried.
						if(result == null || result.getPageInfo().getPageIndex() != result.getPageInfo().getPageCount()-1 ){
							safeLoading("", "");
						}else {
							jobInfoListView.onPullUpRefreshComplete();
							Toast.makeText(getActivity(),"没有更多数据了",Toast.LENGTH_SHORT).show();
						}
					}
				});
		
	}
	
		private void setListUpdate(){
			
			// 结束
			jobInfoListView.onPullDownRefreshComplete();
			jobInfoListView.onPullUpRefreshComplete();
			
			// An empty page marks the list as exhausted and swaps in a default query condition,
			// discarding the PageInfo stored by updateListView.
			if (result.getList().size() != 0 && !result.getList().isEmpty()) {
				jobInfoListView.setHasMoreData(true);
			} else {
				LogUtil.e("JobInfoFragment", "result.getList()+shujuweikong"
						+ result.getList().toString());
				LogUtil.e("JobInfoFragment", "已经到底了");
				jobInfoListView.setHasMoreData(false);
				queryCondition = QueryCondition.makeDefaultQueryCondition();// 查询条件
			}
			
			// 更新需要显示的上一次更新时间
			SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
			String text = mDateFormat.format(new Date(System.currentTimeMillis()));
			jobInfoListView.setLastUpdatedLabel(text);
		}
		
	private void safeLoading(String title, String tip) {
		// The check and set of isLoading happen on the calling thread; a second call before
		// message 3 arrives does nothing.
		if (!isLoading) {
			LogUtil.e("isLoading", "33333333333333333333");
			isLoading = true;
			RequestMethod();
		}
	}

	private void RequestMethod(){

		LogUtil.e("RequestMethod", "RequestMethod---------");
		// 查询
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Blocking GET on this worker thread; the query map is built here too, so
				// mkQueryStringMap runs off the main thread.
				resultParam = NetWorkRequestUtils
						.httpGet(
								"https://api.service.example/wcfayi/appdata.svc/i_g_mianshiayiliebiao",
								mkQueryStringMap());// 填充查询条件
				LogUtil.e("resultParam============>",resultParam.toString());
				// A non-blank body is parsed; a blank one goes to the else branch, which posts 2
				// then 3.
				if (!resultParam.equals("")) {
					LogUtil.e("!resultParam.equals)======", "!resultParam.equals");
					try {
						LogUtil.e("try)======", "try");
						result = OrdersQueryResultTransformerDt.getInstance()
								.transform(resultParam);
					// Returning here still runs the finally block, so message 3 follows message 2
					// and isLoading is cleared.
					if (result.getDataInfo() == null || result.getDataInfo().size() == 0 ) { // 已经到底了
						hasMore = false;
						hand.sendEmptyMessage(2);
						return;
					}
					tbmap = result.getDataInfo().get(0);
					LogUtil.e("tbmap==================", tbmap.toString());
					RespProtocol respProtocol = RespTransformer.getInstance().transform(resultParam);
					data = respProtocol.getData();
					LogUtil.e("获取data==============>",data.toString());
					Intent intent = new Intent();
					LogUtil.e("TAG", "=========isEmpty=========" +tbmap.isEmpty());

					if (result.getDataInfo() != null && result.getDataInfo().size() != 0) {
						// The shared counter advances only after a page with data, so the next
						// request asks for the following page: after pages 0 and 1 load,
						// currentPage 2 is sent.
						About_CurrentPage.currentPage++;
						hasMore = true;
						hand.sendEmptyMessage(1); // 获取到信息
					} else {
						hasMore = false;
						hand.sendEmptyMessage(2); // 已经到底了
					}
					
					}catch (Exception e) {
						e.printStackTrace();
						LogUtil.e("RequestMethod", "======================");
						hand.sendEmptyMessage(2);
					} finally {
						// Posted on every path through the try, after 1 or 2, so the Handler sees
						// the outcome before the loading flag is cleared.
						hand.sendEmptyMessage(3); // 结束加载
					}
				}else {
					hasMore = false;
					hand.sendEmptyMessage(2); // 已经到底了
					hand.sendEmptyMessage(3); // 结束加载
				}
			}
		}).start();
	}
	
	/**
	 * Receives the worker's codes in posting order: 1 shows a page, 2 shows the no-data view and
	 * ends the refresh animations, and 3 ends loading. The no-argument constructor binds it to the
	 * looper of the thread that builds the fragment.
	 */
	Handler hand = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				LogUtil.e("TAG", "======================22222");
				// Skips the update when the fragment has no activity, since updateListView builds
				// an adapter from getActivity().
				if (InterviewManagementDoneFragment.this.getActivity() != null) {
					 updateListView(result);// 更新列表
					 setListUpdate();
				}
				break;
			case 2:
				LogUtil.e("TAG", "======================11111");
					// Shows the empty-data view and leaves only pull-up loading enabled.
					jfls_zwsj.setVisibility(View.VISIBLE);
					jobInfoListView.setHasMoreData(false);
					jobInfoListView.onPullDownRefreshComplete();
					jobInfoListView.onPullUpRefreshComplete();
					jobInfoListView.setPullRefreshEnabled(false);
					jobInfoListView.setPullLoadEnabled(true);
				break;
				case 3:
					// Clearing the flag here, after 1 or 2 was handled, lets the next pull-up or
					// scroll start a request.
					isLoading = false;
					jfls_progressBar.setVisibility(View.GONE);
					tv_jfls.setVisibility(View.GONE);
					break;
				
			default:
				break;
			}
		};
	};
	
	/**
	 * 将查询所得信息显示在ListView中
	 * 
	 * @param result
	 */
	private void updateListView(QueryResult<Map<String, Object>> result) {
			// A null adapter, after onPause or a pull-down, means a fresh list; otherwise new rows
			// are appended and update refreshes the view.
			if (adapter == null) { // 构建列表适配器
				adapter = new InterviewManagementListViewAdapter(this.getActivity());
				adapter.add(result.getList());// 填充数据
				mListView.setAdapter(adapter);// 填充数据
			} else {
				adapter.add(result.getList());
				adapter.update();
			}

		// Stores the server's PageInfo, so later page-size reads and onScroll's nextPage start
		// from the last response.
		queryCondition.setPageInfo(result.getPageInfo());
		LogUtil.e("result.getPageInfo().getPageSizesssss",
				result.getPageInfo().getPageSize() + "======");
		LogUtil.e(
				"queryCondition123456sss",
				queryCondition.getPageInfo().getCount()
						+ "===getCount()===" // 当前页数据条数
						+ queryCondition.getPageInfo().getPageCount()
						+ "===getPageCount()===" // 总页数
						+ queryCondition.getPageInfo().getPageIndex()
						+ "===getPageIndex()===" // 第几页
						+ queryCondition.getPageInfo().getPageSize()
						+ "===getPageSize()===" // 每页条数
						+ queryCondition.getPageInfo().getTotalCount()
						+ "===getTotalCount()===");// 总条数
	}

	/**
	 * 将查询条件转换为map
	 * 
	 * @return
	 */
	private Map<String, String> mkQueryStringMap() {
		Map<String, Object> dataMap = new HashMap<String, Object>(); // 查询条件数据
		if (queryCondition == null) {
			queryCondition = QueryCondition.makeDefaultQueryCondition(); // 查询条件
		}
		PageInfo pageInfo = queryCondition.getPageInfo();
		// If there is no session, one restore attempt is made before the user profile is read.
		Session session = Baomu51Application.getInstance().getSession();
		if (session == null) {
			Baomu51Application.getInstance().restoreSession();
			session = Baomu51Application.getInstance().getSession();
		}
		dataMap.put("baomu_id", Integer.valueOf(session.getUser().getProfile().getBh()));

		LogUtil.e("currentPage", "====" + pageInfo.getPageIndex());
		dataMap.put("zhuangtai", "已完成");// 工作状态
		// The page number sent comes from the shared About_CurrentPage counter, not from
		// pageInfo's index, which is only logged; pageSize does come from pageInfo.
		dataMap.put("currentPage",About_CurrentPage.currentPage);
		LogUtil.e("pageSize", "====" + pageInfo.getPageSize());
		dataMap.put("pageSize", pageInfo.getPageSize());
				
		// Envelope fields are fixed strings except the device ID, a random UUID request ID and the
		// send time in epoch milliseconds, so each call carries a new request ID.
		ReqProtocol reqProtocol = new ReqProtocol();
		reqProtocol.setVersion("0.1");
		reqProtocol.setSign("sign");
		reqProtocol.setDataType("json");
		reqProtocol.setToken("login_token");
		TelephonyManager telephonyManager = (TelephonyManager) mainActivity
		.getSystemService(mainActivity.TELEPHONY_SERVICE);
		String clientId = telephonyManager.getDeviceId();
		reqProtocol.setClientId(clientId);
		reqProtocol.setApiKey("apiKey");
		UUID uuid = UUID.randomUUID();
		reqProtocol.setReqId(uuid.toString());
		reqProtocol.setReqTime(new Date().getTime());
		if (dataMap != null) {
			String data = null;
			try {
				// The condition map goes out as a JSON string in the envelope's data field; if
				// encoding throws, the error is logged and data stays null.
				data = SingletonHolder.OBJECT_MAPPER.writeValueAsString(dataMap);
			} catch (IOException e) {
				LogUtil.e("zenrolia", "query string data encode error", e);
			}
			reqProtocol.setData(data);
		}
		return reqProtocol.toRequestMap();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Acts only when the last row is visible, more data is expected, no load is running, and
		// the list is non-empty and scrolled past its first row.
		synchronized (lock) {
			if (firstVisibleItem + visibleItemCount == totalItemCount) {
				if (hasMore) { // 请求更多数据
					if (firstVisibleItem > 0 && visibleItemCount > 0
							&& totalItemCount > 0 && !isLoading
							&& (firstVisibleItem + visibleItemCount) == totalItemCount) {
						jobInfoListView.setHasMoreData(false);
						PageInfo pageInfo = queryCondition.getPageInfo();
						if (pageInfo != null) {
							LogUtil.e("pageInfo.nextPage()",
									pageInfo.nextPage() + "===pageInfo.nextPage()===="
											+ pageInfo.nextPage().getPageIndex()); // 请求更多数据
							// Moves the condition to the next page and marks results as to be
							// appended.
							queryCondition.setPageInfo(pageInfo.nextPage());
							listDataAdditive = true;
							LogUtil.e("TotalCount", "TotalCount()=="
									+ queryCondition.getPageInfo().getTotalCount()
									+ "PageInfo()=="
									+ queryCondition.getPageInfo().getPageIndex());
							// Fires only while rows remain past the next page: a total count of 25
							// at page index 1 gives 25 - 10 - 10 = 5 and fires, while index 2
							// gives -5 and does not.
							if ((queryCondition.getPageInfo().getTotalCount() - queryCondition
									.getPageInfo().getPageIndex() * 10 - 10) > 0) {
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
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public void onResume() {
		super.onResume();
		// Pairs with the onPageEnd and onPause calls in onPause to mark when this page is visible
		// for analytics.
		MobclickAgent.onPageStart("InterviewManagementDoneFragment");
		MobclickAgent.onResume(getActivity());
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onConditionChanged(QueryCondition condition) {

	}

	@Override
	public void onStatus(int statusCode, String body) {
		// Status and body are logged only when LogUtil.isDebug is set; nothing else reacts to
		// them.
		if (LogUtil.isDebug) {
			LogUtil.e("zenrolia", statusCode + "/" + body);
		}
	}

}
