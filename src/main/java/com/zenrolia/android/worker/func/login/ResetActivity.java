/*
 * Lets a user set a new password once a verification step is done. The verification code and phone
 * number arrive as intent extras, the two password fields are checked on the device, and the
 * request goes to the reset endpoint on a worker thread. resetCommand must run in onCreate before
 * any click, because it creates the main-thread Handler that the worker uses for every UI update.
 * A passing check shows a loading dialog, and each of the four posted outcomes dismisses it.
 * Success opens LoginActivity and finishes this screen; a failure shows a message in the error
 * text view for two seconds.
 */
package com.zenrolia.android.worker.func.login;

import android.app.Dialog;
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
import android.widget.TextView;
import android.widget.Toast;

import com.zenrolia.android.worker.R;
import com.zenrolia.android.worker.func.common.LoadingDialogFragment;
import com.zenrolia.android.worker.inf.conn.HttpResponseListener;
import com.zenrolia.android.worker.inf.conn.JsonLoader;
import com.zenrolia.android.worker.inf.conn.QueryResult;
import com.zenrolia.android.worker.inf.conn.ReqProtocol;
import com.zenrolia.android.worker.inf.conn.RespProtocol;
import com.zenrolia.android.worker.inf.conn.bodystringtransformer.RespTransformer;
import com.zenrolia.android.worker.inf.util.LogUtil;
import com.zenrolia.android.worker.inf.util.SingletonHolder;
import com.zenrolia.android.worker.inf.widget.ClearEditText;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class ResetActivity extends FragmentActivity implements
		HttpResponseListener, View.OnClickListener {
	private static final String LOADING_DLG_TAG = "loading";
	private ClearEditText reset_password;
	private ClearEditText reset_password_again;
	private LoadingDialogFragment loadingDialogFragment;
	private QueryResult<Map<String, Object>> result;
	private String dataUrl;
	private String checkCode;
	private String phoneNum;
	private Handler handler;
	private String resetPassword;
	private String resetPasswordAgain;
	private TextView error_tv;
	private static final String TAG = "ResetActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The no-title feature must be requested before setContentView adds the content, because
		// requesting a window feature after that throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// The push agent is told the app has started each time this screen is created.
		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.onAppStart();
		setContentView(R.layout.activity_reset_password);
		resetCommand();
	}

	@Override
	public void onClick(View v) {
		// Back and done each log an analytics event before they act; any other id is ignored.
		switch (v.getId()) {
		case R.id.reset_back:
			MobclickAgent.onEvent(this, "ResetActivity2");
			finish();
			break;
		case R.id.reset_done:
			MobclickAgent.onEvent(this, "ResetActivity1");
			resetPassword();
			break;
		default:
			break;
		}
	}

	private void resetCommand() {
		// A no-argument Handler binds to the looper of the thread running onCreate, which is the
		// main thread. Runnables posted from the request thread therefore run where views may be
		// touched.
		handler = new Handler();
		findViewById(R.id.reset_done).setOnClickListener(this);
		findViewById(R.id.reset_back).setOnClickListener(this);
		Intent intent = getIntent();
		// Both extras go unchanged into the reset request as the verification code and phone
		// number; a missing extra leaves its field null.
		checkCode = intent.getStringExtra("checkCode");
		phoneNum = intent.getStringExtra("phoneNum");
		error_tv = (TextView) findViewById(R.id.toast_error);

	}

	private void resetPassword() {
		// Views are looked up again on every click. The texts are kept in fields because
		// mkQueryStringMap later reads resetPassword on the worker thread.
		reset_password = (ClearEditText) findViewById(R.id.reset_password);
		reset_password_again = (ClearEditText) findViewById(R.id.reset_password_again);
		resetPassword = reset_password.getText() == null ? "" : reset_password
				.getText().toString();
		resetPasswordAgain = reset_password_again.getText() == null ? ""
				: reset_password_again.getText().toString();
		// Checks run in a fixed order and stop at the first failure, and each one focuses the
		// field at fault: first field empty, second empty, first length, second length, then
		// mismatch.
		if ("".equals(resetPassword)) {
			toastError("密码不能为空！");
			inputRequestFocus(reset_password);
			return;
		} else if ("".equals(resetPasswordAgain)) {
			toastError("密码不能为空！");
			inputRequestFocus(reset_password_again);
			return;
		} else if ((resetPassword.length() < 6 && resetPassword.length() > 0)
				|| resetPassword.length() > 16) {
			toastError("请输入密码（6-16位字母或数字）");
			inputRequestFocus(reset_password);
			return;
		} else if ((resetPasswordAgain.length() < 6 && resetPasswordAgain
				.length() > 0) || resetPasswordAgain.length() > 16) {
			toastError("请输入密码（6-16位字母或数字）");
			inputRequestFocus(reset_password_again);
			return;
		} else if (!resetPasswordAgain.equals(resetPassword)) {
			toastError("两次输入密码不一致！");
			inputRequestFocus(reset_password);
			return;
		} else {
			// The dialog is shown before the thread starts, so it is visible for the whole
			// request.
			requestLoadingDialog("重置密码", "加载中...");
			loadRemoteEmployers();
		}

	}

	/**
	 * showSoftInput opens the keyboard for the focused field rather than flipping its state.
	 */
	public void inputRequestFocus(ClearEditText id) {
		// 自动弹出键盘打开输入法
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		id.requestFocus();
		imm.showSoftInput(id, InputMethodManager.SHOW_IMPLICIT);
	}

	public void requestLoadingDialog(String title, String tip) {

		// One fragment is kept and reused across calls. A later title replaces the first, but the
		// tip stays as it was when the fragment was created.
		if (loadingDialogFragment == null) {
			loadingDialogFragment = LoadingDialogFragment.newInstance(title,
					tip);
		}
		loadingDialogFragment.setTitle(title);

		FragmentManager fragmentManager = this.getSupportFragmentManager();
		Dialog dialog = loadingDialogFragment.getDialog();

		// A dialog that exists but is hidden is shown again directly. Otherwise the fragment is
		// shown only if it is not already added, so repeated calls never add it twice. If show
		// throws, the error is logged and no dialog appears.
		if (dialog != null && !dialog.isShowing()) {
			dialog.show();
		} else {
			try {
				if (!loadingDialogFragment.isAdded()) {
					loadingDialogFragment.show(fragmentManager, LOADING_DLG_TAG);
				}
			} catch (Exception e) {
				LogUtil.e("zenrolia", e.getMessage(), e);
			}
		}

	}

	private void loadRemoteEmployers() {
		dataUrl = "https://www.service-host.example/wcfayi/appdata.svc/i_p_chongzhimima";
		Thread td = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// The POST runs on this worker thread, and RespTransformer turns the reply
					// into a RespProtocol. A null result is treated like a network failure.
					final RespProtocol respProtocol = JsonLoader
							.postJsonLoader(dataUrl, mkQueryStringMap(),
									ResetActivity.this).transform(
									RespTransformer.getInstance());
					LogUtil.e("respProtocol",
							"================" + (respProtocol == null ? null : respProtocol.getMessage()));
					if (respProtocol != null) {
						// Status 1 is the only success value: the login screen starts, the server
						// message shows as a toast, and this screen finishes. Any other status
						// shows the server's message in the error view instead.
						if (respProtocol.getStatus() == 1) {
							handler.post(new Runnable() {
								public void run() {
									dismissLoading();
									startActivity(new Intent(
											ResetActivity.this,
											LoginActivity.class));
									Toast.makeText(ResetActivity.this,
											respProtocol.getMessage(),
											Toast.LENGTH_SHORT).show();
									finish();
								}
							});
						} else {
							handler.post(new Runnable() {
								public void run() {
									dismissLoading();
									toastError(respProtocol.getMessage());

								}
							});
						}
					} else {
						handler.post(new Runnable() {
							public void run() {
								dismissLoading();
								toastError("网络异常，请检查网络");
							}
						});
					}
				} catch (IOException e) {
					// An IOException posts the same network message as a null response, so the
					// user sees one message for both cases.
					LogUtil.e("IO_EXCEPTION", "loading " + dataUrl, e);
					handler.post(new Runnable() {
						public void run() {
							dismissLoading();
							toastError("网络异常，请检查网络");

						}
					});
				}
			}
		});
		td.start();
	}

	private Map<String, String> mkQueryStringMap() {
		Map<String, Object> dataMap = new HashMap<String, Object>();
		// Phone number, new password and code go into the data map under these keys. The map is
		// then serialized to JSON and placed in the envelope's data field.
		dataMap.put("shoujihao", phoneNum);
		dataMap.put("xinmima", resetPassword);
		dataMap.put("yanzhengma", checkCode);
		// The envelope carries fixed version, sign, data type, token and API key strings. It also
		// carries the device id as client id, a fresh random UUID as request id and the current
		// time in epoch milliseconds.
		ReqProtocol reqProtocol = new ReqProtocol();
		reqProtocol.setVersion("0.1");
		reqProtocol.setSign("sign");
		reqProtocol.setDataType("json");
		reqProtocol.setToken("login_token");
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String clientId = tm.getDeviceId();
		reqProtocol.setClientId(clientId);
		reqProtocol.setApiKey("apiKey");
		reqProtocol.setReqId(UUID.randomUUID().toString());
		reqProtocol.setReqTime((new Date()).getTime());

		if (dataMap != null) {
			String data = null;
			// If JSON serialization fails, the error is logged and the request is still sent, with
			// data left null.
			try {
				data = SingletonHolder.OBJECT_MAPPER
						.writeValueAsString(dataMap);
			} catch (IOException e) {
				LogUtil.e("zenrolia", "query string data encode error", e);
			}
			reqProtocol.setData(data);
		}
		return reqProtocol.toRequestMap();
	}

	public void dismissLoading() {
		// Does nothing before the first dialog has been created. A dismiss that throws is logged
		// rather than passed on.
		if (loadingDialogFragment != null) {
			try {
				loadingDialogFragment.dismiss();
				LogUtil.e("dismissLoading", "1111111111111111");
			} catch (Exception e) {
				LogUtil.e("dismissLoading", "2222222222222222");
				LogUtil.e("zenrolia", e.getMessage(), e);
			}

		}
	}

	@SuppressWarnings("unused")
	private void hideImeInput() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	@Override
	public void onStatus(int statusCode, String body) {
		// Status and body are logged only when debug logging is on; nothing else reacts to them
		// here.
		if (LogUtil.isDebug) {
			LogUtil.e("zenrolia", statusCode + "/" + body);
		}

	}

	/**
	 * A single instance is kept so that toastError can cancel the pending hide with
	 * removeCallbacks.
	 */
	private final Runnable hideError = new Runnable() {
		@Override
		public void run() {
			error_tv.setVisibility(View.GONE);
		}
	};

	/**
	 * Must run on the main thread, because it touches the view. Each call restarts the 2000 ms
	 * hide, so a second message shown within 2 s stays its full 2 s.
	 */
	public void toastError(String message) {
		error_tv.setText(message);
		error_tv.setVisibility(View.VISIBLE);
		error_tv.removeCallbacks(hideError);
		error_tv.postDelayed(hideError, 2000);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Page tracking starts on resume and ends on pause, so the two analytics calls always come
		// in pairs.
		MobclickAgent.onPageStart("ResetActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ResetActivity");
		MobclickAgent.onPause(this);
	}

}
