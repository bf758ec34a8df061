package com.zenrolia.android.worker.inf.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zenrolia.android.worker.R;
import com.zenrolia.android.worker.inf.util.LogUtil;

/**
 * 分享面板（对话框样式）：把招聘信息（"leixing"、"gongzi"、"phone"）以文字分享到微信；
 * 没有安装微信时由系统选择分享应用。积分类型由打开面板的页面设置。
 */
public class OpenShare extends Activity implements View.OnClickListener {
	private static final String TAG = "OpenShare";
	private static final String WEIXIN_PACKAGE = "com.tencent.mm";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_open_share);
		findViewById(R.id.share_weixin).setOnClickListener(this);
		findViewById(R.id.share_cancel).setOnClickListener(this);
	}

	/** 分享的文字 */
	protected String getShareText() {
		return getString(R.string.open_share_text, getIntent().getStringExtra("leixing"),
				getIntent().getStringExtra("gongzi"), getIntent().getStringExtra("phone"));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.share_weixin) {
			Intent send = new Intent(Intent.ACTION_SEND);
			send.setType("text/plain");
			send.putExtra(Intent.EXTRA_TEXT, getShareText());
			LogUtil.e(TAG, "share=============" + getShareText());
			Intent weixin = new Intent(send).setPackage(WEIXIN_PACKAGE);
			if (weixin.resolveActivity(getPackageManager()) != null) {
				startActivity(weixin);
			} else {
				startActivity(Intent.createChooser(send, getString(R.string.activity_open_share_title)));
			}
		}
		finish();
	}
}
