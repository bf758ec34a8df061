/*
 * Shows a paged list of unfinished insurance records fetched from a web service, adding pages on
 * pull-up and reloading from the first page on pull-down. onCreateView calls initConditions, which
 * wires the pull-to-refresh list and starts the first request through safeLoading; that method
 * lets only one request run at a time by way of isLoading. RequestMethod builds the query with
 * mkQueryStringMap on a background thread, parses the reply into result, and posts codes to the
 * handler: 1 updates the adapter, 2 shows the empty state, and 3 clears the loading flag and
 * spinner. The static counter About_CurrentPage.currentPage is the page number sent to the server;
 * it advances after each non-empty reply and is saved and restored across pause and resume.
 */
package com.zenrolia.android.worker.func.main.fragments;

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
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrolia.android.worker.R;
import com.zenrolia.android.worker.func.main.InsuranceHistoryActivity;
import com.zenrolia.android.worker.func.main.MainActivity;
import com.zenrolia.android.worker.func.main.adapter.InsuranceHistoryUnfinishedListViewAdapter;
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

public class InsuranceHistoryUnfinishedFragment extends BaseFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener,
		QueryCondition.ChangedListener, HttpResponseListener {
	private static final String TAG = "InsuranceHistoryUnfinishedFragment";
	private ListView integralListView;

	/**
	 * Latest parsed reply, written by the worker thread and read by the handler when code 1
	 * arrives; pull-up also reads it to tell whether the last page has been reached.
	 */
	private QueryResult<Map<String, Object>> result;
	private MainActivity main;
	private View view;
	private boolean isAttach = false;
	/**
	 * Set in safeLoading and cleared by handler code 3 or by pull-down, so a second request cannot
	 * start while one is running.
	 */
	private boolean isLoading = false;
	/**
	 * -1 means no page has been saved; onPause stores the shared counter here so onResume can put
	 * it back.
	 */
	private int pausedPage = -1;
	private ProgressBar jfls_progressBar;
	private TextView tv_jfls;
	private Object lock = new Object();
	private int redundance = -1;
	private PullToRefreshListView jobInfoListView;
	private InsuranceHistoryUnfinishedListViewAdapter adapter;
	private boolean listDataAdditive = false;
	private QueryCondition queryCondition;
	private InsuranceHistoryActivity mainActivity;
	/**
	 * Set to false after an empty or failed reply; onScroll pages only while it is true.
	 */
	private boolean hasMore = true;
	private ListView mListView;
	private View toastView;
	private View jfls_zwsj;
	private String resultParam;
	private Map<String, Object> tbmap;
	private String data;
	private String dataUrl;
	private Date jobDate;
	private Thread thread;

	/**
	 * A no-argument Handler binds to the looper of the thread that constructs the fragment, so the
	 * view changes that the worker thread posts run on that thread rather than on the worker.
	 */
	Handler hand = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				LogUtil.e("TAG", "======================22222");
				// The fragment may have lost its activity by the time the reply arrives, and
				// updateListView needs the activity to build an adapter.
				if (getActivity() != null) {
					updateListView(result);
					setListUpdate();

				}

				break;
			case 2:

				LogUtil.e("TAG", "======================11111");
				// Empty or failed reply: shows the no-data view, marks that there is no more data
				// and ends both refresh animations, leaving pull-down disabled and pull-up
				// enabled.
				jfls_zwsj.setVisibility(View.VISIBLE);
				jobInfoListView.setHasMoreData(false);
				jobInfoListView.onPullDownRefreshComplete();
				jobInfoListView.onPullUpRefreshComplete();
				jobInfoListView.setPullRefreshEnabled(false);
				jobInfoListView.setPullLoadEnabled(true);
				break;

			case 3:
				// Sent at the end of each request that gets a reply, whatever the outcome, so the
				// guard is released and another request can start.
				isLoading = false;
				jfls_progressBar.setVisibility(View.GONE);
				tv_jfls.setVisibility(View.GONE);
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.frg_insurance_history_unfinished,
				container, false);
		// Inflated separately so initConditions can reuse it as the custom view of its
		// network-error toast.
		toastView = inflater.inflate(R.layout.my_toast, null);

		jobInfoListView = (PullToRefreshListView) view
				.findViewById(R.id.integralListView);
		jobInfoListView.setDividerHeight(0);
		jfls_progressBar = (ProgressBar) view
				.findViewById(R.id.jfls_progressBar);
		tv_jfls = (TextView) view.findViewById(R.id.tv_jfls);
		jfls_zwsj = view.findViewById(R.id.jfls_zwsj);
		// Only pull-up loading is on at start; pull-down and scroll-triggered loading are off.
		jobInfoListView.setPullLoadEnabled(true);
		jobInfoListView.setPullRefreshEnabled(false);
		jobInfoListView.setScrollLoadEnabled(false);
		// A freshly created view starts with no saved page, so onResume restores the counter only
		// after this view has been paused.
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
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("InsuranceHistoryUnfinishedFragment");
		MobclickAgent.onPause(getActivity());
		// The page counter is static and shared, so it is reset here for other screens and this
		// fragment's page is put back in onResume.
		pausedPage = About_CurrentPage.currentPage;
		About_CurrentPage.currentPage = 0;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// mkQueryStringMap reads this field to reach the TelephonyManager; the cast throws if the
		// host activity is of another type.
		mainActivity = (InsuranceHistoryActivity) getActivity();

	}

	/*
	 * 网络拦截 初始化QueryCondition,PageInfo and ListView
	 */
	private void initConditions() {

		mainActivity = (InsuranceHistoryActivity) getActivity();
		// The request thread starts before queryCondition and the adapter are set up below, so
		// mkQueryStringMap creates its own default condition if this one does not exist yet.
		if (IsConnectNetWork.network(mainActivity)) {
			safeLoading("抢单", "正在努力为您查找中...");

		} else {
			// When offline, no request is made and isLoading stays false, so a later pull can try
			// again.
			jfls_progressBar.setVisibility(View.GONE);
			tv_jfls.setVisibility(View.GONE);
			Toast toast = new Toast(getActivity());
			toast.setView(toastView);
			toast.setGravity(Gravity.CENTER, 0, 0);
			TextView textInfo = (TextView) toastView
					.findViewById(R.id.TextViewInfo);
			textInfo.setText("网络异常！请检查网络设置");
			toast.show();

		}
		if (queryCondition == null) {
			queryCondition = QueryCondition.makeDefaultQueryCondition();

		}

		adapter = new InsuranceHistoryUnfinishedListViewAdapter(getActivity());
		mListView = jobInfoListView.getRefreshableView();
		mListView.setAdapter(adapter);

		mListView.setOnItemClickListener(this);
		jobInfoListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Pull-down clears the guard, drops the adapter so updateListView builds a
						// new one that replaces the old rows, and resets the shared counter so the
						// first page is requested again.
						isLoading = false;

						adapter = null;
						About_CurrentPage.currentPage = 0;
						safeLoading("", "");

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Page indexes are zero-based: with pageCount 3, a last reply at pageIndex
						// 2 ends loading with a toast instead of a request. With no reply yet,
						// result is null and a request is made.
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

	private void setListUpdate() {

		jobInfoListView.onPullDownRefreshComplete();
		jobInfoListView.onPullUpRefreshComplete();
		// A non-empty page keeps load-more enabled; an empty page marks the end and replaces
		// queryCondition with a default one, discarding the stored page info.
		if (result.getList().size() != 0 && !result.getList().isEmpty()) {
			jobInfoListView.setHasMoreData(true);
		} else {
			LogUtil.e("JobInfoFragment", "result.getList()+shujuweikong"
					+ result.getList().toString());
			LogUtil.e("JobInfoFragment", "已经到底了");
			jobInfoListView.setHasMoreData(false);
			queryCondition = QueryCondition.makeDefaultQueryCondition();

		}
		// The last-updated label shows the month, day, hour and minute of this update.
		SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
		String text = mDateFormat
				.format(new Date(System.currentTimeMillis()));
		jobInfoListView.setLastUpdatedLabel(text);

	}

	/*
	 * 未在加载时请求数据
	 */

	private void safeLoading(String title, String tip) {
		// Both arguments are ignored; only the guard decides whether a request starts.
		if (!isLoading) {
			LogUtil.e("isLoading", "33333333333333333333");
			isLoading = true;
			RequestMethod();

		}

	}

	private void RequestMethod() {

		LogUtil.e("RequestMethod", "RequestMethod---------");
		// The network call and parsing run off the UI thread, and their results reach the views
		// only through hand.
		new Thread(new Runnable() {
			@Override
			public void run() {
				resultParam = NetWorkRequestUtils
						.httpGet("https://service.example/wcfayi/appdata.svc/i_g_xianshangdingdanliebiao",
								mkQueryStringMap());
				LogUtil.e("resultParam============>", resultParam.toString());
				// An empty body is treated as no data: code 2, then code 3.
				if (!resultParam.equals("")) {
					LogUtil.e("!resultParam.equals)======", "!resultParam.equals");

					try {
						LogUtil.e("try)======", "try");
						result = OrdersQueryResultTransformerDt.getInstance()
								.transform(resultParam);

						if (result.getDataInfo() == null
								|| result.getDataInfo().size() == 0) {
							hasMore = false;
							hand.sendEmptyMessage(2);
							
						}
						
						tbmap = result.getDataInfo().get(0);
						LogUtil.e("tbmap==================", tbmap.toString());

						// The same body is parsed a second time as the protocol envelope so that
						// its data field can be read.
						RespProtocol respProtocol = RespTransformer
								.getInstance().transform(resultParam);
						data = respProtocol.getData();
						LogUtil.e("获取data==============>", data.toString());
						Intent intent = new Intent();
						if (result.getDataInfo() != null
								&& result.getDataInfo().size() != 0) {

							// The counter advances only after a non-empty page, so the next
							// request asks for the following page: the counter is 0 for the first
							// request and 1 after it succeeds.
							About_CurrentPage.currentPage++;
							
							hasMore = true;
							hand.sendEmptyMessage(1);
							return;
						} else {
							hasMore = false;
							hand.sendEmptyMessage(2);
							return;
						}

					} catch (Exception e) {
						// Any parse failure is handled like an empty reply.
						e.printStackTrace();
						LogUtil.e("RequestMethod", "======================");
						hasMore = false;
						hand.sendEmptyMessage(2);
					} finally {
						// finally also runs after the returns inside the try, so code 3 always
						// follows code 1 or 2 on these paths.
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

	private void updateListView(QueryResult<Map<String, Object>> result) {
		// After a pull-down the adapter is null, so a new one holding only this page replaces the
		// list; otherwise the page is appended and the list refreshed.
		if (adapter == null) {
			adapter = new InsuranceHistoryUnfinishedListViewAdapter(getActivity());

			adapter.add(result.getList());
			mListView.setAdapter(adapter);

		} else {

			adapter.add(result.getList());
			adapter.update();
		}
		// Keeps the server's page info so that onScroll can compute the next page from it.
		queryCondition.setPageInfo(result.getPageInfo());
		LogUtil.e("result.getPageInfo().getPageSizesssss",
				result.getPageInfo().getPageSize() + "======");
		LogUtil.e("queryCondition123456sss", queryCondition.getPageInfo()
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

	private Map<String, String> mkQueryStringMap() {

		// This local shadows the field of the same name; only the local is used here.
		String data = null;
		ReqProtocol reqProtocol = null;

		Map<String, Object> dataMap = new HashMap<String, Object>();
		if (queryCondition == null) {
			queryCondition = QueryCondition.makeDefaultQueryCondition();
		}
		PageInfo pageInfo = queryCondition.getPageInfo();
		Session session = Baomu51Application.getInstance().getSession();
		// If the application holds no session, it is asked to restore one and is read again.
		if (session == null) {
			Baomu51Application.getInstance().restoreSession();
			session = Baomu51Application.getInstance().getSession();
		}
		dataMap.put("baomu_id", Integer.valueOf(session.getUser().getProfile().getBh()));
		LogUtil.e("currentPage", "====" + pageInfo.getPageIndex());
		dataMap.put("zhifuzhuangtai", "未完成");
		// The page number sent comes from the shared counter, not from pageInfo's index, which is
		// only logged; the page size does come from pageInfo.
		dataMap.put("currentPage", About_CurrentPage.currentPage);
		LogUtil.e("pageSize", "====" + pageInfo.getPageSize());
		dataMap.put("pageSize", pageInfo.getPageSize());

		// The request envelope carries fixed version, sign, data type, token and key values
		// alongside the serialized query.
		reqProtocol = new ReqProtocol();
		reqProtocol.setVersion("0.1");
		reqProtocol.setSign("sign");
		reqProtocol.setDataType("json");
		reqProtocol.setToken("login_token");

		// The client id is the device id from TelephonyManager, which Android gives only to apps
		// holding the phone-state permission.
		TelephonyManager tm = (TelephonyManager) mainActivity
				.getSystemService(Context.TELEPHONY_SERVICE);
		String clientId = tm.getDeviceId();

		reqProtocol.setClientId(clientId);
		reqProtocol.setApiKey("apiKey");
		// Each request gets a random UUID and the current time in epoch milliseconds.
		reqProtocol.setReqId(UUID.randomUUID().toString());
		reqProtocol.setReqTime((new Date()).getTime());

		if (dataMap != null) {
			try {
				// If serialization fails, the error is logged and the envelope's data is set to
				// null.
				data = SingletonHolder.OBJECT_MAPPER
						.writeValueAsString(dataMap);
			} catch (IOException e) {
				LogUtil.e("zenrolia", "query string data encode error", e);
			}
			reqProtocol.setData(data);
		}

		// The envelope is flattened into the parameter map that httpGet sends with the request.
		return reqProtocol.toRequestMap();
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onConditionChanged(QueryCondition condition) {

	}

	@Override
	public void onStatus(int statusCode, String body) {
		// Status and body are logged only when debug logging is on.
		if (LogUtil.isDebug) {
			LogUtil.e("zenrolia", statusCode + "/" + body);
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// do nothing

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Scroll paging: once the last row is visible, more data is expected, no request is
		// running and the first visible row is not row 0, the page info moves to the next page.
		synchronized (lock) {

			if (((firstVisibleItem + visibleItemCount) == totalItemCount)&&hasMore) {
				if ((firstVisibleItem > 0 && visibleItemCount > 0
						&& totalItemCount > 0 && !isLoading && (firstVisibleItem
						+ visibleItemCount == totalItemCount))) {
					
					jobInfoListView.setHasMoreData(false);
				
					PageInfo pageInfo = queryCondition.getPageInfo();
				
					if (pageInfo != null) {
						LogUtil.e("pageInfo.nextPage()", pageInfo.nextPage()
								+ "===pageInfo.nextPage()===="
								+ pageInfo.nextPage().getPageIndex());
				
						queryCondition.setPageInfo(pageInfo.nextPage());
						listDataAdditive = true;
				
						LogUtil.e(
								"TotalCount",
								"TotalCount()=="
										+ queryCondition.getPageInfo()
												.getTotalCount() + "PageInfo()=="
										+ queryCondition.getPageInfo()
												.getPageIndex());

						// The check assumes 10 rows per page. With totalCount 35: at pageIndex 2,
						// 35-20-10 = 5, so listeners are notified; at pageIndex 3, 35-30-10 = -5,
						// so they are not.
						if (queryCondition.getPageInfo().getTotalCount()
								- (queryCondition.getPageInfo().getPageIndex() * 10)
								- 10 > 0) {
							queryCondition.fireChanged();
						}
					}
				}
				redundance = firstVisibleItem + totalItemCount;
			}
		}
		
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("InsuranceHistoryUnfinishedFragment");
		MobclickAgent.onResume(this.getActivity());
		// Restores the counter saved in onPause; -1 means this view has not been paused since it
		// was created.
		if (pausedPage >= 0) {
			About_CurrentPage.currentPage = pausedPage;
		}
	}

}
