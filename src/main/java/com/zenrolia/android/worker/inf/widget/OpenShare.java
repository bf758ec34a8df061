/*
 * Share panel activity whose two hooks, getShareText and getShareMessage, let subclasses change
 * what is sent while onClick stays shared. Tapping the WeChat button builds a SendMessageToWX
 * request for a chat session, registers the app id with a newly created IWXAPI and sends the
 * request. Either tap, share or cancel, then finishes the activity.
 */
package com.zenrolia.android.worker.inf.widget;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zenrolia.android.worker.R;
import com.zenrolia.android.worker.inf.util.LogUtil;

/**
 * 分享面板（对话框样式）：把招聘信息（"leixing"、"gongzi"、"phone"）分享给微信好友；
 * 微信把结果交给 WXEntryActivity，分享成功时按打开面板的页面设置的积分类型领取积分。
 */
public class OpenShare extends Activity implements View.OnClickListener {
	private static final String TAG = "OpenShare";
	private static final String WX_APP_ID = "YOUR_WX_APP_ID";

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

	/** 分享到微信的消息，默认是文字 */
	protected WXMediaMessage getShareMessage() {
		WXMediaMessage message = new WXMediaMessage(new WXTextObject(getShareText()));
		message.description = getShareText();
		return message;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.share_weixin) {
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// The current time in milliseconds is the request's transaction id, which the response
			// carries back.
			req.transaction = String.valueOf(System.currentTimeMillis());
			req.message = getShareMessage();
			req.scene = SendMessageToWX.Req.WXSceneSession;
			IWXAPI api = WXAPIFactory.createWXAPI(this, WX_APP_ID);
			api.registerApp(WX_APP_ID);
			// Logs the description at error level, so it appears only while LogUtil.isDebug is on.
			LogUtil.e(TAG, "share=============" + req.message.description);
			api.sendReq(req);
		}
		finish();
	}
}
