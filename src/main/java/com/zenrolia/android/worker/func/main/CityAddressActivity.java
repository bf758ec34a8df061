/*
 * Shows the entries for one city on a list screen, where the city comes from the CODE and CITY
 * extras of the launching intent and the entries come from a remote endpoint on a background
 * thread. onCreate reads the extras in onCommand, then initConditions binds the views and the
 * adapter and, when the network check passes, calls safeLoading, which starts loadRemoteEmployers.
 * The worker thread builds the request from code, parses the reply into the shared result field,
 * and reports back through handler messages 1 to 3 or posted runnables. The map button passes
 * code, city and the last result's data info to ShopsMapActivity. A receiver registered in
 * onCreate and unregistered in onDestroy toasts on a "network error" broadcast.
 */
package com.zenrolia.android.worker.func.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.widget.TextView;
import android.widget.Toast;

import com.zenrolia.android.worker.R;
import com.zenrolia.android.worker.func.main.adapter.CityAddressAdapter;
import com.zenrolia.android.worker.func.main.fragments.helper.CityConditionSelector;
import com.zenrolia.android.worker.inf.conn.HttpResponseListener;
import com.zenrolia.android.worker.inf.conn.JsonLoader;
import com.zenrolia.android.worker.inf.conn.QueryResult;
import com.zenrolia.android.worker.inf.conn.ReqProtocol;
import com.zenrolia.android.worker.inf.conn.bodystringtransformer.OrdersQueryResultTransformer;
import com.zenrolia.android.worker.inf.data.InnerData;
import com.zenrolia.android.worker.inf.data.QueryCondition;
import com.zenrolia.android.worker.inf.util.IsConnectNetWork;
import com.zenrolia.android.worker.inf.util.LogUtil;
import com.zenrolia.android.worker.inf.util.SingletonHolder;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 商家列表，支持 
 * <ul>
 * <li>按选择的城市查询</li>
 * </ul>
 *
 */
