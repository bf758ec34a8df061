/*
 * Shows a paged list fetched from a remote service, with a score shown both as a round progress
 * bar and as text. initConditions checks the network, wires the pull-to-refresh list and calls
 * safeLoading, which starts loadRemoteEmployers on a worker thread. That thread builds the request
 * with mkQueryStringMap, stores the parsed reply in the shared result field and messages hand,
 * which updates the views on the UI thread. The page requested is the static
 * About_CurrentPage.wfh, reset to 0 on start, resume, back and pull-down, and raised by one after
 * each non-empty page.
 */
package com.zenrolia.android.worker.func.main;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrolia.android.worker.R;
import com.zenrolia.android.worker.func.main.adapter.WorryFreeHonestyListViewAdapter;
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
import com.zenrolia.android.worker.inf.widget.RoundProgressBar;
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
 * 无忧诚信
 */
public class WorryFreeHonestyActivity extends Activity implements
		View.OnClickListener, HttpResponseListener {

	private static final String TAG = "WorryFreeHonestyActivity";
	private LinearLayout loading;
	/**
	 * Set on the UI thread before the worker starts and cleared only by message 3, so at most one
	 * request is in flight.
	 */
	private boolean isLoading = false;
	private boolean hasMore = true;
	/**
	 * Last reply, written by the worker thread and read by the handler and the pull-up check; null
	 * until the first successful load.
	 */
	private QueryResult<Map<String, Object>> result;
	/**
	 * Supplies the page size for each request and receives the server's page info after each
	 * non-empty page; the page number itself comes from About_CurrentPage.wfh.
	 */
	private QueryCondition queryCondition;
	private PullToRefreshListView mPullToRefreshListView;
	private WorryFreeHonestyListViewAdapter adapter;
	/**
	 * Inflated once in inintView and reused by every no-network toast in initConditions.
	 */
	private View toastView;
	private String shangchuanriqi;
	private String dataUrl;
	private LinearLayout no_ll;
	private ListView mrListView;
	private RoundProgressBar roundProgressBar;
	private TextView tv1;
	private Map<String, Object> item;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_worry_free_honesty);
		PushAgent.getInstance(this).onAppStart();
		inintView();
	}

	private void inintView() {
		no_ll = (LinearLayout) findViewById(R.id.no_ll);
		findViewById(R.id.back).setOnClickListener(this);
		tv1 = (TextView) findViewById(R.id.tv1);
		roundProgressBar = ((RoundProgressBar) findViewById(R.id.roundProgressBar));
		// Turns the bar a quarter turn counter-clockwise.
		roundProgressBar.setRotation(-90F);
		loading = ((LinearLayout) findViewById(R.id.loading));
		// 使用自定义的toast
		toastView = getLayoutInflater().inflate(R.layout.my_toast, null);
		// Starts the first load. onResume, which follows onCreate, calls initConditions again, but
		// its safeLoading finds isLoading still true, because message 3 can only be handled after
		// both callbacks have returned on the UI thread.
		initConditions();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			
			// The + 1 appends the digit, so the analytics event is named
			// WorryFreeHonestyActivity1.
			MobclickAgent.onEvent(this, "WorryFreeHonestyActivity"+1);
			
			About_CurrentPage.wfh = 0;
			finish();
			break;

		default:
			break;
		}

	}

	/**
	 * A null adapter means a pull-down just cleared the list, so a fresh adapter is built and set
	 * on the list and the new rows replace the old. Otherwise the rows are appended and update
	 * refreshes the view. The reply's page info is then copied into queryCondition.
	 */
	private void updateListView(QueryResult<Map<String, Object>> result) {
		if (this.adapter == null) {
			this.adapter = new WorryFreeHonestyListViewAdapter(this);
			this.adapter.add(result.getList());
			mrListView.setAdapter(this.adapter);
		} else {
			this.adapter.add(result.getList());
			this.adapter.update();
		}
		this.queryCondition.setPageInfo(result.getPageInfo());
		LogUtil.e("result.getPageInfo().getPageSize2222", result.getPageInfo()
				.getPageSize() + "======");
		LogUtil.e("queryCondition1234562222", this.queryCondition
				.getPageInfo().getCount()
				+ "===getCount()===" + this.queryCondition.getPageInfo().getPageCount() + "===getPageCount()===" + this.queryCondition.getPageInfo().getPageIndex()
				+ "===getPageIndex()===" + this.queryCondition.getPageInfo().getPageSize() + "===getPageSize()===" + this.queryCondition.getPageInfo().getTotalCount() + "===getTotalCount()===");
	}

	/**
	 * Runs on the worker thread. Builds JSON data from baomu_id, currentPage and pageSize and
	 * wraps it in a ReqProtocol with fixed version, sign, type, token and key values, the device
	 * id, a random request id and the current time. For example, a bh of "12" on the second page
	 * with pageSize 10 gives data with baomu_id 12, currentPage 1 and pageSize 10.
	 */
	private Map<String, String> mkQueryStringMap() {
		Map<String, Object> dataMap = new HashMap<String, Object>();
		if (this.queryCondition == null) {
			this.queryCondition = QueryCondition.makeDefaultQueryCondition();
		}
		PageInfo pageInfo = this.queryCondition.getPageInfo();

		Session session = Baomu51Application.getInstance().getSession();
		// A session must be in memory or restorable here; if it is still null, the next call
		// throws NullPointerException.
		if (session == null) {
			Baomu51Application.getInstance().restoreSession();
			session = Baomu51Application.getInstance().getSession();

		}
		// bh must be a decimal integer string; otherwise Integer.valueOf throws
		// NumberFormatException on the worker thread.
		dataMap.put("baomu_id", Integer.valueOf(session.getUser().getProfile().getBh()));
		dataMap.put("currentPage", About_CurrentPage.wfh);
		dataMap.put("pageSize", pageInfo.getPageSize());

		ReqProtocol reqProtocol = new ReqProtocol();
		reqProtocol.setVersion("0.1");
		reqProtocol.setSign("sign");
		reqProtocol.setDataType("json");
		reqProtocol.setToken("login_token");
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// getDeviceId needs the READ_PHONE_STATE permission.
		String clientId = telephonyManager.getDeviceId();
		reqProtocol.setClientId(clientId);
		reqProtocol.setApiKey("apiKey");
		reqProtocol.setReqId(UUID.randomUUID().toString());
		reqProtocol.setReqTime(new Date().getTime());
		if (dataMap != null) {
			String data = null;
			// If serialization fails, the error is logged and setData receives null.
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
	 * Runs from onCreate and again from every onResume. With a network it asks for a load; without
	 * one it shows the custom toast. Either way it rebuilds the list wiring with a new empty
	 * adapter and a new refresh listener, and keeps any existing queryCondition.
	 */
	private void initConditions() {
		boolean isExist = IsConnectNetWork.network(this);
		if (isExist) {
			safeLoading("", "");
		} else {
			Toast toast = new Toast(this);
			toast.setView(toastView);
			toast.setGravity(Gravity.CENTER, 0, 0);
			TextView TextViewInfo = (TextView) toastView
					.findViewById(R.id.TextViewInfo);
			TextViewInfo.setText("网络异常！请检查网络设置");
			toast.show();
		}
		if (this.queryCondition == null) {
			this.queryCondition = QueryCondition.makeDefaultQueryCondition();
		}
		this.mPullToRefreshListView = ((PullToRefreshListView) findViewById(R.id.list));
		this.mPullToRefreshListView.setPullLoadEnabled(true);
		this.mPullToRefreshListView.setPullRefreshEnabled(true);
		// More rows load only by pulling up, never by scrolling to the bottom.
		this.mPullToRefreshListView.setScrollLoadEnabled(false);
		this.adapter = new WorryFreeHonestyListViewAdapter(this);
		this.mrListView = this.mPullToRefreshListView.getRefreshableView();
		mrListView.setDivider(null);
		this.mrListView.setAdapter(this.adapter);
		this.mPullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onPullDownToRefresh(
							final PullToRefreshBase<ListView> refreshView) {
						// Clears the adapter so this load replaces the list. While another load
						// is running, the pull is only completed.
						if (WorryFreeHonestyActivity.this.isLoading) {
							mPullToRefreshListView.onPullDownRefreshComplete();
							return;
						}
						WorryFreeHonestyActivity.this.adapter = null;

						About_CurrentPage.wfh = 0;
						
						safeLoading("", "");
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Loads unless the last reply was the final page. For pageCount 3, a
						// pageIndex of 2 shows the toast, while 0 or 1 loads again; with no reply
						// yet it always tries. If a load is already running, safeLoading drops the
						// pull, and that load's handler finishes the indicator.
						if (result == null || result.getPageInfo().getPageIndex() != result.getPageInfo().getPageCount() - 1) {
							safeLoading("", "");
						} else {
							mPullToRefreshListView.onPullUpRefreshComplete();
							Toast.makeText(WorryFreeHonestyActivity.this, "没有更多数据了", Toast.LENGTH_SHORT)
									.show();
						}
					}
				});

	}

	/**
	 * Called only from message 1, after a non-empty page, so the first branch is taken there. Both
	 * pull indicators are finished and the label shows the current time in MM-dd HH:mm form.
	 */
	private void setListUpdate() {
		// 加载完毕后回调
		mPullToRefreshListView.onPullDownRefreshComplete();
		mPullToRefreshListView.onPullUpRefreshComplete();
		if (result.getList().size() != 0 && !result.getList().isEmpty()) {

			mPullToRefreshListView.setHasMoreData(true);
		} else {
			LogUtil.e("JobInfoFragment", "result.getList()+shujuweikong"
					+ result.getList().toString());
			LogUtil.e("JobInfoFragment", "已经到底了");
			mPullToRefreshListView.setHasMoreData(false);
		}

		SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
		String text = mDateFormat.format(new Date(System.currentTimeMillis()));
		mPullToRefreshListView.setLastUpdatedLabel(text);
	}

	/**
	 * Drops the request while isLoading is true.
	 */
	private void safeLoading(String title, String tip) {
		if (!this.isLoading) {
			loadRemoteEmployers();
		}
	}

	private void loadRemoteEmployers() {
		this.dataUrl = "https://www.service.example/wcfayi/appdata.svc/i_g_ayichenxinfenmingxi";
		// Set on the UI thread before the worker exists, so any pull that arrives before the
		// thread runs is already refused.
		this.isLoading = true;
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// Blocking request and parse on this thread. result changes only on success,
					// so after an IOException it keeps the previous reply.
					result = JsonLoader
							.getLoader(dataUrl, mkQueryStringMap(),
									WorryFreeHonestyActivity.this).transform(
									OrdersQueryResultTransformer.getInstance());
					LogUtil.e("result", result.getPageInfo() + "==result.getPageInfo()"
							+ result.getList() + "==result.getList()");
					// A null or empty list sends message 2. Otherwise the page counter advances
					// and message 1 shows the rows; for example, page 0 returns 10 rows, wfh
					// becomes 1 and the next pull-up asks for page 1.
					if (result.getList() != null
							&& !result.getList().isEmpty()) {
						About_CurrentPage.wfh++;
						hasMore = true;
						hand.sendEmptyMessage(1);
					} else {
						hasMore = false;
						hand.sendEmptyMessage(2);
					}
				} catch (IOException e) {
					LogUtil.e("IO_EXCEPTION", "loading " + dataUrl, e);
					// Views may only be touched on the UI thread, so the cleanup is posted to
					// hand.
					hand.post(new Runnable() {
						@Override
						public void run() {
							loading.setVisibility(View.GONE);
							mPullToRefreshListView.onPullDownRefreshComplete();
							mPullToRefreshListView.onPullUpRefreshComplete();
						}
					});
					return;
				} finally {
					// Sent last, after 1 or 2, so isLoading is still true while the list is
					// updated. It also runs on IOException, after the failure has been posted.
					hand.sendEmptyMessage(3);
				}

			}
		});
		thread.start();
	}

	/**
	 * Created with the activity on the UI thread, so handleMessage runs there: 1 shows a non-empty
	 * page, 2 handles an empty reply and 3 ends the load.
	 */
	Handler hand = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				loading.setVisibility(View.GONE);// 隐藏菊花
				no_ll.setVisibility(View.GONE);

				if (this != null) {
					// The score goes through Integer.valueOf, so a non-empty value must be a whole
					// number or this line throws.
					if (result.getData() != null && !result.getData().isEmpty()&&result.getData()!="") {

						roundProgressBar.setProgress(Integer.valueOf(result
								.getData()));
						tv1.setText(result.getData() + "");
					}
					updateListView(result);
					setListUpdate();
				}
				break;

			case 2:

				// For an empty reply only the score is refreshed; rows already in the adapter
				// stay.
				if (result.getData() != null&&!"".equals(result.getData())) {
					tv1.setText(result.getData() + "");
					roundProgressBar.setProgress(Integer.valueOf(result
							.getData()));
				}
				loading.setVisibility(View.GONE);// 隐藏菊花
				no_ll.setVisibility(View.VISIBLE);// 无数据
				mPullToRefreshListView.setHasMoreData(false);
				mPullToRefreshListView.onPullDownRefreshComplete();
				mPullToRefreshListView.onPullUpRefreshComplete();
				mPullToRefreshListView.setPullRefreshEnabled(true);
				mPullToRefreshListView.setPullLoadEnabled(true);
				// A pull-down dropped the adapter, so an empty one replaces the old rows.
				if (adapter == null) {
					adapter = new WorryFreeHonestyListViewAdapter(WorryFreeHonestyActivity.this);
					mrListView.setAdapter(adapter);
				}
				// With no rows at all both pulls are turned off, leaving the empty view fixed;
				// with earlier rows they stay enabled.
				if (adapter.getCount() <= 0) {

					mPullToRefreshListView.setPullLoadEnabled(false);
					mPullToRefreshListView.setPullRefreshEnabled(false);
				}
				break;
			case 3:
				// Cleared on the UI thread, so safeLoading sees it in order with the handling of
				// messages 1 and 2.
				isLoading = false;
				break;
			}
		}
	};

	@Override
	public void onStatus(int statusCode, String body) {

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Restarts paging from page 0 whenever the activity becomes visible.
		About_CurrentPage.wfh = 0;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page and duration tracking, paired with onPageEnd and onPause in onPause.
		MobclickAgent.onPageStart("WorryFreeHonestyActivity");//统计页面
		MobclickAgent.onResume(this);//统计时长
		About_CurrentPage.wfh = 0;
		// Hidden again by message 1 or 2 or by the IOException cleanup.
		loading.setVisibility(View.VISIBLE);// 显示菊花
		initConditions();
		
		
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("WorryFreeHonestyActivity"); 
		MobclickAgent.onPause(this);
	}

}
