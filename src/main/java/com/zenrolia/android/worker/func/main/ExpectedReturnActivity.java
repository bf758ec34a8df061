/*
 * Shows a paged list of records fetched from a remote JSON endpoint, with pull-down to reload and
 * pull-up to fetch the next page. Each load runs mkQueryStringMap and JsonLoader on a background
 * thread, stores the outcome in the shared result field, and posts numbered messages to hand,
 * which updates the views on the main thread. The static
 * About_CurrentPage.payment_details_currentPage counter is the page actually requested; onStart,
 * onResume and pull-down reset it to 0, and each non-empty page advances it. The isLoading flag,
 * set before the thread starts and cleared by message 3, keeps two loads from running at once.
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
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrolia.android.worker.R;
import com.zenrolia.android.worker.func.main.adapter.ExpectedReturnListViewAdapter;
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
 * onStatus is left empty, so responses are read only from the value JsonLoader returns.
 */
public class ExpectedReturnActivity extends Activity implements View.OnClickListener, HttpResponseListener {

	private static final String TAG = "ExpectedReturnActivity";
	/**
	 * Created lazily both here and in mkQueryStringMap; only its page size is sent, while each
	 * result's page info overwrites it in updateListView.
	 */
	private QueryCondition queryCondition;
	private ExpectedReturnListViewAdapter adapter;
	private Map<String, Object> item;

