/*
 * Activity used as a notice: onCreate puts the launching intent's "message" extra into the message
 * view, and any touch event the activity receives finishes it.
 */
package com.zenrolia.android.worker.inf.widget;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.TextView;

import com.zenrolia.android.worker.R;

/**
 * 今日已签到的提示，显示 "message"；触摸关闭。
 */
public class AlreadySignInDialog extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alreadysignindialog);
		((TextView) findViewById(R.id.tv_message)).setText(getIntent().getStringExtra("message"));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return super.onTouchEvent(event);
	}
}
