/*
 * Shows a web page, whose URL comes from the launching intent's "url" extra, in a WebView with no
 * title bar, behind a back control that finishes the activity. onCreate sets the layout and calls
 * aboutusCommand, which wires the views and hands off to initWebView. initWebView sets up the
 * WebView, starts the load and attaches a client that keeps navigation inside the view and shows
 * or hides the progress layout. onResume and onPause report this page's start and end to the
 * analytics agent.
 */
package com.zenrolia.android.worker.func.main;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.zenrolia.android.worker.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

public class InsuranceInstructionsActivity extends Activity implements
		View.OnClickListener {

	private static final String TAG = "InsuranceInstructionsActivity";
	private WebView hee_webView;
	private String url;

	private LinearLayout progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature has to be requested before setContentView, so this comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_insurance_instructions);
		PushAgent.getInstance(this).onAppStart();

		aboutusCommand();
	}

	private void aboutusCommand() {
		findViewById(R.id.aboutus_back).setOnClickListener(this);
		// If the extra is missing, url is null and is passed to loadUrl unchanged.
		url=getIntent().getStringExtra("url");
		hee_webView = (WebView) findViewById(R.id.hee_webView);
		progressBar = (LinearLayout) findViewById(R.id.progressBar);
		initWebView();
	}

	/** 处理用户点击事件 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.aboutus_back:
			MobclickAgent.onEvent(this, "返回");
			finish();
			break;
		default:
			break;
		}
	}

	private void initWebView() {
		// 如果访问的页面中要与Javascript交互，则webview必须设置支持Javascript
		hee_webView.getSettings().setJavaScriptEnabled(true);
		hee_webView.getSettings().setDefaultTextEncodingName("utf-8");
		// With LOAD_NO_CACHE, every load goes to the network instead of a cached copy.
		hee_webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		hee_webView.getSettings().setLoadWithOverviewMode(true);
		hee_webView.requestFocus();
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// 按屏幕密度选择默认缩放
		int scale = dm.densityDpi;
		// Only high density maps to FAR and only medium density maps to MEDIUM. Every other
		// density, such as 320 dpi, falls through to CLOSE.
		if (scale == DisplayMetrics.DENSITY_HIGH) {
			hee_webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
		} else if (scale == DisplayMetrics.DENSITY_MEDIUM) {
			hee_webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		} else {
			hee_webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
		}
		hee_webView.loadUrl(url);
		hee_webView.setWebViewClient(new WebViewClient() {
			// URL重定向
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the new URL here and returning true keeps links and redirects inside
				// this WebView.
				view.loadUrl(url);
				return true;
			}

			// URL加载完成事件
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// The progress layout is shown again on every page start, so each redirect brings
				// it back until that page finishes.
				progressBar.setVisibility(View.GONE);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				progressBar.setVisibility(View.VISIBLE);
			}
		});
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}
}