public class CityAddressActivity extends Activity implements View.OnClickListener,
		QueryCondition.ChangedListener, CityConditionSelector.OnCitySelected, InnerData.OnCategoryLoadedListener,
		HttpResponseListener, AdapterView.OnItemClickListener {
	/**
	 * Used as the analytics page name, and with a "1" or "2" suffix as the event id for the map
	 * and back buttons.
	 */
	private static final String TAG = CityAddressActivity.class.getSimpleName();
	private QueryCondition queryCondition;
	private CityAddressAdapter adapter;
	/**
	 * Set true just before the worker thread starts and cleared in its finally block; safeLoading
	 * starts no new load while it is true.
	 */
	private boolean isLoading = false;
	private ListView cityAddressListView;
	private LinearLayout loading;
	private TextView error_tv;
	/**
	 * City code from the CODE extra; it is sent as "chengshi" in the request data and forwarded to
	 * the map screen.
	 */
	private String code;
	private Object lock = new Object();
	private int redundance = -1;
	private boolean listDataAdditive = false;// 数据是否追加
	private boolean hasMore = true;// 是否还有更多
	private Date jobDate;
	private TextView no;
	private View toastView;
	private String city;
	private SDKReceiver mReceiver;
	private TextView city_address;
	private TextView city_address_map; 
	private MainActivity mainActivity;

	/**
	 * Created while the activity is constructed on the main thread, so every message and posted
	 * runnable runs there. The message codes are 1 for a non-empty list, 2 for an empty list and 3
	 * for a non-zero status.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {

			case 1:
				no.setVisibility(View.GONE);
				loading.setVisibility(View.GONE);
				// The map button is enabled only here, after a successful load, so onClick always
				// finds result set.
				city_address_map.setEnabled(true);
				break;
			case 2:
				no.setVisibility(View.VISIBLE);
				loading.setVisibility(View.GONE);
				break;
			case 3:
				loading.setVisibility(View.GONE);
				// Reads the result field that the worker assigned before it sent message 3, and
				// shows the server's message.
				Toast.makeText(CityAddressActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, because a window feature cannot be requested once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city_address);
		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.onAppStart();
		
		// Inflated once and reused as the custom view of the offline toast.
		toastView = this.getLayoutInflater()
				.inflate(R.layout.my_toast, null);
		// Must run before initConditions, because the load that initConditions may start sends
		// code in its request.
		onCommand();
		initConditions();

		// 注册 SDK 广播监听者
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction("permission check ok");
		iFilter.addAction("permission check error");
		iFilter.addAction("network error");
		mReceiver = new SDKReceiver();
		registerReceiver(mReceiver, iFilter);
	}

	private void initConditions() {
		no = (TextView) findViewById(R.id.no);
		loading = (LinearLayout) findViewById(R.id.loading);

		// Receives page info from each successful load in updateListView.
		queryCondition = QueryCondition.makeDefaultQueryCondition();

		cityAddressListView = (ListView) findViewById(R.id.city_address_listview);
		if (adapter == null) {
			adapter = new CityAddressAdapter(this);
		}
		cityAddressListView.setAdapter(adapter);
		cityAddressListView.setOnItemClickListener(this);
		// When offline, a custom toast is shown and no request is made.
		if (IsConnectNetWork.network(this) == false) {
			Toast toast = new Toast(this);
			toast.setView(toastView);
			toast.setGravity(Gravity.CENTER, 0, 0);
			TextView TextViewInfo = (TextView) toastView
					.findViewById(R.id.TextViewInfo);
			TextViewInfo.setText("网络异常！请检查网络设置");
			toast.show();
		}else{
			safeLoading("", "");
		}
		// Registered after the first load, so later condition changes reload through
		// onConditionChanged and safeLoading.
		queryCondition.setChangedListener(this);
		findViewById(R.id.city_address_back).setOnClickListener(this);
		city_address_map=(TextView) findViewById(R.id.city_address_map);
		city_address_map.setOnClickListener(this);		
		// Stays disabled until handler message 1 arrives.
		city_address_map.setEnabled(false);
	}

	private void safeLoading(String title, String tip) {
		if (!isLoading) {
			loading.setVisibility(View.VISIBLE);			
			this.loadRemoteEmployers();
		}
	}

	private String dataUrl;
	private QueryResult<Map<String, Object>> result;

	/**
	 * Runs the request off the main thread. Results are handed back through handler messages; a
	 * list update is posted as a runnable that also sends message 1.
	 */
	private void loadRemoteEmployers() {
		dataUrl = "https://api.service.example/wcfayi/appdata.svc/i_g_fengongsiliebiao";

		isLoading = true;
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// A blocking network call. It fills the shared result field that
					// updateListView, message 3 and the map click all read.
					result = JsonLoader
							.getLoader(dataUrl, mkQueryStringMap(),
									CityAddressActivity.this)
							.transform(
									OrdersQueryResultTransformer.getInstance());
					LogUtil.e("result", result.getPageInfo()
							+ "==result.getPageInfo()" + result.getList()
							+ "==result.getList()");
					// Status 0 counts as success. An empty list then shows the "no" view through
					// message 2, and any other status toasts the server message through message 3.
					if (result.getStatus() == 0) {
						if (result.getList() != null && !result.getList().isEmpty()) {
							hasMore = true;

							// updateListView changes views, so it runs on the main thread, and
							// message 1 is sent only after it finishes.
							runInMainThread(new Runnable() {
								@Override
								public void run() {
									updateListView(result);
									handler.sendEmptyMessage(1);
								}
							});
						} else {
							hasMore = false;
							handler.sendEmptyMessage(2);
								
						}
					}else{
						handler.sendEmptyMessage(3);
					}
					
				} catch (IOException e) {
					LogUtil.e("IO_EXCEPTION", "loading " + dataUrl, e);
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							loading.setVisibility(View.GONE);
							Toast.makeText(CityAddressActivity.this, "网络出错", Toast.LENGTH_SHORT).show();
						}
					});
					
				} finally {
					if (mainActivity != null) {
						mainActivity.dismissLoading();
					}
					// Cleared in finally so that an IOException or a non-zero status still allows
					// a later load.
					isLoading = false;
				}
			}
		});
		thread.start();
	}

	/**
	 * Queues the runnable on the main-thread handler.
	 */
	public void runInMainThread(Runnable runnable) {
		handler.post(runnable);
	}

	/**
	 * Reuses whatever adapter the list holds. listDataAdditive is never set true in this class, so
	 * each load replaces the rows and scrolls back to the top; true would append a page instead.
	 */
	private void updateListView(QueryResult<Map<String, Object>> result) {
		adapter = (CityAddressAdapter) cityAddressListView.getAdapter();
		if (adapter == null) {
			adapter = new CityAddressAdapter(this);
			cityAddressListView.setAdapter(adapter);
		}

		// Keeps the server's paging info on the query condition.
		queryCondition.setPageInfo(result.getPageInfo());
		LogUtil.e("result.getPageInfo().getPageSizesssss", result.getPageInfo()
				.getPageSize() + "======");
		LogUtil.e("queryCondition123456sss", queryCondition.getPageInfo()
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

		if (listDataAdditive) {
			adapter.add(result.getList());
		} else {
			LogUtil.e("result.getList()", result.getList() + "");
			adapter.update(result.getList());
			cityAddressListView.setSelection(0);
		}
	}

	/**
	 * Builds the request parameters. The data map {"chengshi": code} is serialized to a JSON
	 * string with the shared mapper and wrapped in the protocol fields: device id as client id, a
	 * random UUID as request id and the current epoch millis as request time. toRequestMap then
	 * flattens the whole set.
	 */
	private Map<String, String> mkQueryStringMap() {
		Map<String, Object> dataMap = new HashMap<String, Object>();

		dataMap.put("chengshi", code);
		ReqProtocol reqProtocol = new ReqProtocol();
		reqProtocol.setVersion("0.1");
		reqProtocol.setSign("sign");
		reqProtocol.setDataType("json");
		reqProtocol.setToken("login_token");
		TelephonyManager tm = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Reading the device id requires the phone-state permission.
		String clientId = tm.getDeviceId();
		reqProtocol.setClientId(clientId);
		reqProtocol.setApiKey("apiKey");
		reqProtocol.setReqId(UUID.randomUUID().toString());
		reqProtocol.setReqTime(new Date().getTime());
		if (dataMap != null) {
			String data = null;
			try {
				data = SingletonHolder.OBJECT_MAPPER.writeValueAsString(dataMap);
			} catch (IOException e) {
				LogUtil.e("zenrolia", "query string data encode error", e);
			}
			reqProtocol.setData(data);
		}
		return reqProtocol.toRequestMap();
	}

	/**
	 * The extras are null when the launching intent lacks them, and in that case "chengshi" goes
	 * out as null.
	 */
	private void onCommand() {
		error_tv = (TextView) findViewById(R.id.toast_error);
		mainActivity=new MainActivity();
		Intent intent = getIntent();
		code = intent.getStringExtra("CODE");
		city = intent.getStringExtra("CITY");
		LogUtil.e("code", "============" + code);
		LogUtil.e("city", "============" + city);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.city_address_back:				
			MobclickAgent.onEvent(this, TAG+"2");			
			finish();
			break;
		case R.id.city_address_map:
			MobclickAgent.onEvent(this, TAG+"1");
			
			Intent shopsIntent = new Intent(this,ShopsMapActivity.class);
			shopsIntent.putExtra("CODE", code);
			shopsIntent.putExtra("CITY", city);
			try {
				// The data info of the last result travels as a JSON string in the "cityAddress"
				// extra. If encoding fails, the error is logged and the screen starts without that
				// extra.
				shopsIntent.putExtra("cityAddress",SingletonHolder.OBJECT_MAPPER.writeValueAsString(this.result.getDataInfo()));
			} catch (IOException e) {
				LogUtil.e("zenrolia",e.getMessage(),e);
			}
			startActivity(shopsIntent);
			break;
		default:
			break;
		}
	}

	@Override
	public void onCategoryLoaded() {

	}

	@Override
	public void onCitySelected(QueryCondition.Item cityItem) {

	}

	@Override
	public void onConditionChanged(QueryCondition condition) {
		// Goes through the isLoading guard, so a change made during a running load starts no
		// second request.
		safeLoading("城市", "正在努力为您查找中...");
	}

	@Override
	public void onStatus(int statusCode, String body) {
		LogUtil.e("zenrolia", statusCode + "/" + body);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	/**
	 * Only "network error" triggers a toast; the two permission actions are matched and ignored.
	 */
	public class SDKReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String s = intent.getAction();
			if (s.equals("permission check error")) {
			} else if (s
					.equals("permission check ok")) {
			} else if (s
					.equals("network error")) {
				Toast.makeText(getApplicationContext(), "网络出错", Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	/**
	 * Hides the error banner that toastError shows.
	 */
	private final Runnable hideError = new Runnable() {
		@Override
		public void run() {
			error_tv.setVisibility(View.GONE);
		}
	};

	/**
	 * Shows msg for 2000 ms. The pending hide is removed first, so each new call restarts the
	 * timer from zero.
	 */
	public void toastError(String msg) {
		error_tv.setText(msg);
		error_tv.setVisibility(View.VISIBLE);
		error_tv.removeCallbacks(hideError);
		error_tv.postDelayed(hideError, 2000);
	}

	public void onPause() {
		super.onPause();
		// Pairs with onPageStart in onResume for page-duration analytics.
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG); // 统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onDestroy() {
		// 取消监听 SDK 广播
		super.onDestroy();
		// Balances registerReceiver in onCreate; without it the receiver would outlive the
		// activity.
		unregisterReceiver(mReceiver);
	}
}
