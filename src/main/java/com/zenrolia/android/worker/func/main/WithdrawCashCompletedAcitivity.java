/*
 * Offers follow-up actions on a screen reached after a cash withdrawal made at a shop, and shows
 * the user's shop. Each button logs its own analytics event and then opens the share screen, opens
 * withdrawal history if the network is up, opens the city selector, finishes, or registers this
 * activity and calls the application's exit. Page tracking starts in onResume and ends in onPause.
 */
package com.zenrolia.android.worker.func.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrolia.android.worker.R;
import com.zenrolia.android.worker.inf.app.Baomu51Application;
import com.zenrolia.android.worker.inf.util.IsConnectNetWork;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

/**
 * 门店提现完毕的activity
 */
public class WithdrawCashCompletedAcitivity extends Activity implements
		View.OnClickListener {

	private static final String TAG = "WithdrawCashCompletedAcitivity";
	private TextView withdraw_cash_shop;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_withdraw_cash_completed);
		PushAgent.getInstance(this).onAppStart();
		initView();
	}

	/**
	 * Registers every button with onClick and fills in the shop label from the application object.
	 */
	private void initView() {
		findViewById(R.id.share_gift).setOnClickListener(this);
		withdraw_cash_shop = (TextView) findViewById(R.id.withdraw_cash_shop);
		// Appending "" turns any value into text; a null shop shows as "null".
		withdraw_cash_shop.setText(Baomu51Application.getInstance()
				.getUserShop() + "");
		findViewById(R.id.withdraw_cash_completed_back).setOnClickListener(
				this);
		findViewById(R.id.withdraw_cash_completed_shops).setOnClickListener(
				this);
		findViewById(R.id.withdraw_cash_completed_center).setOnClickListener(
				this);
		findViewById(R.id.cash_history).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.share_gift:
			MobclickAgent.onEvent(WithdrawCashCompletedAcitivity.this,
					"WithdrawCashCompletedAcitivity5");
			intentSG();
			break;
		case R.id.cash_history:
			MobclickAgent.onEvent(WithdrawCashCompletedAcitivity.this,
					"WithdrawCashCompletedAcitivity4");
			intentWithdrawHistory();
			break;
		case R.id.withdraw_cash_completed_back:
			MobclickAgent.onEvent(WithdrawCashCompletedAcitivity.this,
					"WithdrawCashCompletedAcitivity1");
			finish();
			break;
		case R.id.withdraw_cash_completed_shops:
			MobclickAgent.onEvent(WithdrawCashCompletedAcitivity.this,
					"WithdrawCashCompletedAcitivity2");
			startActivity(new Intent(this, CitySelectorActivity.class));
			break;
		case R.id.withdraw_cash_completed_center:
			System.out.println("返回钱包===门店提现==》");
			MobclickAgent.onEvent(WithdrawCashCompletedAcitivity.this,
					"WithdrawCashCompletedAcitivity3");
			// This activity is added to the application's list just before exit is called on the
			// same object.
			Baomu51Application.getInstance().addActivity(this);
			Baomu51Application.getInstance().exit();
			break;

		default:
			break;
		}
	}

	private void intentSG() {
		Intent intent = new Intent(this, ShareGiftActivity.class);
		startActivity(intent);
	}

	/**
	 * Without a connection, only a toast appears and the history screen is not started.
	 */
	private void intentWithdrawHistory() {
		if (IsConnectNetWork.network(this)) {
			startActivity(new Intent(this, WithdrawHistoryAcitivity.class));
		} else {
			Toast.makeText(this, "网络异常！请检查网络...", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("WithdrawCashCompletedAcitivity"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("WithdrawCashCompletedAcitivity"); // 与 onPageStart 中的参数一致
		MobclickAgent.onPause(this); // 统计时长
	}
}
