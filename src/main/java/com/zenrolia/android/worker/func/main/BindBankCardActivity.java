/*
 * Adds a bank card for the signed-in user. On start it fetches the card types into a spinner. The
 * code button checks the phone number and requests a verification code. The done button checks the
 * card number, name, phone and code before posting them. Each network call runs on a new
 * background thread and returns to the main thread through handler, either as posted runnables or
 * as message codes 0, 2 and -1. Steps share state through fields: findNext and findCheckNum store
 * the input strings that the request builders later read on the worker thread, the spinner
 * listener sets type, and toastError shows every user-facing error in one self-hiding text view.
 */
package com.zenrolia.android.worker.func.main;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrolia.android.worker.R;
import com.zenrolia.android.worker.func.common.LoadingDialogFragment;
import com.zenrolia.android.worker.func.main.adapter.MySpinnerAdapter;
import com.zenrolia.android.worker.inf.app.Baomu51Application;
import com.zenrolia.android.worker.inf.conn.ApiUtil;
import com.zenrolia.android.worker.inf.conn.HttpResponseListener;
import com.zenrolia.android.worker.inf.conn.JsonLoader;
import com.zenrolia.android.worker.inf.conn.QueryResult;
import com.zenrolia.android.worker.inf.conn.ReqProtocol;
import com.zenrolia.android.worker.inf.conn.RespProtocol;
import com.zenrolia.android.worker.inf.conn.bodystringtransformer.OrdersQueryResultTransformer;
import com.zenrolia.android.worker.inf.conn.bodystringtransformer.RespTransformer;
import com.zenrolia.android.worker.inf.util.IsConnectNetWork;
import com.zenrolia.android.worker.inf.util.LogUtil;
import com.zenrolia.android.worker.inf.util.SingletonHolder;
import com.zenrolia.android.worker.inf.widget.ClearEditText;
import com.zenrolia.android.worker.inf.widget.MyCount;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 描述：添加银行卡
 */
