/*
 * Confirmation screen shown after an upload, displaying the count passed in the "NUM" string
 * extra. Each button logs its own analytics event. Back and "continue upload" only finish this
 * screen, while "return to personal center" calls the application's `exit()` and then finishes.
 */
package com.zenrolia.android.worker.func.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.zenrolia.android.worker.R;
import com.zenrolia.android.worker.inf.app.Baomu51Application;
import com.zenrolia.android.worker.inf.util.LogUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

public class UploadedSuccessfullyAcitivity extends Activity implements
		View.OnClickListener {
	private static final String TAG = "UploadedSuccessfullyAcitivity";
	private TextView upload_count;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_uploaded_successfully);
		PushAgent.getInstance(this).onAppStart();
		inintView();
	}

	private void inintView() {
		findViewById(R.id.uploaded_successfully_back).setOnClickListener(this);
		findViewById(R.id.continue_upload_btn).setOnClickListener(this);
		findViewById(R.id.return_center_btn).setOnClickListener(this);

		upload_count = (TextView) findViewById(R.id.upload_count);
		String count = "";
		if (getIntent() != null) {
			// `getStringExtra` returns null when "NUM" is absent, and that null is what gets
			// shown.
			count = getIntent().getStringExtra("NUM");
			LogUtil.e("num", "=================count:" + count);
		}
		upload_count.setText(count);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.uploaded_successfully_back:
			// 返回按钮
			MobclickAgent.onEvent(this, "UploadedSuccessfullyAcitivity1");
			finish();
			break;
		case R.id.continue_upload_btn:
			// 继续上传
			MobclickAgent.onEvent(this, "UploadedSuccessfullyAcitivity2");
			finish();
			break;
		case R.id.return_center_btn:
			MobclickAgent.onEvent(this, "UploadedSuccessfullyAcitivity3");
			// 返回个人中心
			Baomu51Application.getInstance().exit();
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page tracking starts here and ends in `onPause`, so each visible period is counted once.
		MobclickAgent.onPageStart("UploadedSuccessfullyAcitivity");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("UploadedSuccessfullyAcitivity");
		MobclickAgent.onPause(this);
	}

}
