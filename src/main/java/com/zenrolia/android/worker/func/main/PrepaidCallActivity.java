/*
 * Lets the user choose a phone top-up amount and a phone number, then sends both on to the order
 * screen. The number field starts with the logged-in user's phone number. The amount label starts
 * at "20元", and a three-option dialog can change it. The done button checks the number, turns the
 * label into an integer amount and passes both as string extras. A second path posts the same data
 * from a background thread and sends the status and message back through a Handler. That Handler
 * then shows an inline error or opens the done screen. Inline errors use one TextView, which hides
 * itself two seconds after the last error was posted.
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
import android.text.Editable;
import android.text.TextWatcher;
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
import com.zenrolia.android.worker.inf.conn.ApiUtil;
import com.zenrolia.android.worker.inf.conn.HttpResponseListener;
import com.zenrolia.android.worker.inf.conn.JsonLoader;
import com.zenrolia.android.worker.inf.conn.ReqProtocol;
import com.zenrolia.android.worker.inf.conn.RespProtocol;
import com.zenrolia.android.worker.inf.conn.bodystringtransformer.RespTransformer;
import com.zenrolia.android.worker.inf.data.QueryCondition;
import com.zenrolia.android.worker.inf.data.Session;
import com.zenrolia.android.worker.inf.data.User;
import com.zenrolia.android.worker.inf.util.About_CurrentPage;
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

/**
 * Lets the user pick a phone top-up amount and number, then opens the order screen.
 */