public class BindBankCardActivity extends FragmentActivity implements
		HttpResponseListener, View.OnClickListener {
	private static final String TAG = "FindActivity";
	private static final String LOADING_DLG_TAG = "loading";

	private String dataStr;
	private String dataUrl;
	/**
	 * Filled from the JSON data of a successful verification-code response; it keeps its earlier
	 * value if parsing fails.
	 */
	private Map<String, String> data;
	/**
	 * Written by the verification-code worker thread and read by the runnable that thread posts to
	 * the main thread.
	 */
	private RespProtocol res;
	
	private QueryResult<Map<String, Object>> result;
	/**
	 * Written by the loadType worker thread before it sends message 2, and that message is when
	 * the handler reads it.
	 */
	private QueryResult<Map<String, Object>> resultT;
	private ClearEditText name;
	private ClearEditText phone;
	private ClearEditText card;
	private EditText check;
	private String bank_name;
	private String bank_card;
	private LinearLayout loading;
	private EditText find_check;
	private String find_phonenum;
	private Button find_checknum;
	private String find_code;
	private TextView title;
	private TextView error_tv;
	/**
	 * Display texts collected by setTypeList in server order; the spinner array m_type is copied
	 * from this list.
	 */
	public List<String> type_list = new ArrayList<String>();
	private Spinner re_type;
	private String[] m_type;
	/**
	 * Display text of the spinner's current item, sent as the KAIHUHANG field when the card is
	 * added; it stays null until a selection is reported.
	 */
	private String type;
	private MySpinnerAdapter adapter_type;
	/**
	 * Maps each DISPLAY text to its RETURNED text and is rebuilt on every setTypeList call.
	 */
	private HashMap<String, String> mapType;
	
	/**
	 * Created with the activity on the main thread, so every message and posted runnable runs
	 * there and may touch views. Code 0 means no types were loaded, 2 means types are ready in
	 * resultT, and -1 means a request thread finished.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				loading.setVisibility(View.GONE);
				// loadType sends 0 without an obj, so in that path the fallback text is what
				// appears.
				toastError(msg.obj != null ? msg.obj + "" : "暂无银行卡类型");
				break;
			case 2:
				// type_list must be filled before it is copied into m_type. The listener gets the
				// same array the adapter shows, so spinner positions line up with the strings.
				setTypeList(resultT);

				m_type = new String[type_list.size()];
				for (int i = 0; i < type_list.size(); i++) {
					m_type[i] = type_list.get(i);
				}

				adapter_type = new MySpinnerAdapter(BindBankCardActivity.this,
						R.layout.bank_spinner_row, R.id.spinner_text, m_type);

				re_type.setAdapter(adapter_type);

				re_type.setOnItemSelectedListener(new SpinnerSelectedListener(
						re_type, m_type));
				loading.setVisibility(View.GONE);
				break;
			// Sent from the finally blocks of both request threads, so it arrives after success,
			// failure and I/O errors alike. It is queued behind any runnable that thread posted
			// first, so the result is shown before the button is enabled again.
			case -1:
				if (loading.getVisibility() == View.VISIBLE) {
					loading.setVisibility(View.GONE);
				}
				find_checknum.setEnabled(true);
				
				break;

			}
		}
	};
	
	class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {
		private Spinner spi;
		private String[] m;
		private int flag;

		public SpinnerSelectedListener(Spinner spi, String[] m) {
			this.spi = spi;
			this.m = m;
		}

		public SpinnerSelectedListener(Spinner spi, String[] m, int flag) {
			this.spi = spi;
			this.m = m;
			this.flag = flag;
		}

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			// position indexes the same array the adapter was built from; for example, position 1
			// of {A, B} stores B.
			type = this.m[position];
			spi.setSelection(position);

			LogUtil.e("TAG", "type==========" + type);

		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			LogUtil.e("TAG", "=========onNothingSelected");
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, because window features cannot be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_bank_card);
		PushAgent mPushAgent = PushAgent.getInstance(this);
        mPushAgent.onAppStart();
		registerCommand();
	}

	/**
	 * Binds the views first, because the replies that loadType triggers in the handler use re_type
	 * and loading.
	 */
	private void registerCommand() {
		findViewById(R.id.back).setOnClickListener(this);
		re_type = (Spinner) findViewById(R.id.re_type);
		title = (TextView) findViewById(R.id.title);
		title.setText("添加银行卡");
		loading = (LinearLayout) findViewById(R.id.loading);
		findViewById(R.id.done).setOnClickListener(this);
		find_checknum = (Button) findViewById(R.id.find_checknum);
		find_checknum.setOnClickListener(this);
		
		phone = (ClearEditText) findViewById(R.id.phone);
		card = (ClearEditText) findViewById(R.id.card);
		name = (ClearEditText) findViewById(R.id.name);
		check = (EditText) findViewById(R.id.check);
		
		error_tv = (TextView) findViewById(R.id.toast_error);
		loadType();
	}

	/**
	 * Both request buttons check connectivity before doing anything; without a network only a
	 * toast appears.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			MobclickAgent.onEvent(this, "FindActivity1");
			this.finish();
			break;
		case R.id.find_checknum:
			MobclickAgent.onEvent(this, "FindActivity3");
			if(IsConnectNetWork.network(BindBankCardActivity.this)){
				findCheckNum();
			}else{
				Toast.makeText(BindBankCardActivity.this, "网络异常！请检查网络...", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.done:
			MobclickAgent.onEvent(this, "FindActivity2");
			if(IsConnectNetWork.network(BindBankCardActivity.this)){
				findNext();
			}else{
				Toast.makeText(BindBankCardActivity.this, "网络异常！请检查网络...", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}
	
	/**
	 * Appends one entry per row to type_list and rebuilds mapType. Each value is joined with an
	 * empty string, so a missing field becomes the four-letter text null; for example, a row with
	 * DISPLAY X and no RETURNED maps X to "null".
	 */
	public void setTypeList(QueryResult<Map<String, Object>> result) {
		List<Map<String, Object>> list = result.getDataInfo();

		if (mapType == null) {
			mapType = new HashMap<String, String>();
		} else {
			mapType.clear();
		}

		for (int i = 0; i < list.size(); i++) {

			type_list.add(list.get(i).get("DISPLAY") + "");
			mapType.put(list.get(i).get("DISPLAY") + "",
					list.get(i).get("RETURNED") + "");
		}
	}

	/**
	 * Method:findNext
	 * Description:按钮done的点击事件——判断该页各输入框输入情况，添加银行卡
	 */
	private void findNext() {
		
		// Kept in fields rather than locals because mkQueryStringMap reads them later on the
		// worker thread.
		bank_name = name.getText() == null ? "" : name.getText().toString();
		bank_card = card.getText() == null ? "" : card.getText().toString();
		find_phonenum = phone.getText() == null ? "" : phone.getText().toString();
		find_code = check.getText() == null ? "" : check.getText().toString();

		// Checks stop at the first failure, which gets a message and focus, in this order: card
		// length 16 to 19, name, phone via ApiUtil.checkMobilePhoneNO, then a code of exactly 6
		// characters. A 15-digit card gets the format message, while an empty card gets the empty
		// message.
		if (bank_card.length() < 16 || bank_card.length() > 19) {
			if (bank_card.length() == 0){
				toastError("银行卡号不能为空");
				inputRequestFocus(card);
			}else {
				toastError("银行卡号格式有误，请重新输入");
				inputRequestFocus(card);
			}
		} else {
			if (bank_name.length() == 0){
				toastError("姓名不能为空");
				inputRequestFocus(name);
			}else {
				if (ApiUtil.checkMobilePhoneNO(find_phonenum)) {
					if ("".equals(find_code)) {
						toastError("验证码不能为空");
						inputRequestFocus(check);
					} else {
						if (find_code.length() == 6) {
							resetPassword();
						} else {
							toastError("验证码格式有误，请重新输入");
							inputRequestFocus(check);
						}
					}
				} else {
					if ("".equals(find_phonenum)){
						toastError("手机号码不能为空");
						inputRequestFocus(phone);
					}else {
						toastError("手机号码格式有误，请重新输入");
						inputRequestFocus(phone);
					}
				}
			}
		}
	}


	/**
	 * Only hands off to loadRemoteEmployers, which posts the fields findNext just stored.
	 */
	private void resetPassword() {
		loadRemoteEmployers();
	}
	
	/**
	 * Moves focus to the given field, then shows the soft keyboard for it.
	 */
	public void inputRequestFocus(EditText id){
		id.requestFocus();
		((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(id,
				InputMethodManager.SHOW_IMPLICIT);
	}

	/**
	 * Method:findCheckNum
	 * Description:获取验证码前检查手机号码
	 */
	private void findCheckNum() {
	
		// Only the phone number is checked here; an empty field and a bad format get different
		// messages.
		find_phonenum = phone.getText() == null ? "" : phone.getText()
				.toString();
		LogUtil.e("find_phonenum", "==============" + find_phonenum);
		if ("".equals(find_phonenum)) {
			toastError("手机号码不能为空，请重新输入");
			inputRequestFocus(phone);
		} else {
			if (ApiUtil.checkMobilePhoneNO(find_phonenum)) {
				getVerificationCode();
			} else {
				toastError("手机号码格式有误，请重新输入");
				inputRequestFocus(phone);
			}
		}
	}

	/**
	 * A single fragment is shared by requestLoadingDialog and dismissLoading.
	 */
	private LoadingDialogFragment loadingDialogFragment;

	/**
	 * If the fragment's dialog exists but is hidden, it is shown again; otherwise the fragment is
	 * added under LOADING_DLG_TAG unless it is already added. The tip is used only when the
	 * fragment is first created, and errors while showing are logged, not rethrown.
	 */
	public void requestLoadingDialog(String title, String tip) {
		if (this.loadingDialogFragment == null) {
			this.loadingDialogFragment = LoadingDialogFragment.newInstance(
					title, tip);
		}
		this.loadingDialogFragment.setTitle(title);

		FragmentManager mFragmentManager = this.getSupportFragmentManager();
		
		Dialog dialog = this.loadingDialogFragment.getDialog();
		if (dialog != null && !dialog.isShowing()) {
			dialog.show();
		} else {
			try {
				if (!this.loadingDialogFragment.isAdded()) {
					this.loadingDialogFragment.show(mFragmentManager,
							LOADING_DLG_TAG);
				}
			} catch (Exception e) {
				LogUtil.e("homecare", e.getMessage(), e);
			}
		}
	}

	/**
	 * Method:getVerificationCode
	 * Description:获取验证码
	 */
	private void getVerificationCode() {
		// The button stays disabled until message -1 arrives from the worker's finally block.
		find_checknum.setEnabled(false);
		if (loading.getVisibility() == View.GONE) {
			loading.setVisibility(View.VISIBLE);
		}
		
		dataUrl = "https://api.homecare.example/wcfayi/appdata.svc/i_g_huoquyanzhengma";
		final String url = dataUrl;
		Thread thread = new Thread(new Runnable() {
			@SuppressWarnings("unchecked")
			@Override
			public void run() {
				try {
					res = JsonLoader
							.getLoader(url, mkQueryStringMapGVC(),
									BindBankCardActivity.this)
							.transform(RespTransformer.getInstance());
					// The response is handled on the main thread because it shows messages and
					// starts the countdown on the button.
					handler.post(new Runnable() {
						public void run() {
							if (res != null) {
								if (res.getStatus() == 1) {
									toastError("验证码发送成功"); 
									// Started only after the server reports status 1, and it is
									// given the button.
									MyCount mc = new MyCount(60000, 1000,
											find_checknum, BindBankCardActivity.this);
									mc.start();
									String dataStr = res.getData();
									LogUtil.e("dataStr",
											"====================received");

									// 取得数据
									try {
										// A parse failure is only printed; the success message has
										// already been shown by then.
										data = (Map<String, String>) SingletonHolder.OBJECT_MAPPER
												.readValue(dataStr, Map.class);
										LogUtil.e(
												"yanzhengma",
												"==============received");
									} catch (Exception e) {
										e.printStackTrace();
									}
								} else {
									toastError(res.getMessage());
									inputRequestFocus(phone);

								}

							} else {
								toastError("网络异常，请检查网络");
							}

						}
					});
				} catch (IOException e) {
					// An I/O failure is only logged here and the user sees no message, though the
					// finally block still hides loading and enables the button.
					LogUtil.e("IO_EXCEPTION", "loading "
							+ dataUrl, e);
				}finally{
					handler.sendEmptyMessage(-1);
				}

			}

		});
		thread.start();
	}

	/**
	 * Puts the phone number and a fixed 1 into a JSON data string and wraps it in a ReqProtocol
	 * envelope with a new UUID and the current time in milliseconds, then flattens it with
	 * toRequestMap. It runs on the worker thread, so findCheckNum must have set find_phonenum
	 * first.
	 */
	private Map<String, String> mkQueryStringMapGVC() {
		Map<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("shoujihao", find_phonenum);
		dataMap.put("shenfenleixing", 1);

		ReqProtocol reqProtocol = new ReqProtocol();
		reqProtocol.setVersion("0.1");
		reqProtocol.setSign("sign");
		reqProtocol.setDataType("json");
		reqProtocol.setToken("login_token");
		TelephonyManager tm = (TelephonyManager) BindBankCardActivity.this
				.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceid = tm.getDeviceId();
		reqProtocol.setClientId(deviceid);
		reqProtocol.setApiKey("apiKey");

		reqProtocol.setReqId(UUID.randomUUID().toString());
		reqProtocol.setReqTime((new Date()).getTime());
		if (dataMap != null) {
			String data = null;
			try {
				// If serialization fails, data stays null and is still set on the envelope.
				data = SingletonHolder.OBJECT_MAPPER
						.writeValueAsString(dataMap);
			} catch (IOException e) {
				LogUtil.e("homecare", "query string data encode error", e);
			}

			reqProtocol.setData(data);
		}

		return reqProtocol.toRequestMap();
	}

	/**
	 * Posts the card data on a worker thread. Status 1 shows the server message as a toast and
	 * closes the activity, any other status shows it through toastError, and a null response shows
	 * nothing.
	 */
	private void loadRemoteEmployers() {
		if (loading.getVisibility() == View.GONE) {
			loading.setVisibility(View.VISIBLE);
		}
		dataUrl = "https://api.homecare.example/wcfayi/appdata.svc/i_p_tianjiagongzika";
		final String url = dataUrl;
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final RespProtocol respProtocol = JsonLoader
							.postJsonLoader(url, mkQueryStringMap(),
									BindBankCardActivity.this).transform(
									RespTransformer.getInstance());
					if (respProtocol != null) {
						if (respProtocol.getStatus() == 1) {
							handler.post(new Runnable() {

								@Override
								public void run() {
									Toast.makeText(BindBankCardActivity.this, respProtocol.getMessage(), Toast.LENGTH_SHORT).show();
									finish();
								}
							});
							
						} else {
							handler.post(new Runnable() {

								@Override
								public void run() {
									toastError(respProtocol.getMessage());
								}
							});
						}
					}
				} catch (IOException e) {
					LogUtil.e("IO_EXCEPTION",
							"loading " + dataUrl, e);
					// Unlike the code request, an I/O failure here does tell the user.
					handler.post(new Runnable() {

						@Override
						public void run() {
							toastError("网络异常，请检查网络");
						}
					});
				}finally{
					handler.sendEmptyMessage(-1);
				}

			}
		});
		thread.start();
	}

	/**
	 * Uses the same envelope as mkQueryStringMapGVC, but the data carries the session user's id,
	 * every field findNext stored, and type from the spinner.
	 */
	private Map<String, String> mkQueryStringMap() {
		Map<String, Object> dataMap = new HashMap<String, Object>();
		// getUser() is dereferenced, so this needs a session that holds a user.
		dataMap.put("BAOMU_ID",
				Baomu51Application.getInstance().getSession().getUser().getId());
		dataMap.put("SHOUJIHAO", find_phonenum);
		dataMap.put("XINGMING", bank_name);
		dataMap.put("KAIHUHANG", type);
		dataMap.put("YINHANGKAHAOMA", bank_card);
		dataMap.put("YANZHENGMA", find_code);
		dataMap.put("LAIYUAN", "家政助手安卓");

		ReqProtocol reqProtocol = new ReqProtocol();
		reqProtocol.setVersion("0.1"); // 接口版本
		reqProtocol.setSign("sign"); // 请求签名
		reqProtocol.setDataType("json"); // 数据体类型
		reqProtocol.setToken("login_token"); // 用户登录token
		TelephonyManager tm = (TelephonyManager) BindBankCardActivity.this
				.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceid = tm.getDeviceId();
		reqProtocol.setClientId(deviceid);
		reqProtocol.setApiKey("apiKey"); // 客户应用申请的api key

		reqProtocol.setReqId(UUID.randomUUID().toString()); // 请求序号 uuid
		reqProtocol.setReqTime((new Date()).getTime());
		if (dataMap != null) {
			String data = null;
			try {
				data = SingletonHolder.OBJECT_MAPPER
						.writeValueAsString(dataMap);
			} catch (IOException e) {
				LogUtil.e("homecare", "query string data encode error", e);
			}

			reqProtocol.setData(data);
		}

		return reqProtocol.toRequestMap();
	}

	/**
	 * Builds the envelope with an empty data object, which serializes as {}, for the card-type
	 * request.
	 */
	private Map<String, String> mkQueryStringMap1() {
		Map<String, Object> dataMap = new HashMap<String, Object>();
		ReqProtocol reqProtocol = new ReqProtocol();
		reqProtocol.setVersion("0.1"); // 接口版本
		reqProtocol.setSign("sign"); // 请求签名
		reqProtocol.setDataType("json"); // 数据体类型
		reqProtocol.setToken("login_token"); // 用户登录token
		TelephonyManager tm = (TelephonyManager) BindBankCardActivity.this
				.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceid = tm.getDeviceId();
		reqProtocol.setClientId(deviceid);
		reqProtocol.setApiKey("apiKey"); // 客户应用申请的api key

		reqProtocol.setReqId(UUID.randomUUID().toString()); // 请求序号 uuid
		reqProtocol.setReqTime((new Date()).getTime());
		if (dataMap != null) {
			String data = null;
			try {
				data = SingletonHolder.OBJECT_MAPPER
						.writeValueAsString(dataMap);
			} catch (IOException e) {
				LogUtil.e("homecare", "query string data encode error", e);
			}

			reqProtocol.setData(data);
		}

		return reqProtocol.toRequestMap();
	}

	/**
	 * Closes the shared dialog if it was ever created; errors from dismissing are logged only.
	 */
	public void dismissLoading() {
		if (this.loadingDialogFragment != null) {
			try {
				this.loadingDialogFragment.dismiss();
			} catch (Exception e) {
				LogUtil.e("homecare", e.getMessage(), e);
			}
		}
	}
	/**
	 * On a worker thread, a non-empty type list sends 2 and an empty or null list sends 0. An I/O
	 * error shows the network message and sends no code, so the loading view is left as it is.
	 */
	private void loadType() {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					resultT = JsonLoader.getLoader(
							"https://api.homecare.example/wcfayi/appdata.svc/i_g_yinhangkaleixing",
							mkQueryStringMap1(), BindBankCardActivity.this)
							.transform(OrdersQueryResultTransformer.getInstance());
					if (resultT.getDataInfo() != null
							&& !resultT.getDataInfo().isEmpty()) {
						handler.sendEmptyMessage(2);
					} else {
						handler.sendEmptyMessage(0);
					}
				} catch (IOException e) {
					LogUtil.e("IO_EXCEPTION",
							"loading " + dataUrl, e);
					handler.post(new Runnable() {

						@Override
						public void run() {
							toastError("网络异常，请检查网络");
						}
					});

				}
			}

		});
		thread.start();
	}
	
	@Override
	public void onStatus(int statusCode, String body) {
		if (LogUtil.isDebug) {
			LogUtil.e("homecare", statusCode + "/" + body);
		}
	}
	
	
	/**
	 * Kept as one instance so toastError can cancel a pending hide with removeCallbacks.
	 */
	private final Runnable hideError = new Runnable() {
		@Override
		public void run() {
			error_tv.setVisibility(View.GONE);
		}
	};

	/**
	 * Must run on the main thread, because it touches a view. Each call restarts the 2000 ms hide.
	 */
	public void toastError(String message) {
		error_tv.setText(message);
		error_tv.setVisibility(View.VISIBLE);
		// For example, a second message shown 1500 ms after the first stays the full 2000 ms
		// instead of vanishing after 500.
		error_tv.removeCallbacks(hideError);
		error_tv.postDelayed(hideError, 2000);

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Page start and session resume are reported together and paired with the end calls in
		// onPause.
		MobclickAgent.onPageStart("FindActivity"); //统计页面
	    MobclickAgent.onResume(this);          //统计时长
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("FindActivity"); // 保存页面数据到缓存。
	    MobclickAgent.onPause(this);
	}
}
