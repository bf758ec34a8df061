/*
 * Drives phone-number registration. The user enters a number and requests a verification code,
 * then submits the number with a six-character code, and on success the screen moves to
 * FillInfoActivity. Requesting a code takes two requests: the first returns, in its data, the URL
 * of a second request that carries the phone number. Each network call runs on a new background
 * thread and posts its result back through the Handler created in onCreate, so UI updates happen
 * on the main thread. The shared field res carries each response from the worker thread into the
 * posted runnable, and inline errors go through toastError.
 */
package com.zenrolia.android.worker.func.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrolia.android.worker.R;
import com.zenrolia.android.worker.func.common.LoadingDialogFragment;
import com.zenrolia.android.worker.func.main.CitySelectorActivity;
import com.zenrolia.android.worker.func.main.FreeVideoOnlineActivity;
import com.zenrolia.android.worker.inf.app.Baomu51Application;
import com.zenrolia.android.worker.inf.conn.ApiUtil;
import com.zenrolia.android.worker.inf.conn.HttpResponseListener;
import com.zenrolia.android.worker.inf.conn.JsonLoader;
import com.zenrolia.android.worker.inf.conn.ReqProtocol;
import com.zenrolia.android.worker.inf.conn.RespProtocol;
import com.zenrolia.android.worker.inf.conn.bodystringtransformer.LoginTransformers;
import com.zenrolia.android.worker.inf.conn.bodystringtransformer.RespTransformer;
import com.zenrolia.android.worker.inf.data.service.SessionService;
import com.zenrolia.android.worker.inf.util.IsConnectNetWork;
import com.zenrolia.android.worker.inf.util.LogUtil;
import com.zenrolia.android.worker.inf.util.SingletonHolder;
import com.zenrolia.android.worker.inf.widget.ClearEditText;
import com.zenrolia.android.worker.inf.widget.MyCount;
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

/***
 * 注册
 * 
 * 
 */

public class RegisterActivity extends FragmentActivity implements HttpResponseListener, View.OnClickListener{
	
