/*
 * Shows one posted service request, passed in as JSON, and lets the logged-in worker claim it or
 * share it. onCreate builds the screen. initUI then parses the "employer" extra into a map and
 * fills the labels, and registerCommand wires the cancel and claim buttons. That order matters
 * because registerCommand replaces the cancel listener that initUI set. Claiming sends a POST
 * built by mkReqProtocol on a new thread, and the handler brings the result back to update the
 * button. The parsed map and the formatted wage, phone and type are kept in fields for the later
 * click handlers.
 */
package com.zenrolia.android.worker.func.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.zenrolia.android.worker.R;
import com.zenrolia.android.worker.inf.app.Baomu51Application;
import com.zenrolia.android.worker.inf.conn.HttpResponseListener;
import com.zenrolia.android.worker.inf.conn.JsonLoader;
import com.zenrolia.android.worker.inf.conn.ReqProtocol;
import com.zenrolia.android.worker.inf.conn.RespProtocol;
import com.zenrolia.android.worker.inf.conn.bodystringtransformer.RespTransformer;
import com.zenrolia.android.worker.inf.util.LogUtil;
import com.zenrolia.android.worker.inf.util.SingletonHolder;
import com.zenrolia.android.worker.inf.widget.OpenShare;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class OrdersDetailActivity extends Activity implements
		HttpResponseListener, View.OnClickListener {


	private static final String TAG = "OrdersDetailActivity";
	private String leixing;
	private Button tell_countryman, cancel;
	private TextView bmlx;
	private String sQwgz, phone;
	private String employerJson;
	private Map<String, Object> employer;
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The framework requires window features to be requested before content is set, so this
		// precedes setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		PushAgent.getInstance(this).onAppStart();
		setContentView(R.layout.activity_orders_detail);

		initUI();
		this.registerCommand();

	}



	private void initUI() {
		this.handler = new Handler();

		// A missing extra becomes an empty string, which skips all parsing below and leaves every
		// label at its layout default.
		this.employerJson = this.getIntent().getStringExtra("employer") == null ? ""
				: (this.getIntent().getStringExtra("employer"));
		this.tell_countryman=(Button)this.findViewById(R.id.tell_countryman);
		this.tell_countryman.setOnClickListener(this);
		this.cancel=(Button)this.findViewById(R.id.cancel);
		this.cancel.setOnClickListener(this);
		if (this.employerJson != "") {
			try {
				// Numbers in the parsed JSON arrive as Double, hence the Double casts on every
				// numeric key below.
				employer = SingletonHolder.OBJECT_MAPPER.readValue(
						employerJson, Map.class);
				Double id = (Double) employer.get("KH_ID");
				String sid;
				// DecimalFormat("0") prints no fraction digits, e.g. 1024.0 becomes "1024". A
				// fractional value is rounded half-even, so 2.5 becomes "2".
				sid = (id == null) ? "" : new DecimalFormat("0").format(id);
				((TextView) this.findViewById(R.id.user_id)).setText(sid);

				// Falls back to "无" (none) when the key is absent. The value is kept in a field
				// for the share intent.
				leixing = employer.get("XUYAOBAOMULEIXING")==null?"无":(String) employer
						.get("XUYAOBAOMULEIXING");

				bmlx = (TextView) this.findViewById(R.id.qd_bmlx);
				bmlx.setText(leixing);

				Double qwgz = (Double) employer.get("QIWANGGONGZI");
				// An absent wage becomes "面谈" (negotiable) and is shown as is. Otherwise "元" is
				// appended, e.g. 4500.0 shows "4500元".
				sQwgz = qwgz == null ? "面谈" : new DecimalFormat("0").format(qwgz);
				if ("面谈".equals(sQwgz)) {
					((TextView) this.findViewById(R.id.qd_ncgz)).setText(sQwgz);
				} else {
					((TextView) this.findViewById(R.id.qd_ncgz)).setText(sQwgz
							+ "元");
				}

				Double phones = (Double) employer.get("LIANXIRENSHOUJI");
				// Phone numbers are stored as numbers. Formatting with "0" avoids the exponent
				// form Double.toString gives, e.g. 12345678901.0 becomes "12345678901" rather than
				// "1.2345678901E10".
				phone = (phones == null) ? "无" : new DecimalFormat("0").format(phones);

				String xyfwxm = (String) employer.get("XUYAOFUWUXIANGMU");
				// Colon-separated lists are shown comma-separated, e.g. "a:b:c" becomes "a,b,c". A
				// value without a colon, including null, is set unchanged.
				if (xyfwxm != null && xyfwxm.indexOf(":") != -1) {
					String xyfwxm_str = xyfwxm.replace(":", ",");
					((TextView) this.findViewById(R.id.qd_fwxm))
							.setText(xyfwxm_str);
				} else {
					((TextView) this.findViewById(R.id.qd_fwxm))
							.setText((String) employer.get("XUYAOFUWUXIANGMU"));
				}

				String nlyq = (String) employer.get("NIANLINGYAOQIU");
				// A missing age requirement shows "不限" (no limit).
				if (nlyq != null) {
					((TextView) this.findViewById(R.id.qd_nlyq)).setText(nlyq);
				} else {
					((TextView) this.findViewById(R.id.qd_nlyq)).setText("不限");
				}

				String beizhu = (String) employer.get("BEIZHU");
				if (beizhu != null && beizhu.indexOf(":") != -1) {
					String jtzz_str = beizhu.replace(":", ",");
					((TextView) this.findViewById(R.id.qd_beizhu))
							.setText(jtzz_str);
				} else {
					((TextView) this.findViewById(R.id.qd_beizhu))
							.setText((String) employer.get("BEIZHU"));
				}
				
				((TextView) this.findViewById(R.id.qd_yhbz))
				.setText((String) employer.get("YONGHU_BEIZHU"));

				String jgyqs = (String) employer.get("JIATINGDIZHI");
				if (jgyqs != null && jgyqs.indexOf(":") != -1) {
					String jgyqs_str = jgyqs.replace(":", ",");
					((TextView) this.findViewById(R.id.qd_jtzz))
							.setText(jgyqs_str);
				} else {
					((TextView) this.findViewById(R.id.qd_jtzz))
							.setText((String) employer.get("JIATINGDIZHI"));
				}

				Double zfmj = (Double) employer.get("ZHUFANGMIANJI");
				String sZfmj = (zfmj == null) ? "" : new DecimalFormat("0")
						.format(zfmj);
				// The "平米" unit is appended only when an area exists, so a missing area shows
				// empty text.
				if (!sZfmj.equals("")) {
					sZfmj = sZfmj + "平米";
				}

				((TextView) this.findViewById(R.id.qd_zfmj)).setText(sZfmj);

				Double hznl = (Double) employer.get("HAIZINIANLING");
				// A null or zero child age leaves the label untouched. Otherwise it is shown with
				// "个月" (months); the household count below follows the same rule with "人".
				if (hznl != null && hznl != 0)
					((TextView) this.findViewById(R.id.qd_hznl))
							.setText(new DecimalFormat("0").format(hznl)
									+ "个月");

				Double jtrs = (Double) employer.get("JIATINGRENSHU");
				if (jtrs != null && jtrs != 0)
					((TextView) this.findViewById(R.id.qd_jtrs))
							.setText(new DecimalFormat("0").format(jtrs) + "人");

				String szcs = (String) employer.get("CHENGSHI");
				if (szcs != null && szcs.indexOf(":") != -1) {
					String szcs_str = szcs.replace(":", ",");
					((TextView) this.findViewById(R.id.qd_szcs))
							.setText(szcs_str);
				} else {
					((TextView) this.findViewById(R.id.qd_szcs))
							.setText((String) employer.get("CHENGSHI"));
				}
				((TextView) this.findViewById(R.id.qd_szq))
						.setText((String) employer.get("SUOZAIQU"));

				String ssgs = (String) employer.get("SUOSHUGONGSI");
				if (ssgs != null && ssgs.indexOf(":") != -1) {
					String ssgs_str = ssgs.replace(":", ",");
					((TextView) this.findViewById(R.id.qd_ssgs))
							.setText(ssgs_str);
				} else {
					((TextView) this.findViewById(R.id.qd_ssgs))
							.setText((String) employer.get("SUOSHUGONGSI"));
				}

				((TextView) this.findViewById(R.id.qd_szd))
						.setText((String) employer.get("SUOZAIDI"));

				((TextView) this.findViewById(R.id.qd_gxsj))
						.setText((String) employer.get("UPDATED_ON"));
			} catch (IOException e) {
				// Only readValue can throw here, so a malformed extra is logged before any label
				// is set.
				LogUtil.e("zenrolia", e.getMessage(), e);
			}
		}
	}

	private void registerCommand() {
		// This replaces the listener initUI set on the same button, so cancel closes the screen
		// instead of reaching onClick.
		this.findViewById(R.id.cancel).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						OrdersDetailActivity.this.finish();
					}
				});
		
		this.findViewById(R.id.orders).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The network call runs off the main thread. handler was created on the
						// main thread in initUI, so the posted button updates run on the UI
						// thread.
						Thread ordersThread = new Thread(
								new Runnable() {
									public void run() {
										try {
											Map<String, Object> dataMap = new HashMap<String, Object>();
											// The request body holds the current session user's id
											// and the "ID" value from the parsed map.
											dataMap.put("baomu_id", Baomu51Application
													.getInstance().getSession()
													.getUser().getId());
											dataMap.put("fadan_id", employer.get("ID")); // 发单id

											String dataUrl = "https://api.example/wcfayi/appdata.svc/i_p_qiangdan";

											// This blocks the worker thread until the POST
											// completes. The activity is passed as the
											// HttpResponseListener, so onStatus receives the raw
											// status and body.
											RespProtocol respProtocol = JsonLoader
													.postJsonLoader(
															dataUrl,
															OrdersDetailActivity.this
																	.mkReqProtocol(dataMap),
															OrdersDetailActivity.this).transform(
															RespTransformer.getInstance());
											
											handler.post(new Runnable() {
											@Override
											public void run() {
												// Status 1 means claimed: the button gets the
												// "已抢单，等待预约" text, turns gray and stops accepting
												// clicks. Any other status shows the server message
												// on gray but leaves the button clickable.
												if(respProtocol.getStatus()==1){
												((Button) OrdersDetailActivity.this.findViewById(R.id.orders)).setText(("已抢单，等待预约"));
												((Button) OrdersDetailActivity.this.findViewById(R.id.orders)).setBackgroundColor(OrdersDetailActivity.this.getResources()
														.getColor(R.color.color_gray_cccccc));
												((Button) OrdersDetailActivity.this.findViewById(R.id.orders)).setClickable(false);
												}else {
												((Button) OrdersDetailActivity.this.findViewById(R.id.orders)).setBackgroundColor(OrdersDetailActivity.this.getResources()
														.getColor(R.color.color_gray_cccccc));
												((Button) OrdersDetailActivity.this.findViewById(R.id.orders)).setText(respProtocol.getMessage());
												}
											}
										});
										}catch (Exception ex) {
											// Any exception, including a null session or map, is
											// only logged, and the button keeps its previous
											// state.
											LogUtil.e("zenrolia", ex.getMessage(), ex);
										}
									}
									

								});
						ordersThread.start();
						
					}
				});
	}

	/**
	 * Builds the request envelope around the serialized dataMap. reqId is a fresh random UUID and
	 * reqTime the current epoch milliseconds on each call.
	 */
	private ReqProtocol mkReqProtocol(Map<String, Object> dataMap) {
		ReqProtocol reqProtocol = new ReqProtocol();

		reqProtocol.setVersion("0.1");
		reqProtocol.setSign("sign");
		reqProtocol.setDataType("json");
		reqProtocol.setToken("login_token");
		TelephonyManager telephonyManager = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		// The device id from the telephony service is sent as the client id.
		String clientId = telephonyManager.getDeviceId();
		reqProtocol.setClientId(clientId);
		reqProtocol.setApiKey("apiKey");
		reqProtocol.setReqId(UUID.randomUUID().toString()); // 生成新的请求ID
		reqProtocol.setReqTime(new Date().getTime());
		if (dataMap != null) {
			String data = null;
			try {
				// If serialization fails, data stays null and the envelope is still returned.
				data = SingletonHolder.OBJECT_MAPPER.writeValueAsString(dataMap);
			} catch (IOException e) {
				LogUtil.e("zenrolia", "query string data encode error", e);
			}
			reqProtocol.setData(data);
		}

		return reqProtocol;
	}

	@Override
	public void onStatus(int statusCode, String body) {
		// The raw status and body are logged only when debug logging is on; nothing else reacts to
		// them here.
		if (LogUtil.isDebug) {
			LogUtil.e("zenrolia", statusCode + "/" + body);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page start/end are paired with resume/pause so the analytics agent can time this screen.
		MobclickAgent.onPageStart("OrdersDetailActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("OrdersDetailActivity");
		MobclickAgent.onPause(this);
	}

	/**
	 * Public with a single View parameter, the signature a layout's onClick attribute requires.
	 */
	public void back(View view) {
		this.finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tell_countryman:
			MobclickAgent.onEvent(OrdersDetailActivity.this,
					"OrdersDetailActivity1");
			// Sets integral type 1 on the application before opening the share screen.
			Baomu51Application.getInstance().setIntegralType(1);
			final Intent intent = new Intent();
			// Passes the wage, phone and type captured in initUI. These are null when no employer
			// extra was given.
			intent.putExtra("gongzi", sQwgz);
			intent.putExtra("phone", phone);
			intent.putExtra("leixing", leixing);
			intent.setClass(OrdersDetailActivity.this, OpenShare.class);
			this.startActivity(intent);
			break;
		default:
			break;
		}
	}

}
