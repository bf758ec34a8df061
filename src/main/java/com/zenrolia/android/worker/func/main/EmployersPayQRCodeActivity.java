/*
 * Fetches a QR code image for the logged-in worker and shows it, with buttons to go back or to
 * open the salary history screen. onCreate sets up the views and then calls RequestMethod. Its
 * background thread sends a GET with the map from mkQueryStringMap and, only if that returns a
 * non-empty body, downloads the bitmap from the same URL. The bitmap reaches the main thread
 * through handler as a what=1 message, and handleMessage puts it in img_ewm.
 */
package com.zenrolia.android.worker.func.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.zenrolia.android.worker.R;
import com.zenrolia.android.worker.inf.app.Baomu51Application;
import com.zenrolia.android.worker.inf.conn.ApiUtil;
import com.zenrolia.android.worker.inf.conn.ReqProtocol;
import com.zenrolia.android.worker.inf.data.Session;
import com.zenrolia.android.worker.inf.util.LogUtil;
import com.zenrolia.android.worker.inf.util.NetWorkRequestUtils;
import com.zenrolia.android.worker.inf.util.SingletonHolder;
import com.umeng.message.PushAgent;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 老板支付二维码
 */

public class EmployersPayQRCodeActivity extends Activity implements
		View.OnClickListener {

	private ImageView img_ewm;
	/**
	 * Written by the download thread and read when the message is built, so it holds the most
	 * recently fetched bitmap.
	 */
	private Bitmap bmp = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 标题是隐藏的
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_employerspay_qrcode);
		PushAgent.getInstance(this).onAppStart();
		initView();
		RequestMethod();
	}

	private void initView() {
		img_ewm = (ImageView) findViewById(R.id.img_ewm);
		findViewById(R.id.employerpay_qrcode_back).setOnClickListener(this);
		findViewById(R.id.salary_history).setOnClickListener(this);
	}

	/**
	 * 获取二维码
	 */
	private void RequestMethod() {
		Session session = Baomu51Application.getInstance().getSession();
		// Without a session, restoreSession is called once and the session is read again; the
		// profile number must parse as an int or Integer.valueOf throws.
		if (session == null) {
			Baomu51Application.getInstance().restoreSession();
			session = Baomu51Application.getInstance().getSession();
		}

		// 获得保姆登陆成功的唯一编号
		int bmid = Integer.valueOf(session.getUser().getProfile().getBh());

		// 地址 格式为地址+保姆编号
		final String urlpath = "https://www.service-portal.example/ImageHandler/HandlerQRCode.ashx?PhotoID="
				+ bmid;
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				String httpGet = NetWorkRequestUtils.httpGet(urlpath,
						mkQueryStringMap());
				// An empty response body counts as failure: no bitmap is fetched and the failure
				// is only logged.
				if (!httpGet.equals("")) {
					try {
						bmp = ApiUtil.loadRemoteBitmap(urlpath);
						if (bmp != null) {
							// The message is posted and sent from the main thread, so
							// handleMessage sets the image on the thread that owns the views.
							handler.post(new Runnable() {

								@Override
								public void run() {
									Message mess = Message.obtain();
									mess.what = 1;
									mess.obj = bmp;
									handler.sendMessage(mess);									
								}
							});

						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else {
					LogUtil.e("RequestMethod", "========请求失败==============");
				}

			}

		});
		thread.start();

	}

	/**
	 * Created during construction on the main thread, so it is bound to the main looper; messages
	 * with any other what value are ignored.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 1:
				Bitmap bitmap = (Bitmap) msg.obj;
				img_ewm.setImageBitmap(bitmap);
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Wraps the worker's number as baomu_id in a JSON data field, along with fixed version, sign,
	 * data type, token and API key values, a new UUID request id and the current epoch-millisecond
	 * time; no client id is set.
	 */
	private Map<String, String> mkQueryStringMap() {
		Map<String, Object> dataMap = new HashMap<String, Object>();
		Session session = Baomu51Application.getInstance().getSession();
		if (session == null) {
			Baomu51Application.getInstance().restoreSession();
			session = Baomu51Application.getInstance().getSession();
		}
		// 获得保姆登陆成功的唯一编号
		int bmid = Integer.valueOf(session.getUser().getProfile().getBh());

		dataMap.put("baomu_id", bmid);

		ReqProtocol reqProtocol = new ReqProtocol();
		reqProtocol.setVersion("0.1");
		reqProtocol.setSign("sign");
		reqProtocol.setDataType("json");
		reqProtocol.setToken("login_token");
		reqProtocol.setApiKey("apiKey");
		reqProtocol.setReqId(UUID.randomUUID().toString());
		reqProtocol.setReqTime((new Date()).getTime());

		if (dataMap != null) {
			try {
				reqProtocol.setData(SingletonHolder.OBJECT_MAPPER
						.writeValueAsString(dataMap));
			} catch (IOException e) {
				LogUtil.e("zenrolia", "query string data encode error", e);
			}

		}

		return reqProtocol.toRequestMap();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.employerpay_qrcode_back:
			this.finish();
			break;
		case R.id.salary_history:// 历史账单
			intentSalaryHistory();
			break;
		default:
			break;
		}
	}

	/**
	 * 跳转至工资结算记录
	 */
	private void intentSalaryHistory() {
		// Opens the salary history screen on top of this one, which stays in the back stack.
		Intent intent = new Intent(EmployersPayQRCodeActivity.this,SalaryHistoryDetailsAcitivity.class);
		startActivity(intent);
	}
}
