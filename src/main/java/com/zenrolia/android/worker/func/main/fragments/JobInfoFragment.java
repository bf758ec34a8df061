/*
 * Shows a pull-to-refresh list of orders fetched page by page from a remote service, and opens a
 * detail screen for a tapped row or for an order named in pending push data. Both
 * onActivityCreated and onStart call setDataMethod, which builds the adapter and refresh listeners
 * when the network is up and starts a pull-down refresh. loadRemoteEmployers runs the request on a
 * worker thread, stores the parsed response in the static result field, and sends codes to the
 * Handler: 1 for a non-empty page, 2 for an empty one, and 3 in a finally block. The Handler
 * updates the list and refresh controls from those codes. The page number sent is a static counter
 * that is reset on pull-down and advanced on each non-empty page.
 */
package com.zenrolia.android.worker.func.main.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrolia.android.worker.R;
import com.zenrolia.android.worker.func.main.MainActivity;
import com.zenrolia.android.worker.func.main.MenuRecordActivity;
import com.zenrolia.android.worker.func.main.OrdersDetailActivity;
import com.zenrolia.android.worker.func.main.adapter.OrdersListViewAdapter;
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

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class JobInfoFragment extends Fragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, AbsListView.OnScrollListener,
		QueryCondition.ChangedListener, HttpResponseListener {

	private static final String TAG = "JobInfoFragment";
	/**
	 * Static, so it is shared by every instance; written by the loader thread and read by the
	 * Handler and the pull-up listener, which both expect a response to have arrived first.
	 */
	public static QueryResult<Map<String, Object>> result;
	private View view;
	private MainActivity mainActivity;
	private PullToRefreshListView jobInfoListView;
	private String[] customs;
	private Date jobDate;
	/**
	 * Set true when a request starts and cleared by message 3 or a pull-down; onScroll will not
	 * page forward while it is true.
	 */
	private boolean isLoading = false;
	private String dataUrl;
	/**
	 * Guards the body of onScroll so that only one scroll callback at a time can change the paging
	 * state.
	 */
	private Object lock = new Object();
	private int redundance = -1;
	private OrdersListViewAdapter adapter;
	private QueryCondition queryCondition;
	private ListView mListView;
	private LinearLayout no_ll;
	private View toastView;
	private LinearLayout loading;
	private boolean listDataAdditive = false;
	/**
	 * Written by the loader thread: false after an empty page and true after a non-empty one;
	 * onScroll pages only while it is true.
	 */
	private boolean hasMore = true;
	private boolean isAttach = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.frg_job_info, container, false);
		// Inflated once and reused by every network-error toast in this class; each use overwrites
		// its TextViewInfo text.
		toastView = inflater.inflate(R.layout.my_toast, null);

		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		isAttach = true;
		super.onAttach(activity);
		LogUtil.e("onAttach", "onAttach");

	}

	@Override
	public void onDetach() {
		super.onDetach();
		LogUtil.e("onDetach", "onDetach");
	}

	@Override
	public void onStart() {
		super.onStart();
		LogUtil.e("onStart", "onStart");
		// On first display this runs right after onActivityCreated has already called
		// setDataMethod, so setup and refresh happen twice; when the fragment returns later it
		// reloads once.
		setDataMethod();
	}

	/**
	 * Needs loading and jobInfoListView, which are assigned in onActivityCreated, so it must not
	 * run before that method; offline it ends any refresh in progress and shows the centered
	 * network-error toast.
	 */
	private void setDataMethod() {
		if (IsConnectNetWork.network(getActivity())) {
			initConditions();
		} else {
			loading.setVisibility(View.GONE);
			jobInfoListView.onPullDownRefreshComplete();
			jobInfoListView.onPullUpRefreshComplete();
			Toast toast = new Toast(getActivity());
			toast.setView(toastView);
			toast.setGravity(Gravity.CENTER | Gravity.CENTER, 0, 0);
			TextView text = (TextView) toastView.findViewById(R.id.TextViewInfo);
			text.setText("网络异常！请检查网络设置");
			toast.show();

		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.e("onCreate", "onCreate");
	}

	@Override
	public void onStop() {
		super.onStop();
		LogUtil.e("onStop", "onStop");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtil.e("onDestroy", "onDestroy");

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		LogUtil.e("onDestroyView", "onDestroyView");
	}

	@Override
	public void onResume() {
		super.onResume();
		LogUtil.e("onResume", "onResume");
		MobclickAgent.onPageStart("JobInfoFragment");
		MobclickAgent.onResume(getActivity());
	}

	@Override
	public void onPause() {
		super.onPause();
		LogUtil.e("onPause", "onPause");
		MobclickAgent.onPageEnd("JobInfoFragment");
		MobclickAgent.onPause(getActivity());
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mainActivity = (MainActivity) getActivity();
		jobInfoListView = (PullToRefreshListView) view
				.findViewById(R.id.jobInfoListView);
		loading = (LinearLayout) view.findViewById(R.id.loading);
		no_ll = (LinearLayout) view.findViewById(R.id.no_ll);
		view.findViewById(R.id.menuRecord).setOnClickListener(this);
		setDataMethod();
		LogUtil.e("onActivityCreated", "onActivityCreated");

	}

	/**
	 * Keeps an existing queryCondition but always installs a fresh, empty adapter, so earlier rows
	 * are dropped before the refresh reloads them.
	 */
	private void initConditions() {
		mainActivity = (MainActivity) getActivity();
		if (queryCondition == null) {
			queryCondition = QueryCondition.makeDefaultQueryCondition();
		}
		// This adapter is replaced again if a pull-down sets adapter to null, because
		// updateListView then builds a new one.
		adapter = new OrdersListViewAdapter(getActivity());
		mListView = jobInfoListView.getRefreshableView();
		mListView.setDividerHeight(0);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(this);
		jobInfoListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						if (IsConnectNetWork.network(getActivity())) {
							isLoading = false;
							// Clearing the adapter makes updateListView build a new one and set it
							// on the list, so page 0 replaces the old rows instead of being
							// appended to them.
							adapter = null;
							// Resets the shared page counter so the request built by
							// mkQueryStringMap asks for the first page.
							About_CurrentPage.qd_currentPage = 0;
							loadRemoteEmployers();
						} else {
							loading.setVisibility(View.GONE);
							jobInfoListView.onPullDownRefreshComplete();
							jobInfoListView.onPullUpRefreshComplete();
							Toast toast = new Toast(getActivity());
							toast.setView(toastView);
							toast.setGravity(Gravity.CENTER | Gravity.CENTER, 0, 0);
							TextView text = (TextView) toastView.findViewById(R.id.TextViewInfo);
							text.setText("网络异常！请检查网络设置");
							toast.show();

						}

					}

					@SuppressWarnings({ "javadoc", "synthetic-access" })
					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Loads only when the last response was not its final page: with pageCount
						// 3, indexes 0 and 1 load more, while index 2 ends the pull and shows a
						// no-more-data toast.
						if (result.getPageInfo().getPageIndex() != result.getPageInfo().getPageCount()-1) {
							if (IsConnectNetWork.network(getActivity())) {
								loadRemoteEmployers();
							} else {
								loading.setVisibility(View.GONE);
								jobInfoListView.onPullDownRefreshComplete();
								jobInfoListView.onPullUpRefreshComplete();
								Toast toast = new Toast(getActivity());
								toast.setView(toastView);
								toast.setGravity(Gravity.CENTER | Gravity.CENTER, 0,
										0);
								TextView text = (TextView) toastView
										.findViewById(R.id.TextViewInfo);
								text.setText("网络异常！请检查网络设置");
								toast.show();

							}
						} else {
							jobInfoListView.onPullUpRefreshComplete();
							Toast.makeText(getActivity(), "没有更多数据了",
									Toast.LENGTH_SHORT).show();
						}
					}

				});
		// No request is made directly here; the first page load is left to the refresh started by
		// this call and the listener registered above.
		jobInfoListView.doPullRefreshing(true, 100);

	}

	/**
	 * The no-argument Handler binds to the looper of the thread that creates the fragment; the
	 * loader thread relies on it so that its results update views off the worker thread.
	 */
	Handler hand = new Handler() {
		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// Skipped when the fragment has no activity, because building an adapter and
				// starting an activity both need one.
				if (getActivity() != null) {
					updateListView(result);
					setListUpdate();
					// 从状态栏跳过来的数据
					String custom = Baomu51Application.getInstance()
							.getUmengPush();
					// 清空状态栏数据
					Baomu51Application.getInstance().setUmengPush(null);
					// Push data is split on ';'. A first field of "1" followed by a second field means
					// that field is an order ID to open. The push value was cleared above, so it is handled only
					// once.
					if (custom != null && !custom.isEmpty()) {
						LogUtil.e("eeee", "=========aaaaaaaaaaaaaaa");
						customs = custom.split(";");
						if ("1".equals(customs[0]) && customs.length > 1) {
							// Searches only the rows of the page just loaded. The ID is formatted
							// with DecimalFormat("0"), so a Double 1234.0 becomes "1234" and
							// matches push data "1;1234".
							for (Map<String, Object> map : result.getList()) {
								LogUtil.e(
										"ID2",
										"==============="
												+ new DecimalFormat("0")
														.format((Double) map
																.get("ID")));
								String id = ((Double) map.get("ID")) == null ? null
										: new DecimalFormat("0")
												.format((Double) map.get("ID"));
								if (id.equals(customs[1])) {
									Intent intent = new Intent(mainActivity,
											OrdersDetailActivity.class);
									try {
										intent.putExtra(
												"employer",
												SingletonHolder.OBJECT_MAPPER
														.writeValueAsString(map));
									} catch (IOException e) {
										LogUtil.e("zenrolia", e.getMessage(), e);
									}
									startActivity(intent);
								}
							}

						}

					}

				}
				break;
			// Handles an empty page. When it is the first page (index 0), the empty view is shown
			// and both pull directions are disabled; otherwise both pulls end and are re-enabled.
			case 2:
				jobInfoListView.setHasMoreData(false);
				if ((result.getList() == null || result.getList().size() == 0)
						&& result.getPageInfo().getPageIndex() == 0) {
					no_ll.setVisibility(View.VISIBLE);
					jobInfoListView.setPullRefreshEnabled(false);
					jobInfoListView.setPullLoadEnabled(false);
					jobInfoListView.onPullDownRefreshComplete();
				} else {
					jobInfoListView.onPullDownRefreshComplete();
					jobInfoListView.onPullUpRefreshComplete();
					jobInfoListView.setPullRefreshEnabled(true);
					jobInfoListView.setPullLoadEnabled(true);
				}

				break;
			// Sent from the finally block, so it runs after success, an empty page, a non-zero
			// status or an exception, and clears the loading state each time.
			case 3:
				if (mainActivity != null) {
					mainActivity.dismissLoading();
				}
				isLoading = false;
				loading.setVisibility(View.GONE);
				jobInfoListView.onPullDownRefreshComplete();
				jobInfoListView.onPullUpRefreshComplete();
				// The empty view is hidden and pulling re-enabled only when the adapter holds
				// rows, so a first-page empty state set by message 2 stays in place.
				if (adapter != null && adapter.getCount() > 0) {
					no_ll.setVisibility(View.INVISIBLE);
					jobInfoListView.setPullLoadEnabled(true);
					jobInfoListView.setPullRefreshEnabled(true);
				}
				break;

			}
		}
	};

	/**
	 * Ends both refresh animations, sets the has-more flag from the size of the latest page, and
	 * stamps the last-updated label with the current month, day, hour and minute.
	 */
	private void setListUpdate() {
		jobInfoListView.onPullDownRefreshComplete();
		jobInfoListView.onPullUpRefreshComplete();
		if (result.getList().size() == 0 || result.getList().isEmpty()) {
			LogUtil.e("JobInfoFragment", "result.getList()+shujuweikong"
					+ result.getList().toString());
			LogUtil.e("JobInfoFragment", "已经到底了");
			jobInfoListView.setHasMoreData(false);
			Toast.makeText(getActivity(), "已经到底啦。。", Toast.LENGTH_SHORT).show();
		} else {
			jobInfoListView.setHasMoreData(true);
		}
		SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
		String text = mDateFormat.format(new Date(System.currentTimeMillis()));
		jobInfoListView.setLastUpdatedLabel(text);
	}

	/**
	 * The request, including mkQueryStringMap, runs on a new thread. The parsed response is
	 * published through the static result field before any Handler message that reads it.
	 */
	private void loadRemoteEmployers() {
		dataUrl = "https://www.service.example/wcfayi/appdata.svc/i_g_qiangdanliebao";
		isLoading = true;
		Thread thread = new Thread(new Runnable() {

			@SuppressWarnings("synthetic-access")
			@Override
			public void run() {
				try {
					result = JsonLoader.getLoader(dataUrl, mkQueryStringMap(),
							mainActivity).transform(
							OrdersQueryResultTransformer.getInstance());
					// A status of 0 is treated as success; any other status posts a toast with the
					// server's message to the Handler's thread, and no list update follows.
					if (result.getStatus() == 0) {
						if (result.getList() == null
								|| result.getList().isEmpty()) {
							hasMore = false;
							hand.sendEmptyMessage(2);
						} else {
							// The counter advances only after a non-empty page, so the next
							// request asks for the following page, while an empty page leaves it
							// unchanged.
							About_CurrentPage.qd_currentPage++;
							hasMore = true;
							hand.sendEmptyMessage(1);
						}
					} else {
						hand.post(new Runnable() {
							public void run() {
								Toast.makeText(getActivity(),
										result.getMessage(), Toast.LENGTH_SHORT)
										.show();
							}
						});
					}
				} catch (Exception e) {
					LogUtil.e("IO_EXCEPTION", "loading " + dataUrl, e);
					mainActivity.showNetworkErrorToast();
					// The finally block still runs after this return, so message 3 is sent even
					// when the load fails.
					return;
				} finally {
					hand.sendEmptyMessage(3);
				}
			}

		});
		thread.start();
	}

	/**
	 * Adds the page's rows to a new adapter when a pull-down has cleared it, or appends them to
	 * the current one. It then copies the response's PageInfo into queryCondition, where onScroll
	 * reads it to work out the next page.
	 */
	private void updateListView(QueryResult<Map<String, Object>> result) {
		if (adapter == null) {
			adapter = new OrdersListViewAdapter(getActivity());
			adapter.add(result.getList());
			mListView.setAdapter(adapter);
		} else {
			adapter.add(result.getList());
			adapter.update();

		}
		queryCondition.setPageInfo(result.getPageInfo());
		LogUtil.e("result.getPageInfo().getPageSizesssss", result
				.getPageInfo().getPageSize()
				+ "======");
		LogUtil.e(
				"queryCondition123456sss",
				queryCondition.getPageInfo().getCount()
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
	 * Builds the JSON payload from the profile's Bh, the recent cities, the shared page counter
	 * and the condition's page size. It wraps the payload in a ReqProtocol envelope with fixed
	 * version, sign, token and apiKey values, the device ID, a random UUID request ID and the
	 * current time in milliseconds, and returns the envelope's request map.
	 */
	private Map<String, String> mkQueryStringMap() {

		Map<String, Object> dataMap = new HashMap<String, Object>();
		if (queryCondition == null) {
			queryCondition = QueryCondition.makeDefaultQueryCondition();
		}
		PageInfo pageInfo = queryCondition.getPageInfo();
		Session session = Baomu51Application.getInstance().getSession();
		// When no session is held, it is restored before the user profile is read.
		if (session == null) {
			Baomu51Application.getInstance().restoreSession();
			session = Baomu51Application.getInstance().getSession();
		}
		dataMap.put("baomu_id", Integer.valueOf(session.getUser().getProfile().getBh()));
		dataMap.put("chengshi", Baomu51Application.getInstance()
				.getRecentVisitCitys());
		LogUtil.e(
				"TAG",
				"=========getRecentVisitCitys========"
						+ Baomu51Application.getInstance()
								.getRecentVisitCitys());
		dataMap.put("currentPage", About_CurrentPage.qd_currentPage);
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
		reqProtocol.setReqId(java.util.UUID.randomUUID().toString());
		reqProtocol.setReqTime(new Date().getTime());

		if (dataMap != null) {
			String data = null;
			try {
				data = SingletonHolder.OBJECT_MAPPER
						.writeValueAsString(dataMap);
			} catch (IOException e) {
				// On an encoding failure data stays null, and the envelope is still returned with
				// null data.
				LogUtil.e("zenrolia", "query string data encode error", e);
			}
			reqProtocol.setData(data);
		}

		return reqProtocol.toRequestMap();
	}

	/**
	 * @see android.widget.AbsListView.OnScrollListener#onScrollStateChanged(android.widget.AbsListView,
	 *      int)
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	/**
	 * @see android.widget.AbsListView.OnScrollListener#onScroll(android.widget.AbsListView,
	 *      int, int, int)
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Acts only when the last row is visible, more data is expected, no load is running and
		// the list is not at its top row; it then moves queryCondition to the next page.
		synchronized (lock) {
			if ((firstVisibleItem + visibleItemCount == totalItemCount)
					&& hasMore) {
				if (firstVisibleItem > 0
						&& visibleItemCount > 0
						&& totalItemCount > 0
						&& isLoading == false
						&& (firstVisibleItem + visibleItemCount == totalItemCount)) {
					jobInfoListView.setHasMoreData(false);
					PageInfo pageInfo = queryCondition.getPageInfo();
					if (pageInfo != null) {
						LogUtil.e("pageInfo.nextPage()", pageInfo.nextPage()
								+ "===pageInfo.nextPage()====" + pageInfo.nextPage().getPageIndex());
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
						// Assumes 10 rows per page. With TotalCount 35, a next pageIndex of 2
						// gives 35-20-10=5 and fires a change, while a pageIndex of 3 gives -5 and
						// does not. This fragment's own onConditionChanged does nothing.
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
	public void onConditionChanged(QueryCondition condition) {

	}

	/**
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView,
	 *      android.view.View, int, long)
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		MobclickAgent.onEvent(getActivity(), "JobInfoFragment1");
		// The tapped row's map is serialized to JSON under the "employer" extra; if serialization
		// fails, the detail screen still opens without that extra.
		if (IsConnectNetWork.network(getActivity())) {
			@SuppressWarnings("unchecked")
			Map<String, Object> item = (Map<String, Object>) adapter
					.getItem(position);
			Intent intent = new Intent(mainActivity, OrdersDetailActivity.class);
			try {
				intent.putExtra("employer", SingletonHolder.OBJECT_MAPPER
						.writeValueAsString(item));
			} catch (IOException e) {
				LogUtil.e("zenrolia", e.getMessage(), e);
			}
			startActivity(intent);
		} else {
			loading.setVisibility(View.GONE);
			jobInfoListView.onPullDownRefreshComplete();
			Toast toast = new Toast(getActivity());
			toast.setView(toastView);
			toast.setGravity(Gravity.CENTER | Gravity.CENTER, 0, 0);
			TextView text = (TextView) toastView.findViewById(R.id.TextViewInfo);
			text.setText("网络异常！请检查网络设置");
			toast.show();

		}

	}

	@Override
	public void onClick(View v) {
		MobclickAgent.onEvent(getActivity(), "JobInfoFragment2");
		switch (v.getId()) {
		case R.id.menuRecord:
			// The record screen opens only once queryCondition exists, which happens after
			// initConditions or a request has run.
			if (queryCondition != null) {
				startActivity(new Intent(getActivity(), MenuRecordActivity.class));
			}
			break;
		}

	}

	@Override
	public void onStatus(int statusCode, String body) {
		// Status code and body are logged only when debug logging is on.
		if (LogUtil.isDebug) {
			LogUtil.e("zenrolia", statusCode + "/" + body);
		}

	}

}
