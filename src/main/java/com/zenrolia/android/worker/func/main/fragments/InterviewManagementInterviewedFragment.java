/*
 * Shows a pull-to-refresh list of the signed-in worker's entries with the status value "待面试",
 * fetched one page at a time. onCreateView finds the views and calls initConditions, which starts
 * the first request, binds the adapter and installs the refresh listener. safeLoading lets only
 * one request run at a time; RequestMethod does the HTTP GET on a new thread, parses the body into
 * result, and posts codes to the Handler. On the Handler's thread, code 1 appends rows, code 2
 * shows the empty view and code 3 clears the loading state. The page number sent is the static
 * About_CurrentPage.currentPage, raised after each page with rows and reset on pull-down and
 * onPause.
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

/**
 * result, resultParam, tbmap, data and hasMore are written by the request thread, and the Handler
 * reads result afterwards, so work on them spans both threads.
 */
public class InterviewManagementInterviewedFragment extends BaseFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener,
		QueryCondition.ChangedListener, HttpResponseListener  {

	private static final String TAG = "InterviewManagementInterInterviewedFragment";
	
	/**
	 * Only the body of onScroll synchronizes on this object.
	 */
	private Object lock = new Object();

	private View view;
	private boolean isAttach = false;
	private QueryCondition queryCondition;



	// 上次Scroll的时候在底端的距离
	private int redundance = -1;
	private InterviewManagementActivity mainActivity;
	private ListView mListView;
	private InterviewManagementListViewAdapter adapter;
	private boolean listDataAdditive = false;

	/**
	 * Latest parsed page, replaced on every successful parse and read by the Handler and by the
	 * pull-up check.
	 */
	private QueryResult<Map<String, Object>> result;
	private ListView integralListView;

	private ProgressBar jfls_progressBar;
	private TextView tv_jfls;
	private View jfls_zwsj;

	private View toastView;
	private String resultParam;


	private String data;
	private Map<String, Object> tbmap;
	private PullToRefreshListView jobInfoListView;
	private String dataUrl;
	private Thread thread;
	private MainActivity main;

	private Date jobDate;
	/**
	 * Set by safeLoading and cleared by Handler code 3 or by a pull-down, so at most one request
	 * thread is started through safeLoading at a time.
	 */
	private boolean isLoading = false;

	// 判断是否有數據
	private boolean hasMore = true;

	/**
	 * A no-argument Handler binds to the looper of the thread that creates the fragment, so the
	 * view changes below run there and not on the request thread.
	 */
	Handler hand = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 1 means a page with rows arrived, 2 means no rows or an empty response, 3 clears the
			// loading indicators once a request finishes.
			switch (msg.what) {// 这里判断哪个Thread传递过来的值，根据情况加入不同的逻辑
			case 1:
				LogUtil.e("TAG","======================22222");
				// When the fragment has no activity, the adapter and list updates are skipped.
				if (getActivity()== null) {
					
				}else{
					updateListView(result);
					setListUpdate();
				}
				
				break;
			case 2:

				LogUtil.e("TAG","======================11111");
				// Shows the no-data placeholder, stops both refresh animations and leaves only
				// pull-up loading enabled.
				jfls_zwsj.setVisibility(View.VISIBLE);
				jobInfoListView.setHasMoreData(false);
				jobInfoListView.onPullDownRefreshComplete();
				jobInfoListView.onPullUpRefreshComplete();
				jobInfoListView.setPullRefreshEnabled(false);
				jobInfoListView.setPullLoadEnabled(true);

				break;
			case 3:
				isLoading = false;
				jfls_progressBar.setVisibility(View.GONE);
				tv_jfls.setVisibility(View.GONE);
				jobInfoListView.onPullDownRefreshComplete();
				jobInfoListView.onPullUpRefreshComplete();
				break;
			default:
				break;
			}
		};
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.frg_interview_management, container, false);

		// Inflated once with no parent and reused as the body of the custom offline toast in
		// initConditions.
		toastView = inflater.inflate(R.layout.my_toast, null);
		jobInfoListView = (PullToRefreshListView) view.findViewById(R.id.integralListView);
		jobInfoListView.setDividerHeight(0);
		jfls_progressBar = (ProgressBar) view.findViewById(R.id.jfls_progressBar);
		tv_jfls = (TextView) view.findViewById(R.id.tv_jfls);
		jfls_zwsj = view.findViewById(R.id.jfls_zwsj);

		jobInfoListView.setPullLoadEnabled(true);// 设置上拉加载
		jobInfoListView.setPullRefreshEnabled(false);// 设置下拉刷新
		jobInfoListView.setScrollLoadEnabled(false);// 设置滚动加载

		// Must run after the views above are found, because it hides the progress views and wires
		// the inner list.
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
		MobclickAgent.onPageEnd("InterviewManagementInterInterviewedFragment"); // 统计页面
		MobclickAgent.onPause(getActivity());
		// Reset the shared page counter and the adapter so the next fetch after returning starts
		// from the first page and rebuilds the list.
		About_CurrentPage.currentPage = 0;
		adapter = null;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The cast throws ClassCastException if the host activity is of another type.
		mainActivity = (InterviewManagementActivity) getActivity();
	}

	private void initConditions() {
		// Read here as well, because onCreateView, which calls this method, runs before
		// onActivityCreated sets the field.
		mainActivity = (InterviewManagementActivity) getActivity();
		// 点击待安排预约后刷新页面Request
		if (IsConnectNetWork.network(mainActivity)) {
			// The request thread starts before queryCondition is set below; mkQueryStringMap
			// creates a default condition itself when it finds none.
			safeLoading("抢单", "正在努力为您查找中...");

		} else {
			// Offline: no request is made, the spinner and its text are hidden and the custom
			// toast view carries the message.
			jfls_progressBar.setVisibility(View.GONE);
			tv_jfls.setVisibility(View.GONE);
			Toast toast = new Toast(getActivity());
			toast.setView(toastView);
			toast.setGravity(Gravity.CENTER, 0, 0);
			TextView txt = (TextView) toastView.findViewById(R.id.TextViewInfo);
			txt.setText("网络异常！请检查网络设置");
			toast.show();
		}

		// An existing condition is kept when the view is created again, so its paging info
		// survives.
		if (queryCondition == null) {
			queryCondition = QueryCondition.makeDefaultQueryCondition();
		}

		// 绑定Adapter
		adapter = new InterviewManagementListViewAdapter(getActivity());

		// The adapter and click listener go on the inner ListView that the pull-to-refresh wrapper
		// hosts.
		mListView = jobInfoListView.getRefreshableView();
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(this);

		jobInfoListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// isLoading is cleared first so safeLoading is not blocked by a request
						// still running, and adapter is nulled so updateListView builds a new list
						// from the first page.
						isLoading = false;
						// 清空信息列表
						adapter = null;
						About_CurrentPage.currentPage = 0;
						safeLoading("", "");
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {

						// Load when there is no result yet or while the last result is not on the
						// final page. For example, pageCount 3 means the last index is 2.
						if (result == null || result.getPageInfo().getPageIndex() != result
								.getPageInfo().getPageCount() - 1) {
							safeLoading("", "");// 上拉加载Request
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
		// 数据返回检查
		if (result.getList().size() == 0 || result.getList().isEmpty()) {
			LogUtil.e("JobInfoFragment",
					"result.getList()+shujuweikong"
							+ result.getList().toString());
			LogUtil.e("JobInfoFragment", "已经到底了");
			jobInfoListView.setHasMoreData(false);
			queryCondition = QueryCondition.makeDefaultQueryCondition();

		} else {
			jobInfoListView.setHasMoreData(true);
		}

		// The last-updated label shows month-day and hour:minute of the moment the page arrived.
		SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
		String text = mDateFormat.format(new Date(System.currentTimeMillis()));

		jobInfoListView.setLastUpdatedLabel(text);
	}


	/**
	 * 安全刷新数据
	 * 
	 * @param title
	 * @param tip
	 */
	private void safeLoading(String title, String tip) {
		// A call while a request is running does nothing.
		if (!isLoading) {
			isLoading = true;
			LogUtil.e("isLoading", "33333333333333333333");
			RequestMethod();
		}
	}

	private void RequestMethod() {
		LogUtil.e("RequestMethod", "RequestMethod---------");
		// Each accepted call starts a new thread, so the network call stays off the thread that
		// owns the views.
		new Thread(new Runnable() {

			@Override
			public void run() {
				 resultParam = NetWorkRequestUtils.httpGet(
						"https://www.service.example/wcfayi/appdata.svc/i_g_mianshiayiliebiao", mkQueryStringMap());
				LogUtil.e("resultParam============>", resultParam.toString());

				// An empty body skips parsing and sends codes 2 and 3 directly.
				if (!resultParam.equals("")) {
					LogUtil.e("!resultParam.equals)======", "!resultParam.equals"
							);
					try {
						LogUtil.e("try)======", "try");
						// A parse failure jumps to the catch, so neither code 1 nor code 2 is sent
						// from the checks below.
						result = OrdersQueryResultTransformerDt.getInstance()
								.transform(resultParam);
						// Sending code 2 here does not stop the method; the code below still runs.
						if (result.getDataInfo() == null
								|| result.getDataInfo().size() == 0) {
							hasMore = false;
							hand.sendEmptyMessage(2);
						}

						// With no rows this lookup throws, so control reaches the catch and only
						// code 3 follows the code 2 sent above.
						tbmap = result.getDataInfo().get(0);

						LogUtil.e("tbmap==================", tbmap.toString());
						// The same body is parsed a second time as the response envelope to read
						// its data field.
						RespProtocol prot = RespTransformer.getInstance().transform(resultParam);

						data = prot.getData();
						LogUtil.e("获取data==============>", data.toString());

						Intent it = new Intent();

						LogUtil.e("TAG","=========isEmpty========="+tbmap.isEmpty());

						if (result.getDataInfo() == null
								|| result.getDataInfo().size() == 0) {

							hasMore = false;
							hand.sendEmptyMessage(2);

						} else {
							// The counter is advanced only for a page with rows; for example the
							// first request sends 0 and, once it returns rows, the next pull-up
							// sends 1.
							About_CurrentPage.currentPage += 1;
							hasMore = true;
							hand.sendEmptyMessage(1);

						}

					} catch (Exception e) {
						e.printStackTrace();
						LogUtil.e("RequestMethod", "======================");

					} finally {
						// Always sent after message 1 or 2 once a non-empty body was parsed, so
						// the spinner is hidden whatever the outcome. An empty body skips this
						// branch and sends message 2 and then message 3.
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
	 * A null adapter, after a pull-down or onPause, means start over: a new adapter is filled and
	 * attached; otherwise the rows are appended and the adapter refreshed.
	 */
	private void updateListView(QueryResult<Map<String, Object>> result) {

		if (adapter == null) {
			adapter = new InterviewManagementListViewAdapter(getActivity());
			adapter.add(result.getList());
			mListView.setAdapter(adapter);
		} else {
			adapter.add(result.getList());
			adapter.update();// 重复加载
		}

		// The server's paging info is copied into the condition so the pull-up check and onScroll
		// read the index and count of the page just loaded.
		queryCondition.setPageInfo(result.getPageInfo());
		LogUtil.e("result.getPageInfo().getPageSizesssss", result
				.getPageInfo().getPageSize()
				+ "======");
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

	//点击待安排预约后刷新页面Request和下拉刷新页面Request
	private Map<String, String> mkQueryStringMap() {
		// 请求 basic data set 的字符串负荷
		Map<String, Object> dataMap = new HashMap<String, Object>();
		if (queryCondition == null) {
			queryCondition = QueryCondition.makeDefaultQueryCondition();
		}

		PageInfo pageInfo = queryCondition.getPageInfo();
		// When no session is held, one restore is attempted before the user profile is read.
		Session session = Baomu51Application.getInstance().getSession();
		if (session == null) {
			Baomu51Application.getInstance().restoreSession();
			session = Baomu51Application.getInstance().getSession();
		}
		// Integer.valueOf throws NumberFormatException when the profile number is not numeric.
		int bh = Integer.valueOf(session.getUser().getProfile().getBh());

		dataMap.put("baomu_id", bh);
		LogUtil.e("currentPage", "====" + pageInfo.getPageIndex());
		dataMap.put("zhuangtai", "待面试");
		// The page index comes from the static counter, not from pageInfo; pageInfo supplies only
		// the page size.
		dataMap.put("currentPage", About_CurrentPage.currentPage);

		LogUtil.e("pageSize", "====" + pageInfo.getPageSize());
		dataMap.put("pageSize", pageInfo.getPageSize());

		// 返回请求map
		ReqProtocol reqProtocol = new ReqProtocol();
		// The envelope fields below are fixed values sent with every request.
		reqProtocol.setVersion("0.1");
		reqProtocol.setSign("sign");
		reqProtocol.setDataType("json");
		reqProtocol.setToken("login_token");

		TelephonyManager tm = (TelephonyManager) mainActivity
				.getSystemService(Context.TELEPHONY_SERVICE);
		// TelephonyManager.getDeviceId requires the READ_PHONE_STATE permission.
		String clientId = tm.getDeviceId();

		reqProtocol.setClientId(clientId);

		reqProtocol.setApiKey("apiKey");
		// A new UUID gives each request its own id.
		reqProtocol.setReqId(UUID.randomUUID().toString());
		reqProtocol.setReqTime(new Date().getTime());

		// 请求数据
		if (dataMap != null) {
			String data = null;
			try {
				// The query fields are JSON-encoded into the envelope's data field; on an encoding
				// error data stays null and is set as null.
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
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
	}

	@Override
	public void onStatus(int statusCode, String body) {
		// Status and body are logged only when debug logging is on.
		if (LogUtil.isDebug) {
            LogUtil.e("zenrolia", statusCode + "/" + body);
        }
	}

	/**
	 * monitor the list view roll event
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		synchronized (lock) {
			// True when the last visible row is the last item, for example first 5 plus 10 visible
			// equals a total of 15.
			if (firstVisibleItem + visibleItemCount == totalItemCount) {
				if (hasMore) {
					if (firstVisibleItem > 0 && visibleItemCount > 0
							&& totalItemCount > 0 && !isLoading) {

						if (firstVisibleItem + visibleItemCount == totalItemCount) {
							jobInfoListView.setHasMoreData(false);
						}
						PageInfo pageInfo = queryCondition.getPageInfo();
						if (pageInfo != null) {
							LogUtil.e("pageInfo.nextPage()", pageInfo
									.nextPage()
									+ "===pageInfo.nextPage()===="
									+ pageInfo.nextPage().getPageIndex());
							queryCondition.setPageInfo(pageInfo.nextPage());
							this.listDataAdditive = true;
							LogUtil.e("TotalCount", "TotalCount()=="
									+ queryCondition.getPageInfo()
											.getTotalCount()
									+ "PageInfo()=="
									+ queryCondition.getPageInfo()
											.getPageIndex());

							// Assumes ten rows per page, using the index already advanced by
							// nextPage; with totalCount 35 and pageIndex 2 this gives 35 - 20 - 10
							// = 5, so fireChanged is called.
							if (queryCondition.getPageInfo().getTotalCount()
									- queryCondition.getPageInfo()
											.getPageIndex() * 10 - 10 > 0) {
								queryCondition.fireChanged();
							}
						}
					}
					// Records the position only when more data is expected.
					this.redundance = firstVisibleItem + totalItemCount;
				} else {
					// has already been Bottom, do not load again
				}
			}
		}

	}

	/**
	 * monitor the list view scroll state
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onConditionChanged(QueryCondition condition) {

	}

	@Override
	public void onResume() {
		super.onResume();
		// Pairs with the onPageEnd and onPause calls in onPause, so the page start and end are
		// recorded around each visible period.
		MobclickAgent.onPageStart("InterviewManagementInterInterviewedFragment"); // 统计页面
		MobclickAgent.onResume(getActivity());  //统计时长
	}
}
