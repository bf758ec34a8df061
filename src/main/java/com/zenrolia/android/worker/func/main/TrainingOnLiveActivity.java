/*
 * Shows a pull-to-refresh list of training entries loaded from a remote JSON endpoint. onCreate
 * builds the views, then initConditions either shows a custom offline toast or starts a load, and
 * wires the pull listeners. safeLoading guards loadRemoteEmployers with the isLoading flag. The
 * load runs on a background thread, stores the parsed page in the shared result field and posts
 * code 1, 2 or 4 to the hand handler, then code 3 from its finally block. On the main thread the
 * handler appends rows via updateListView and setListUpdate, shows the empty panel or reports an
 * error, and code 3 clears isLoading so the next pull may load.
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
import com.zenrolia.android.worker.func.main.adapter.TrainingClassListViewAdapter;
import com.zenrolia.android.worker.inf.conn.HttpResponseListener;
import com.zenrolia.android.worker.inf.conn.JsonLoader;
import com.zenrolia.android.worker.inf.conn.QueryResult;
import com.zenrolia.android.worker.inf.conn.ReqProtocol;
import com.zenrolia.android.worker.inf.conn.bodystringtransformer.OrdersQueryResultTransformer;
import com.zenrolia.android.worker.inf.data.QueryCondition;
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
 * Serves as the click listener for the back button and as an HttpResponseListener whose onStatus
 * callback is empty.
 */
public class TrainingOnLiveActivity extends Activity implements View.OnClickListener, HttpResponseListener {

	/**
	 * Page name passed to the analytics calls in onResume and onPause.
	 */
	private static final String TAG = "TrainingClassActivity";
	private TextView title;
	private LinearLayout loading;
	private LinearLayout no_ll;

	private String dataUrl, shangchuanriqi;
	private Map<String, Object> item;
	/**
	 * Latest parsed page: the loader thread writes it before posting a handler code, and the main
	 * thread reads it in updateListView, setListUpdate and the pull-up listener.
	 */
	private QueryResult<Map<String, Object>> result;
	/**
	 * isLoading is set before the worker thread starts and cleared only by handler code 3, so
	 * requests made meanwhile are dropped.
	 */
	private boolean isLoading = false, hasMore = true;
	/**
	 * Created with defaults in initConditions only if still null; updateListView copies each
	 * loaded page's paging info into it.
	 */
	private QueryCondition queryCondition;

	private PullToRefreshListView mPullToRefreshListView;
	private TrainingClassListViewAdapter adapter;
	private ListView mrListView;

