/*
 * Confirms a finished phone top-up and offers two ways out: the share button opens
 * ShareGiftActivity, and either of two back views closes the page. Analytics page tracking runs
 * from onResume to onPause under TAG.
 */
package com.zenrolia.android.worker.func.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.zenrolia.android.worker.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

/**
 * 话费充值成功页面。
 */
public class PrepaidCallsDoneActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "PrepaidCallsDoneActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_prepaid_calls_done);
		PushAgent.getInstance(this).onAppStart();
		findViewById(R.id.share_gift).setOnClickListener(this);
		findViewById(R.id.prepaid_calls_done_back).setOnClickListener(this);
		findViewById(R.id.prepaid_calls_done_back_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.share_gift:
			// This page is not finished here, so Back on the share screen returns to it.
			startActivity(new Intent(this, ShareGiftActivity.class));
			break;
		case R.id.prepaid_calls_done_back:
		// Both back views fall through to the same finish.
		case R.id.prepaid_calls_done_back_btn:
			finish();
			break;
		}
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
