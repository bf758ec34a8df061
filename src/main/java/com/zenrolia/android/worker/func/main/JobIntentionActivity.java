/*
 * Lets the user pick one or more job types from a grid and saves them, with the self-introduction
 * passed in, to the server as part of the worker's personal information. inintView reads salary,
 * address, preselected types and the introduction from the launching intent. An AsyncTask then
 * builds the grid adapter off the UI thread and hands it to the main-thread handler to attach.
 * Tapping done joins the checked types with colons, shows the loading overlay and posts them from
 * a plain thread, whose results come back through handler.post so every view change runs on the UI
 * thread. The screen closes only when the server reports status 1.
 */
package com.zenrolia.android.worker.func.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrolia.android.worker.R;
import com.zenrolia.android.worker.func.main.adapter.JobIntentionGridViewAdapter;
import com.zenrolia.android.worker.inf.app.Baomu51Application;
import com.zenrolia.android.worker.inf.conn.HttpResponseListener;
import com.zenrolia.android.worker.inf.conn.JsonLoader;
import com.zenrolia.android.worker.inf.conn.ReqProtocol;
import com.zenrolia.android.worker.inf.conn.RespProtocol;
import com.zenrolia.android.worker.inf.conn.bodystringtransformer.RespTransformer;
import com.zenrolia.android.worker.inf.data.InnerData;
import com.zenrolia.android.worker.inf.util.LogUtil;
import com.zenrolia.android.worker.inf.util.SingletonHolder;
import com.zenrolia.android.worker.inf.widget.CheckGridView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * @category 工作类型
 */
public class JobIntentionActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener, HttpResponseListener {

	private static final String TAG = "JobIntentionActivity";

	/**
	 * Created on the UI thread as a field initializer, so handleMessage runs there. It attaches
	 * the adapter and also queues the UI updates that the upload thread posts.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			gridView.setAdapter(adpter);
		}
	};
	private CheckGridView gridView;
	/**
	 * Null until MyOpenWork.doInBackground builds it; onClick checks for that, so done does
	 * nothing before the grid is ready.
	 */
	private JobIntentionGridViewAdapter adpter;
	private TextView back, done, error_tv, money, address;
	private String checkStr;

