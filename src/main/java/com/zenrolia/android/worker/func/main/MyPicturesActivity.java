/*
 * Shows the signed-in worker's pictures in a grid, fetched from a remote service on a background
 * thread. onCreate binds the views and then starts the load. The thread builds the request with
 * mkQueryStringMap, stores the parsed reply in the shared result field, and posts message codes to
 * the hand Handler, which hides the loading view and, for code 1, fills the grid on the main
 * thread. Clicking a cell opens CityAddressActivity with that cell's code and store name, and the
 * upload button opens UploadDocumentInformationActivity.
 */
package com.zenrolia.android.worker.func.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.zenrolia.android.worker.func.main.adapter.MyPicturesAdapter;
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

public class MyPicturesActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, HttpResponseListener {
	/**
	 * Also used as the analytics page name in onResume and onPause, so changing it changes the
	 * name that is reported.
	 */
	private static final String				TAG							= "CitySelectorActivity";
	private String							dataUrl;

	// viewitem
	private TextView						city_selector_code;
	private TextView						city_selector_store;

	private TextView						title;
	private GridView						citySelectorGridView;
	private LinearLayout					loading;
	private TextView						error_tv;
	private List<QueryCondition.Item>		citySelectorList;

	// data
	private MyPicturesAdapter				citySelectorAdapter;
	private QueryCondition					queryCondition;
	/**
	 * Written by the loader thread and read by the handler after message 1; posting the message is
	 * what hands the value to the main thread.
	 */
	private QueryResult<Map<String, Object>>	result;
	private LoadingDialogFragment			loadingDialogFragment;
	private static final String				LOADING_DLG_TAG	= "loading";

