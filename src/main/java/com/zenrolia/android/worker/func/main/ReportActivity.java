/*
 * Runs a report form where the user picks a city, a store for that city and a report type, writes
 * a description, can attach images and then posts the report. Background threads fetch the store
 * list, the type list and the post result. They report back through handler, which fills the
 * spinners and restores the submit button on the UI thread. Each store load is numbered through
 * storeLoadSeq, so a reply from an older city choice is dropped. Picked image ids live in the
 * application object, with the text "report" standing for none yet.
 */
package com.zenrolia.android.worker.func.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrolia.android.worker.R;
import com.zenrolia.android.worker.func.main.adapter.MySpinnerAdapter;
import com.zenrolia.android.worker.func.main.uploadpic.ImageGridActivity;
import com.zenrolia.android.worker.inf.app.Baomu51Application;
import com.zenrolia.android.worker.inf.conn.HttpResponseListener;
import com.zenrolia.android.worker.inf.conn.JsonLoader;
import com.zenrolia.android.worker.inf.conn.QueryResult;
import com.zenrolia.android.worker.inf.conn.ReqProtocol;
import com.zenrolia.android.worker.inf.conn.RespProtocol;
import com.zenrolia.android.worker.inf.conn.bodystringtransformer.OrdersQueryResultTransformer;
import com.zenrolia.android.worker.inf.conn.bodystringtransformer.RespTransformer;
import com.zenrolia.android.worker.inf.data.InnerData;
import com.zenrolia.android.worker.inf.data.Session;
import com.zenrolia.android.worker.inf.util.IsConnectNetWork;
import com.zenrolia.android.worker.inf.util.LogUtil;
import com.zenrolia.android.worker.inf.util.SingletonHolder;
import com.zenrolia.android.worker.inf.widget.UploadDoneDialog;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ReportActivity extends Activity implements OnClickListener,HttpResponseListener {

	static final String TAG="ReportActivity";
	private TextView back;
	private Spinner re_city, re_store, re_type;
	private EditText re_description;
	private TextView re_tv;
	private LinearLayout re_upload;
	private TextView report_done;
	private LinearLayout loading;
	/**
	 * Last store list applied by handler case 3, taken from that message's obj.
	 */
	private QueryResult<Map<String, Object>> result;
	/**
	 * Written by the type-loading thread and read by handler case 2 after message 2 arrives.
	 */
	private QueryResult<Map<String, Object>> resultT;
	private TextView toast_error;
	private View toastView;
	private LinearLayout ll_submission;
	/**
	 * Store display names in spinner order, rebuilt by setStoreList and copied into m_store.
	 */
	public List<String> store_list = new ArrayList<String>();
	public List<String> type_list = new ArrayList<String>();
	private String[] m_city, m_store, m_type;
	private MySpinnerAdapter adapter_city,adapter_store,adapter_type;
	/**
	 * Store name to ID text. reportDone sends the part before the first dot, so an ID of "37.5" is
	 * sent as "37".
	 */
	private HashMap<String, String> mapStore;
	/**
	 * City display value to city code, filled from InnerData.CITY_LIST in initui.
	 */
	private HashMap<String, String> mapCity;
	/**
	 * Type display text to its RETURNED value. The image and hint checks compare that value, not
	 * the text shown.
	 */
	private HashMap<String, String> mapType;
	private String code;//城市code
	private String type;// spinner 当前选中项的文字
	private String dataUrl,dataUrlT; // 请求路径
	private boolean isLoading = false;
	private boolean hasMore = true;
	private int storeLoadSeq; // number of the latest store load

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report);
		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.onAppStart();
		// initui starts the type load and, when online, the store load.
		initui();
	}

	/**
	 * Starts a store load only when online. Offline it shows a centered toast built from
	 * toastView, so initui must inflate toastView before this runs.
	 */
	private void initConditions() {
		if (IsConnectNetWork.network(ReportActivity.this)) {
			loadRemoteEmployers();//城市加载门店列表
		} else {
			Toast toast = new Toast(ReportActivity.this);
			toast.setView(toastView);
			toast.setGravity(Gravity.CENTER, 0, 0);
			TextView tv = (TextView) toastView.findViewById(R.id.TextViewInfo);
			tv.setText("网络异常！请检查网络设置");
			toast.show();
		}
	}

	/**
	 * Binds views before anything uses them, builds the city spinner, starts the type load, then
	 * selects the default city and sets code. Setting code first makes the store request carry
	 * that city. If the default city is not in the list, code stays null and an empty city is
	 * sent.
	 */
	private void initui() {
		report_done = (TextView) findViewById(R.id.report_done);
		report_done.setOnClickListener(this);
		back=(TextView) findViewById(R.id.back);
		back.setOnClickListener(this);
		toastView = getLayoutInflater().inflate(R.layout.my_toast, null);
		loading = (LinearLayout) findViewById(R.id.loading);
		ll_submission=(LinearLayout) findViewById(R.id.ll_submission);
		re_city=(Spinner) findViewById(R.id.re_city);
		re_store = (Spinner) findViewById(R.id.re_store);
		re_type = (Spinner) findViewById(R.id.re_type);
		re_description = (EditText) findViewById(R.id.re_description);
		re_description.addTextChangedListener(watcher);
		re_tv = (TextView) findViewById(R.id.re_tv);
		re_upload = (LinearLayout) findViewById(R.id.re_upload);
		re_upload.setOnClickListener(this);
		toast_error = (TextView) findViewById(R.id.toast_error);

		// m_city index i matches spinner position i, and SpinnerSelectedListener relies on that.
		m_city = new String[InnerData.CITY_LIST.size()];
		if (mapCity == null) {
			mapCity = new HashMap<String, String>();
		} else {
			mapCity.clear();
		}
		for (int i = 0; i < InnerData.CITY_LIST
				.size(); i++) {
			m_city[i] = InnerData.CITY_LIST.get(i).getValue();
			mapCity.put(InnerData.CITY_LIST.get(i).getValue(),
					InnerData.CITY_LIST.get(i).getCode());
			LogUtil.e("ReportActivity",
					"value=================" + InnerData.CITY_LIST.get(i).getValue());
			LogUtil.e("ReportActivity",
					"code=================" + InnerData.CITY_LIST.get(i).getCode());
		}
		adapter_city = new MySpinnerAdapter(this,R.layout.custom_spinner_row, R.id.spinner_text, m_city);
		re_city.setAdapter(adapter_city);
		// Flag 1 marks the city spinner, 2 the store spinner and 3 the type spinner.
		re_city.setOnItemSelectedListener(new SpinnerSelectedListener(re_city,m_city,1));
		
		//加载举报类型
		loadType();
		
		String city = Baomu51Application.getInstance().getDefaultCity();

		// setSelection can fire the city listener, which starts another store load. storeLoadSeq
		// keeps only the newest reply.
		for (int i = 0; i < m_city.length; i++) {
			if (m_city[i].equals(city)) {
				re_city.setSelection(i);
				code = mapCity.get(city);
				break;
			}
		}
		initConditions();
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

    @Override
    public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
    }


	/**
	 * Loader status callbacks are ignored. Results come back through handler.
	 */
	@Override
	public void onStatus(int statusCode, String body) {

	}

	/**
	 * Each branch records an analytics event before acting.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			MobclickAgent.onEvent(ReportActivity.this, "ReportActivity1");
			finish();
			break;
		case R.id.re_upload:
			MobclickAgent.onEvent(ReportActivity.this, "ReportActivity3");
			reUpload();
			break;
		case R.id.report_done:
			MobclickAgent.onEvent(ReportActivity.this, "ReportActivity2");
			reDone();
			break;
		default:
			break;
		}
		
	}

	private void reUpload() {
		Intent intent = new Intent(ReportActivity.this,
				ImageGridActivity.class);
		// Old uploads are cleared and "report" is stored as a marker before the picker opens.
		// reDone and reportDone both treat that marker like null.
		Baomu51Application.getInstance().deleteUpload();
		Baomu51Application.getInstance().saveReport("report");
		startActivity(intent);
	}

	/**
	 * Checks the form, then greys out the button, shows the progress view and starts reportDone.
	 * It returns silently when no type is selected or types have not loaded. The local type
	 * shadows the field of the same name and leaves it unchanged.
	 */
	private void reDone() {
		String content;
		if (re_description.getText() == null) {
			content = "";
		} else {
			content = re_description.getText().toString();
		}
		Object selectedType = re_type.getSelectedItem();
		if (selectedType == null || mapType == null) {
			return;
		}
		String type = selectedType.toString();
		// For this type an uploaded image is required, and whitespace-only text is rejected after
		// trim. Twelve spaces fail here but pass the other branch.
		if ("卫生太差".equals(mapType.get(type))) {
			if (Baomu51Application.getInstance().getReport() == null
					|| Baomu51Application.getInstance().getReport()
							.equals("report")) {
				toastError("请先上传图片！");
			} else if (!"".equals(content.trim()) && content.length() > 9) {
				report_done.setBackgroundColor(getResources().getColor(
						R.color.color_gray_cccccc));
				report_done.setText("");
				ll_submission.setVisibility(View.VISIBLE);
				reportDone();
			} else if ("".equals(content.trim()) || content.length() < 10) {
				toastError("请输入至少10个字的描述！");
			}
		} else {
			if (!"".equals(content) && content.length() > 9) {
				report_done.setBackgroundColor(getResources().getColor(
						R.color.color_gray_cccccc));
				report_done.setText("  ");
				ll_submission.setVisibility(View.VISIBLE);
				reportDone();
			} else if ("".equals(content) || content.length() < 10) {
				toastError("请输入至少10个字的描述！");
			}
		}
	}

	/**
	 * Builds the report on a worker thread and posts it. Status 1 sends message 1 to handler. Any
	 * other status or a null response calls postReportFailed, and any exception shows the network
	 * error text.
	 */
	private void reportDone() {
		Thread helpThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Session session = Baomu51Application.getInstance()
							.getSession();

					Map<String, Object> dataMap = new HashMap<String, Object>();
					String baomu_id;
					// A missing profile number is sent as "0".
					if (session.getUser().getProfile().getBh() == null) {
						baomu_id = "0";
					} else {
						baomu_id = session.getUser().getProfile().getBh();
					}
					String miaoshu;
					if (re_description.getText() == null) {
						miaoshu = "";
					} else {
						miaoshu = re_description.getText().toString();
					}
					// When the store spinner has no adapter after handler case 0, getSelectedItem
					// returns null. The NullPointerException that follows is caught below and ends
					// in the failure toast.
					String store=re_store.getSelectedItem().toString();
					// A store name missing from mapStore also throws here and lands in the catch.
					String fengongsi_id = mapStore.get(store).split("\\.")[0];
					LogUtil.e("ReportActivity", "=============="+fengongsi_id);

					String leixing = re_type.getSelectedItem().toString();
					String leixing1 = mapType.get(leixing);
					LogUtil.e("TAG", "======leixing========" + leixing1);
					String tupian_id_set = Baomu51Application.getInstance().getReport();
					// The "report" marker and null both mean no images, so an empty id set is
					// sent.
					if ("report".equals(tupian_id_set) || tupian_id_set == null) {
						tupian_id_set = "";
					}
					// Appending "" turns a null value into the text "null". For example, an
					// unknown type sends leixing as "null".
					dataMap.put("baomu_id", baomu_id + "");
					dataMap.put("fengongsi_id", fengongsi_id + "");
					dataMap.put("leixing", leixing1 + "");
					dataMap.put("miaoshu", miaoshu + "");
					dataMap.put("tupian_id_set", tupian_id_set + "");
					String url="https://www.service.example/wcfayi/appdata.svc/i_p_jubao";
					RespProtocol respProtocol = JsonLoader.postJsonLoader(url,
							mkReqProtocol(dataMap),ReportActivity.this).transform(
							RespTransformer.getInstance());
					Message msg = new Message();
					if (respProtocol != null) {
						int status = respProtocol.getStatus();
						LogUtil.e("ReportActivity", "status===============" + status);
						msg.obj = respProtocol.getMessage();
						msg.what = 1;
						// Sent only when the report succeeded with status 1.
						if (status == 1) {
							handler.sendMessage(msg);
						} else {
							postReportFailed(respProtocol.getMessage());
						}

					} else {
						postReportFailed(null);
					}
				} catch (Exception ex) {
					postReportFailed("网络异常");
					LogUtil.e("workerapp", ex.getMessage(), ex);
				}
			}
		});
		helpThread.start();
	}
	
	

	/**
	 * Runs the restore on the handler's thread so the views change on the UI thread. A null
	 * message falls back to the generic failure text.
	 */
	private void postReportFailed(final String message) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				ll_submission.setVisibility(View.GONE);
				report_done.setBackgroundResource(R.drawable.shape_fillet);
				report_done.setText("立即举报");
				Toast.makeText(ReportActivity.this,
						message != null ? message : "举报失败，请重试", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Updates the counter after each edit as 200 minus the current length, so 15 characters shows
	 * 185.
	 */
	private TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			int len = 200 - s.length();
			re_tv.setText("还可以输入" + len + "字");
		}
	};

	/**
	 * 获取城市下面的门店信息
	 */
	private void loadRemoteEmployers() {
		dataUrl = "https://www.service.example/wcfayi/appdata.svc/i_g_fengongsiliebiao";
		isLoading = true;
		// Incremented on the UI thread before the thread starts. For example, if the city changes
		// twice, loads 1 and 2 start, and a late reply from load 1 carries arg1 1, which no longer
		// matches 2 and is ignored.
		final int seq = ++storeLoadSeq;
		Thread thread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					// Kept local and passed in the message, so a slower older load cannot
					// overwrite the result a newer one delivered.
					QueryResult<Map<String, Object>> loaded = JsonLoader.getLoader(dataUrl,
							mkQueryStringMap(),ReportActivity.this).transform(
							OrdersQueryResultTransformer.getInstance());
					// A non-zero status clears the store spinner like an empty list.
					if (loaded.getStatus() == 0) {
						if (loaded.getDataInfo() != null
								&& !loaded.getDataInfo().isEmpty()) {
							handler.obtainMessage(3, seq, 0, loaded).sendToTarget();
						} else {
							// An empty store list clears the store spinner and shows "暂无门店".
							handler.obtainMessage(0, seq, 0).sendToTarget();
						}
					} else {
						handler.obtainMessage(0, seq, 0).sendToTarget();
					}
				} catch (IOException e) {
					// A network failure only shows the error text and sends no handler message.
					LogUtil.e("IO_EXCEPTION", "loading " + dataUrl, e);
					handler.post(new Runnable() {
						public void run() {
							toastError("网络异常，请检查网络");
						}
					});
				}
			}
		});
		thread.start();
	}

	/**
	 * 获取举报类型
	 */
	private void loadType() {
		// Loads the report types once, from initui. A non-zero status sends no message, so the
		// type spinner is left unset.
		dataUrlT = "https://www.service.example/wcfayi/appdata.svc/i_g_jubaoleixing";
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					resultT = JsonLoader.getLoader(dataUrlT,
							mkQueryStringMap1(), ReportActivity.this).transform(
							OrdersQueryResultTransformer.getInstance());
					if (resultT.getStatus() == 0) {
						if (resultT.getDataInfo() != null
								&& !resultT.getDataInfo().isEmpty()) {
							handler.sendEmptyMessage(2);
						} else {
							handler.sendEmptyMessage(4);
						}
					}
				} catch (IOException e) {
					LogUtil.e("IO_EXCEPTION", "loading " + dataUrlT, e);
					handler.post(new Runnable() {
						public void run() {
							toastError("网络异常，请检查网络");
						}
					});
				}
			}
		});
		thread.start();
	}
	
	

	/**
	 * Created on the main thread, so every case runs on the UI thread. Codes: 0 means no store
	 * list, 1 means the report post succeeded, 2 means types loaded, 3 means stores loaded, 4
	 * means an empty type list. Codes 0 and 3 carry the store load number in arg1.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// Drops a reply from a store load older than the latest one.
				if (msg.arg1 != storeLoadSeq) {
					break;
				}
				// Clearing the adapter leaves the store spinner with no selected item.
				re_store.setAdapter(null);
				loading.setVisibility(View.GONE);
				toastError("暂无门店");
				break;
			case 1:
				ll_submission.setVisibility(View.GONE);
				report_done
						.setBackgroundResource(R.drawable.shape_fillet);
				report_done.setText("立即举报");
				// The stored image set is cleared after a successful report, so the next report
				// starts with no images.
				Baomu51Application.getInstance().deleteReport();
				final UploadDoneDialog dialog = new UploadDoneDialog(
						ReportActivity.this, R.style.CustomDialog);
				
				dialog.show();
				re_description.setText("");
				break;
			case 2:
				// setTypeList appends to type_list, and m_type is then sized from it.
				setTypeList(resultT);
				m_type = new String[type_list.size()];
				for (int i = 0; i < type_list.size(); i++) {
					m_type[i] = type_list.get(i);
					// Only position 0 is checked because a new adapter starts with that item
					// selected, and later changes go through the listener.
					if (i == 0) {
						if ("个人信息有误".equals(mapType.get(m_type[i]))) {
							re_description.setHint("请输入正确的个人信息");
						}
					}
				}
				adapter_type = new MySpinnerAdapter(ReportActivity.this,R.layout.custom_spinner_row, R.id.spinner_text, m_type);
				re_type.setAdapter(adapter_type);
				re_type.setOnItemSelectedListener(new SpinnerSelectedListener(re_type,m_type,3));
				loading.setVisibility(View.GONE);
				break;
			case 3:
				if (msg.arg1 != storeLoadSeq) {
					break;
				}
				result = (QueryResult<Map<String, Object>>) msg.obj;
				// The old adapter is removed before store_list is rebuilt beneath it.
				re_store.setAdapter(null);
				setStoreList(result);
				m_store = new String[store_list.size()];
				for (int i = 0; i < store_list.size(); i++) {
					m_store[i] = store_list.get(i);
				}
				adapter_store = new MySpinnerAdapter(ReportActivity.this,R.layout.custom_spinner_row, R.id.spinner_text, m_store);
				re_store.setAdapter(adapter_store);
				re_store.setOnItemSelectedListener(new SpinnerSelectedListener(re_store,m_store,2));
				loading.setVisibility(View.GONE);
				break;
			case 4:
				loading.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		};
	};

	/**
	 * A single shared instance, so removeCallbacks in toastError can cancel a pending hide.
	 */
	private final Runnable hideError = new Runnable() {
		@Override
		public void run() {
			toast_error.setVisibility(View.GONE);
		}
	};

	/****************************** 构建请求参数并发起请求 Start *******************************/
	public void toastError(String message) {
		toast_error.setText(message);
		toast_error.setVisibility(View.VISIBLE);
		// Each call restarts the 2000 ms hide, so a newer message keeps its full time.
		toast_error.removeCallbacks(hideError);
		toast_error.postDelayed(hideError, 2000);
	}

	/**
	 * Wraps the city code as "chengshi" in the JSON data field, sending an empty string when code
	 * is null. Every request gets a fresh random request id and the current time in milliseconds.
	 * If serialization fails, data stays null and the request is still built.
	 */
	private Map<String, String> mkQueryStringMap() {

		Map<String, Object> dataMap = new HashMap<String, Object>();
		ReqProtocol reqProtocol = new ReqProtocol();
		if (code == null) {
			dataMap.put("chengshi", "");
		} else {
			dataMap.put("chengshi", code);
		}
		reqProtocol.setVersion("0.1");
		reqProtocol.setSign("sign");
		reqProtocol.setDataType("json");
		reqProtocol.setToken("login_token");
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String clientId = tm.getDeviceId();
		reqProtocol.setClientId(clientId);
		reqProtocol.setApiKey("apiKey");
		reqProtocol.setReqId(UUID.randomUUID().toString());
		reqProtocol.setReqTime(new Date().getTime());
		if (dataMap != null) {
			String data = null;
			try {
				data = SingletonHolder.OBJECT_MAPPER
						.writeValueAsString(dataMap);
			} catch (IOException e) {
				LogUtil.e("workerapp", "query string data encode error", e);
			}
			reqProtocol.setData(data);
		}
		return reqProtocol.toRequestMap();
	}
	
	/**
	 * Builds the same envelope as mkQueryStringMap, but its data map has no entries, because the
	 * type list needs no city.
	 */
	private Map<String, String> mkQueryStringMap1() {

		Map<String, Object> dataMap = new HashMap<String, Object>();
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
		reqProtocol.setReqTime(new Date().getTime());
		if (dataMap != null) {
			String data = null;
			try {
				data = SingletonHolder.OBJECT_MAPPER
						.writeValueAsString(dataMap);
			} catch (IOException e) {
				LogUtil.e("workerapp", "query string data encode error", e);
			}
			reqProtocol.setData(data);
		}
		return reqProtocol.toRequestMap();
	}

	/**
	 * Returns the protocol object itself rather than a request map, because postJsonLoader takes
	 * that object.
	 */
	private ReqProtocol mkReqProtocol(Map<String, Object> dataMap) {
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
		reqProtocol.setReqTime(new Date().getTime());
		if (dataMap != null) {
			String data = null;
			try {
				data = SingletonHolder.OBJECT_MAPPER
						.writeValueAsString(dataMap);
			} catch (IOException e) {
				LogUtil.e("workerapp", "query string data encode error", e);
			}
			reqProtocol.setData(data);
		}
		return reqProtocol;
	}

	/****************************** 构建请求参数并发起请求 End *****************************/

	public void setStoreList(QueryResult<Map<String, Object>> result) {
		List<Map<String, Object>> list = result.getDataInfo();
		if (mapStore == null) {
			mapStore = new HashMap<String, String>();
		} else {
			mapStore.clear();
		}
		if (store_list != null) {
			store_list.clear();
		}
		for (int i = 0; i < list.size(); i++) {
			store_list.add("" + list.get(i).get("MINGCHENG"));
			mapStore.put("" + list.get(i).get("MINGCHENG"), ""
					+ list.get(i).get("ID"));
			LogUtil.e("ReportActivity",
					"MINGCHENG================" + list.get(i).get("MINGCHENG"));
		}
	}
	
	/**
	 * Clears mapType and appends each DISPLAY value to type_list, mapping it to its RETURNED
	 * value.
	 */
	public void setTypeList(QueryResult<Map<String, Object>> result) {
		List<Map<String, Object>> list = result.getDataInfo();
		if (mapType == null) {
			mapType = new HashMap<String, String>();
		} else {
			mapType.clear();
		}
		for (int i = 0; i < list.size(); i++) {

			type_list.add("" + list.get(i).get("DISPLAY"));
			mapType.put("" + list.get(i).get("DISPLAY"), ""
					+ list.get(i).get("RETURNED"));

		}
	}

	/**
	 * One listener type for all three spinners, told apart by flag. items must be the same array
	 * the spinner's adapter shows, so position indexes it.
	 */
	class SpinnerSelectedListener implements OnItemSelectedListener {
		private Spinner spinner;
		private String[] items;
		private int flag;

		public SpinnerSelectedListener(Spinner spinner, String[] items,int flag) {
			this.spinner = spinner;
			this.items = items;
			this.flag=flag;
		}

		public void onItemSelected(AdapterView<?> adapterView, View view,
				int position, long id) {
			LogUtil.e("ReportActivity", "class==========" + String.valueOf(items.getClass()));
			// The shared field type is overwritten by whichever spinner fires last. Only the
			// type spinner changes the hint.
			type = items[position];
			if (flag == 3 && mapType != null) {
				if ("个人信息有误".equals(mapType.get(type))) {
					re_description.setHint("请输入正确的个人信息");
				} else {
					re_description.setHint("请输入其他描述");
				}
			}
			spinner.setSelection(position);
			if (flag==1) {
				LogUtil.e("ReportActivity", "type==========" + type);
				// The placeholder choice starts no load. A real city sets code, shows the loading
				// view and reloads stores through initConditions, which checks the network first.
				if (!"请选择城市".equals(type)) {
					code=mapCity.get(type);
					loading.setVisibility(View.VISIBLE);
					initConditions();
				}
				LogUtil.e("ReportActivity", "code==============" + code);
			}

		}

		public void onNothingSelected(AdapterView<?> arg0) {
			LogUtil.e("TAG", "=========onNothingSelected");
		}
	}
}
