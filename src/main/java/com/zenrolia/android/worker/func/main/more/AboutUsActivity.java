/*
 * Static about screen. onCreate puts the application's version name into the about_us_version
 * format string, and the back button finishes. onResume and onPause report the page start and end
 * to the Umeng analytics agent under TAG.
 */
package com.zenrolia.android.worker.func.main.more;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.zenrolia.android.worker.R;
import com.zenrolia.android.worker.inf.app.Baomu51Application;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

/**
 * 关于我们：版本号和介绍文字。
 */
public class AboutUsActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "AboutUsActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
		PushAgent.getInstance(this).onAppStart();
		findViewById(R.id.about_us_back).setOnClickListener(this);
		((TextView) findViewById(R.id.about_us_version)).setText(
				getString(R.string.about_us_version, Baomu51Application.getInstance().getVersionName()));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.about_us_back) {
			finish();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with the calls in onPause, so the agent can measure the time spent on this
		// screen.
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
