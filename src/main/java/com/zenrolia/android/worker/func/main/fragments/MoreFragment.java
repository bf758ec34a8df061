/*
 * Shows the worker's account summary screen (balances, expected and accumulated returns, pay-card
 * status) and opens related activities on tap. onCreateView inflates the layout and moreCommand
 * binds views and listeners. onStart fetches profile details and, on success, the account figures;
 * onResume shows the loading bar and fetches account figures and pay-card status. Each fetch runs
 * on its own thread and hands UI work back through the shared handler, as posted runnables or
 * numbered messages. The fields expected, cumulative, pay_card_status and card_No are filled by
 * those fetches and read later by the click handlers.
 */
package com.zenrolia.android.worker.func.main.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrolia.android.worker.R;
import com.zenrolia.android.worker.func.main.AccountBalanceDetailsActivity;
import com.zenrolia.android.worker.func.main.CheckPayCardActivity;
import com.zenrolia.android.worker.func.main.OnlinePaymentAcitivity;
import com.zenrolia.android.worker.func.main.OrderActivity;
import com.zenrolia.android.worker.func.main.PayCardActivity;
import com.zenrolia.android.worker.func.main.PaymentDetailsAcitivity;
import com.zenrolia.android.worker.func.main.PresentationModeAcitivity;
import com.zenrolia.android.worker.func.main.ReturnBalanceActivity;
import com.zenrolia.android.worker.func.main.ShareGiftActivity;
import com.zenrolia.android.worker.func.main.ZhiFuActivity;
import com.zenrolia.android.worker.inf.app.Baomu51Application;
import com.zenrolia.android.worker.inf.conn.HttpResponseListener;
import com.zenrolia.android.worker.inf.conn.JsonLoader;
import com.zenrolia.android.worker.inf.conn.QueryResult;
import com.zenrolia.android.worker.inf.conn.ReqProtocol;
import com.zenrolia.android.worker.inf.conn.bodystringtransformer.OrdersQueryResultTransformer;
import com.zenrolia.android.worker.inf.data.Session;
import com.zenrolia.android.worker.inf.util.About_CurrentPage;
import com.zenrolia.android.worker.inf.util.IsConnectNetWork;
import com.zenrolia.android.worker.inf.util.LogUtil;
import com.zenrolia.android.worker.inf.util.NetWorkRequestUtils;
import com.zenrolia.android.worker.inf.util.SingletonHolder;
import com.zenrolia.android.worker.inf.widget.RechargeCardDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

//查看更多
@SuppressLint("SetJavaScriptEnabled")
public class MoreFragment extends Fragment implements View.OnClickListener {

