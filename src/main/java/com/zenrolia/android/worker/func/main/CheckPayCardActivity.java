/*
 * Shows a pay card number and a status message, both taken from intent extras; each of three fixed
 * status strings maps to its own message. loadRemoteEmployers runs a JsonLoader request on a
 * worker thread, with parameters from mkQueryStringMap, and stores the parsed result in a field.
 * The worker then posts message 1 or 2 to the main-thread handler, which hides the loading view,
 * and always posts 3, which the handler ignores. toastError shows a message in the error view for
 * two seconds.
 */
package com.zenrolia.android.worker.func.main;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrolia.android.worker.R;
import com.zenrolia.android.worker.inf.conn.HttpResponseListener;
import com.zenrolia.android.worker.inf.conn.JsonLoader;
import com.zenrolia.android.worker.inf.conn.QueryResult;
import com.zenrolia.android.worker.inf.conn.ReqProtocol;
import com.zenrolia.android.worker.inf.conn.bodystringtransformer.OrdersQueryResultTransformer;
import com.zenrolia.android.worker.inf.util.About_CurrentPage;
import com.zenrolia.android.worker.inf.util.LogUtil;
import com.zenrolia.android.worker.inf.util.SingletonHolder;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class CheckPayCardActivity extends Activity implements View.OnClickListener,
		HttpResponseListener {

	private static final String TAG = "CheckPayCardActivity";
	private TextView back;
	private TextView cardID;
	private LinearLayout loading;
	private String dataUrl;
	private QueryResult<Map<String, Object>> result;
	private TextView error;
	private TextView content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_check_pay_card);
        PushAgent.getInstance(this).onAppStart();
		inintView();
	}

	private void inintView() {
		content = (TextView) findViewById(R.id.content);

		cardID = (TextView) findViewById(R.id.cardID);
		findViewById(R.id.back).setOnClickListener(this);
		loading = (LinearLayout) findViewById(R.id.loading);
		error = (TextView) findViewById(R.id.error);

		String card_No = getIntent().getStringExtra("card_No");
		
		String pay_card_status = getIntent().getStringExtra("pay_card_status");
		
		// A null or unrecognised status leaves the content view's layout text unchanged.
		if("未审批".equals(pay_card_status)){
			content.setText("您的信息正在审核中，信息无误后我们将与您联系");
		}else if("已审批".equals(pay_card_status)){
			content.setText("您的信息审核已通过 我们尽早将银行卡发放给您");
		}else if("已发放".equals(pay_card_status)){
			content.setText("您的银行卡已发放，请妥善保管");
		}
		
		// Only an exact empty string skips this; a missing extra is null and still enters the
		// branch.
		if (!"".equals(card_No)) {
			cardID.setTextSize(24);
			cardID.setText(card_No);
		}

	}

	/**
	 * 加载远程数据
	 */
	private void loadRemoteEmployers() {
		// Kept in a field so the catch block below can log which address failed.
		dataUrl = "https://service.example/wcfayi/appdata.svc/i_g_ayiqqqun";

		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// Runs off the main thread; the result field is written from here.
					result = JsonLoader
							.getLoader(dataUrl, mkQueryStringMap(),
									CheckPayCardActivity.this)
							.transform(
									OrdersQueryResultTransformer.getInstance());

					LogUtil.e("TAG",
							"========result=========" + result.getDataInfo());

					// 1 for a non-empty list, 2 for a null or empty one; the handler only hides
					// the loading view in both cases.
					if (result.getList() != null && !result.getList().isEmpty()) {
						hand.sendEmptyMessage(1);
					} else {
						hand.sendEmptyMessage(2);
					}

				} catch (IOException e) {

					loading.setVisibility(View.GONE);
					LogUtil.e("IO_EXCEPTION", "loading " + dataUrl, e);
				} finally {
					// Sent after 1 or 2 and also after an IOException; the handler's default case
					// ignores it.
					hand.sendEmptyMessage(3);
				}
			}
		});

		thread.start();

	}

	/**
	 * Constructed during field initialisation on the main thread, so with no Looper argument it
	 * handles messages there and may change views.
	 */
	Handler hand = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				loading.setVisibility(View.GONE);
				break;

			case 2:
				loading.setVisibility(View.GONE);

				break;

			default:
				break;
			}
		}

	};

	/**
	 * Page number from About_CurrentPage and a page size of 100 go into a JSON "data" string.
	 * Alongside it go fixed version, sign, data type, token and API key values, the device id from
	 * TelephonyManager, a fresh UUID request id and the current time in epoch milliseconds.
	 */
	private Map<String, String> mkQueryStringMap() {
		Map<String, Object> dataMap = new HashMap<String, Object>();

		dataMap.put("currentPage", About_CurrentPage.advisory_hotline_currentPage);

		dataMap.put("pageSize", 100);

		ReqProtocol reqProtocol = new ReqProtocol();

		reqProtocol.setVersion("0.1");

		reqProtocol.setSign("sign");

		reqProtocol.setDataType("json");

		reqProtocol.setToken("login_token");

		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		String clientId = telephonyManager.getDeviceId();
		reqProtocol.setClientId(clientId);

		reqProtocol.setApiKey("apiKey");

		reqProtocol.setReqId(UUID.randomUUID().toString());

		reqProtocol.setReqTime(new Date().getTime());

		if (dataMap != null) {
			String data = null;
			// If JSON encoding throws, data stays null and setData receives null.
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
	 * Page tracking uses TAG, with start here paired to end in onPause.
	 */
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}

	@Override
	public void onStatus(int statusCode, String body) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			MobclickAgent.onEvent(this, "CheckPayCardActivity1");
			finish();
			break;

		default:
			break;
		}

	}

	/**
	 * Shared so toastError's removeCallbacks can cancel a hide that is still pending.
	 */
	private final Runnable hideError = new Runnable() {
		@Override
		public void run() {
			error.setVisibility(View.GONE);
		}
	};

	/**
	 * Shows text in the error view for 2 seconds. Each call restarts
	 * the hide.
	 */
	public void toastError(String text) {
		error.setText(text);
		error.setVisibility(View.VISIBLE);
		error.removeCallbacks(hideError);
		error.postDelayed(hideError, 2000);
	}

}
