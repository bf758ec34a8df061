/*
 * Hosts a WebView that loads the address passed as the "url" intent extra, and lets the page's
 * HTML5 video go full screen. The chrome client moves the page's custom video view into the
 * video_view frame, switches to landscape and hides the title bar and the page. onHideCustomView
 * undoes all of this, and the back key goes through it whenever a custom view is showing. The web
 * view client switches between the loading bar, the page and an error label that retries on tap. A
 * background request path can fetch a list and post either the server message or the first row's
 * address to the main-thread handler.
 */
package com.zenrolia.android.worker.func.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebChromeClient.CustomViewCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrolia.android.worker.R;
import com.zenrolia.android.worker.inf.conn.HttpResponseListener;
import com.zenrolia.android.worker.inf.conn.JsonLoader;
import com.zenrolia.android.worker.inf.conn.QueryResult;
import com.zenrolia.android.worker.inf.conn.ReqProtocol;
import com.zenrolia.android.worker.inf.conn.bodystringtransformer.OrdersQueryResultTransformer;
import com.umeng.message.PushAgent;

import java.util.Date;
import java.util.Map;
import java.util.UUID;

@SuppressLint("SetJavaScriptEnabled")
public class FreeVideoOnlineActivity extends Activity implements
		OnClickListener,  HttpResponseListener {
	private FrameLayout videoview;
	private FrameLayout   titleBar;
	private WebView videowebview;
	private TextView   videoerror;
	private TextView   videorefresh;/*刷新按钮*/
	
	/**
	 * Non-null only while a full-screen view from the page is attached to videoview; inCustomView,
	 * the back key and onHideCustomView all test it.
	 */
	private View xCustomView;
	private GestureDetector gestureScanner;
	private LinearLayout loading;
	
	private TextView title_text;
	/**
	 * Times in milliseconds of the first and second touch-down of a pair; both are reset to 0
	 * after every second tap.
	 */
	private long firClick;
	private long secClick;  //用于倒数
	private QueryResult<Map<String, Object>> result;
	private xWebChromeClient xwebchromeclient;
	private String  url;
	private Boolean islandport = true;
	/**
	 * Handed over together with xCustomView and invoked when that view is removed, so the page can
	 * leave full-screen mode.
	 */
	private CustomViewCallback xCustomViewCallback;
	private int firstId;
	private long lastClick;
	private static final String TAG = FreeVideoOnlineActivity.class
			.getSimpleName();
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		   super.onCreate(savedInstanceState);
		   //隐藏标题
	       requestWindowFeature(Window.FEATURE_NO_TITLE);
		   setContentView(R.layout.activity_free_video_online); 
		   PushAgent.getInstance(this).onAppStart();
		   if (getIntent()==null) {
			   return ;
		   } else {
		    url =   getIntent().getStringExtra("url");
		    // initwidget must run before loadUrl: it binds videowebview and installs the clients
		    // that drive the loading and error views.
		    initwidget();
			videowebview.loadUrl(url);
		   }
	}
	
	private void initwidget(){
		title_text =   (TextView) findViewById(R.id.title_text);
		// A "flag" extra of "1" or "2" picks the title; any other value or a missing extra keeps
		// the layout's own title text.
		if("1".equals(getIntent().getStringExtra("flag"))){
			title_text.setText("培训直播");
		}else if ("2".equals(getIntent().getStringExtra("flag"))) {
			title_text.setText(R.string.app_register_agreement);
		}
		       loading =   (LinearLayout) findViewById(R.id.loading);
		  titleBar =(FrameLayout) findViewById(R.id.titleBar);
		   findViewById(R.id.video_live_back).setOnClickListener(this);
		 //视频框
		   videoview  =(FrameLayout) findViewById(R.id.video_view);
		   // Touches on the video frame go to the double-tap counter defined further down.
		   videoview.setOnTouchListener(listClick);
		 //网页框
		   videowebview  =(WebView) findViewById(R.id.video_webview);  
		//重新加载控件
		   videoerror =  (TextView) findViewById(R.id.video_error);
		   videorefresh =  (TextView) findViewById(R.id.video_refresh);
		   // Retry: about:blank clears the failed page before url is loaded again. The refresh
		   // label shows and the page stays hidden until onPageFinished reveals it.
		   videoerror.setOnClickListener(new OnClickListener() {
		public void onClick(View arg0) {
			videowebview.loadUrl("about:blank");
			videowebview.loadUrl(url);
			videoerror.setVisibility(View.GONE);
			videorefresh.setVisibility(View.VISIBLE);
			videowebview.setVisibility(View.GONE);				
		  }
		});
		//获取ws实列
         WebSettings ws  =   videowebview.getSettings();
         ws.setBuiltInZoomControls(true);
         ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
         ws.setUseWideViewPort(true);//设置此属性，可任意比例缩放
		 ws.setLoadWithOverviewMode(true);
	     ws.setSavePassword(true);
	     ws.setSaveFormData(true);
	     ws.setJavaScriptEnabled(true);
	/*  启用地理定位   */  
	   ws.setGeolocationEnabled(true);
	//   设置定位的数据库路径
       ws.setGeolocationDatabasePath("/data/data/org.itri.html5webview/databases/");
	//   开启dom storage api 功能
       ws.setDomStorageEnabled(true);
       // Kept in a field so hideCustomView can call its onHideCustomView from the back key.
       xwebchromeclient = new xWebChromeClient();
       videowebview.setWebChromeClient(xwebchromeclient);
       videowebview.setWebViewClient(new xWebViewClientent()); 
	   }
	  public class xWebChromeClient extends WebChromeClient{
		  private  Bitmap xdefaultvideo;
		  private  View xprogressvideo;
		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
	            // The orientation and visibility changes come before the duplicate check, so they
	            // happen even when a second view is refused.
	            FreeVideoOnlineActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	            titleBar.setVisibility(View.GONE); 
	            videowebview.setVisibility(View.GONE);
			    // if a view already exists then immediately terminate the new one
	        if (xCustomView != null) {
	            callback.onCustomViewHidden();
	            return;
	        }
	            videoview.addView(view);
	            xCustomView = view;
	            // Stored so onHideCustomView can tell the page the view is gone.
	            xCustomViewCallback = callback;
	            videoview.setVisibility(View.VISIBLE);
		}
		@Override
		public void onHideCustomView() {
			if (xCustomView  == null)/*如果不存在不做什么事*/
				return ;
			 FreeVideoOnlineActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			 
		     // xCustomView is cleared before the callback runs, so any call back into this method
		     // during the callback returns at the null check.
		     xCustomView.setVisibility(View.GONE);
		     videoview.removeView(xCustomView);
		     xCustomView  = null;
		     videoview.setVisibility(View.GONE);
		     xCustomViewCallback.onCustomViewHidden();
		     titleBar.setVisibility(View.VISIBLE);
		     videowebview.setVisibility(View.VISIBLE);
		}
		@Override
		public Bitmap getDefaultVideoPoster() {
			// The poster bitmap is decoded on first request and the same bitmap is returned
			// afterwards.
			if (xdefaultvideo == null) {
              xdefaultvideo = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
			}
			return xdefaultvideo;
		}
		@Override
		public View getVideoLoadingProgressView() {
			// The progress view is inflated once with no parent and reused for later videos.
			if (xprogressvideo  == null) {
               LayoutInflater inflater =  LayoutInflater.from(FreeVideoOnlineActivity.this);
			   xprogressvideo = inflater.inflate(R.layout.video_loading_progress, null);
			}
			return xprogressvideo;
		}
		
		@Override
		public void onReceivedTitle(WebView view, String title) {
            setTitle(title);
		}
		  
	  }
	  public class xWebViewClientent extends WebViewClient{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning false lets the WebView load every link itself, inside this view.
			return false;
		}
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// On error the page is hidden, the tap-to-retry error label is shown and the refresh
			// label is hidden; onPageFinished then keeps this state.
			videowebview.setVisibility(View.GONE);
			videoerror.setVisibility(View.VISIBLE);
	        videorefresh.setVisibility(View.GONE);
		}
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			loading.setVisibility(View.VISIBLE);
			super.onPageStarted(view, url, favicon);
		}
		@Override
		public void onPageFinished(WebView view, String url) {
			// The loading bar is hidden for every finished load, whether it succeeded or failed.
			loading.setVisibility(View.GONE);
			// A load that failed ends here too, after onReceivedError: its error view and retry stay.
			if (videoerror.getVisibility() != View.VISIBLE) {
				videowebview.setVisibility(View.VISIBLE);
				videoerror.setVisibility(View.GONE);
				videorefresh.setVisibility(View.GONE);
			}
			super.onPageFinished(view, url);
		}
	  }	  
	 /**
	  * Number of touch-downs in the current pair, either 0 or 1 between events.
	  */
	 private int count  =  0;
	 private onDoubleClick listClick = new onDoubleClick();
	 /**
	  * Double-tap check: a down at 1000 ms sets count 1, and a down at 1300 ms gives 300 < 500, so
	  * the toast shows. A second down at 1700 ms gives 700, so no toast shows, but the counters
	  * reset either way and the next tap starts a new pair.
	  */
	 class onDoubleClick implements OnTouchListener{
		
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				count ++;
				if (count  ==  1) {
					firClick = System.currentTimeMillis();
	            } else if (count  == 2) {
	                secClick  = System.currentTimeMillis();
	               if (secClick  - firClick < 500) {
	            	 Toast.makeText(FreeVideoOnlineActivity.this, "双击了屏幕", Toast.LENGTH_LONG).show();
	               }
	               count  =  0 ;
	               firClick  =  0;
	               secClick  = 0;
	               }
				}
		       // Every touch event is consumed, so the frame keeps getting the later events of
		       // each gesture.
		       return true;
		     }
		    };
    public boolean  onKeyDown(int paramInt ,KeyEvent paramKeyEvent) {
    	  // Back leaves full screen when a video view is showing. Otherwise it blanks the page to
    	  // stop loading and closes the activity. Returning true consumes the key in both cases.
    	  if (paramInt == KeyEvent.KEYCODE_BACK) { 
    	    	     if (inCustomView()) {/*看是否有视频框*/
    	    	    	 hideCustomView();
		    	  } else {
		    		  videowebview.loadUrl("about:blank");/*让webview停止加载*/
		    		  finish();
		    	  }
		    	  return true;
    	  }
    	  return super.onKeyDown(paramInt, paramKeyEvent);
      }
     public boolean inCustomView() {
    	 return (this.xCustomView != null);
     }
     public void hideCustomView()
     {
         this.xwebchromeclient.onHideCustomView();
     }	
	  @Override
	  public void onConfigurationChanged(final Configuration newConfig){
	    	super.onConfigurationChanged(newConfig);
	           // Orientations other than landscape and portrait leave islandport unchanged.
	           if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){  //横屏
	        	    islandport  =   false;
	           } else if (newConfig.orientation  ==  Configuration.ORIENTATION_PORTRAIT){ //竖屏
	        	   islandport  = true;
	           }    	
	  }
	 /**
	  * Runs the request on a new thread and passes the outcome to handler, because views may only
	  * be changed on the main thread. A null or empty list posts the server message. Otherwise the
	  * first row's address field is posted. Exceptions are only printed and nothing is posted.
	  */
	 private void loadRemoteEmployers(final String url){
			Thread thread = new Thread(new Runnable() {
				public void run() {
					try {
						 result = JsonLoader.getLoader(
								url, mkQueryStringMap(),
								FreeVideoOnlineActivity.this).transform(
								OrdersQueryResultTransformer
										.getInstance());
						Message mess = Message.obtain();
						if (result.getDataInfo() == null || result.getDataInfo().isEmpty()) {
					      mess.what = MessnumberShow;
					      mess.obj = result.getMessage();
					      handler.sendMessage(mess);
						} else {
						  mess.obj = result.getDataInfo().get(0).get("wuyoudianshitaidizhi");
						  mess.what = Messvideowebview;
						  handler.sendMessage(mess);
						} 
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			thread.start();
		}
	 	private static final int MessnumberShow = 0;
	   protected static final int Messvideowebview = 1;
	   /**
	    * Created with no looper argument during activity construction, so handleMessage runs on
	    * the main thread, where the toast and the web view may be used.
	    */
	   Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MessnumberShow:
				   String message = (String) msg.obj;
				   Toast.makeText(FreeVideoOnlineActivity.this, message, Toast.LENGTH_SHORT).show();
				    break;
				case Messvideowebview:
					String url = (String) msg.obj;
					videowebview.loadUrl(url);
				     break;
				}
			 }
   	      };
	/**
	 * Builds the request parameters from fixed version, sign, data type, token and API key values
	 * plus the device id. A fresh random UUID and the current time in milliseconds give each
	 * request its own id and time.
	 */
	private Map<String, String> mkQueryStringMap() {
			ReqProtocol reqProtocol = new ReqProtocol();
			reqProtocol.setVersion("0.1");
			reqProtocol.setSign("sign");
			reqProtocol.setDataType("json");
			reqProtocol.setToken("login_token");
			TelephonyManager telephonyManager = (TelephonyManager) getSystemService(FreeVideoOnlineActivity.this.TELEPHONY_SERVICE);//IMEI
			String clientId = telephonyManager.getDeviceId();
			reqProtocol.setClientId(clientId);/*设置客户端id*/
			reqProtocol.setApiKey("apiKey");
			reqProtocol.setReqId(UUID.randomUUID().toString());
			reqProtocol.setReqTime((new Date()).getTime());
			return reqProtocol.toRequestMap();
	  }
		@Override
		public void onStatus(int statusCode, String body) {
		}
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.video_live_back://返回
				   // The page is reloaded before the activity closes.
				   videowebview.reload();
				   FreeVideoOnlineActivity.this.finish();
				break;
			}
		}
		
		
		@Override
		protected void onPause() {
			videowebview.reload();
			super.onPause();
		}		
		
		class Listener implements OnClickListener{
			public void onClick(View v) {
				switch(v.getId()){
				}
			}
		 }
}
