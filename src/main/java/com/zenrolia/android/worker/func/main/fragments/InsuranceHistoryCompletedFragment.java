/*
 * Shows a paged, pull-to-load list of records requested with status "已完成" for the signed-in user,
 * adding each new page to the list adapter. onCreateView sets up the pull-to-refresh list and
 * calls initConditions, which starts the first request through safeLoading and RequestMethod. The
 * request runs on a background thread and reports back by posting messages 1, 2 and 3 to the
 * main-thread Handler. The static About_CurrentPage.currentPage is the page number sent with every
 * request: it rises by one after each non-empty page, drops to 0 on pull-down and on pause, and is
 * restored on resume. isLoading lets only one request start until message 3 clears it.
 */
package com.zenrolia.android.worker.func.main.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrolia.android.worker.R;
import com.zenrolia.android.worker.func.main.InsuranceHistoryActivity;
import com.zenrolia.android.worker.func.main.MainActivity;
import com.zenrolia.android.worker.func.main.adapter.InsuranceHistoryCompletedListViewAdapter;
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
import com.zenrolia.android.worker.pull.PullToRefreshBase.OnRefreshListener;
import com.zenrolia.android.worker.pull.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Must be hosted by InsuranceHistoryActivity, because initConditions and onActivityCreated cast
 * getActivity() to it and mkQueryStringMap reads the telephony service through it.
 */
