/*
 * Lets a worker trade points for one of four fixed rewards and posts the redemption to a remote
 * service. onCreate builds the views and fills the phone field from the session profile. Tapping
 * the selector opens a dialog whose four rows each set spinner_selected and the selector text. The
 * submit button shows the loading layer, disables itself and one second later runs pointsForCalls.
 * pointsForCalls maps spinner_selected to a points cost and an amount on a worker thread, posts
 * the request built by mkReqProtocol and reports back to myHandler with message 110. The handler
 * then either shows the error text through toastError or opens PointsForCallsDoneActivity with the
 * amount and finishes.
 */
package com.zenrolia.android.worker.func.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrolia.android.worker.R;
import com.zenrolia.android.worker.inf.app.Baomu51Application;
import com.zenrolia.android.worker.inf.conn.HttpResponseListener;
import com.zenrolia.android.worker.inf.conn.JsonLoader;
import com.zenrolia.android.worker.inf.conn.ReqProtocol;
import com.zenrolia.android.worker.inf.conn.RespProtocol;
import com.zenrolia.android.worker.inf.conn.bodystringtransformer.RespTransformer;
import com.zenrolia.android.worker.inf.data.QueryCondition;
import com.zenrolia.android.worker.inf.data.Session;
import com.zenrolia.android.worker.inf.data.User;
import com.zenrolia.android.worker.inf.util.LogUtil;
import com.zenrolia.android.worker.inf.util.SingletonHolder;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class PointsForCallsActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener, AbsListView.OnScrollListener, QueryCondition.ChangedListener,HttpResponseListener {

	private static final String TAG = "PointsForCallsActivity";
	private boolean isLoading = false;
	MainActivity mainActivity = null;
	private Button points_for_calls_done;
	// spinner数据
	private TextView spinner;
	private TextView tv0_hf,tv1_hf,tv2_hf,tv3_hf;
	/**
	 * spinner_selected holds the chosen option's label, and pointsForCalls compares it against
	 * four literal labels, so the label text also serves as the option key.
	 */
	private String dataUrl, syjf, spinner_selected;
	private ArrayList<String> spinnerList;
	private ArrayAdapter spinerAdapter;
	private User.Profile profile;
	/**
	 * Both are set by pointsForCalls on its worker thread: shiyongjifen is the points sent to the
	 * server and huafeimianzhi is the amount passed to the done screen. Both stay null until a
	 * label matches.
	 */
	private Integer shiyongjifen, huafeimianzhi;
	private RelativeLayout cz_re;
	private ImageView cz_img;
	private TextView jf_error_tv;
	private LinearLayout loading;
	private Dialog dialog;
	private Button integral_record_btn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must run before setContentView, or the framework throws, so it
		// comes first in onCreate.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		PushAgent.getInstance(this).onAppStart();
		setContentView(R.layout.activity_points_for_calls);
		mainActivity = new MainActivity();
		initViews();
		// Runs after initViews and wires the back button, the submit button and the phone field,
		// none of which initViews touches.
		pointsCommand();

	}

	private void initViews() {
		// 加载显示层
		loading = (LinearLayout) findViewById(R.id.loading);
		spinner = (TextView) findViewById(R.id.points_for_calls_spinner);
		cz_re=(RelativeLayout) findViewById(R.id.cz_layout);
		cz_img=(ImageView) findViewById(R.id.cz_img);
		// The default must equal one of the four literals checked in pointsForCalls, here the one
		// that maps to 200 points and amount 2. That way a submit made without opening the dialog
		// still picks a cost.
		spinner_selected = "\u65b9\u4fbf\u9762(200\u79ef\u5206)";
		spinner.setPadding(10, 15, 10, 5);
		spinner.setText(spinner_selected);
		
		jf_error_tv = (TextView) findViewById(R.id.jf_toast_error);
		
		spinner.setOnClickListener(this);

		cz_re.setOnClickListener(this);

		cz_img.setOnClickListener(this);


	}

	private void pointsCommand() {
		Session session = Baomu51Application.getInstance().getSession();
		findViewById(R.id.points_for_calls_back).setOnClickListener(this);

		points_for_calls_done = (Button) findViewById(R.id.points_for_calls_done);
		points_for_calls_done.setOnClickListener(this);
		
		// 默认显示当前账号的手机号
		EditText et = (EditText)findViewById(R.id.points_for_calls_tel);
		// When the profile has no phone number, the field shows "123". pointsForCalls sends the
		// number read from the profile again, not this field's text.
		et.setText(session.getUser().getProfile().getTel() == null ? "123"
				: session.getUser().getProfile().getTel());
		et.setTextColor(this.getResources()
				.getColor(R.color.color_gray_cccccc));
			LogUtil.e("getTel", "====" + session.getUser().getProfile()
					.getTel());

	}

	/**
	 * 生成消息发给服务端
	 * 
	 * @param dataMap
	 * @return
	 */
	private ReqProtocol mkReqProtocol(Map<String, Object> dataMap) {
		ReqProtocol reqProtocol = new ReqProtocol();

		// 版本号
		reqProtocol.setVersion("0.1");
		// 签名
		reqProtocol.setSign("sign");
		// 客户端消息数据格式类型
		reqProtocol.setDataType("json");
		// 登录后获取的token
		reqProtocol.setToken("login_token");
		// 设备id
		TelephonyManager telephonyManager = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		// The device id from TelephonyManager becomes the client id of every request.
		String clientId = telephonyManager.getDeviceId();
		reqProtocol.setClientId(clientId);
		// apiKey
		reqProtocol.setApiKey("apiKey");
		// 消息的唯一标识id
		reqProtocol.setReqId(UUID.randomUUID().toString());
		// 消息请求发出的时间戳
		reqProtocol.setReqTime(new Date().getTime());
		// 业务功能参数字段
		if (dataMap != null) {
			String data = null;
			// If serialization fails, the error is logged and data stays null, so the request goes
			// out with null data. A null dataMap leaves data unset.
			try {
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

	}

	@Override
	public void onConditionChanged(QueryCondition condition) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
	}

	@Override
	public void onClick(View v) {

		// The three selector ids fall through to one case, so tapping the text, its layout or its
		// icon opens the same dialog.
		switch (v.getId()) {
		case R.id.points_for_calls_back:// 积分兑换页面返回
			
			MobclickAgent.onEvent(this, "PointsForCallsActivity1");
			
			finish();
			break;

		case R.id.points_for_calls_spinner:			
		case R.id.cz_layout:
		case R.id.cz_img:
			dialog = new AlertDialog.Builder(this).create();
			// The custom layout is set on the window after show(), once the AlertDialog has
			// installed its own content, and the rows are then looked up through the dialog. Each
			// tap makes a new dialog and new listeners, and the field keeps the latest dialog for
			// dismissDialogMethod.
			dialog.show();
			Window windiw = dialog.getWindow();
			dialog.setCanceledOnTouchOutside(true);
			windiw.setContentView(R.layout.spinner_title);
			//first
			tv0_hf=(TextView) dialog.findViewById(R.id.tv0_hf);
			//second
			tv1_hf=(TextView) dialog.findViewById(R.id.tv1_hf);
			//Third
			tv2_hf=(TextView) dialog.findViewById(R.id.tv2_hf);
			//forth
			tv3_hf=(TextView) dialog.findViewById(R.id.tv3_hf);
			//方便面(200积分)
			tv0_hf.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					
					MobclickAgent.onEvent(PointsForCallsActivity.this, "PointsForCallsActivity3");
					
					// Each row writes a label that pointsForCalls matches literally, so changing a
					// string here means changing its twin there.
					spinner_selected = "\u65b9\u4fbf\u9762(200\u79ef\u5206)";
					spinner.setText(spinner_selected);
					dismissDialogMethod();
				}
			});
			//20元话费(2000积分)
			tv1_hf.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					
					MobclickAgent.onEvent(PointsForCallsActivity.this, "PointsForCallsActivity4");
					
					spinner_selected = "20\u5143\u8bdd\u8d39(2000\u79ef\u5206)";
					spinner.setText(spinner_selected);
					dismissDialogMethod();
				}
			});
			//50元话费(5000积分)
			tv2_hf.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					
					MobclickAgent.onEvent(PointsForCallsActivity.this, "PointsForCallsActivity5");
					
					spinner_selected = "50\u5143\u8bdd\u8d39(5000\u79ef\u5206)";
					spinner.setText(spinner_selected);
					dismissDialogMethod();
				}
			});
			//100元话费(10000积分)
			tv3_hf.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					
					MobclickAgent.onEvent(PointsForCallsActivity.this, "PointsForCallsActivity6");
					
					spinner_selected = "100\u5143\u8bdd\u8d39(10000\u79ef\u5206)";
					spinner.setText(spinner_selected);
					dismissDialogMethod();
				}
			});
			
			break;

		case R.id.points_for_calls_done:
			
			MobclickAgent.onEvent(this, "PointsForCallsActivity2");
			// The loading layer and the disabled button block repeat submits until the worker's
			// finally block restores both. The 1000 ms delay runs on myHandler, so pointsForCalls
			// starts from the main thread.
			loading.setVisibility(View.VISIBLE);
			points_for_calls_done.setClickable(false);
			myHandler.postDelayed(new Runnable() {
		        @Override
		        public void run() {
		        	pointsForCalls();
		        }
			}, 1000);
			
			break;
		}
	}

	// 关闭选择对话框
	private void dismissDialogMethod() {
		// Covers both a dialog that was never opened and one already closed by a touch outside it.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * One shared Runnable lets toastError cancel a pending hide before it schedules a new one.
	 */
	private final Runnable hideError = new Runnable() {
		@Override
		public void run() {
			jf_error_tv.setVisibility(View.GONE);
		}
	};

	// 错误信息提示
	public void toastError(String str) {
		jf_error_tv.setText(str);
		jf_error_tv.setVisibility(View.VISIBLE);
		// Call this from the UI thread. The error text hides 2000 ms after the latest call.
		jf_error_tv.removeCallbacks(hideError);
		jf_error_tv.postDelayed(hideError, 2000);

	}

	/**
	 * 访问网络后在handler里面接受并且取值
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 110 is the only message kind pointsForCalls sends. Status 1 means success; any other
			// status, including the 0 set on exceptions, shows msg.obj as the error text.
			if (msg.what == 110) {
				if (msg.arg1 != 1) {
					String errStr = (String) msg.obj;
					toastError(errStr);
					LogUtil.e("=========","\u6ca1\u6210\u529f\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002");
				} else {
					
					Intent intent = new Intent(
							PointsForCallsActivity.this,
							PointsForCallsDoneActivity.class);
					// The worker set huafeimianzhi before it sent this message, so the amount that
					// matches the chosen label is available here.
					intent.putExtra("huafeimianzhi", huafeimianzhi);
					startActivity(intent);
					
					// Finishing after the start means pressing back on the done screen does not
					// return here.
					finish();
				}

			}
		}
	};

	/**
	 * 积分兑换话费接口
	 */
	private void pointsForCalls() {

		Thread ordersThread = new Thread(new Runnable() {
			public void run() {
				try {
					Session session = Baomu51Application.getInstance()
							.getSession();
					Map<String, Object> dataMap = new HashMap<String, Object>();

					String baomu_id = session.getUser().getProfile().getBh();
					String shoujihao = session.getUser().getProfile().getTel();
					// Example: the second label sets 2000 points and amount 20. If
					// spinner_selected matches none of the four labels, both fields keep their
					// earlier values.
					if ("\u65b9\u4fbf\u9762(200\u79ef\u5206)".equals(spinner_selected)) {
						shiyongjifen = 200;
						huafeimianzhi = 2;
					} else if ("20\u5143\u8bdd\u8d39(2000\u79ef\u5206)".equals(spinner_selected)) {
						shiyongjifen = 2000;
						huafeimianzhi = 20;
					} else if ("50\u5143\u8bdd\u8d39(5000\u79ef\u5206)".equals(spinner_selected)) {
						shiyongjifen = 5000;
						huafeimianzhi = 50;
					} else if ("100\u5143\u8bdd\u8d39(10000\u79ef\u5206)".equals(spinner_selected)) {
						shiyongjifen = 10000;
						huafeimianzhi = 100;
					}

					dataMap.put("baomu_id", baomu_id);
					dataMap.put("shoujihao", shoujihao);
					dataMap.put("shiyongjifen", shiyongjifen);
					RespTransformer transformer = RespTransformer.getInstance();
					// The post runs synchronously on this worker thread. The activity is passed as
					// the HttpResponseListener, and its onStatus body is empty.
					RespProtocol respProtocol = JsonLoader
							.postJsonLoader("https://www.service.example/wcfayi/appdata.svc/i_p_duihuan",
									mkReqProtocol(dataMap),
									PointsForCallsActivity.this)
							.transform(transformer);
					LogUtil.e("dataMap================", dataMap.toString());
					Message msg = new Message();
					// A null response throws here and is caught below, which sends a failed 110 message.
					msg.arg1 = respProtocol.getStatus();
					msg.obj = respProtocol.getMessage();
					msg.what = 110;
					// The result message is queued before the finally block posts its reset, so
					// the handler deals with the outcome first.
					myHandler.sendMessage(msg);

				} catch (Exception e) {
					LogUtil.e(TAG, "points redeem request error", e);
					Message errMsg = new Message();
					// arg1 set to 0 sends the handler into its error branch.
					errMsg.arg1 = 0;
					errMsg.obj = "\u5151\u6362\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5";
					errMsg.what = 110;
					myHandler.sendMessage(errMsg);
				} finally {
					// Runs on the main thread through myHandler whatever the outcome, which hides
					// the loading layer and makes the button clickable again.
					myHandler.post(new Runnable() {
						@Override
						public void run() {
							loading.setVisibility(View.GONE);
							points_for_calls_done.setClickable(true);
						}
					});
				}
			}
		});
		ordersThread.start();

	}

	/**
	 * Toast上边样式
	 */
	@SuppressWarnings("deprecation")
	private void toastTextView(String str) {
		Toast toast = new Toast(this);
		// 实现toast时获取父布局
		LinearLayout titleBar = (LinearLayout) findViewById(R.id.titleBar);
		// getHeight returns 0 until the title bar has been laid out, and then the toast sits at
		// the very top.
		int titleBarHeight = titleBar.getHeight();
		// Gravity.TOP with an x offset of 119 and a y offset equal to the bar height places the
		// toast just under the title bar.
		toast.setGravity(Gravity.TOP, 119, titleBarHeight);
		TextView textView = new TextView(this);
		textView.setHeight(50);
		WindowManager wm = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		// The text spans the full display width. The height read on the next line is discarded.
		int width = wm.getDefaultDisplay().getWidth();
		wm.getDefaultDisplay().getHeight();
		// 设置toast宽
		textView.setWidth(width);
		// 设置文字内容
		textView.setText(str);
		// 设置文字显示颜色
		textView.setTextColor(this.getResources().getColor(
				R.color.color_white_ffffff));
		// 设置背景颜色
		textView.setBackgroundColor(this.getResources().getColor(
				R.color.color_red_ff5959));
		// 设置居中
		textView.setGravity(Gravity.CENTER);
		// 实例化LinearLayout
		LinearLayout ll = new LinearLayout(getApplicationContext());
		// 设置LinearLayout颜色
		ll.setBackgroundColor(this.getResources().getColor(
				R.color.color_green_12b37d));
		// 设置LinearLayout宽高
		ll.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		ll.setGravity(titleBarHeight);
		// 在LinearLayout中添加文字内容TextView
		ll.addView(textView);
		// 最后设置LinearLayout为toast的View
		toast.setView(ll);
		toast.show();
	}

	@Override
	public void onResume() {
		super.onResume();
		// onPageStart and onResume here pair with onPageEnd and onPause in onPause, so each visit
		// is counted as one page view.
		MobclickAgent.onPageStart("PointsForCallsActivity"); //统计页面
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("PointsForCallsActivity");
		MobclickAgent.onPause(this); 	
	}
	
	/**
	 * Stores the selected item's toString as spinner_selected. It only changes a redemption when
	 * that text equals one of the four labels in pointsForCalls.
	 */
	class SpinnerListener implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			spinner_selected = arg0.getItemAtPosition(arg2).toString();
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
			Toast.makeText(PointsForCallsActivity.this,
					"you have selected nothing", Toast.LENGTH_LONG).show();

		}
	}

}
