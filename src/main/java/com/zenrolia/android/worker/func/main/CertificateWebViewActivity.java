/*
 * Opens the fixed certificate-query page. The URL comes from a string resource instead of the
 * "url" extra, and the title comes from Constants.
 */
package com.zenrolia.android.worker.func.main;

import com.zenrolia.android.worker.R;
import com.zenrolia.android.worker.inf.app.Constants;

/** 证书查询页面 */
public class CertificateWebViewActivity extends NormalWebViewActivity {

	@Override
	protected String getUrl() {
		return getString(R.string.certificate_web_view_url);
	}

	@Override
	protected String getPageTitle() {
		return Constants.CERTIFICATE_QUERY;
	}
}
