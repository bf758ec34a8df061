/*
 * Shows one fixed web page in a WebView with a progress strip, keeping all navigation inside that
 * view. A refresh button reloads the start page and a back button closes the activity, and each
 * logs an analytics event first. onResume and onPause report the start and end of the page's
 * visible period to analytics.
 */
package com.zenrolia.android.worker.func.main;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebSettings.ZoomDensity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.zenrolia.android.worker.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

public class HomeEconomicsActivity extends Activity implements View.OnClickListener {
	
	private static final String TAG = HomeEconomicsActivity.class.getSimpleName();
	private WebView hee_webView;
	private LinearLayout progressBar;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		// The window feature has to be requested before setContentView, so it is set first.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
        super.onCreate(savedInstanceState);       
        setContentView(R.layout.activity_home_economics);
        PushAgent.getInstance(this).onAppStart();
        aboutusCommand();
	}
	private void aboutusCommand(){
		//刷新
	    findViewById(R.id.hee_refresh).setOnClickListener(this);
		//返回
		findViewById(R.id.back).setOnClickListener(this);
		hee_webView =(WebView) findViewById(R.id.hee_webView);
		progressBar  = (LinearLayout) findViewById(R.id.progressBar);
		initWebView();
	}
	private void initWebView(){
		hee_webView.getSettings().setJavaScriptEnabled(true);// 设置使支持javascript脚本
		hee_webView.getSettings().setDefaultTextEncodingName("utf-8");
		// With caching off, every load, including refresh, fetches the page from the network.
		hee_webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		hee_webView.getSettings().setLoadWithOverviewMode(true);
		hee_webView.requestFocus();
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int density = dm.densityDpi;
		// Screen density picks the default zoom: high gives FAR, medium gives MEDIUM, and every
		// other density (low, extra-high and others) gives CLOSE.
		if (density == DisplayMetrics.DENSITY_HIGH) {
			hee_webView.getSettings().setDefaultZoom(ZoomDensity.FAR);
		} else if (density == DisplayMetrics.DENSITY_MEDIUM) {
			hee_webView.getSettings().setDefaultZoom(ZoomDensity.MEDIUM);
		} else {
			hee_webView.getSettings().setDefaultZoom(ZoomDensity.CLOSE);
		}
		hee_webView.loadUrl("https://www.homecare.example/baikeshouye.html");
		hee_webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);// 使用当前WebView处理跳转
				return true;// true表示此事件在此处被处理，不需要再广播
			}

			@Override
			public void onPageFinished(WebView view, String url) {// 页面加载完后调用此方法
				super.onPageFinished(view, url);
				// Hidden on every finished load and shown again in onPageStarted, so a redirect
				// chain may toggle it several times.
				progressBar.setVisibility(View.GONE);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {// 页面开始加载调用
				super.onPageStarted(view, url, favicon);
				progressBar.setVisibility(View.VISIBLE);
			}
		});
	}
	
	 @Override
    public void onClick(View v) {
    	switch (v.getId()) {
    	case R.id.hee_refresh://刷新
    		// Each button logs a distinct event id, so refresh and back can be counted separately.
    		MobclickAgent.onEvent(HomeEconomicsActivity.this, "HomeEconomicsActivity1");
    		hee_webView.loadUrl("https://www.homecare.example/baikeshouye.html");
    		break;
    	case R.id.back://返回
    	    MobclickAgent.onEvent(HomeEconomicsActivity.this, "HomeEconomicsActivity2");
    		finish();
    		break;
    	}
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause, so each time the screen is visible counts as one page
        // visit.
        MobclickAgent.onPageStart("HomeEconomicsActivity");
        MobclickAgent.onResume(this);
    }
    
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("HomeEconomicsActivity");
        MobclickAgent.onPause(this);
    }
}
