/*
 * Shows a static screen whose only behaviour is recording page views and time on screen with the
 * analytics agent, and logging a click event before closing on the back control.
 */
package com.zenrolia.android.worker.func.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.zenrolia.android.worker.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

//关注微信
public class AttentionWeiXinActivity extends Activity implements
		View.OnClickListener {

	private static final String TAG = "AttentionWeiXinActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature must be requested before setContentView, so it comes first here.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_attention_weixin);
		PushAgent.getInstance(this).onAppStart();
		attentionWeiXinCommand();
	}

	private void attentionWeiXinCommand() {
		findViewById(R.id.attention_weixin_back).setOnClickListener(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("AttentionWeiXinActivity");
		MobclickAgent.onResume(this); 
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("AttentionWeiXinActivity");
		MobclickAgent.onPause(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.attention_weixin_back:
			// The event is recorded before finish() so the analytics agent sees it while the
			// activity is still in the foreground.
			MobclickAgent.onEvent(this, "AttentionWeiXinActivity1");
			finish();
			break;
		default:
			break;
		}
	}
}
