/*
 * Loads a URL in a WebView under a title bar with a back button, and shows a loading view while
 * each page loads. getUrl and getPageTitle are the hooks: by default they read the "url" extra and
 * a string resource, and subclasses return fixed pages instead. An empty URL closes the screen.
 * With no network the screen stays open with nothing loaded.
 */
package com.zenrolia.android.worker.func.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrolia.android.worker.R;
import com.zenrolia.android.worker.inf.util.IsConnectNetWork;
import com.zenrolia.android.worker.inf.util.LogUtil;
import com.umeng.message.PushAgent;

/**
 * 通用网页：打开 "url" 传入的页面。子类改写 getUrl / getPageTitle 打开各自的固定页面。
 */
@SuppressLint("SetJavaScriptEnabled")
public class NormalWebViewActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "NormalWebViewActivity";
	private WebView webView;
	private LinearLayout loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_normal_web_view);
		PushAgent.getInstance(this).onAppStart();
		// The back listener is set before the early returns, so back works in every case.
		findViewById(R.id.back).setOnClickListener(this);
		((TextView) findViewById(R.id.title_text)).setText(getPageTitle());
		loading = (LinearLayout) findViewById(R.id.loading);
		webView = (WebView) findViewById(R.id.web_view);
		String url = getUrl();
		LogUtil.e(TAG, "url=============" + url);
		// TextUtils.isEmpty is also true for null, so a missing "url" extra ends here as well.
		if (TextUtils.isEmpty(url)) {
			Toast.makeText(this, "暂无详情页", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		if (!IsConnectNetWork.network(this)) {
			// Offline, the loading view is hidden and a centred custom toast is shown; the
			// activity stays open with an empty WebView.
			loading.setVisibility(View.GONE);
			View toastView = getLayoutInflater().inflate(R.layout.my_toast, null);
			((TextView) toastView.findViewById(R.id.TextViewInfo)).setText("网络异常！请检查网络设置");
			Toast toast = new Toast(this);
			toast.setView(toastView);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			return;
		}
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		// LOAD_NO_CACHE makes every load fetch from the network rather than from the cache.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		// A wide viewport together with overview mode zooms the page out to fit the screen width.
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);// 链接在本页打开
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// The loading view follows every page load, including links opened in place by
				// shouldOverrideUrlLoading.
				loading.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				loading.setVisibility(View.GONE);
			}
		});
		webView.loadUrl(url);
	}

	/** 要打开的页面地址 */
	protected String getUrl() {
		// Subclasses override this to open a fixed page; a null or empty return closes the screen
		// in onCreate.
		return getIntent().getStringExtra("url");
	}

	/** 标题栏文字 */
	protected String getPageTitle() {
		return getString(R.string.activity_normal_web_view_title);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back) {
			finish();
		}
	}
}
