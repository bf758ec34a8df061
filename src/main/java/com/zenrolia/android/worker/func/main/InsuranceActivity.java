/*
 * Shows one insurance record passed in as a JSON extra, plus a pull-to-refresh list of insurance
 * entries loaded page by page from a remote service. onCreate fills the header views from the
 * extra. initConditions then starts the first load and wires up the list. Each load runs on a
 * background thread: it builds the request map, stores the parsed reply in result, and posts codes
 * 1, 2 or 3 to the hand handler, which updates the list on the main thread. The isLoading flag and
 * the static page counter in About_CurrentPage are shared across these steps; the flag gates each
 * request and the counter numbers it.
 */
package com.zenrolia.android.worker.func.main;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrolia.android.worker.R;
import com.zenrolia.android.worker.func.main.adapter.InsuranceAdapter;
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
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 保险记录
 */
public class InsuranceActivity extends Activity implements
		View.OnClickListener, HttpResponseListener {
	private static final String TAG = "InsuranceActivity";
	/**
	 * Set to null by pull-down refresh, so the next page with rows builds a fresh adapter in
	 * updateListView instead of appending to the old one.
	 */
	private InsuranceAdapter adapter;
	private QueryCondition queryCondition;
	/**
	 * Written by the loader thread just before it posts code 1 or 2, and read on the main thread
	 * by the handler and by the pull-up check.
	 */
	private QueryResult<Map<String, Object>> result;
	private String dataUrl;
	/**
	 * Set true when a load starts and cleared only by handler code 3, which every load sends from
	 * its finally block; while true, new load requests are dropped.
	 */
	private boolean isLoading = false;
	private PullToRefreshListView mPullToRefreshListView;
	private ListView mrListView;
	private boolean hasMore = true;
	private String employerJson;//雇主Json	
	private LinearLayout salaryHistoryNo_ll;
	private ProgressBar customer_evaluation_progressBar;
	private TextView customer_evaluation_jiazai;
	/**
	 * Built from the contact field of the employer extra; stays null when the extra is missing or
	 * fails to parse.
	 */
	private Uri uri;
	// 自定义TOAST
	private View toastView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before content is added, so this has to come ahead of
		// setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_insurance);
		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.onAppStart();

		// The progress views are looked up in inintView first, because the offline branch of
		// initConditions hides them.
		inintView();		
		initConditions();
	}
	private void inintView() { 

		findViewById(R.id.account_balance_details_back).setOnClickListener(
				this);
		customer_evaluation_progressBar = (ProgressBar) findViewById(R.id.customer_evaluation_progressBar);
		customer_evaluation_jiazai = (TextView) findViewById(R.id.customer_evaluation_jiazai);
		salaryHistoryNo_ll = (LinearLayout) findViewById(R.id.salaryHistoryNo_ll);
		//自定义TOAST
		toastView = getLayoutInflater().inflate(R.layout.my_toast, null);
		
		//雇主详情
		employerJson = getIntent().getStringExtra("employer")==null?"":getIntent().getStringExtra("employer");
	  Map<String, Object> employer;
		if (employerJson!="") {
			// A parse failure is only logged; the header views keep their layout text and uri
			// stays null.
			try {
				employer = SingletonHolder.OBJECT_MAPPER.readValue(
						employerJson, Map.class);
				//拨打电话
				 uri = Uri.parse("tel:" + employer.get("LIANXIFANGSHI"));

				((TextView) findViewById(R.id.t1)).setText((String) employer.get("XINGMING")+"");//姓名
				((TextView) findViewById(R.id.t2)).setText(employer.get("SHENFENZHENGHAO")==null?"":employer.get("SHENFENZHENGHAO").toString());//身份证号
				((TextView) findViewById(R.id.t3)).setText((String) employer.get("BAOXIANMINGCHENG")+"");//保险名称
				((TextView) findViewById(R.id.t4)).setText((String) employer.get("BAOXIANGONGSI")+"");//保险公司
				((TextView) findViewById(R.id.t5)).setText(employer.get("BAOXIANJINE")==null?"":new DecimalFormat("0").format(employer.get("BAOXIANJINE"))+"元");//保险金额
				((TextView) findViewById(R.id.t6)).setText((employer.get("BAOXIANQIXIAN")==null?"":new DecimalFormat("0").format(employer.get("BAOXIANQIXIAN")))+(String) employer.get("BAOXIANSHIJIANDANWEI"));;//保险期限
				//保险单号
				if (employer.get("BM_YWPOLICYNO")!=null) {
					// If both policy numbers are present they are shown on two lines; if only one
					// is present it is shown alone; with neither, t7 keeps its layout text.
					if (employer.get("BM_ZRPOLICYNO")!=null) {
						((TextView) findViewById(R.id.t7)).setText(employer.get("BM_YWPOLICYNO")+"\n"+employer.get("BM_ZRPOLICYNO"));	
					}else {
						((TextView) findViewById(R.id.t7)).setText((String) employer.get("BM_YWPOLICYNO"));	
					}
				}else {
					if (employer.get("BM_ZRPOLICYNO")!=null) {
						((TextView) findViewById(R.id.t7)).setText((String) employer.get("BM_ZRPOLICYNO"));	
					}
				}
				((TextView) findViewById(R.id.t8)).setText((String) employer.get("SHIJIAN")==null?"购买后72小时生效":(String) employer.get("SHIJIAN"));//生效时间
				
				LogUtil.e("TAG",employer.get("ID")+"");
		 
			} catch (IOException e) {
				LogUtil.e("zenrolia", e.getMessage(), e);
			}		
		}
		
		//拨打电话
		findViewById(R.id.call_for_insurance).setOnClickListener(new View.OnClickListener() {
			// ACTION_DIAL opens the dialer with the number filled in; the user still has to place
			// the call.
			@Override
			public void onClick(View v) {
				//打开拨号页面
				Intent telIntent = new Intent(Intent.ACTION_DIAL, uri); 
                startActivity(telIntent);
			}
		});
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.account_balance_details_back:
			MobclickAgent.onEvent(this, "InsuranceActivity1");
			this.finish();
			break;
		default:
			break;
		}
	}
	/**
	 * When adapter is null (first rows after a pull-down), a new adapter is created and attached;
	 * otherwise the page is appended and update is called. The reply's PageInfo is then stored in
	 * queryCondition, so the next request takes its pageSize from the previous reply.
	 */
	private void updateListView(QueryResult<Map<String, Object>> result) {
		if (adapter == null) {
			adapter = new InsuranceAdapter(this);
			adapter.add(result.getList());
			mrListView.setAdapter(adapter);
		}else {
			adapter.add(result.getList());
			adapter.update();
		}
		queryCondition.setPageInfo(result.getPageInfo());
		LogUtil.e("result.getPageInfo().getPageSize2222",result.getPageInfo().getPageSize() + "======");
		LogUtil.e("queryCondition1234562222",queryCondition.getPageInfo().getCount() + "===getCount()==="
				+ queryCondition.getPageInfo().getPageCount() + "===getPageCount()==="
				+ queryCondition.getPageInfo().getPageIndex() + "===getPageIndex()==="
				+ queryCondition.getPageInfo().getPageSize() + "===getPageSize()==="
				+ queryCondition.getPageInfo().getTotalCount() + "===getTotalCount()===");
	}

	/**
	 * Runs on the loader thread. baomu_id, currentPage (the static counter) and pageSize are
	 * serialized as JSON into the data field. That field sits alongside fixed protocol values, the
	 * device id, a random request id and the current time, and toRequestMap turns the whole into
	 * the query map.
	 */
	private Map<String, String> mkQueryStringMap() {
		Map<String, Object> dataMap = new HashMap<String, Object>();
		// Covers a call made before initConditions has set a default condition.
		if (queryCondition == null) {
			queryCondition = QueryCondition.makeDefaultQueryCondition();
		}
		PageInfo pageInfo = queryCondition.getPageInfo();
		
		//业务参数
		Session session = Baomu51Application.getInstance().getSession();
		// If the application holds no session, it is restored before the user profile is read.
		if (session == null) {
			Baomu51Application.getInstance().restoreSession();
			session = Baomu51Application.getInstance().getSession();
		}
		dataMap.put("baomu_id", Integer.valueOf(session.getUser().getProfile().getBh()));
		dataMap.put("currentPage", About_CurrentPage.payment_details_currentPage);
		dataMap.put("pageSize", pageInfo.getPageSize());
		// 业务参数 end
		/* 公共参数--->Start */
		ReqProtocol reqProtocol = new ReqProtocol();
		reqProtocol.setVersion("0.1");
		reqProtocol.setSign("sign");
		reqProtocol.setDataType("json");
		reqProtocol.setToken("login_token");
		TelephonyManager telephonyManager = (TelephonyManager) this
				.getSystemService(TELEPHONY_SERVICE);
		String clientId = telephonyManager.getDeviceId();
		reqProtocol.setClientId(clientId);
		reqProtocol.setApiKey("apiKey");
		reqProtocol.setReqId(UUID.randomUUID().toString());
		reqProtocol.setReqTime(new Date().getTime());
		/* 公共参数 --->End */
		if (dataMap != null) {
			String data = null;
			// If serialization fails, the error is logged and data stays null, which is passed on
			// as it is.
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
	 * Created in a field initializer while the activity is constructed on the main thread, so it
	 * binds to the main looper. Codes sent from the loader thread are handled here in the order
	 * they were sent.
	 */
	Handler hand = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			switch (msg.what) {
			
			// Code 1 means a page with rows arrived: the empty view is hidden, the rows are
			// appended and the refresh gestures are finished.
			case 1:	
				//隐藏无数据的界面
				salaryHistoryNo_ll.setVisibility(View.GONE);
				 
				if (this != null) {				 
					updateListView(result);
					setListUpdate();	
				}
				
				break;
				
				
			// Code 2 means the reply had no rows. Pulling stays enabled if the list already shows
			// rows; with no adapter or an empty one, both pull directions are turned off, leaving
			// only the empty view.
			case 2:	
				//显示无数据的界面
				salaryHistoryNo_ll.setVisibility(View.VISIBLE);
				mPullToRefreshListView.setHasMoreData(false);
				mPullToRefreshListView.onPullUpRefreshComplete();
				mPullToRefreshListView.setPullRefreshEnabled(true);
				mPullToRefreshListView.setPullLoadEnabled(true);
				
				if (adapter == null || adapter.getCount()<=0) {
					mPullToRefreshListView.setPullLoadEnabled(false);
					mPullToRefreshListView.setPullRefreshEnabled(false);
				}
		          
				break;
				
			// A load always sends code 3 last, after code 1 or 2 or the error runnable, so
			// isLoading clears only once the reply has been applied.
			case 3:	
				 isLoading = false;
				// 网络加载时圆圈提示  不显示
				customer_evaluation_progressBar.setVisibility(View.GONE);
				customer_evaluation_jiazai.setVisibility(View.GONE);
				break;

			default:
				break;
				
			}

		}
	};

	// 是否连接网络
	private void initConditions() {
		
		// The request starts before the list view is looked up below. The handler cannot run until
		// onCreate returns on the main thread, so mPullToRefreshListView is set by the time a
		// reply is handled.
		boolean network = IsConnectNetWork.network(InsuranceActivity.this);
		if (network == true) {
			safeLoading("", "");
		} else {
			customer_evaluation_progressBar.setVisibility(View.GONE);
			customer_evaluation_jiazai.setVisibility(View.GONE);
			Toast toast = new Toast(InsuranceActivity.this);
			toast.setView(toastView);
			toast.setGravity(Gravity.CENTER, 0, 0);
			((TextView) toastView.findViewById(R.id.TextViewInfo))
					.setText("网络异常！请检查网络设置");
			toast.show();
			
		}
		if (queryCondition == null) {
			queryCondition = QueryCondition.makeDefaultQueryCondition();
		}

		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.salaryHistoryListView);
		mPullToRefreshListView.setDividerHeight(0);
		mPullToRefreshListView.setPullLoadEnabled(true);
		mPullToRefreshListView.setPullRefreshEnabled(true);
		mPullToRefreshListView.setScrollLoadEnabled(false);

		// An empty adapter is attached up front, so the first load appends to it.
		adapter = new InsuranceAdapter(this);
		mrListView = mPullToRefreshListView.getRefreshableView();
		mrListView.setAdapter(adapter);
		mPullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						if (isLoading) {
							mPullToRefreshListView.onPullDownRefreshComplete();
							return;
						}
						// Pull-down drops the adapter and resets the page counter to 0, so the
						// reply replaces the list. A pull that arrives while a load is running is
						// closed at once.
						adapter = null;
						About_CurrentPage.payment_details_currentPage = 0;
						safeLoading("上传历史", "正在加载数据...");
					}
								
					// Pull-up loads another page unless the last reply was the final one, judged
					// by comparing pageIndex with pageCount - 1. For example, with pageCount 3 and
					// pageIndex 2 the toast shows instead.
					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// 判断是否加载到最底层 pageIndex是当前页数 pageCount是总页数
						if (result == null || result.getPageInfo().getPageIndex() != result
								.getPageInfo().getPageCount() - 1) {
							safeLoading("", "");
						} else {
							mPullToRefreshListView.onPullUpRefreshComplete();
							Toast.makeText(InsuranceActivity.this,
									"没有更多数据了",
									Toast.LENGTH_SHORT).show();
						}
					}

				});
	}

	/**
	 * Closes both refresh gestures and sets hasMoreData from whether the page had rows. It then
	 * stamps the label with the current month-day hour:minute.
	 */
	private void setListUpdate() {
		mPullToRefreshListView.onPullDownRefreshComplete();
		mPullToRefreshListView.onPullUpRefreshComplete();
		if(result.getList().size() != 0 && !result.getList().isEmpty()){
			mPullToRefreshListView.setHasMoreData(true);
		}
		else{
			LogUtil.e("JobInfoFragment", "result.getList()+shujuweikong"+result.getList().toString());
			LogUtil.e("JobInfoFragment", "已经到底了");
			mPullToRefreshListView.setHasMoreData(false);
		}
		SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
		String text = mDateFormat.format(new Date(System.currentTimeMillis()));
		mPullToRefreshListView.setLastUpdatedLabel(text);
	}

	// 未在加载时才发起请求
	private void safeLoading(String title, String tip) {
		// A call made while a load is running is dropped, not queued.
		if (!isLoading) {
			loadRemoteEmployers();
		}
	}

	// 网络加载时
	private void loadRemoteEmployers() {
		this.dataUrl = "https://www.housekeeping-service.example/wcfayi/appdata.svc/i_g_ayibaoxianjilu";
		// Raised on the main thread before the worker starts, so a second safeLoading cannot get
		// in before the flag is set.
		isLoading = true;
		
		Thread thread = new Thread(new Runnable() { 
			@Override
			public void run() {
				try {
					// A blocking network call followed by a transform into QueryResult. result is
					// assigned before any message is posted, so the handler sees this reply.
					result = JsonLoader.getLoader(dataUrl, mkQueryStringMap(), InsuranceActivity.this)
							.transform(
									OrdersQueryResultTransformer.getInstance());
					LogUtil.e("result",result.getPageInfo()+"==result.getPageInfo()"+result.getList()+"==result.getList()");
					if(result.getList()==null || result.getList().isEmpty()){
						//请求的时候没数据
						hasMore = false;
						hand.sendEmptyMessage(2);
					}else{
						//请求的时候有数据
						About_CurrentPage.payment_details_currentPage++;
						hasMore = true;
						
						hand.sendEmptyMessage(1);
					}
				} catch (IOException e) {
					LogUtil.e("IO_EXCEPTION", "loading "+ dataUrl, e);
					// On a network failure, the gestures are closed and a toast is shown on the
					// main thread; the finally block still sends code 3.
					hand.post(new Runnable() {
						@Override
						public void run() {
							mPullToRefreshListView.onPullDownRefreshComplete();
							mPullToRefreshListView.onPullUpRefreshComplete();
							Toast.makeText(InsuranceActivity.this,
									"网络异常！请检查网络设置",
									Toast.LENGTH_SHORT).show();
						}
					});
				} finally{
					// 网络加载时圆圈提示  不显示
					hand.sendEmptyMessage(3);
				}
			}
		});
		thread.start();

	}

	@Override
	public void onStatus(int statusCode, String body) {
		
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Each time the screen becomes visible, the next request starts at page 0; onResume resets
		// the counter as well.
		About_CurrentPage.payment_details_currentPage = 0;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd and onPause in onPause so analytics can time the page.
		MobclickAgent.onPageStart("InsuranceActivity");
		MobclickAgent.onResume(this);
		About_CurrentPage.payment_details_currentPage = 0;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("InsuranceActivity");
		MobclickAgent.onPause(this);
	}
	
}
