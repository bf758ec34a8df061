/*
 * Shows the logged-in worker a paged list of interviews with the status "已取消" and loads further
 * pages from a remote endpoint when the user pulls up. initConditions starts the first request and
 * wires up the list. safeLoading lets a request through only when isLoading is false.
 * RequestMethod fetches and parses on a background thread into result, then posts numbered
 * messages to hand, which updates the adapter and the pull-to-refresh widget. The page sent to the
 * server is the shared static About_CurrentPage.currentPage, which goes up after each non-empty
 * page and is kept in savedPage across pause and resume.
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

public class InterviewManagementCancelFragment extends BaseFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener,
		QueryCondition.ChangedListener, HttpResponseListener {
	/**
	 * Also passed as the page name to the analytics page start and end calls in onResume and
	 * onPause.
	 */
	private static final String TAG = "InterviewManagementCancelFragment";
	private PullToRefreshListView jobInfoListView;
	private View view;
	private InterviewManagementListViewAdapter adapter;
	private ListView mListView;
	private ListView integralListView;
	private QueryCondition queryCondition;
	/**
	 * Written by the request thread and read by hand's case 1, so the message is what hands the
	 * parsed page over to the handler's thread.
	 */
	private QueryResult<Map<String, Object>> result;
	private InterviewManagementActivity mainActivity;
	private ProgressBar jfls_progressBar;
	private TextView tv_jfls;
	private View jfls_zwsj;
	private boolean isAttach = false;
	/**
	 * Set by safeLoading and cleared only by hand's cases 2 and 3, so at most one request runs at
	 * a time.
	 */
	private boolean isLoading = false;
	/**
	 * Monitor held for the whole of onScroll.
	 */
	private Object lock = new Object();
	private int redundance = -1;
	private boolean listDataAdditive = false;
	private View toastView;
	private String resultParam;
	private Thread thread;

	private Map<String, Object> tbmap;
	private String dataUrl;
	private MainActivity main;
	private String data;
	/**
	 * Set false when a response is empty or fails, true after a non-empty page; onScroll returns
	 * early while it is false.
	 */
	private boolean hasMore = true;
	/**
	 * -1 means no position is stored, so onResume leaves the shared page counter alone.
	 */
	private int savedPage = -1;

	/**
	 * Created with the no-argument constructor, so it is bound to the looper of the thread that
	 * builds the fragment. Messages: 1 = page parsed, 2 = no data or failure, 3 = request
	 * finished.
	 */
	Handler hand = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 1:
				LogUtil.e("TAG", "======================22222");
				// The request can finish after the fragment is detached; then the page is dropped
				// instead of touching views.
				if (getActivity() != null) {
					updateListView(result);
					setListUpdate();

				}
				break;
			case 2:
				LogUtil.e("TAG", "======================11111");
				isLoading = false;
				// Shows the empty-data view and stops further pull-down refreshes. Pull-up stays
				// enabled, so the user can still retry.
				jfls_zwsj.setVisibility(View.VISIBLE);
				jobInfoListView.setHasMoreData(false);
				jobInfoListView.onPullDownRefreshComplete();
				jobInfoListView.onPullUpRefreshComplete();
				jobInfoListView.setPullRefreshEnabled(false);
				jobInfoListView.setPullLoadEnabled(true);

				break;
			// Sent from the request's finally block, so it follows case 1 or 2 whenever the
			// response was non-empty. Only that order clears isLoading after a successful page.
			case 3:
				isLoading = false;
				jfls_progressBar.setVisibility(View.GONE);
				tv_jfls.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater
				.inflate(R.layout.frg_interview_management, container, false);
		toastView = inflater.inflate(R.layout.my_toast, null);
		jobInfoListView = (PullToRefreshListView) view
				.findViewById(R.id.integralListView);
		jobInfoListView.setDividerHeight(0);
		jfls_progressBar = (ProgressBar) view
				.findViewById(R.id.jfls_progressBar);
		tv_jfls = (TextView) view.findViewById(R.id.tv_jfls);
		jfls_zwsj = view.findViewById(R.id.jfls_zwsj);

		// Pages load only by pulling up. Pull-down refresh and automatic loading on scroll start
		// out disabled.
		jobInfoListView.setPullLoadEnabled(true);
		jobInfoListView.setPullRefreshEnabled(false);
		jobInfoListView.setScrollLoadEnabled(false);

		// Runs in onCreateView, where getActivity() is already set; the request it starts needs
		// mainActivity for the device id.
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
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(getActivity());
		// Leaving the page resets the shared counter to 0; onResume restores this page's position.
		savedPage = About_CurrentPage.currentPage;
		About_CurrentPage.currentPage = 0;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mainActivity = (InterviewManagementActivity) getActivity();

	}

	private void initConditions() {
		mainActivity = (InterviewManagementActivity) getActivity();
		// With no network, no request is sent. The progress views are hidden and a centred custom
		// toast is shown instead.
		if (IsConnectNetWork.network(mainActivity)) {
			safeLoading("抢单",
					"正在努力为您查找中...");

		} else {
			jfls_progressBar.setVisibility(View.GONE);
			tv_jfls.setVisibility(View.GONE);
			Toast toast = new Toast(getActivity());
			toast.setView(toastView);
			toast.setGravity(Gravity.CENTER, 0, 0);
			TextView TextViewInfo = (TextView) toastView
					.findViewById(R.id.TextViewInfo);
			TextViewInfo.setText("网络异常！请检查网络设置");
			toast.show();
		}

		// The request thread may already be running here. mkQueryStringMap creates a default
		// condition itself if this has not yet been assigned.
		if (queryCondition == null) {
			queryCondition = QueryCondition.makeDefaultQueryCondition();
		}

		// Clears any stored position so a fresh view does not restore an old page on the next
		// resume.
		savedPage = -1;
		adapter = new InterviewManagementListViewAdapter(getActivity());
		mListView = jobInfoListView.getRefreshableView();
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(this);
		jobInfoListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// A refresh resets the loading gate, drops the adapter so updateListView
						// builds a new one and the list is replaced, not appended, and restarts
						// from page 0.
						isLoading = false;
						adapter = null;
						About_CurrentPage.currentPage = 0;
						safeLoading("", "");

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Loads again unless the last page has been reached. Example: pageCount 3
						// and pageIndex 2 gives 2 == 3-1, so only the "no more data" toast is
						// shown.
						if (result == null || result.getPageInfo().getPageIndex() != result
								.getPageInfo().getPageCount() - 1) {
							safeLoading("",
									"");
						} else {
							jobInfoListView.onPullUpRefreshComplete();
							Toast.makeText(getActivity(), "没有更多数据了",
									Toast.LENGTH_SHORT).show();
						}

					}

				});

	}

	/**
	 * Runs on the handler's thread after updateListView. It ends both refresh animations and
	 * stamps the label with the current time as month-day hour:minute.
	 */
	private void setListUpdate() {
		jobInfoListView.onPullDownRefreshComplete();
		jobInfoListView.onPullUpRefreshComplete();
		if (result.getList().size() == 0 || result.getList().isEmpty()) {
			LogUtil.e("JobInfoFragment", "result.getList()+shujuweikong"
					+ result.getList().toString());
			LogUtil.e("JobInfoFragment", "已经到底了");
			jobInfoListView.setHasMoreData(false);
			// An empty page resets the condition to its default, which resets the page size used
			// by later requests.
			queryCondition = QueryCondition.makeDefaultQueryCondition();
		} else {

			jobInfoListView.setHasMoreData(true);
		}
		SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
		String text = mDateFormat.format(new Date(System.currentTimeMillis()));
		jobInfoListView.setLastUpdatedLabel(text);
	}

	/**
	 * title and tip are not read. Every call, including the first, only passes the isLoading gate.
	 */
	private void safeLoading(String title, String tip) {

		if (!isLoading) {

			LogUtil.e("isLoading", "33333333333333333333");

			isLoading = true;
			RequestMethod();
			return;
		}
	}

	private void RequestMethod() {
		LogUtil.e("RequestMethod", "RequestMethod---------");
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Blocking network call, so it runs on this new thread and not the UI thread.
				resultParam = NetWorkRequestUtils
						.httpGet("https://api.housekeeping.example/wcfayi/appdata.svc/i_g_mianshiayiliebiao",
								mkQueryStringMap());
				LogUtil.e("resultParam============>", resultParam.toString());

				// An empty body sends only message 2. No message 3 follows, and case 2 clears
				// isLoading by itself.
				if (!resultParam.equals("")) {
					LogUtil.e("!resultParam.equals)======", "!resultParam.equals");
					try {
						LogUtil.e("try)======", "try");
						result = OrdersQueryResultTransformerDt.getInstance().transform(
								resultParam);
						// Returning here still runs the finally block, so message 3 follows
						// message 2.
						if (result.getDataInfo() == null
								|| result.getDataInfo().size() == 0) {
									hasMore = false;

									hand.sendEmptyMessage(2);
									return;
								}

							tbmap = result.getDataInfo().get(0);
							LogUtil.e("tbmap==================", tbmap.toString());
							RespProtocol respProtocol = RespTransformer.getInstance().transform(resultParam);
							data = respProtocol.getData();
							LogUtil.e("获取data==============>", data.toString());
							Intent intent = new Intent();
							LogUtil.e("TAG",
									"=========isEmpty=========" + tbmap.isEmpty());
							// Same test as above, which was already passed, so in practice this
							// reaches the else branch.
							if (result.getDataInfo() == null
									|| result.getDataInfo().size() == 0) {
										hasMore = false;

										hand.sendEmptyMessage(2);
									}
							else {
								// Advances the shared page counter only after a non-empty page.
								// Example: the first load sends page 0, and the next pull-up sends
								// page 1.
								About_CurrentPage.currentPage++;
								hasMore = true;
								hand.sendEmptyMessage(1);
							}

					} catch (Exception e) {
						e.printStackTrace();

						LogUtil.e("RequestMethod",
								"======================");
						hand.sendEmptyMessage(2);
					} finally {
						hand.sendEmptyMessage(3);
					}
				}else {
				hasMore = false;
				hand.sendEmptyMessage(2);
			}
			}
		}).start();
	}

	/**
	 * A null adapter (after a pull-down refresh) means a new adapter showing only this page.
	 * Otherwise the page is appended to the rows already shown.
	 */
	private void updateListView(final QueryResult<Map<String, Object>> result) {

		if (adapter == null) {
			adapter = new InterviewManagementListViewAdapter(getActivity());
			adapter.add(result.getList());
			mListView.setAdapter(adapter);
		} else {
			adapter.add(result.getList());
			adapter.update();
		}
		// Stores the server's paging info so pull-up and onScroll can compare the page index with
		// the page count.
		queryCondition.setPageInfo(result.getPageInfo());
		LogUtil.e(
				"result.getPageInfo().getPageSizesssss",
				result.getPageInfo().getPageSize() + "======");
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
	 * Builds the request parameters: the business fields are serialized to JSON and wrapped in a
	 * ReqProtocol envelope, which is then flattened into query-string pairs.
	 */
	private Map<String, String> mkQueryStringMap() {
		// 收集接口需要的数据查询
		Map<String, Object> dataMap = new HashMap<String, Object>();
		if (queryCondition == null) {
			queryCondition = QueryCondition.makeDefaultQueryCondition();
		}
		PageInfo pageInfo = queryCondition.getPageInfo();
		Session session = Baomu51Application.getInstance().getSession();
		// If the in-memory session is missing, it is restored before the worker's id is read.
		if (session == null) {
			Baomu51Application.getInstance().restoreSession();
			session = Baomu51Application.getInstance().getSession();
		}

		dataMap.put("baomu_id", Integer.valueOf(session.getUser().getProfile().getBh()));
		
		LogUtil.e("currentPage", "====" + pageInfo.getPageIndex());
		dataMap.put("zhuangtai", "已取消");
		// The server page comes from the shared static counter, not from pageInfo's index, which
		// is only logged.
		dataMap.put("currentPage", About_CurrentPage.currentPage);

		LogUtil.e("pageSize", "====" + pageInfo.getPageSize());
		dataMap.put("pageSize", pageInfo.getPageSize());

		// 收集请求协议公共信息
		ReqProtocol reqProtocol = new ReqProtocol();
		reqProtocol.setVersion("0.1");
		reqProtocol.setSign("sign");
		reqProtocol.setDataType("json");
		reqProtocol.setToken("login_token");
		TelephonyManager tm = (TelephonyManager) mainActivity
				.getSystemService(Context.TELEPHONY_SERVICE);
		// getDeviceId needs the phone-state permission at runtime.
		String clientId = tm.getDeviceId();
		reqProtocol.setClientId(clientId);
		reqProtocol.setApiKey("apiKey");
		// A random UUID per call gives each request its own id. reqTime is epoch milliseconds.
		reqProtocol.setReqId(UUID.randomUUID().toString());
		reqProtocol.setReqTime(new Date().getTime());
		if (dataMap != null) {
			String data = null;
			try {
				data = SingletonHolder.OBJECT_MAPPER
						.writeValueAsString(dataMap);
			} catch (IOException e) {
				// On a serialization error, data stays null and the envelope is sent without
				// business data.
				LogUtil.e("zenrolia",
						"query string data encode error", e);
			}
			reqProtocol.setData(data);
		}

		// 将参数转换为Map返回
		return reqProtocol.toRequestMap();
	}

	/**
	 * Acts only when the last row is visible. It advances pageInfo and asks for the next page when
	 * at least one more full page of 10 remains.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		synchronized (lock) {

			if (firstVisibleItem + visibleItemCount == totalItemCount) {
				if (!hasMore)
					return;
				if (firstVisibleItem > 0 && visibleItemCount > 0
						&& totalItemCount > 0 && !isLoading
						&& (firstVisibleItem + visibleItemCount) == totalItemCount) {
					jobInfoListView.setHasMoreData(false);
					PageInfo pageInfo = queryCondition.getPageInfo();
					if (pageInfo != null) {
						LogUtil.e("pageInfo.nextPage()", pageInfo.nextPage()
								+ "===pageInfo.nextPage()===="
								+ pageInfo.nextPage().getPageIndex());
						queryCondition.setPageInfo(pageInfo.nextPage());
						listDataAdditive = true;
						LogUtil.e("TotalCount",
								"TotalCount()=="
										+ queryCondition.getPageInfo()
												.getTotalCount()
										+ "PageInfo()=="
										+ queryCondition.getPageInfo()
												.getPageIndex());
						// Example: totalCount 35 and pageIndex 2 gives 35-20-10=5, so it fires. At
						// pageIndex 3 it gives -5 and does not fire.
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

	/**
	 * Needed by the interface it is registered for in initConditions. Tapping a row does nothing.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(getActivity());
		// Restores the page that onPause stored, so the next pull-up continues from there and does
		// not restart at 0.
		if (savedPage >= 0)
			About_CurrentPage.currentPage = savedPage;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * 检索条件发生变化时触发
	 */
	@Override
	public void onConditionChanged(QueryCondition condition) {

	}

	/**
	 * Logs the status and body only when debug logging is on. Nothing else reacts to them.
	 */
	@Override
	public void onStatus(int statusCode, String body) {
		if (LogUtil.isDebug) {
			LogUtil.e("zenrolia", statusCode + "/" + body);
		}
		
	}
}
