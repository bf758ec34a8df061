/*
 * Lists the selection entries one page at a time in a pull-to-refresh list that has only pull-up
 * loading enabled. initConditions starts the first request when a network is available and wires
 * the adapter and refresh callbacks. RequestMethod fetches and parses a page on a worker thread,
 * stores it in result and signals the Handler hand. Message 1 means data, 2 means none and 3 means
 * finished. The page number sent is the static About_CurrentPage.currentPage, which rises after
 * each non-empty page and is saved and reset in onPause, then put back in onResume.
 */
package com.zenrolia.android.worker.func.main.fragments;

import android.content.Context;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrolia.android.worker.R;
import com.zenrolia.android.worker.func.main.WinningAuntActivity;
import com.zenrolia.android.worker.func.main.adapter.SelectionFragmentListViewAdapter;
import com.zenrolia.android.worker.inf.conn.HttpResponseListener;
import com.zenrolia.android.worker.inf.conn.PageInfo;
import com.zenrolia.android.worker.inf.conn.QueryResult;
import com.zenrolia.android.worker.inf.conn.ReqProtocol;
import com.zenrolia.android.worker.inf.conn.bodystringtransformer.OrdersQueryResultTransformerDt;
import com.zenrolia.android.worker.inf.data.QueryCondition;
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
 * A fragment listing the selection (评选) entries, loaded page by page.
 * 
 */
