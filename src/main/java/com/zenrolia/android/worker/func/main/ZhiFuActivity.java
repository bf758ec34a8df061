/*
 * Recharge screen that takes an amount, creates or reuses a server order, and hands off to Alipay
 * or WeChat payment. Its static helpers also build and send the request envelope used by other
 * screens. onClick checks the amount with isJine and calls pay, which does the network steps on a
 * worker thread and reports back through runOnUiThread, either starting the next screen or showing
 * an error toast. The order id and amount are stored in the calling activity's intent, so a repeat
 * tap with the same amount pays the same order. zhifuactivity holds the open instance, and
 * onDestroy clears it only if it still points here.
 */
package com.zenrolia.android.worker.func.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrolia.android.worker.R;
import com.zenrolia.android.worker.alipay.PayZhiFuBaoActivity;
import com.zenrolia.android.worker.inf.app.Baomu51Application;
import com.zenrolia.android.worker.inf.app.Constants;
import com.zenrolia.android.worker.inf.conn.HttpResponseListener;
import com.zenrolia.android.worker.inf.conn.JsonLoader;
import com.zenrolia.android.worker.inf.conn.ReqProtocol;
import com.zenrolia.android.worker.inf.conn.RespProtocol;
import com.zenrolia.android.worker.inf.conn.bodystringtransformer.RespTransformer;
import com.zenrolia.android.worker.inf.util.IsConnectNetWork;
import com.zenrolia.android.worker.inf.util.LogUtil;
import com.zenrolia.android.worker.inf.util.SingletonHolder;
import com.zenrolia.android.worker.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 钱包充值：输入金额（待支付订单带 id、zongjia），下单后用支付宝或微信支付。
 * The static helpers below are shared by the other payment screens (InsuranceOrderActivity,
 * PlatformFeeActivity).
 */
