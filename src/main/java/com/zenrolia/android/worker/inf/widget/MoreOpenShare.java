/*
 * Replaces only OpenShare's share text, built from a string resource with the app name inserted.
 */
package com.zenrolia.android.worker.inf.widget;

import com.zenrolia.android.worker.R;

/** 分享面板：把应用推荐给好友 */
public class MoreOpenShare extends OpenShare {

	@Override
	protected String getShareText() {
		return getString(R.string.more_open_share_text, getString(R.string.app_name));
	}
}
