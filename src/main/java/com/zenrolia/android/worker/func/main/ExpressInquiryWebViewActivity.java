/*
 * Opens the fixed express-inquiry page. The URL comes from a string resource instead of the "url"
 * extra, and the title comes from Constants.
 */
package com.zenrolia.android.worker.func.main;

import com.zenrolia.android.worker.R;
import com.zenrolia.android.worker.inf.app.Constants;

/** 快递查询页面 */
public class ExpressInquiryWebViewActivity extends NormalWebViewActivity {

	@Override
	protected String getUrl() {
		return getString(R.string.express_inquiry_web_view_url);
	}

	@Override
	protected String getPageTitle() {
		return Constants.EXPRESS_INQUIRY;
	}
}
