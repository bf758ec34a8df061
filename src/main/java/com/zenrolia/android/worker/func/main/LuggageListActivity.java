/*
 * Shows the signed-in worker's luggage records in a pull-to-refresh list, fetched on a worker
 * thread, along with a remaining-time value from the same reply. initConditions runs from onCreate
 * and again on every onResume; it starts a load when the network is up and rewires the list, its
 * adapter and its pull listeners. loadRemoteEmployers stores the reply in the result field and
 * reports through the hand handler: message 1 for a non-empty page, 2 for an empty one, and always
 * 3 at the end, which clears isLoading. Tapping a row opens LuggageDetailsActivity with that row
 * serialized as JSON.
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
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrolia.android.worker.R;
import com.zenrolia.android.worker.func.main.adapter.LuggageListViewAdapter;
import com.zenrolia.android.worker.inf.app.Baomu51Application;
import com.zenrolia.android.worker.inf.conn.HttpResponseListener;
import com.zenrolia.android.worker.inf.conn.JsonLoader;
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

public class LuggageListActivity extends Activity implements View.OnClickListener,
		HttpResponseListener {
	private static final String TAG="LuggageListActivity";
	private QueryCondition queryCondition;
	private LuggageListViewAdapter adapter;
	private PullToRefreshListView mPullToRefreshListView;
	private String shangchuanriqi;
	private String dataUrl;
	/**
	 * Written by the load thread and read on the UI thread by hand and by the pull-up listener; it
	 * keeps the last reply until the next load replaces it.
	 */
	private QueryResult<Map<String, Object>> result;
	private Map<String, Object> item;
	private ListView mrListView;
	private View toastView;
	private LinearLayout salaryHistoryNo_ll;
	private TextView luggage_rest;
	private ProgressBar customer_evaluation_progressBar;
	private TextView customer_evaluation_jiazai;
	@Override 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_luggage_list);
		PushAgent.getInstance(this).onAppStart();
		inintView();
	}

	private void inintView() {
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.luggage_rule).setOnClickListener(this);
		customer_evaluation_progressBar = (ProgressBar) findViewById(R.id.customer_evaluation_progressBar);
		customer_evaluation_jiazai = (TextView) findViewById(R.id.customer_evaluation_jiazai);
		salaryHistoryNo_ll = (LinearLayout) findViewById(R.id.salaryHistoryNo_ll);
		toastView = getLayoutInflater().inflate(R.layout.my_toast, null);
		luggage_rest = (TextView) findViewById(R.id.luggage_rest);

		// If the first tip flag is set, opening this screen clears it.
		if (Baomu51Application.getInstance().getTipFlagOne()) {
			Baomu51Application.getInstance().saveTipFlagOne(false);
		}
		this.initConditions();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			MobclickAgent.onEvent(this,"LuggageListActivity1");
			finish();
			break;
		case R.id.luggage_rule:
			MobclickAgent.onEvent(this,"LuggageListActivity2");
			Intent intent = new Intent(this, LuggageRuleAcitivity.class);
			startActivity(intent);
			break;
		}
	}

	/**
	 * With no adapter, as after a pull-down refresh, a new one is built from this page and
	 * attached to the list. Otherwise the page is appended to the existing adapter and update is
	 * called. Either way the reply's page info is copied onto queryCondition.
	 */
	private void updateListView(
			QueryResult<Map<String, Object>> result) {

		if (adapter == null) {
			adapter = new LuggageListViewAdapter(this);
			adapter.add(result.getList());
			mrListView.setAdapter(adapter);
		} else {
			adapter.add(result.getList());
			adapter.update();
		}
		queryCondition.setPageInfo(result.getPageInfo());
		LogUtil.e("result.getPageInfo().getPageSize2222",result.getPageInfo().getPageSize()+"======");
		LogUtil.e("queryCondition1234562222",  queryCondition.getPageInfo().getCount()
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
	 * Builds the list request: the data holds the profile's Bh value under baomu_id, encoded as
	 * JSON inside a ReqProtocol envelope with fixed header values, the device id as client id, a
	 * random UUID as request id and the current time in milliseconds.
	 */
	private Map<String, String> mkQueryStringMap() {
		Map<String, Object> dataMap = new HashMap<String, Object>();
		if (queryCondition == null) {
			queryCondition = QueryCondition.makeDefaultQueryCondition();
		}
		this.queryCondition.getPageInfo();

		Session session = Baomu51Application.getInstance().getSession();
		// Called from the load thread; a null session triggers restoreSession before the session
		// is read again.
		if (session == null) {
			Baomu51Application.getInstance().restoreSession();
			session = Baomu51Application.getInstance().getSession();
		}
		dataMap.put("baomu_id", session.getUser().getProfile().getBh());
		ReqProtocol reqProtocol = new ReqProtocol();
		reqProtocol.setVersion("0.1");
		reqProtocol.setSign("sign");

		reqProtocol.setDataType("json");

		reqProtocol.setToken("login_token");

		TelephonyManager tm = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		String clientId = tm.getDeviceId();
		reqProtocol.setClientId(clientId);

		reqProtocol.setApiKey("apiKey");
		reqProtocol.setReqId(UUID.randomUUID().toString());
		reqProtocol.setReqTime(new Date().getTime());

		if (null != dataMap) {
			String data = null;
			try {
				data = SingletonHolder.OBJECT_MAPPER
						.writeValueAsString(dataMap);
			} catch (IOException e) {
				// On encoding failure the error is only logged and the envelope goes out with null
				// data.
				LogUtil.e("zenrolia", "query string data encode error", e);
			}
			reqProtocol.setData(data);
		}

		return (reqProtocol.toRequestMap());

	}
	/**
	 * Each call replaces the list adapter with a new empty one and re-registers the listeners. So
	 * on resume the list is rebuilt, and a reply that arrives later is appended into that new
	 * adapter.
	 */
	private void initConditions() {
		if (IsConnectNetWork.network(this)) {
			// onCreate and the onResume that follows both reach here, but the first call sets
			// isLoading before its thread starts, so the second call starts no new load.
			this.safeLoading("", "");
		} else {
			// When offline, the spinner and loading text are hidden and a custom centered toast is
			// shown; nothing is fetched.
			customer_evaluation_progressBar.setVisibility(View.GONE);
			customer_evaluation_jiazai.setVisibility(View.GONE);
			Toast toast = new Toast(this);
			toast.setView(toastView);
			toast.setGravity(Gravity.CENTER, 0, 0);
			TextView tv = (TextView) toastView.findViewById(R.id.TextViewInfo);
			tv.setText("网络异常！请检查网络设置");
			toast.show();
		}
		if (queryCondition == null) {
			queryCondition = QueryCondition.makeDefaultQueryCondition();
		}

		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.lv);
		mPullToRefreshListView.setPullLoadEnabled(true);
		mPullToRefreshListView.setPullRefreshEnabled(true);
		// Scroll loading is off, so further pages are fetched only by an explicit pull-up.
		mPullToRefreshListView.setScrollLoadEnabled(false);
		adapter = new LuggageListViewAdapter(this);
		mrListView = mPullToRefreshListView.getRefreshableView();
		mrListView.setDivider(null);
		mrListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The adapter is read back from the parent rather than the field, which a
				// pull-down refresh may have set to null.
				LuggageListViewAdapter adapter = (LuggageListViewAdapter) parent
						.getAdapter();
				item = (Map<String, Object>) adapter.getItem(position);
				LogUtil.e("onItemClick", "================");
				Intent intent = new Intent(LuggageListActivity.this,
						LuggageDetailsActivity.class);
				// If serializing the row fails, the error is logged and the details screen still
				// opens without the luggage extra.
				try {
					intent.putExtra("luggage",
							SingletonHolder.OBJECT_MAPPER
									.writeValueAsString(item));
				} catch (IOException e) {
					LogUtil.e("zenrolia", e.getMessage(), e);
				}
				startActivity(intent);
			}
		});

		mrListView.setAdapter(adapter);
		mPullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// While a load is running the pull ends at once. Otherwise drops the
						// adapter so updateListView builds a new one. The page counter is also
						// reset to 0.
						if (LuggageListActivity.this.isLoading) {
							mPullToRefreshListView.onPullDownRefreshComplete();
							return;
						}
						adapter = null;
						About_CurrentPage.notification_list_currentPage = 0;
						LuggageListActivity.this.safeLoading("上传历史",
								"正在加载数据...");
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Page indexes are compared zero-based. With pageCount 3, index 2 is the
						// last page, so pull-up stops there. Without a result from an earlier
						// load, it loads again.
						if (result == null || result.getPageInfo().getPageIndex() != result
								.getPageInfo().getPageCount() - 1) {
							LuggageListActivity.this.safeLoading("", "");
						} else {
							mPullToRefreshListView.onPullUpRefreshComplete();
							Toast.makeText(LuggageListActivity.this,"没有更多数据了",
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}
	/**
	 * Ends both pull animations, marks more data as expected when the page had rows, and stamps
	 * the current time in month-day hour:minute form as the last-updated label.
	 */
	private void setListUpdate() {
		mPullToRefreshListView.onPullDownRefreshComplete();
		mPullToRefreshListView.onPullUpRefreshComplete();
		if (result.getList().size() != 0 && !result.getList().isEmpty()) {
			mPullToRefreshListView.setHasMoreData(true);
		} else {
			LogUtil.e("JobInfoFragment",
					"result.getList()+shujuweikong"
							+ result.getList().toString());
			LogUtil.e("JobInfoFragment", "已经到底了");
			mPullToRefreshListView.setHasMoreData(false);
		}

		SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
		String text = mDateFormat.format(new java.util.Date(System
				.currentTimeMillis()));
		mPullToRefreshListView.setLastUpdatedLabel(text);
	}
	private boolean isLoading = false;
	private boolean hasMore = true;
	/**
	 * Starts a load only when none is running; isLoading is cleared again when message 3 is
	 * handled.
	 */
	private void safeLoading(String title, String tip) {
		if (!isLoading) {
			this.loadRemoteEmployers();
		}
	}
	private void loadRemoteEmployers() {
		this.dataUrl = "https://api.app-service.example/wcfayi/appdata.svc/i_g_wodexingli";
		// Set on the UI thread before the thread starts, so any safeLoading call made before
		// message 3 is handled is ignored.
		isLoading = true;
		final Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					result = JsonLoader.getLoader(dataUrl,
							mkQueryStringMap(), LuggageListActivity.this)
							.transform(OrdersQueryResultTransformer.getInstance());
					LogUtil.e("result",result.getPageInfo()+"==result.getPageInfo()"
							+result.getList()+"==result.getList()");
					// A non-empty page advances the shared page counter and sends message 1; a
					// null or empty list sends message 2.
					if (result.getList() != null && !result.getList().isEmpty()) {
						// 里面是有值的
						About_CurrentPage.notification_list_currentPage++;
						hasMore = true;
						hand.sendEmptyMessage(1);
					} else {
						// 数据都没有
						hasMore = false;
						hand.sendEmptyMessage(2);
					}
				} catch (IOException e) {
					LogUtil.e("IO_EXCEPTION", "loading " + dataUrl, e);
					// On an IOException neither 1 nor 2 is sent; both pulls are ended and a
					// network toast is shown instead.
					hand.post(new Runnable() {
						@Override
						public void run() {
							mPullToRefreshListView.onPullDownRefreshComplete();
							mPullToRefreshListView.onPullUpRefreshComplete();
							Toast.makeText(LuggageListActivity.this, "网络异常！请检查网络设置",
									Toast.LENGTH_SHORT).show();
						}
					});
				} finally {
					// Sent on every path and queued after any message 1, 2 or error runnable from
					// the try block, so isLoading stays true until that page has been handled.
					hand.sendEmptyMessage(3);
				}
			}
		});
		thread.start();

	}
	/**
	 * Created on the UI thread, so all three cases run there and can touch the views and the
	 * result field.
	 */
	Handler hand = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				salaryHistoryNo_ll.setVisibility(View.GONE);
				if (this != null) {
					updateListView(result);
					setListUpdate();
				}
				// Runs after the list update. SHENGYUSHIJIAN from the first dataInfo entry is
				// rounded to a whole number by the "0" pattern, e.g. 3.6 shows as 4, and is shown
				// only when above zero. Otherwise the text view keeps its old text.
				hand.post(new Runnable() {
					@Override
					public void run() {
						Double rest=(Double) result.getDataInfo().get(0).get("SHENGYUSHIJIAN");
						String str=new DecimalFormat("0").format(rest);
						if(rest>0){
							luggage_rest.setText(str);
						}
					}
				});
				break;
			case 2:
				// An empty reply shows the empty-state layout and stops load-more.
				salaryHistoryNo_ll.setVisibility(View.VISIBLE);
				mPullToRefreshListView.setHasMoreData(false);
				mPullToRefreshListView.onPullUpRefreshComplete();
				// Pulls are re-enabled first and then switched off again below when the list has
				// no rows, so an empty list allows no further pulls in either direction.
				mPullToRefreshListView.setPullRefreshEnabled(true);
				mPullToRefreshListView.setPullLoadEnabled(true);
				// the adapter is dropped on pull-down refresh
				if (adapter == null || adapter.getCount() <= 0) {
					mPullToRefreshListView.setPullLoadEnabled(false);
					mPullToRefreshListView.setPullRefreshEnabled(false);
				}
				break;
			case 3:
				// Handled after message 1 or 2 and after the error runnable, because all of them
				// are queued on the same handler in that order.
				isLoading = false;
				customer_evaluation_progressBar.setVisibility(View.GONE);
				customer_evaluation_jiazai.setVisibility(View.GONE);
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
		// The page counter is reset here and again in onResume, so each return to the screen
		// counts pages from 0.
		About_CurrentPage.notification_list_currentPage = 0;
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG); // 统计页面
		MobclickAgent.onResume(this);
		About_CurrentPage.notification_list_currentPage = 0;
		// Reloads and rewires the list each time the screen comes back to the foreground.
		initConditions();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}
}