	/**
	 * Push agent whose registration id and message channel are sent with the registration payload.
	 */
	private PushAgent mPushAgent;
	private static final String TAG = "RegisterActivity";
	private Button btn_submit_register;// 注册提交按钮
	private TextView telephone_consultation;// 电话咨询
	private ClearEditText register_id;// 手机号
	/**
	 * Created in registerCommand during onCreate, so it is bound to the main thread's looper;
	 * every worker thread posts its UI work through it, and toastError schedules hides on it.
	 */
	private Handler handler;
	/**
	 * Holds the text of register_check, not a typed password; doRegister captures it, the worker
	 * thread reads it, and it is passed on to FillInfoActivity.
	 */
	private String password;
	/**
	 * Phone text captured by doRegister, so the worker thread and the success path use the value
	 * validated at submit time rather than the live field.
	 */
	private String shoujihao;
	private EditText register_check;// 验证码
	private Button register_checknum;// 发送验证码按钮
	private LoadingDialogFragment loadingDialogFragment;
	/**
	 * Written by the worker threads in getVerificationCodes and getVerificationCode and read back
	 * inside the runnable each one posts, so a response passes through this field rather than
	 * through a local variable.
	 */
	private RespProtocol res;
	/**
	 * Filled from the JSON in res.getData() after a code is sent successfully; it stays null until
	 * then, or if parsing fails.
	 */
	private Map<String, String> data;
	private LinearLayout loading;//加载中提示
	/**
	 * Has the same value as the literal tag used in requestLoadingDialog, so both paths address
	 * the same fragment tag.
	 */
	private static final String LOADING_DLG_TAG = "loading";
	private TextView error_tv;
	private TextView subtitle;
	private TextView title;
	/**
	 * A single shared instance, so toastError can remove a pending hide by identity before posting
	 * a new one.
	 */
	private final Runnable hideErrorRunnable = new Runnable() {
		@Override
		public void run() {
			error_tv.setVisibility(View.GONE);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {	
		// Window features must be requested before any content is added, so this call precedes
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		PushAgent.getInstance(this).onAppStart();
		setContentView(R.layout.activity_register);
		registerCommand();
	}

	/**
	 * Looks up the views, sets this activity as the click listener on each clickable one and fills
	 * the title bar texts; it must run after setContentView, or findViewById finds nothing.
	 */
	private void registerCommand() {
		mPushAgent = PushAgent.getInstance(this);
		handler = new Handler();
		register_id = (ClearEditText) findViewById(R.id.register_id);
		btn_submit_register = (Button) findViewById(R.id.submit_register);
		btn_submit_register.setOnClickListener(this);
		telephone_consultation = (TextView) findViewById(R.id.telephone_consultation);
		telephone_consultation.setOnClickListener(this);
		findViewById(R.id.check_address).setOnClickListener(this);
		findViewById(R.id.agreement_tv).setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
		error_tv = (TextView) findViewById(R.id.toast_error);
		title = (TextView) findViewById(R.id.title);
		title.setText("注册");
		subtitle = (TextView) findViewById(R.id.subtitle);
		subtitle.setOnClickListener(this);
		subtitle.setText("联系客服");
		subtitle.setVisibility(View.VISIBLE);
		register_checknum = (Button) findViewById(R.id.register_checknum);
		register_checknum.setOnClickListener(this);
		loading = (LinearLayout) findViewById(R.id.loading);
		register_check = (EditText) findViewById(R.id.register_check);
	}
	
	@Override
	public void onClick(View v) {
		// Each branch logs an analytics event id before acting; the subtitle and
		// telephone_consultation views share one id and both open the dialer.
		switch (v.getId()) {
		case R.id.back:
			MobclickAgent.onEvent(this, "RegisterActivity2");
			finish();
			break;
		case R.id.register_checknum:
			MobclickAgent.onEvent(this, "RegisterActivity6");
			findCheckNum();
			break;
		case R.id.telephone_consultation:
			MobclickAgent.onEvent(this, "RegisterActivity5");
			conphone();
			break;
		case R.id.submit_register:
			MobclickAgent.onEvent(this, "RegisterActivity1");
			doRegister();
			break;
		case R.id.agreement_tv:
			MobclickAgent.onEvent(this, "RegisterActivity4");
			intentAgreement();
			break;
		case R.id.check_address:
			MobclickAgent.onEvent(this, "RegisterActivity3");
			Intent i = new Intent(this, CitySelectorActivity.class);
			startActivity(i);
			break;
		case R.id.subtitle:
			MobclickAgent.onEvent(this, "RegisterActivity5");
			conphone();
			break;
		}
	}

	/**
	 * Checks the phone field in order (empty, then format, then connectivity) and starts the code
	 * request chain only when all pass; the first failing check shows its message and stops.
	 */
	private void findCheckNum() {
		String phone;
		if (register_id.getText() == null) {
			phone = "";
		} else {
			phone = register_id.getText().toString();
		}
		
		if ("".equals(phone)) {
			toastError("手机号码不能为空，请重新输入");
			inputRequestFocus(register_id);
		} else if (!ApiUtil.checkMobilePhoneNO(phone)) {
			toastError("手机号码格式有误，请重新输入");
			inputRequestFocus(register_id);
		} else {
			if (IsConnectNetWork.network(this)) {
				getVerificationCodes();
			} else {
				Toast.makeText(this, "网络异常！请检查网络设置", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Second step of the code request, where url comes from the first step's response data. The
	 * button stays disabled during the request and is re-enabled on any failure; on success it
	 * stays disabled and is handed to the countdown.
	 */
	private void getVerificationCode(final String url) {
		register_checknum.setEnabled(false);
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					res = JsonLoader.postJsonLoader(url, mkQueryStringMapGVC(), RegisterActivity.this).transform(
									RespTransformer.getInstance());
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (res != null) {
								if (res.getStatus() != 1) {
									toastError(res.getMessage());
									inputRequestFocus(register_id);
									register_checknum.setEnabled(true);
								} else {
									toastError("验证码发送成功");
									// 60 * 1000L gives a 60000 ms total with a 1000 ms interval,
									// and the countdown is given register_checknum.
									MyCount mc = new MyCount(60 * 1000L, 1000L, register_checknum, RegisterActivity.this);
									mc.start();
									String dataStr = res.getData();
									try {
										// A parse failure only prints the stack trace and leaves
										// data unchanged.
										data = SingletonHolder.OBJECT_MAPPER.readValue(dataStr, Map.class);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							} else {
								toastError("网络异常，请检查网络");
								register_checknum.setEnabled(true);
							}
						}
					});
				} catch (IOException e) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							toastError("网络异常，请检查网络");
							register_checknum.setEnabled(true);
						}
					});
				}
			}
		});
		thread.start();
	}
	
	/**
	 * First step of the code request. It posts to the fixed endpoint with an empty payload and,
	 * when the status is 1, treats the response data string as the URL for getVerificationCode.
	 */
	private void getVerificationCodes() {
		register_checknum.setEnabled(false);
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					res = JsonLoader.postJsonLoader("https://www.service.example/wcfayi/appdata.svc/i_p_yzmjkmc", mkQueryStringMap(), RegisterActivity.this).transform(RespTransformer.getInstance());
					
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (res != null) {
								// Any status other than 1, including 0 or 2, counts as a failure
								// and shows the server's message.
								if (res.getStatus() != 1) {
									toastError(res.getMessage());
									inputRequestFocus(register_id);
									register_checknum.setEnabled(true);
								} else {
									String dataStr = res.getData();
									// The button stays disabled across the hand-off;
									// getVerificationCode disables it again and takes over
									// re-enabling it.
									getVerificationCode(dataStr);
								}
							} else {
								toastError("网络异常，请检查网络");
								register_checknum.setEnabled(true);
							}
						}
					});
				} catch (IOException e) {
					LogUtil.e("IO_EXCEPTION", "loading " + "https://www.service.example/wcfayi/appdata.svc/i_p_yzmjkmc" ,e);
					handler.post(new Runnable() {
						@Override
						public void run() {
							toastError("网络异常，请检查网络");
							register_checknum.setEnabled(true);
						}
					});
				}	
			}
			
		});
		thread.start();
		
	}
	
	/**
	 * Builds the second-step request. The payload carries the phone field text with shenfenleixing
	 * 0 and leixing 2; it is serialized to JSON, set as the protocol's data and then flattened
	 * with toRequestMap.
	 */
	private Map<String, String> mkQueryStringMapGVC() {
		Map<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("shoujihao", register_id.getText().toString());
		dataMap.put("shenfenleixing", 0);
		dataMap.put("leixing", 2);
		ReqProtocol reqProtocol = new ReqProtocol();
		reqProtocol.setVersion("0.1");
		reqProtocol.setSign("sign");
		reqProtocol.setDataType("json");
		reqProtocol.setToken("login_token");
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// The telephony device id becomes the client id of the request.
		String clientId = telephonyManager.getDeviceId();
		reqProtocol.setClientId(clientId);
		reqProtocol.setApiKey("apiKey");
		// A fresh random UUID and the current epoch milliseconds make each request distinct.
		reqProtocol.setReqId(UUID.randomUUID().toString());
		reqProtocol.setReqTime(new Date().getTime());
		
		if (dataMap != null) {
			String data = null;
			try {
				data = SingletonHolder.OBJECT_MAPPER.writeValueAsString(dataMap);
			} catch (IOException e) {
				// If encoding fails, the error is logged and data stays null, so the request goes
				// out without a payload.
				LogUtil.e("zenrolia", "query string data encode error", e);
			}
			reqProtocol.setData(data);
		}
		return reqProtocol.toRequestMap();
	}
	
	/**
	 * Builds the first-step request. It differs from the other builders in its version 1.0, sign
	 * and api key values, and its dataMap is never filled, so the payload is an empty serialized
	 * map.
	 */
	private Map<String, String> mkQueryStringMap() {
		Map<String, Object> dataMap = new HashMap<String, Object>();
		ReqProtocol reqProtocol = new ReqProtocol();
		reqProtocol.setVersion("1.0");//版本号
		reqProtocol.setSign("com.zenrolia.android");//签名 类型
		reqProtocol.setDataType("json");//数据 分析类型
		reqProtocol.setToken("login_token");//令牌
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String clientId = telephonyManager.getDeviceId();//得到设备id
		reqProtocol.setClientId(clientId);
		reqProtocol.setApiKey("1");
		reqProtocol.setReqId(UUID.randomUUID().toString());//每个请求的唯一标识
		reqProtocol.setReqTime(new Date().getTime());
		
		if (dataMap != null) {
			String data = null;
			try {
				data = SingletonHolder.OBJECT_MAPPER.writeValueAsString(dataMap);
			} catch (IOException ex) {
				// ignore this exception, just send nothing to server side
			}
			reqProtocol.setData(data);
		}
		return reqProtocol.toRequestMap();
	}
	
	//客户热线
	private void conphone() {
		// ACTION_DIAL opens the dialer with the number filled in but does not place the call, so
		// no call permission is needed.
		Intent telIntent = new Intent(
				Intent.ACTION_DIAL,Uri.parse("tel:4000000000"));
		startActivity(telIntent);
	}

	//注册协议
	private void intentAgreement() {
		// The agreement page address goes in the url extra and 2 in the flag extra;
		// FreeVideoOnlineActivity decides how to use them.
		Intent intent = new Intent(this,FreeVideoOnlineActivity.class);
		intent.putExtra("url", "http://m.service.example/ayishuoming/registerPro/registerPro.html");
		intent.putExtra("flag", "2");
		startActivity(intent);
	}

	//注册
	private void doRegister() {
		// A null Editable is treated as empty text, so the checks below see an empty string.
		shoujihao = register_id.getText() == null ? "" : register_id.getText().toString();
		password = register_check.getText() == null ? "" : register_check.getText().toString();
		
		if ("".equals(shoujihao)) {
			toastError("手机号码不能为空！");
			inputRequestFocus(register_id);
		} else if (!ApiUtil.checkMobilePhoneNO(shoujihao)) {
			toastError("手机号格式有误，请重新输入！");
			inputRequestFocus(register_id);
		} else if ("".equals(password)) {
			toastError("验证码不能为空");
			inputRequestFocus(register_check);
		} else if (password.length() != 6) {
			toastError("验证码格式有误");
			inputRequestFocus(register_check);
		} else {
			submitRegistration();
		}
	}

	/**
	 * Hides the keyboard, shows a reused loading dialog and then sends the registration on a
	 * worker thread; every outcome that posts to the handler dismisses the dialog first.
	 */
	private void submitRegistration() {
		hideImeInput();
		// The dialog fragment is created once and reused on later submits.
		if (loadingDialogFragment == null) {
			loadingDialogFragment = LoadingDialogFragment.newInstance("注册无忧家政", "正在提交注册 ...");
		}
	
		FragmentManager fragmentManager = getSupportFragmentManager();
		loadingDialogFragment.show(fragmentManager, LOADING_DLG_TAG);
		Thread registerThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String url = "https://www.service.example/wcfayi/appdata.svc/i_p_kuaisudenglu";
					Map<String, Object> dataMap = new HashMap<String, Object>();
					// The payload combines the validated phone and code, the local IP from getIp,
					// location from the application object, the device id, the app version and the
					// push agent values.
					String version = Baomu51Application.getInstance().getVersionName();
					TelephonyManager tm = (TelephonyManager) RegisterActivity.this.getSystemService(Context.TELEPHONY_SERVICE);
					String device_token= mPushAgent.getRegistrationId();
					dataMap.put("yanzhengma", password);
					dataMap.put("shoujihao", shoujihao);
					dataMap.put("ip", getIp());
					dataMap.put("fengongsi", "0");
					dataMap.put("jingdu", Baomu51Application.getInstance().getJingdu());
					dataMap.put("weidu", Baomu51Application.getInstance().getWeidu());
					dataMap.put("shebeihao", tm.getDeviceId());
					dataMap.put("banbenhao", version);
					dataMap.put("youmenhao", device_token);
					dataMap.put("youmengqudao", mPushAgent.getMessageChannel());
					dataMap.put("laiyuan", "无忧阿姨安卓");
					
					// mkReqProtocol returns the protocol object itself, not the string map that
					// the code-request builders return.
					final LoginTransformers.LoginResult respProtocol = JsonLoader.postJsonLoader(url, mkReqProtocol(dataMap), RegisterActivity.this)
							.transform(LoginTransformers.getInstance());
					LogUtil.e(TAG, "===============" + respProtocol.getMessage());
					
					if (respProtocol != null) {
						// The session is saved before the status is checked, so it is stored
						// whatever status the server returns.
						SessionService.saveSession(respProtocol.getSession());
					}
					
					// A status below 1 is shown as an inline error. A status of exactly 1 opens
					// FillInfoActivity with the phone and code as extras and finishes this screen,
					// so Back does not return here.
					if (respProtocol.getStatus() < 1) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								dismissLoading();
								toastError(respProtocol.getMessage());
								inputRequestFocus(register_id);
							}
						});
					} else if (respProtocol.getStatus() == 1) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								dismissLoading();
								LogUtil.e("shoujihao", "==============" + shoujihao);
								Intent intent = new Intent(RegisterActivity.this, FillInfoActivity.class);
								intent.putExtra("phonenum", shoujihao);
								intent.putExtra("password", password);
								startActivity(intent);
								finish();
							}
						});
					}
				} catch (Exception ex) {
					// Any exception, parse failures included, ends in the generic network message
					// after the dialog is dismissed.
					LogUtil.e("zenrolia", ex.getMessage(), ex);
					handler.post(new Runnable() {
						@Override
						public void run() {
							dismissLoading();
							toastError("网络异常，请检查网络");
						}
					});
				}
			}
		});
		registerThread.start();
	}
	
	/**
	 * Uses the same header values as mkQueryStringMapGVC (version 0.1, sign and api key), but
	 * serializes the caller's map into data and returns the ReqProtocol without flattening it.
	 */
	private ReqProtocol mkReqProtocol(Map<String, Object> dataMap) {
		ReqProtocol reqProtocol = new ReqProtocol();
		reqProtocol.setVersion("0.1");
		reqProtocol.setSign("sign");
		reqProtocol.setDataType("json");
		reqProtocol.setToken("login_token");
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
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
				LogUtil.e("zenrolia", "query string data encode error", e);
			}
			reqProtocol.setData(data);
		}
		return reqProtocol;
	}
	
	/**
	 * toggleSoftInput flips the keyboard, showing it if hidden and hiding it if shown, with
	 * HIDE_NOT_ALWAYS as the hide flag; the field then takes focus. This overload is chosen for
	 * register_id because its static type is ClearEditText.
	 */
	public void inputRequestFocus(ClearEditText id) {
		InputMethodManager inputMgr = (InputMethodManager) this.getSystemService(Activity.INPUT_METHOD_SERVICE);
		inputMgr.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		id.requestFocus();
	}
	
	/**
	 * Same steps as the ClearEditText overload, chosen for plain EditText fields such as
	 * register_check.
	 */
	public void inputRequestFocus(EditText id) {
		InputMethodManager inputMgr = (InputMethodManager) this.getSystemService(Activity.INPUT_METHOD_SERVICE);
		inputMgr
				.toggleSoftInput(0,
						InputMethodManager.HIDE_NOT_ALWAYS);
		id.requestFocus();
	}
	
	/**
	 * Hides the keyboard through the window token of the view that has focus, before the loading
	 * dialog appears.
	 */
	private void hideImeInput() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

	}
	
	@Override
	public void onStatus(int statusCode, String body) {
		if (LogUtil.isDebug) {
			LogUtil.e("zenrolia", statusCode + "/" + body);
		}
	}
	
	// 获取ip
	public String getIp() {
		// Walks the interfaces in enumeration order and returns the first non-loopback address of
		// any family, IPv4 or IPv6. For example, with only a loopback and one Wi-Fi interface it
		// returns the Wi-Fi address. It returns null when none is found or when listing the
		// interfaces throws SocketException.
		try {
			Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces();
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
			LogUtil.e("zenrolia", ex.toString());
		}
		return null;
	}

	/**
	 * Creates the fragment on the first call only; later calls update just its title, and their
	 * tip is ignored. A created but hidden dialog is shown directly; otherwise the fragment is
	 * shown if not yet added, and any exception from showing it is logged.
	 */
	public void requestLoadingDialog(String title, String tip) {
		if (loadingDialogFragment == null) {
			loadingDialogFragment = LoadingDialogFragment.newInstance(title,
					tip);
		}
		loadingDialogFragment.setTitle(title);
		FragmentManager fragmentManager = getSupportFragmentManager();
		Dialog dialog = loadingDialogFragment.getDialog();
		if ((dialog != null) && (!dialog.isShowing())) {
			dialog.show();
		} else {
			try {
				if (!loadingDialogFragment.isAdded()) {
					loadingDialogFragment.show(fragmentManager, "loading");
				}
			} catch (Exception ex) {
				LogUtil.e("zenrolia", ex.getMessage(), ex);
			}
		}
	}

	/**
	 * Does nothing when no dialog was ever created; any exception from dismiss is logged rather
	 * than thrown.
	 */
	public void dismissLoading() {
		if (loadingDialogFragment != null) {
			try {
				loadingDialogFragment.dismiss();
			} catch (Exception ex) {
				LogUtil.e("zenrolia", ex.getMessage(), ex);
			}
		}
	}
	
	/**
	 * Shows the message inline for 2 000 ms. Every call replaces any pending hide with its own
	 * on the main-thread Handler.
	 */
	public void toastError(String message) {
		error_tv.setText(message);
		error_tv.setVisibility(View.VISIBLE);
		// For example, two errors posted 1500 ms apart leave the second visible until 3500 ms
		// rather than hiding at 2000 ms.
		handler.removeCallbacks(hideErrorRunnable);
		handler.postDelayed(hideErrorRunnable, 2000L);
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Page start and end use the same name string, so the analytics library can pair them
		// across onResume and onPause.
		MobclickAgent.onPageStart("RegisterActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("RegisterActivity");
		MobclickAgent.onPause(this);
	}
}