public class SelectionFragment extends BaseFragment implements
		AdapterView.OnItemClickListener, AbsListView.OnScrollListener, QueryCondition.ChangedListener,
		 HttpResponseListener {
	// for debug
	private static final String TAG = "SelectionFragment";

	private View view;
     /**
      * Spinner shown until the first request ends; messages 2 and 3 hide it.
      */
     private LinearLayout loading;
     /**
      * Empty-state view, made visible only by message 2.
      */
     private View jfls_zwsj;

     /**
      * Set in safeLoading on the calling thread and cleared by hand for messages 2 and 3, or
      * directly by pull-down; while true, new requests are skipped.
      */
     private boolean isLoading = false;
 	private SelectionFragmentListViewAdapter adapter;

 	// the main activity
 	private WinningAuntActivity mainActivity;

 		private QueryCondition queryCondition;
	 	/**
	 	 * Written by the worker thread and read by hand after message 1; onPullUpToRefresh also
	 	 * reads it to decide whether another page exists.
	 	 */
	 	private QueryResult<Map<String, Object>> result ;
		private PullToRefreshListView jobInfoListView;
		private ListView mListView;
		// custom Toast
		private View toastView;
		private String resultParam;
		/**
		 * Turned false by an empty or missing reply and back to true by a non-empty page; onScroll
		 * only pages while it is true.
		 */
		private boolean       hasMore  = true;
		/**
		 * Only onScroll synchronizes on this object.
		 */
		private Object        lock     = new Object();
		/**
		 * A value of -1 means no page was saved, so onResume leaves the shared counter alone.
		 */
		private int           pausedPage = -1;
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			view = inflater.inflate(R.layout.frg_insurance_history_unfinished,
					container, false);
			toastView = inflater.inflate(R.layout.my_toast, null);
			jobInfoListView = (PullToRefreshListView) view
					.findViewById(R.id.integralListView);
			// Pull-down refresh and scroll loading are off; more pages are fetched only by pulling
			// up.
			jobInfoListView.setDividerHeight(0);
			jfls_zwsj =view.findViewById(R.id.jfls_zwsj);
			loading   =(LinearLayout)view.findViewById(R.id.loading);
			jobInfoListView.setPullLoadEnabled(true);
			jobInfoListView.setPullRefreshEnabled(false);
			jobInfoListView.setScrollLoadEnabled(false);

			// A newly built view starts with nothing saved to restore.
			pausedPage = -1;
			initConditions();

			return view;

		}

		@Override
		public void onPause() {
			super.onPause();
			// 友盟统计
			MobclickAgent.onPageEnd("SelectionFragment");
			MobclickAgent.onPause(getActivity());
			// The page counter is static and shared, so it is saved and reset here, and restored in
			// onResume for the list this fragment keeps.
			pausedPage = About_CurrentPage.currentPage;
			About_CurrentPage.currentPage=0;
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			// initConditions runs from onCreateView, before this callback, so it assigns
			// mainActivity itself for the request thread to use.
			mainActivity = (WinningAuntActivity) getActivity();
		}

		private void initConditions() {
			mainActivity = (WinningAuntActivity) getActivity();
			// When offline, no request is made; the spinner is hidden and a custom toast explains
			// why.
			if (IsConnectNetWork.network(mainActivity) == true) {
				safeLoading("", "正在努力为您查找中...");
			}else{
				loading.setVisibility(View.GONE);
				Toast toast = new Toast(getActivity());
				toast.setView(toastView);
				toast.setGravity(Gravity.CENTER, 0, 0);
				((TextView) toastView.findViewById(R.id.TextViewInfo))
						.setText("网络异常！请检查网络设置");
			 toast.show();
			}
			
			// The worker may build its query before this line runs, which is why mkQueryStringMap
			// also creates a default condition when none exists.
			if (queryCondition == null) {
				queryCondition = QueryCondition.makeDefaultQueryCondition();
			}

			adapter = new SelectionFragmentListViewAdapter(getActivity());
			mListView = jobInfoListView.getRefreshableView();
			mListView.setAdapter(adapter);
			mListView.setOnItemClickListener(this);
			jobInfoListView
			.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

				/**
				 * 当下拉的时候 更新查询条件 重新查询
				 */
				@Override
				public void onPullDownToRefresh(
						PullToRefreshBase<ListView> refreshView) {
					// Clearing the flag, the adapter and the page counter makes the next reply
					// start page 0 and build a new adapter in updateListView.
					isLoading=false;
					adapter=null ;
					About_CurrentPage.currentPage=0;
					safeLoading("", "");
				}

				@Override
				public void onPullUpToRefresh(
						PullToRefreshBase<ListView> refreshView) {
					// Loads again unless the last page index equals pageCount minus 1. Example:
					// pageCount 3 and index 2 stops with a toast, while index 1 loads. With no
					// result yet it always loads.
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
		 * Runs only after message 1, so result is set. An empty list turns off the has-more footer
		 * and resets the condition to defaults.
		 */
		private void setListUpdate() {
			jobInfoListView.onPullDownRefreshComplete();
			jobInfoListView.onPullUpRefreshComplete();
			if (result.getList().size() != 0&&!result.getList().isEmpty()) {
				jobInfoListView.setHasMoreData(true);
			} else {
				LogUtil.e("JobInfoFragment",
						"result.getList()+shujuweikong"+result.getList().toString());
				LogUtil.e("JobInfoFragment", "已经到底了");
				jobInfoListView.setHasMoreData(false);
				// 重置查询条件
				queryCondition = QueryCondition.makeDefaultQueryCondition();
			}
			// The last-updated label shows the current time as month-day hour:minute.
			SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
			String text = mDateFormat.format(new Date(System
					.currentTimeMillis()));

			jobInfoListView.setLastUpdatedLabel(text);

		}

		// request data unless a request is already running
		private void safeLoading(String tiltle, String tip) {
			if (!isLoading) {
				isLoading = true;
				RequestMethod();
			}
		}

		private void RequestMethod() {
			// 创建一个新的线程
			new Thread(new Runnable() {
				@Override
				public void run() {
					// An empty response body is treated like a page with no data and sends message
					// 2.
					resultParam = NetWorkRequestUtils
							.httpGet(
									"https://service.example/wcfayi/appdata.svc/i_g_koubeihaoayi",
									mkQueryStringMap());
					if (!resultParam.equals("")) {
						//获取返回的数据 并进行解析
						try {
							// Empty or missing dataInfo sends message 2. Otherwise the counter
							// rises before message 1. Example: a request sent with page 0 leaves
							// the counter at 1, so the next request asks for page 1.
							result = OrdersQueryResultTransformerDt.getInstance()
									.transform(resultParam);
							if ((result.getDataInfo() == null)
									|| (result.getDataInfo().size() == 0)) {
								hasMore=false;
								hand.sendEmptyMessage(2);
							} else {
								About_CurrentPage.currentPage = About_CurrentPage.currentPage+1;
								hasMore=true;
								hand.sendEmptyMessage(1);
							}
						} catch (Exception e) {
							e.printStackTrace();
							hand.post(new Runnable() {
								@Override
								public void run() {
									jobInfoListView.onPullDownRefreshComplete();
									jobInfoListView.onPullUpRefreshComplete();
									if (getActivity() != null) {
										Toast.makeText(getActivity(), "数据加载失败",
												Toast.LENGTH_SHORT).show();
									}
								}
							});
						}finally{
							// Queued after message 1 or 2 on the same handler, so the list updates
							// before the flag clears.
							hand.sendEmptyMessage(3);
						}
					} else {
						hasMore=false;
						hand.sendEmptyMessage(2);
					}

				}
			}).start();

		}

		/**
		 * With no looper given, the handler binds to the looper of the thread that creates the
		 * fragment, and all list and view changes run there.
		 */
		Handler hand = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:// data loaded
					// The result is ignored if the fragment is no longer attached.
					if (getActivity() != null) {
						updateListView(result);
						setListUpdate();
					}
					break;
				// Shows the empty view, ends both pull gestures and keeps only pull-up loading on.
				case 2:// no data
					isLoading = false;
					loading.setVisibility(View.GONE);
					jfls_zwsj.setVisibility(View.VISIBLE);
					jobInfoListView.setHasMoreData(false);
					jobInfoListView.onPullDownRefreshComplete();
					jobInfoListView.onPullUpRefreshComplete();
					jobInfoListView.setPullRefreshEnabled(false);
					jobInfoListView.setPullLoadEnabled(true);
					break;
				case 3:// request finished
					isLoading = false;
					loading.setVisibility(View.GONE);
					break;
				default:
					break;

				}
			}
		};

		
		/**
		 * With no adapter, which happens after pull-down, a new one is built from this page.
		 * Otherwise the page is appended and the list refreshed; either way the paging returned by
		 * the server is stored.
		 */
		private void updateListView(QueryResult<Map<String, Object>> result) {
			if (adapter == null) {
				adapter = new SelectionFragmentListViewAdapter(getActivity());
				adapter.add(result.getList());
				mListView.setAdapter(adapter);
			} else {
				adapter.add(result.getList());
				adapter.update();
			}
			this.queryCondition.setPageInfo(result.getPageInfo());
			LogUtil.e(
					"result.getPageInfo().getPageSizesssss",
					result.getPageInfo().getPageSize()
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

		// make querying parameters
		private Map<String, String> mkQueryStringMap() {

			Map<String, Object> dataMap = new HashMap<String, Object>();
			if (queryCondition== null) {
				queryCondition = QueryCondition.makeDefaultQueryCondition();
			}
			PageInfo pageInfo = queryCondition.getPageInfo();
			dataMap.put("leixing", "评选");
			// The page number comes from the shared static counter, while the page size comes from
			// the condition's PageInfo.
			dataMap.put("currentPage", About_CurrentPage.currentPage);
			dataMap.put("pageSize", pageInfo.getPageSize());

			ReqProtocol reqProtocol = new ReqProtocol();
			reqProtocol.setVersion("0.1");
			reqProtocol.setSign("sign");
			reqProtocol.setDataType("json");
			reqProtocol.setToken("login_token");
			TelephonyManager tm = (TelephonyManager) mainActivity
					.getSystemService(Context.TELEPHONY_SERVICE);
			// The device id from TelephonyManager is sent as the client id.
			String clientId = tm.getDeviceId();
			reqProtocol.setClientId(clientId);
			reqProtocol.setApiKey("apiKey");
			reqProtocol.setReqId(UUID.randomUUID().toString());
			reqProtocol.setReqTime((new Date()).getTime());

			if (dataMap != null) {
				String data = null;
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

		// in the list
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
		}

		@Override
		public void onResume() {
			super.onResume();
			MobclickAgent.onPageStart("SelectionFragment");
			// 友盟统计
			MobclickAgent.onResume(getActivity());
			// Puts back the page count saved in onPause, so the next pull-up continues where the
			// list stopped.
			if (pausedPage >= 0)
				About_CurrentPage.currentPage = pausedPage;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		// load the next page when scrolled to the end of the list
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			synchronized (lock) {
				// Only reacts when the last row is visible, more data is expected, the list is
				// scrolled past its first row and no request is running.
				if (firstVisibleItem + visibleItemCount == totalItemCount
						&& hasMore == true) { 
					if (firstVisibleItem > 0 && visibleItemCount > 0
							&& totalItemCount > 0 && !isLoading) {
						if (firstVisibleItem + visibleItemCount == totalItemCount) {
							jobInfoListView.setHasMoreData(false);
							PageInfo pageInfo = this.queryCondition.getPageInfo();
							if (pageInfo != null) {
								LogUtil.e(
										"pageInfo.nextPage()",
										pageInfo.nextPage()+"===pageInfo.nextPage()===="
									    + pageInfo.nextPage().getPageIndex());
								// The condition moves to its next page. Whether to fire depends on
								// the arithmetic that follows: with totalCount 35 and index 2, 35
								// - 20 - 10 = 5 fires; with index 3 the result is -5, so it does
								// not.
								this.queryCondition.setPageInfo(pageInfo.nextPage());
								LogUtil.e(
										"TotalCount",
										"TotalCount()=="
												+ this.queryCondition
														.getPageInfo()
														.getTotalCount()
												+ "PageInfo()=="
												+ this.queryCondition
														.getPageInfo()
														.getPageIndex());
								if (queryCondition.getPageInfo().getTotalCount() - queryCondition.getPageInfo().getPageIndex() * 10 - 10 > 0) {
									queryCondition.fireChanged();
								}
							}
						}

					}
				}
			}
		}

		@Override
		public void onConditionChanged(QueryCondition condition) {
		}

		@Override
		public void onStatus(int statusCode, String body) {
			// HTTP status callbacks are only logged.
			LogUtil.e("zenrolia", statusCode + "/" + body);
		}
}
