/*
 * Shows the signed-in worker's exchange history in a list, one page of results at a time. Whenever
 * the fragment is shown it builds a default query condition and, if the network is reachable,
 * starts a background request for the first page. The response is parsed into rows and page info,
 * and the rows replace the list's contents. Scrolling to the last row advances the page info and
 * fires the condition's change listener. That listener starts the next request, whose rows are
 * added below the ones already shown. The shared isLoading flag keeps only one request in flight
 * at a time.
 */
package com.zenrolia.android.worker.func.main.fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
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
import com.zenrolia.android.worker.func.main.adapter.ExchangeListViewAdapter;
import com.zenrolia.android.worker.inf.app.Baomu51Application;
import com.zenrolia.android.worker.inf.conn.HttpResponseListener;
import com.zenrolia.android.worker.inf.conn.PageInfo;
import com.zenrolia.android.worker.inf.conn.QueryResult;
import com.zenrolia.android.worker.inf.conn.ReqProtocol;
import com.zenrolia.android.worker.inf.conn.bodystringtransformer.OrdersQueryResultTransformer;
import com.zenrolia.android.worker.inf.data.QueryCondition;
import com.zenrolia.android.worker.inf.data.Session;
import com.zenrolia.android.worker.inf.util.IsConnectNetWork;
import com.zenrolia.android.worker.inf.util.LogUtil;
import com.zenrolia.android.worker.inf.util.NetWorkRequestUtils;
import com.zenrolia.android.worker.inf.util.SingletonHolder;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The fragment is its own listener for the list's scroll and item events and for query-condition
 * changes, so every paging step passes through the methods below.
 */
public class ExchangeHistoryFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener,AbsListView.OnScrollListener,QueryCondition.ChangedListener,HttpResponseListener{

	private static final String TAG = "ExchangeHistoryFragment";
	
	private ExchangeListViewAdapter adapter;
	private Date jobDate;

	private ListView exchangeListView;
	private QueryCondition queryCondition;
	private IntegralRecordActivity mainActivity;
	/**
	 * Set when a request starts and cleared when its response arrives; while it is true, no
	 * further request is started.
	 */
	private boolean isLoading = false;
	private Object lock = new Object();
	private int redundance = -1;
	/**
	 * Chooses in updateListView whether a response replaces the list (false) or is added to it
	 * (true).
	 */
	private boolean listDataAdditive = false;
	private Thread thread;
	private boolean hasMore = true;
	private View view;
	private View toastView;
	/**
	 * Sent as the page size in every request and used again in onScroll to decide whether another
	 * page remains.
	 */
	public final static int PageSize = 1000;
	/**
	 * Keeps the last parsed response.
	 */
	private QueryResult<Map<String, Object>> result;
	private String dataUrl;
	private ProgressBar dhls_progressBar;	
	private TextView tv_dhls;	
	private View dhls_zwsj;	
	/**
	 * Builds the view and runs the first load through initConditions; getActivity() is assumed to
	 * be an IntegralRecordActivity, and the cast fails otherwise.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.frg_exchange_history, container, false);
		toastView= inflater.inflate(R.layout.my_toast, null);
		registerCommand(view);
		initConditions();
		mainActivity = (IntegralRecordActivity) getActivity();
		return view;
	}
	/**
	 * Runs from onCreateView and again from each onResume, so each run replaces the query
	 * condition with a fresh default and reloads from its page.
	 */
	private void initConditions() {
		queryCondition = QueryCondition.makeDefaultQueryCondition();

		exchangeListView = (ListView) view.findViewById(R.id.exchangeListView);
		dhls_progressBar = (ProgressBar) view.findViewById(R.id.dhls_progressBar);
		tv_dhls = (TextView) view.findViewById(R.id.tv_dhls);
		dhls_zwsj = view.findViewById(R.id.dhls_zwsj);
		// The adapter is created once and kept across calls, so an existing adapter's rows stay
		// until the first response replaces them.
		if (adapter == null) {
			adapter = new ExchangeListViewAdapter(getActivity());
		}
		exchangeListView.setAdapter(adapter);	
		exchangeListView.setOnScrollListener(this);
		exchangeListView.setOnItemClickListener(this);
	
		// With no network, the progress views are hidden and a centered custom toast is shown, and
		// no request is made.
		if (IsConnectNetWork.network(getActivity())) {
			listDataAdditive = false;
			safeLoading("积分历史", "正在努力为您查找中...");
		}else{
			dhls_progressBar.setVisibility(View.GONE);
			tv_dhls.setVisibility(View.GONE);
			Toast toast=new Toast(getActivity());
	    	toast.setView(toastView);
	    	toast.setGravity(Gravity.CENTER, 0, 0);
	         TextView TextViewInfo=(TextView)toastView.findViewById(R.id.TextViewInfo);
	        TextViewInfo.setText("网络异常！请检查网络设置");
	    	toast.show();
		}		
		// The change listener is attached after the first load is started, so only later
		// fireChanged calls go through onConditionChanged.
		queryCondition.setChangedListener(this);
	}