	private Button							city_address_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_pictures);

		PushAgent.getInstance(this).onAppStart();
		initCitySelector();
		loadRemoteEmployers();
	}

	/**
	 * Created as a field, so it binds to the looper of the thread that constructs the activity,
	 * which is the main thread, and handleMessage may touch views. Code 1 means a non-empty list
	 * arrived and code 2 an empty one. Code 3 is sent from the loader's finally, so the loading
	 * view is hidden even after an IOException.
	 */
	Handler				hand	= new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Code 1 is posted before the finally's code 3, so the grid is filled before the last
			// hide arrives.
			case 1:

				loading.setVisibility(View.GONE);
				if (this != null) {
					updateListView(result);
				}
				break;
			case 3:
				loading.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}

	};

	private void updateListView(QueryResult<Map<String, Object>> result) {
		// Replaces any previous adapter with a new one over the reply's getDataInfo().
		citySelectorAdapter = new MyPicturesAdapter(this, result.getDataInfo());
		citySelectorGridView.setAdapter(citySelectorAdapter);
	}

	/**
	 * Runs on the loader thread. The data body is JSON such as {"baomu_id":123,"leixing":0}, where
	 * 123 is the profile's Bh parsed as an integer, so Bh must be numeric. If the application
	 * holds no session, it is restored once and read again; the code then assumes a session
	 * exists.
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
		dataMap.put("baomu_id", Integer.valueOf(session.getUser().getProfile().getBh()));
		dataMap.put("leixing", 0);
		ReqProtocol reqProtocol = new ReqProtocol();
		reqProtocol.setVersion("0.1");
		reqProtocol.setSign("sign");
		reqProtocol.setDataType("json");
		reqProtocol.setToken("login_token");
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

		String clientId = telephonyManager.getDeviceId();
		reqProtocol.setClientId(clientId);
		reqProtocol.setApiKey("apiKey");
		// Each request gets a fresh random UUID and the current time in milliseconds since the
		// epoch.
		reqProtocol.setReqId(UUID.randomUUID().toString());
		reqProtocol.setReqTime(new Date().getTime());
		if (dataMap != null) {
			String data = null;
			// If encoding fails, the error is logged and setData receives null.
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
	 * Does nothing when no dialog was ever requested. Any exception from dismiss is logged and
	 * swallowed.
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
	 * The fragment is made once and reused, and later calls only change its title. The dialog is
	 * shown only when the fragment already holds a hidden dialog; this method never adds the
	 * fragment itself.
	 */
	public void requestLoadingDialog(String title, String tip) {
		if (loadingDialogFragment == null) {
			loadingDialogFragment = LoadingDialogFragment.newInstance(title, tip);
		}
		loadingDialogFragment.setTitle(title);
		Dialog dialog = loadingDialogFragment.getDialog();
		if (dialog != null && !dialog.isShowing()) {
			dialog.show();
		}
	}

	/**
	 * Must run after setContentView, because every lookup reads the inflated layout. The activity
	 * itself handles both button clicks and grid clicks.
	 */
	private void initCitySelector() {
		findViewById(R.id.upload_pic).setOnClickListener(this);
		loading = (LinearLayout) findViewById(R.id.loading);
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
			MobclickAgent.onEvent(MyPicturesActivity.this, "CitySelectorActivity1");

			finish();
			break;
		case R.id.upload_pic:
			MobclickAgent.onEvent(MyPicturesActivity.this, "CitySelectorActivity2");
			// Registers this activity with the application before the upload screen opens.
			Baomu51Application.getInstance().addActivity(this);
			Intent intent = new Intent(MyPicturesActivity.this, UploadDocumentInformationActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Sets isLoading and starts a new thread on each call; calls do not wait for one another.
	 * About_CurrentPage.city_selector_currentPage is a static counter raised once per non-empty
	 * reply, so its value outlives this activity.
	 */
	private void loadRemoteEmployers() {
		dataUrl = "https://www.appserver.example/wcfayi/appdata.svc/i_g_huoquayitupian";
		isLoading = true;

		Thread loading = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					result = JsonLoader.getLoader(dataUrl, mkQueryStringMap(), MyPicturesActivity.this)
							.transform(OrdersQueryResultTransformer.getInstance());
					// A non-zero status sends neither 1 nor 2, only the final 3, so the grid keeps
					// its old contents.
					if (result.getStatus() == 0) {
						if (result.getList() == null || result.getList().isEmpty()) {
							hasMore = false;
							hand.sendEmptyMessage(2);
						} else {
							About_CurrentPage.city_selector_currentPage++;
							hasMore = true;
							hand.sendEmptyMessage(1);
						}
					}
				} catch (IOException e) {
					LogUtil.e("IO_EXCEPTION", "loading " + dataUrl, e);
				} finally {
					hand.sendEmptyMessage(3);
				}
			}
		});

		loading.start();
	}

	@Override
	public void onStatus(int statusCode, String body) {

	}

	private boolean	isLoading	= false;
	private boolean	hasMore		= true;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, CityAddressActivity.class);
		// Reads the clicked cell's own views rather than the adapter's data, so the values are
		// exactly what the cell displays.
		city_selector_code = (TextView) view.findViewById(R.id.city_selector_code);
		city_selector_store = (TextView) view.findViewById(R.id.city_selector_store);
		LogUtil.e(TAG, "code======" + city_selector_code.getText());
		String code = "0";
		if (city_selector_code.getText() != null) {
			code = city_selector_code.getText().toString();
		}
		String city = "北京";
		if (city_selector_store.getText() != null) {
			city = city_selector_store.getText().toString();
		}
		// Keeps the text before 门店: "上海门店" gives "上海", and text without 门店 is kept whole. Null
		// text falls back to "0" for the code and "北京" for the city.
		city = city.split("门店")[0];
		// The code is stored in the application as well as passed in the CODE extra.
		Baomu51Application.getInstance().setCode(code);
		intent.putExtra("CODE", code);
		intent.putExtra("CITY", city);
		startActivity(intent);
	}

	/**
	 * Kept in one field so that removeCallbacks in toastError matches the runnable that is
	 * pending.
	 */
	private final Runnable hideError = new Runnable() {
		@Override
		public void run() {
			error_tv.setVisibility(View.GONE);
		}
	};

	/**
	 * Shows the error for 2000 ms, then hides it; each call restarts the hide. It touches the
	 * view, so call this on the main thread.
	 */
	public void toastError(String s) {
		error_tv.setText(s);
		error_tv.setVisibility(View.VISIBLE);
		error_tv.removeCallbacks(hideError);
		error_tv.postDelayed(hideError, 2000);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page start and end are reported in pairs across onResume and onPause under TAG.
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}

}