public class PrepaidCallActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener, AbsListView.OnScrollListener, QueryCondition.ChangedListener,
		HttpResponseListener {

	private static final String TAG = "PrepaidCallActivity";
	private TextView prepaid_calls_history;
	private Button integral_record_btn, points_for_calls_done;
	private TextView tv0_hf, tv1_hf, tv2_hf;
	/**
	 * Holds the most recently opened amount dialog so dismissDialogMethod can close it; each time
	 * the picker opens, a new dialog replaces this one.
	 */
	private Dialog dialog;
	private EditText et;
	private ArrayList<String> spinnerList;
	private TextView spinner;
	private ArrayAdapter spinerAdapter;
	/**
	 * The amount label text. It is turned into huafeimianzhi by exact comparison with "20元", "50元"
	 * and "100元", so those texts must match wherever the label is set.
	 */
	private String spinner_selected;
	private RelativeLayout cz_re;
	private ImageView cz_img;
	/**
	 * The amount starts as null and is set only when the label matches one of the three texts. Any
	 * other label leaves the previous value in place.
	 */
	private Integer shiyongjifen, huafeimianzhi;
	private TextView jf_error_tv;

	private String tw,syjf;
	private String dataUrl;
	private User.Profile profile; 
	
	private boolean isLoading = false;
	
	MainActivity mainActivity = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Window features must be requested before any content is set, so this comes ahead of
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		PushAgent.getInstance(this).onAppStart();
		setContentView(R.layout.activity_prepaid_calls);

		mainActivity = new MainActivity();
		initViews();

		// Runs after initViews. It fills the number field and wires up the back and done buttons.
		pointsCommand();

	}

	private void initViews() {
		prepaid_calls_history = (TextView) findViewById(R.id.prepaid_calls_history);
		spinner = (TextView) findViewById(R.id.points_for_calls_spinner);
		cz_re = (RelativeLayout) findViewById(R.id.cz_layout);
		cz_img = (ImageView) findViewById(R.id.cz_img);
		
		getIntent();
		// The label defaults to 20元, so tapping done always maps to an amount even if the picker
		// was never opened.
		spinner_selected = "20元";
		
		spinner.setPadding(10, 15, 10, 5);
		spinner.setText(spinner_selected);

		jf_error_tv = (TextView) findViewById(R.id.jf_toast_error);
		
		// All four views send clicks to onClick. The label, the row and the image all open the
		// same amount picker.
		prepaid_calls_history.setOnClickListener(this);
		spinner.setOnClickListener(this);
		cz_re.setOnClickListener(this);
		cz_img.setOnClickListener(this);
	}
	
	/**
	 * Reads the phone number from the session user's profile. This expects a session with a user
	 * and a profile; if either is null, the lookup throws.
	 */
	private void pointsCommand() {
		Session session = Baomu51Application.getInstance().getSession();
		findViewById(R.id.points_for_calls_back).setOnClickListener(this);
		points_for_calls_done = (Button) findViewById(R.id.points_for_calls_done);
		points_for_calls_done.setOnClickListener(this);
		et = (EditText) findViewById(R.id.points_for_calls_tel);
		// A null phone number becomes an empty string, so the field never shows the text "null".
		et.setText(session.getUser().getProfile().getTel()==null?"":session.getUser().getProfile().getTel());
		LogUtil.e("getTel", "===="+session.getUser().getProfile().getTel());
		
		// The watcher is added after the field is prefilled. The done button therefore keeps its
		// layout state until the first edit. After that it is clickable with a filled background
		// only while the text is non-empty, and gray and unclickable when the text is empty.
		et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() != 0) {
					points_for_calls_done.setClickable(true);
					points_for_calls_done.setBackgroundResource(R.drawable.shape_fillet);
					LogUtil.e(TAG, "1=========" + s + "======" + s.length());
				} else {
					points_for_calls_done.setClickable(false);
					points_for_calls_done.setBackgroundResource(R.drawable.shape_my_circle4_gray0);
					LogUtil.e(TAG, "2=========" + s);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				LogUtil.e(TAG, "beforeTextChanged============" + s);
			}

			@Override
			public void afterTextChanged(Editable s) {
				LogUtil.e(TAG, "afterTextChanged============" + s);
			}
		});
	}
	
	/**
	 * Builds the request envelope from fixed version, sign, data type, token and API key strings.
	 * It adds the device id as the client id, a fresh random UUID as the request id and the
	 * current time in epoch milliseconds. Reading the device id needs the phone-state permission.
	 */
	private ReqProtocol mkReqProtocol(final Map<String, Object> dataMap) {
		ReqProtocol reqProtocol = new ReqProtocol();
		reqProtocol.setVersion("0.1");
		reqProtocol.setSign("sign");
		reqProtocol.setDataType("json");
		reqProtocol.setToken("login_token");

		TelephonyManager telephonyManager = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		// 唯一的设备ID：GSM技术的IMEI和CDMA技术的MEID和ESN
		String clientId = telephonyManager.getDeviceId();
		reqProtocol.setClientId(clientId);

		reqProtocol.setApiKey("apiKey");
		reqProtocol.setReqId(UUID.randomUUID().toString());
		reqProtocol.setReqTime((new Date()).getTime());
		// A null map leaves the data unset. If JSON encoding fails, the error is logged and data
		// is set to null.
		if (dataMap != null) {
			String data = null;
			try {
				data = SingletonHolder.OBJECT_MAPPER
						.writeValueAsString(dataMap);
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
	

	public void onItemClick(AdapterView<?> arg0, View view, int position,
            long id) {

    }// end onItemClick
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.points_for_calls_back:// 功能键titleback返回
			// Logs an analytics event, then closes this screen.
			MobclickAgent.onEvent(this, "PrepaidCallActivity1");
			
			finish();
			break;
		case R.id.cz_layout:
		case R.id.points_for_calls_spinner:// 充值面值选择按钮
		case R.id.cz_img:
			// The custom layout is set on the window after show(). Showing an AlertDialog installs
			// its own content, which would replace a view set earlier.
			dialog = new AlertDialog.Builder(this).create();
			dialog.show();
			Window window = dialog.getWindow();
			dialog.setCanceledOnTouchOutside(true);
			window.setContentView(R.layout.spinner_title_pc);
			tv0_hf = (TextView) dialog.findViewById(R.id.tv0_hf);
			tv1_hf = (TextView) dialog.findViewById(R.id.tv1_hf);
			tv2_hf = (TextView) dialog.findViewById(R.id.tv2_hf);
			// Each option logs its own analytics event, writes its label into both the field and
			// the view, and closes the dialog.
			tv0_hf.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MobclickAgent.onEvent(PrepaidCallActivity.this, "PrepaidCallActivity3");
					spinner_selected = "20元";// 获取当前选中的item
					spinner.setText(spinner_selected);
					dismissDialogMethod();
				}
			});
			tv1_hf.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MobclickAgent.onEvent(PrepaidCallActivity.this, "PrepaidCallActivity4");
					spinner_selected = "50元";// 获取当前选中的item
					spinner.setText(spinner_selected);
					dismissDialogMethod();
				}
			});
			tv2_hf.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MobclickAgent.onEvent(PrepaidCallActivity.this, "PrepaidCallActivity5");
					spinner_selected = "100元";// 获取当前选中的item
					spinner.setText(spinner_selected);
					dismissDialogMethod();
				}
			});
			break;
		case R.id.points_for_calls_done:// 完成充值
			MobclickAgent.onEvent(this, "PrepaidCallActivity2");
			// Concatenating with "" turns the Editable into a String, so the emptiness check
			// compares plain text.
			String t = ""+et.getText();
			if("".equals(t)){
				toastError("手机号不能为空！");
				break;
			}
			
			// If the format check fails, an inline error is shown and the order screen is not
			// opened.
			boolean ispmn = ApiUtil.checkMobilePhoneNO(t);
			if(!ispmn){
				toastError("手机号格式有误，请重新输入！");
				break;
			}
			// For example, the label "50元" gives huafeimianzhi = 50, which intentRO then passes on
			// as "50".
			if("20元".equals(spinner_selected)){
				huafeimianzhi = 20;
			}else if("50元".equals(spinner_selected)){
				huafeimianzhi = 50;
			}else if("100元".equals(spinner_selected)){
				huafeimianzhi = 100;	
			}
			intentRO();
			// This activity is registered with the application after the order screen starts and
			// stays open.
			Baomu51Application.getInstance().addActivity(this);
			break;
		case R.id.prepaid_calls_history:// 充值记录按钮
			MobclickAgent.onEvent(this, "PrepaidCallActivity6");
			
			intentPCH();
			break;
		default:
			break;
		}
	}// end onClick

	private void intentRO() {
		Intent intent = new Intent(this, RechargeOrderActivity.class);
		intent.putExtra("phone", ""+et.getText());
		intent.putExtra("huafeimianzhi", ""+huafeimianzhi);
		startActivity(intent);
	}
	private void intentPCH() {
		// Resets the shared page counter to 0 before the record screen opens.
		About_CurrentPage.notification_list_currentPage=0;
		Intent intent = new Intent(this, RechargeRecordActivity.class);
		startActivity(intent);
	}

	private void dismissDialogMethod() {

		// Guards against a dialog that was never created or is already closed, so dismiss is only
		// called on a showing dialog.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
	
	/**
	 * This is one shared Runnable instance, so removeCallbacks in toastError can find and cancel a
	 * pending hide.
	 */
	private final Runnable hideError = new Runnable() {
		@Override
		public void run() {
			jf_error_tv.setVisibility(View.GONE);
		}
	};

	public void toastError(String str){
		jf_error_tv.setText(str);
		jf_error_tv.setVisibility(View.VISIBLE);
		// Cancelling first restarts the two-second timer. With errors posted at 0 s and 1.5 s, the
		// view hides at 3.5 s, not at 2 s.
		jf_error_tv.removeCallbacks(hideError);
		jf_error_tv.postDelayed(hideError, 2000);
	}
	
	/**
	 * Created as a field while the activity is built on the main thread, so handleMessage runs
	 * there and may touch views. What code 110 carries the status in arg1 and the server message
	 * in obj. Status 1 opens the done screen and finishes this one; any other status shows the
	 * message inline.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 110:
				if(msg.arg1!=1){
					String errStr = (String) msg.obj;
					toastError(errStr);
					LogUtil.e("=========", "没成功。。。。。。。。。。。。。");
				}else{
					Intent intent = new Intent(PrepaidCallActivity.this,PrepaidCallsDoneActivity.class);
					startActivity(intent);
					finish();
				}
				
				break;
			default:
				break;
			}   
		};//end handlerMessage
	};//end handler
	
	
	/**
	 * The network call blocks, so it runs on a new thread. That thread reads the number field and
	 * the label directly. Any exception is only logged and no message is sent, so the screen stays
	 * as it was.
	 */
	private void pointsForCalls(){
		Thread ordersThread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {

					Session session = Baomu51Application.getInstance().getSession();
					Map<String, Object> dataMap = new HashMap<String, Object>();
					String baomu_id = session.getUser().getProfile().getBh(), shoujihao = ""+et.getText();
					if("20元".equals(spinner_selected)){
						huafeimianzhi = 20;
					}else if("50元".equals(spinner_selected)){
						huafeimianzhi = 50;
					}else if("100元".equals(spinner_selected)){
						huafeimianzhi = 100;	
					}
					
					dataMap.put("baomu_id", baomu_id);
					dataMap.put("shoujihao", shoujihao);
					dataMap.put("jine", huafeimianzhi);

					ReqProtocol reqProtocol = mkReqProtocol(dataMap);

					// Posts the envelope and turns the response body into a RespProtocol; the
					// status and message used below come from it.
					RespProtocol respProtocol = JsonLoader.postJsonLoader("https://app.example/wcfayi/appdata.svc/i_p_shoujichongzhi",reqProtocol	,PrepaidCallActivity.this).transform(RespTransformer.getInstance());
					LogUtil.e("dataMap================", dataMap.toString());
					Message msg = new Message();
					msg.arg1 = respProtocol.getStatus();
					msg.obj = respProtocol.getMessage();
					msg.what = 110;
					myHandler.sendMessage(msg);
				} catch (Exception ex) {
					LogUtil.e("zenrolia", ex.getMessage(), ex);
					LogUtil.e("exception", ex.getMessage().toString());
				}
			}// end run
		});// end thread
		ordersThread.start();
		
	}
	
	/**
	 * Builds a custom toast near the top, placed below the title bar using its measured height.
	 * The toast holds a full-width, 50-pixel-high red text view with centered white text inside a
	 * green layout.
	 */
	private void toastTextView(String str) {
		Toast toast = new Toast(this);  
		LinearLayout titleBar = (LinearLayout) findViewById(R.id.titleBar);
		int titleBarHeight = titleBar.getHeight();
		toast.setGravity(Gravity.TOP, 119, titleBarHeight);
		TextView textView = new TextView(this);
		textView.setHeight(50);
		WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		wm.getDefaultDisplay().getHeight();
		textView.setWidth(width);
		textView.setText(str);
		textView.setTextColor(getResources().getColor(R.color.color_white_ffffff));
		textView.setBackgroundColor(getResources().getColor(R.color.color_red_ff5959));
		textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);  
        LinearLayout ll = new LinearLayout(getApplicationContext());  
        ll.setBackgroundColor(getResources().getColor(R.color.color_green_12b37d));  
        ll.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));  
        ll.setGravity(titleBarHeight);  
        ll.addView(textView);  
		toast.setView(ll);
		toast.show();
	}	

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("PrepaidCallActivity"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("PrepaidCallActivity"); // 结束页面统计
		MobclickAgent.onPause(this);
	}
	
	/**
	 * Copies the chosen adapter item's text into spinner_selected, so the same exact-text mapping
	 * applies to it. When nothing is selected, it shows a long toast.
	 */
	class SpinnerListener implements AdapterView.OnItemSelectedListener{

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			spinner_selected = parent.getItemAtPosition(position).toString();
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			Toast.makeText(PrepaidCallActivity.this, "you have selected nothing", Toast.LENGTH_LONG).show();
		}
		
	}

}// end class