	/**
	 * The two text arguments are not used, and only the isLoading guard has any effect.
	 */
	private void safeLoading(String title, String tip) {
		if (isLoading == false) {
			isLoading = true;
			RequestMethod();
		}
	}
	private void RequestMethod(){
		MyAsyncTask task = new MyAsyncTask();
		task.execute(mkQueryStringMap());
	}
	
	/**
	 * Takes the adapter from the list view in case the list's adapter was replaced, and it
	 * recreates one if the list has none.
	 */
	private void updateListView(QueryResult<Map<String, Object>> result) {
		adapter = (ExchangeListViewAdapter) exchangeListView.getAdapter();
		if (adapter == null) {
			adapter = new ExchangeListViewAdapter(getActivity());
			exchangeListView.setAdapter(adapter);
		}
		// Stores the server's page info, so the next scroll advances from what the server
		// reported.
		queryCondition.setPageInfo(result.getPageInfo());	
		
		LogUtil.e("result.getPageInfo().getPageSizesssss", result.getPageInfo().getPageSize()+"======");
		LogUtil.e("queryCondition123456sss",queryCondition.getPageInfo().getCount()+"===getCount()==="+queryCondition.getPageInfo().getPageCount()+"===getPageCount()==="
				+queryCondition.getPageInfo().getPageIndex()+"===getPageIndex()==="+queryCondition.getPageInfo().getPageSize()+"===getPageSize()==="
				+queryCondition.getPageInfo().getTotalCount()+"===getTotalCount()===");
		
		// A page loaded by scrolling goes under the rows shown; a first page replaces them and
		// scrolls the list back to the first row.
		if (listDataAdditive) {
			adapter.add(result.getList());
		} else {
			adapter.update(result.getList());
			exchangeListView.setSelection(0);
		}
	}
	
	
	
	/**
	 * Builds the request parameters by serializing a JSON body of worker id, current page and page
	 * size, wrapping it in a ReqProtocol, and flattening that into a field-to-value map.
	 */
	private Map<String/*field*/, String/*value*/> mkQueryStringMap(){
		Map<String, Object> dataMap = new HashMap<String, Object>();
		
		PageInfo pageInfo = queryCondition.getPageInfo();
		Session session = Baomu51Application.getInstance().getSession();
		// If no session is present, the stored session is restored before its user profile is
		// read.
		if(session == null) {
			Baomu51Application.getInstance().restoreSession();
			session = Baomu51Application.getInstance().getSession();
		}
		dataMap.put("baomu_id", Integer.valueOf(session.getUser().getProfile().getBh()));
		dataMap.put("currentPage", pageInfo.getPageIndex());
		dataMap.put("pageSize", PageSize);
		
		ReqProtocol reqProtocol = new ReqProtocol();
		reqProtocol.setVersion("0.1");
		reqProtocol.setSign("sign");
		reqProtocol.setDataType("json");
		reqProtocol.setToken("login_token");
		
 
		// Takes the device identifier from TelephonyManager to use as the client id.
		TelephonyManager telephonyManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
		String clientId = telephonyManager.getDeviceId();
		reqProtocol.setClientId(clientId);
		
		reqProtocol.setApiKey("apiKey");
		// A random UUID and the current epoch milliseconds give every request its own id and
		// timestamp.
		reqProtocol.setReqId(UUID.randomUUID().toString());
		reqProtocol.setReqTime((new Date()).getTime());

		// If serialization fails, the error is logged and data is set to null.
		String data = null;
		if(dataMap != null) {
			try {
				data = SingletonHolder.OBJECT_MAPPER.writeValueAsString(dataMap);
			} catch (IOException e) {
				LogUtil.e("zenrolia", "query string data encode error", e);
			}
			reqProtocol.setData(data);
		}
		return reqProtocol.toRequestMap();
	}
	
