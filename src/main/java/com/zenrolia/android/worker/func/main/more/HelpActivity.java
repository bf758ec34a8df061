/*
 * Feedback screen that posts the trimmed text, the user id and Constants.SOURCE to i_p_fankui.
 * onClick checks for empty text, a network connection and a submit already running before
 * postFankui shows the loading view and sends on a worker thread. The worker always sends one
 * message to handler, which hides loading, shows the message text, and finishes the screen only
 * when the status is 1.
 */
package com.zenrolia.android.worker.func.main.more;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.zenrolia.android.worker.R;
import com.zenrolia.android.worker.func.main.ZhiFuActivity;
import com.zenrolia.android.worker.inf.app.Constants;
import com.zenrolia.android.worker.inf.conn.HttpResponseListener;
import com.zenrolia.android.worker.inf.conn.RespProtocol;
import com.zenrolia.android.worker.inf.util.IsConnectNetWork;
import com.zenrolia.android.worker.inf.util.LogUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 反馈意见：提交到 i_p_fankui。
 */
public class HelpActivity extends Activity implements View.OnClickListener, HttpResponseListener {
	private static final String TAG = "HelpActivity";
	private View loading;
	private EditText content;

	/** arg1: server status (1 = saved), obj: its message. */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Loading is hidden on every outcome, so submitting works again after a failure.
			loading.setVisibility(View.GONE);
			Toast.makeText(HelpActivity.this, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
			// Any other status keeps the screen and its text so the user can retry.
			if (msg.arg1 == 1) {
				finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		PushAgent.getInstance(this).onAppStart();
		loading = findViewById(R.id.loading);
		content = (EditText) findViewById(R.id.help_content);
		findViewById(R.id.help_back).setOnClickListener(this);
		findViewById(R.id.help_submit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.help_back:
			finish();
			break;
		case R.id.help_submit:
			String text = content.getText().toString().trim();
			if ("".equals(text)) {
				Toast.makeText(this, "反馈内容不能为空", Toast.LENGTH_SHORT).show();
			} else if (!IsConnectNetWork.network(this)) {
				ZhiFuActivity.toastNetwork(this);
			} else if (loading.getVisibility() != View.VISIBLE) {
				postFankui(text);
			}
			break;
		}
	}

	private void postFankui(final String text) {
		loading.setVisibility(View.VISIBLE);
		new Thread(new Runnable() {
			public void run() {
				Map<String, Object> dataMap = new HashMap<String, Object>();
				// These defaults (what 1, arg1 0 and the network error text) stay when the request
				// throws or returns null, so the user sees that error and the screen stays open.
				Message msg = handler.obtainMessage(1, 0, 0, "网络异常！请检查网络设置");
				try {
					dataMap.put("baomu_id", ZhiFuActivity.baomuId());
					dataMap.put("neirong", text);
					dataMap.put("laiyuan", Constants.SOURCE);
					RespProtocol resp = ZhiFuActivity.post(HelpActivity.this, Constants.i_p_fankui, dataMap);
					if (resp != null) {
						msg.arg1 = resp.getStatus();
						// Status 1 replaces the server message with a fixed thank-you; any other
						// status shows the server's own message.
						msg.obj = resp.getStatus() == 1 ? "提交成功，感谢您的反馈" : resp.getMessage();
					}
				} catch (Exception e) {
					LogUtil.e(TAG, "posting " + Constants.i_p_fankui, e);
				}
				handler.sendMessage(msg);
			}
		}).start();
	}

	@Override
	public void onStatus(int statusCode, String body) {
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with the calls in onPause, so the agent can measure the time spent on this
		// screen.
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
