/*
 * Runs a wage-calculator form. The user picks a city, a worker type and a service item from list
 * dialogs, and a tap on the calculate button posts the choices to a remote endpoint on a
 * background thread. The reply decides the outcome: status 1 opens CalculatorDoneActivity with the
 * reply message as the wage; any other status, or an exception, shows an inline error that hides
 * itself after two seconds. Worker threads change the UI only through the main-thread Handler
 * created in onCreate. The static calculator field and InnerData's listener point at this instance
 * until onDestroy clears them.
 */
package com.zenrolia.android.worker.func.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrolia.android.worker.R;
import com.zenrolia.android.worker.func.main.adapter.City_ListViewAdapter;
import com.zenrolia.android.worker.inf.app.Baomu51Application;
import com.zenrolia.android.worker.inf.conn.HttpResponseListener;
import com.zenrolia.android.worker.inf.conn.JsonLoader;
import com.zenrolia.android.worker.inf.conn.ReqProtocol;
import com.zenrolia.android.worker.inf.conn.RespProtocol;
import com.zenrolia.android.worker.inf.conn.bodystringtransformer.RespTransformer;
import com.zenrolia.android.worker.inf.data.InnerData;
import com.zenrolia.android.worker.inf.data.QueryCondition;
import com.zenrolia.android.worker.inf.data.Session;
import com.zenrolia.android.worker.inf.dialog.Citys_And_Shops_Dialog;
import com.zenrolia.android.worker.inf.util.SingletonHolder;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Declares the HTTP status, category-loaded and condition-changed callbacks, but their bodies here
 * are empty, so those events change nothing on this screen.
 */
