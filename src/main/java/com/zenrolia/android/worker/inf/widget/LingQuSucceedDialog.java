/*
 * Notice activity that formats the "mendian" extra into a string resource for its message view,
 * then finishes on the first touch event it receives.
 */
package com.zenrolia.android.worker.inf.widget;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.TextView;

import com.zenrolia.android.worker.R;

/**
 * 签到津贴领取成功的提示，显示签到门店 "mendian"；触摸关闭。
 */
public class LingQuSucceedDialog extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lingqusucceeddialog);
		((TextView) findViewById(R.id.tv_message)).setText(
				getString(R.string.lingqusucceeddialog_message, getIntent().getStringExtra("mendian")));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return super.onTouchEvent(event);
	}
}
