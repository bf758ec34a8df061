/*
 * Edits the self-introduction text and saves it on a worker thread, together with the
 * job-intention extra, then finishes when the server answers with status 1. The worker posts back
 * through a main-thread Handler: first the outcome, then the hiding of the loading view from
 * finally. Validation errors and server messages appear in an inline error view for two seconds;
 * network failures use toasts.
 */
package com.zenrolia.android.worker.func.main;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrolia.android.worker.R;
import com.zenrolia.android.worker.inf.app.Baomu51Application;
import com.zenrolia.android.worker.inf.conn.HttpResponseListener;
import com.zenrolia.android.worker.inf.conn.JsonLoader;
import com.zenrolia.android.worker.inf.conn.ReqProtocol;
import com.zenrolia.android.worker.inf.conn.RespProtocol;
import com.zenrolia.android.worker.inf.conn.bodystringtransformer.RespTransformer;
import com.zenrolia.android.worker.inf.util.IsConnectNetWork;
import com.zenrolia.android.worker.inf.util.LogUtil;
import com.zenrolia.android.worker.inf.util.SingletonHolder;
import com.umeng.message.PushAgent;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 编辑自我介绍，和求职意向一起用 i_p_xiugaigerenxinxi 保存，成功后关闭。
 */
public class SelfIntroductionActivity extends Activity implements View.OnClickListener,
		HttpResponseListener {
	private static final String TAG = "SelfIntroductionActivity";
	/**
	 * Created on the main thread along with the activity, so runnables posted to it run on the UI
	 * thread and may touch views.
	 */
	private Handler handler = new Handler();
	private EditText self_introduction;
	private TextView error_tv;
	private LinearLayout loading;
	/**
	 * Set by the worker thread and read in the runnable that thread posts afterwards.
	 */
	private RespProtocol mRespProtocol;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_self_introduction);
		PushAgent.getInstance(this).onAppStart();
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.done).setOnClickListener(this);
		loading = (LinearLayout) findViewById(R.id.loading);
		error_tv = (TextView) findViewById(R.id.toast_error);
		self_introduction = (EditText) findViewById(R.id.self_introduction);
		String text = getIntent().getStringExtra("selfIntroduction");
		// 个人信息页没有自我介绍时显示的是 "null"
		self_introduction.setText(text == null || "null".equals(text) ? "" : text);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.done:
			// The text is trimmed, so whitespace alone counts as empty.
			String text = self_introduction.getText().toString().trim();
			if ("".equals(text)) {
				toastError("请输入自我介绍");
			} else if (!IsConnectNetWork.network(this)) {
				View toastView = getLayoutInflater().inflate(R.layout.my_toast, null);
				((TextView) toastView.findViewById(R.id.TextViewInfo)).setText("网络异常！请检查网络设置");
				Toast toast = new Toast(this);
				toast.setView(toastView);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			} else {
				// Loading is shown on the main thread before the worker starts; the worker's
				// finally block hides it.
				loading.setVisibility(View.VISIBLE);
				postPersonalInformation(text);
			}
			break;
		}
	}

	private void postPersonalInformation(final String text) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// A missing session or user is raised as an IOException, so it ends in the
					// same "网络异常！" toast as a failed request.
					if (Baomu51Application.getInstance().getSession() == null
							|| Baomu51Application.getInstance().getSession().getUser() == null) {
						throw new IOException("用户信息异常！");
					}
					mRespProtocol = JsonLoader.postJsonLoader("https://api.app-service.example/wcfayi/appdata.svc/i_p_xiugaigerenxinxi",
							mkQueryStringMap(text), SelfIntroductionActivity.this).transform(RespTransformer.getInstance());
					// A null transform result takes the same failure path.
					if (mRespProtocol == null) {
						throw new IOException("修改个人信息异常！");
					}
					// Posted before the runnable from finally, so the outcome is handled before
					// the loading view is hidden.
					handler.post(new Runnable() {
						public void run() {
							// Status 1 closes the screen; any other status shows the server's
							// message inline.
							if (mRespProtocol.getStatus() == 1) {
								finish();
							} else {
								toastError(mRespProtocol.getMessage());
							}
						}
					});
				} catch (IOException e) {
					handler.post(new Runnable() {
						public void run() {
							Toast.makeText(getApplicationContext(), "网络异常！", Toast.LENGTH_SHORT).show();
						}
					});
				} finally {
					handler.post(new Runnable() {
						public void run() {
							loading.setVisibility(View.GONE);
						}
					});
				}
			}
		}).start();
	}

	/**
	 * baomu_id、leixing（求职意向，个人信息页以 "," 显示，保存时还原为 ":" 分隔）和 ziwojieshao。
	 */
	private Map<String, String> mkQueryStringMap(String text) {
		// Wraps the fields in a ReqProtocol envelope whose data is the JSON of dataMap. For
		// example, a jobIntention of "保洁,做饭" is sent as leixing "保洁:做饭", and a missing one as "".
		// It needs a logged-in user, which the worker checks before calling it.
		Map<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("baomu_id", Baomu51Application.getInstance().getSession().getUser().getId());
		String jobIntention = getIntent().getStringExtra("jobIntention");
		dataMap.put("leixing", jobIntention == null ? "" : jobIntention.replace(",", ":"));
		dataMap.put("ziwojieshao", text);
		ReqProtocol reqProtocol = new ReqProtocol();
		reqProtocol.setVersion("0.1");
		reqProtocol.setSign("sign");
		reqProtocol.setDataType("json");
		reqProtocol.setToken("1");
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		reqProtocol.setClientId(tm.getDeviceId());
		reqProtocol.setApiKey("apiKey");
		// Each request gets a new random reqId and the current time in milliseconds.
		reqProtocol.setReqId(UUID.randomUUID().toString());
		reqProtocol.setReqTime(new Date().getTime());
		try {
			// If encoding fails, the error is logged and the envelope is returned without data.
			reqProtocol.setData(SingletonHolder.OBJECT_MAPPER.writeValueAsString(dataMap));
		} catch (IOException e) {
			LogUtil.e("zenrolia", "query string data encode error", e);
		}
		return reqProtocol.toRequestMap();
	}

	/**
	 * A single shared instance, so toastError can cancel a pending hide by passing the same
	 * object.
	 */
	private final Runnable hideError = new Runnable() {
		@Override
		public void run() {
			error_tv.setVisibility(View.GONE);
		}
	};

	/** 错误提示显示 2 秒 */
	private void toastError(String str) {
		error_tv.setText(str);
		error_tv.setVisibility(View.VISIBLE);
		// Removing the pending hide restarts the timer: an error shown one second after another
		// still stays its full two seconds.
		error_tv.removeCallbacks(hideError);
		error_tv.postDelayed(hideError, 2000);
	}

	/**
	 * Required by HttpResponseListener; status callbacks are ignored.
	 */
	@Override
	public void onStatus(int statusCode, String body) {
	}
}
