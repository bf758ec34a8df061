/*
 * Shows the training-registration confirmation screen. Back only closes it; done opens
 * CitySelectorActivity and then closes this screen. Button presses and the page's visible time are
 * reported to MobclickAgent analytics.
 */
package com.zenrolia.android.worker.func.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import com.zenrolia.android.worker.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

public class TrainingRegistrationSuccessfullyAcitivity extends Activity implements OnClickListener {
	private static final String TAG = "TrainingRegistrationSuccessfullyAcitivity";
	private TextView back;
	private TextView trs_done;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView adds content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_training_registration_successfully);
		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.onAppStart();
		inintView();
	}

	private void inintView() {
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.trs_done).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.back:
			MobclickAgent.onEvent(this, "TrainingRegistrationSuccessfullyAcitivity1");
			finish();
			break;
		case R.id.trs_done:
			MobclickAgent.onEvent(this, "TrainingRegistrationSuccessfullyAcitivity2");
			// The city selector starts before finish, so this screen is gone when the user leaves
			// the selector.
			intentCS();
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 完成→选择城市页面
	 */
	private void intentCS() {
		Intent intent = new Intent(this, CitySelectorActivity.class);
		startActivity(intent);
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("TrainingRegistrationSuccessfullyAcitivity"); // 统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("TrainingRegistrationSuccessfullyAcitivity"); // onPageEnd在onPause之前调用
		MobclickAgent.onPause(this);
	}
}
