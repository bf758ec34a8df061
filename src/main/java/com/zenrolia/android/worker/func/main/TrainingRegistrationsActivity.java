/*
 * Shows a training registration screen whose entries and period text come from one server record.
 * onCreate reports push start, binds the views and click handlers, then requests the record only
 * when a network check passes. RequestMethod fetches and transforms the reply on a worker thread
 * and posts a Runnable to the main-thread handler. That Runnable hides the loading view, stores
 * three link strings in url1, url2 and url3, and fills the period labels. The click handlers read
 * those fields when they open the web view screen, so they pass null until a reply has been
 * applied.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrolia.android.worker.R;
import com.zenrolia.android.worker.inf.app.Baomu51Application;
import com.zenrolia.android.worker.inf.conn.HttpResponseListener;
import com.zenrolia.android.worker.inf.conn.QueryResult;
import com.zenrolia.android.worker.inf.conn.ReqProtocol;
import com.zenrolia.android.worker.inf.conn.bodystringtransformer.OrdersQueryResultTransformer;
import com.zenrolia.android.worker.inf.data.Session;
import com.zenrolia.android.worker.inf.util.About_CurrentPage;
import com.zenrolia.android.worker.inf.util.IsConnectNetWork;
import com.zenrolia.android.worker.inf.util.LogUtil;
import com.zenrolia.android.worker.inf.util.NetWorkRequestUtils;
import com.zenrolia.android.worker.inf.util.SingletonHolder;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class TrainingRegistrationsActivity extends Activity implements
		View.OnClickListener, HttpResponseListener {
	private TextView back, tr_history, tr_tv1, tr_tv2, line;
	private RelativeLayout rl_mother_infant, rl_early_nursing_teachers,
			rl_free_training;
	private ImageView tr_iv;
	private static final String TAG = "TrainingRegistrationsActivity";
	private String dataUrl;
	/**
	 * Written on the worker thread in RequestMethod and read inside the Runnable it posts
	 * afterwards.
	 */
	private QueryResult<Map<String, Object>> result;
	private LinearLayout loading;
	/**
	 * Link strings for the three web entries, taken from the first data info entry. Each is ""
	 * when its key is missing and null until a reply has been applied.
	 */
	private String url1, url2, url3;
	/**
	 * Created with the no-argument constructor while the activity is built on the main thread, so
	 * its work runs on the main looper. RequestMethod only posts Runnables to it to touch views; a
	 * message with what 0 hides the loading view.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// 更新ui
				loading.setVisibility(View.GONE);
			default:
				break;
			}
		};
	};
	private View toastView;
	private TextView toast_error;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_training_registrations);

		// 友盟推送统计
		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.onAppStart();
		initui();
	}

	/**
	 * 初始化控件
	 */
	private void initui() {
		tr_history = (TextView) findViewById(R.id.tr_history);
		tr_history.setOnClickListener(this);
		line = (TextView) findViewById(R.id.line);// 分割线
		tr_tv1 = (TextView) findViewById(R.id.tr_tv1);// 期数
		tr_tv2 = (TextView) findViewById(R.id.tr_tv2);// 时间段
		tr_iv = (ImageView) findViewById(R.id.tr_iv);// 第一个条目点击的图标
		tr_iv.setOnClickListener(this);
		rl_mother_infant = (RelativeLayout) findViewById(R.id.rl_mother_infant);
		rl_mother_infant.setOnClickListener(this);
		rl_early_nursing_teachers = (RelativeLayout) findViewById(R.id.rl_early_nursing_teachers);
		rl_early_nursing_teachers.setOnClickListener(this);
		rl_free_training = (RelativeLayout) findViewById(R.id.rl_free_training);
		rl_free_training.setOnClickListener(this);

		back = (TextView) findViewById(R.id.back);
		back.setOnClickListener(this);

		// Inflated once with no parent and reused as the custom Toast view whenever the network
		// check fails.
		toastView = getLayoutInflater().inflate(R.layout.my_toast, null);
		loading = (LinearLayout) findViewById(R.id.loading);
		toast_error = (TextView) findViewById(R.id.toast_error);
		// Runs last because the request's UI step uses loading, line, rl_free_training and the two
		// labels bound above.
		initConditions();
	}

	/**
	 * 判断是否有网络
	 */
	private void initConditions() {
		// With no network no request is made and url1 to url3 stay null; a toast built on
		// toastView shows the error text instead.
		if (IsConnectNetWork.network((Activity) TrainingRegistrationsActivity.this)) {
			RequestMethod();
		} else {
			Toast toast = new Toast(TrainingRegistrationsActivity.this);
			toast.setView(toastView);
			toast.setGravity(Gravity.CENTER, 0, 0);
			TextView TextViewInfo = (TextView) toastView
					.findViewById(R.id.TextViewInfo);
			TextViewInfo.setText("网络异常！请检查网络设置");
			toast.show();
		}
	}

	/**
	 * 友盟自定义方法
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onStatus(int statusCode, String body) {
		LogUtil.e(TAG, "statusCode==============" + statusCode);
		LogUtil.e(TAG, "body==============" + body);
	}

	@Override
	public void onClick(View v) {

		// Each case first reports its own analytics event id. Back then finishes and the other
		// cases open a screen, except tr_done, which only reports its event.
		switch (v.getId()) {
		case R.id.back:
			MobclickAgent.onEvent(TrainingRegistrationsActivity.this,
					"TrainingRegistrationsActivity1");
			finish();
			break;
		case R.id.tr_history:
			MobclickAgent.onEvent(TrainingRegistrationsActivity.this,
					"TrainingRegistrationsActivity3");
			intentTR();
			break;
		case R.id.tr_done:
			MobclickAgent.onEvent(TrainingRegistrationsActivity.this,
					"TrainingRegistrationsActivity2");
			break;
		case R.id.tr_iv:
			MobclickAgent.onEvent(TrainingRegistrationsActivity.this,
					"TrainingRegistrationsActivity6");
			intentTI();
			break;
		case R.id.rl_mother_infant:
			MobclickAgent.onEvent(TrainingRegistrationsActivity.this,
					"TrainingRegistrationsActivity4");
			intentMI();
			break;
		case R.id.rl_early_nursing_teachers:
			MobclickAgent.onEvent(TrainingRegistrationsActivity.this,
					"TrainingRegistrationsActivity5");
			intentENT();
			break;
		case R.id.rl_free_training:
			MobclickAgent.onEvent(TrainingRegistrationsActivity.this,
					"TrainingRegistrationsActivity7");
			intentFT();
			break;
		}
	}

	/**
	 * 免费培训条目
	 * 
	 */
	private void intentFT() {
		Intent intent = new Intent(this,
				TrainingRegistrationsWebViewActivity.class);
		// url3 is null until a reply is applied, and when the reply gives an empty value this row
		// is hidden.
		intent.putExtra("url", url3);
		startActivity(intent);
	}

	/**
	 * 第一个条目
	 */
	private void intentTI() {
		startActivity(new Intent(this, TrainingRegistrationActivity.class));
	}

	/**
	 * 母婴护理师
	 */
	private void intentMI() {
		Intent intent = new Intent(this,
				TrainingRegistrationsWebViewActivity.class);
		intent.putExtra("url", url1);
		startActivity(intent);
	}

	/**
	 * 育婴早教师
	 */
	private void intentENT() {
		Intent intent = new Intent(this,
				TrainingRegistrationsWebViewActivity.class);
		intent.putExtra("url", url2);
		startActivity(intent);
	}

	/**
	 * 查看报名记录
	 */
	private void intentTR() {
		// Resets the shared static page counter before opening the history screen, so the history
		// starts from page 0 whatever an earlier visit left there.
		About_CurrentPage.notification_list_currentPage = 0;
		Intent intent = new Intent(this, ApplicationHistoryActivity.class);
		startActivity(intent);
	}

	/**
	 * One shared instance, so removeCallbacks in toastError can find and cancel the pending hide.
	 */
	private final Runnable hideError = new Runnable() {
		@Override
		public void run() {
			toast_error.setVisibility(View.GONE);
		}
	};

	/**
	 * 自定义toast样式
	 * @param title
	 * 
	 */
	public void toastError(String title) {
		toast_error.setText(title);
		toast_error.setVisibility(View.VISIBLE);
		// The inline error text hides itself after 2000 ms. Each call restarts the hide.
		toast_error.removeCallbacks(hideError);
		toast_error.postDelayed(hideError, 2000);
	}

	private void RequestMethod() {
		dataUrl = "https://www.service.example/wcfayi/appdata.svc/i_g_peixunjieshao";
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Both the HTTP call and building the request map run on this worker thread, since
				// Android forbids network I/O on the main thread.
				String resultParam = NetWorkRequestUtils.httpGet(dataUrl,
						mkQueryStringMap2());
				LogUtil.e("TAG", "======resultParam========" + resultParam);
				// An empty body counts as failure: only a log line is written, nothing is posted
				// and the loading view is left as it is.
				if (!resultParam.equals("")) {
					try {
						// Any exception from the transform is caught below and only printed, so a
						// bad body also leaves the screen unchanged.
						result = OrdersQueryResultTransformer.getInstance()
								.transform(resultParam);
						// Views may only be changed on the main thread, so the UI step is posted
						// to the handler created there.
						handler.post(new Runnable() {

							@Override
							public void run() {
								// 更新ui
								loading.setVisibility(View.GONE);

								LogUtil.e("TAG", "======resultParam========1");
								if (result.getDataInfo().isEmpty()) {
									return;
								}
								// All values come from the first entry of the data info; an empty
								// list leaves the screen as it is. A missing key becomes an empty
								// string.
								url1 = result.getDataInfo().get(0).get("MUYINGHULISHI") == null ? ""
										: (String) result.getDataInfo().get(0)
												.get("MUYINGHULISHI");
								url2 = result.getDataInfo().get(0).get("YUYINGZAOJIAOSHI") == null ? ""
										: (String) result.getDataInfo().get(0)
												.get("YUYINGZAOJIAOSHI");
								url3 = result.getDataInfo().get(0).get("MIANFEIPEIXUN") == null ? ""
										: (String) result.getDataInfo().get(0)
												.get("MIANFEIPEIXUN");
								// An empty free-training link hides both the separator and the
								// free-training row; any other value shows them.
								if ("".equals(url3)) {
									line.setVisibility(View.GONE);
									rl_free_training.setVisibility(View.GONE);
								} else {
									line.setVisibility(View.VISIBLE);
									rl_free_training.setVisibility(View.VISIBLE);

								}
								String qici = result.getDataInfo().get(0)
										.get("QICI") == null ? "" : (String) result
										.getDataInfo().get(0).get("QICI");
								// QICI is split at 期: "12期上午班" gives "12期" and "上午班", and a
								// missing part shows empty. Any text after a second 期 is dropped.
								if (!"".equals(qici)) {
									// String.split drops trailing empty parts, so "12期" gives only
									// "12" and the second label is set to "". A leading 期, as in
									// "期上午班", gives an empty first part, so the first label shows
									// only 期.
									String[] arr = qici.split("期");
									String arr1 = arr.length > 0 ? arr[0] : "";
									String arr2 = arr.length > 1 ? arr[1] : "";
									tr_tv1.setText(arr1 + "期");// -----------1期
									tr_tv2.setText(arr2);
								}
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					LogUtil.e("RequestMethod", "========请求失败==============");
				}
			}
		}).start();
	}

	/**
	 * 构造查询参数
	 * 
	 * @return
	 */
	private Map<String, String> mkQueryStringMap2() {
		// Left empty, so the serialized data field carries no query values and this request has no
		// paging.
		Map<String, Object> dataMap = new HashMap<String, Object>();

		Session session = Baomu51Application.getInstance().getSession();
		if (session == null) {
			Baomu51Application.getInstance().restoreSession();
			session = Baomu51Application.getInstance().getSession();
		}

		ReqProtocol reqProtocol = new ReqProtocol();
		reqProtocol.setVersion("0.1");
		reqProtocol.setSign("sign");
		reqProtocol.setDataType("json");
		reqProtocol.setToken("login_token");
		// 以设备号作为客户端id
		TelephonyManager tm = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		String clientId = tm.getDeviceId();
		reqProtocol.setClientId(clientId);
		reqProtocol.setApiKey("apiKey");
		// A fresh UUID and the current epoch milliseconds give each request its own id and time.
		reqProtocol.setReqId(UUID.randomUUID().toString());
		reqProtocol.setReqTime(new Date().getTime());
		if (dataMap != null) {
			String data = null;
			try {
				data = SingletonHolder.OBJECT_MAPPER.writeValueAsString(dataMap);
			} catch (IOException e) {
				// If encoding fails, data stays null and setData still receives it.
				LogUtil.e("zenrolia", "query string data encode error", e);
			}
			reqProtocol.setData(data);
		}
		// toRequestMap turns the filled protocol into the parameter map that httpGet sends.
		return reqProtocol.toRequestMap();
	}
}
