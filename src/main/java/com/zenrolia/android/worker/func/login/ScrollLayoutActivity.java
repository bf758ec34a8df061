/*
 * Shows the swipeable guide pages, with a dot indicator bound to the paging view, and moves to the
 * login screen when the start button is tapped. Analytics page tracking runs from onResume to
 * onPause under the TAG name.
 */
package com.zenrolia.android.worker.func.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.zenrolia.android.worker.R;
import com.zenrolia.android.worker.inf.util.PageControlView;
import com.zenrolia.android.worker.inf.util.ScrollLayoutPaging;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

/**
 * 首次启动的引导页：左右翻页，圆点指示当前页，最后一页进入登录。
 */
public class ScrollLayoutActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "ScrollLayoutActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature has to be requested before any content view is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scroll_layout);
		PushAgent.getInstance(this).onAppStart();
		((PageControlView) findViewById(R.id.scroll_layout_dots))
				.bindScrollViewGroup((ScrollLayoutPaging) findViewById(R.id.scroll_layout_pages));
		findViewById(R.id.scroll_layout_start).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.scroll_layout_start) {
			startActivity(new Intent(this, LoginActivity.class));
			// Finishing removes the guide from the back stack, so Back on the login screen does
			// not return here.
			finish();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// onPageStart here and onPageEnd in onPause must stay paired under the same TAG for the
		// page to be timed.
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
