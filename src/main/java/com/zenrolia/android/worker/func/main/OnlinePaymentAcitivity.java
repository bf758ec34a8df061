/*
 * A menu screen that leads to the platform fee and insurance purchase pages. On creation it hides
 * the title, registers itself with the application through addActivity and wires three buttons.
 * Each click records an analytics event, then either finishes the screen or starts the matching
 * activity.
 */
package com.zenrolia.android.worker.func.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.zenrolia.android.worker.R;
import com.zenrolia.android.worker.inf.app.Baomu51Application;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

public class OnlinePaymentAcitivity extends Activity implements View.OnClickListener{
	private static final String TAG = "OnlinePaymentAcitivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 隐藏标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_online_payment);
		PushAgent.getInstance(this).onAppStart();
		inintView();
	}

	private void inintView() {
		 Baomu51Application.getInstance().addActivity(this);
		 findViewById(R.id.make_money_btn).setOnClickListener(this);
		 findViewById(R.id.make_money_back).setOnClickListener(this);
		 findViewById(R.id.make_money_pay).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.make_money_back:
			// Each button logs its own analytics event id before acting; Back only finishes this
			// screen.
			MobclickAgent.onEvent(this,"OnlinePaymentAcitivity2");
			finish();
			break;
		case R.id.make_money_btn :
			MobclickAgent.onEvent(this,"OnlinePaymentAcitivity1");
			intentParkingCard();
			break;
		case R.id.make_money_pay:
			MobclickAgent.onEvent(this,"OnlinePaymentAcitivity3");
			intentPI();
			break;
		default:
			break;
		}
	}
	/** 
	 * 购买保险
	 */
	private void intentPI() {
		Intent intent = new Intent(this, PurchaseInsuranceActivity.class);
		startActivity(intent);
	}
	/**
	 * 跳转平台费页面
	 */
	private void intentParkingCard() {
		Intent intent = new Intent(this,PlatformFeeActivity.class);
		startActivity(intent);
	}
}
