/*
 * Runs a quiz screen that fetches one multiple-choice question at a time from a remote service. It
 * colours the options once the user picks one, then sends the pick to get the next question.
 * onCreate builds the views and, when a network is available, starts RequestMethod on a worker
 * thread. RequestMethod and SubmitMethod parse the reply into the shared fields result, tbmap and
 * data, then post message codes to handler, which updates the views on the main thread: code 1
 * shows a question, code 2 opens AnswerFinishActivity, code 3 reports a failed first load. The
 * isoncl flag keeps the radio-group listener quiet until a question is on screen, and while
 * handler clears the previous pick.
 */
package com.zenrolia.android.worker.func.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrolia.android.worker.R;
import com.zenrolia.android.worker.inf.app.Baomu51Application;
import com.zenrolia.android.worker.inf.conn.QueryResult;
import com.zenrolia.android.worker.inf.conn.ReqProtocol;
import com.zenrolia.android.worker.inf.conn.RespProtocol;
import com.zenrolia.android.worker.inf.conn.bodystringtransformer.OrdersQueryResultTransformerDt;
import com.zenrolia.android.worker.inf.conn.bodystringtransformer.RespTransformer;
import com.zenrolia.android.worker.inf.data.Session;
import com.zenrolia.android.worker.inf.util.IsConnectNetWork;
import com.zenrolia.android.worker.inf.util.LogUtil;
import com.zenrolia.android.worker.inf.util.NetWorkRequestUtils;
import com.zenrolia.android.worker.inf.util.SingletonHolder;
import com.zenrolia.android.worker.inf.widget.MyRadioButton;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class RandomAnswerActivity extends Activity {
	private Button xyt, dati_back;
	private MyRadioButton m_Radio1, m_Radio2, m_Radio3, m_Radio4;
	private RadioGroup m_RadioGroup;
	/**
	 * Gate for the radio-group listener: false until the first question is shown, and set false
	 * briefly in handler case 1 so its clearCheck neither colours options nor enables the next
	 * button.
	 */
	private boolean isoncl = false;
	private TextView tv_th, timu;
	private LinearLayout layout01;
	private View toastView;
	private TextView tv_toast;
	private ProgressBar dtProgressBar;
	private TextView dtjz;
	/**
	 * Sent as tiku_id by the first request only; it is assigned nowhere else in this class, so
	 * that request always sends 0.
	 */
	private int tiku_id = 0;
	/**
	 * Shared by both request builders; each call overwrites every envelope field it sets, so the
	 * returned map reflects the latest call.
	 */
	ReqProtocol reqProtocol = new ReqProtocol();
	private String resultParam;
	private MainActivity mainActivity;
	/**
	 * result and tbmap are written by the worker threads and read by handler; tbmap holds the
	 * first row of dataInfo, which carries the current question's fields.
	 */
	private QueryResult<Map<String, Object>> result;
	private Map<String, Object> tbmap;
	/**
	 * Reply code from the first request only; SubmitMethod uses a local of the same name, so
	 * handler case 3 reads the value RequestMethod stored.
	 */
	private String data;
	/**
	 * Correct option number and question id as read from tbmap as Double, e.g. daan 3.0 points at
	 * the third option.
	 */
	private Double daan, id;
	/**
	 * tjdaan holds the position of the user's pick as "1" to "4"; it is set by ShowAnswerPic and
	 * sent as xuanzedaan by the submit request.
	 */
	private String timus, tjdaan;
	/**
	 * Type string taken from the launching intent and passed unchanged in both request payloads.
	 */
	private String leixing;

	private static final String TAG = "RandomAnswerActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sequentialtest);
		/**
		 * 统计应用启动数据
		 */
		PushAgent.getInstance(this).onAppStart();
		// initView must run before the network check because the else branch uses dtProgressBar,
		// dtjz and toastView.
		initView();
		// Without a network no request starts; the loading views are hidden and the escaped
		// message is shown in the custom toast layout, so no question appears.
		if (IsConnectNetWork.network(RandomAnswerActivity.this)) {
			RequestMethod();
		} else {
			dtProgressBar.setVisibility(View.GONE);
			dtjz.setVisibility(View.GONE);
			Toast toast = new Toast(this);
			toast.setView(toastView); // 参数为view类型
			toast.setGravity(Gravity.CENTER, 0, 0);
			TextView tv = (TextView) toastView.findViewById(R.id.TextViewInfo);
			tv.setText("\u7f51\u7edc\u5f02\u5e38\uff01\u8bf7\u68c0\u67e5\u7f51\u7edc\u8bbe\u7f6e");
			toast.show();
		}
	}

	/**
	 * Binds the views, wires the three listeners and reads leixing; the next button starts
	 * disabled because nothing is checked on a fresh layout.
	 */
	private void initView() {
		tv_th = (TextView) findViewById(R.id.tv_tihao);
		xyt = (Button) findViewById(R.id.xyt);
		dati_back = (Button) findViewById(R.id.dati_back);
		dtProgressBar = (ProgressBar) findViewById(R.id.dt_progressBar);
		dtjz = (TextView) findViewById(R.id.dt_jiazai);
		// Inflated once and reused by every custom toast on this screen; its message text is set
		// just before each show.
		toastView = getLayoutInflater()
				.inflate(R.layout.my_toast, null);
		layout01 = (LinearLayout) findViewById(R.id.sequentiallayout);
		m_RadioGroup = (RadioGroup) findViewById(R.id.RadioGroup1);
		m_Radio1 = (MyRadioButton) findViewById(R.id.radioButtonA);
		m_Radio2 = (MyRadioButton) findViewById(R.id.radioButtonB);
		m_Radio3 = (MyRadioButton) findViewById(R.id.radioButtonC);
		m_Radio4 = (MyRadioButton) findViewById(R.id.radioButtonD);
		if (m_RadioGroup.getCheckedRadioButtonId() == -1) {
			xyt.setEnabled(false);
			LogUtil.e("ccccc", "aaaa");
		} else {
			LogUtil.e("ccccc", "bbbb");
			xyt.setEnabled(true);
		}
		leixing = getIntent().getStringExtra("leixing");
		LogUtil.e("leixing", leixing.toString());
		LogUtil.e("ccccc", "是否可以点击" + xyt.isEnabled());
		// Next-question click: resets option states and colours, disables itself and submits the
		// current pick; the next question arrives through handler case 1.
		xyt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				/**
				 * 下一题点击事件
				 */
				MobclickAgent.onEvent(RandomAnswerActivity.this, "RandomAnswerActivity1");
				LogUtil.e("ccccc", "下一题点击了" + xyt.isEnabled());
				// With the flag up, this clear fires the listener with -1, which enables the next
				// button and sends ShowAnswerPic into its reset branch. The button is disabled
				// again below until the next question arrives.
				m_RadioGroup.clearCheck();
				// Resets all four options to state 2 whether or not the listener call above
				// reached ShowAnswerPic.
				ShowAnswerPic(0);
				layout01.postInvalidate();
				// ShowAnswerPic never restores text colour, so the green and red left from the
				// last answer are cleared here.
				initradiobuttoncolor();
				xyt.setEnabled(false);
				SubmitMethod();
			}
		});
		dati_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				/**
				 * 返回
				 */
				MobclickAgent.onEvent(RandomAnswerActivity.this,"RandomAnswerActivity2");
				RandomAnswerActivity.this.finish();
			}
		});
		// Runs on every check change, including clearCheck with checkedId -1; the analytics event
		// is logged even when isoncl is false, but colouring and enabling happen only while it is
		// true.
		m_RadioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						/**
						 * RandomAnswerActivity3触发事件
						 */
						MobclickAgent.onEvent(RandomAnswerActivity.this,
								"RandomAnswerActivity3");
						if (isoncl) {
							LogUtil.e("ccccc", "m_RadioGroup事件触发了");
							xyt.setEnabled(true);
							ShowAnswerPic(checkedId);
							// The buttons are unchecked right after the pick is coloured; tjdaan
							// already holds the choice for the submit.
							m_Radio1.setChecked(false);
							m_Radio2.setChecked(false);
							m_Radio3.setChecked(false);
							m_Radio4.setChecked(false);
						}
					}
				});
	}

	/**
	 * 请求方法
	 */
	private void RequestMethod() {
		LogUtil.e("RequestMethod", "RequestMethod---------");

		// The network call runs off the main thread; results go into fields and all view work is
		// left to handler.
		new Thread(new Runnable() {

			@Override
			public void run() {

				resultParam = NetWorkRequestUtils
						.httpGet(
								"https://www.quiz-service.example/wcfayi/appdata.svc/i_g_ayidati",
								mkQueryStringMap());

				LogUtil.e("resultParam============>", resultParam.toString());

				// An empty reply skips parsing and goes straight to case 3.
				if (!resultParam.equals("")) {
					LogUtil.e("!resultParam.equals)======", "!resultParam.equals");

					try {
						LogUtil.e("try)======", "try");
						// The same reply is parsed twice: once for the question row and once for
						// the envelope's data code.
						result = OrdersQueryResultTransformerDt
								.getInstance().transform(resultParam);

						// If dataInfo is empty, get(0) throws; the catch absorbs it and the
						// finally still posts case 3.
						tbmap = result.getDataInfo().get(0);
						LogUtil.e("tbmap==================",
								tbmap.toString());
						RespProtocol respProtocol = RespTransformer
								.getInstance().transform(resultParam);
						data = respProtocol.getData();
						LogUtil.e("获取data==============>", data.toString());
						// Code "1" means a question was returned and "0" that none are left; any
						// other value posts nothing here, leaving case 3 to report failure.
						if (data.equals("1")) {
							handler.sendEmptyMessage(1);
						} else if (data.equals("0")) {
							handler.sendEmptyMessage(2);
						}

					} catch (Exception e) {
						e.printStackTrace();
						LogUtil.e("RequestMethod", "======================");
					} finally {
						// This runs after both success and failure. Case 3 hides the loading views
						// and shows a message when no question or finish screen follows.
						handler.sendEmptyMessage(3);
					}

				} else {
					LogUtil.e("RequestMethod", "========RequestMethod请求失败==============");
					handler.sendEmptyMessage(3);
				}
			}
		}).start();
	}

	/**
	 * Created on the main thread along with the activity, so handleMessage runs there; messages
	 * arrive in the order posted, so for a good first load case 1 runs before case 3.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				LogUtil.e("ccccc", "cccc");
				xyt.setEnabled(false);
				timus = (String) tbmap.get("TIGAN");
				LogUtil.e("timus==========>", timus.toString());
				daan = (Double) tbmap.get("DAAN");
				id = (Double) tbmap.get("ID");

				// ID arrives as a Double, so its text looks like "12.0"; splitting on the dot
				// keeps "12" for the label.
				String tihao = "";
				if (tbmap != null && tbmap.get("ID") != null) {
					tihao = tbmap.get("ID").toString();
				}
				if (tihao != null) {
					tihao = tihao.split("[.]")[0];
				} else {
					tihao = "";
				}
				tv_th.setText("题目编号" + tihao + " : " + timus);
				// Concatenating with "" turns a missing option into the text "null", four
				// characters long, which radiobuttonsettext still shows.
				radiobuttonsettext(m_Radio1, tbmap.get("XUANXIANG1") + "");
				radiobuttonsettext(m_Radio2, tbmap.get("XUANXIANG2") + "");
				radiobuttonsettext(m_Radio3, tbmap.get("XUANXIANG3") + "");
				radiobuttonsettext(m_Radio4, tbmap.get("XUANXIANG4") + "");

				// Lowering isoncl around clearCheck stops the listener from enabling the next
				// button or colouring the cleared pick; raising it afterwards lets the user's next
				// pick through.
				isoncl = false;
				m_RadioGroup.clearCheck();
				isoncl = true;
				// Puts every option back to state 2 for the new question.
				ShowAnswerPic(0);
				LogUtil.e("handler.sendEmptyMessage(1);",
						"handler.sendEmptyMessage(1);");
				dtProgressBar.setVisibility(View.GONE);
				dtjz.setVisibility(View.GONE);
				break;
			case 2:
				// Waits 300 ms before replacing this screen with AnswerFinishActivity; finish()
				// drops the quiz from the back stack.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						Intent intentjf = new Intent(
								RandomAnswerActivity.this,
								AnswerFinishActivity.class);
						startActivity(intentjf);
						finish();
						overridePendingTransition(R.anim.zoom_out_enter,
								R.anim.zoom_out_exit);
					}
				}, 300);
				break;
			case 3:
				LogUtil.e("handler.sendEmptyMessage(3);",
						"handler.sendEmptyMessage(3);");
				// Trace: after case 1 the bar is GONE, and after code "0" data is "0", so both
				// skip the toast; only an empty reply, a parse error or another data code leaves
				// the bar visible with data not "0", and that shows "加载失败".
				if (dtProgressBar.getVisibility() == View.VISIBLE && !"0".equals(data)) {
					dtProgressBar.setVisibility(View.GONE);
					dtjz.setVisibility(View.GONE);
					Toast failToast = new Toast(RandomAnswerActivity.this);
					failToast.setView(toastView);
					failToast.setGravity(Gravity.CENTER, 0, 0);
					TextView failTv = (TextView) toastView.findViewById(R.id.TextViewInfo);
					failTv.setText("加载失败");
					failToast.show();
				}
				break;
			default:
				break;
			}
		}

	};

	/** 生成url参数的map */
	private Map<String, String> mkQueryStringMap() {
		// Builds the first-question request: payload fields are encoded as JSON inside the
		// envelope, and the envelope becomes the parameter map for httpGet; it runs on the worker
		// thread.
		Map<String, Object> dataMap = new HashMap<String, Object>();
		Session session = Baomu51Application.getInstance().getSession();
		// A null session is rebuilt once from storage through restoreSession before it is read.
		if (session == null) {
			Baomu51Application.getInstance().restoreSession();
			session = Baomu51Application.getInstance().getSession();
		}

		dataMap.put("baomu_id", Integer.valueOf(session.getUser().getProfile().getBh()));

		dataMap.put("tiku_id", tiku_id);
		dataMap.put("xuanzedaan", m_RadioGroup.getId());
		dataMap.put("leixing", leixing);
		/** 生成数据结束 */

		reqProtocol.setVersion("0.1");
		reqProtocol.setSign("sign");
		reqProtocol.setDataType("json");
		reqProtocol.setToken("login_token");
		TelephonyManager telephonyManager = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		// The device id from TelephonyManager serves as the client id; getDeviceId needs the
		// READ_PHONE_STATE permission.
		String clientId = telephonyManager.getDeviceId();// 获取设备信息
		reqProtocol.setClientId(clientId);// 设备识别码/IMEI
		reqProtocol.setApiKey("apiKey");
		// A fresh random UUID and the current epoch millis make each request distinct.
		reqProtocol.setReqId(UUID.randomUUID().toString());// 请求id
		reqProtocol.setReqTime(new Date().getTime());

		if (dataMap != null) {
			String data = null;
			try {
				// If JSON encoding fails, the error is logged and the envelope's data is set to
				// null.
				data = SingletonHolder.OBJECT_MAPPER.writeValueAsString(dataMap);
			} catch (IOException e) {
				LogUtil.e("qa_client", "query string data encode error", e);
			}
			reqProtocol.setData(data);
		}

		return reqProtocol.toRequestMap();
	}

	/**
	 * 提交方法
	 */
	private void SubmitMethod() {

		LogUtil.e("SubmitMethod", "SubmitMethod---------");

		// Same reply handling as RequestMethod but with no finally and no case 3: an empty or
		// failed reply posts nothing, so the cleared question stays with the next button disabled.
		new Thread(new Runnable() {

			@Override
			public void run() {
				String resultParam = NetWorkRequestUtils
						.httpGet(
								"https://www.quiz-service.example/wcfayi/appdata.svc/i_g_ayidati",
								tjmkQueryStringMap());
				LogUtil.e("SubmitMethod---resultParam============>",
						resultParam.toString());

				if (!resultParam.equals("")) {

					try {
						LogUtil.e("SubmitMethod-try)======", "try");
						result = OrdersQueryResultTransformerDt
								.getInstance().transform(resultParam);

						tbmap = result.getDataInfo().get(0);
						LogUtil.e("SubmitMethod-tbmap==================",
								tbmap.toString());
						RespProtocol respProtocol = RespTransformer
								.getInstance().transform(resultParam);
						// This local shadows the field, so the data field keeps the first
						// request's code.
						String data = respProtocol.getData();
						LogUtil.e("提交data==============>", data.toString());

						if (data.equals("1")) {
							handler.sendEmptyMessage(1);
						} else if (data.equals("0")) {
							handler.sendEmptyMessage(2);
						}

					} catch (Exception e) {
						e.printStackTrace();
						LogUtil.e("SubmitMethod", "=======失败===============");
					}
				} else {
					LogUtil.e("RequestMethod", "========请求失败==============");
				}
			}
		}).start();

	}

	/** 生成url参数的map */
	private Map<String, String> tjmkQueryStringMap() {
		// Builds the submit request like mkQueryStringMap, except tiku_id is the current
		// question's id and xuanzedaan the stored pick, e.g. tiku_id 12.0 with xuanzedaan "2".
		Map<String, Object> dataMap = new HashMap<String, Object>();
		Session session = Baomu51Application.getInstance().getSession();
		if (session == null) {
			Baomu51Application.getInstance().restoreSession();
			session = Baomu51Application.getInstance().getSession();
		}

		dataMap.put("baomu_id", Integer.valueOf(session.getUser().getProfile().getBh()));

		dataMap.put("tiku_id", id);
		dataMap.put("xuanzedaan", tjdaan);
		dataMap.put("leixing", leixing);
		/** 生成数据结束 */

		reqProtocol.setVersion("0.1");
		reqProtocol.setSign("sign");
		reqProtocol.setDataType("json");
		reqProtocol.setToken("login_token");
		TelephonyManager telephonyManager = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		String clientId = telephonyManager.getDeviceId();// 获取设备信息
		reqProtocol.setClientId(clientId);// 设备识别码/IMEI
		reqProtocol.setApiKey("apiKey");
		reqProtocol.setReqId(UUID.randomUUID().toString());// 请求id
		reqProtocol.setReqTime(new Date().getTime());

		if (dataMap != null) {
			String data = null;
			try {
				data = SingletonHolder.OBJECT_MAPPER.writeValueAsString(dataMap);
			} catch (IOException e) {
				LogUtil.e("qa_client", "query string data encode error", e);
			}
			reqProtocol.setData(data);
		}

		return reqProtocol.toRequestMap();
	}

	/**
	 * 设置选项 当无数据或单个字母情况下隐藏选项 默认显示
	 * 
	 * @param m_Radio
	 *            是RadioButton 的对象
	 * @param text
	 *            是字符串
	 */
	public void radiobuttonsettext(RadioButton m_Radio, String text) {
		// A length of 0 or 1 counts as no option, so "" or a lone letter such as "C" hides the
		// button; INVISIBLE keeps its space so the other options do not shift.
		if (text.length() <= 1) {
			m_Radio.setVisibility(View.INVISIBLE);
		} else {
			m_Radio.setVisibility(View.VISIBLE);
			m_Radio.setText(text);
		}
	}

	/**
	 * 判断答案显示颜色
	 * 
	 * @param checkedId
	 */
	public void ShowAnswerPic(int checkedId) {
		// Colours by pick and correct answer daan: the correct option gets state 3 and green text,
		// a wrong pick state 4 and red text, the rest state 2. Example: picking the second button
		// with daan 3.0 gives B 4 red, C 3 green, A and D 2, and tjdaan "2". daan 5.0 marks a
		// wrong pick with no green option; a null or other daan changes nothing, tjdaan included.
		if (checkedId == m_Radio1.getId()) {
			if (daan != null && daan == 1.0) {
				LogUtil.e("daan.equals(1)", "1===========>");
				m_Radio1.setInput(3);
				m_Radio1.setTextColor(this.getResources().getColor(
						R.color.color_green_12b37d));
				m_Radio2.setInput(2);
				m_Radio3.setInput(2);
				m_Radio4.setInput(2);
				tjdaan = "1";
			} else if (daan != null && daan == 2.0) {
				LogUtil.e("daan.equals(1)", "2===========>");
				m_Radio1.setInput(4);
				m_Radio1.setTextColor(Color.RED);
				m_Radio2.setInput(3);
				m_Radio2.setTextColor(this.getResources().getColor(
						R.color.color_green_12b37d));
				m_Radio3.setInput(2);
				m_Radio4.setInput(2);
				tjdaan = "1";
			} else if (daan != null && daan == 3.0) {
				LogUtil.e("daan.equals(1)", "3===========>");
				m_Radio1.setInput(4);
				m_Radio1.setTextColor(Color.RED);
				m_Radio2.setInput(2);
				m_Radio3.setInput(3);
				m_Radio3.setTextColor(this.getResources().getColor(
						R.color.color_green_12b37d));
				m_Radio4.setInput(2);
				tjdaan = "1";
			} else if (daan != null && daan == 4.0) {
				LogUtil.e("daan.equals(1)", "4===========>");
				m_Radio1.setInput(4);
				m_Radio1.setTextColor(Color.RED);
				m_Radio2.setInput(2);
				m_Radio3.setInput(2);
				m_Radio4.setInput(3);
				m_Radio4.setTextColor(this.getResources().getColor(
						R.color.color_green_12b37d));
				tjdaan = "1";
			} else if (daan != null && daan == 5.0) {
				LogUtil.e("daan.equals(1)", "5===========>");
				m_Radio1.setInput(4);
				m_Radio1.setTextColor(Color.RED);
				m_Radio2.setInput(2);
				m_Radio3.setInput(2);
				m_Radio4.setInput(2);
				tjdaan = "1";
			}
		} else if (checkedId == m_Radio2.getId()) {
			if (daan != null && daan == 1.0) {
				LogUtil.e("daan.equals(1)", "1===========>");
				m_Radio1.setInput(3);
				m_Radio1.setTextColor(this.getResources().getColor(
						R.color.color_green_12b37d));
				m_Radio2.setInput(4);
				m_Radio2.setTextColor(Color.RED);
				m_Radio3.setInput(2);
				m_Radio4.setInput(2);
				tjdaan = "2";
			} else if (daan != null && daan == 2.0) {
				m_Radio1.setInput(2);
				m_Radio2.setInput(3);
				m_Radio2.setTextColor(this.getResources().getColor(
						R.color.color_green_12b37d));
				m_Radio3.setInput(2);
				m_Radio4.setInput(2);
				tjdaan = "2";
			} else if (daan != null && daan == 3.0) {
				m_Radio1.setInput(2);
				m_Radio2.setInput(4);
				m_Radio2.setTextColor(Color.RED);
				m_Radio3.setInput(3);
				m_Radio3.setTextColor(this.getResources().getColor(
						R.color.color_green_12b37d));
				m_Radio4.setInput(2);
				tjdaan = "2";
			} else if (daan != null && daan == 4.0) {
				m_Radio1.setInput(2);
				m_Radio2.setInput(4);
				m_Radio2.setTextColor(Color.RED);
				m_Radio3.setInput(2);
				m_Radio4.setInput(3);
				m_Radio4.setTextColor(this.getResources().getColor(
						R.color.color_green_12b37d));
				tjdaan = "2";
			} else if (daan != null && daan == 5.0) {
				m_Radio1.setInput(2);
				m_Radio2.setInput(4);
				m_Radio2.setTextColor(Color.RED);
				m_Radio3.setInput(2);
				m_Radio4.setInput(2);
				tjdaan = "2";
			}
		} else if (checkedId == m_Radio3.getId()) {
			if (daan != null && daan == 1.0) {
				m_Radio1.setInput(3);
				m_Radio1.setTextColor(this.getResources().getColor(
						R.color.color_green_12b37d));
				m_Radio2.setInput(2);
				m_Radio3.setInput(4);
				m_Radio3.setTextColor(Color.RED);
				m_Radio4.setInput(2);
				tjdaan = "3";
			} else if (daan != null && daan == 2.0) {
				m_Radio1.setInput(2);
				m_Radio2.setInput(3);
				m_Radio2.setTextColor(this.getResources().getColor(
						R.color.color_green_12b37d));
				m_Radio3.setInput(4);
				m_Radio3.setTextColor(Color.RED);
				m_Radio4.setInput(2);
				tjdaan = "3";
			} else if (daan != null && daan == 3.0) {
				m_Radio1.setInput(2);
				m_Radio2.setInput(2);
				m_Radio3.setInput(3);
				m_Radio3.setTextColor(this.getResources().getColor(
						R.color.color_green_12b37d));
				m_Radio4.setInput(2);
				tjdaan = "3";
			} else if (daan != null && daan == 4.0) {
				m_Radio1.setInput(2);
				m_Radio2.setInput(2);
				m_Radio3.setInput(4);
				m_Radio3.setTextColor(Color.RED);
				m_Radio4.setInput(3);
				m_Radio4.setTextColor(this.getResources().getColor(
						R.color.color_green_12b37d));
				tjdaan = "3";
			} else if (daan != null && daan == 5.0) {
				m_Radio1.setInput(2);
				m_Radio2.setInput(2);
				m_Radio3.setInput(4);
				m_Radio3.setTextColor(Color.RED);
				m_Radio4.setInput(2);
				tjdaan = "3";
			}
		} else if (checkedId == m_Radio4.getId()) {

			if (daan != null && daan == 1.0) {
				m_Radio1.setInput(3);
				m_Radio1.setTextColor(this.getResources().getColor(
						R.color.color_green_12b37d));
				m_Radio2.setInput(2);
				m_Radio3.setInput(2);
				m_Radio4.setInput(4);
				m_Radio4.setTextColor(Color.RED);
				tjdaan = "4";
			} else if (daan != null && daan == 2.0) {
				m_Radio1.setInput(2);
				m_Radio2.setInput(3);
				m_Radio2.setTextColor(this.getResources().getColor(
						R.color.color_green_12b37d));
				m_Radio3.setInput(2);
				m_Radio4.setInput(4);
				m_Radio4.setTextColor(Color.RED);
				tjdaan = "4";
			} else if (daan != null && daan == 3.0) {
				m_Radio1.setInput(2);
				m_Radio2.setInput(2);
				m_Radio3.setInput(3);
				m_Radio3.setTextColor(this.getResources().getColor(
						R.color.color_green_12b37d));
				m_Radio4.setInput(4);
				m_Radio4.setTextColor(Color.RED);
				tjdaan = "4";
			} else if (daan != null && daan == 4.0) {
				m_Radio1.setInput(2);
				m_Radio2.setInput(2);
				m_Radio3.setInput(2);
				m_Radio4.setInput(3);
				m_Radio4.setTextColor(this.getResources().getColor(
						R.color.color_green_12b37d));
				tjdaan = "4";
			} else if (daan != null && daan == 5.0) {
				m_Radio1.setInput(2);
				m_Radio2.setInput(2);
				m_Radio3.setInput(2);
				m_Radio4.setInput(4);
				m_Radio4.setTextColor(Color.RED);
				tjdaan = "4";
			}
		} else {
			// Any id not among the four, such as 0 or the -1 from clearCheck, resets every option
			// to state 2 and leaves tjdaan and text colours as they were.
			m_Radio1.setInput(2);
			m_Radio2.setInput(2);
			m_Radio3.setInput(2);
			m_Radio4.setInput(2);
		}

	}

	/** 初始化选项颜色 黑色 */
	public void initradiobuttoncolor() {
		// Restores white backgrounds and black text; this is needed between questions because
		// ShowAnswerPic sets text colours but never resets them.
		m_Radio1.setBackgroundColor(Color.WHITE);
		m_Radio2.setBackgroundColor(Color.WHITE);
		m_Radio3.setBackgroundColor(Color.WHITE);
		m_Radio4.setBackgroundColor(Color.WHITE);
		m_Radio1.setTextColor(Color.BLACK);
		m_Radio2.setTextColor(Color.BLACK);
		m_Radio3.setTextColor(Color.BLACK);
		m_Radio4.setTextColor(Color.BLACK);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page timing is keyed by TAG; onPageEnd in onPause closes each onPageStart made here.
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}
}
