/*
 * Shows a paged list of points records for the signed-in worker, fetched over HTTP and appended
 * page by page as the user pulls up. onCreateView calls initConditions, which starts the first
 * load through safeLoading; RequestMethod then fetches and parses on a background thread and posts
 * message codes to hand, whose handleMessage appends rows (1), marks the end of data (2) or ends
 * the loading state (3). The page number sent to the server is the static
 * About_CurrentPage.currentPage, raised once per non-empty page, zeroed on pause and pull-down,
 * and restored in onResume. The fields result, tbmap, data and hasMore are written by the
 * background thread and read by the handler.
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
import com.zenrolia.android.worker.func.main.IntegralRecordActivity;
import com.zenrolia.android.worker.func.main.MainActivity;
import com.zenrolia.android.worker.func.main.adapter.IntegralListViewAdapter;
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

/**
 * 积分记录列表
 */
public class IntegralHistoryFragment extends BaseFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener,
		QueryCondition.ChangedListener, HttpResponseListener {
	private static final String TAG = "IntegralHistoryFragment";
	private View view, toastView,jfls_zwsj;
	private QueryCondition queryCondition;

	private ProgressBar jfls_progressBar;
	private TextView tv_jfls;
	private String resultParam;
	private String data;
	private String dataUrl;
	private QueryResult<Map<String, Object>> result;
	private Map<String, Object> tbmap;
	private PullToRefreshListView jobInfoListView;
	private IntegralListViewAdapter adapter;
	private IntegralRecordActivity mainActivity;
	private MainActivity main;
	private ListView mListView;
	private ListView integralListView;
	private Thread thread;
	private boolean isAttach = false;
	/**
	 * Guards against overlapping requests: safeLoading sets it and only message 3 in hand clears
	 * it.
	 */
	private boolean isLoading = false;
	/**
	 * Serialises onScroll's read-modify-write of the page state.
	 */
	private Object lock = new Object();
	private Date jobDate;
	private int redundance = -1;
	private boolean listDataAdditive = false;
	/**
	 * Set by the background thread from whether the last page had rows; onScroll only pages
	 * forward while it is true.
	 */
	private boolean hasMore = true;
	/**
	 * Holds the shared page counter saved by onPause; -1 means no pause has happened since the
	 * view was built, so onResume restores nothing.
	 */
	private int pausedPage = -1;

	@Override
	public void onConditionChanged(QueryCondition condition) {

	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.frg_integral_history, container, false);
		// Inflated once and reused as the body of the offline toast in initConditions.
		toastView = inflater.inflate(R.layout.my_toast, null);
		jobInfoListView = (PullToRefreshListView) view
				.findViewById(R.id.integralListView);
		jfls_progressBar = (ProgressBar) view
				.findViewById(R.id.jfls_progressBar);
		tv_jfls = (TextView) view.findViewById(R.id.tv_jfls);
	    jfls_zwsj=view.findViewById(R.id.jfls_zwsj);
		// Pull-up loads the next page; pull-down refresh and automatic load on scroll stay off.
		jobInfoListView.setPullLoadEnabled(true);
		jobInfoListView.setPullRefreshEnabled(false);
		jobInfoListView.setScrollLoadEnabled(false);
		pausedPage = -1;
		// The request started here finishes on another thread, and hand handles its result only
		// after this call returns, so the adapter set inside initConditions exists by then.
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
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		synchronized (lock) {
			// True when the last row is visible and the previous page had rows.
			if (firstVisibleItem + visibleItemCount == totalItemCount
					&& hasMore) {

				if (firstVisibleItem > 0 && visibleItemCount > 0
						&& totalItemCount > 0 && !isLoading
						&& firstVisibleItem + visibleItemCount == totalItemCount) {
					jobInfoListView.setHasMoreData(false);
					PageInfo pageInfo = queryCondition.getPageInfo();
					if (pageInfo != null) {
						LogUtil.e("pageInfo.nextPage()", pageInfo.nextPage() + "===pageInfo.nextPage()===="
								+ pageInfo.nextPage().getPageIndex());
						queryCondition.setPageInfo(pageInfo.nextPage());
						listDataAdditive = true;
						LogUtil.e("TotalCount", "TotalCount()=="
								+ queryCondition.getPageInfo().getTotalCount() + "PageInfo()=="
								+ queryCondition.getPageInfo().getPageIndex());
						// Asks for more only if rows remain past the next page, assuming 10 rows
						// per page; for example totalCount 35 and pageIndex 2 give 35 - 20 - 10 =
						// 5, so the query fires, while pageIndex 3 gives -5 and nothing happens.
						if (queryCondition.getPageInfo().getTotalCount()- queryCondition.getPageInfo().getPageIndex() * 10 - 10 >0) {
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
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Throws ClassCastException if the host activity is not an IntegralRecordActivity.
		mainActivity = (IntegralRecordActivity) getActivity();
	

	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("IntegralHistoryFragment"); 
		MobclickAgent.onResume(getActivity());
		if (pausedPage >= 0) {
			About_CurrentPage.currentPage = pausedPage;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("IntegralHistoryFragment"); 
		MobclickAgent.onPause(getActivity());
		// The shared counter is reset here. This fragment's page is kept and put back in
		// onResume.
		pausedPage = About_CurrentPage.currentPage;
		About_CurrentPage.currentPage=0;
	}

	/**
	 * 设置监听
	 */
	private void initConditions() {

		mainActivity = (IntegralRecordActivity) getActivity();
		// When offline no request starts, so the progress bar and its text are hidden here instead
		// of by message 3.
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
		// Kept across view re-creation so an existing query and its page info survive.
		if (queryCondition == null) {
			queryCondition = QueryCondition.makeDefaultQueryCondition();
		}
		adapter = new IntegralListViewAdapter(getActivity());
		mListView = jobInfoListView.getRefreshableView();
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(this);
		jobInfoListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Clearing the adapter makes updateListView build a fresh one, so the next
						// page replaces the old rows instead of appending; the counter goes back
						// to 0 so paging restarts from the first page.
						isLoading = false;
						adapter=null;
						About_CurrentPage.currentPage=0;
						safeLoading("", "");
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {

						// Loads again unless the last result was the final zero-based page; with
						// pageCount 4, pageIndex 3 shows the toast, and before any load (result
						// null) it always loads.
						if (result == null || result.getPageInfo().getPageIndex() != result
								.getPageInfo().getPageCount() - 1) {
							safeLoading("", "");
						} else {
							jobInfoListView.onPullUpRefreshComplete();
							Toast.makeText(getActivity(), "没有更多数据了", Toast.LENGTH_SHORT).show();
						}
					}
				});

	}

	/**
	 * 结束刷新并更新列表状态
	 */
	private void setListUpdate() {
		jobInfoListView.onPullDownRefreshComplete();
		jobInfoListView.onPullUpRefreshComplete();
		// An empty page ends paging and replaces the query with a default one, dropping the
		// server's page info.
		if ((result.getList().size() == 0)||result.getList().isEmpty()) {
			LogUtil.e("JobInfoFragment", "result.getList()"+ "+shujuweikong" + result.getList().toString());
			LogUtil.e("JobInfoFragment", "已经到底了");
			jobInfoListView.setHasMoreData(false);
			queryCondition = QueryCondition.makeDefaultQueryCondition();
		} else {
			jobInfoListView.setHasMoreData(true);
		}

		// Label shows the local time of the refresh as month-day hour:minute.
		SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
		String text = mDateFormat.format(new Date(System.currentTimeMillis()));
		jobInfoListView.setLastUpdatedLabel(text);

	}

	/**
	 * The title and tip arguments are not read; the call only starts a request when none is in
	 * flight.
	 */
	private void safeLoading(String title, String tip) {
		if (!isLoading) {
			LogUtil.e("isLoading","33333333333333333333");
			isLoading = true;
			RequestMethod();

		}
	}

	private void RequestMethod() {
		LogUtil.e("RequestMethod", "RequestMethod---------");
		new Thread(new Runnable() {

			@Override
			public void run() {
				resultParam = NetWorkRequestUtils
						.httpGet(
								"https://www.housekeeping-app.example/wcfayi/appdata.svc/i_g_jifenjilu",
								mkQueryStringMap());
				LogUtil.e("resultParam============>",resultParam.toString());

				// An empty response posts only message 3, which ends the loading state.
				if (!resultParam.equals("")) {
					LogUtil.e("!resultParam.equals)======","!resultParam.equals");
					try {
						LogUtil.e("try)======","try");
						result = OrdersQueryResultTransformerDt.getInstance()
								.transform(resultParam);
						// An empty or missing data info list leaves tbmap null, which is only
						// logged.
						tbmap = result.getDataInfo() == null || result.getDataInfo().isEmpty() ? null : result.getDataInfo().get(0);
						LogUtil.e("tbmap==================",
								String.valueOf(tbmap));
						// The same response body is parsed a second time, into the protocol
						// envelope, to read its data field.
						RespProtocol respProtocol = RespTransformer.getInstance().transform(resultParam);
						data = respProtocol.getData();
						LogUtil.e("获取data==============>",
								String.valueOf(data));
						
						Intent intent = new Intent();
					
						
						if (result.getList() == null 
								|| result.getList().isEmpty()) {
							hasMore = false;
							hand.sendEmptyMessage(2);
						} else {
							// Advanced here, before message 1 is handled, so the next request asks
							// for the following page.
							About_CurrentPage.currentPage++;
							hasMore = true;
							hand.sendEmptyMessage(1);
						}

					} catch (Exception e) {
						e.printStackTrace();
						LogUtil.e("RequestMethod",
								"======================");
						
					}finally{
						hand.sendEmptyMessage(3);
					}
				} else {
					hand.sendEmptyMessage(3);
				}

			}

		}).start();
	}

	/**
	 * 更新listview
	 * 
	 * @param result
	 */
	private void updateListView(QueryResult<Map<String, Object>> result) {
		// A null adapter, set by pull-down, means start a new list; otherwise rows are appended
		// and the adapter told to refresh.
		if (adapter == null) {
			adapter = new IntegralListViewAdapter(getActivity());
			adapter.add(result.getList());
			mListView.setAdapter(adapter);
			
		} else {
			adapter.add(result.getList());
			adapter.update();
		}
		// The server's page info replaces the local one, and onScroll and pull-up read their
		// counts from it.
		queryCondition.setPageInfo(result.getPageInfo());
		LogUtil.e("result.getPageInfo().getPageSizesssss",
				result.getPageInfo().getPageSize() + "======");
		LogUtil.e(
				"queryCondition123456sss",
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
	 * Builds the request parameters: a JSON data map with the worker id, page number and page
	 * size, wrapped in a ReqProtocol envelope with fixed version, sign, type, token and key
	 * values, the device id as client id, a random request id and the current time in
	 * milliseconds.
	 */
	private Map<String, String> mkQueryStringMap() {
		Map<String, Object> dataMap = new HashMap<String, Object>();
		if (queryCondition == null) {
			queryCondition = QueryCondition.makeDefaultQueryCondition();
		}
		PageInfo pageInfo = queryCondition.getPageInfo();
		Session session = Baomu51Application.getInstance().getSession();
		// A missing session is restored once; if it is still null the next line throws
		// NullPointerException.
		if (session == null) {
			Baomu51Application.getInstance().restoreSession();
			session = Baomu51Application.getInstance().getSession();
		}
		dataMap.put("baomu_id", Integer.valueOf(session.getUser().getProfile().getBh()));
		LogUtil.e("currentPage","====" + pageInfo.getPageIndex());
		// The page sent is the shared counter, not the page index logged above.
		dataMap.put("currentPage",About_CurrentPage.currentPage);
		LogUtil.e("pageSize","====" + pageInfo.getPageSize());
		dataMap.put("pageSize", pageInfo.getPageSize());


		ReqProtocol reqProtocol = new ReqProtocol();
		reqProtocol.setVersion("0.1");
		reqProtocol.setSign("sign");
		reqProtocol.setDataType("json");
		reqProtocol.setToken("login_token");

		TelephonyManager telephonyManager = (TelephonyManager) mainActivity
				.getSystemService(Context.TELEPHONY_SERVICE);

		String clientId = telephonyManager.getDeviceId();
		reqProtocol.setClientId(clientId);
		reqProtocol.setApiKey("apiKey");
		reqProtocol.setReqId(UUID.randomUUID().toString());
		reqProtocol.setReqTime(new Date().getTime());

		if (dataMap != null) {
			String data = null;
			// If encoding fails, data stays null and the envelope is sent without a payload.
			try {
				data = SingletonHolder.OBJECT_MAPPER
						.writeValueAsString(dataMap);
			} catch (IOException e) {
				LogUtil.e("zenrolia", "query string data encode error", e);
			}
			reqProtocol.setData(data);
		}
		return reqProtocol.toRequestMap();
	}

	/**
	 * Runs on the looper of the thread that created the fragment, so the list views are touched
	 * only there, never from the request thread.
	 */
	Handler hand = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// If the fragment has lost its activity the rows are dropped, but message 3 still
				// resets the loading state.
				if (getActivity() != null) {
					updateListView(result);
					setListUpdate();
				}
				break;
			case 2:
				// No more data: both pull indicators stop, pull-down stays off and pull-up stays
				// on, so onPullUpToRefresh can still try another request.
				jobInfoListView.setHasMoreData(false);
				jobInfoListView.onPullDownRefreshComplete();
				jobInfoListView.onPullUpRefreshComplete();
				jobInfoListView.setPullRefreshEnabled(false);
				jobInfoListView.setPullLoadEnabled(true);
				break;

			case 3:
				isLoading = false;
				jobInfoListView.onPullDownRefreshComplete();
				jobInfoListView.onPullUpRefreshComplete();
				jfls_progressBar.setVisibility(View.GONE);
				tv_jfls.setVisibility(View.GONE);
				break;
			}

		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {


	}

	@Override
	public void onStatus(int statusCode, String body) {
		// Logs the status code and body only when debug logging is on.
		if (LogUtil.isDebug) {
			LogUtil.e("zenrolia", statusCode + "/" + body);
		}
	}
}
