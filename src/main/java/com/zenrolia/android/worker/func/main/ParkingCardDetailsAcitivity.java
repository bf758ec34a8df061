/*
 * Shows a paged list of records for the upload date passed in the "SHANGCHUANRIQI" intent extra,
 * fetched from a remote JSON service. Each fetch is built by mkQueryStringMap and run on a
 * background thread by loadRemoteEmployers, which stores the reply in the shared result field. The
 * handler then applies the reply on the main thread with message 1 (rows arrived) or 2 (empty
 * page), and always ends with 3 (load finished). The page number sent to the server lives in the
 * static About_CurrentPage.tupianjilu_currentPage. isLoading keeps overlapping fetches from
 * starting.
 */
package com.zenrolia.android.worker.func.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrolia.android.worker.R;
import com.zenrolia.android.worker.func.main.adapter.ParkingCarDetailsListViewAdapter;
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
import com.umeng.message.PushAgent;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class ParkingCardDetailsAcitivity extends Activity implements View.OnClickListener, HttpResponseListener {
	private static final String TAG = "ParkingCardDetailsAcitivity";
	private String shangchuanriqi;
	private ListView mrListView;
	private ParkingCarDetailsListViewAdapter adapter;
	private View noDataLayout;
	/**
	 * Set true on the main thread before a fetch thread starts, and cleared only by handler
	 * message 3, so it covers the whole request.
	 */
	private boolean isLoading = false;
	private TextView customer_evaluation_jiazai;
	private ProgressBar customer_evaluation_progressBar;
	private boolean hasMore = true;

	/**
	 * Last server reply, written by the worker thread and read on the main thread only after
	 * message 1 or 2 has been posted.
	 */
	private QueryResult<Map<String, Object>> result;
	/**
	 * Holds the page size sent with each request; updateListView swaps its PageInfo for the one
	 * the server returned.
	 */
	private QueryCondition queryCondition;
	private String dataUrl;
	private PullToRefreshListView parkingCarListView;		// 支持下拉刷新的listview
	private View toastView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_parking_card_details);
		// 推送
		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.onAppStart();
		inintView();
	}

	private void inintView() {
		Intent intent = getIntent();
		// May be null if the extra is absent; it is sent as the "shangchuanriqi" filter in every
		// request.
		shangchuanriqi = intent.getStringExtra("SHANGCHUANRIQI");
		findViewById(R.id.parking_card_back).setOnClickListener(this);
		
		customer_evaluation_progressBar = (ProgressBar)findViewById(R.id.customer_evaluation_progressBar);
		customer_evaluation_jiazai = (TextView)findViewById(R.id.customer_evaluation_jiazai);
		toastView = getLayoutInflater().inflate(R.layout.my_toast,null);
		
		// The page counter is static, so it is reset here; otherwise a reopened screen would
		// continue from the page where the last visit stopped.
		About_CurrentPage.tupianjilu_currentPage=0;
		initConditions();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.parking_card_back:
			MobclickAgent.onEvent(this, "ParkingCardDetailsAcitivity1");
			finish(); // 返回
			break;

		default:
			break;
		}
	}
	
	/**
	 * 处理数据填充到listview
	 * @param result
	 */
	
	private void updateListView(QueryResult<Map<String, Object>> result) {
		// A null adapter means a pull-down refresh cleared it, so a fresh adapter replaces the old
		// rows instead of appending to them.
		if (adapter == null) {
			adapter = new ParkingCarDetailsListViewAdapter(this);
			adapter.add(result.getList());
			mrListView.setAdapter(adapter);
		} else {
			adapter.add(result.getList());
			adapter.update();
		}
		// Later pull-up checks and request page sizes use the server's paging data from here on.
		queryCondition.setPageInfo(result.getPageInfo());
		LogUtil.e("result.getPageInfo().getPageSize2222", result.getPageInfo().getPageSize()+"======");
		LogUtil.e("queryCondition1234562222", queryCondition.getPageInfo().getCount()+"===getCount()==="+queryCondition.getPageInfo().getPageCount()+"===getPageCount()==="+queryCondition.getPageInfo().getPageIndex()+"===getPageIndex()==="+queryCondition.getPageInfo().getPageSize()+"===getPageSize()==="+queryCondition.getPageInfo().getTotalCount()+"===getTotalCount()===");
	}

	private Map<String, String> mkQueryStringMap() {
		Map<String, Object> dataMap = new HashMap<String, Object>();
		// This runs on the worker thread, and queryCondition may not be set yet if the load
		// started before initConditions created it.
		if (queryCondition == null) {
			queryCondition = QueryCondition.makeDefaultQueryCondition();
		}
		PageInfo pageInfo = queryCondition.getPageInfo();
		
		Session session = Baomu51Application.getInstance().getSession();

		// Restores a saved session when the in-memory one is gone; the profile lookup below
		// assumes that restore gives a logged-in user.
		if (session == null) {
			Baomu51Application.getInstance().restoreSession();
			session = Baomu51Application.getInstance().getSession();
		}
		
		dataMap.put("baomu_id", Integer.valueOf(session.getUser().getProfile().getBh()));
		LogUtil.e("currentPage", "===="+pageInfo.getPageIndex());
		// The page sent is the static counter, not pageInfo's index, which is only logged; the
		// counter goes up once per non-empty reply.
		dataMap.put("currentPage", About_CurrentPage.tupianjilu_currentPage);
		LogUtil.e("pageSize", "===="+pageInfo.getPageSize());
		dataMap.put("pageSize", pageInfo.getPageSize());
		dataMap.put("shangchuanriqi", shangchuanriqi);
		
		
		ReqProtocol reqProtocol = new ReqProtocol();
		reqProtocol.setVersion("0.1");
		reqProtocol.setSign("sign");
		reqProtocol.setDataType("json");
		reqProtocol.setToken("login_token");
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// The device ID from TelephonyManager identifies the client to the server.
		String clientId =  tm.getDeviceId();
		reqProtocol.setClientId(clientId);
		reqProtocol.setApiKey("apiKey");
		reqProtocol.setReqId(UUID.randomUUID().toString());
		reqProtocol.setReqTime(new Date().getTime());

		if (dataMap != null) {
			String data = null;
			// If JSON encoding fails the error is only logged, and the request goes out with null
			// data.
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
	
	private void initConditions() {
		if(IsConnectNetWork.network(this)){
			// The fetch starts before the list view is looked up below, but its results reach the
			// views only through the handler, which runs after this main-thread method returns.
			safeLoading("", "");
		}else{
			customer_evaluation_progressBar.setVisibility(View.GONE);
			customer_evaluation_jiazai.setVisibility(View.GONE);
			Toast toast=new Toast(this);
			toast.setView(toastView);
			toast.setGravity(Gravity.CENTER, 0, 0);
			TextView mTextViews=(TextView)toastView.findViewById(R.id.TextViewInfo);
			mTextViews.setText("网络异常！请检查网络设置");
			toast.show();
		}
		if(queryCondition == null) {
			queryCondition = QueryCondition.makeDefaultQueryCondition();
		}
		
		parkingCarListView = (PullToRefreshListView) findViewById(R.id.parkingCarListView);
		parkingCarListView.setPullLoadEnabled(true); // 支持上拉加载
		parkingCarListView.setPullRefreshEnabled(true); // 支持下拉刷新
		parkingCarListView.setScrollLoadEnabled(false);		// 禁用自动上拉加载
		// Starts with an empty adapter so that the first reply appends to it through
		// updateListView.
		adapter = new ParkingCarDetailsListViewAdapter(this);
		mrListView = parkingCarListView.getRefreshableView();
		mrListView.setAdapter(adapter);
		/** 设置监听器 ，分别处理上下拉刷新  */
		parkingCarListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull-down during a running load is closed at once rather than queued.
				if (isLoading) {
					parkingCarListView.onPullDownRefreshComplete();
					return;
				}
				// Restarting at page 0 with a null adapter makes the next reply rebuild the list
				// from the first page.
				About_CurrentPage.tupianjilu_currentPage=0; 	// 设置加载第0页
				adapter = null;
				// 下拉刷新 重新加载
				safeLoading("上传历史", "正在加载数据...");
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Page indexes are zero-based: with pageCount 3, index 2 is the last page, so the
				// pull is refused with a toast.
				if(result != null && result.getPageInfo().getPageIndex()==result.getPageInfo().getPageCount()-1){
					parkingCarListView.onPullUpRefreshComplete();
					Toast.makeText(ParkingCardDetailsAcitivity.this,"没有更多数据了", Toast.LENGTH_SHORT).show();
				}else{
					// 上拉加载每一页的内容
					safeLoading("", "");
				}
			}
		});
	}
	
	/**
	 * Created on the main thread, so every message is handled there; messages are handled in the
	 * order they were sent.
	 */
	Handler hand=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case 1:
				// Message 1 means a non-empty page arrived: append it and record paging state.
				if(this != null){
					updateListView(result);
					setListUpdate();
				}
				break;
			// Message 2 means an empty page: stop offering more data, and if the list has no rows
			// at all, show the empty view and turn off both pull gestures.
			case 2:
				parkingCarListView.setHasMoreData(false);
				parkingCarListView.onPullUpRefreshComplete();
				parkingCarListView.setPullRefreshEnabled(true);
				parkingCarListView.setPullLoadEnabled(true);
				if(adapter == null || adapter.getCount()<=0){
					if (noDataLayout != null) {
						noDataLayout.setVisibility(View.VISIBLE);
					}
					parkingCarListView.setPullLoadEnabled(false);  // 禁用上拉加载
					parkingCarListView.setPullRefreshEnabled(false);	// 禁用下拉刷新
				}
				break;
			// Message 3 is sent from the finally block after 1 or 2, so it runs last and clears
			// isLoading after the list is updated.
			case 3:
				isLoading = false;
				parkingCarListView.onPullDownRefreshComplete();
				parkingCarListView.onPullUpRefreshComplete();
				customer_evaluation_progressBar.setVisibility(View.GONE);
				customer_evaluation_jiazai.setVisibility(View.GONE);
			   break;
			default:
				break;
			}
		};

	};
	
	

	private void setListUpdate() {
		parkingCarListView.onPullDownRefreshComplete();
		parkingCarListView.onPullUpRefreshComplete();
		// Any non-empty page keeps pull-up loading available, even when it is the last page; only
		// a later empty reply turns it off.
		if(result.getList().size()!=0&&!result.getList().isEmpty()){
			parkingCarListView.setHasMoreData(true);
		}else{
			LogUtil.e("JobInfoFragment", "result.getList()+shujuweikong"+result.getList().toString());
			LogUtil.e("JobInfoFragment", "已经到底了");
			parkingCarListView.setHasMoreData(false);
		}
		// Stamps the refresh header with the current time in month-day hour:minute form.
		SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
		String text = mDateFormat.format(new Date(System.currentTimeMillis()));
		parkingCarListView.setLastUpdatedLabel(text);
	}
	
	private void safeLoading(String title, String tip) {
		// Calls while a load is running are ignored, so a load never runs twice at once.
		if(!isLoading) {
			loadRemoteEmployers();
		}
	}

	// 加载网络数据
	private void loadRemoteEmployers() {
		
		dataUrl = "https://api.example/wcfayi/appdata.svc/i_g_ayitupianjilu";
		isLoading = true;
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Both the request map and the network call are built on this worker thread.
					result = JsonLoader.<Map<String, Object>> getLoader(dataUrl,mkQueryStringMap(),ParkingCardDetailsAcitivity.this).transform(OrdersQueryResultTransformer.getInstance());
					LogUtil.e("result", result.getPageInfo()+"==result.getPageInfo()"+String.valueOf(result.getList())+"==result.getList()");
					// The counter moves forward only when rows came back. After an empty reply the
					// next pull-up asks for the same page again.
					if(null != result.getList() && !result.getList().isEmpty()) {
						// 页码+1 下次进来时加载下一页
						About_CurrentPage.tupianjilu_currentPage++;
						hasMore = true;
						hand.sendEmptyMessage(1);
					}else {
						hasMore = false;
						// no more data
						hand.sendEmptyMessage(2);
					}
				} catch (IOException e) {
					LogUtil.e("IO_EXCEPTION", "loading "+dataUrl,  e);
					// The toast must be posted to the main thread because Toast needs a looper.
					hand.post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(ParkingCardDetailsAcitivity.this, "网络异常！请检查网络设置", Toast.LENGTH_SHORT).show();
						}
					});
				} finally {
					// Always sent, even after an IOException, so the loading flag and spinner are
					// reset.
					hand.sendEmptyMessage(3);
				}
			}
		});
		thread.start();
	}
	
	@Override
	public void onStatus(int statusCode, String body) {
		
	}
	/**
	 * 统计总时间
	 */
	@Override
	public void onResume() {
		super.onResume();
		// onPageStart and onPageEnd must use the same page name so that time on this screen is
		// recorded as one span.
		MobclickAgent.onPageStart("ParkingCardDetailsAcitivity");
		MobclickAgent.onResume(this);

	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ParkingCardDetailsAcitivity");
		MobclickAgent.onPause(this);
	}
}
