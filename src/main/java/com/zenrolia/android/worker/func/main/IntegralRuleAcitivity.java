/*
 * Shows a fixed layout of points rules with no title bar. The back view is its only control and
 * finishes the activity; nothing is loaded or passed in.
 */
package com.zenrolia.android.worker.func.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.zenrolia.android.worker.R;
import com.umeng.message.PushAgent;

/** 积分规则（静态说明页） */
public class IntegralRuleAcitivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Requested before setContentView, the last point at which a window feature can still be
		// set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_integral_rule);
		PushAgent.getInstance(this).onAppStart();
		findViewById(R.id.back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back) {
			finish();
		}
	}
}
