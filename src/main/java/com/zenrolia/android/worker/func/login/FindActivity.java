/*
 * Runs a two-step password reset screen. A tap on the code button checks the phone number and
 * requests a verification code on a background thread. A tap on next checks the phone, the
 * six-character code and both new-password fields, then posts the reset request on another thread.
 * Both requests wrap a JSON data map in a ReqProtocol envelope, and worker threads hand all UI
 * work back through handler, whose what -1 message hides the loading view. The request builders
 * read the phone, code and password fields that findCheckNum, findNext and resetPassword fill in
 * first.
 */
package com.zenrolia.android.worker.func.login;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.zenrolia.android.worker.inf.conn.ApiUtil;
import com.zenrolia.android.worker.inf.conn.HttpResponseListener;
import com.zenrolia.android.worker.inf.conn.JsonLoader;
import com.zenrolia.android.worker.inf.conn.QueryResult;
import com.zenrolia.android.worker.inf.conn.ReqProtocol;
import com.zenrolia.android.worker.inf.conn.RespProtocol;
import com.zenrolia.android.worker.inf.conn.bodystringtransformer.RespTransformer;
import com.zenrolia.android.worker.inf.util.LogUtil;
import com.zenrolia.android.worker.inf.util.SingletonHolder;
import com.zenrolia.android.worker.inf.widget.ClearEditText;
import com.zenrolia.android.worker.inf.widget.MyCount;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * @function 重置密码
 */
public class FindActivity extends FragmentActivity implements HttpResponseListener, View.OnClickListener {

	private static final String LOADING_DLG_TAG = "loading";

	private static final String TAG = "FindActivity";

	/**
	 * Holds the latest verification-code response. The worker thread writes it and the runnable
	 * posted to handler reads it; null means the loader returned nothing.
	 */
	private RespProtocol res = null;
	private LinearLayout loading;
	private boolean isLoading = false;
	private String dataUrl;
	private Map<String, String> data;
	private LoadingDialogFragment loadingDialogFragment;
	// 手机号码
	private ClearEditText find_phonenum_cet;
	private String find_phonenum;

	private Button find_checknum;

	private String dataStr;

	private EditText find_check;
	private String find_code;
	private TextView error_tv;

	private QueryResult<Map<String, Object>> result;
	private ClearEditText reset_password;
	private ClearEditText reset_password_again;
	private String resetPassword;
	private String resetPasswordAgain;

	private boolean flag = false;

