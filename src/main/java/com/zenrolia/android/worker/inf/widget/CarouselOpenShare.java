package com.zenrolia.android.worker.inf.widget;

/** 分享面板：分享轮播活动页的标题和地址（"title"、"url"） */
public class CarouselOpenShare extends OpenShare {

	@Override
	protected String getShareText() {
		String title = getIntent().getStringExtra("title");
		String url = getIntent().getStringExtra("url");
		return (title == null ? "" : title + " ") + (url == null ? "" : url);
	}
}
