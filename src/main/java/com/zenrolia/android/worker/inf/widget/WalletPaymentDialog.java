/*
 * A dialog where the user types a card code and submits it. Submitting shows an inline loading
 * strip and starts a background thread that posts the code and the user's number to a remote
 * endpoint. The thread then runs the result on the handler's thread: a toast with the server
 * message, then dismissal plus message 6 when the status is 1. Submitting needs the handler from
 * the two-argument constructor. The context must implement HttpResponseListener, and must be a
 * FragmentActivity for the loading-fragment methods.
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

public class WalletPaymentDialog extends Dialog implements
		View.OnClickListener {
	/**
	 * Tag under which the loading fragment is added to the fragment manager.
	 */
	private static final String LOADING_DLG_TAG = "loading";
	private LoadingDialogFragment loadingDialogFragment;
	private LinearLayout loading;
	private ClearEditText rechargeCard;
	private Context context;
	private TextView notUpdate, update_tv;
	private String isUpdates = "是";
	private MoreFragment mMoreFragment;
	private Baomu51Application app;
	private String isUpdate;
	private String downloadUrl, content;
	/**
	 * Receives message codes 1 and 6 and runs the result callbacks; since those touch views and
	 * show toasts, it must be bound to the main thread.
	 */
	private Handler handler;
	public WalletPaymentDialog(Context context) {
		super(context, R.style.CustomDialog);
		this.context = context;
	}

	public WalletPaymentDialog(Context context, Handler handler) {
		super(context, R.style.CustomDialog);
		this.context = context;
		this.handler = handler;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wallet_payment_dialog);
		loading = (LinearLayout) findViewById(R.id.loading);
		rechargeCard = (ClearEditText) findViewById(R.id.rechargeCard);
		update_tv = (TextView) findViewById (R.id.update_tv);
		findViewById(R.id.notUpdate).setOnClickListener(WalletPaymentDialog.this);
		findViewById(R.id.update).setOnClickListener(WalletPaymentDialog.this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.notUpdate:
				WalletPaymentDialog.this.dismiss();
				break;
			case R.id.update:
				loading.setVisibility(View.VISIBLE);
				// postRC only starts a thread and returns at once, so message 1 is sent before the
				// request has finished.
				postRC();
				handler.sendEmptyMessage(1);
				break;
		}
	}

	/**
	 * The fragment is created once and then reused with an updated title. If it already has a
	 * dialog that is hidden, that dialog is shown again; otherwise the fragment is shown through
	 * the manager. Any exception from show is logged, not thrown.
	 */
	public void requestLoadingDialog(String title, String tip) {
		if (loadingDialogFragment == null) {
			loadingDialogFragment = LoadingDialogFragment.newInstance(title,
					tip);
		}
		loadingDialogFragment.setTitle(title);

		FragmentManager fm = ((FragmentActivity) context)
				.getSupportFragmentManager();
		Dialog dlg = loadingDialogFragment.getDialog();
		if (dlg != null && !dlg.isShowing()) {
			dlg.show();
		} else {
			try {
				loadingDialogFragment.show(fm, LOADING_DLG_TAG);
			} catch (Exception e) {
				LogUtil.e("zenrolia", e.getMessage(), e);
			}
		}
	}

	/**
	 * Does nothing if the loading fragment was never created; dismiss errors are logged.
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
	/**
	 * The request runs on a new thread because Android disallows network calls on the main thread;
	 * results are handed back through handler.post.
	 */
	private void postRC() {
		Thread helpThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Session session = Baomu51Application.getInstance()
							.getSession();
					Map<String, Object> paramsMap = new HashMap<String, Object>();
					// A profile with no number is sent as "0". A missing session, user or profile
					// throws here and ends in the generic error toast below.
					paramsMap
							.put("baomu_id",
									session.getUser().getProfile().getBh() == null ? "0"
											: session.getUser().getProfile()
											.getBh());
					paramsMap.put("kami", rechargeCard.getText().toString());
					String api_URL = "https://service.example/wcfayi/appdata.svc/i_p_chuzhikajihuo";
					// Sends the request synchronously on this thread and converts the response
					// body into a RespProtocol.
					final RespProtocol respProtocol = JsonLoader.postJsonLoader(
							api_URL, mkReqProtocol(paramsMap),
							(HttpResponseListener) context).transform(
							RespTransformer.getInstance());
					handler.post(new Runnable() {
						@Override
						public void run() {
							// Status 1 is treated as success; any other status only shows the
							// server message and leaves the dialog open.
							if (respProtocol.getStatus() == 1) {
								Toast.makeText(context,
										respProtocol.getMessage(),
										Toast.LENGTH_SHORT).show();
								WalletPaymentDialog.this.dismiss();
								handler.sendEmptyMessage(6);
							} else {
								Toast.makeText(context,
										respProtocol.getMessage(),
										Toast.LENGTH_SHORT).show();
							}
							loading.setVisibility(View.GONE);
						}
					});
				} catch (Exception e) {
					LogUtil.e("zenrolia", e.getMessage(), e);
					handler.post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(context, "网络异常，请稍后重试",
									Toast.LENGTH_SHORT).show();
							loading.setVisibility(View.GONE);
						}
					});
				}
			}
		});
		helpThread.start();
	}

	/**
	 * Builds the request envelope from fixed strings, the device id, a random UUID request id and
	 * the current time in milliseconds. The device id call requires the phone-state permission.
	 * The parameters are serialized to JSON with the shared ObjectMapper; if that fails the error
	 * is logged and data is set to null.
	 */
	private ReqProtocol mkReqProtocol(Map<String, Object> paramsMap) {
		ReqProtocol protocol = new ReqProtocol();
		protocol.setVersion("0.1");
		protocol.setSign("sign");
		protocol.setDataType("json");
		protocol.setToken("login_token");
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		final String clientId = tm.getDeviceId();
		protocol.setClientId(clientId);
		protocol.setApiKey("apiKey");
		protocol.setReqId(UUID.randomUUID().toString());
		protocol.setReqTime(new Date().getTime());
		// With a null map the data field is never set.
		if (paramsMap != null) {
			String data = null;
			try {
				data = SingletonHolder.OBJECT_MAPPER
						.writeValueAsString(paramsMap);
			} catch (IOException e) {
				LogUtil.e("zenrolia", "query string data encode error", e);
			}
			protocol.setData(data);
		}
		return protocol;
	}

}
