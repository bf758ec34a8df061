/*
 * Shows a paged list of upload-history records fetched from a remote service, and lets the user
 * open a record's detail by its upload date, open a rules screen, or start picking photos.
 * safeLoading starts a load only when isLoading is false. loadRemoteEmployers then runs a worker
 * thread that builds the request in mkQueryStringMap, stores the page in the shared result field
 * and advances a static page counter on a non-empty page. The worker then posts messages to the
 * main-thread Handler. Message 1 appends rows, 2 handles an empty page, and 3 always follows to
 * end the load. initConditions runs from onCreate and again on every onResume.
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
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrolia.android.worker.R;
import com.zenrolia.android.worker.func.main.adapter.ParkingCarListViewAdapter;
import com.zenrolia.android.worker.func.main.uploadpic.ImageGridActivity;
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
import com.zenrolia.android.worker.pull.PullToRefreshBase.OnRefreshListener;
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
 * 停车卡
 * 
 */
public class ParkingCardAcitivity extends Activity implements OnClickListener,
		OnItemClickListener, HttpResponseListener {

	private static final String TAG = "ParkingCardAcitivity";
	private View noDataLayout;
	private TextView customer_evaluation_jiazai;
	private ProgressBar customer_evaluation_progressBar;
	private ListView mrListView;
	/**
	 * Latest page from the server: written on the worker thread, then read by the Handler and by
	 * the pull-up check.
	 */
	private QueryResult<Map<String, Object>> result;
	private ParkingCarListViewAdapter adapter;
	/**
	 * Set on the calling thread before the worker starts, and cleared only by message 3 on the
	 * main thread, so loads never overlap.
	 */
	private boolean isLoading = false;
	private boolean hasMore = true;
	private String dataUrl;
	private QueryCondition queryCondition;
	private PullToRefreshListView parkingCarListView;
	private View toastView;
	/**
	 * Row map of the most recently clicked list item.
	 */
	private Map<String, Object> item;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, as Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_parking_card);
		PushAgent.getInstance(this).onAppStart();
		// Each new screen starts paging from page 0.
		About_CurrentPage.tupianjiluriqi_currentPage = 0;
		inintView();
	}

	// 初始化组件
	private void inintView() {
		findViewById(R.id.parking_card_back).setOnClickListener(this);
		findViewById(R.id.parking_card_btn).setOnClickListener(this);
		findViewById(R.id.parking_card_note).setOnClickListener(this);
		customer_evaluation_progressBar = (ProgressBar) findViewById(R.id.customer_evaluation_progressBar);
		customer_evaluation_jiazai = (TextView) findViewById(R.id.customer_evaluation_jiazai);
		noDataLayout = findViewById(R.id.parking_car_history);
		// Inflated once and reused by every network-error toast.
		toastView = getLayoutInflater().inflate(R.layout.my_toast, null);
		initConditions();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.parking_card_back:
			MobclickAgent.onEvent(ParkingCardAcitivity.this,
					"ParkingCardAcitivity2");
			finish();
			break;
		case R.id.parking_card_note:
			MobclickAgent.onEvent(ParkingCardAcitivity.this,
					"ParkingCardAcitivity3");
			// 停车卡须知
			intentParkingCarRule();
			break;
		case R.id.parking_card_btn:
			LogUtil.e("parking_card_fl", "=====================");
			MobclickAgent.onEvent(ParkingCardAcitivity.this,
					"ParkingCardAcitivity1");
			intentAlbum();
			break;
		default:
			;
			break;
		}
	}

	// 停车卡须知
	private void intentParkingCarRule() {
		Intent intent = new Intent(this, ParkingCarRuleAcitivity.class);
		startActivity(intent);
	}

	// 跳转相片选择
	private void intentAlbum() {
		// Clears the application's stored report and saves the upload value "1" before the picker
		// screen opens.
		Baomu51Application.getInstance().deleteReport();
		Baomu51Application.getInstance().saveUpload("1");
		Intent intent = new Intent(this, ImageGridActivity.class);
		startActivity(intent);
		Baomu51Application.getInstance().addActivity(this);
	}

	/**
	 * The first call creates the adapter and attaches it; later calls append to it. A pull-down
	 * nulls the adapter, so the next page goes into a fresh adapter and replaces the list instead
	 * of extending it.
	 */
	private void updateListView(QueryResult<Map<String, Object>> result) {
		if (adapter == null) {
			adapter = new ParkingCarListViewAdapter(this);
			adapter.add(result.getList());
			mrListView.setAdapter(adapter);
		} else {
			adapter.add(result.getList());
			adapter.update();
		}
		// Keeps the server's paging info as the condition's page info for later requests.
		queryCondition.setPageInfo(result.getPageInfo());
		LogUtil.e("result.getPageInfo().getPageSize2222", result.getPageInfo().getPageSize()+"======");
		LogUtil.e("queryCondition1234562222",queryCondition.getPageInfo().getCount()+"===getCount()===" + 
				queryCondition.getPageInfo().getPageCount()+"===getPageCount()===" + 
				queryCondition.getPageInfo().getPageIndex()+"===getPageIndex()===" + 
				queryCondition.getPageInfo().getPageSize()+ "===getPageSize()===" + 
				queryCondition.getPageInfo().getTotalCount()+"===getTotalCount()===");
	}

	/**
	 * Runs on the worker thread; serializes baomu_id, currentPage and pageSize to JSON and wraps
	 * it in a ReqProtocol with fixed fields, the device id, a new random request id and the
	 * current time.
	 */
	private Map<String, String> mkQueryStringMap() {
		Map<String, Object> dataMap = new HashMap<String, Object>();
		// initConditions calls safeLoading before it sets queryCondition, so the worker can reach
		// this point first.
		if (queryCondition == null) {
			queryCondition = QueryCondition.makeDefaultQueryCondition();
		}
		PageInfo pageInfo = queryCondition.getPageInfo();

		Session session = Baomu51Application.getInstance().getSession();
		// restoreSession is tried once; the session must exist afterwards because getUser is
		// called without a check.
		if (session == null) {
			Baomu51Application.getInstance().restoreSession();
			session = Baomu51Application.getInstance().getSession();
		}
		// Integer.valueOf throws NumberFormatException on a non-numeric value, which the worker's
		// IOException catch does not handle; its finally still posts message 3.
		dataMap.put("baomu_id", Integer.valueOf(session.getUser().getProfile()
				.getBh()));

		LogUtil.e("currentPage", "====" + pageInfo.getPageIndex());
		// The page sent is the static counter, not pageInfo's index; it moves only on a non-empty
		// page and is reset when the screen opens and by pull-down.
		dataMap.put("currentPage", About_CurrentPage.tupianjiluriqi_currentPage);
		LogUtil.e("pageSize", "====" + pageInfo.getPageSize());
		dataMap.put("pageSize", pageInfo.getPageSize());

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

	/**
	 * Called on create and on each resume: it loads if the network is up, otherwise it hides the
	 * spinner and shows the custom toast. It then wires the pull-to-refresh list, reattaching the
	 * existing adapter so loaded rows stay.
	 */
	private void initConditions() {
		if (IsConnectNetWork.network(ParkingCardAcitivity.this)) {
			safeLoading("", "");
		} else {
			customer_evaluation_progressBar.setVisibility(View.GONE);
			customer_evaluation_jiazai.setVisibility(View.GONE);
			Toast toast = new Toast(ParkingCardAcitivity.this);
			toast.setView(toastView);
			toast.setGravity(Gravity.CENTER, 0, 0);
			TextView tv = (TextView) toastView.findViewById(R.id.TextViewInfo);
			tv.setText("网络异常！请检查网络设置");
			toast.show();
		}
		if (queryCondition == null) {
			queryCondition = QueryCondition.makeDefaultQueryCondition();
		}
		parkingCarListView=(PullToRefreshListView) findViewById(R.id.parkingCarListView);
		parkingCarListView.setPullLoadEnabled(true);// 设为true,底部有上拉刷新
		parkingCarListView.setPullRefreshEnabled(true); // 顶部刷新
		// With scroll loading off, further pages load only on an explicit pull-up.
		parkingCarListView.setScrollLoadEnabled(false);
		// ListView列表内容
		if (adapter == null) {
			adapter = new ParkingCarListViewAdapter(this);
		}
		mrListView = parkingCarListView.getRefreshableView();
		mrListView.setOnItemClickListener(this);
		mrListView.setAdapter(adapter);

		parkingCarListView
				.setOnRefreshListener(new OnRefreshListener<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// A refresh is not started while another load is still running.
						if (isLoading) {
							parkingCarListView.onPullDownRefreshComplete();
							return;
						}
						// Together with the counter reset, this makes the next load fetch page 0
						// into a new adapter.
						adapter = null;
						About_CurrentPage.tupianjiluriqi_currentPage = 0;
						safeLoading("上传历史", "正在加载数据...");
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Loads when there is no result yet or the last page is not the final one;
						// e.g. pageCount 3 with pageIndex 2 is final and shows the toast, while
						// pageIndex 1 loads again.
						if (result == null || result.getPageInfo().getPageIndex() != result
								.getPageInfo().getPageCount() - 1) {
							safeLoading("", ""); // 加载数据呼叫
						} else {
							parkingCarListView.onPullUpRefreshComplete();
							Toast.makeText(ParkingCardAcitivity.this,
									"没有更多数据了", Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	/**
	 * Ends both pull indicators, sets the more-data flag from the page size and stamps the label.
	 * It is reached only from message 1, whose page is non-empty, so setHasMoreData(true) is the
	 * branch taken.
	 */
	private void setListUpdate() {
		parkingCarListView.onPullDownRefreshComplete();
		// 停止刷新
		parkingCarListView.onPullUpRefreshComplete();
		// 停止刷新
		if ((result.getList().size() == 0) || (result.getList().isEmpty())) {
			LogUtil.e("JobInfoFragment", "result.getList()+shujuweikong"
					+ result.getList().toString());
			LogUtil.e("JobInfoFragment", "已经到底了");
			parkingCarListView.setHasMoreData(false);
		} else {
			parkingCarListView.setHasMoreData(true);
		}
		// Month-day and hour-minute label of the refresh time.
		SimpleDateFormat mDateFormat = new SimpleDateFormat(
				"MM-dd HH:mm");
		String text = mDateFormat.format(new java.util.Date(System
				.currentTimeMillis()));
		parkingCarListView.setLastUpdatedLabel(text);
	}

	/**
	 * The title and tip arguments are not used; only the isLoading gate matters.
	 */
	private void safeLoading(String title, String tip) {
		if (!isLoading) {
			loadRemoteEmployers();
		}
	}

	private void loadRemoteEmployers() {
		dataUrl = "https://api.example/wcfayi/appdata.svc/i_g_ayitupianjiluriqi";
		// Set before start so a second gesture arriving during the request is skipped by
		// safeLoading.
		isLoading = true;

		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					result = JsonLoader.getLoader(dataUrl,
							mkQueryStringMap(), ParkingCardAcitivity.this)
							.transform(OrdersQueryResultTransformer
									.getInstance());
					LogUtil.e("result", result.getPageInfo()
							+ "==result.getPageInfo()"
							+ result.getList() + "==result.getList()");
					// Only a non-empty page advances the counter, so the next request asks for the
					// following page; an empty page goes to message 2.
					if (result.getList() != null && !result.getList().isEmpty()) {
						About_CurrentPage.tupianjiluriqi_currentPage ++;
						hasMore = true;
						hand.sendEmptyMessage(1);
					} else {
						hasMore = false;
						hand.sendEmptyMessage(2);
					}
				} catch (IOException e) {
					// On an IOException neither 1 nor 2 is sent, so the list is left as it was.
					LogUtil.e("IO_EXCEPTION", "loading " + dataUrl, e);
				} finally {
					// Always posted last, after 1 or 2, so isLoading is cleared even when loading
					// fails; the main queue handles the messages in order.
					hand.sendEmptyMessage(3);
				}
			}
		});
		thread.start();
	}
	
/**
 * Created while the activity is constructed on the main thread, so it runs on the main looper and
 * may touch views.
 */
Handler hand = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				if (this != null) {
					updateListView(result);
					setListUpdate();
				}
				break;
			case 2:
				// Empty page: marks the end of the data and re-enables both pulls before checking
				// whether any rows exist.
				parkingCarListView.setHasMoreData(false);
				parkingCarListView.onPullUpRefreshComplete();
				parkingCarListView.setPullRefreshEnabled(true);
				parkingCarListView.setPullLoadEnabled(true);
				// adapter is null after a pull-down refresh
				if (adapter != null && adapter.getCount() > 0) {
				} else {
					// With no rows at all, the empty-history view is shown and both pulls are
					// turned off.
					noDataLayout.setVisibility(View.VISIBLE);
					parkingCarListView.setPullLoadEnabled(false);
					parkingCarListView.setPullRefreshEnabled(false);
				}
				break;
			case 3:
				// Ends every load, whatever its outcome, and hides the first-load spinner.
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
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		ParkingCarListViewAdapter park = (ParkingCarListViewAdapter) parent
				.getAdapter();
		// The SHANGCHUANRIQI value of the row is passed to the detail screen under the same key.
		item = (Map<String, Object>) park.getItem(position);
		String time = (String) item.get("SHANGCHUANRIQI");
		LogUtil.e("onItemClick", "==============" + item.get("SHANGCHUANRIQI"));

		Intent intent = new Intent(this, ParkingCardDetailsAcitivity.class);
		intent.putExtra("SHANGCHUANRIQI", time);
		startActivity(intent);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ParkingCardAcitivity");
		MobclickAgent.onResume(this);
		// The counter is not reset here, so returning to the screen requests the page after the
		// last loaded one and appends it.
		initConditions();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ParkingCardAcitivity");
		MobclickAgent.onPause(this);
		}
}