	/**
	 * The activity is constructed on the main thread, so this handler posts there, and worker
	 * threads use it to reach the views. It handles only what -1, which hides the inline loading
	 * view.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case -1: // hide loading
				if (loading.getVisibility() == View.VISIBLE) {
					loading.setVisibility(View.GONE);
				}
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, because a window feature cannot be requested once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_password);
		PushAgent.getInstance(this).onAppStart();
		// Runs after setContentView, because the findViewById lookups inside it need the inflated
		// layout.
		registerCommand();
	}

	// 点击事件
	private void registerCommand() {
		// The two reset-password fields are not bound here; resetPassword looks them up on each
		// tap of next.
		loading = (LinearLayout) findViewById(R.id.loading);
		findViewById(R.id.find_back).setOnClickListener(this);
		findViewById(R.id.find_password_next).setOnClickListener(this);
		find_phonenum_cet = (ClearEditText) findViewById(R.id.find_phonenum);
		find_check = (EditText) findViewById(R.id.find_check);
		find_checknum = (Button) findViewById(R.id.find_checknum);
		find_checknum.setOnClickListener(this);
		error_tv = (TextView) findViewById(R.id.toast_error);
	}

	@Override
	public void onClick(View v) {
		// Each handled button records an analytics event before it acts.
		switch (v.getId()) {
		case R.id.find_checknum:
			MobclickAgent.onEvent(this, "FindActivity3");
			findCheckNum();
			break;
		case R.id.find_back:
			MobclickAgent.onEvent(this, "FindActivity1");
			this.finish();
			break;
		case R.id.find_password_next:
			MobclickAgent.onEvent(this, "FindActivity2");
			findNext();
			break;
		}

	}

	// 验证码
	private void findNext() {
		// Phone and code are stored in fields because mkQueryStringMap reads them later on the
		// worker thread.
		find_phonenum = find_phonenum_cet.getText() == null ? "" : find_phonenum_cet.getText().toString();
		find_code = find_check.getText() == null ? "" : find_check.getText().toString();
		// 验证手机号码
		if (ApiUtil.checkMobilePhoneNO(find_phonenum)) {
			// 验证验证码
			if ("".equals(find_code)) {
				toastError("验证码不能为空");
				inputRequestFocus(find_check);
				return;
			}
			// Only the length is checked, so any six characters pass, such as 12ab56; five or
			// seven characters show the format error.
			if (find_code.length() == 6) {

				resetPassword();

			} else {
				toastError("验证码格式有误，请重新输入");
				inputRequestFocus(find_check);
				return;
			}

		} else {
			// The phone check has failed; an empty number gets its own message before the general
			// format error.
			if ("".equals(find_phonenum)) {
				toastError("手机号码不能为空");
				inputRequestFocus(find_phonenum_cet);
				return;
			}
			toastError("手机号码格式有误，请重新输入");
			inputRequestFocus(find_phonenum_cet);
			return;
		}

	}

	// 重置密码
	private void resetPassword() {
		// These fields are looked up again on every call and their text is kept in fields for
		// mkQueryStringMap.
		reset_password = (ClearEditText) findViewById(R.id.reset_password);
		reset_password_again = (ClearEditText) findViewById(R.id.reset_password_again);
		resetPassword = reset_password.getText() == null ? "" : reset_password.getText().toString();
		resetPasswordAgain = reset_password_again.getText() == null ? "" : reset_password_again.getText().toString();
		// 验证两次密码一致
		if ("".equals(resetPassword)) {
			toastError("新密码不能为空");
			inputRequestFocus(reset_password);
			return;
		}
		if ("".equals(resetPasswordAgain)) {
			toastError("请再次输入新密码");
			inputRequestFocus(reset_password_again);
			return;
		}
		if (ApiUtil.isLetterOrDigit(resetPassword)) {
			toastError("请输入密码（6-16位字母或数字）");
			inputRequestFocus(reset_password);
			return;
		}
		// Rejects lengths outside 6 to 16: a five-character entry fails the first clause and a
		// seventeen-character entry fails the second. Empty input has already returned above.
		if ((resetPassword.length() < 6 && resetPassword.length() > 0 || resetPassword.length() > 16)) {
			toastError("请输入密码（6-16位字母或数字）");
			inputRequestFocus(reset_password);
			return;
		}
		if ((resetPasswordAgain.length() < 6 && resetPasswordAgain.length() > 0 || resetPasswordAgain.length() > 16)) {
			toastError("请输入密码（6-16位字母或数字）");
			inputRequestFocus(reset_password_again);
			return;
		}
		// Compared only after both lengths pass; on a mismatch focus goes back to the first
		// password field.
		if (!resetPasswordAgain.equals(resetPassword)) {
			toastError("两次输入密码不一致");
			inputRequestFocus(reset_password);
			return;
		}
		// Reached only when every check above has passed.
		loadRemoteEmployers();
	}

	/**
	 * toggleSoftInput flips the keyboard's state, so it opens a hidden keyboard or may close one
	 * already shown, and then focus moves to the given field.
	 */
	public void inputRequestFocus(EditText id) {
		((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(0,
				InputMethodManager.HIDE_NOT_ALWAYS);
		id.requestFocus();
	}

	// 获取验证码
	private void findCheckNum() {
		find_phonenum = find_phonenum_cet.getText() == null ? "" : find_phonenum_cet.getText().toString();
		// The number is logged at error level before any validation.
		LogUtil.e("find_phonenum", "==============" + find_phonenum);
		if (!"".equals(find_phonenum)) {
			// 手机号码有效性验证
			if (ApiUtil.checkMobilePhoneNO(find_phonenum)) {
				getVerificationCode();
			} else {
				toastError("手机号码格式有误，请重新输入");
				inputRequestFocus(find_phonenum_cet);
			}
		} else {
			toastError("手机号码不能为空，请重新输入");
			inputRequestFocus(find_phonenum_cet);
		}
	}

	// 加载等待动画
	public void requestLoadingDialog(String title_bb, String name_bb) {
		// One fragment instance is reused across calls, and only its title is refreshed each time.
		if (loadingDialogFragment == null) {
			loadingDialogFragment = LoadingDialogFragment.newInstance(title_bb, name_bb);
		}
		loadingDialogFragment.setTitle(title_bb);
		FragmentManager fm = getSupportFragmentManager();
		Dialog dialog = loadingDialogFragment.getDialog();
		// A fragment whose dialog exists but is hidden is shown again directly. Otherwise the
		// fragment is added under LOADING_DLG_TAG if it is not already added, and any exception is
		// only logged.
		if (dialog != null && !dialog.isShowing()) {
			dialog.show();
		} else {
			try {
				if (!loadingDialogFragment.isAdded()) {
					loadingDialogFragment.show(fm, LOADING_DLG_TAG);
				}
			} catch (Exception e) {
				LogUtil.e("zenrolia", e.getMessage(), e);
			}
		}

	}

	// 获取验证码
	private void getVerificationCode() {
		// The button stays disabled while the request runs, and it is enabled again here when the
		// request does not succeed.
		find_checknum.setEnabled(false);
		// Shows the inline loading view; the what -1 message sent in the finally block hides it
		// again.
		if (loading.getVisibility() == View.GONE) {
			loading.setVisibility(View.VISIBLE);
		}
		dataUrl = "https://www.housekeeping.example/wcfayi/appdata.svc/i_g_huoquyanzhengma";
		// Runs the blocking network call off the main thread.
		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// 手机号,身份类型
					res = JsonLoader.getLoader(dataUrl, mkQueryStringMapGVC(), FindActivity.this)
							.transform(RespTransformer.getInstance());
					// The result is handled in a posted runnable because views may only be changed
					// on the main thread.
					handler.post(new Runnable() {

						@Override
						public void run() {

							if (res != null) {
								// Status 1 counts as success. Any other status shows the server's
								// message, enables the button again and returns focus to the phone
								// field.
								if (res.getStatus() != 1) {
									toastError(res.getMessage());
									find_checknum.setEnabled(true);
									inputRequestFocus(find_phonenum_cet);
								} else {
									toastError("验证码发送成功");
									// Starts MyCount with a 60000 ms total and a 1000 ms step,
									// passing it the button. The button is not enabled again on
									// this path.
									new MyCount(60000, 1000, find_checknum, FindActivity.this).start();
									String dataStr = res.getData();

									try {
										// Parses the response payload into data; a parse failure
										// is only printed and leaves data unchanged.
										data = SingletonHolder.OBJECT_MAPPER.readValue(dataStr, Map.class);
									} catch (Exception e1) {
										e1.printStackTrace();
									}
								}

							} else {
								// A null response is reported as a network problem, and the button
								// becomes usable again.
								toastError("网络异常，请检查网络");
								find_checknum.setEnabled(true);
							}
						}
					});
				} catch (IOException e) {
					LogUtil.e("IO_EXCEPTION", "loading " + dataUrl, e);
					handler.post(new Runnable() {
						@Override
						public void run() {
							toastError("网络异常，请检查网络");
							find_checknum.setEnabled(true);
						}
					});
				} finally {
					// Runs on every exit from the try, including IOException and unchecked
					// exceptions, so the loading view is always hidden.
					handler.sendEmptyMessage(-1);
				}
			}

		});
		t.start();
	}


	/**
	 * Builds the code request: a data map with the phone number and shenfenleixing set to 1,
	 * wrapped in an envelope with fixed version, sign, type, token and key, plus the device id.
	 */
	private Map<String, String> mkQueryStringMapGVC() {
		// 数据部分
		Map<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("shoujihao", find_phonenum);
		dataMap.put("shenfenleixing", 1);
		ReqProtocol reqProtocol = new ReqProtocol();
		reqProtocol.setVersion("0.1");
		reqProtocol.setSign("sign");
		reqProtocol.setDataType("json");
		reqProtocol.setToken("login_token");
		TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		String clientId = tm.getDeviceId();
		reqProtocol.setClientId(clientId);
		reqProtocol.setApiKey("apiKey");
		// A fresh random id and the current time in milliseconds are set on every call, so each
		// request carries its own id.
		reqProtocol.setReqId(UUID.randomUUID().toString());
		reqProtocol.setReqTime(new Date().getTime());
		if (dataMap != null) {
			String data = null;
			try {
				// If serialization throws, data stays null and the envelope is sent with null
				// data.
				data = SingletonHolder.OBJECT_MAPPER.writeValueAsString(dataMap);
			} catch (IOException e) {
				LogUtil.e("zenrolia", "query string data encode error", e);
			}
			reqProtocol.setData(data);
		}
		return reqProtocol.toRequestMap();
	}

	/**
	 * Sends the reset request built by mkQueryStringMap on a worker thread, using postJsonLoader
	 * where the code request uses getLoader.
	 */
	private void loadRemoteEmployers() {

		if (loading.getVisibility() == View.GONE) {
			loading.setVisibility(View.VISIBLE);
		}
		dataUrl = "https://www.housekeeping.example/wcfayi/appdata.svc/i_p_chongzhimima";
		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {

				try {
					// 接口调用部分
					final RespProtocol respProtocol = JsonLoader.postJsonLoader(dataUrl,
							mkQueryStringMap(),
							FindActivity.this).transform(RespTransformer.getInstance());
					LogUtil.e("respProtocol", "================"
							+ (respProtocol == null ? null : respProtocol.getMessage()));
					// A null response shows nothing; the only visible effect is the loading view
					// being hidden in finally.
					if (respProtocol != null) {
						// 调用成功
						if (respProtocol.getStatus() == 1) {
							// On success, opens LoginActivity, shows the server's message and
							// finishes, so the back button does not return to this screen.
							handler.post(new Runnable() {
								@Override
								public void run() {

									Intent intent = new Intent(FindActivity.this, LoginActivity.class);

									startActivity(intent);
									Toast.makeText(FindActivity.this, respProtocol.getMessage(), Toast.LENGTH_SHORT)
											.show();
									finish();
								}
							});
						} else {
							// 调用失败
							handler.post(new Runnable() {
								@Override
								public void run() {
									// A non-success status shows the server's message, and the
									// entered fields stay as they are for another try.
									toastError(respProtocol.getMessage());

								}
							});
						}

					}

				} catch (IOException e) {
					LogUtil.e("IO_EXCEPTION", "loading " + dataUrl, e);
					handler.post(new Runnable() {
						@Override
						public void run() {
							toastError("网络异常，请检查网络");

						}
					});
				} finally {
					handler.sendEmptyMessage(-1);
				}
			}

		});
		t.start();
	}

	/*
	 * 拼接请求报文
	 */

	private Map<String, String> mkQueryStringMap() {
		// 数据部分
		Map<String, Object> dataMap = new HashMap<String, Object>();
		// The three values are the ones captured by findNext and resetPassword just before this
		// request started.
		dataMap.put("shoujihao", find_phonenum);
		dataMap.put("xinmima", resetPassword);
		dataMap.put("yanzhengma", find_code);
		ReqProtocol reqProtocol = new ReqProtocol();
		reqProtocol.setVersion("0.1");
		reqProtocol.setSign("sign");
		reqProtocol.setDataType("json");
		reqProtocol.setToken("login_token");
		TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		String clientId = tm.getDeviceId();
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
		return reqProtocol.toRequestMap();
	}

	/**
	 * Does nothing if the loading fragment was never created; an exception from dismiss is only
	 * logged.
	 */
	public void dismissLoading() {
		if (loadingDialogFragment != null) {
			try {
				loadingDialogFragment.dismiss();
			} catch (Exception e) {
				LogUtil.e("zenrolia", e.getMessage(), e);
			}
		}
	}

	@Override
	public void onStatus(int statusCode, String streamBody) {
		// The status and body are logged only when debug logging is on.
		if (LogUtil.isDebug) {
			LogUtil.e("zenrolia", statusCode + "/" + streamBody);
		}
	}

	/**
	 * A single instance is kept so that toastError can cancel a pending hide before it schedules a
	 * new one.
	 */
	private final Runnable hideError = new Runnable() {
		@Override
		public void run() {
			error_tv.setVisibility(View.GONE);
		}
	};

	// 提示框
	public void toastError(String errorStr) {
		error_tv.setText(errorStr);
		error_tv.setVisibility(View.VISIBLE);
		// Cancelling first keeps each new message visible for the full 2000 ms. For example,
		// messages at 0 ms and 1500 ms disappear at 3500 ms, not at 2000 ms.
		error_tv.removeCallbacks(hideError);
		error_tv.postDelayed(hideError, 2000);
	}

	protected void onResume() {
		super.onResume();
		// Page and session tracking begin here and are paired with the calls in onPause.
		MobclickAgent.onPageStart("FindActivity"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("FindActivity");
		MobclickAgent.onPause(this);
	}

}