	private View toastView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before setContentView, since Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_uploaded);
		PushAgent.getInstance(this).onAppStart();
		inintView();
	}

	private void inintView() {
		title = (TextView) findViewById(R.id.title);
		title.setText("培训学院");
		no_ll = (LinearLayout) findViewById(R.id.no_ll);
		findViewById(R.id.back).setOnClickListener(this);
		loading = (LinearLayout) findViewById(R.id.loading);
		// Inflated once with no parent and reused as the custom view of the offline toast in
		// initConditions.
		toastView = getLayoutInflater().inflate(R.layout.my_toast, null);
		initConditions();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			MobclickAgent.onEvent(this, "TrainingClassActivity1");
			// Resets the shared loaded-page counter before leaving, the same reset done in onStart
			// and on pull-down.
			About_CurrentPage.uploaded = 0;
			finish();
			break;
		}
	}

	/**
	 * 
	 * 修改ListView中的信息
	 * 
	 * @param result
	 */
	private void updateListView(QueryResult<Map<String, Object>> result) {
		// A null adapter, as left by a pull-down, gets a fresh adapter holding only this page;
		// otherwise the page is appended to the existing rows and update() is called.
		if (adapter == null) {
			adapter = new TrainingClassListViewAdapter(this);
			adapter.add(result.getList());
			mrListView.setAdapter(adapter);
		} else {

			adapter.add(result.getList());
			adapter.update();
		}
		queryCondition.setPageInfo(result.getPageInfo());
		LogUtil.e("result.getPageInfo().getPageSize2222", result.getPageInfo()
				.getPageSize() + "======");
		LogUtil.e("queryCondition1234562222", queryCondition.getPageInfo()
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

	/**
	 * 生成请求参数
	 * 
	 * @return
	 */
	private Map<String, String> mkQueryStringMap() {
		// Nothing is put in this map, so the data field carries an empty JSON object.
		Map<String, Object> dataMap = new HashMap<String, Object>();

		// Fixed protocol fields plus the device id, a random UUID request id and the current epoch
		// milliseconds; toRequestMap flattens them into the parameter map the loader sends.
		ReqProtocol reqProtocol = new ReqProtocol();
		reqProtocol.setVersion("0.1");
		reqProtocol.setSign("sign");
		reqProtocol.setDataType("json");
		reqProtocol.setToken("login_token");
		// 获取机器码，记录请求机器
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// Needs the READ_PHONE_STATE permission; the id tags which device made the request.
		String clientId = telephonyManager.getDeviceId();
		reqProtocol.setClientId(clientId);
		reqProtocol.setApiKey("apiKey");
		reqProtocol.setReqId(UUID.randomUUID().toString());// random
															// uuid
		reqProtocol.setReqTime(new Date().getTime());// system time
		if (dataMap != null) {

			String data = null;
			try {
				data = SingletonHolder.OBJECT_MAPPER
						.writeValueAsString(dataMap);
			} catch (IOException e) {
				// On a serialization error data stays null and is set as null.
				LogUtil.e("zenrolia", "query string data encode error", e);
			}
			reqProtocol.setData(data);
		}
		return reqProtocol.toRequestMap();
	}

	/**
	 * 初始化状态查询条件
	 */
	private void initConditions() {

		// Offline, only the toast appears and no load starts, but the list and listeners below are
		// still set up so a later pull-down can load.
		if (!IsConnectNetWork.network(this)) {
			Toast toast = new Toast(this);
			toast.setView(toastView);
			toast.setGravity(Gravity.CENTER, 0, 0);
			((TextView) toastView.findViewById(R.id.TextViewInfo))
					.setText("网络异常！请检查网络设置");
			toast.show();
			;
		} else {
			// safeLoading ignores both arguments.
			safeLoading("", "");
		}
		if (queryCondition == null) {
			// default query condition
			queryCondition = QueryCondition.makeDefaultQueryCondition();
		}

		mPullToRefreshListView = (PullToRefreshListView) this
				.findViewById(R.id.prlv);
		// Only pull-down refresh is enabled here; pull-up and scroll loading are switched off.
		mPullToRefreshListView.setPullLoadEnabled(false);// 上拉加载
		mPullToRefreshListView.setPullRefreshEnabled(true);// 下拉刷新
		mPullToRefreshListView.setScrollLoadEnabled(false);
		// An empty adapter is attached up front, so the first updateListView appends into it
		// rather than creating one.
		adapter = new TrainingClassListViewAdapter(this);
		mrListView = mPullToRefreshListView.getRefreshableView();
		mrListView.setDivider(null);
		mrListView.setAdapter(adapter);
		mPullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// A pull made during a running load just closes the refresh header.
						if (isLoading) {
							mPullToRefreshListView.onPullDownRefreshComplete();
							return;
						}
						// Clearing adapter makes the next updateListView build a new adapter
						// holding only the reloaded page instead of appending to old rows.
						adapter = null;
						About_CurrentPage.uploaded = 0;

						safeLoading("", "");
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Page indexes are zero-based: with pageCount 3, index 2 is the last page,
						// so no load starts and a no-more-data toast is shown.
						if (result.getPageInfo().getPageIndex() != (result
								.getPageInfo().getPageCount() - 1)) {
							safeLoading("", "");
						} else {
							mPullToRefreshListView.onPullUpRefreshComplete();
							Toast.makeText(TrainingOnLiveActivity.this,
									"没有更多数据了", Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	/*
	 * 刷新组件
	 */
	private void setListUpdate() {
		mPullToRefreshListView.onPullDownRefreshComplete();
		mPullToRefreshListView.onPullUpRefreshComplete();
		// An empty page tells the widget there is no more data; any rows mark more as available.
		if (result.getList().size() == 0 || result.getList().isEmpty()) {
			LogUtil.e("JobInfoFragment", "result.getList()+shujuweikong"
					+ result.getList().toString());
			LogUtil.e("JobInfoFragment", "已经到底了");
			mPullToRefreshListView.setHasMoreData(false);
		} else {
			mPullToRefreshListView.setHasMoreData(true);
		}
		// Label shows month-day and 24-hour time in the device's default locale.
		SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
		String text = mDateFormat.format(new Date(System.currentTimeMillis()));
		mPullToRefreshListView.setLastUpdatedLabel(text);
	}

	/**
	 * 安全加载，正在加载时不重复请求
	 * 
	 * @param statusCodeType
	 * @param timeType
	 */
	private void safeLoading(String statusCodeType, String timeType) {
		// A call while isLoading is true is dropped, not queued.
		if (!isLoading) {
			loadRemoteEmployers();
		}
	}

	/**
	 * 读取 远程Json 并执行

	 */
	private void loadRemoteEmployers() {
		dataUrl = "https://www.training-host.example/wcfayi/appdata.svc/i_g_peixunjiaoshi";
		// Set on the main thread before the worker starts, so a second call cannot start a
		// parallel load.
		isLoading = true;
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {

				try {
					// The blocking request and transform run off the main thread; views are only
					// touched later through hand.
					result = JsonLoader.getLoader(dataUrl, mkQueryStringMap(),TrainingOnLiveActivity.this)
							.transform(
									OrdersQueryResultTransformer.getInstance());
					LogUtil.e("result", result.getPageInfo()
							+ "==result.getPageInfo()" + result.getList()
							+ "==result.getList()");
					// A null or empty list posts code 2; otherwise the shared page counter
					// increments and code 1 is posted.
					if ((result.getList() == null)
							|| (result.getList().isEmpty())) {
						hasMore = false;
						hand.sendEmptyMessage(2);

					} else {
						About_CurrentPage.uploaded++;
						hasMore = true;
						hand.sendEmptyMessage(1);

					}
				} catch (IOException e) {

					LogUtil.e("IO_EXCEPTION", "loading " + dataUrl, e);
					// IO failures post code 4; the finally block then posts 3 in every case, and
					// since one handler runs messages in send order, isLoading clears after the
					// result message.
					hand.sendEmptyMessage(4);
				} finally {
					hand.sendEmptyMessage(3);
				}
			}
		});
		thread.start();
	}

	/**
	 * Built while the activity is constructed on the main thread, so it uses the main looper and
	 * its cases may touch views.
	 */
	Handler hand = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:// 数据 不为空
				loading.setVisibility(View.GONE);
				no_ll.setVisibility(View.GONE);
				if (this != null) {
					updateListView(result);
					setListUpdate();
				}
				break;
			case 2:// 数据 为空

				loading.setVisibility(View.GONE);
				no_ll.setVisibility(View.VISIBLE);
				mPullToRefreshListView.setHasMoreData(false);
				mPullToRefreshListView.onPullDownRefreshComplete();
				mPullToRefreshListView.onPullUpRefreshComplete();
				mPullToRefreshListView.setPullRefreshEnabled(true);
				mPullToRefreshListView.setPullLoadEnabled(false);
				// If the list still holds data rows (header and footer views excluded), pull-down
				// stays on; with no rows both pulls are disabled.
				if (mrListView.getCount() - mrListView.getHeaderViewsCount()
						- mrListView.getFooterViewsCount() > 0) {

				} else {
					mPullToRefreshListView.setPullLoadEnabled(false);
					mPullToRefreshListView.setPullRefreshEnabled(false);
				}

				break;
			case 3:
				// Reopens safeLoading once the result message has been handled.
				isLoading = false;
				break;
			case 4:
				// The error path leaves no_ll and the existing rows as they were.
				loading.setVisibility(View.GONE);
				mPullToRefreshListView.onPullDownRefreshComplete();
				mPullToRefreshListView.onPullUpRefreshComplete();
				Toast.makeText(TrainingOnLiveActivity.this, "网络异常！请检查网络设置",
						Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void onStatus(int i, String s) {

	}

	@Override
protected void onStart()
{ super.onStart();
// Resets the loaded-page counter each time the activity becomes visible.
About_CurrentPage.uploaded = 0;
LogUtil.e("TAG","=============================onStart");
}

@Override
	public void onResume()
	{
		super.onResume();
		// Page and session analytics are paired: page start and resume here, page end and pause in
		// onPause with the same TAG.
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
		LogUtil.e("TAG","=============================onResume");

	}

	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
		LogUtil.e("TAG","=============================onPause");

	}


}
