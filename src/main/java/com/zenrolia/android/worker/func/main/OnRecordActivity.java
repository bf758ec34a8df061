/*
 * Lists records fetched page by page from a remote service and loads more as the user scrolls to
 * the end. onCreate wires the back button and handler, then initConditions builds a default
 * QueryCondition, attaches the adapter and, when a network is present, issues the first request.
 * Each request's parameters are built on the main thread by mkQueryStringMap, the call runs in an
 * AsyncTask, and the reply is parsed into a QueryResult whose page info is written back into the
 * condition. Scrolling to the last row advances the page and fires a change that this activity, as
 * listener, turns into another request; isLoading keeps one request in flight.
 */
package com.zenrolia.android.worker.func.main;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrolia.android.worker.R;
import com.zenrolia.android.worker.func.main.adapter.OnRecordListViewAdapter;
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
import com.umeng.message.PushAgent;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class OnRecordActivity extends Activity implements View.OnClickListener,AbsListView.OnScrollListener,QueryCondition.ChangedListener,HttpResponseListener {
	private static final String TAG = "OnRecordActivity";

	private ListView orListView;
	private OnRecordListViewAdapter adapter;
	private QueryCondition queryCondition;
	private boolean isLoading = false;
	private Handler handler;
	private Object lock = new Object();
	private Date jobDate;
	private QueryResult<Map<String, Object>> result;
	private MainActivity mainActivity; 
	private TextView tv;
	private View toastView;
	private int redundance = -1;
	/**
	 * Sent as pageSize in every request. The scroll check below compares the loaded item count
	 * with the total count.
	 */
	public static final int PageSize = 1000;//每页的条数
	/**
	 * Chooses between appending and replacing in updateListView; onPostExecute sets it to true
	 * before each update.
	 */
	private boolean listDataAdditive = false; 
	private String dataUrl;
	private boolean hasMore = true;
	private ProgressBar sh_progressBar;
	private TextView sh_jiazai;
	private LinearLayout no_ll;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 隐藏标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_on_record);
		PushAgent.getInstance(this).onAppStart();
		mainActivity = new MainActivity();
		toastView = getLayoutInflater().inflate(R.layout.my_toast, null);
		tv = (TextView) toastView.findViewById(R.id.TextViewInfo);
		// onCommand creates the handler used by runInMainThread; initConditions then starts
		// loading.
		onCommand();
		initConditions();
	} 

	private void initConditions() { 
		queryCondition = QueryCondition.makeDefaultQueryCondition();
		orListView = (ListView) findViewById(R.id.on_record_listview);
		sh_progressBar = (ProgressBar) findViewById(R.id.sh_progressBar);
		sh_jiazai = (TextView) findViewById(R.id.sh_jiazai);
		no_ll = (LinearLayout) findViewById(R.id.no_ll);
		if (adapter == null) {
			adapter = new OnRecordListViewAdapter(OnRecordActivity.this);
		}

		orListView.setAdapter(adapter);
		orListView.setOnScrollListener(this);
		LogUtil.e("safeLoading", "22222222222222222");
		// Without a network no request is made: the loading views are hidden and the custom toast
		// layout is shown centered, while the list stays empty and no_ll stays hidden.
		if(IsConnectNetWork.network(this))
		safeLoading("", "");
		else {
			sh_progressBar.setVisibility(View.GONE);
			sh_jiazai.setVisibility(View.GONE);
			Toast toast = new Toast(this);
			toast.setView(toastView);
			toast.setGravity(Gravity.CENTER, 0, 0);
			tv.setText("网络异常！请检查网络设置");
			toast.show();
		}
		// The first request is made directly above; only later page changes from onScroll arrive
		// through onConditionChanged.
		queryCondition.setChangedListener(this);
		adapter.notifyDataSetChanged();
	}
	
	private void safeLoading(String title, String message){
		// A call made while a request is running is dropped, not queued; isLoading is cleared in
		// onPostExecute.
		if(!isLoading){
			isLoading = true;
			RequestMethod();
		}
	}
	
	private void RequestMethod(){
		// The parameter map is built by mkQueryStringMap on the calling thread when execute runs,
		// so it captures the page index current at that moment; only the HTTP call runs in the
		// background.
		new AsyncTask<Map<String, String>, Void, String>(){
			@Override
			protected String doInBackground(Map<String, String>... params) {
				String response = NetWorkRequestUtils.httpGet("https://service.example/wcfayi/appdata.svc/i_g_shanghujilu", params[0]);
				return response;
			}
			
			protected void onPostExecute(String result_tmp) {
				super.onPostExecute(result_tmp);
				// Cleared before parsing, so a failed parse still lets the next scroll start a
				// request.
				isLoading = false;
				// An empty response shows nothing and leaves the spinner visible. Transform or
				// update errors are caught, printed and reported to the user.
				if(!result_tmp.equals("")){
					try {
					result = OrdersQueryResultTransformer.getInstance().transform(result_tmp);
					// Set to true on every response, so each page is appended to what the adapter
					// already holds.
					listDataAdditive = true;
					updateListView(result);
					if(result !=null){
						sh_progressBar.setVisibility(View.GONE);
						sh_jiazai.setVisibility(View.GONE);
					}
					// no_ll appears only when the list is still empty after a successful update,
					// and nothing in this class hides it again.
					if(adapter.getCount()<=0){
						no_ll.setVisibility(View.VISIBLE);
					}
					} catch (Exception e) {
						e.printStackTrace();
						sh_progressBar.setVisibility(View.GONE);
						sh_jiazai.setVisibility(View.GONE);
						Toast.makeText(OnRecordActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
					}
				}
			};
		}.execute(mkQueryStringMap());
	}
	
	/**
	 * handler exists only after onCreate has called onCommand; it is created on the main thread,
	 * so posted runnables run there.
	 */
	public void runInMainThread(Runnable r){
		handler.post(r);
	}
	
	private void updateListView(QueryResult<Map<String, Object>> result){
		// The adapter is read back from the list view and recreated if none is set.
		adapter = (OnRecordListViewAdapter) orListView.getAdapter();
		if(adapter == null){
			adapter = new OnRecordListViewAdapter(OnRecordActivity.this);
			orListView.setAdapter(adapter);
		}
		// Storing the server's page info here lets onScroll compute the next page and compare
		// totalCount against the loaded items.
		queryCondition.setPageInfo(result.getPageInfo());
		
		LogUtil.e("result.getPageInfo().getPageSizesssss", result.getPageInfo().getPageSize()+"======");
		LogUtil.e("queryCondition123456sss", queryCondition.getPageInfo().getCount()+"===getCount()===" 
    			+queryCondition.getPageInfo().getPageCount()+"===getPageCount()==="
    			+queryCondition.getPageInfo().getPageIndex()+"===getPageIndex()==="
    			+queryCondition.getPageInfo().getPageSize()+"===getPageSize()==="
    			+queryCondition.getPageInfo().getTotalCount()+"===getTotalCount()===");
		if(listDataAdditive){
			adapter.add(result.getList());
		}else{
			LogUtil.e("result.getList()", ""+result.getList());
			adapter.update(result.getList());
			// After a replace, the list is scrolled back to the first row.
			orListView.setSelection(0);
		}
	}

	private Map<String, String> mkQueryStringMap(){ // 组装请求的参数

		Map<String, Object> dataMap = new HashMap<String, Object>();
		PageInfo pageInfo = queryCondition.getPageInfo(); 
		Session session = Baomu51Application.getInstance().getSession();
		// A missing session is restored once through restoreSession; if it is still null, the next
		// line throws NullPointerException.
		if(session == null){
			Baomu51Application.getInstance().restoreSession();
			session = Baomu51Application.getInstance().getSession();
		}
		dataMap.put("baomu_id", Integer.valueOf(session.getUser().getProfile().getBh()));
		dataMap.put("currentPage", pageInfo.getPageIndex());
		// pageSize is always 1000, while currentPage follows the page index held in
		// queryCondition.
		dataMap.put("pageSize", PageSize);
		// Version, sign, token and apiKey are fixed strings; clientId is the device id, reqId is a
		// fresh random UUID and reqTime is the current time in milliseconds, so each call produces
		// a distinct request.
		ReqProtocol reqProtocol = new ReqProtocol();
		reqProtocol.setVersion("0.1");
		reqProtocol.setSign("sign");
		reqProtocol.setDataType("json");
		reqProtocol.setToken("login_token");
		TelephonyManager tm = (TelephonyManager) this.getSystemService(Activity.TELEPHONY_SERVICE);
		String clientId = tm.getDeviceId();
		reqProtocol.setClientId(clientId);
		reqProtocol.setApiKey("apiKey");
		reqProtocol.setReqId(UUID.randomUUID().toString());
		reqProtocol.setReqTime(new Date().getTime());
		if(dataMap != null){
			String dataStr = null;
			try {
				// If encoding fails, the error is logged and the request data is set to null.
				dataStr = SingletonHolder.OBJECT_MAPPER.writeValueAsString(dataMap);
			} catch (IOException e) {
				LogUtil.e("zenrolia", "query string data encode error", e);
			}
			reqProtocol.setData(dataStr);
		}
		return reqProtocol.toRequestMap();
	}

	private void onCommand (){ 
		handler = new Handler();
		this.findViewById(R.id.on_record_back).setOnClickListener(this);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		synchronized (lock) {
			// True when the last visible row is the last item; for example, firstVisibleItem 20
			// plus 10 visible rows equals 30 items.
			if(firstVisibleItem + visibleItemCount == totalItemCount
					&& hasMore){
				// firstVisibleItem above 0 means the list has been scrolled, so a first page that
				// fits on screen does not trigger loading.
				if(firstVisibleItem > 0 && visibleItemCount > 0 && totalItemCount > 0){
					// 获取到第一个可见的item，第一个可见的item和listview中显示的item总个数
					// 要分页读取的条件 
					// 1.第一个可见的item要大于0
					// 2.可见的item个数要大于0
					// 3.如果总item个数和可见的item个数一致，则证明当前屏幕的所有item已被加载
					if(!isLoading && firstVisibleItem + visibleItemCount == totalItemCount){
						PageInfo pageInfo = queryCondition.getPageInfo();    //获取PageInfo实例
						if(pageInfo != null){
							LogUtil.e("pageInfo.nextPage()111111111", pageInfo.nextPage()+"===pageInfo.nextPage()"); 
							// The page advances before the count check below, so it moves forward
							// even when no request follows.
							queryCondition.setPageInfo(pageInfo.nextPage());   //切换到下一页
							listDataAdditive = true; 	//实现追加数据
							// With totalCount 35: 30 loaded items fire a request, while 35
							// loaded items stop.
							if(queryCondition.getPageInfo().getTotalCount() > adapter.getCount()){
								// The resulting request goes through onConditionChanged, since
								// this activity is the listener set in initConditions, and it uses
								// the page index set just above.
								queryCondition.fireChanged();		//触发监听：发起新的请求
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
	public void onClick(View v) { 
		switch (v.getId()) {
		case R.id.on_record_back: 
			MobclickAgent.onEvent(this,"OnRecordActivity1");
			finish();
			break;
		default:
			break;
		} 
	}

	@Override
	public void onConditionChanged(QueryCondition condition) {
		// Any change to the query condition starts a request unless one is already running.
		safeLoading("上单记录","正在努力为您查找中...");
	}

	@Override
	public void onStatus(int status, String message) {
		// Status messages are only logged, and only when LogUtil.isDebug is set; nothing is shown
		// to the user.
		if(LogUtil.isDebug){
			LogUtil.e("zenrolia", status+"/"+message);
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("OnRecordActivity");
		MobclickAgent.onResume(this);
		// Redraws rows from the adapter's current data on each return to the screen; no new
		// request is made.
		adapter.notifyDataSetChanged();
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("OnRecordActivity");
		MobclickAgent.onPause(this);
	}
}
