/*
 * Shows the result screen after a successful redemption and lets the user either leave or go to
 * ShareGiftActivity. onCreate sets the layout and wires three clickable views to onClick, which
 * records an analytics event for two of them before acting.
 */
package com.zenrolia.android.worker.func.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.zenrolia.android.worker.R;
import com.zenrolia.android.worker.inf.util.LogUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

public class PointsForCallsDoneActivity extends Activity implements
		View.OnClickListener {
	private static final String TAG = "PointsForCallsDoneActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_points_for_calls_done);
		PushAgent.getInstance(this).onAppStart();
		initView();
	}

	private void initView() {
		findViewById(R.id.share_gift).setOnClickListener(this);
		findViewById(R.id.points_for_calls_done_back).setOnClickListener(this);
		findViewById(R.id.points_for_calls_done_back_btn).setOnClickListener(this);
		// Defaults to 0 when the activity starts without the extra. The value is only logged, and
		// the label below gets a fixed string.
		int huafeimianzhi = getIntent().getIntExtra("huafeimianzhi", 0);
		LogUtil.e("huafeimianzhi", "====" + huafeimianzhi);

		TextView huafeimianzhi_tv = (TextView) findViewById(R.id.huafeimianzhi);
		huafeimianzhi_tv.setText("\u5151\u6362\u6210\u529f");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.share_gift:
			MobclickAgent.onEvent(this, "PointsForCallsDoneActivity2");
			intentSG();
			break;
			
		// Both back ids close the screen, but only the button records an event.
		case R.id.points_for_calls_done_back:
			finish();
			break;
		case R.id.points_for_calls_done_back_btn:
			
			MobclickAgent.onEvent(this, "PointsForCallsDoneActivity1");

			finish();
			break;

		}
	}

	// 转到分享礼物界面
	private void intentSG() {
		Intent intent = new Intent(this, ShareGiftActivity.class);
		startActivity(intent);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// These calls pair with onPageEnd and onPause in onPause, so each visit is timed as one
		// page view.
		MobclickAgent.onPageStart("PointsForCallsDoneActivity"); //统计页面
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("PointsForCallsDoneActivity");
		MobclickAgent.onPause(this); 	
	}
}
