/*
 * Displays one remote image full screen. On creation, a worker thread queries the service for a
 * list of records and takes the record at the intent's "position" extra. It downloads the bitmap
 * named by that record's LIANJIEDIZHI entry and reports the outcome to a main-thread Handler by
 * message code. Code 1 shows the bitmap, code 2 shows the empty_photo drawable, and code 3 derives
 * the id text. Touches close the screen, and resume and pause report the page to Umeng analytics.
 */
package com.zenrolia.android.worker.func.main;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.zenrolia.android.worker.R;
import com.zenrolia.android.worker.inf.app.Baomu51Application;
import com.zenrolia.android.worker.inf.conn.ApiUtil;
import com.zenrolia.android.worker.inf.conn.QueryResult;
import com.zenrolia.android.worker.inf.conn.ReqProtocol;
import com.zenrolia.android.worker.inf.conn.bodystringtransformer.OrdersQueryResultTransformer;
import com.zenrolia.android.worker.inf.data.Session;
import com.zenrolia.android.worker.inf.util.LogUtil;
import com.zenrolia.android.worker.inf.util.NetWorkRequestUtils;
import com.zenrolia.android.worker.inf.util.SingletonHolder;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class ImagePicShowActivity extends Activity {
	private static final String TAG = ImagePicShowActivity.class.getSimpleName();
	/**
	 * Written on the worker thread and read by the Handler; tbmap is set before message 3 is sent,
	 * so case 3 sees the chosen record.
	 */
	private QueryResult<Map<String, Object>> result;
	private Map<String, Object> tbmap;
	private ImageView image_show;
	private ProgressBar image_progressBar;
	private Bitmap bmp = null;
	private String id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imageshower);
		PushAgent.getInstance(this).onAppStart();
		image_show = (ImageView) findViewById(R.id.image_show);
		image_progressBar = (ProgressBar) findViewById(R.id.image_progressBar);
		RequestMethod();
	}

	private void RequestMethod() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				String resultParam = NetWorkRequestUtils
						.httpGet("https://www.nanny-service.example/wcfayi/appdata.svc/i_g_huoquayitupian",
								mkQueryStringMap());
				// When the body is empty, this branch only logs and sends no handler message.
				if (!resultParam.equals("")) {
					try {
						result = OrdersQueryResultTransformer
								.getInstance().transform(resultParam);
						// Defaults to index 0 when the launching intent has no position extra; an
						// index past the end of the list throws and is caught below, where only
						// the trace is printed.
						int position = getIntent().getIntExtra("position", 0);
						tbmap = result.getDataInfo().get(position);
						LogUtil.e("tbmap==================", ""
								+ String.valueOf(tbmap));
						String imageUrl = (String) tbmap.get("LIANJIEDIZHI");
						bmp = ApiUtil.loadRemoteBitmap(imageUrl);
						if (bmp != null) {
							// The posted runnable queues message 1 only when it runs, and message
							// 3 is sent first, so the id text is derived before the bitmap
							// appears.
							handler.post(new Runnable() {

								@Override
								public void run() {
									Message mess = Message.obtain();
									mess.what = 1;
									mess.obj = bmp;
									handler.sendMessage(mess);
								}
							});

						} else {
							// A null download shows the empty_photo placeholder instead and hides
							// the spinner.
							handler.sendEmptyMessage(2);
						}
						handler.sendEmptyMessage(3);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					LogUtil.e("RequestMethod", "========请求失败==============");
				}
			}
		}).start();
	}

	/**
	 * Created with the activity on the main thread, so its messages run where views may be
	 * changed.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				Bitmap bitmap = (Bitmap) msg.obj;
				image_show.setImageBitmap(bitmap);
				image_progressBar.setVisibility(View.GONE);
				break;
			case 2:
				image_show.setImageResource(R.drawable.empty_photo);
				image_progressBar.setVisibility(View.GONE);
				break;
			// Example: an ID of 42.0 becomes "42.0", then "42", then "42 "; a blank part before
			// the dot becomes 无.
			case 3:
				id = tbmap.get("ID").toString();
				id = id.split("\\.")[0];
				id = id.trim().equals("") ? "无" : id + " ";
				break;
			default:
				break;
			}
		}

	};

	// 构建查询mapString
	private Map<String, String> mkQueryStringMap() {
		Map<String, Object> dataMap = new HashMap<String, Object>();
		// A missing session is restored first, because the next line reads the user profile from
		// it.
		Session session = Baomu51Application.getInstance().getSession();
		if (session == null) {
			Baomu51Application.getInstance().restoreSession();
			session = Baomu51Application.getInstance().getSession();
		}
		dataMap.put("baomu_id", Integer.valueOf(session.getUser().getProfile().getBh()));
		dataMap.put("leixing", 0);
		ReqProtocol reqProtocol = new ReqProtocol();
		reqProtocol.setVersion("0.1");
		reqProtocol.setSign("sign");
		reqProtocol.setDataType("json");
		reqProtocol.setToken("login_token");
		TelephonyManager telephonyManager = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		LogUtil.e("telephonyManager", telephonyManager + "1111111");
		// The device id from TelephonyManager is sent as the client id on each request.
		String clientId = telephonyManager.getDeviceId();
		reqProtocol.setClientId(clientId);

		reqProtocol.setApiKey("apiKey");
		reqProtocol.setReqId(UUID.randomUUID().toString());
		reqProtocol.setReqTime(new Date().getTime());
		if (dataMap != null) {
			String data = null;
			try {
				// The body fields travel as one JSON string; if encoding throws, the error is
				// logged and data is set to null.
				data = SingletonHolder.OBJECT_MAPPER
						.writeValueAsString(dataMap);
			} catch (IOException e) {
				LogUtil.e("zenrolia", "query string data encode error", e);
			}
			reqProtocol.setData(data);
		}
		return reqProtocol.toRequestMap();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch a view does not consume, from the first down event on, closes this screen.
		this.finish();
		return super.onTouchEvent(event);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Start and end are paired under the class name so analytics can time this page.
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
