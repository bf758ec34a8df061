/*
 * Shows a web page in a WebView under a title bar with back and share buttons. onCreate picks the
 * URL from intent extras in order: a "flagCMA" URL with the user's baomu_id appended, then a
 * non-empty "url" extra that replaces it, then, for one specific title, the "url" extra rebuilt
 * with type and baomu_id parameters. A WebViewClient keeps link navigation inside the view and
 * shows the loading panel while a page loads. Share hands the chosen title and URL to
 * CarouselOpenShare.
 */
package com.zenrolia.android.worker.func.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrolia.android.worker.R;
import com.zenrolia.android.worker.inf.app.Baomu51Application;
import com.zenrolia.android.worker.inf.util.LogUtil;
import com.zenrolia.android.worker.inf.widget.CarouselOpenShare;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

//连接中消息   webview通用页面
@SuppressLint("SetJavaScriptEnabled")
public class Cnn_MessAge_Activity extends Activity implements OnClickListener {
	private WebView wb;
	private LinearLayout loading;
	private String url;
	private TextView title_text;
	private String title;
	private static final String TAG = "Cnn_MessAge_Activity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_link_cnn_message_);
		
		PushAgent.getInstance(this).onAppStart();
		
		findViewById(R.id.carousel_back).setOnClickListener(this);
		findViewById(R.id.carousel_share).setOnClickListener(this);
		wb = (WebView) findViewById(R.id.wb);
		loading = (LinearLayout) findViewById(R.id.loading);
		title_text = (TextView) findViewById(R.id.title_text);
		title = getIntent().getStringExtra("title");
		title_text.setText(title);
		//封面
		if ((getIntent().getStringExtra("flagCMA") != null)&&(!"".equals(getIntent().getStringExtra("flagCMA") + ""))) {
			// The user id is the only query parameter appended, so a flagCMA value of ".../cover"
			// with id 7 becomes ".../cover?baomu_id=7".
			url = getIntent().getStringExtra("flagCMA") + "?baomu_id="+Baomu51Application.getInstance().getSession().getUser().getId();
		}
		//详情
		if (getIntent().getStringExtra("url") != null&&(!"".equals(getIntent().getStringExtra("url") + ""))) {
			// Checked after flagCMA, so a non-empty "url" extra replaces any URL built above.
			url =getIntent().getStringExtra("url");
		}
		//春节
		if ("春节找工作".equals(title)) {
			// Runs last, so for this title it wins over both earlier branches; a "url" of
			// ".../jobs" and id 7 gives ".../jobs?type=baomu&baomu_id=7".
			url =getIntent().getStringExtra("url")+"?type=baomu&baomu_id="+Baomu51Application.getInstance().getSession().getUser().getId();
		}
		LogUtil.e("TAG","url================================"+ url);
		wb.getSettings().setJavaScriptEnabled(true);
		wb.getSettings().setDefaultTextEncodingName("utf-8");
		wb.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		wb.getSettings().setLoadWithOverviewMode(true);
		wb.requestFocus();

		wb.loadUrl(url);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		wb.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the link here and returning true keeps navigation in this WebView rather
				// than handing it to another app; each new load fires onPageStarted, so the
				// loading panel shows again.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				loading.setVisibility(View.GONE);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				loading.setVisibility(View.VISIBLE);
			}

		});
		int density = dm.densityDpi;

		// High density gets FAR, medium MEDIUM, every other density CLOSE.
		if (density == DisplayMetrics.DENSITY_HIGH) {
			wb.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
		} else if (density == DisplayMetrics.DENSITY_MEDIUM) {
			wb.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		} else {
			wb.getSettings().setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
		}

        // A wide viewport combined with overview mode lays the page out at its declared width and
        // then zooms out so it fits the screen.
        wb.getSettings().setUseWideViewPort(true);  
        wb.getSettings().setLoadWithOverviewMode(true);  

	}

	@Override
	public void onResume() {
		super.onResume();
		// Page timing started here is closed by onPageEnd in onPause.
		MobclickAgent.onPageStart("Cnn_MessAge_Activity");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("Cnn_MessAge_Activity");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//返回
		case R.id.carousel_back:
			MobclickAgent.onEvent(this, "Cnn_MessAge_Activity1");
			finish();
			break;
		//分享
		case R.id.carousel_share:
			MobclickAgent.onEvent(this, "Cnn_MessAge_Activity2");
			// Shares the url field set in onCreate, not the page currently shown after in-view
			// navigation, because shouldOverrideUrlLoading never updates the field.
			Intent intent =new Intent();
			intent.putExtra("title", title);
			LogUtil.e(TAG,"url========================"+ url);
			intent.putExtra("url", url);
			intent.setClass(this, CarouselOpenShare.class);
			startActivity(intent);
			break;
		}
	}

}
