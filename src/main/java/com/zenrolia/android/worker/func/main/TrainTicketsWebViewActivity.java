/*
 * Opens the train ticket page in the shared web view, with its address from a string resource and
 * its title from Constants.TRAIN_TICKETS.
 */
package com.zenrolia.android.worker.func.main;

import com.zenrolia.android.worker.R;
import com.zenrolia.android.worker.inf.app.Constants;

/** 火车票查询页面 */
public class TrainTicketsWebViewActivity extends NormalWebViewActivity {

	@Override
	protected String getUrl() {
		return getString(R.string.train_tickets_web_view_url);
	}

	@Override
	protected String getPageTitle() {
		return Constants.TRAIN_TICKETS;
	}
}