public class ZhiFuActivity extends Activity implements View.OnClickListener, HttpResponseListener {
	private static final String TAG = "ZhiFuActivity";
	/** 0 钱包, 1 支付宝, 2 微信 */
	static final int FANGSHI_QIANBAO = 0, FANGSHI_ZHIFUBAO = 1, FANGSHI_WEIXIN = 2;
	/** The open recharge screen; the payment result pages finish it. */
	public static Activity zhifuactivity;
	/**
	 * The amount field; it is disabled when the intent brings a pending order's amount.
	 */
	private EditText jine;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zhi_fu);
		PushAgent.getInstance(this).onAppStart();
		// Published first so the payment result pages can finish this screen.
		zhifuactivity = this;
		findViewById(R.id.zhi_fu_back).setOnClickListener(this);
		findViewById(R.id.zhi_fu_alipay).setOnClickListener(this);
		findViewById(R.id.zhi_fu_weixin).setOnClickListener(this);
		// An optional title; without it the layout's title stays.
		String type = getIntent().getStringExtra("type");
		if (type != null) {
			((TextView) findViewById(R.id.zhi_fu_title)).setText(type);
		}
		jine = (EditText) findViewById(R.id.zhi_fu_jine);
		// A pending order keeps its amount.
		String zongjia = getIntent().getStringExtra("zongjia");
		if (zongjia != null) {
			jine.setText(zongjia);
			// Disabled so the amount cannot differ from the order's, which would make pay create a
			// new order.
			jine.setEnabled(false);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.zhi_fu_back:
			finish();
			break;
		case R.id.zhi_fu_alipay:
		case R.id.zhi_fu_weixin:
			String s = jine.getText().toString().trim();
			if (!isJine(s)) {
				Toast.makeText(this, "请输入正确的充值金额", Toast.LENGTH_SHORT).show();
				break;
			}
			// The same type text is sent as the goods name, the WeChat subject and body, and the
			// "type" extra of the next screen.
			pay(this, v.getId() == R.id.zhi_fu_alipay ? FANGSHI_ZHIFUBAO : FANGSHI_WEIXIN, "阿姨宝充值", s);
			break;
		}
	}

	/**
	 * Accepts a whole number, or one with one or two decimals, that is above zero. "10" and "0.5"
	 * pass; "0", "0.00", "1.234", ".5" and "-1" fail. The regex runs first, so parseDouble only
	 * ever sees digit strings.
	 */
	static boolean isJine(String s) {
		return s.matches("\\d+(\\.\\d{1,2})?") && Double.parseDouble(s) > 0;
	}

	/**
	 * Pays the order in the activity's "id" extra (amount "zongjia"); otherwise it first creates
	 * the order (i_p_chuzhixiadan answers its number in data) and keeps both in the intent. The
	 * activity's layout has a "loading" view and the activity is an HttpResponseListener.
	 */
	static void pay(final Activity a, final int fangshi, final String type, final String jine) {
		if (!IsConnectNetWork.network(a)) {
			toastNetwork(a);
			return;
		}
		// The loading view doubles as a busy flag: when it is visible a payment is already
		// running, and further taps are dropped.
		final View loading = a.findViewById(R.id.loading);
		if (loading.getVisibility() == View.VISIBLE) {
			return;
		}
		loading.setVisibility(View.VISIBLE);
		new Thread(new Runnable() {
			// These fields carry the outcome from the worker thread to the main-thread block in
			// finally. A null next means a toast of msg, or "支付失败" when msg is null.
			private String msg;
			private Intent next;
			private PayReq req;
			private boolean finish;

			@Override
			public void run() {
				try {
					// An order made here is reused while the amount stays the same.
					Intent in = a.getIntent();
					// Example: the intent holds zongjia "50" and id "A1". Paying "50" reuses A1,
					// while paying "60" creates a new order and overwrites both extras.
					String id = jine.equals(in.getStringExtra("zongjia")) ? in.getStringExtra("id") : null;
					if (id == null) {
						Map<String, Object> dataMap = new HashMap<String, Object>();
						dataMap.put("baomu_id", baomuId());
						dataMap.put("shangpinmingcheng", type);
						dataMap.put("jine", jine);
						RespProtocol resp = post(a, Constants.i_p_chuzhixiadan, dataMap);
						// A status other than 1, or no data, ends here. The return still runs
						// finally, so loading is hidden and the server message is shown.
						if (resp == null || resp.getStatus() != 1 || resp.getData() == null) {
							msg = resp == null ? null : resp.getMessage();
							return;
						}
						id = resp.getData();
						in.putExtra("id", id);
						in.putExtra("zongjia", jine);
					}
					if (fangshi == FANGSHI_ZHIFUBAO) {
						next = new Intent(a, PayZhiFuBaoActivity.class);
						// ZhiFuSussess/ZhiFuFailure finish ZhiFuActivity.zhifuactivity when this is set.
						if (a instanceof ZhiFuActivity) {
							next.putExtra("zhifuactivity", TAG);
						}
					} else if (fangshi == FANGSHI_WEIXIN) {
						// A null PayReq leaves next null, so the user gets the generic failure
						// toast.
						req = weixinSign(a, id, type, jine);
						if (req == null) {
							return;
						}
						// WXPayEntryActivity keeps the order extras until WeChat delivers the result.
						next = new Intent(a, WXPayEntryActivity.class);
						next.putExtra("zhifuactivitywx", TAG);
					} else {
						// FANGSHI_QIANBAO pays from the wallet through i_p_ayibaozhifu, and the
						// returned status picks the success or failure screen.
						Map<String, Object> dataMap = new HashMap<String, Object>();
						dataMap.put("baomu_id", baomuId());
						dataMap.put("id", id);
						dataMap.put("jine", jine);
						RespProtocol resp = post(a, Constants.i_p_ayibaozhifu, dataMap);
						// No response leaves next null, which ends in the failure toast.
						if (resp == null) {
							return;
						}
						// Only a successful wallet payment finishes the calling activity
						// afterwards.
						finish = resp.getStatus() == 1;
						if (finish) {
							next = new Intent(a, PlatformFeeSussess_Activity.class);
							next.putExtra("id", id);
							next.putExtra("money", jine);
							if (a instanceof InsuranceOrderActivity) {
								next.putExtra("flag", "insurance");
							}
						} else {
							next = new Intent(a, PlatformFeeFailureActivity.class);
							next.putExtra("yuezhifufangshi", "1");
						}
					}
					// Every path that reaches this line has set next, so these order extras go to
					// whichever screen was chosen.
					next.putExtra("dingdanhao", id);
					next.putExtra("type", type);
					next.putExtra("jinr", jine);
				} catch (Exception e) {
					// Any exception, including a parse failure while signing, ends in the network
					// error toast and no screen is started.
					LogUtil.e(TAG, "pay " + type, e);
					msg = "网络异常！请检查网络设置";
					next = null;
				} finally {
					// Views may only be touched on the main thread, so the outcome is applied
					// there.
					a.runOnUiThread(new Runnable() {
						public void run() {
							loading.setVisibility(View.GONE);
							if (next == null) {
								Toast.makeText(a, msg == null ? "支付失败" : msg, Toast.LENGTH_SHORT).show();
								return;
							}
							// The WeChat result screen starts before the request is sent, so it is
							// already open with the order extras when WeChat answers.
							a.startActivity(next);
							if (req != null) {
								// The app is registered with the appId from the server's signature
								// data right before sendReq.
								IWXAPI api = WXAPIFactory.createWXAPI(a, req.appId);
								api.registerApp(req.appId);
								api.sendReq(req);
							}
							// The caller finishes only after the next screen has started.
							if (finish) {
								a.finish();
							}
						}
					});
				}
			}
		}).start();
	}

	/** Signs the order with i_p_weixinMD5Sign, whose data holds the PayReq fields. */
	private static PayReq weixinSign(Activity a, String id, String type, String jine) throws IOException {
		Map<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("orderID", id);
		dataMap.put("subject", type);
		dataMap.put("body", type);
		dataMap.put("total_fee", jine);
		dataMap.put("appid", com.zenrolia.android.worker.wxpay.Constants.APP_ID);
		RespProtocol resp = post(a, Constants.i_p_weixinMD5Sign, dataMap);
		if (resp == null || resp.getStatus() != 1 || resp.getData() == null) {
			return null;
		}
		Map<?, ?> sign = SingletonHolder.OBJECT_MAPPER.readValue(resp.getData(), Map.class);
		PayReq req = new PayReq();
		req.appId = String.valueOf(sign.get("appid"));
		req.partnerId = String.valueOf(sign.get("partnerid"));
		req.prepayId = String.valueOf(sign.get("prepayid"));
		req.packageValue = String.valueOf(sign.get("package"));
		req.nonceStr = String.valueOf(sign.get("noncestr"));
		req.timeStamp = String.valueOf(sign.get("timestamp"));
		req.sign = String.valueOf(sign.get("sign"));
		return req;
	}

	/**
	 * Restores the session when none is loaded, then reads the profile's bh. If the session is
	 * still missing, a NullPointerException follows, and the shown callers catch it and report
	 * their error.
	 */
	public static String baomuId() {
		Baomu51Application app = Baomu51Application.getInstance();
		if (app.getSession() == null) {
			app.restoreSession();
		}
		return app.getSession().getUser().getProfile().getBh();
	}

	/**
	 * Casts the activity to HttpResponseListener, so a caller that does not implement it gets a
	 * ClassCastException. The reply is transformed into a RespProtocol.
	 */
	public static RespProtocol post(Activity a, String path, Map<String, Object> dataMap) throws IOException {
		return JsonLoader.postJsonLoader(Constants.BASEURL + path, mkQueryStringMap(a, dataMap),
				(HttpResponseListener) a).transform(RespTransformer.getInstance());
	}

	/**
	 * Wraps dataMap as JSON in the request envelope, with a fresh random request id, the current
	 * time in milliseconds, and the TelephonyManager device id as client id.
	 */
	public static Map<String, String> mkQueryStringMap(Context context, Map<String, Object> dataMap) {
		ReqProtocol reqProtocol = new ReqProtocol();
		reqProtocol.setVersion("0.1");
		reqProtocol.setSign("sign");
		reqProtocol.setDataType("json");
		reqProtocol.setToken("login_token");
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		reqProtocol.setClientId(tm.getDeviceId());
		reqProtocol.setApiKey("apiKey");
		reqProtocol.setReqId(UUID.randomUUID().toString());
		reqProtocol.setReqTime(new Date().getTime());
		// A JSON encoding failure is only logged, and the envelope is still returned without data.
		try {
			reqProtocol.setData(SingletonHolder.OBJECT_MAPPER.writeValueAsString(dataMap));
		} catch (IOException e) {
			LogUtil.e("zenrolia", "query string data encode error", e);
		}
		return reqProtocol.toRequestMap();
	}

	public static void toastNetwork(Activity a) {
		// Builds a centered custom toast from my_toast; pay and the other screens' network checks
		// use it.
		View toastView = a.getLayoutInflater().inflate(R.layout.my_toast, null);
		((TextView) toastView.findViewById(R.id.TextViewInfo)).setText("网络异常！请检查网络设置");
		Toast toast = new Toast(a);
		toast.setView(toastView);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	@Override
	public void onStatus(int statusCode, String body) {
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The check stops an older instance being destroyed from clearing a newer one that has
		// already replaced the field.
		if (zhifuactivity == this) {
			zhifuactivity = null;
		}
	}
}
