/*
 * Shows a paged list of interview entries for the signed-in worker, loaded over HTTP. onCreateView
 * sets up the pull-to-refresh list and calls initConditions, which starts the first request
 * through safeLoading. RequestMethod then runs the call on a new thread and stores the parsed page
 * in the shared result field. It posts codes to the hand handler, which updates the list and
 * clears the loading flag. The static About_CurrentPage.currentPage chooses which page is
 * requested; the request thread advances it, pull-down resets it, and onPause and onResume save
 * and restore it.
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

public class InterviewManagementAllFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener, QueryCondition.ChangedListener, HttpResponseListener {
	private static final String TAG = "InterviewManagementAllFragment";
	/**
	 * Set to null by pull-down, so updateListView builds a new adapter holding only the fresh
	 * rows.
	 */
	private InterviewManagementListViewAdapter adapter;

	private View view, toastView;
	private ProgressBar jfls_progressBar;
	private PullToRefreshListView jobInfoListView;
	private ListView mListView,integralListView;
	private View jfls_zwsj;
	private QueryCondition queryCondition;
	private String resultParam;
	private QueryResult<Map<String, Object>> result;
	private Map<String, Object> tbmap;
	private String dataUrl;
	private Date jobDate;
	private String data;
	private MainActivity main;
	private boolean isAttach = false;
	private TextView tv_jfls;
	/**
	 * Keeps requests from overlapping: safeLoading sets it, and message 3 or a pull-down clears
	 * it.
	 */
	private boolean isLoading = false;
	private Object lock = new Object();
	private int redundance = -1;
	private boolean listDataAdditive = false;
	/**
	 * Written by the request thread and read by onScroll, which only pages further while it is
	 * true.
	 */
	private boolean hasMore = true;
	private Thread thread;
	private InterviewManagementActivity mainActivity;
	/**
	 * -1 means no page has been saved, so onResume leaves the page counter alone.
	 */
	private int pausedPage = -1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.frg_interview_management, container, false);
		toastView = inflater.inflate(R.layout.my_toast, null);
		jobInfoListView = (PullToRefreshListView) view.findViewById(R.id.integralListView);
		jobInfoListView.setDividerHeight(0);
		jfls_progressBar = (ProgressBar) view.findViewById(R.id.jfls_progressBar);
		tv_jfls = (TextView) view.findViewById(R.id.tv_jfls);
		jfls_zwsj = view.findViewById(R.id.jfls_zwsj);
		// More rows come only from pulling up past the end; pull-down refresh and loading on
		// scroll are turned off here.
		jobInfoListView.setPullLoadEnabled(true);
		jobInfoListView.setPullRefreshEnabled(false);
		jobInfoListView.setScrollLoadEnabled(false);
		// Clears any page saved before this view was created, so the onResume that follows does
		// not restore a stale page.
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
		MobclickAgent.onPageEnd("InterviewManagementAllFragment");
		MobclickAgent.onPause(getActivity());
		// Paging restarts from the first page while the screen is left; the page is restored on return
		pausedPage = About_CurrentPage.currentPage;
		About_CurrentPage.currentPage = 0;
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The cast throws if the fragment is hosted by any other activity type.
		mainActivity = (InterviewManagementActivity) getActivity();
	}

	private void initConditions() {
		// Set here as well because onCreateView, which calls this method, runs before
		// onActivityCreated, and mkQueryStringMap needs the activity for the device id.
		mainActivity = (InterviewManagementActivity) getActivity();
		// When offline, no request starts and result stays null, so a later pull-up retries the
		// first load.
		if (IsConnectNetWork.network(mainActivity)) {
			safeLoading("抢单", "正在努力为您查找中...");
		} else {
			jfls_progressBar.setVisibility(View.GONE);
			tv_jfls.setVisibility(View.GONE);
			Toast toast = new Toast(getActivity());
			toast.setView(toastView);
			toast.setGravity(Gravity.CENTER, 0, 0);
			TextView info = (TextView) toastView.findViewById(R.id.TextViewInfo);
			info.setText("网络异常！请检查网络设置");
			toast.show();
		}

		if (queryCondition == null)
			queryCondition = QueryCondition.makeDefaultQueryCondition();

		// The request above reports through the main-thread handler, which cannot run until this
		// method returns, so this adapter exists when the first page arrives.
		adapter = new InterviewManagementListViewAdapter(getActivity());

		mListView = jobInfoListView.getRefreshableView();

		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(this);
		jobInfoListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

				// Clearing the flag forces a new request even if one is in flight, and resetting
				// the counter asks for page 0 again.
				isLoading = false;
				adapter = null;
				About_CurrentPage.currentPage = 0;
				safeLoading("", "");
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

				if (result == null) {
					safeLoading("", "");
				} else if (result.getPageInfo().getPageIndex() == result.getPageInfo().getPageCount() - 1) {
					jobInfoListView.onPullUpRefreshComplete();
					Toast.makeText(getActivity(), "没有更多数据了", Toast.LENGTH_SHORT).show();
				} else {

					safeLoading("", "");
				}

			}
		});

	}

	private void setListUpdate() {
		jobInfoListView.onPullDownRefreshComplete();
		jobInfoListView.onPullUpRefreshComplete();
		// An empty page marks the list as finished and resets the query condition to its defaults,
		// dropping the stored paging info.
		if (result.getList().size() == 0 || result.getList().isEmpty()) {
			LogUtil.e("JobInfoFragment", "result.getList()+shujuweikong" + result.getList().toString());
			LogUtil.e("JobInfoFragment", "已经到底了");
			jobInfoListView.setHasMoreData(false);
			queryCondition = QueryCondition.makeDefaultQueryCondition();
		} else {
			jobInfoListView.setHasMoreData(true);
		}
		// Stamps the list with the time of this refresh as month-day hour:minute.
		SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
		String text = mDateFormat.format(new Date(System.currentTimeMillis()));
		jobInfoListView.setLastUpdatedLabel(text);

	}

	private void safeLoading(final String title, final String tip) {
		// title and tip do not affect the request; only the flag decides whether one starts.
		if (!isLoading) {
			LogUtil.e("isLoading", "33333333333333333333");
			isLoading = true;
			RequestMethod();
		}
	}

	/**
	 * Runs the HTTP call off the main thread and reports back through the handler: 1 means a page
	 * with rows arrived, 2 means no data, 3 means the request is over. On a non-empty response, 3
	 * is sent from the finally block after 1 or 2. On an empty response, 2 and then 3 are sent.
	 */
	private void RequestMethod() {

		LogUtil.e("RequestMethod", "RequestMethod---------");

		new Thread(new Runnable() {
			@Override
			public void run() {
				// The query map is built on this background thread, so it reads the page counter
				// as it stands when the request starts.
				resultParam = NetWorkRequestUtils.httpGet("https://api.example/wcfayi/appdata.svc/i_g_mianshiayiliebiao",
						mkQueryStringMap());
				LogUtil.e("resultParam============>", resultParam.toString());
				// An empty body is treated as a failed request and reported as no data.
				if (!resultParam.equals("")) {
					LogUtil.e("!resultParam.equals)======", "!resultParam.equals");
					try {
						LogUtil.e("try)======", "try");
						result = OrdersQueryResultTransformerDt.getInstance().transform(resultParam);
						if (0 == result.getDataInfo().size() || null == result.getDataInfo()) {
							hasMore = false;
							hand.sendEmptyMessage(2);
						}
						// Keeps the first row of the page; the body is then parsed a second time
						// as the protocol envelope to read its raw data string.
						tbmap = result.getDataInfo().get(0);
						LogUtil.e("tbmap==================", tbmap.toString());
						RespProtocol resp = RespTransformer.getInstance().transform(resultParam);
						data = resp.getData();
						LogUtil.e("获取data==============>", data.toString());
						Intent i = new Intent();
						LogUtil.e("TAG", ("=========isEmpty=========" + tbmap.isEmpty()));
						if (null != result.getDataInfo() && result.getDataInfo().size() != 0) {
							// Advanced only when rows arrived. With a counter of 0, page 0 is
							// requested and the counter becomes 1, so the next pull-up asks for
							// page 1.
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
						// Any parse or read failure is shown as the empty-data state.
						hand.sendEmptyMessage(2);
					} finally {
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
	 * Appends the page's rows instead of replacing them. It then copies the server's paging info
	 * into queryCondition, which the pull-up check and onScroll read.
	 */
	private void updateListView(QueryResult<Map<String, Object>> result) {
		if (adapter == null) {
			adapter = new InterviewManagementListViewAdapter(getActivity());
			adapter.add(result.getList());
			mListView.setAdapter(adapter);
		} else {
			adapter.add(result.getList());
			adapter.update();
		}

		queryCondition.setPageInfo(result.getPageInfo());

		LogUtil.e("result.getPageInfo().getPageSizesssss", result.getPageInfo().getPageSize() + "======");
		LogUtil.e("queryCondition123456sss", queryCondition.getPageInfo().getCount() + "===getCount()===" + queryCondition.getPageInfo().getPageCount()
				+ "===getPageCount()===" + queryCondition.getPageInfo().getPageIndex() + "===getPageIndex()===" + queryCondition.getPageInfo().getPageSize()
				+ "===getPageSize()===" + queryCondition.getPageInfo().getTotalCount() + "===getTotalCount()===");
	}

	@Override
	public void onClick(View view) {

	}

	private Map<String, String> mkQueryStringMap() {
		Map<String, Object> dataMap = new HashMap<String, Object>();

		if (queryCondition == null)
			queryCondition = QueryCondition.makeDefaultQueryCondition();
		// Only the page size comes from the stored paging info; the page number sent is the static
		// counter.
		PageInfo pageInfo = queryCondition.getPageInfo();
		Session session = Baomu51Application.getInstance().getSession();
		// Restores the session when the application lost it, for example after the process was
		// recreated.
		if (session == null) {
			Baomu51Application.getInstance().restoreSession();
			session = Baomu51Application.getInstance().getSession();
		}
		dataMap.put("baomu_id", Integer.valueOf(session.getUser().getProfile().getBh()));
		LogUtil.e("currentPage", "====" + pageInfo.getPageIndex());
		dataMap.put("zhuangtai", "");
		dataMap.put("currentPage", About_CurrentPage.currentPage);
		LogUtil.e("pageSize", "====" + pageInfo.getPageSize());
		dataMap.put("pageSize", pageInfo.getPageSize());

		ReqProtocol reqProtocol = new ReqProtocol();
		reqProtocol.setVersion("0.1");
		reqProtocol.setSign("sign");
		reqProtocol.setDataType("json");
		reqProtocol.setToken("login_token");
		// The device id becomes the request's client id, which is why mainActivity must already be
		// set.
		TelephonyManager tm = (TelephonyManager) mainActivity.getSystemService(Context.TELEPHONY_SERVICE);
		String device_id = tm.getDeviceId();
		reqProtocol.setClientId(device_id);
		reqProtocol.setApiKey("apiKey");
		reqProtocol.setReqId(UUID.randomUUID().toString());
		reqProtocol.setReqTime(new Date().getTime());
		if (dataMap != null) {
			String data = null;
			try {

				// If JSON encoding fails, data stays null and the request is still sent with null
				// data.
				data = SingletonHolder.OBJECT_MAPPER.writeValueAsString(dataMap);
			} catch (IOException e) {
				LogUtil.e("workerapp", "query string data encode error", e);
			}
			reqProtocol.setData(data);
		}
		// Flattens the protocol fields into the name-value map that httpGet sends as query
		// parameters.
		return reqProtocol.toRequestMap();
	}

	/**
	 * Brings the request thread's results back to the Looper of the thread that constructed the
	 * fragment. For each request, code 1 or 2 arrives before code 3.
	 */
	Handler hand = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				LogUtil.e("TAG", "======================22222");
				// Skips the update when the fragment is no longer attached, since the adapter
				// needs an activity context.
				if (null != getActivity()) {
					updateListView(result);
					setListUpdate();
				}
				break;
			case 2:
				LogUtil.e("TAG", "======================11111");
				// Shows the empty-state view and stops both refresh indicators so the list is not
				// left spinning.
				jfls_zwsj.setVisibility(View.VISIBLE);
				jobInfoListView.setHasMoreData(false);
				jobInfoListView.onPullDownRefreshComplete();
				jobInfoListView.onPullUpRefreshComplete();
				jobInfoListView.setPullRefreshEnabled(false);
				jobInfoListView.setPullLoadEnabled(true);
				break;
			case 3:
				// Clearing the flag here lets the next pull-up or pull-down start a new request.
				isLoading = false;
				jfls_progressBar.setVisibility(View.GONE);
				tv_jfls.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		};
	};



	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		synchronized (lock) {

			// Acts only when the last item is visible; firstVisibleItem > 0 further requires that
			// the list has been scrolled.
			if (firstVisibleItem + visibleItemCount == totalItemCount) {
				if (hasMore == true) {
					if (firstVisibleItem > 0 && visibleItemCount > 0 && totalItemCount > 0) {
						if (!isLoading && firstVisibleItem + visibleItemCount == totalItemCount) {
							jobInfoListView.setHasMoreData(false);
							PageInfo pageInfo = queryCondition.getPageInfo();
							if (pageInfo != null) {
								LogUtil.e("pageInfo.nextPage()", pageInfo.nextPage() + "===pageInfo.nextPage()====" + pageInfo.nextPage().getPageIndex());
								queryCondition.setPageInfo(pageInfo.nextPage());
								listDataAdditive = true;

								LogUtil.e("TotalCount",
										"TotalCount()==" + queryCondition.getPageInfo().getTotalCount() + "PageInfo()==" + queryCondition.getPageInfo().getPageIndex());

								// Only notify when items remain beyond the current page of 10
								if (queryCondition.getPageInfo().getTotalCount() - queryCondition.getPageInfo().getPageIndex() * 10 - 10 > 0) {
									queryCondition.fireChanged();
								}
							}
						}
					}
					// Recorded whenever the end is reached while more data is expected, whether or
					// not a page was requested.
					redundance = firstVisibleItem + totalItemCount;
				}
			}

		}
	}

	@Override
	public void onScrollStateChanged(AbsListView listView, int scrollState) {

	}

	@Override
	public void onConditionChanged(QueryCondition condition) {

	}

	@Override
	public void onStatus(int statusCode, String body) {
		// Responses are logged only in debug builds.
		if (LogUtil.isDebug)
			LogUtil.e("workerapp", statusCode + "/" + body);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("InterviewManagementAllFragment");
		MobclickAgent.onResume(getActivity());
		// Puts back the page saved in onPause, so paging resumes where it stopped before the
		// screen was left.
		if (pausedPage >= 0)
			About_CurrentPage.currentPage = pausedPage;
	}

}