public class FindJobActivity extends Activity implements View.OnClickListener,
		HttpResponseListener, InnerData.OnCategoryLoadedListener, QueryCondition.ChangedListener {
	/**
	 * Static reference to the live instance, used as the Context for list adapters, dialogs and
	 * the telephony lookup. It is set in onCreate and cleared in onDestroy.
	 */
	public static FindJobActivity calculator;
	// dialog
	private Dialog dialog;
	/**
	 * Selection labels that show the chosen item's display value and are read back as text when
	 * the request is built. initui looks up only city, type and service item, so the other labels
	 * stay null, and the request builder treats that as "not chosen".
	 */
	private TextView appointment_bm_gzjsq_city, appointment_bm_gzjsq_type,
			appointment_bm_gzjsq_fwxm, appointment_bm_gzjsq_jg,
			appointment_bm_gzjsq_xl, appointment_bm_gzjsq_xiuxiday,
			appointment_bm_gzjsq_jtrs;
	// 进度条
	private ProgressBar yy_progressBars;
	private TextView yy_z;
	/**
	 * Never bound in initui, so both stay null and the request builder sends 0 for experience and
	 * floor area.
	 */
	private EditText edit_gzjy, edit_jtmj;
	// 主线程Handler
	private Handler handler;
	private Button appointment_hour_worker_appoint, back;
	private TextView cal_rel1, cal_rel2, cal_rel3, toast_error;
	private Map<String, Object> my_data_info;
	/**
	 * City code found by matching the default city's value in InnerData.CITY_LIST; it is the key
	 * used to read CITY_REGION_MAP.
	 */
	private String code;
	/**
	 * Selector ids passed to Dialog_Show, whose switch matches the literal values 1 to 6, so these
	 * numbers must stay in step with those cases.
	 */
	private final int CITY = 1;
	private final int BMTYPE = 2;
	private final int FWXM = 3;
	private final int JG = 4;
	private final int XL = 5;
	private final int ARE_LIST = 6;
	/**
	 * Numeric code of the chosen native place, parsed in case 4 of Dialog_Show and sent as jiguan
	 * only when that label no longer shows the placeholder.
	 */
	int intjiguancode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Stops the soft keyboard from opening on its own when the screen appears.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.activity_find_job);
		// 统计应用启动数据
		PushAgent.getInstance(this).onAppStart();
		calculator = this;
		// Created on the UI thread in onCreate, so it posts to the main looper; every runnable
		// posted in this class relies on that.
		handler = new Handler();

		// Views must be bound before initConditions, because its posted runnable writes to the
		// city label.
		initui();
		initConditions();
	}

	// 赋值
	private void initui() {

		yy_progressBars = (ProgressBar) findViewById(R.id.yy_progressBars);
		yy_z = (TextView) findViewById(R.id.yy_z);
		cal_rel1 = (TextView) findViewById(R.id.cal_rel1);
		cal_rel2 = (TextView) findViewById(R.id.cal_rel2);
		cal_rel3 = (TextView) findViewById(R.id.cal_rel3);
		toast_error = (TextView) findViewById(R.id.toast_error);
		back = (Button) findViewById(R.id.back);
		appointment_bm_gzjsq_city = (TextView) findViewById(R.id.appointment_bm_gzjsq_city);
		appointment_bm_gzjsq_type = (TextView) findViewById(R.id.appointment_bm_gzjsq_type);
		appointment_bm_gzjsq_fwxm = (TextView) findViewById(R.id.appointment_bm_gzjsq_fwxm);
		appointment_hour_worker_appoint = (Button) findViewById(R.id.appointment_hour_worker_appoint);
		cal_rel1.setOnClickListener(this);
		cal_rel2.setOnClickListener(this);
		cal_rel3.setOnClickListener(this);
		back.setOnClickListener(this);
		appointment_bm_gzjsq_city.setOnClickListener(this);
		appointment_bm_gzjsq_type.setOnClickListener(this);
		appointment_bm_gzjsq_fwxm.setOnClickListener(this);
		appointment_hour_worker_appoint.setOnClickListener(this);
	}

	private void initConditions() {
		// CITY_LIST赋值事件监听
		InnerData.onCategoryLoadedListener = this;

		// Starts from the default condition, whose city value seeds the city label and the region
		// lookup below.
		queryCondition = QueryCondition.makeDefaultQueryCondition();
		queryCondition.setChangedListener(this);
		// The thread does nothing except post back to the handler, so the lookup itself runs on
		// the UI thread after onCreate returns, not in the background.
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				handler.post(new Runnable() {

					@Override
					public void run() {
						String city = queryCondition.getCity().getValue();
						appointment_bm_gzjsq_city.setText(city);
						// Finds the first item whose display value equals the default city and
						// stops there. If no item matches, code and ARE_LIST keep their earlier
						// values. Example: a default city equal to an item whose code is C sets
						// code to C and ARE_LIST to CITY_REGION_MAP.get(C).
						for (QueryCondition.Item item : InnerData.CITY_LIST) {
							if (item.getValue().equals(city)) {
								code = item.getCode();
								InnerData.ARE_LIST = InnerData.CITY_REGION_MAP
										.get(code);
								break;
							}
						}
						// Fired only after ARE_LIST has been set, so a listener that reacts sees
						// the region list for the default city.
						InnerData.fireCategoryLoaded();
					}
				});

			}
		});
		thread.start();
	}

	private Session session;

	@Override
	public void onResume() {
		super.onResume();
		// 获取 Session
		session = Baomu51Application.getInstance().getSession();
		// Paired with the onPause call below so the analytics session covers only the time the
		// screen is in front.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onStatus(int statusCode, String body) {

	}

	/**
	 * Back closes the screen, and the three rows open their pick lists. The calculate button sends
	 * the request only when both type and service item differ from the placeholder. Type is
	 * checked first, so its error is the one shown when neither has been chosen.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		case R.id.cal_rel1:
			Dialog_Show(CITY);
			break;

		case R.id.cal_rel2:
			Dialog_Show(BMTYPE);
			break;

		case R.id.cal_rel3:
			Dialog_Show(FWXM);
			break;
		case R.id.appointment_hour_worker_appoint:
			if (!appointment_bm_gzjsq_type.getText().toString().equals("请选择")) {
				if (!appointment_bm_gzjsq_fwxm.getText().toString()
						.equals("请选择")) {
					// 执行查询
					doAppointment();
				} else {
					toastError("请选择服务项目");
				}
			} else {
				toastError("请选择保姆类型");
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Opens a list dialog for the selector id (1 city, 2 type, 3 service item, 4 native place, 5
	 * education, 6 region) and writes the tapped item's display value into a label. No dialog
	 * opens when the source list is null or empty. Each tap reads the shared InnerData list by
	 * position at click time, so that list must not be replaced while the dialog is open.
	 */
	public void Dialog_Show(int string) {
		ListView citys_and_shops_listview;
		switch (string) {
		case 1:
			if (InnerData.CITY_LIST != null && InnerData.CITY_LIST.size() > 0) {
				final City_ListViewAdapter adapter = new City_ListViewAdapter(
						calculator, InnerData.CITY_LIST);
				final Dialog citys_dialog = new Citys_And_Shops_Dialog(calculator,
						R.style.citys_and_shops_dialog);
				citys_dialog.show();
				citys_and_shops_listview = (ListView) citys_dialog
						.findViewById(R.id.citys_and_shops_listview);
				citys_and_shops_listview.setAdapter(adapter);
				citys_and_shops_listview
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								appointment_bm_gzjsq_city
										.setText(InnerData.CITY_LIST.get(
												position).getValue());
								citys_dialog.dismiss();
							}
						});
			}
			break;

		case 2:
			if (InnerData.TYPE_LIST != null && InnerData.TYPE_LIST.size() > 0) {
				final City_ListViewAdapter adapter = new City_ListViewAdapter(
						calculator, InnerData.TYPE_LIST);
				final Dialog shops_dialog = new Citys_And_Shops_Dialog(calculator,
						R.style.citys_and_shops_dialog);
				shops_dialog.show();
				citys_and_shops_listview = (ListView) shops_dialog
						.findViewById(R.id.citys_and_shops_listview);
				citys_and_shops_listview.setAdapter(adapter);
				citys_and_shops_listview
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								appointment_bm_gzjsq_type
										.setText(InnerData.TYPE_LIST.get(
												position).getValue());
								shops_dialog.dismiss();
							}
						});
			}
			break;

		case 3:
			if (InnerData.CAPABILITY_LIST != null
					&& InnerData.CAPABILITY_LIST.size() > 0) {
				City_ListViewAdapter adapter = new City_ListViewAdapter(
						calculator, InnerData.CAPABILITY_LIST);
				final Dialog citys_dialog = new Citys_And_Shops_Dialog(calculator,
						R.style.citys_and_shops_dialog);
				citys_dialog.show();
				citys_and_shops_listview = (ListView) citys_dialog
						.findViewById(R.id.citys_and_shops_listview);
				citys_and_shops_listview.setAdapter(adapter);
				citys_and_shops_listview
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								appointment_bm_gzjsq_fwxm
										.setText(InnerData.CAPABILITY_LIST
												.get(position).getValue());
								citys_dialog.dismiss();
							}
						});
			}
			break;
		case 4:
			if (InnerData.NATIVE_PLACE_LIST != null
					&& InnerData.NATIVE_PLACE_LIST.size() > 0) {
				City_ListViewAdapter adapter = new City_ListViewAdapter(
						calculator, InnerData.NATIVE_PLACE_LIST);
				final Dialog citys_dialog = new Citys_And_Shops_Dialog(calculator,
						R.style.citys_and_shops_dialog);
				citys_dialog.show();
				citys_and_shops_listview = (ListView) citys_dialog
						.findViewById(R.id.citys_and_shops_listview);
				citys_and_shops_listview.setAdapter(adapter);
				citys_and_shops_listview
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {

								appointment_bm_gzjsq_jg
										.setText(InnerData.NATIVE_PLACE_LIST
												.get(position).getValue());
								String jiguancode = InnerData.NATIVE_PLACE_LIST
										.get(position).getCode();
								// Integer.parseInt throws NumberFormatException unless the item
								// code is a plain decimal integer that fits in an int.
								intjiguancode = Integer.parseInt(jiguancode);
								citys_dialog.dismiss();
							}
						});
			}
			break;
		case 5:
			if (InnerData.EDUCATION_LIST != null
					&& InnerData.EDUCATION_LIST.size() > 0) {
				City_ListViewAdapter adapter = new City_ListViewAdapter(
						calculator, InnerData.EDUCATION_LIST);
				final Dialog citys_dialog = new Citys_And_Shops_Dialog(calculator,
						R.style.citys_and_shops_dialog);
				citys_dialog.show();
				citys_and_shops_listview = (ListView) citys_dialog
						.findViewById(R.id.citys_and_shops_listview);
				citys_and_shops_listview.setAdapter(adapter);
				citys_and_shops_listview
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								appointment_bm_gzjsq_xl
										.setText(InnerData.EDUCATION_LIST.get(
												position).getValue());
								citys_dialog.dismiss();
							}
						});
			}
			break;

		case 6:
			if (InnerData.ARE_LIST != null && InnerData.ARE_LIST.size() > 0) {
				City_ListViewAdapter adapter = new City_ListViewAdapter(
						calculator, InnerData.ARE_LIST);
				final Dialog citys_dialog = new Citys_And_Shops_Dialog(calculator,
						R.style.citys_and_shops_dialog);
				citys_dialog.show();
				citys_and_shops_listview = (ListView) citys_dialog
						.findViewById(R.id.citys_and_shops_listview);
				citys_and_shops_listview.setAdapter(adapter);
				citys_and_shops_listview
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {

								appointment_bm_gzjsq_fwxm
										.setText(InnerData.ARE_LIST.get(
												position).getValue());
								citys_dialog.dismiss();
							}
						});
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Dismisses only when a dialog is assigned and on screen, so repeated calls, or a call made
	 * before any assignment, do nothing.
	 */
	private void dismissDialogMethod() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * Starts the request thread, then disables the button and shows the spinner. doAppointment
	 * runs on the main thread and every result is posted back to it, so the disabling below always
	 * happens before any restore runs, even though the thread starts first. All three outcomes
	 * (status 1, another status, or an exception) restore the button and make it clickable again.
	 */
	public void doAppointment() {
		Thread appointmentThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String url = "https://api.housekeeping.example/wcfayi/appdata.svc/i_p_gongzijisuanqi";
					// Blocks this worker thread until the reply arrives. The request map is built
					// here, on the worker thread, from the current label text.
					final RespProtocol respProtocol = JsonLoader
							.postJsonLoader(url, mkSearchEmployerQueryStringMap(),
									calculator).transform(
									RespTransformer.getInstance());
					// Only status 1 counts as success; any other value shows the server's message
					// as the inline error.
					if (respProtocol.getStatus() != 1) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								yy_progressBars.setVisibility(View.GONE);
								yy_z.setVisibility(View.GONE);
								appointment_hour_worker_appoint.setText("计算");
								appointment_hour_worker_appoint
										.setBackgroundResource(R.drawable.all_button);
								appointment_hour_worker_appoint
										.setTextColor(getResources()
												.getColor(
														R.color.main_title_bar_text_color));
								toastError(respProtocol.getMessage());
								appointment_hour_worker_appoint
										.setClickable(true);
							}
						});
					} else {
						handler.post(new Runnable() {
							@Override
							public void run() {
								// 工资传递到计算结果页面
								String gongzi = respProtocol.getMessage();
								Intent intent = new Intent(FindJobActivity.this,
										CalculatorDoneActivity.class);
								intent.putExtra("gongzi", gongzi);
								startActivity(intent);
								yy_progressBars.setVisibility(View.GONE);
								yy_z.setVisibility(View.GONE);
								appointment_hour_worker_appoint.setText("计算");
								appointment_hour_worker_appoint
										.setBackgroundResource(R.drawable.all_button);
								appointment_hour_worker_appoint
										.setTextColor(getResources()
												.getColor(
														R.color.main_title_bar_text_color));
								appointment_hour_worker_appoint
										.setClickable(true);
							}
						});
					}
				} catch (Exception e) {
					// Reached by any failure in the block, including parse errors thrown while
					// building the request map, and shows a generic busy message.
					handler.post(new Runnable() {
						@Override
						public void run() {
							toastError("系统繁忙，请稍后重试！");
							yy_progressBars.setVisibility(View.GONE);
							yy_z.setVisibility(View.GONE);
							appointment_hour_worker_appoint.setText("计算");
							appointment_hour_worker_appoint
									.setBackgroundResource(R.drawable.all_button);
							appointment_hour_worker_appoint
									.setTextColor(getResources()
											.getColor(
													R.color.main_title_bar_text_color));
							appointment_hour_worker_appoint.setClickable(true);
						}
					});
				}
			}
		});
		appointmentThread.start();
		// 按钮
		appointment_hour_worker_appoint.setClickable(false);
		yy_progressBars.setVisibility(View.VISIBLE);
		yy_z.setVisibility(View.VISIBLE);
		// Blanks the label so the spinner stands alone on the button; the text goes back to the
		// calculate label when the request finishes.
		appointment_hour_worker_appoint.setText("  ");
		appointment_hour_worker_appoint.setBackgroundResource(R.drawable.dcbg);
	}

	/**
	 * Kept as one shared instance so that removeCallbacks in toastError can cancel a pending hide
	 * before a new one is scheduled.
	 */
	private final Runnable hideError = new Runnable() {
		@Override
		public void run() {
			toast_error.setVisibility(View.GONE);
		}
	};

	/**
	 * Shows the message inline and hides it after 2000 ms. Must be called on the main
	 * thread. Each call restarts the hide.
	 */
	public void toastError(String str) {
		toast_error.setText(str);
		toast_error.setVisibility(View.VISIBLE);
		toast_error.removeCallbacks(hideError);
		toast_error.postDelayed(hideError, 2000);
	}

	@Override
	protected void onDestroy() {
		// Clears the listener and the static field only if they still point at this instance, so
		// tearing down an old screen does not unhook a newer one.
		if (InnerData.onCategoryLoadedListener == this) {
			InnerData.onCategoryLoadedListener = null;
		}
		if (calculator == this) {
			calculator = null;
		}
		super.onDestroy();
	}

	/**
	 * 构造查询保姆类请求字符串键值对
	 */
	private Map<String, String> mkSearchEmployerQueryStringMap() {
		// Turns the label text into request values. For type and service item, 不限 becomes an empty
		// string. For the numeric fields, a null view or the placeholder becomes 0; for education,
		// the placeholder text itself is sent. Any parse failure is thrown to the caller's catch.
		Map<String, Object> dataMap = new HashMap<String, Object>();
		// 选择的城市
		if (appointment_bm_gzjsq_city.getText().toString() != null) {
			dataMap.put("chengshi",
					appointment_bm_gzjsq_city.getText().toString());
		} else {
			dataMap.put("chengshi", "");
		}
		// 选择的保姆类型
		if (appointment_bm_gzjsq_type.getText().toString() != null
				&& !appointment_bm_gzjsq_type.getText().toString()
						.equals("不限")) {
			dataMap.put("leixing", appointment_bm_gzjsq_type.getText()
					.toString());
		} else {
			dataMap.put("leixing", "");
		}

		// 选择的服务项目
		if (appointment_bm_gzjsq_fwxm.getText().toString() != null
				&& !appointment_bm_gzjsq_fwxm.getText().toString()
						.equals("不限")) {
			dataMap.put("nengli", appointment_bm_gzjsq_fwxm.getText()
					.toString());
		} else {
			dataMap.put("nengli", "");
		}
		// 选择的学历
		if (appointment_bm_gzjsq_xl == null || appointment_bm_gzjsq_xl.getText().toString().equals("请选择")) {
			dataMap.put("xueli", "请选择");
		} else {
			dataMap.put("xueli", appointment_bm_gzjsq_xl.getText().toString());
		}
		// 选择的籍贯
		if (appointment_bm_gzjsq_jg == null || appointment_bm_gzjsq_jg.getText().toString().equals("请选择")) {
			// 0 means no native place was chosen; otherwise the code parsed when the item was
			// tapped is sent.
			dataMap.put("jiguan", 0);
		} else {
			dataMap.put("jiguan", intjiguancode);
		}
		// 选择的休息天数
		if (appointment_bm_gzjsq_xiuxiday == null || appointment_bm_gzjsq_xiuxiday.getText().toString().equals("请选择")) {
			dataMap.put("xiuxitianshu", 0);
		} else {
			String strxiuxiday = appointment_bm_gzjsq_xiuxiday.getText()
					.toString();
			if (strxiuxiday != null) {
				// Keeps the text before the first 天. Example: "4天" splits to "4", which is sent as
				// 4. Text with no leading digits makes parseInt throw.
				strxiuxiday = strxiuxiday.split("[天]")[0];
			} else {
				strxiuxiday = "";
			}
			dataMap.put("xiuxitianshu", Integer.parseInt(strxiuxiday));
		}
		// 选择的家庭人数
		if (appointment_bm_gzjsq_jtrs == null || appointment_bm_gzjsq_jtrs.getText().toString().equals("请选择")) {
			dataMap.put("jiatingrenshu", 0);
		} else {
			String strjiatingrenshu = appointment_bm_gzjsq_jtrs.getText()
					.toString();
			if (strjiatingrenshu != null) {
				// Same split on 人: "3人" gives "3", which is sent as 3.
				strjiatingrenshu = strjiatingrenshu.split("[人]")[0];
			} else {
				strjiatingrenshu = "";
			}
			dataMap.put("jiatingrenshu", Integer.parseInt(strjiatingrenshu));
		}
		// 选择的工作年限
		if (edit_gzjy == null || edit_gzjy.getText().toString().equals("")) {
			dataMap.put("gongzuojingyan", 0);
		} else {
			String str_gzjy = edit_gzjy.getText().toString();
			dataMap.put("gongzuojingyan", Integer.parseInt(str_gzjy));
		}
		if (edit_jtmj == null || edit_jtmj.getText().toString().equals("")) {
			dataMap.put("jiatingmianji", 0);
		} else {
			String str_jtmj = edit_jtmj.getText().toString();
			dataMap.put("jiatingmianji", Integer.parseInt(str_jtmj));
		}
		return mkQueryStringMap(dataMap);
	}

	/*
	 * 
	 * 构建搜索请求键值对
	 */
	private Map<String, String> mkQueryStringMap(Map<String, Object> dataMap) {
		// Wraps the data map in the request envelope with fixed version, sign, data type, token
		// and key values, a fresh random UUID as request id, and the current epoch milliseconds as
		// request time.
		ReqProtocol reqProtocol = new ReqProtocol();
		reqProtocol.setVersion("1.0");
		reqProtocol.setSign("1");
		reqProtocol.setDataType("json");
		reqProtocol.setToken("2");
		// 设置设备ID
		TelephonyManager tm = (TelephonyManager) calculator
				.getSystemService(Context.TELEPHONY_SERVICE);
		// getDeviceId needs the phone-state permission, and its result is sent as the client id. A
		// SecurityException here reaches doAppointment's catch.
		String clientId = tm.getDeviceId();
		reqProtocol.setClientId(clientId);
		reqProtocol.setApiKey("1");
		// 设置数据请求ID
		reqProtocol.setReqId(UUID.randomUUID().toString());
		// 设置数据请求时间
		reqProtocol.setReqTime(new Date().getTime());
		// 设置上传数据
		if (dataMap != null) {
			String data = null;
			// If serialization throws, data stays null and the envelope is still sent without a
			// data payload.
			try {
				data = SingletonHolder.OBJECT_MAPPER
						.writeValueAsString(dataMap);
			} catch (IOException e) {
				// 出异常就不赋值了
			}
			reqProtocol.setData(data);
		}
		return reqProtocol.toRequestMap();
	}

	/**
	 * 显示网络错误信息
	 */
	public void showNetworkErrorToast() {
		// Posts through the handler, so it can be called from a worker thread. The toast replaces
		// its default view with a plain TextView and is centred on screen.
		runInMainThread(new Runnable() {
			@Override
			public void run() {
				Toast toast = Toast.makeText(FindJobActivity.this,
						getString(R.string.app_net_error), Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				TextView textView = new TextView(getApplicationContext());
				textView.setText(getString(R.string.app_net_error));
				textView.setTextColor(getResources().getColor(
						R.color.app_dark_background));
				toast.setView(textView);
				toast.show();
			}
		});
	}

	/**
	 * 在主线程中执行
	 * 
	 * @param runnable
	 */
	public void runInMainThread(Runnable runnable) {
		// Posts to the handler created in onCreate, so calling this before onCreate throws a
		// NullPointerException.
		handler.post(runnable);
	}

	private boolean isLoading = false;

	/**
	 * Default condition created in initConditions and read by the posted city lookup.
	 */
	private QueryCondition queryCondition;

	@Override
	public void onConditionChanged(QueryCondition condition) {
	}

	private void setCityTitle(QueryCondition.Item city) {

	}

	@Override
	public void onCategoryLoaded() {
	}

}