public class InsuranceHistoryCompletedFragment extends BaseFragment 
		implements OnClickListener, OnItemClickListener, OnScrollListener,
		QueryCondition.ChangedListener,  HttpResponseListener
{
	private static final String TAG = "InsuranceHistoryCompletedFragment";
	
	private boolean isAttach = false; // fragment尚未挂载
	/**
	 * Guards safeLoading so that a second request cannot start before message 3 from the running
	 * one arrives; pull-down clears it directly.
	 */
	private boolean isLoading = false; // 数据尚未获取
	/**
	 * Holds the page counter saved in onPause; -1 means nothing has been saved yet, so onResume
	 * leaves the shared counter alone after a fresh onCreateView.
	 */
	private int pausedPage = -1;
	private View view;
	
	private MainActivity main;

	// 增加列表数据时候需要用到
	private QueryCondition queryCondition;

	private ListView mListView; // 数据列表View
	private InsuranceHistoryCompletedListViewAdapter adapter;

	/**
	 * Written by the request thread and read by the Handler and the pull-up listener; it holds the
	 * last parsed page.
	 */
	private QueryResult<Map<String, Object>> result;
	/**
	 * Held for the whole of onScroll.
	 */
	private Object lock = new Object();
	
	
	private PullToRefreshListView jobInfoListView;
	private boolean listDataAdditive = false;

	
	private View jfls_zwsj;
	private TextView tv_jfls;
	private ProgressBar jfls_progressBar;
	/**
	 * Cleared by the request thread when a page or body comes back empty; onScroll returns early
	 * while it is false.
	 */
	private boolean hasMore = true;
	
	private InsuranceHistoryActivity mainActivity;
	private String resultParam;
	private Thread thread;
	private Map<String, Object> tbmap;
	private String dataUrl;
	private ListView integralListView;
	private String data;
	private Date jobDate;;
	private View toastView;



	// 列表LazyLoading
	private int redundance = -1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) { 	
		// Inflated with no parent so it can be handed to the custom Toast built in initConditions.
		view = inflater.inflate(R.layout.frg_insurance_history_completed, container, false);		
		toastView = inflater.inflate(R.layout.my_toast, null);
		jobInfoListView = (PullToRefreshListView) view
				.findViewById(R.id.integralListView);
		      
		
		jobInfoListView.setDividerHeight(0);// list 去掉下边线
		jfls_progressBar = (ProgressBar) view
				.findViewById(R.id.jfls_progressBar);
		 
		tv_jfls = (TextView) view.findViewById(R.id.tv_jfls);
		jfls_zwsj = view.findViewById(R.id.jfls_zwsj);
		 
		
		// Only loading by pulling up at the bottom is on; message 2 also leaves pull-down off.
		jobInfoListView.setPullLoadEnabled(true);
		jobInfoListView.setPullRefreshEnabled(false);
		jobInfoListView.setScrollLoadEnabled(false);
		// Reset so that onResume does not restore a page number saved during an earlier view's
		// pause.
		pausedPage = -1;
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
	public void onResume() {
		super.onResume();
		
	   MobclickAgent.onPageStart("InsuranceHistoryCompletedFragment"); //统计页面
	   MobclickAgent.onResume(getActivity());          //统计时长			
		// Example: leaving at page 3 makes onPause store 3 and set the counter to 0; coming back
		// sets it to 3 again, so the next pull-up asks for page 3.
		if (pausedPage >= 0) {
			About_CurrentPage.currentPage = pausedPage;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		
		MobclickAgent.onPageEnd("InsuranceHistoryCompletedFragment"); 
		MobclickAgent.onPause(getActivity());
		// The shared page counter is reset for other screens and restored in onResume.
		pausedPage = About_CurrentPage.currentPage;
		About_CurrentPage.currentPage=0;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mainActivity = (InsuranceHistoryActivity) getActivity();
	}

	@Override
	public void onClick(View v) {
	
	}

	/**
	 * 确定列表基本存在，加载列表
	 */
	private void initConditions() {
		mainActivity = (InsuranceHistoryActivity) getActivity();
		// Without a network no request is made, the progress views are hidden at once and a
		// centered custom toast is shown; the list is still set up below so that a later pull can
		// load.
		if (IsConnectNetWork.network(mainActivity)) {
			safeLoading("抢单", "正在努力为您查找中...");

		} else {
			jfls_progressBar.setVisibility(View.GONE);
			tv_jfls.setVisibility(View.GONE);
			Toast toast = new Toast(getActivity());
			toast.setView(toastView);
			toast.setGravity(Gravity.CENTER, 0, 0);
			((TextView) toastView.findViewById(R.id.TextViewInfo))
					.setText("网络异常！请检查网络设置");
			toast.show();

		}

		// mkQueryStringMap repeats this null check, since the request thread started above may
		// read the condition before this line runs.
		if (queryCondition == null) {
			// 查询条件入口
			queryCondition = QueryCondition.makeDefaultQueryCondition();
		}

		// Starts empty; the first successful page takes the else branch of updateListView and is
		// added to this adapter.
		adapter = new InsuranceHistoryCompletedListViewAdapter(getActivity());
		mListView = jobInfoListView.getRefreshableView();
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(this);
		jobInfoListView
				.setOnRefreshListener(new OnRefreshListener<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Forcing isLoading to false lets this refresh start even while another
						// request is running. The null adapter makes updateListView build a fresh
						// one, so the list is replaced rather than appended to, starting again
						// from page 0.
						isLoading = false;
						adapter = null;
						About_CurrentPage.currentPage = 0;//将请求页数静态变量设置为0;
						safeLoading("", "");
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// A new page is requested unless the last parsed page is the final one.
						// Example: with pageCount 3 and pageIndex 2 the toast is shown; with
						// pageIndex 1, or before any page has parsed, a request starts.
						if (result == null || result.getPageInfo().getPageIndex() != result
								.getPageInfo().getPageCount() - 1) {
							safeLoading("", "");
						} else {
							jobInfoListView.onPullUpRefreshComplete();
							Toast.makeText(getActivity(), "没有更多数据了",
									Toast.LENGTH_SHORT).show();
						}

					}

				});
	}

	/**
	 * Runs on the main thread after message 1. It ends both pull states and sets the footer's
	 * has-more state from the page just shown.
	 */
	private void setListUpdate() {
		jobInfoListView.onPullDownRefreshComplete();
		jobInfoListView.onPullUpRefreshComplete();
		// An empty page also resets queryCondition to the default, dropping the page info that
		// updateListView set.
		if (result.getList().size() == 0 || result.getList().isEmpty()) {
			LogUtil.e("JobInfoFragment", "result.getList()+shujuweikong"
					+ result.getList().toString());
			LogUtil.e("JobInfoFragment", "已经到底了");
			jobInfoListView.setHasMoreData(false);
			queryCondition = QueryCondition.makeDefaultQueryCondition();
		} else {
			jobInfoListView.setHasMoreData(true);
		}

		@SuppressWarnings("SimpleDateFormat")
		SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
		String text = mDateFormat.format(new Date(System.currentTimeMillis()));
		jobInfoListView.setLastUpdatedLabel(text);
	}

	@Override
	public void onConditionChanged(QueryCondition condition) {

	}

	@SuppressLint("ShowToast")
	private void safeLoading(final String title, final String tip) {
		if (!isLoading) {
			LogUtil.e("isLoading", "33333333333333333333");
			isLoading = true;
			RequestMethod();

		}
	}

	private void RequestMethod() {
		LogUtil.e("RequestMethod", "RequestMethod---------");
		// The blocking HTTP call runs on a new thread; every view change goes back through hand,
		// because views may only be touched on the main thread.
		new Thread(new Runnable() {

			@Override
			public void run() {
				resultParam = NetWorkRequestUtils
						.httpGet(
								"https://www.51baomu.cn/wcfayi/appdata.svc/i_g_xianshangdingdanliebiao",
								mkQueryStringMap());
				LogUtil.e("resultParam============>", resultParam.toString());
				if (!resultParam.equals("")) {
					LogUtil.e("!resultParam.equals)======", "!resultParam.equals");
					try {
						
						LogUtil.e("try)======", "try");
						// The same body is parsed twice: once into the paged result and once into
						// the protocol envelope for its data field.
						result = OrdersQueryResultTransformerDt.getInstance()
								.transform(resultParam);
						// An empty page posts 2 here. The get(0) below then throws into the catch,
						// so 1 is never posted for that page and the catch posts 2 again before 3.
						if (result.getDataInfo().size() == 0
								|| result.getDataInfo() == null) {
							hasMore = false;
							hand.sendEmptyMessage(2);
						}
						tbmap = result.getDataInfo().get(0);
						LogUtil.e("tbmap==================", tbmap.toString());
						RespProtocol respProtocol = RespTransformer
								.getInstance().transform(resultParam);

						data = respProtocol.getData();
						LogUtil.e("获取data==============>", data.toString());
						Intent intent = new Intent();
						LogUtil.e("TAG",
								"=========isEmpty========="
										+ tbmap.isEmpty());
						//数量和数据都不为空时
						if (result.getDataInfo() != null
								&& result.getDataInfo().size() != 0) {
							// Advanced before message 1 is posted, so the next request asks for
							// the following page; for example, a first request sent with 0 leaves
							// the counter at 1.
							About_CurrentPage.currentPage++;
							hasMore = true;
							hand.sendEmptyMessage(1);
						} else {
							hasMore = false;
							hand.sendEmptyMessage(2);
						}

					} catch (Exception e) {
						e.printStackTrace();
						LogUtil.e("RequestMethod", "======================");
						hand.sendEmptyMessage(2);

					} finally {
						// Message 3 runs on every parsed or failed response, clearing isLoading
						// and hiding the progress views. An empty response body takes the else
						// branch and posts 2 and then 3.
						hand.sendEmptyMessage(3);
					}

				} else {
					hasMore = false;
					hand.sendEmptyMessage(2);
					hand.sendEmptyMessage(3);
				}
			}
		}).start();
	}

	/**
	 * Created in a field initializer, so it is bound to the looper of the thread that creates the
	 * fragment. Messages from the request thread are handled here in the order they were posted.
	 */
	Handler hand = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				LogUtil.e("TAG", "======================22222");
				// Skips the list update when the response arrives after the fragment has left its
				// activity.
				if (getActivity() != null) {
					updateListView(result);

					setListUpdate();
				}
				break;

			case 2:
				LogUtil.e("TAG", "======================11111");
				// Shows the no-data view, turns off the load-more footer and ends both pull states
				// so that the list does not stay loading.
				jfls_zwsj.setVisibility(View.VISIBLE);
				jobInfoListView.setHasMoreData(false);
				// 加载完毕时将头刷新隐藏
				jobInfoListView.onPullDownRefreshComplete();
				jobInfoListView.onPullUpRefreshComplete();
				jobInfoListView.setPullRefreshEnabled(false);
				jobInfoListView.setPullLoadEnabled(true);
				break;
			case 3:// 不管请求是否成功，都要执行
				// Because messages run in order, 1 or 2 has already been handled when this clears
				// isLoading, which lets the next safeLoading call start a request.
				isLoading = false;
				jfls_progressBar.setVisibility(View.GONE);
				tv_jfls.setVisibility(View.GONE);

				break;
			}
		};
	};

	/**
	 * 更新ListView
	 * 
	 * @param result
	 */
	private void updateListView(QueryResult<Map<String, Object>> result) {
		// A null adapter means a pull-down reset the list, so a new adapter holding only this page
		// is installed; otherwise the page is appended and the adapter refreshed.
		if (adapter == null) {
			adapter = new InsuranceHistoryCompletedListViewAdapter(
					InsuranceHistoryCompletedFragment.this.getActivity());
			adapter.add(result.getList());

			mListView.setAdapter(adapter);
		} else {
			adapter.add(result.getList());
			adapter.update();

		}
		// Keeps the server's page info for the later page checks in onScroll.
		queryCondition.setPageInfo(result.getPageInfo());

		LogUtil.e("result.getPageInfo().getPageSizesssss", result.getPageInfo().getPageSize()+"======");
		LogUtil.e("queryCondition123456sss", queryCondition.getPageInfo().getCount()+"===getCount()===" +queryCondition.getPageInfo().getPageCount()+"===getPageCount()===" + queryCondition.getPageInfo().getPageIndex()+"===getPageIndex()===" + queryCondition.getPageInfo().getPageSize()+"===getPageSize()===" + queryCondition.getPageInfo().getTotalCount()+"===getTotalCount()===");
	}

	private Map<String, String> mkQueryStringMap() {
		// The request fields are the user number, the status "已完成", the page number taken from the
		// shared counter rather than from pageInfo, and the page size from pageInfo.
		Map<String, Object>  dataMap = new HashMap<String, Object>();
		
		if (queryCondition == null) {
			queryCondition = QueryCondition.makeDefaultQueryCondition();
		}
		PageInfo pageInfo = queryCondition.getPageInfo();
		Baomu51Application app = Baomu51Application.getInstance();

		// baomu_id
		Session session = app.getSession();
		// Restores a saved session when the application holds none; the session must then have a
		// user profile, or the lookup below throws.
		if (session == null) {
			app.restoreSession();
			session = app.getSession();
		}
		dataMap.put("baomu_id", Integer.valueOf(session.getUser().getProfile().getBh()));
		LogUtil.e("currentPage", "====" + (pageInfo.getPageIndex()));
		dataMap.put("zhifuzhuangtai", "已完成");
		dataMap.put("currentPage", About_CurrentPage.currentPage);
		LogUtil.e("pageSize", "====" + (pageInfo.getPageSize()));
		dataMap.put("pageSize", pageInfo.getPageSize());
		
		ReqProtocol reqProtocol = new ReqProtocol();
		reqProtocol.setVersion("0.1");
		reqProtocol.setSign("sign");
		reqProtocol.setDataType("json");
		reqProtocol.setToken("login_token");
		
		TelephonyManager tm = (TelephonyManager) mainActivity.getSystemService(Context.TELEPHONY_SERVICE);  
        // The client id is the device id read through the host activity's telephony service.
        String clientId = tm.getDeviceId();
		reqProtocol.setClientId(clientId);
		reqProtocol.setApiKey("apiKey");
		// Each request gets a new random id and the current time in milliseconds.
		reqProtocol.setReqId(UUID.randomUUID().toString());
		reqProtocol.setReqTime(new Date().getTime());
		
		if (dataMap != null) {
			String data = null;
			try {
				// Serialized to JSON; on failure data stays null and is still set on the protocol.
				data = SingletonHolder.OBJECT_MAPPER
						.writeValueAsString(dataMap);
			} catch (IOException e) {
				LogUtil.e("zenrolia", "query string data encode error", e);
			}

			reqProtocol.setData(data);
		}
		
       // Flattened into the key-value map sent as the GET query.
       return reqProtocol.toRequestMap();
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, final View view,
			final int position, long id) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		synchronized (lock) {
			if (firstVisibleItem + visibleItemCount == totalItemCount) {
				if (!hasMore) {
					return;
				}

				// Acts only when the list has more items, at least one item has scrolled past, the
				// counts are positive and no request is running.
				if (firstVisibleItem > 0 && visibleItemCount > 0
						&& totalItemCount > 0 &&
						!isLoading) {

					// 最后一条出现在屏幕上时，即滚动到底
					if (firstVisibleItem + visibleItemCount == totalItemCount) {
						jobInfoListView.setHasMoreData(false);
						PageInfo pageInfo = queryCondition.getPageInfo();
						if (pageInfo != null) {
							LogUtil.e("pageInfo.nextPage()", pageInfo
									.nextPage()
									+ "===pageInfo.nextPage()===="
									+ pageInfo.nextPage().getPageIndex());
							queryCondition.setPageInfo(pageInfo.nextPage());

							listDataAdditive = true; // 此次为追加列表数据
							LogUtil.e("TotalCount", "TotalCount()=="
									+ queryCondition.getPageInfo()
											.getTotalCount()
									+ "PageInfo()=="
									+ queryCondition.getPageInfo()
											.getPageIndex());
							// Fires only while items remain beyond the next page, counting 10 per
							// page. Example: totalCount 35 with new pageIndex 2 gives 35-20-10 = 5
							// > 0, so it fires; pageIndex 3 gives -5, so it does not.
							if (queryCondition.getPageInfo().getTotalCount()
									- queryCondition.getPageInfo()
											.getPageIndex() * 10 - 10 > 0) {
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
	public void onStatus(int statusCode, String body) {
		// The status and body are logged only when LogUtil.isDebug is true.
		if (LogUtil.isDebug) {
			LogUtil.e("zenrolia", statusCode + "/" + body);
		}

	}
}