	private static final String TAG = "MoreFragment";
	private View view;
	private TextView expected_return;
	/**
	 * Last account-summary response; read by the runnable posted in loadRemoteEmployers and by
	 * handler message 1 for its error text.
	 */
	private QueryResult<Map<String, Object>> result;
	/**
	 * Last pay-card response, read inside the runnable that loadRemoteEmployers3 posts.
	 */
	private QueryResult<Map<String, Object>> result3;
	private LinearLayout loading;
	private List<Map<String, Object>> list;
	/**
	 * Filled only by loadRemoteEmployers3 and null until its first response arrives; intentPC
	 * branches on pay_card_status.
	 */
	private String pay_card_status, card_No;
	private TextView pay_card;
	private TextView accumulated_income;
	private TextView user_account_balance;
	private TextView prepaid_card_balance;
	/**
	 * Raw "YUQIFANXIAN" and "LEIJIFANXIAN" values from the account summary, forwarded as extras by
	 * intentER.
	 */
	private String expected, cumulative;
	private LinearLayout af_tw_ll;
	private LinearLayout af_lp_ll;
	/**
	 * One inflated toast layout shared by both offline toasts; each use overwrites its
	 * TextViewInfo text before showing.
	 */
	private View toastView;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.frg_home_economics_encyclopedia,
				container, false);
		moreCommand(view);
		return view;
	}
	private void moreCommand(View view) {
		toastView = getActivity().getLayoutInflater().inflate(R.layout.my_toast, null);
		prepaid_card_balance=(TextView)view.findViewById(R.id.prepaid_card_balance);
		loading = (LinearLayout) view.findViewById(R.id.loading);
		view.findViewById(R.id.share_gift).setOnClickListener(this);
		view.findViewById(R.id.expected_return_rl).setOnClickListener(this);
		view.findViewById(R.id.hee_refresh).setOnClickListener(this);
		view.findViewById(R.id.user_total_income_ll).setOnClickListener(this);
		view.findViewById(R.id.want_recharge_rl).setOnClickListener(this);
		view.findViewById(R.id.want_withdrawal_rl).setOnClickListener(this);
		view.findViewById(R.id.payroll_card_rl).setOnClickListener(this);
		view.findViewById(R.id.online_payment_rl).setOnClickListener(this);
		view.findViewById(R.id.order_manager_rl).setOnClickListener(this);
		expected_return = (TextView) view.findViewById(R.id.expected_return);
		pay_card = (TextView) view.findViewById(R.id.payroll_card);

		accumulated_income = (TextView) view.findViewById(R.id.accumulated_income);
		user_account_balance = (TextView) view
				.findViewById(R.id.user_account_balance);
		af_tw_ll = (LinearLayout) view.findViewById(R.id.af_tw_ll);
		af_lp_ll = (LinearLayout) view.findViewById(R.id.af_lp_ll);
		af_tw_ll.setOnClickListener(this);
		af_lp_ll.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		// Every handled case first records an analytics event with a fixed id, then navigates.
		switch (v.getId()) {
		case R.id.share_gift:
			MobclickAgent.onEvent(getActivity(), "MoreFragment12");
			intentSG();
			break;
		// 充值卡
		case R.id.hee_refresh:
			MobclickAgent.onEvent(getActivity(), "MoreFragment15");
			intentRD();
			break;
		// 历史总收入
		case R.id.user_total_income_ll:
			MobclickAgent.onEvent(getActivity(), "MoreFragment4");
			intentPaymentDetails();
			break;
		// 预期返现
		case R.id.expected_return_rl:
			MobclickAgent.onEvent(getActivity(), "MoreFragment10");
			intentER();
			break;

		// 钱包充值
		case R.id.want_recharge_rl:
			MobclickAgent.onEvent(getActivity(), "MoreFragment2");
			intentUR();
			break;
		// 提现方式
		case R.id.want_withdrawal_rl:
			MobclickAgent.onEvent(getActivity(), "MoreFragment1");
			// Only withdrawal checks connectivity before launching; offline it shows the shared
			// custom toast centred on screen.
			if(IsConnectNetWork.network(this.getActivity())){
				intentWithdrawCash();				
			}else {


				Toast toast = new Toast(this.getActivity());
				toast.setView(toastView);
				toast.setGravity(Gravity.CENTER, 0, 0);
				TextView textViewInfo = (TextView) toastView
						.findViewById(R.id.TextViewInfo);
				textViewInfo.setText("网络异常！请检查网络设置");
				toast.show();
			}
			break;
		// 工资卡
		case R.id.payroll_card_rl:
			MobclickAgent.onEvent(getActivity(), "MoreFragment8");
			intentPC();
			break;
		// 在线支付
		case R.id.online_payment_rl:
			MobclickAgent.onEvent(getActivity(), "MoreFragment13");
			intentOP();
			break;
		// 账户余额明细
		case R.id.af_tw_ll:
			MobclickAgent.onEvent(getActivity(), "MoreFragment5");
			intentTW();
			break;
		// 订单管理
		case R.id.order_manager_rl:
			MobclickAgent.onEvent(getActivity(), "MoreFragment14");
			intentOM();
			break;
		}
	}

	private void intentRD() {
		// The dialog gets this fragment's handler, so it can post to the same queue the fetch
		// threads use.
		RechargeCardDialog mRechargeCardDialog = new RechargeCardDialog(
				this.getActivity(), handler);
		mRechargeCardDialog.show();
	}

	private void intentOM() {
		Intent intent = new Intent(this.getActivity(), OrderActivity.class);
		startActivity(intent);
	}

	private void intentOP() {
		Intent intent = new Intent(this.getActivity(),
				OnlinePaymentAcitivity.class);
		startActivity(intent);
	}

	private void intentSG() {
		Intent intent = new Intent(this.getActivity(), ShareGiftActivity.class);
		startActivity(intent);
	}

	private void intentER() {
		Intent intent = new Intent(this.getActivity(),
				ReturnBalanceActivity.class);
		// expected and cumulative are still null here if the account summary has not loaded yet.
		intent.putExtra("expected_return", expected_return.getText());
		intent.putExtra("expected", expected);
		intent.putExtra("cumulative", cumulative);
		startActivity(intent);
	}

	private void intentPC() {
		// Status "" or "未通过" opens the application screen; "未审批", "已审批" or "已发放" opens the viewer
		// with status and card number; any other value, including null before loading, does
		// nothing.
		if ("".equals(pay_card_status) || "未通过".equals(pay_card_status)) {
			Intent intent = new Intent(this.getActivity(), PayCardActivity.class);
			startActivity(intent);
		} else if ("未审批".equals(pay_card_status) ||"已审批".equals(pay_card_status) ||"已发放".equals(pay_card_status)) {
			Intent intent = new Intent(this.getActivity(),
					CheckPayCardActivity.class);
			intent.putExtra("pay_card_status", pay_card_status);
			intent.putExtra("card_No", card_No);
			startActivity(intent);
		}
	}

	private void intentUR() {

		Intent intent = new Intent(this.getActivity(), ZhiFuActivity.class);
		String type ="钱包充值";
		// ZhiFuActivity receives the fixed "type" extra "钱包充值".
		intent.putExtra("type", type);
		startActivity(intent);
	}

	// 提现方式
	private void intentWithdrawCash() {
		Intent intent = new Intent(this.getActivity(),
				PresentationModeAcitivity.class);
		startActivity(intent);
	}

	// 收支明细
	private void intentPaymentDetails() {
		// Resets the shared static payment_details_currentPage to 0 before launching, so the next
		// screen does not reuse a page left by an earlier visit.
		About_CurrentPage.payment_details_currentPage = 0;
		Intent intent = new Intent(this.getActivity(),
				PaymentDetailsAcitivity.class);
		startActivity(intent);
	}

	// 账户余额明细
	private void intentTW() {
		// Same reset as intentPaymentDetails, because both screens share the one static counter.
		About_CurrentPage.payment_details_currentPage = 0;
		
		Intent intent = new Intent(this.getActivity(),
				AccountBalanceDetailsActivity.class);
		startActivity(intent);
	}
	
	/**
	 * Fetches the pay-card record off the main thread and updates pay_card_status, card_No and the
	 * pay_card label through the handler.
	 */
	private void loadRemoteEmployers3() {
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					String url = "https://www.service.example/wcfayi/appdata.svc/i_g_gongzikazhuangtai";
					result3 = JsonLoader
							.getLoader(url, mkQueryStringMap(),
									(HttpResponseListener) getActivity())
									.transform(OrdersQueryResultTransformer.getInstance());
					// A status other than 1 or null data skips the update, but message 5 is still
					// sent, so the loading bar is hidden either way.
					if (result3.getStatus() == 1 && result3.getDataInfo() != null) {

						// An empty list (no application yet) sets the status "", so the tap opens the application.
						{
							// The UI changes run in a posted runnable because views may only be
							// touched on the handler's thread, not this worker thread.
							handler.post(new Runnable() {
								public void run() {
									if (result3
											.getStatus() == 1) {
										list = result3.getDataInfo();
										if (list.size() == 0) {
											pay_card_status = "";
											card_No = "";
											pay_card.setText("申请工资卡");
										} else {
											// Only the first record is used; a value is turned
											// into a String by concatenating it with "", and a
											// missing "ZHUANGTAI" gives "", so the label reads
											// "申请工资卡" and a tap opens PayCardActivity.
											pay_card_status = result3
													.getDataInfo().get(0)
													.get("ZHUANGTAI") == null ? ""
															: ""+ result3
															.getDataInfo()
															.get(0)
															.get("ZHUANGTAI");
															card_No = result3
																	.getDataInfo()
																	.get(0)
																	.get("YINHANGKAHAOMA") == null ? ""
																			: ""+ result3
																			.getDataInfo()
																			.get(0)
																			.get("YINHANGKAHAOMA");
															if ("".equals(pay_card_status) || "未通过".equals(pay_card_status)) {
																pay_card.setText("申请工资卡");
															} else {
																pay_card.setText("查看工资卡");
															}
										}

									} else {
										Toast.makeText(getActivity(),
												result3.getMessage(), Toast.LENGTH_SHORT).show();
									}
								}

							});
						}

					}
					// Sent after the post above, so it is queued behind the runnable and the
					// loading bar hides only after the label is updated.
					handler.sendEmptyMessage(5);
				} catch (Exception e) {
					e.printStackTrace();
					// Exceptions also hide the loading bar; the stack trace is printed and nothing
					// else changes.
					handler.sendEmptyMessage(5);
				}
			}
		});
		thread.start();
	}

	/**
	 * Fetches the account summary; with status 1 and no records it sends message 1, otherwise it
	 * posts the text updates and sends message 2 to chain the pay-card fetch.
	 */
	public void loadRemoteEmployers() {
		
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String url = "https://www.service.example/wcfayi/appdata.svc/i_g_ayibao";
					result = JsonLoader.getLoader(url, mkQueryStringMap(),
							(HttpResponseListener) getActivity()).transform(
									OrdersQueryResultTransformer.getInstance());
					// A status other than 1 sends no message at all, leaving the loading bar to be
					// hidden by the pay-card request.
					if (result.getStatus() == 1) {

						if (result.getDataInfo() == null) {
							handler.sendEmptyMessage(1);
						} else if (result.getDataInfo().isEmpty()) {
							handler.sendEmptyMessage(1);
						} else {
							handler.post(new Runnable() {
								@Override
								public void run() {
									// Only the first record is read; each key is converted with
									// toString, and its raw text goes straight into the views.
									cumulative = result  .getDataInfo().get(0)
											.get("LEIJIFANXIAN").toString();
									expected = result.getDataInfo().get(0)
											.get("YUQIFANXIAN").toString();
									
									String lingqian = result.getDataInfo().get(0)
											.get("LINGQIAN").toString();
									String yue = result.getDataInfo().get(0)
											.get("YUE").toString();
									String chongzhikayue = result.getDataInfo().get(0)
											.get("CHONGZHIKAYUE").toString();

									user_account_balance.setText(yue);
									accumulated_income
									.setText(lingqian);
									
									expected_return.setText(expected);
									
									prepaid_card_balance.setText(chongzhikayue);
								}
							});
							// Message 2 starts loadRemoteEmployers3, so after onResume the
							// pay-card request can run twice: once directly and once through this
							// chain.
							handler.sendEmptyMessage(2);
						}

					}
				} catch (Exception e) {
					// On failure the error is only logged; no message is sent and the views keep
					// their previous values.
					LogUtil.e("IO_EXCEPTION",
							"loading " + "https://www.service.example/wcfayi/appdata.svc/i_g_ayibao",e);
				}
			}

		});
		thread.start();
	}

	private void RequestMethod() {
		// Built before the thread starts, on the calling thread, since mkQueryStringMap needs
		// getActivity() and the session.
		final Map<String, String> params = mkQueryStringMap();
		new Thread(new Runnable() {
			public void run() {
				String url = "https://www.service.example/wcfayi/appdata.svc/i_g_ayixiangqing";
				final String resultParam = NetWorkRequestUtils.httpGet(url,
						params);

				// An empty response string skips parsing entirely.
				if (!resultParam.equals("")) {
					try {
						QueryResult<Map<String, Object>> resultObtain = OrdersQueryResultTransformer
								.getInstance().transform(resultParam);
						// The first record is taken before the status check, so an empty list
						// throws and ends in the catch below.
						final Map<String, Object> tbmap = resultObtain
								.getDataInfo().get(0);
						// Unlike the other two fetches, this endpoint is treated as successful on
						// status 0.
						if (resultObtain.getStatus() == 0) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									Baomu51Application baomu51Application = Baomu51Application
											.getInstance();
									// Stores the "NAME" value, or "" when absent, on the
									// application singleton, then reloads the account summary.
									baomu51Application
									.setUserShop((tbmap.get("NAME") == null ? ""
											: tbmap.get("NAME")
											.toString()));
									loadRemoteEmployers();
								}
							});
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	/**
	 * Builds the request parameters: the user's "baomu_id" serialized as JSON, wrapped in a
	 * ReqProtocol with fixed protocol fields plus per-request id, time and device id.
	 */
	private Map<String, String> mkQueryStringMap() {
		Map<String, Object> dataMap = new HashMap<String, Object>();
		Session session = Baomu51Application.getInstance().getSession();
		// A missing session is restored once and read again; the code then assumes a non-null
		// session with user and profile.
		if (session == null) {
			Baomu51Application.getInstance().restoreSession();
			session = Baomu51Application.getInstance().getSession();
		}
		dataMap.put("baomu_id", session.getUser().getProfile().getBh());

		
		ReqProtocol reqProtocol = new ReqProtocol();
		reqProtocol.setVersion("0.1");
		reqProtocol.setSign("sign");
		reqProtocol.setDataType("json");
		reqProtocol.setToken("login_token");
		TelephonyManager tm = (TelephonyManager) getActivity()
				.getSystemService(Context.TELEPHONY_SERVICE); 
		// The client id is the telephony device id, read through the activity's TelephonyManager.
		String clientId  = tm.getDeviceId(); 
		reqProtocol.setClientId(clientId);
		reqProtocol.setApiKey("apiKey");
		// A fresh random UUID and the current epoch milliseconds make each request distinct.
		reqProtocol.setReqId(UUID.randomUUID().toString());
		reqProtocol.setReqTime(new Date().getTime());
		if (dataMap != null) {
			String data = null;
			try {
				data = SingletonHolder.OBJECT_MAPPER
				.writeValueAsString(dataMap);
			} catch (IOException e) {
				LogUtil.e("zenrolia","query string data encode error", e);
			}
			// If JSON encoding failed, data stays null and is still set on the request.
			reqProtocol.setData(data);
		}
		return reqProtocol.toRequestMap();
	}
	
	
	
	@Override
	public void onStart() {
		super.onStart();
		// Runs on every start, so each return to this screen refetches profile details and then
		// the account summary.
		RequestMethod();
	};

	// 获取个人收入
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MoreFragment");
		MobclickAgent.onResume(this.getActivity());
		// Offline, no fetch starts and the loading bar keeps whatever visibility it had.
		if(IsConnectNetWork.network(this.getActivity())){
			if(loading.getVisibility()==View.GONE){
				loading.setVisibility(View.VISIBLE);			
			}
			// Both fetches start together; loadRemoteEmployers may start the pay-card fetch a
			// second time through message 2.
			loadRemoteEmployers();
			loadRemoteEmployers3();
		}else {
			Toast toast = new Toast(this.getActivity());
			toast.setView(toastView);
			toast.setGravity(Gravity.CENTER, 0, 0);
			TextView textViewInfo = (TextView) toastView
					.findViewById(R.id.TextViewInfo);
			textViewInfo.setText("网络异常！请检查网络设置");
			toast.show();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MoreFragment");
		MobclickAgent.onPause(this.getActivity());
	}

	// Handler处理消息
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Message 1 means a successful status with no account records: hide loading and show
			// the server message from result.
			case 1:
				loading.setVisibility(View.GONE);
				Toast.makeText(getActivity(), result.getMessage(), Toast.LENGTH_SHORT)
				.show();
				break;
			// Message 2 follows a populated account summary and starts the pay-card fetch.
			case 2:
				loadRemoteEmployers3();
				break;
				// Message 5 ends the pay-card fetch, on success, skip or exception, and hides the
				// loading bar.
				case 5: 

					loading.setVisibility(View.GONE);
				break;
				// Message 6 is not sent in this class; it reloads the account summary for any
				// holder of the handler, such as the recharge dialog.
				case 6: 

					loadRemoteEmployers();
				break;
			}
		}
	};

}