	private String dataUrl;
	@SuppressWarnings("unused")
	private String shangchuanriqi;
	private ProgressBar customer_evaluation_progressBar;
	private TextView customer_evaluation_jiazai;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_expected_return);
		PushAgent.getInstance(this).onAppStart();
		inintView();
	}

	private void inintView() {
		customer_evaluation_progressBar = (ProgressBar) findViewById(R.id.customer_evaluation_progressBar);
		customer_evaluation_jiazai = (TextView) findViewById(R.id.customer_evaluation_jiazai);
		salaryHistoryNo_ll = (LinearLayout) findViewById(R.id.salaryHistoryNo_ll);
		toastView = this.getLayoutInflater().inflate(R.layout.my_toast, null);
		initConditions();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回键
		case R.id.account_balance_details_back:
			MobclickAgent.onEvent(this, "ExpectedReturnActivity1");
			finish();
			break;
		}
	}

    /**
     * Written only on the main thread: set in loadRemoteEmployers and cleared by message 3, so
     * checks in safeLoading and the pull-down listener see a consistent value.
     */
    private boolean isLoading = false;
	private boolean hasMore = true;
	/**
	 * A null adapter means pull-down just ran, so a fresh adapter holding only this page is
	 * attached and the old rows disappear; otherwise the page is appended.
	 */
	private void updateListView(QueryResult<Map<String, Object>> result) {
		if (adapter == null) {
			this.adapter = new ExpectedReturnListViewAdapter(this);
			this.adapter.add(result.getList());
		    mrListView.setAdapter(adapter);
		}else{
			adapter.add(result.getList());
		    adapter.update();
		}
		queryCondition.setPageInfo(result.getPageInfo());
	}
	/**
	 * Runs on the worker thread at request time, so currentPage is the counter's value at that
	 * moment, not when the load was requested.
	 */
	private Map<String, String> mkQueryStringMap() {
		Map<String, Object> dataMap = new HashMap<String, Object>();
		if (queryCondition == null) {
			queryCondition = QueryCondition.makeDefaultQueryCondition();
		}
		PageInfo pageInfo = queryCondition.getPageInfo();
		Session session = Baomu51Application.getInstance().getSession();
		// With no session in memory it is restored once; the user profile is then read without a
		// further null check.
		if(session==null){
			Baomu51Application.getInstance().restoreSession();
			session = Baomu51Application.getInstance().getSession();
		}
		dataMap.put("baomu_id", Integer.valueOf(session.getUser().getProfile().getBh()));
		dataMap.put("currentPage", About_CurrentPage.payment_details_currentPage);
		dataMap.put("pageSize", pageInfo.getPageSize());
		dataMap.put("zhuangtai", "持有中");
		ReqProtocol reqProtocol = new ReqProtocol();
		reqProtocol.setVersion("0.1");
		reqProtocol.setSign("sign");
		reqProtocol.setDataType("json");
		reqProtocol.setToken("login_token");
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String clientId = telephonyManager.getDeviceId();
		reqProtocol.setClientId(clientId);
		reqProtocol.setApiKey("apiKey");
		reqProtocol.setReqId(UUID.randomUUID().toString());
		reqProtocol.setReqTime(new Date().getTime());
		if (dataMap != null) {
			String data = null;
			// If serialization fails the error is logged and the request still goes out with null
			// data.
			try {
				data = SingletonHolder.OBJECT_MAPPER.writeValueAsString(dataMap);
			} catch (IOException e) {
				LogUtil.e("zenrolia", "query string data encode error", e);
			}
			reqProtocol.setData(data);
		}
		return reqProtocol.toRequestMap();
	}

	private PullToRefreshListView mPullToRefreshListView;
	private LinearLayout salaryHistoryNo_ll;
	private View toastView;
	private ListView mrListView;
	/**
	 * Runs from inintView and again from onResume, so on first start two loads are requested; the
	 * second is skipped if the first still holds isLoading. Each call also replaces the adapter
	 * with an empty one and re-enables both pulls. The load only dispatches a thread, so the
	 * adapter created below exists before hand handles the results.
	 */
	private void initConditions() {
		if (IsConnectNetWork.network(this)) {
			safeLoading("", "");
		} else {
			customer_evaluation_progressBar.setVisibility(View.GONE);
			customer_evaluation_jiazai.setVisibility(View.GONE);
			Toast toast = new Toast(this);
			toast.setView(toastView);
			toast.setGravity(Gravity.CENTER, 0, 0);
			TextView textViewInfo = (TextView) (toastView.findViewById(R.id.TextViewInfo));
			textViewInfo.setText("网络异常！请检查网络设置");
			toast.show();
		}
		if (queryCondition == null) {
			queryCondition = QueryCondition.makeDefaultQueryCondition();
		}
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.salaryHistoryListView);
		mPullToRefreshListView.setDividerHeight(0);
		mPullToRefreshListView.setPullLoadEnabled(true);// 设置可以加载
		mPullToRefreshListView.setPullRefreshEnabled(true);// 设置可以刷新
		mPullToRefreshListView.setScrollLoadEnabled(false);// 关闭滑到底部自动加载
		adapter = new ExpectedReturnListViewAdapter(ExpectedReturnActivity.this);
		mrListView = mPullToRefreshListView.getRefreshableView();
		mrListView.setAdapter(adapter);
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Restarts at page 0; while an earlier load is running the refresh is skipped.
				if (isLoading) {
					mPullToRefreshListView.onPullDownRefreshComplete();
					return;
				}
				// Nulling the adapter makes updateListView build a new one, so the reload shows
				// page 0 alone.
				adapter=null;
				About_CurrentPage.payment_details_currentPage = 0;
				safeLoading("上传历史", "正在加载数据...");
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Loads another page unless the last page has been reached. Example: pageCount 3
				// and pageIndex 2 gives 2 == 3 - 1, so the toast shows instead. With no result yet
				// it always loads.
				if (result == null || result.getPageInfo().getPageIndex() != result.getPageInfo().getPageCount() - 1) {
					safeLoading("","");
				} else {
					mPullToRefreshListView.onPullUpRefreshComplete();
					Toast.makeText(
							ExpectedReturnActivity.this, "没有更多数据了", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
	}

	/**
	 * Created during construction on the main thread, so handleMessage runs there. The worker
	 * sends 1 or 2, then always 3; all come from one thread to one handler, so 3 is handled last.
	 */
	Handler hand = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Reads the result field the worker assigned before sending this message.
			case 1:
				salaryHistoryNo_ll.setVisibility(View.GONE);
				if (this!=null) {
					updateListView(result);
					setListUpdate();
				}
				break;
			// An empty page shows the placeholder. If the list has no rows at all, both pulls are
			// disabled until onResume runs initConditions again.
			case 2:
				salaryHistoryNo_ll.setVisibility(View.VISIBLE);
				mPullToRefreshListView.setHasMoreData(false);
				mPullToRefreshListView.onPullDownRefreshComplete();
				mPullToRefreshListView.onPullUpRefreshComplete();
				mPullToRefreshListView.setPullRefreshEnabled(true);//设置可以刷新
				mPullToRefreshListView.setPullLoadEnabled(true);//设置可以加载
				// 下拉刷新后 adapter 为 null，说明当前没有数据
				if (adapter == null || adapter.getCount()<=0) {
					mPullToRefreshListView.setPullLoadEnabled(false);
					mPullToRefreshListView.setPullRefreshEnabled(false);
				}
				break;
			// Also reached after an IOException, because the worker's finally block sends it, so
			// isLoading is always cleared.
			case 3:
				isLoading = false;
				mPullToRefreshListView.onPullDownRefreshComplete();
				mPullToRefreshListView.onPullUpRefreshComplete();
				customer_evaluation_progressBar.setVisibility(View.GONE);
				customer_evaluation_jiazai.setVisibility(View.GONE);
				break;

			default:
				break;
			}
		};
	};
	
	/**
	 * The has-more state depends only on whether this page was empty, not on pageCount. The label
	 * shows month-day and hour:minute of the last update.
	 */
	private void setListUpdate() {
		mPullToRefreshListView.onPullDownRefreshComplete();
		mPullToRefreshListView.onPullUpRefreshComplete();
		if (result.getList().size()==0||result.getList().isEmpty()) {
			LogUtil.e("JobInfoFragment", "result.getList()+shujuweikong"+result.getList().toString());
			LogUtil.e("JobInfoFragment", "已经到底了");
			mPullToRefreshListView.setHasMoreData(false);
		} else {
			mPullToRefreshListView.setHasMoreData(true);
		}
		SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
		String text = mDateFormat.format(new Date(System.currentTimeMillis()));
		mPullToRefreshListView.setLastUpdatedLabel(text);
	}
	
	/**
	 * title and tip are not used; the only effect is the isLoading guard.
	 */
	private void safeLoading(String title,String tip) {
		if(!isLoading){
			loadRemoteEmployers();
		}
	}

	/**
	 * isLoading is set before the thread starts, so a second main-thread call made before the
	 * worker finishes is refused.
	 */
	private void loadRemoteEmployers() {
		dataUrl = "https://api.service.example/wcfayi/appdata.svc/i_g_ayibaolicai";
		isLoading = true;
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// On failure this assignment never happens, so result keeps the previous page.
					result = JsonLoader.getLoader(dataUrl, mkQueryStringMap(), ExpectedReturnActivity.this).transform(OrdersQueryResultTransformer.getInstance());
					LogUtil.e("result", result.getPageInfo()+"==result.getPageInfo()"+result.getList()+"==result.getList()");
					if (result.getList()==null||result.getList().isEmpty()) {
						hasMore = false;
                    	hand.sendEmptyMessage(2);
					}else{
						// Only a non-empty page advances the counter. Example: the counter is 0
						// and page 0 returns rows, so it becomes 1 and the next pull-up requests
						// page 1. An empty page leaves it unchanged, so a later pull asks for the
						// same page.
						About_CurrentPage.payment_details_currentPage ++; //当前页面添加一页
						hasMore = true;
						hand.sendEmptyMessage(1);
					}

				} catch (IOException e) {
					LogUtil.e("IO_EXCEPTION", "loading " + dataUrl, e);
					hand.post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(ExpectedReturnActivity.this, "网络异常！请检查网络设置", Toast.LENGTH_SHORT).show();
						}
					});
					// The return still runs the finally block, so message 3 follows the toast.
					return;
				} finally{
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
		// onResume resets the counter again and reloads, so returning to the screen restarts from
		// page 0.
		About_CurrentPage.payment_details_currentPage=0;
	}
	@Override
	public void onResume() {
		super.onResume();
        MobclickAgent.onPageStart("ExpectedReturnActivity");
        MobclickAgent.onResume(this);
        About_CurrentPage.payment_details_currentPage=0;
		initConditions();
	}

	@Override
	public void onPause() {
		super.onPause();
        MobclickAgent.onPageEnd("ExpectedReturnActivity");
        MobclickAgent.onPause(this);
	}
	/**
	 * Shared by the worker, which writes it, and by the handler and pull-up listener, which read
	 * it. It is null until the first load succeeds.
	 */
	private QueryResult<Map<String, Object>> result;
}
