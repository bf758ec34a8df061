/*
 * Opens the fixed air-ticket page. The URL comes from a string resource instead of the "url"
 * extra, and the title comes from Constants.
 */
package com.zenrolia.android.worker.func.main;

import com.zenrolia.android.worker.R;
import com.zenrolia.android.worker.inf.app.Constants;

/** 飞机票查询页面 */
public class PlaneTicketsWebViewActivity extends NormalWebViewActivity {

	@Override
	protected String getUrl() {
		return getString(R.string.plane_tickets_web_view_url);
	}

	@Override
	protected String getPageTitle() {
		return Constants.AIR_TICKETS;
	}
}
