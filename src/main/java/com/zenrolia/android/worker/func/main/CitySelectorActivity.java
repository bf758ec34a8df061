/*
 * Loads a list of cities from a remote endpoint and shows it in a grid; tapping a cell opens
 * CityAddressActivity for that city. onCreate binds the views, resets the static page counter to 0
 * and calls loadRemoteEmployers. That method runs the request on a worker thread, stores the reply
 * in the shared result field and signals the handler hand, which rebuilds the grid on message 1
 * and hides the loading panel on message 3. Each request asks for the page held in the static
 * counter, with a page size of 100. Item clicks read the code and the city name from the tapped
 * cell's own views.
 */
package com.zenrolia.android.worker.func.main;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrolia.android.worker.R;
import com.zenrolia.android.worker.func.common.LoadingDialogFragment;
import com.zenrolia.android.worker.func.main.adapter.CitySelectorAdapter;
import com.zenrolia.android.worker.inf.app.Baomu51Application;
import com.zenrolia.android.worker.inf.conn.HttpResponseListener;
import com.zenrolia.android.worker.inf.conn.JsonLoader;
import com.zenrolia.android.worker.inf.conn.QueryResult;
import com.zenrolia.android.worker.inf.conn.ReqProtocol;
import com.zenrolia.android.worker.inf.conn.bodystringtransformer.OrdersQueryResultTransformer;
import com.zenrolia.android.worker.inf.data.QueryCondition;
import com.zenrolia.android.worker.inf.data.Session;
import com.zenrolia.android.worker.inf.util.About_CurrentPage;
import com.zenrolia.android.worker.inf.util.LogUtil;
import com.zenrolia.android.worker.inf.util.SingletonHolder;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 选择城市
 *
 */
