/*
 * Screen shown after an upload, with two ways out. The back and continue buttons just finish it
 * and return to the screen below. Return-to-center registers this activity with the application
 * and then calls exit.
 */
package com.zenrolia.android.worker.func.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.zenrolia.android.worker.R;
import com.zenrolia.android.worker.inf.app.Baomu51Application;
import com.umeng.message.PushAgent;

/**
 * 图片上传成功：继续上传回到选图页面；返回个人中心关闭登记过的上传流程页面。
 */
public class UploadSuccessAcitivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upload_success);
		PushAgent.getInstance(this).onAppStart();
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.continue_upload_btn).setOnClickListener(this);
		findViewById(R.id.return_center_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
		case R.id.continue_upload_btn:// 继续上传
			finish();
			break;
		case R.id.return_center_btn:// 返回个人中心
			// Registered before exit is called, so this screen is in the application's activity
			// list when that list is acted on.
			Baomu51Application.getInstance().addActivity(this);
			Baomu51Application.getInstance().exit();
			break;
		}
	}
}
