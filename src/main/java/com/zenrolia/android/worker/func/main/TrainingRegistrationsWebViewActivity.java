/*
 * Overrides only the page title and leaves getUrl to NormalWebViewActivity.
 */
package com.zenrolia.android.worker.func.main;

import com.zenrolia.android.worker.R;

/** 培训课程介绍页面，地址由 "url" 传入 */
public class TrainingRegistrationsWebViewActivity extends NormalWebViewActivity {

	@Override
	protected String getPageTitle() {
		return getString(R.string.training_registrations_web_view_title);
	}
}