public class CitySelectorActivity extends FragmentActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener,HttpResponseListener {
	private GridView citySelectorGridView;
	private Button city_address_back;
	private TextView city_selector_store;
	private TextView city_selector_code;
	private QueryCondition queryCondition;
	private List<QueryCondition.Item> citySelectorList;
	private CitySelectorAdapter citySelectorAdapter;
	private static final String TAG = "CitySelectorActivity";
	private TextView error_tv;
	private LinearLayout loading;
	/**
	 * Created the first time requestLoadingDialog runs and reused after that; dismissLoading
	 * closes it.
	 */
	private LoadingDialogFragment loadingDialogFragment;
	private static final String LOADING_DLG_TAG = "loading";
	/**
	 * Runs on the main thread. Message 1 rebuilds the grid from result, message 2 (empty list)
	 * does nothing, and message 3 hides the loading panel. The worker sends 3 from its finally
	 * block, so it arrives after 1 on success.
	 */
	Handler hand = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {

			case 1:
				loading.setVisibility(View.GONE);
				if (this != null) {
					updateListView(result);
				}
				break;
			case 2:
				break;
			case 3:
				loading.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city_select);
		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.onAppStart();
		initCitySelector();
		// Must come before loadRemoteEmployers, whose request sends this counter as currentPage.
		About_CurrentPage.city_selector_currentPage = 0;
		loadRemoteEmployers();
	}

	/**
	 * Builds a fresh adapter from the result's data info on each call, so the grid is replaced
	 * rather than extended. The page info is then stored on the query condition.
	 */
	private void updateListView(QueryResult<Map<String, Object>> result) {
		citySelectorAdapter = new CitySelectorAdapter(this, result.getDataInfo());
		citySelectorGridView.setAdapter(citySelectorAdapter);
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
	 * Request data is {"currentPage": counter, "pageSize": 100}, serialized to JSON and wrapped in
	 * the same protocol fields as the other screens. The session is restored when missing before
	 * the request is built.
	 */
	private Map<String, String> mkQueryStringMap() {
		Map<String, Object> dataMap = new HashMap<String, Object>();
		if (queryCondition == null) {
			queryCondition = QueryCondition.makeDefaultQueryCondition();
		}
		queryCondition.getPageInfo();
		Session session = Baomu51Application.getInstance().getSession();
		if (session == null) {
			Baomu51Application.getInstance().restoreSession();
			session = Baomu51Application.getInstance().getSession();
		}
		dataMap.put("currentPage", About_CurrentPage.city_selector_currentPage);
		dataMap.put("pageSize", 100);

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
	 * Exceptions from dismiss are caught and logged, so a failed dismissal never reaches the
	 * caller.
	 */
	public void dismissLoading() {
		if (loadingDialogFragment != null) {
			try {
				loadingDialogFragment.dismiss();
				LogUtil.e("dismissLoading", "1111111111111111");
			} catch (Exception e) {
				LogUtil.e("dismissLoading", "2222222222222222");
				LogUtil.e("zenrolia", e.getMessage(), e);
			}
		}
	}

	/**
	 * The title is updated on every call, but tip is applied only when the fragment is first
	 * created. An existing hidden dialog is shown again; otherwise the fragment is shown through
	 * the fragment manager unless it is already added.
	 */
	public void requestLoadingDialog(String title, String tip) {
		if (loadingDialogFragment == null) {
			loadingDialogFragment = LoadingDialogFragment.newInstance(title,
					tip);
		}
		loadingDialogFragment.setTitle(title);
		FragmentManager fragmentManager = getSupportFragmentManager();
		Dialog dialog = loadingDialogFragment.getDialog();
		if (dialog != null && !dialog.isShowing()) {
			dialog.show();
		} else {
			try {
				if (!loadingDialogFragment.isAdded()) {
					loadingDialogFragment.show(fragmentManager,
							LOADING_DLG_TAG);
				}
			} catch (Exception e) {
				LogUtil.e("zenrolia", e.getMessage(), e);
			}
		}
	}

	private void initCitySelector() {
		loading=(LinearLayout) findViewById(R.id.loading);
		error_tv = (TextView) findViewById(R.id.toast_error);
		
		
		citySelectorGridView = (GridView) findViewById(R.id.city_selector_gridview);
		citySelectorList = new ArrayList<QueryCondition.Item>();
		citySelectorGridView.setOnItemClickListener(this);
		city_address_back = (Button) findViewById(R.id.city_address_back);
		city_address_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.city_address_back:
			// TAG+1 concatenates to the event id "CitySelectorActivity1".
			MobclickAgent.onEvent(this, TAG+1);
			finish();
			break;

		default:
			break;
		}
	}
	private String dataUrl;
	private QueryResult<Map<String, Object>> result;
	private boolean isLoading = false;
	private boolean hasMore = true;
	/**
	 * Runs the city request on a worker thread and reports back only through hand.
	 */
	private void loadRemoteEmployers() {
		dataUrl = "https://api.service.example/wcfayi/appdata.svc/i_g_huoquchengshi";

		isLoading = true;
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					result = JsonLoader.getLoader(dataUrl, mkQueryStringMap(),CitySelectorActivity.this).transform(OrdersQueryResultTransformer.getInstance());
					LogUtil.e("result", result.getPageInfo()+ "==result.getPageInfo()" + result.getList()
							+ "==result.getList()");
					// A non-empty page advances the static counter, so the next request would ask
					// for the following page.
					if (result.getList() != null && !result.getList().isEmpty()) {
						// The counter is static and shared; each new screen starts again at page 0.
						About_CurrentPage.city_selector_currentPage++;
						hasMore = true;
						hand.sendEmptyMessage(1);
					} else {
						hasMore = false;
						hand.sendEmptyMessage(2);
					}
				} catch (IOException e) {
					LogUtil.e("IO_EXCEPTION", "loading " + dataUrl, e);
					// The error banner changes views, so it is posted to the main thread.
					hand.post(new Runnable() {
						@Override
						public void run() {
							toastError("网络连接失败，请稍后重试");
						}
					});
				} finally {
					// Sent after every attempt, including failures, so the loading panel always
					// hides.
					hand.sendEmptyMessage(3);
				}
			}
		});
		thread.start();
	}

	/**
	 * Reads code and city from the tapped cell's text views rather than from the data list. Null
	 * text falls back to code "0" and city "北京". Otherwise the city is the text before the first
	 * "门店", so "上海门店" gives "上海", and text without that marker is used whole.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, CityAddressActivity.class);
		city_selector_code = (TextView) view
				.findViewById(R.id.city_selector_code);
		city_selector_store = (TextView) view
				.findViewById(R.id.city_selector_store);
		LogUtil.e("CitySelectorActivity", "code======"
				+ city_selector_code.getText());
		String code, city = "";
		if (city_selector_code.getText() == null) {
			code = "0";
		} else {
			code = city_selector_code.getText().toString();
		}
		if (city_selector_store.getText() == null) {
			city = "北京";
		} else {
			city = city_selector_store.getText().toString().split("门店")[0];
		}
		// The code is also stored app-wide before the next screen starts.
		Baomu51Application.getInstance().setCode(code);
		intent.putExtra("CODE", code);
		intent.putExtra("CITY", city);
		startActivity(intent);
	}

	private final Runnable hideError = new Runnable() {
		@Override
		public void run() {
			error_tv.setVisibility(View.GONE);
		}
	};

	/**
	 * Shows msg in the error banner for 2000 ms; any pending hide is cancelled first, so repeated
	 * calls restart the timer.
	 */
	public void toastError(String msg) {
		error_tv.setText(msg);
		error_tv.setVisibility(View.VISIBLE);
		error_tv.removeCallbacks(hideError);
		error_tv.postDelayed(hideError, 2000);
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG); // 统计页面
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		// Pairs with onPageStart in onResume for page-duration analytics.
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}

	@Override
	public void onStatus(int statusCode, String body) {
		
	}
}
