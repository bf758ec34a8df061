/*
 * Gives the shared web-view activity the store video address, built from the "videourl" extra, and
 * a title from resources.
 */
package com.zenrolia.android.worker.func.main;

import com.zenrolia.android.worker.R;
import com.zenrolia.android.worker.inf.app.Constants;

/**
 * 门店实景视频。"videourl" 为 "分享ID/用户ID"，填入 Constants.FVO_URL 的全部占位符；已是完整地址时直接打开。
 */
public class ShiPinBoFangActivity extends NormalWebViewActivity {

	@Override
	protected String getUrl() {
		String videourl = getIntent().getStringExtra("videourl");
		if (videourl == null || videourl.startsWith("http")) {
			return videourl;
		}
		// Example: "12/34" splits into "12" and "34", so SHARE_ID becomes 12 and USER_ID becomes
		// 34. Input such as "12" or "1/2/3" gives null.
		String[] ids = videourl.trim().split("/");
		if (ids.length != 2) {
			return null;
		}
		return Constants.FVO_URL.replace("SHARE_ID", ids[0]).replace("USER_ID", ids[1]);
	}

	@Override
	protected String getPageTitle() {
		return getString(R.string.shi_pin_bo_fang_title);
	}
}
