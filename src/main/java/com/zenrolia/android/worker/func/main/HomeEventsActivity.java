/*
 * Shows one event promotion and closes. onCreate closes at once when the application's home flag
 * is set, and onDestroy sets that flag, so once an instance has been destroyed, later launches
 * close while the application object lasts. A worker thread requests the event list. An empty list
 * or any failure closes the screen; otherwise the first row fills the fields and the picture on
 * the main thread. Tapping the picture or its container opens the message screen with the event's
 * url, title and content, and closes this one.
 */
package com.zenrolia.android.worker.func.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenrolia.android.worker.R;
import com.zenrolia.android.worker.inf.app.Baomu51Application;
import com.zenrolia.android.worker.inf.conn.HttpResponseListener;
import com.zenrolia.android.worker.inf.conn.JsonLoader;
import com.zenrolia.android.worker.inf.conn.QueryResult;
import com.zenrolia.android.worker.inf.conn.ReqProtocol;
import com.zenrolia.android.worker.inf.conn.bodystringtransformer.OrdersQueryResultTransformer;
import com.zenrolia.android.worker.inf.data.DownImage;
import com.zenrolia.android.worker.inf.data.Session;
import com.zenrolia.android.worker.inf.util.LogUtil;
import com.zenrolia.android.worker.inf.util.SingletonHolder;
import com.umeng.message.PushAgent;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class HomeEventsActivity extends Activity implements OnClickListener, HttpResponseListener{
	private Handler handler = new Handler();
	private LinearLayout spring_ll;
	private ImageView spring_iv;
	//活动数据
	private Map<String, Object> tmap;
	private List<Map<String, Object>> tList;
	private Bitmap bmp;
	private QueryResult<Map<String, Object>> result;
	/**
	 * Static reference to the live instance; onDestroy clears it only if it still points to this
	 * activity.
	 */
	public static HomeEventsActivity instance = null;
	// 活动数据
	private String urlAct;
	private String title;
	private String content;
	private String urlPic;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_events);
		PushAgent.getInstance(this).onAppStart();
		instance=this;
		// finish() does not end onCreate, so initView and the request below still run in that
		// case.
		if (Baomu51Application.getInstance().isHomeFlag()) {
			finish();
		}
		initView();
		loadActivityPic();
	}
	private void initView() {
		spring_ll = (LinearLayout) findViewById(R.id.spring_ll);
		spring_ll.setOnClickListener(this);
		spring_iv =(ImageView) findViewById(R.id.spring_iv);
		spring_iv.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.spring_ll:// 跳转
			intentSpring();
			finish();
			break;
		case R.id.spring_iv:// 跳转
			intentSpring();
			finish();
			break;
		}
	}
	/**
	 * 获取活动内容
	 */
	private void loadActivityPic() {
		// The request runs on a new thread. View updates are posted through handler, which was
		// created on the main thread with the activity.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String url = "https://www.homecare.example/wcfayi/appdata.svc/i_g_ayihuodong";
					result = JsonLoader.getLoader(url,
							mkQueryStringMap(), HomeEventsActivity.this).transform(
									OrdersQueryResultTransformer.getInstance());
					Message msg = Message.obtain();
					tList = result.getDataInfo();
					LogUtil.e("TAG", "getStatus==============" + result.getStatus());					
					LogUtil.e("TAG", "getDataInfo==============" + (tList == null || tList.isEmpty()));
					if (tList ==null || tList.isEmpty()) {
						// With no event to show, the activity closes straight from the worker
						// thread.
						finish();
					}else {
						 tmap = tList.get(0);
						 msg.obj = tmap;
						 msg.what = 5;
						 handler.post(new Runnable() {
							@Override
							public void run() {
								 spring_ll.setVisibility(View.VISIBLE);
							     // The event fields are saved for intentSpring, so a tap before
							     // this runnable has run passes null extras.
							     urlAct = (String) tmap.get("URL");
								 title  =(String) tmap.get("BIAOTI");
								 content= (String) tmap.get("BEIZHU");
								 urlPic =(String) tmap.get("URL_TUPIAN");
								 // The picture downloads through DownImage, and the callback puts
								 // the drawable into spring_iv.
								 DownImage downImage = new DownImage(urlPic);
								 downImage.loadImage(new DownImage.ImageCallBack() {
										@Override
										public void getDrawable(Drawable drawable) {
										  spring_iv.setImageDrawable(drawable);
										}
									});
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Any failure while loading or parsing closes the activity.
					finish();
				}
			}
		});
		thread.start();
	}
	// 活动数据
	// 构造map
	private Map<String, String> mkQueryStringMap() {
		// The data payload holds the single key "leixing" with value 1, and is serialised below to
		// the JSON {"leixing":1}.
		Map<String, Object> dataMap = new HashMap<String, Object>();			
		Session session =Baomu51Application.getInstance().getSession();
		// When the application holds no session, restoreSession is called before the request is
		// built.
		if (session == null) {
			Baomu51Application.getInstance().restoreSession();
			Baomu51Application.getInstance().getSession();
		}
		dataMap.put("leixing", 1);
		ReqProtocol reqProtocol = new ReqProtocol();
		reqProtocol.setVersion("0.1");
		reqProtocol.setSign("sign");
		reqProtocol.setDataType("json");
		reqProtocol.setToken("login_token");
		// 这里客户端id是电话imei号
		TelephonyManager telephonyManager = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		LogUtil.e("telephonyManager", telephonyManager + "1111111");
		// The device id is used as the client id, as in the other request builders.
		String clientId = telephonyManager.getDeviceId();
		reqProtocol.setClientId(clientId);/* 设置客户端id */
		reqProtocol.setApiKey("apiKey");
		reqProtocol.setReqId(UUID.randomUUID().toString());
		reqProtocol.setReqTime((new Date()).getTime());
		if (dataMap != null) {
			String data = null;
			try {
				// If serialisation throws, the error is logged and data stays null, so the request
				// is sent with a null data field.
				data = SingletonHolder.OBJECT_MAPPER.writeValueAsString(dataMap);
			} catch (IOException e) {
				LogUtil.e("zenrolia", "query string data encode error", e);
			}
			reqProtocol.setData(data);
		}
		return reqProtocol.toRequestMap();
	}
	private void intentSpring() {
		Intent intent = new Intent(HomeEventsActivity.this,Cnn_MessAge_Activity.class);
		intent.putExtra("url",urlAct);
		intent.putExtra("title",title);
		intent.putExtra("content",content);
		startActivity(intent);
	}
	
	@Override
	public void onStatus(int statusCode, String body) {
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Setting the home flag here makes every later instance close in onCreate.
		Baomu51Application.getInstance().setHomeFlag(true);
		if (instance == this) {
			instance = null;
		}
	}
}
