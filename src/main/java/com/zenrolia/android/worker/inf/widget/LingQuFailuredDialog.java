/*
 * Notice activity: the launching intent's "message" extra fills the message view, and the first
 * touch event the activity receives finishes it.
 */
package com.zenrolia.android.worker.inf.widget;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.TextView;

import com.zenrolia.android.worker.R;

/**
 * 签到津贴领取失败的提示，显示 "message"；触摸关闭。
 */
public class LingQuFailuredDialog extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lingqufailureddialog);
		((TextView) findViewById(R.id.tv_message)).setText(getIntent().getStringExtra("message"));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return super.onTouchEvent(event);
	}
}