	private void registerCommand(View v) {
	}

	/**
	 * Fetches one page over HTTP GET off the main thread and updates the views on the main thread.
	 */
	class MyAsyncTask extends AsyncTask<Map<String, String>, Void, String> {

		/**
		 * Only the first parameter map is used, the one passed by RequestMethod.
		 */
		protected String doInBackground(Map<String, String>... postData) {
			String result = NetWorkRequestUtils.httpGet("https://api.example/wcfayi/appdata.svc/i_g_duihuanjilu", postData[0]);
			return result;
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The flag is cleared before parsing, so a parse failure still lets the next scroll
			// start a request.
			isLoading = false;
			// An empty body leaves the list and indicators unchanged.
			if(!result.equals("")){
			
			try {
				ExchangeHistoryFragment.this.result = OrdersQueryResultTransformer.getInstance().transform(result);
				updateListView(ExchangeHistoryFragment.this.result);
				// Set after the update, so any later response is added to the rows already shown
				// until initConditions resets the flag.
				listDataAdditive = true;// 追加数据的标志为true;
			if (ExchangeHistoryFragment.this.result != null) {
					dhls_progressBar.setVisibility(View.INVISIBLE);
					tv_dhls.setVisibility(View.INVISIBLE);
					
				}
			// The no-data view shows only when the adapter has no rows, whether from an empty
			// first page or an empty list.
			if (adapter.getCount()<=0) {
				dhls_zwsj.setVisibility(View.VISIBLE);
			} else {
				dhls_zwsj.setVisibility(View.GONE);
			}
			

		
			} catch (Exception e) {
				// When parsing or updating fails, the progress views are hidden and the no-data
				// view is shown.
				e.printStackTrace();
				dhls_progressBar.setVisibility(View.INVISIBLE);
				tv_dhls.setVisibility(View.INVISIBLE);
				dhls_zwsj.setVisibility(View.VISIBLE);
			}
			} 

		}
	}

	@Override
	public void onClick(View v) {

		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		synchronized (lock) {
			// The list must show its last row. For example, with rows 20–29 of 30 visible, 20+10
			// equals 30.
			if (((firstVisibleItem + visibleItemCount) == totalItemCount) && hasMore ) {
				// firstVisibleItem must also be above zero, so a list whose rows all fit on screen
				// never asks for another page.
				if (firstVisibleItem > 0 && visibleItemCount > 0 && totalItemCount > 0 && (isLoading == false)
						&& ((firstVisibleItem + visibleItemCount) == totalItemCount)) {
					PageInfo pageInfo = queryCondition.getPageInfo();
					if (pageInfo != null) {
						LogUtil.e("pageInfo.nextPage()", pageInfo.nextPage()+"===pageInfo.nextPage()");						
						// With PageSize 1000 and totalCount 2500, a page index of 1 after
						// advancing gives 2500−1000−1000 = 500, so it loads. A page index of 2
						// gives −500, so it does not.
						queryCondition.setPageInfo(pageInfo.nextPage());
						listDataAdditive = true;	
						// Loads only while totalCount - pageIndex*PageSize - PageSize > 0, using the
						// same page size that is sent with the request. The advanced page info is
						// kept in either case.
						if (queryCondition.getPageInfo().getTotalCount() -(queryCondition.getPageInfo().getPageIndex()*PageSize)-PageSize>0) {
							// This goes through onConditionChanged, which requests the page.
							queryCondition.fireChanged();
						}						
					}
				}
				this.redundance = firstVisibleItem + totalItemCount;				
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}
	/**
	 * Each fired change requests the page now set in queryCondition, subject to the isLoading
	 * guard.
	 */
	@Override
	public void onConditionChanged(QueryCondition conditions) {
		safeLoading("积分历史", "正在努力为您查找中...");
	}
	/**
	 * Only logs the status and body, and only in debug builds.
	 */
	@Override
	public void onStatus(int statusCode, String body) {
		if(LogUtil.isDebug)
			LogUtil.e("zenrolia", statusCode+"/"+body);
	}
	/**
	 * Starts analytics page tracking and then reinitialises the query, so coming back to the
	 * fragment reloads the list from the default query's page.
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ExchangeHistoryFragment");
		MobclickAgent.onResume(getActivity());
		initConditions();
	}
	/**
	 * Ends the analytics page and session tracking started in onResume.
	 */
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ExchangeHistoryFragment");
		MobclickAgent.onPause(getActivity());
	}

}
