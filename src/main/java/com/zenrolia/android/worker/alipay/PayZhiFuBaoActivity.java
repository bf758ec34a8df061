/*
 * Runs one Alipay payment for an order passed in through intent extras. onCreate stores the extras
 * and starts PostZhiFuJieGuo, which asks the server on a worker thread to sign the order. On
 * status 1 it hands the signed string to PayTask.pay on a second thread. mHandler receives the raw
 * result on the main thread and either opens the success page, shows a pending toast, or opens the
 * failure page through showZhiFuFailure. Failures before payment also reach showZhiFuFailure,
 * always posted to the main thread.
 */
package com.zenrolia.android.worker.alipay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.zenrolia.android.worker.R;
import com.zenrolia.android.worker.func.main.ZhiFuFailure_Activity;
import com.zenrolia.android.worker.func.main.ZhiFuSussess_Activity;
import com.zenrolia.android.worker.inf.conn.HttpResponseListener;
import com.zenrolia.android.worker.inf.conn.JsonLoader;
import com.zenrolia.android.worker.inf.conn.ReqProtocol;
import com.zenrolia.android.worker.inf.conn.RespProtocol;
import com.zenrolia.android.worker.inf.conn.bodystringtransformer.RespTransformer;
import com.zenrolia.android.worker.inf.util.LogUtil;
import com.zenrolia.android.worker.inf.util.SingletonHolder;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class PayZhiFuBaoActivity extends FragmentActivity implements
		HttpResponseListener {
	private String orderInfo ;
	private String resultStatus;
	private String huiyuan_adapter;
	private String smzf_dingdanhao;
	private String smzf_type;
	private String smzf_jine;
	private String htsaomiaozhifuactivity;
	private String saomiaozhifuactivity;
	private String zhifuactivity;
	private String youhuijuanid;
	private String xiadantime;
	private String fuwushichang;
	private String jinr;
	private String sjzfjine;
	private String type;
	private String dingdanhao;
	private String shouyezhifu;
	/**
	 * These message codes tell mHandler whether msg.obj holds a payment result string or an
	 * account-check Boolean.
	 */
	private static final int SDK_PAY_FLAG = 1;

	/**
	 * Created in onCreate on the main thread, so Runnables posted from worker threads run on the
	 * UI thread.
	 */
	private Handler handler;
	private static final int SDK_CHECK_FLAG = 2;
	/**
	 * Static handle to the live instance, set in onCreate and cleared in onDestroy.
	 */
	public static PayZhiFuBaoActivity payDemoActivity;
	/**
	 * Built during field initialisation on the main thread, so handleMessage can start activities
	 * and show toasts directly.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				PayResult payResult = new PayResult((String) msg.obj);
				/**
				 * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
				 */
				payResult.getResult();
				// "9000" means success, "8000" means the result is still being confirmed, and any
				// other code is treated as failure.
				resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
				if (TextUtils.equals(resultStatus, "9000")) {
					// The success page receives the payment screen's class name under the key
					// "zhifuactivitycg", not "zhifuactivity" as the failure page does.
					Intent zfcgIntent = new Intent(PayZhiFuBaoActivity.this,
							ZhiFuSussess_Activity.class);
					zfcgIntent.putExtra("dingdanhao", dingdanhao);
					zfcgIntent.putExtra("type", type);
					zfcgIntent.putExtra("jinr", jinr);
					zfcgIntent.putExtra("sjzfjine", sjzfjine);
					zfcgIntent.putExtra("zhifuactivitycg", zhifuactivity);
					zfcgIntent.putExtra("fuwushichang", fuwushichang);
					zfcgIntent.putExtra("xiadantime", xiadantime);
					zfcgIntent.putExtra("shouyezhifu", shouyezhifu);
					PayZhiFuBaoActivity.this.startActivity(zfcgIntent);
					PayZhiFuBaoActivity.this.finish();
				} else {
					// 该笔订单可能是支付成功
					if (TextUtils.equals(resultStatus, "8000")) {
						// The activity stays open here, and neither result page is started.
						Toast.makeText(PayZhiFuBaoActivity.this, "支付结果确认中",
								Toast.LENGTH_SHORT).show();

					} else {
						// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
						showZhiFuFailure();

					}
				}
				break;
			}
			case SDK_CHECK_FLAG: {
				// msg.obj is the Boolean from checkAccountIfExist, shown as "true" or "false".
				Toast.makeText(PayZhiFuBaoActivity.this,
						"检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
				break;
			}
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_main);
		payDemoActivity = this;

		// Must exist before PostZhiFuJieGuo runs, because its worker thread posts every outcome
		// through this handler.
		handler = new Handler();

		// Most of these extras are only forwarded to the success or failure page.
		dingdanhao = getIntent().getStringExtra("dingdanhao");
		type = getIntent().getStringExtra("type");
		// 实际支付金额
		sjzfjine = getIntent().getStringExtra("sjzfjine");
		// 金额
		jinr = getIntent().getStringExtra("jinr");
		// 服务时长
		fuwushichang = getIntent().getStringExtra("fuwushichang");
		// 下单时间
		xiadantime = getIntent().getStringExtra("xiadantime");
		// 优惠卷id
		youhuijuanid = getIntent().getStringExtra("youhuijuanid");
		// 支付类
		zhifuactivity = getIntent().getStringExtra("zhifuactivity");
		// 用户首页直付功能类名
		shouyezhifu = getIntent().getStringExtra("shouyezhifu");
		// 扫码支付类
		saomiaozhifuactivity = getIntent().getStringExtra("saomiaozhifuactivity");
		htsaomiaozhifuactivity = getIntent().getStringExtra("htsaomiaozhifuactivity");

		// 扫码支付订单号
		smzf_dingdanhao = getIntent().getStringExtra("smzf_dingdanhao");
		// 扫码支付支付描述
		smzf_type = getIntent().getStringExtra("smzf_type");
		// 扫码支付金额
		smzf_jine = getIntent().getStringExtra("smzf_jine");
		// 扫码支付会员适配器
		huiyuan_adapter = getIntent().getStringExtra("huiyuan_adapter");

		// Started once per creation, and it returns at once because the work happens on a new
		// thread.
		PostZhiFuJieGuo();
	}

	/**
	 * 向服务器获取签名后的订单信息，成功则调起支付宝支付，失败则跳转到支付失败页面
	 *
	 */
	private synchronized void PostZhiFuJieGuo() {

		// The network request runs off the main thread, because Android rejects network I/O on the
		// UI thread.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// Only a null amount is rejected here, and an empty string is still sent to the
				// server.
				String postzhifujinr = jinr;

				try {
					if (postzhifujinr != null) {
						String url = "https://www.pay-service.example/wcfayi/appdata.svc/i_p_alipayRSASign";
						RespProtocol respProtocol = JsonLoader.postJsonLoader(url, mkSearchEmployerQueryStringMap3(),
								PayZhiFuBaoActivity.this).transform(RespTransformer.getInstance());



						// Any status other than 1, including errors reported by the server, leads
						// to the failure page.
						if (respProtocol.getStatus() != 1) {
							handler.post(new Runnable() {

								@Override
								public void run() {
									showZhiFuFailure();
								}
							});

						} else {
							// The callback returns to the main thread and then starts another
							// thread, because PayTask.pay blocks until the Alipay flow ends and
							// must not run on the UI thread.
							handler.post(new Runnable() {

								@Override
								public void run() {
									Runnable payRunnable = new Runnable() {
										@Override
										public void run() {
											PayTask alipay = new PayTask(PayZhiFuBaoActivity.this);
											LogUtil.i("TAG", "===alipay===" + respProtocol.getData());
											// The server's data field is the signed order string
											// that PayTask expects.
											String result = alipay.pay(respProtocol.getData());
											LogUtil.i("TAG", "==result==" + result);
											Message msg = new Message();
											msg.what = SDK_PAY_FLAG;
											msg.obj = result;
											mHandler.sendMessage(msg);
										}
									};
									Thread payThread = new Thread(payRunnable);
									payThread.start();
								}
							});

						}
					} else {
						// Without an amount there is nothing to pay: the failure page ends it.
						handler.post(new Runnable() {

							@Override
							public void run() {
								showZhiFuFailure();
							}
						});
					}
				} catch (Exception e) {
					// Any exception, such as a network error or a null response, ends in the
					// failure page.
					handler.post(new Runnable() {

						@Override
						public void run() {
							showZhiFuFailure();
						}
					});
				}
			}

		});

		thread.start();
	}

	private Map<String, String> mkSearchEmployerQueryStringMap3() {

		// Subject and body both carry the "type" text, and the total fee is the plain amount
		// "jinr", not "sjzfjine".
		Map<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("orderID", dingdanhao);
		dataMap.put("subject", type);
		dataMap.put("body", type);
		dataMap.put("total_fee", jinr);
		dataMap.put("appid", "");

		return mkQueryStringMap(dataMap);

	}

	private Map<String, String> mkQueryStringMap(Map<String, Object> dataMap) {

		// Wraps the payload in the request envelope, which has fixed protocol fields, a random
		// UUID as the request id and the current epoch milliseconds as the request time.
		ReqProtocol protocol = new ReqProtocol();
		protocol.setVersion("1.0");
		protocol.setSign("1");
		protocol.setDataType("json");

		protocol.setToken("2");
		// 设备的唯一标识ClientID
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// Calling getDeviceId requires the phone-state permission and can return null on some
		// devices.
		String clientId = tm.getDeviceId();

		protocol.setClientId(clientId);

		protocol.setApiKey("1");
		protocol.setReqId(UUID.randomUUID().toString());
		protocol.setReqTime(new Date().getTime());

		if (dataMap != null) {

			String data = null;
			// If serialization fails, the exception is swallowed and the request goes out with
			// null data.
			try {
				data = SingletonHolder.OBJECT_MAPPER.writeValueAsString(dataMap);
			} catch (IOException e) {
			}

			protocol.setData(data);
		}

		return protocol.toRequestMap();
	}

	/**
	 * Only usable after onCreate, since the handler is null before then.
	 */
	public void runInMainThread(Runnable runnable) {
		handler.post(runnable);
	}

	/**
	 * Runs the account check on a background thread and sends the result to mHandler as
	 * SDK_CHECK_FLAG.
	 */
	public void check(View v) {
		Runnable checkRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask payTask = new PayTask(PayZhiFuBaoActivity.this);
				// 调用查询接口，获取查询结果
				boolean isExist = payTask.checkAccountIfExist();

				Message msg = new Message();
				msg.what = SDK_CHECK_FLAG;
				msg.obj = isExist;
				mHandler.sendMessage(msg);
			}
		};

		Thread checkThread = new Thread(checkRunnable);
		checkThread.start();

	}

	/**
	 * get the sdk version.
	 * 
	 */
	public void getSDKVersion() {
		// Runs on the caller's thread, unlike the pay and check calls above.
		PayTask payTask = new PayTask(this);
		String version = payTask.getVersion();
		Toast.makeText(this, version, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Must run on the main thread, and every call site here reaches it through handler or
	 * mHandler. finish() removes this screen, so Back does not return to it.
	 */
	private void showZhiFuFailure() {
		Intent zfsbIntent = new Intent(this, ZhiFuFailure_Activity.class);
		zfsbIntent.putExtra("dingdanhao", dingdanhao);
		zfsbIntent.putExtra("zhifuactivity", zhifuactivity);
		zfsbIntent.putExtra("type", type);
		zfsbIntent.putExtra("jinr", jinr);
		zfsbIntent.putExtra("fuwushichang", fuwushichang);
		zfsbIntent.putExtra("xiadantime", xiadantime);
		zfsbIntent.putExtra("shouyezhifu", shouyezhifu);
		startActivity(zfsbIntent);
		finish();
	}

	@Override
	protected void onDestroy() {
		// The static reference is cleared only if it still points to this instance, so a newer
		// instance's reference is kept.
		if (payDemoActivity == this) {
			payDemoActivity = null;
		}
		super.onDestroy();
	}

	@Override
	public void onStatus(int statusCode, final String responseBody) {

	}

}
