/*
 * Shows a paged list of the worker's withdrawal records, with pull-down to reload from the first
 * page and pull-up to fetch the next one. Each load runs on a background thread that posts codes
 * to the handler hand: 1 when rows arrive and 2 on an empty page, both of which update the views.
 * Code 3 always follows, clearing isLoading and hiding the spinner. The listeners, the worker
 * thread and the handler share isLoading, result, adapter and the static counter
 * About_CurrentPage.withdraw_history_currentPage. Both onCreate and onResume reset that counter to
 * 0 and call initConditions, which starts a load and rebuilds the list's adapter and listeners.
 */
package com.zenrolia.android.worker.func.main;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrolia.android.worker.R;
import com.zenrolia.android.worker.func.main.adapter.WithdrawHistoryListViewAdapter;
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

/**
 * 提现历史
 */
public class WithdrawHistoryAcitivity extends Activity implements OnClickListener, HttpResponseListener{
	/**
	 * Last page returned by the worker thread; it is written off the main thread and read by the
	 * handler and by the pull-up listener, which uses it to decide whether the final page was
	 * reached.
	 */
	private QueryResult<Map<String,Object>> result;
	private static final String TAG = "WithdrawHistoryAcitivity";
	private LinearLayout loading;
	private QueryCondition queryCondition;
	private TextView withdrawCashHistoryNo;
	/**
	 * Set on the main thread before a worker starts and cleared only by handler code 3, so
	 * safeLoading lets one request run at a time.
	 */
	private boolean isLoading = false;
	private Map<String, Object> item;
	private boolean hasMore = true;
	private PullToRefreshListView mPullToRefreshListView;
	private ListView mrListView;
	private WithdrawHistoryListViewAdapter adapter;
	private View toastView;
	private View noDataLayout;
	private TextView withdraw_history_totalcount;
	private String dataUrl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_withdraw_history);
		PushAgent.getInstance(this).onAppStart();// 统计应用启动数据
		inintView();
	}
	/**
	 * 初始化变量区域
	 */
	private void inintView() {
		// The counter is the page number sent to the server, so resetting it makes the first
		// request ask for page 0.
		About_CurrentPage.withdraw_history_currentPage = 0;
		findViewById(R.id.withdraw_cash_history_back).setOnClickListener(this);
		loading = (LinearLayout) findViewById(R.id.loading);
		withdrawCashHistoryNo = (TextView) findViewById(R.id.withdrawCashHistoryNo);
		withdraw_history_totalcount = (TextView) findViewById(R.id.withdraw_history_totalcount);
		// Inflated once and reused by both offline toasts, which overwrite its text view before
		// each show.
		toastView = getLayoutInflater().inflate(R.layout.my_toast, null);
		initConditions();
	}
	
	/**
	 * 标题栏点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.withdraw_cash_history_back:
			MobclickAgent.onEvent(this, "WithdrawHistoryAcitivity1");
			finish();
			break;
		}
	}
	
	private void updateListView(QueryResult<Map<String,Object>> result){
		// Adapter is null only after a pull-down cleared it, so a fresh adapter holding just this
		// page replaces the old rows; otherwise the page is appended.
		if(adapter == null){
			adapter = new WithdrawHistoryListViewAdapter(this);
			adapter.add(result.getList());
			mrListView.setAdapter(adapter);
		}else{
			adapter.add(result.getList());
			adapter.update();
		}
		// Copying the server's page info back means the next request's pageSize follows what the
		// server returned.
		queryCondition.setPageInfo(result.getPageInfo());
	}
	
	
	/**
	 * 请求协议
	 */
	private Map<String, String> mkQueryStringMap () {
		// Runs on the worker thread; it builds the JSON payload from the static page counter and
		// queryCondition's page size, then wraps it in the request envelope.
		Map<String ,Object> dataMap = new HashMap<String,Object>();
		if(queryCondition==null){
			queryCondition =QueryCondition.makeDefaultQueryCondition();
		}
		PageInfo pageInfo = queryCondition.getPageInfo();
		Session session =Baomu51Application.getInstance().getSession();
		// A missing session is restored before reading the user's profile, whose Bh value is sent
		// as baomu_id.
		if(session==null){
			Baomu51Application.getInstance().restoreSession();
			session =Baomu51Application.getInstance().getSession();
		}
		dataMap.put("baomu_id",Integer.valueOf(session.getUser().getProfile().getBh()));
		dataMap.put("currentPage",About_CurrentPage.withdraw_history_currentPage);
		dataMap.put("pageSize",pageInfo.getPageSize());
		dataMap.put("zhuangtai",null);
		//设置请求协议参数
		ReqProtocol reqProtocol = new ReqProtocol();
		reqProtocol.setVersion("0.1");
		reqProtocol.setSign("sign");
		reqProtocol.setDataType("json");
		reqProtocol.setToken("login_token");
		// 设定设备ID
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// The device id from TelephonyManager is sent as the client id.
		String clientId = telephonyManager.getDeviceId();
		reqProtocol.setClientId(clientId);
		reqProtocol.setApiKey("apiKey");
		// Each request gets a fresh random id and the current time in milliseconds.
		reqProtocol.setReqId(UUID.randomUUID().toString());
		reqProtocol.setReqTime((new Date()).getTime());
		if (dataMap != null) {
			String data = null;
			try {
				data = SingletonHolder.OBJECT_MAPPER.writeValueAsString(dataMap);
			
			} catch (IOException e) {
				// If encoding fails, data stays null and the envelope is sent with null data.
				LogUtil.e("zenrolia", "query string data encode error", e);
			}
			reqProtocol.setData(data);
		}
		return reqProtocol.toRequestMap();
	}
	
	private void initConditions() {
		if(IsConnectNetWork.network(this)){
			// The load starts before the list view is looked up; its results arrive through the
			// handler on the main thread, after this method has finished setting up mrListView and
			// adapter.
			safeLoading("", "");
		}else{
			loading.setVisibility(View.GONE);
			// 首次进入时列表控件尚未初始化
			if (mPullToRefreshListView != null) {
				mPullToRefreshListView.onPullUpRefreshComplete();
				mPullToRefreshListView.onPullDownRefreshComplete();
			}
			Toast.makeText(this,"\u7f51\u7edc\u5f02\u5e38\uff01\u8bf7\u68c0\u67e5\u7f51\u7edc...", Toast.LENGTH_SHORT).show();
		}
		if(queryCondition==null){
			queryCondition = QueryCondition.makeDefaultQueryCondition();
		}
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.withdrawCashHistoryListView);
		mPullToRefreshListView.setPullLoadEnabled(true);
		mPullToRefreshListView.setPullRefreshEnabled(true);
		mPullToRefreshListView.setScrollLoadEnabled(false);
		// Every call, including each onResume, installs a new empty adapter, so rows shown before
		// are dropped and the reloaded page 0 fills the new one.
		adapter = new WithdrawHistoryListViewAdapter(this);
		mrListView = mPullToRefreshListView.getRefreshableView();
		mrListView.setAdapter(adapter);
		mPullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// 下拉刷新更新数据
						if(IsConnectNetWork.network(WithdrawHistoryAcitivity.this)){
							// A load already in flight ends the gesture at once instead of queuing
							// a second request.
							if (isLoading) {
								mPullToRefreshListView.onPullDownRefreshComplete();
								return;
							}
							// Clearing adapter makes updateListView build a new one, so page 0
							// replaces the current rows rather than being appended.
							adapter = null;
							About_CurrentPage.withdraw_history_currentPage = 0;
							safeLoading("\u4e0a\u4f20\u5386\u53f2", "\u6b63\u5728\u52a0\u8f7d\u6570\u636e...");
						}else{
							loading.setVisibility(View.GONE);
							mPullToRefreshListView.onPullUpRefreshComplete();
							mPullToRefreshListView.onPullDownRefreshComplete();
							Toast toast = new Toast(WithdrawHistoryAcitivity.this);
							toast.setView(toastView);
							toast.setGravity(Gravity.CENTER, 0, 0);
							((TextView) toastView.findViewById(R.id.TextViewInfo)).setText("\u7f51\u7edc\u5f02\u5e38\uff01\u8bf7\u68c0\u67e5\u7f51\u7edc\u8bbe\u7f6e");
							toast.show();
						}

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// 上拉加载更多信息
						if(result == null || result.getPageInfo().getPageIndex() != result.getPageInfo().getPageCount()-1){
							if(IsConnectNetWork.network(WithdrawHistoryAcitivity.this)){
								safeLoading("\u4e0a\u4f20\u5386\u53f2", "\u6b63\u5728\u52a0\u8f7d\u6570\u636e...");
							}else{
								loading.setVisibility(View.GONE);
								mPullToRefreshListView.onPullUpRefreshComplete();
								mPullToRefreshListView.onPullDownRefreshComplete();
								Toast toast = new Toast(WithdrawHistoryAcitivity.this);
								toast.setView(toastView);
								toast.setGravity(Gravity.CENTER, 0, 0);
								((TextView) toastView.findViewById(R.id.TextViewInfo)).setText("\u7f51\u7edc\u5f02\u5e38\uff01\u8bf7\u68c0\u67e5\u7f51\u7edc\u8bbe\u7f6e");
								toast.show();
							}
						}else{
							mPullToRefreshListView.onPullUpRefreshComplete();
							Toast.makeText(WithdrawHistoryAcitivity.this, "\u6ca1\u6709\u66f4\u591a\u6570\u636e\u4e86", Toast.LENGTH_SHORT).show();
						}
					}
				});

	}

	private void setListUpdate() {
		// Both refresh indicators are ended, since either gesture may have started this load.
		mPullToRefreshListView.onPullDownRefreshComplete();
		mPullToRefreshListView.onPullUpRefreshComplete();
		// An empty page tells the list view there is no more data to pull.
		if (result.getList().size() == 0 || result.getList().isEmpty()) {
			LogUtil.e("JobInfoFragment", "result.getList()+shujuweikong"
					+ result.getList().toString());
			LogUtil.e("JobInfoFragment", "\u5df2\u7ecf\u5230\u5e95\u4e86");
			mPullToRefreshListView.setHasMoreData(false);
		} else {
			mPullToRefreshListView.setHasMoreData(true);
		}
		// Label shows the refresh time as month-day hour:minute.
		SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
		String text = mDateFormat.format(new Date(System.currentTimeMillis()));
		mPullToRefreshListView.setLastUpdatedLabel(text);
	}
	
	/**
	 * 加载数据
	 */
	private void safeLoading(String title, String message) {
		// The title and message are not used; only the isLoading gate matters.
		if (!isLoading) {
			loadRemoteEmployers();
		}
	}
	
	private void loadRemoteEmployers() {
		dataUrl = "https://www.app-host.example/wcfayi/appdata.svc/i_g_ayitixianjilu";
		// Set before the thread starts, so a second call made before the worker runs is refused.
		isLoading = true;
		Thread thread = new Thread(new Runnable() {
			public void run() {
				try {
					result = JsonLoader.getLoader(dataUrl, mkQueryStringMap(), WithdrawHistoryAcitivity.this)
							.transform(OrdersQueryResultTransformer.getInstance());
					// Only a non-empty page advances the counter; after page 0 returns rows, the
					// next pull-up requests page 1, while an empty page leaves it unchanged.
					if (result.getList() != null && !result.getList().isEmpty()) {
						About_CurrentPage.withdraw_history_currentPage++;
						hasMore = true;
					 	hand.sendEmptyMessage(1);
					} else {
						hasMore = false;
						hand.sendEmptyMessage(2);
					}
				} catch (IOException e) {
					LogUtil.e("IO_EXCEPTION", "loading " + dataUrl, e);

				} finally {
					// Sent after code 1 or 2 and also after an exception, so the handler always
					// clears isLoading last.
					hand.sendEmptyMessage(3);
				}
			}
		});
		thread.start();
	}
	
	/**
	 * Created with the activity on the main thread, so handleMessage runs there and may touch
	 * views.
	 */
	Handler hand = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1://初始化数据
				withdrawCashHistoryNo.setVisibility(View.GONE);
				// Total count comes from the page info of the latest result.
				withdraw_history_totalcount.setText(result.getPageInfo().getTotalCount()+"");
				if (this != null) {
					updateListView(result);
					setListUpdate();
				}
				break;
			case 2://无数据
				withdrawCashHistoryNo.setVisibility(View.VISIBLE);
				mPullToRefreshListView.setHasMoreData(false);
				mPullToRefreshListView.onPullDownRefreshComplete();
				mPullToRefreshListView.onPullUpRefreshComplete();
				mPullToRefreshListView.setPullRefreshEnabled(true);
				mPullToRefreshListView.setPullLoadEnabled(true);
				// A pull-down dropped the adapter, so an empty one replaces the old rows.
				if (adapter == null) {
					adapter = new WithdrawHistoryListViewAdapter(WithdrawHistoryAcitivity.this);
					mrListView.setAdapter(adapter);
				}
				// With no rows at all, both pull gestures are turned off.
				if (adapter.getCount() <= 0) {
					mPullToRefreshListView.setPullLoadEnabled(false);
					mPullToRefreshListView.setPullRefreshEnabled(false);
				}

				break;
			case 3:
				// Clearing the flag lets the next pull or resume start a request.
				isLoading = false;
				loading.setVisibility(View.GONE);
				break;

			}
		}
	};
	
	@Override
	public void onStatus(int statusCode, String body) {
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("WithdrawHistoryAcitivity");
		MobclickAgent.onResume(this); // 友盟接口
		// Returning to the screen reloads from page 0 through initConditions.
		About_CurrentPage.withdraw_history_currentPage = 0;
		initConditions();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("WithdrawHistoryAcitivity");
		MobclickAgent.onPause(this); // 友盟接口
	}
}
