/*
 * Overrides only the message hook, so OpenShare's tap, send and finish steps stay the same; the
 * description repeats the title.
 */
package com.zenrolia.android.worker.inf.widget;

import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

/** 分享面板：以网页分享轮播活动页的标题和地址（"title"、"url"） */
public class CarouselOpenShare extends OpenShare {

	@Override
	protected WXMediaMessage getShareMessage() {
		WXWebpageObject page = new WXWebpageObject();
		page.webpageUrl = getIntent().getStringExtra("url");
		WXMediaMessage message = new WXMediaMessage(page);
		message.title = getIntent().getStringExtra("title");
		message.description = message.title;
		return message;
	}
}