	private LinearLayout loading;
	/**
	 * Written by the upload thread and read by the runnable it posts to handler, which runs
	 * afterwards on the UI thread.
	 */
	private RespProtocol mRespProtocolPI;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_job_intention);
		PushAgent.getInstance(this).onAppStart();
		inintView();
	}

	private void inintView() {
		loading = (LinearLayout) findViewById(R.id.loading);
		money = (TextView) findViewById(R.id.money);
		address = (TextView) findViewById(R.id.address);
		if (getIntent() != null) {
			money.setText("期望工资："+getIntent().getStringExtra("money"));
			address.setText(getIntent().getStringExtra("address"));
		}
		checkStr = getIntent().getStringExtra("jobIntention");
		gridView = (CheckGridView) findViewById(R.id.gridView);
		gridView.setOnItemClickListener(this);
		error_tv = (TextView) findViewById(R.id.toast_error);
		back = (TextView) findViewById(R.id.back);
		back.setOnClickListener(this);
		done = (TextView) findViewById(R.id.done);
		done.setOnClickListener(this);

		// Started last so that gridView already exists when onPostExecute triggers the adapter
		// attach.
		new MyOpenWork().execute();
	}

	/**
	 * Builds the grid adapter on a background thread behind a progress dialog that a touch outside
	 * cannot close, then triggers the attach through handler.
	 */
	class MyOpenWork extends AsyncTask<String, String, Boolean> {
		ProgressDialog dialog;

		@Override
		protected Boolean doInBackground(String... params) {

			adpter = new JobIntentionGridViewAdapter(JobIntentionActivity.this,
					InnerData.TYPE_LIST, checkStr);
			return true;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new ProgressDialog(JobIntentionActivity.this);
			dialog.setMessage("初始化数据,请稍候...");
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			dialog.dismiss();
			handler.sendEmptyMessage(0);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			MobclickAgent.onEvent(this,"JobIntentionActivity1");
			finish();
			break;
		case R.id.done:
			MobclickAgent.onEvent(this,"JobIntentionActivity2");
			if (adpter == null) {
				break;
			}
			// Joins the checked types with ':' in list order, e.g. [A, B, C] gives "A:B:C" and [A]
			// gives "A". An empty list shows an error instead of sending anything.
			List<String> list = adpter.getCheckList();
			if (list.size() != 0) {
				String type = null;
				if (list.size() == 1) {
					type = list.get(0);
				} else {
					type = list.get(0);
					for (int i = 1; i < list.size(); i++) {
						type += (":" + list.get(i));
					}
				}
				loading.setVisibility(View.VISIBLE);
				postPersonalInformation(type);
			} else {
				toastError("请输入工作类型");
			}
			break;
		}
	}

	/**
	 * The lock on the activity is held only while the thread is created and started; the request
	 * itself runs outside it.
	 */
	private void postPersonalInformation(final String type) {
		synchronized (JobIntentionActivity.this) {
			final Thread thread1 = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						mRespProtocolPI = JsonLoader.postJsonLoader("https://api.app-service.example/wcfayi/appdata.svc/i_p_xiugaigerenxinxi", mkCategoryQueryStringMapPI(type), JobIntentionActivity.this)
								.transform(RespTransformer.getInstance());
						// A null reply is turned into an IOException so it takes the same
						// network-error toast path as a failed connection.
						if (mRespProtocolPI == null) {
							throw new IOException("查找阿姨异常！");
						}
						handler.post(new Runnable() {
							public void run() {
								// Any status other than 1 shows the server's message in the error
								// banner and keeps the screen open.
								if (mRespProtocolPI.getStatus() == 1) {
									finish();
								} else {
									toastError(mRespProtocolPI.getMessage());
								}
							}
						});
					} catch (IOException e) {
						handler.post(new Runnable() {
							public void run() {
								Toast.makeText(getApplicationContext(), "网络异常！", Toast.LENGTH_SHORT).show();
							}
						});
					} finally {
						// Posted after the success or error runnable on the same handler, so the
						// overlay is hidden only after that runnable has run, on either path.
						handler.post(new Runnable() {
							public void run() {
								loading.setVisibility(View.GONE);
							}
						});
					}
				}

			});
			thread1.start();
		}
	}

	@Override
	public void onStatus(int statusCode, String body) {
		
	}
	/**
	 * Sends the session user's id under baomu_id, the joined types under leixing and the
	 * selfIntroduction extra under ziwojieshao.
	 */
	private Map<String, String> mkCategoryQueryStringMapPI(String type) {
		Map<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("baomu_id",
				Baomu51Application.getInstance().getSession().getUser().getId());
		dataMap.put("leixing", type);
		dataMap.put(
				"ziwojieshao",
				getIntent().getStringExtra("selfIntroduction"));
		return (mkQueryStringMap(dataMap));
	}
	/**
	 * Wraps the data in a ReqProtocol envelope with fixed header values, the device id as client
	 * id, a random UUID as request id and the current time in milliseconds.
	 */
	private Map<String, String> mkQueryStringMap(Map<String, Object> dataMap) {
		ReqProtocol reqProtocol = new ReqProtocol();

		reqProtocol.setVersion("0.1");
		reqProtocol.setSign("sign");
		reqProtocol.setDataType("json");
		reqProtocol.setToken("1");

		TelephonyManager tm = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		String clientId = tm.getDeviceId();
		reqProtocol.setClientId(clientId);

		reqProtocol.setApiKey("apiKey");
		reqProtocol.setReqId(UUID.randomUUID().toString());
		reqProtocol.setReqTime(new Date().getTime());

		if (null != dataMap) {
			String data = null;
			// If JSON encoding fails the error is only logged and the envelope is sent with null
			// data.
			try {
				data = SingletonHolder.OBJECT_MAPPER.writeValueAsString(dataMap);
			} catch (IOException e) {
				LogUtil.e("zenrolia", "query string data encode error", e);
			}
			reqProtocol.setData(data);
		}
		return (reqProtocol.toRequestMap());

	}

	private final Runnable hideError = new Runnable() {
		@Override
		public void run() {
			error_tv.setVisibility(View.GONE);
		}
	};

	public void toastError(String str) {
		final Handler mHandler = new Handler();
		error_tv.setText(str);
		error_tv.setVisibility(View.VISIBLE);
		// Cancelling before rescheduling keeps the banner up a full 2000 ms from the latest call,
		// e.g. errors at 0 and 1500 ms hide it at 3500 ms, not at 2000.
		error_tv.removeCallbacks(hideError);
		error_tv.postDelayed(hideError, 2000);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		LogUtil.i("TAG", "position==============" + position);
		// The grid has no cells to tap until the adapter is attached, so adpter is set by the time
		// this runs.
		adpter.changeState(position);
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG); // 统计页面
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}
}
