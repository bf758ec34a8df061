/*
 * Shows the screen after a picture upload, with texts chosen by the intent's "flag" extra, and
 * records clicks and page time through the analytics agent. The continue button registers this
 * activity with the application object and then calls its exit, while back just finishes this
 * screen.
 */
package com.zenrolia.android.worker.func.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrolia.android.worker.R;
import com.zenrolia.android.worker.inf.app.Baomu51Application;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

/**
 * 上传图片成功
 */

public class UploadPicSuccessAcitivity extends Activity implements View.OnClickListener {
	private static final String TAG = "UploadPicSuccessAcitivity";
	private TextView continue_upload_btn;
	private TextView tv1;
	private TextView tv2;
	private RelativeLayout rl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_uploaded_pic_success);
		PushAgent.getInstance(this).onAppStart();
		inintView();
	}

	private void inintView() {
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.continue_upload_btn).setOnClickListener(this);
		continue_upload_btn = (TextView) findViewById(R.id.continue_upload_btn);
		tv1 = (TextView) findViewById(R.id.tv1);
		tv2 = (TextView) findViewById(R.id.tv2);
		rl = (RelativeLayout) findViewById(R.id.rl);
		// A missing flag, or any flag other than "1" or "2", keeps the texts and visibility from
		// the layout, since "1".equals(null) is false.
		if (getIntent() != null) {
			if ("1".equals(getIntent().getStringExtra("flag"))) {
				tv1.setText("成功上传，请等待审核。");
				tv2.setText("审核通过后即可领取10积分");
				continue_upload_btn.setText("返回个人中心");
			} else if ("2".equals(getIntent().getStringExtra("flag"))) {
				// Flag "2" only reveals the rl block, and the texts stay as the layout sets them.
				rl.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			MobclickAgent.onEvent(UploadPicSuccessAcitivity.this,"UploadPicSuccessAcitivity1");// 返回键

			finish();
			break;
		case R.id.continue_upload_btn:
			MobclickAgent.onEvent(UploadPicSuccessAcitivity.this,"UploadPicSuccessAcitivity2");// 继续上传
			// The activity is added before exit is called, so the application object holds it when
			// exit runs.
			Baomu51Application.getInstance().addActivity(UploadPicSuccessAcitivity.this);
			Baomu51Application.getInstance().exit();
			break;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The same TAG is passed to onPageEnd in onPause, pairing this page's start and end.
		MobclickAgent.onPageStart(TAG); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG); // 保证 onPageEnd 在 onPause 之前调用
		MobclickAgent.onPause(this);
	}
}
