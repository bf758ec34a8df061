/*
 * Completes a user's registration by collecting an ID number and a work type and sending them to a
 * server. onCreate fills the work-type spinner and wires the buttons; the submit button leads to
 * doFindWork, which validates the input, shows a LoadingDialogFragment and sends the request on a
 * new thread. mkReqProtocol wraps the data, including the phone number from the launching intent,
 * in a request envelope. The worker posts the outcome back through handler, either showing an
 * error with toastError or opening MainActivity.
 */
package com.zenrolia.android.worker.func.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrolia.android.worker.R;
import com.zenrolia.android.worker.func.common.LoadingDialogFragment;
import com.zenrolia.android.worker.func.main.MainActivity;
import com.zenrolia.android.worker.inf.conn.ApiUtil;
import com.zenrolia.android.worker.inf.conn.HttpResponseListener;
import com.zenrolia.android.worker.inf.conn.JsonLoader;
import com.zenrolia.android.worker.inf.conn.ReqProtocol;
import com.zenrolia.android.worker.inf.conn.RespProtocol;
import com.zenrolia.android.worker.inf.conn.bodystringtransformer.RespTransformer;
import com.zenrolia.android.worker.inf.data.InnerData;
import com.zenrolia.android.worker.inf.util.LogUtil;
import com.zenrolia.android.worker.inf.util.SingletonHolder;
import com.zenrolia.android.worker.inf.widget.ClearEditText;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FillInfoActivity extends FragmentActivity implements View.OnClickListener, HttpResponseListener {
	private static final String DEBUG_TAG = "LOGIN";
	private static final String TAG = "FillInfoActivity";
	private String phonenum, password;

	/**
	 * 请求加载对话框
	 */
	private LoadingDialogFragment loadingDialogFragment;
	private static final String LOADING_DLG_TAG = "loading";
	private EditText fill_id_cet;
	private TextView error_tv;
	private Button fill_next;
	private PushAgent mPushAgent;
	private Spinner spinner;
	private String[] workTypeNames;
	private ArrayAdapter<String> adapter;
	private String type;
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before setContentView adds content, otherwise the
		// platform throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		PushAgent.getInstance(this).onAppStart();
		this.setContentView(R.layout.activity_fill_info);
		// Created on the main thread, so runnables the worker thread posts here run on the UI
		// thread.
		handler = new Handler();
		/* 注册初始化命令 */
		this.registerCommand();
		spinner = (Spinner) findViewById(R.id.fill_work_type);
		// Slot 0 is the prompt and replaces TYPE_LIST entry 0; a list of size 4 gives the prompt
		// plus the values at indexes 1 to 3.
		workTypeNames = new String[InnerData.TYPE_LIST.size()];
		workTypeNames[0] = "请选择工作类型";
		for (int i = 1; i < InnerData.TYPE_LIST.size(); i++) {
			workTypeNames[i] = InnerData.TYPE_LIST.get(i).getValue();
		}
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, workTypeNames);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		// The listener keeps type equal to the displayed name of the chosen row.
		spinner.setOnItemSelectedListener(new SpinnerSelectedListener());
		spinner.setVisibility(View.VISIBLE);
	}

	/**
	 * 注册初始化命令函数
	 */
	private void registerCommand() {
		mPushAgent = PushAgent.getInstance(this);
		findViewById(R.id.fill_info_back).setOnClickListener(this);
		findViewById(R.id.fill_info_find_work).setOnClickListener(this);
		error_tv = (TextView) findViewById(R.id.toast_error);
		fill_id_cet = (ClearEditText) findViewById(R.id.fill_id);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fill_info_back:
			MobclickAgent.onEvent(FillInfoActivity.this, "FillInfoActivity2");
			this.finish();
			break;
		case R.id.fill_info_find_work:
			MobclickAgent.onEvent(FillInfoActivity.this, "FillInfoActivity1");
			this.doFindWork();
			break;
		}

	}

	private void doFindWork() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		final String idNumber;
		// A null text is treated as empty so the empty check below reports it.
		if (fill_id_cet.getText() == null) {
			idNumber = "";
		} else {
			idNumber = fill_id_cet.getText().toString();
		}
		// ID
		if ("".equals(idNumber)) {
			toastError("身份证号码不能为空！");
			inputRequestFocus(fill_id_cet);
		} else if (!ApiUtil.checkID(idNumber)) {
			toastError("身份证号格式有误，请重新输入！");
			inputRequestFocus(fill_id_cet);
		} else if (workTypeNames[0].equals(type)) {
			toastError("请选择工作类型");
		} else {
			hideImeInput();
			// The dialog is created once and shown again on each later submit.
			if (loadingDialogFragment == null) {
				loadingDialogFragment = LoadingDialogFragment.newInstance("填写资料", "正在提交资料 ...");
			}
			final FragmentManager fragmentManager = getSupportFragmentManager();
			loadingDialogFragment.show(fragmentManager, LOADING_DLG_TAG);

			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						/** Start: 姓名个人id验证 */
						// 数据区
						Map<String, Object> dataMap = new HashMap<String, Object>();
						Map<String, String> params = new HashMap<String, String>();
						// The phone number comes from the "phonenum" extra of the launching intent
						// and is sent as null if that extra is absent.
						phonenum = getIntent().getStringExtra("phonenum");
						dataMap.put("shenfenzheng", idNumber);
						dataMap.put("xingming", "");
						dataMap.put("shoujihao", phonenum);
						// Sends the displayed work-type name, not its position.
						dataMap.put("leixing", type);
						dataMap.put("xingming", "");
						String url = "https://service.example/wcfayi/appdata.svc/i_p_zhucebuchong";

						// Passing this activity as the HttpResponseListener makes onStatus receive
						// the raw status and body; transform then turns the body into a
						// RespProtocol.
						RespProtocol respProtocol = JsonLoader.postJsonLoader(url, mkReqProtocol(dataMap),
								FillInfoActivity.this).transform(RespTransformer.<RespProtocol> getInstance());

						// A status of zero or below is a failure and the server's message is
						// shown; a positive status counts as success.
						if (respProtocol.getStatus() <= 0) {
							// UI changes go through handler because this code runs on the worker
							// thread.
							handler.post(new Runnable() {
								@Override
								public void run() {
									loadingDialogFragment.dismissAllowingStateLoss();
									toastError(respProtocol.getMessage());
								}
							});
						} else {
							handler.post(new Runnable() {
								@Override
								public void run() {
									startActivity(new Intent(FillInfoActivity.this, MainActivity.class));
									// Finishing removes the form, so Back from MainActivity does
									// not return to it.
									finish();
								}
							});
						}
						/** End: 姓名个人id验证 */
					} catch (Exception ex) {
						// Any failure, whether network or parsing, is logged and reported with a
						// generic busy message.
						LogUtil.e("jobapp", ex.getMessage(), ex);
						handler.post(new Runnable() {
							@Override
							public void run() {
								// dismissAllowingStateLoss still closes the dialog after the
								// activity has saved its state, where dismiss would throw.
								loadingDialogFragment.dismissAllowingStateLoss();
								toastError("系统繁忙，请稍后重试！");
							}
						});
					}
				}
			});
			thread.start();
		}
	}

	/** 生成请求协议 */
	private ReqProtocol mkReqProtocol(Map<String, Object> dataMap) {
		// Builds the request envelope: fixed version, sign, token and apiKey strings, a random
		// UUID as request ID, the current time in milliseconds, and the device ID as client ID.
		ReqProtocol reqProtocol = new ReqProtocol();
		reqProtocol.setVersion("0.1");
		reqProtocol.setSign("sign");
		reqProtocol.setDataType("json");
		// 保存 token
		reqProtocol.setToken("login_token");
		// 设置 client ID
		TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		// getDeviceId needs the phone-state permission.
		String clientId = telephonyManager.getDeviceId();
		reqProtocol.setClientId(clientId);
		reqProtocol.setApiKey("apiKey");
		reqProtocol.setReqId(UUID.randomUUID().toString());
		reqProtocol.setReqTime(new Date().getTime());
		if (dataMap != null) {
			// If JSON encoding fails the error is logged and data stays null, so the envelope is
			// sent without a payload.
			String data = null;
			try {
				data = SingletonHolder.OBJECT_MAPPER.writeValueAsString(dataMap);
			} catch (IOException e) {
				LogUtil.e("jobapp", "query string data encode error", e);
			}
			reqProtocol.setData(data);
		}
		return reqProtocol;
	}

	public void inputRequestFocus(EditText id) {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// toggleSoftInput flips the keyboard's state, so it shows the keyboard when it was hidden.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		id.requestFocus();
	}

	private void hideImeInput() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	private void showToast(String s) {
		this.hideImeInput();
		// The toast's view is replaced by a TextView holding s, so the resource string given here
		// is never displayed.
		Toast toast = Toast.makeText(this, getString(R.string.app_net_error), Toast.LENGTH_LONG);
		TextView textView = new TextView(getApplicationContext());
		textView.setText(s);
		textView.setTextColor(getResources().getColor(R.color.app_dark_background));
		toast.setView(textView);
		toast.show();
	}

	@Override
	public void onStatus(int statusCode, String body) {
		// Only logs, and only in debug builds; the response itself is handled from
		// postJsonLoader's return value.
		if (LogUtil.isDebug) {
			LogUtil.e("jobapp", statusCode + "/" + body);
		}
	}

	/** 获得IP */
	public String getIp() {
		try {
			Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
			while (en.hasMoreElements()) {
				NetworkInterface intf = en.nextElement();
				Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
				while (enumIpAddr.hasMoreElements()) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						return inetAddress.getHostAddress();
					}
				}
			}
		} catch (SocketException ex) {
			LogUtil.e("jobapp", ex.toString());
		}
		return null;
	}

	/**
	 * A single shared instance, so removeCallbacks in toastError can cancel a hide that is still
	 * pending.
	 */
	private final Runnable hideError = new Runnable() {
		@Override
		public void run() {
			error_tv.setVisibility(View.GONE);
		}
	};

	/**
	 * Shows the text in error_tv and hides it 2000 ms later; each call restarts the hide timer.
	 */
	public void toastError(String str) {
		error_tv.setText(str);
		error_tv.setVisibility(View.VISIBLE);
		error_tv.removeCallbacks(hideError);
		error_tv.postDelayed(hideError, 2000);
	}

	@SuppressWarnings("unused")
	private Map<String, String> mkQueryStringMap(Map<String, Object> dataMap) {
		ReqProtocol reqProtocol = new ReqProtocol();
		reqProtocol.setVersion("0.1");
		reqProtocol.setSign("sign");
		reqProtocol.setDataType("json");
		// 保存 token
		reqProtocol.setToken("login_token");

		// 设置 client ID
		TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		String clientId = telephonyManager.getDeviceId();
		reqProtocol.setClientId(clientId);

		reqProtocol.setApiKey("apiKey");
		reqProtocol.setReqId(UUID.randomUUID().toString());
		reqProtocol.setReqTime(new Date().getTime());
		if (dataMap != null) {
			String data = null;
			try {
				data = SingletonHolder.OBJECT_MAPPER.writeValueAsString(dataMap);
			} catch (IOException e) {
				LogUtil.e("jobapp", "query string data encode error", e);
			}
			reqProtocol.setData(data);
		}
		return reqProtocol.toRequestMap();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page and session tracking start here and are closed by the matching calls in onPause.
		MobclickAgent.onPageStart(TAG); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}

	class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// type holds the name at the chosen position, so position 0 stores the prompt that
			// doFindWork rejects.
			type = workTypeNames[position];
			spinner.setSelection(position);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}
}
