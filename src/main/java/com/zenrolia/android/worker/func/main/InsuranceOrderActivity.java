/*
 * Shows an insurance order and hands it to ZhiFuActivity.pay with the chosen payment method. The
 * order is either a new purchase (extras name, name1, amount) or a pending order (type, zongjia);
 * the presence of "name" decides which. The static zhifuactivity field points at the open instance
 * so that other screens can close it, and onDestroy clears it.
 */
package com.zenrolia.android.worker.func.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.zenrolia.android.worker.R;
import com.zenrolia.android.worker.inf.conn.HttpResponseListener;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

/**
 * 保险订单确认与支付：新购（name, name1, amount）或待支付订单（id, type, zongjia），
 * 用钱包、支付宝或微信支付。
 */
public class InsuranceOrderActivity extends Activity implements View.OnClickListener, HttpResponseListener {
	private static final String TAG = "InsuranceOrderActivity";
	/** The open order screen; the payment result pages finish it. */
	public static Activity zhifuactivity;
	/**
	 * type is the order name that is shown and sent to payment; jine is the amount text, shown
	 * with 元 appended.
	 */
	private String type, jine;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_insurance_order);
		PushAgent.getInstance(this).onAppStart();
		zhifuactivity = this;
		findViewById(R.id.insurance_order_back).setOnClickListener(this);
		findViewById(R.id.insurance_order_wallet).setOnClickListener(this);
		findViewById(R.id.insurance_order_alipay).setOnClickListener(this);
		findViewById(R.id.insurance_order_weixin).setOnClickListener(this);
		String name = getIntent().getStringExtra("name");
		// Only the new-purchase path fills the name1 line; for a pending order that line keeps the
		// layout's text.
		if (name != null) {
			type = name;
			jine = getIntent().getStringExtra("amount");
			((TextView) findViewById(R.id.insurance_order_name1)).setText(getIntent().getStringExtra("name1"));
		} else {
			type = getIntent().getStringExtra("type");
			jine = getIntent().getStringExtra("zongjia");
		}
		((TextView) findViewById(R.id.insurance_order_name)).setText(type);
		((TextView) findViewById(R.id.insurance_order_amount)).setText(jine + "元");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.insurance_order_back:
			finish();
			break;
		case R.id.insurance_order_wallet:
			// All three buttons pass the same type and amount; only the payment-method constant
			// differs.
			ZhiFuActivity.pay(this, ZhiFuActivity.FANGSHI_QIANBAO, type, jine);
			break;
		case R.id.insurance_order_alipay:
			ZhiFuActivity.pay(this, ZhiFuActivity.FANGSHI_ZHIFUBAO, type, jine);
			break;
		case R.id.insurance_order_weixin:
			ZhiFuActivity.pay(this, ZhiFuActivity.FANGSHI_WEIXIN, type, jine);
			break;
		}
	}

	/**
	 * Required by HttpResponseListener; nothing here reacts to status callbacks.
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared only if it still refers to this instance, so destroying an older screen does not
		// drop a newer one.
		if (zhifuactivity == this) {
			zhifuactivity = null;
		}
	}
}
