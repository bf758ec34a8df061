/*
 * Dialog for activating a recharge card. The user types a card number and taps the update button,
 * which checks its length, shows an inline loading view and posts the number on a background
 * thread. The reply is handled through the caller's Handler, which gets message 6 after a
 * successful activation. Any exception instead hides the loading view through the view's own post
 * and shows a retry toast. The context must implement HttpResponseListener for the request, and
 * requestLoadingDialog also needs it to be a FragmentActivity.
 */
package com.zenrolia.android.worker.inf.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrolia.android.worker.R;
import com.zenrolia.android.worker.func.common.LoadingDialogFragment;
import com.zenrolia.android.worker.func.main.fragments.MoreFragment;
import com.zenrolia.android.worker.inf.app.Baomu51Application;
import com.zenrolia.android.worker.inf.conn.HttpResponseListener;
import com.zenrolia.android.worker.inf.conn.JsonLoader;
import com.zenrolia.android.worker.inf.conn.ReqProtocol;
import com.zenrolia.android.worker.inf.conn.RespProtocol;
import com.zenrolia.android.worker.inf.conn.bodystringtransformer.RespTransformer;
import com.zenrolia.android.worker.inf.data.Session;
import com.zenrolia.android.worker.inf.util.LogUtil;
import com.zenrolia.android.worker.inf.util.SingletonHolder;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class RechargeCardDialog extends Dialog implements View.OnClickListener {
	private static final String LOADING_DLG_TAG = "loading";
	private LinearLayout loading;
	private ClearEditText rechargeCard;
	private Context context;
	private String isUpdate;
	private String content;
	private String downloadUrl;
	@SuppressWarnings("unused")
	private Baomu51Application app;
	private TextView notUpdate, update_tv;
	private String isUpdates = "是";
	private Handler handler;
	private MoreFragment mMoreFragment;
	private LoadingDialogFragment loadingDialogFragment;

	public RechargeCardDialog(Context context) {
		super(context, R.style.CustomDialog);
		this.context = context;
	}

	/**
	 * The Handler passed here runs the reply callback and receives message 6; postRC relies on it
	 * being set.
	 */
	public RechargeCardDialog(Context context, Handler handle) {
		super(context, R.style.CustomDialog);
		this.context = context;
		this.handler = handle;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recharge_card_dialog);
		loading = (LinearLayout) findViewById(R.id.loading);
		rechargeCard = (ClearEditText) findViewById(R.id.rechargeCard);
		update_tv = (TextView) findViewById(R.id.update_tv);
		// Both buttons route to onClick, which tells them apart by view id.
		findViewById(R.id.notUpdate).setOnClickListener(this);
		findViewById(R.id.update).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.notUpdate:
			dismiss();
			break;
		case R.id.update:
			// More than 7 characters sends the request, so an 8-character number passes. Empty
			// input and input of 1 to 7 characters each get their own toast and send nothing.
			if (rechargeCard.getText().length() > 7) {
				// The loading view is shown here and hidden in the callback posted after a
				// response or a request error.
				loading.setVisibility(View.VISIBLE);
				postRC();
			} else if (rechargeCard.getText().length() == 0) {
				Toast.makeText(context, "请输入充值卡号", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(context, "充值卡格式不对，请重新输入", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}

	}

	public void requestLoadingDialog(String title, String tip) {
		// The fragment is created once and reused; later calls only change its title.
		if (loadingDialogFragment == null) {
			loadingDialogFragment = LoadingDialogFragment.newInstance(title, tip);
		}
		loadingDialogFragment.setTitle(title);
		FragmentManager fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();

		Dialog dialog = loadingDialogFragment.getDialog();
		// An existing hidden dialog is shown again directly. The fragment goes through the manager
		// both when it has no dialog yet and when its dialog is already showing, and any exception
		// is logged.
		if (dialog != null && !dialog.isShowing()) {
			dialog.show();
		} else {
			try {
				loadingDialogFragment.show(fragmentManager, LOADING_DLG_TAG);
			} catch (Exception e) {
				LogUtil.e("zenrolia", e.getMessage(), e);
			}
		}
	}

	public void dismissLoading() {
		// Does nothing if requestLoadingDialog never ran; dismiss failures are logged, not thrown.
		if (loadingDialogFragment != null) {
			try {
				loadingDialogFragment.dismiss();
			} catch (Exception e) {
				LogUtil.e("zenrolia", e.getMessage(), e);
			}
		}
	}

	private void postRC() {
		Thread helpThread = new Thread(new Runnable() {
			public void run() {
				try {
					Session session = Baomu51Application.getInstance().getSession();
					Map<String, Object> dataMap = new HashMap<String, Object>();
					// A profile without a number is sent as "0". session and its user must not be
					// null, or the thread logs the exception and hides the loading view.
					dataMap.put("baomu_id", session.getUser().getProfile().getBh() == null ? "0" : session.getUser().getProfile().getBh());
					// kami is the card number exactly as typed, with no trimming.
					dataMap.put("kami", rechargeCard.getText().toString());
					String url = "https://api.service-host.example/wcfayi/appdata.svc/i_p_chuzhikajihuo";
					// The POST runs synchronously on this worker thread and the body is parsed
					// with RespTransformer. context is cast to HttpResponseListener, so a context
					// of another type throws and ends up in the catch block.
					final RespProtocol respProtocol = JsonLoader.postJsonLoader(url, mkReqProtocol(dataMap),
							(HttpResponseListener) context).transform(RespTransformer.getInstance());
					// Going through handler puts the toasts, the dismiss and the visibility change
					// on the handler's thread.
					handler.post(new Runnable() {
						public void run() {
							// Status 1 means success: the server message is shown, the dialog
							// closes and message 6 notifies the owner. Any other status shows the
							// message and keeps the dialog open. The loading view is hidden in
							// both cases.
							if (respProtocol.getStatus() == 1) {
								Toast.makeText(context, respProtocol.getMessage(), Toast.LENGTH_SHORT).show();
								dismiss();
								handler.sendEmptyMessage(6);
							} else
								Toast.makeText(context, respProtocol.getMessage(), Toast.LENGTH_SHORT).show();
							loading.setVisibility(View.GONE);
						}
					});
				} catch (Exception ex) {
					LogUtil.e("zenrolia", ex.getMessage(), ex);
					// Posting to the loading view runs the cleanup on the UI thread without
					// depending on handler.
					loading.post(new Runnable() {
						public void run() {
							loading.setVisibility(View.GONE);
							Toast.makeText(context, "激活失败，请重试", Toast.LENGTH_SHORT).show();
						}
					});
				}

			}
		});
		helpThread.start();
	}

	private ReqProtocol mkReqProtocol(Map<String, Object> dataMap) {
		// Builds the same envelope as the notice request: fixed version, sign, data type, token
		// and api key, plus the device id, a random request id and the current time filled in per
		// call.
		ReqProtocol reqProtocol = new ReqProtocol();

		reqProtocol.setVersion("0.1");
		reqProtocol.setSign("sign");
		reqProtocol.setDataType("json");
		reqProtocol.setToken("login_token");

		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

		// 返回唯一的用户ID;就是这部手机的IMEI号(具体需要权限：READ_PHONE_STATE)
		String clientId = telephonyManager.getDeviceId();
		reqProtocol.setClientId(clientId);
		reqProtocol.setApiKey("apiKey");

		reqProtocol.setReqId(UUID.randomUUID().toString());
		reqProtocol.setReqTime(new Date().getTime());

		if (dataMap != null) {
			String data = null;
			try {
				// A serialization failure leaves data null, and it is still set on the request.
				data = SingletonHolder.OBJECT_MAPPER.writeValueAsString(dataMap);
			} catch (IOException e) {
				LogUtil.e("zenrolia", "query string data encode error", e);
			}
			reqProtocol.setData(data);
		}
		return reqProtocol;
	}
}
