/*
 * Reads a fee amount from the text field and, if ZhiFuActivity.isJine accepts it, hands it to
 * ZhiFuActivity.pay as a wallet payment under the name "平台费". No request is sent from this class
 * itself, and the screen stays open after the hand-off.
 */
package com.zenrolia.android.worker.func.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.zenrolia.android.worker.R;
import com.zenrolia.android.worker.inf.conn.HttpResponseListener;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

/**
 * 缴纳平台费：输入金额，下单后从钱包支付，结果见 PlatformFeeSussess_Activity / PlatformFeeFailureActivity。
 */
public class PlatformFeeActivity extends Activity implements View.OnClickListener, HttpResponseListener {
	private static final String TAG = "PlatformFeeActivity";
	/**
	 * Holds the amount the user types; it is read only when the pay button is tapped.
	 */
	private EditText jine;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_platform_fee);
		PushAgent.getInstance(this).onAppStart();
		jine = (EditText) findViewById(R.id.platform_fee_jine);
		findViewById(R.id.platform_fee_back).setOnClickListener(this);
		findViewById(R.id.platform_fee_pay).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.platform_fee_back:
			finish();
			break;
		case R.id.platform_fee_pay:
			// The text is trimmed first, so spaces around a valid amount do not make it fail;
			// rejected input only shows a toast.
			String s = jine.getText().toString().trim();
			if (!ZhiFuActivity.isJine(s)) {
				Toast.makeText(this, "请输入正确的平台费金额", Toast.LENGTH_SHORT).show();
				break;
			}
			ZhiFuActivity.pay(this, ZhiFuActivity.FANGSHI_QIANBAO, "平台费", s);
			break;
		}
	}

	/**
	 * Required by HttpResponseListener; status callbacks are ignored here.
	 */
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
}
