/*
 * Lets a worker rate a customer-service agent. Three radio groups set an overall verdict, an
 * attitude score and an ability score, and a text box collects at least ten characters of written
 * feedback. The Done button posts all of it as a JSON request from a background thread. Agent
 * details arrive as intent extras, and the agent photo is fetched off the main thread. Every
 * background result comes back to the UI through mHandler, keyed by message code: 0 shows an
 * error, 1 shows the completion dialog and finishes the screen, 3 shows the photo and 4 shows the
 * fallback image.
 */
package com.zenrolia.android.worker.func.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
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
import com.zenrolia.android.worker.inf.util.About_CurrentPage;
import com.zenrolia.android.worker.inf.util.LogUtil;
import com.zenrolia.android.worker.inf.util.SingletonHolder;
import com.zenrolia.android.worker.inf.widget.CesDialog;
import com.umeng.message.PushAgent;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Acts as the single click, radio-group and HTTP-status listener for its own views, so each
 * callback tells its sources apart by view or group id.
 */
public class CustomerEvaluationsActivity extends Activity implements OnClickListener, OnCheckedChangeListener, HttpResponseListener {

	private EditText ces_feedback;
	private InputMethodManager inputMethodManager;
	private RadioButton ces_general1;
	private RadioButton ces_general2;
	private RadioButton ces_good1;
	private RadioButton ces_good2;
	private RadioButton ces_not_good1;
	private RadioButton ces_not_good2;
	private RadioButton ces_very_good1;
	private RadioButton ces_very_good2;
	private RadioGroup ces_rg1;
	private RadioGroup ces_rg2;
	private RadioGroup ces_rg;
	private TextView ce_feedback;
	private TextView ces_name;
	private TextView ces_store;
	private TextView ces_tel;
	private ImageView ces_iv;
	private TextView toast_error;
	private String kfImage;
	private String kfName;
	private String kfStore;
	private String kfTel;
	private String content;
	private int kfID;
	private int ayID;
	/**
	 * Overall verdict from ces_rg: 1, 2 or 3; attitude and ability below take 2 to 5 from their
	 * groups.
	 */
	private int evaluation;
	private int attitude;
	private int ability;
    private static final String TAG = "CustomerEvaluationsActivity";
	private RespProtocol mRespProtocol;
	/**
	 * In-flight guard for postCes; set under the activity lock, cleared on the main thread only
	 * when a post fails.
	 */
	private boolean posting;
	/**
	 * Kept as one shared instance so toastError can cancel a pending hide with removeCallbacks
	 * before scheduling a new one.
	 */
	private final Runnable hideToastError = new Runnable() {
		@Override
		public void run() {
			toast_error.setVisibility(View.GONE);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android rejects window features requested after
        // content has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_customer_evaluations);
		PushAgent.getInstance(this).onAppStart();
		inintView();
    }

	/**
	 * Reached from mHandler code 1 after a successful post; the dialog closes itself after 2000
	 * ms, or earlier on a tap outside, and either way its dismissal finishes this activity.
	 */
	protected void intentCesCompleted() {
		final CesDialog dialog = new CesDialog(this,R.style.CustomDialog);
		dialog.show();
		dialog.setCanceledOnTouchOutside(true);
		dialog.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				finish();
			}
		});
		// This handler binds to the calling thread's looper, which is the main thread here because
		// mHandler runs this method.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				dialog.dismiss();
			}
		}, 2000);
	}

	/**
	 * Updates the remaining-character hint out of 200 after every edit; for example, 15 typed
	 * characters give 200 - 15 = 185. The count is not clamped.
	 */
	private TextWatcher watcher  = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}
		
		@Override
		public void afterTextChanged(Editable s) {
			int len = 200 - s.length();
			ce_feedback.setText("还可以输入" + len + "字");
		}
	}; 
	/**
	 * Sets default scores, binds views and listeners, and fills the agent card from the launching
	 * intent.
	 */
	private void inintView() {
		// These values are submitted if the user never touches a group: verdict 1, attitude 5,
		// ability 5.
		evaluation = 1;
		attitude = 5;
		ability = 5;
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		findViewById(R.id.ces_back).setOnClickListener(this);
		findViewById(R.id.ces_done).setOnClickListener(this);
		findViewById(R.id.ces_history).setOnClickListener(this);
		
		ces_rg = (RadioGroup) findViewById(R.id.ces_rg);
		ces_rg1 = (RadioGroup) findViewById(R.id.ces_rg1);
		ces_rg2 = (RadioGroup) findViewById(R.id.ces_rg2);
		
		ces_feedback = (EditText) findViewById(R.id.ces_feedback);
		ces_feedback.addTextChangedListener(watcher);
		ce_feedback = (TextView) findViewById(R.id.ce_feedback);
		toast_error = (TextView) findViewById(R.id.toast_error);
		ces_name = (TextView) findViewById(R.id.ces_name);
		ces_store = (TextView) findViewById(R.id.ces_store);
		ces_tel = (TextView) findViewById(R.id.ces_tel);
		ces_iv = (ImageView) findViewById(R.id.ces_iv);
		
		ces_good1 = (RadioButton) findViewById(R.id.ces_good1);
		ces_good2 = (RadioButton) findViewById(R.id.ces_good2);
		ces_general1 = (RadioButton) findViewById(R.id.ces_general1);
		ces_general2 = (RadioButton) findViewById(R.id.ces_general2);
		ces_not_good1 = (RadioButton) findViewById(R.id.ces_not_good1);
		ces_not_good2 = (RadioButton) findViewById(R.id.ces_not_good2);
		ces_very_good1 = (RadioButton) findViewById(R.id.ces_very_good1);
		ces_very_good2 = (RadioButton) findViewById(R.id.ces_very_good2);
		
		ces_rg.setOnCheckedChangeListener(this);
		ces_rg1.setOnCheckedChangeListener(this);
		ces_rg2.setOnCheckedChangeListener(this);
		
		// Missing int extras read as 0 and missing strings as null; null strings leave the
		// matching views with their layout text.
		if(getIntent() != null){
			kfID = getIntent().getIntExtra("kfID", 0);
			kfImage = getIntent().getStringExtra("kfImage");
			kfName = getIntent().getStringExtra("kfName");
			kfStore = getIntent().getStringExtra("kfStore");
			kfTel = getIntent().getStringExtra("kfTel");
			ayID = getIntent().getIntExtra("ayID", 0);
			
			if(null!=kfImage){
				try {
					// Downloads the photo off the main thread and stores it in mBitmap. On success
					// it hops to the main thread and then sends code 3 through mHandler. On
					// failure it sends code 4 for the fallback drawable.
					new Thread(new Runnable() {
						@Override
						public void run() {
							mBitmap = ApiUtil.loadRemoteBitmap(kfImage);
							LogUtil.e(TAG, "============ApiUtil======="+mBitmap);
							if (mBitmap != null) {
								mHandler.post(new Runnable() {  
									@Override  
									public void run() {  
										Message mess = Message.obtain();
										mess.what = 3;
										mess.obj = mBitmap;
										mHandler.sendMessage(mess);
									}  
								});
							} else {
								mHandler.sendEmptyMessage(4);
							}
						}
					}).start();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (null!=kfName) {
				ces_name.setText(kfName);
			}
			if (null!=kfStore) {
				ces_store.setText(kfStore);
			}
			if (null!=kfTel) {
				ces_tel.setText(kfTel);
			}
		}
	}

	@Override public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ces_back:
			finish();
			break;
		// Hides the keyboard first so the banner or dialog is not covered, then checks the length.
		// Ten or more characters post, so "abcdefghij" is sent while a 9-character entry shows the
		// banner.
		case R.id.ces_done:
			hideKeyboard();
			// Concatenating with an empty string turns the Editable into a plain String snapshot
			// for the request body.
			content = ces_feedback.getText()+"";
			if (!"".equals(content) && content.length() > 9) {
				postCes();
			}else if (!"".equals(content) && content.length() >= 10) {
				
			}
			else {
				toastError("请输入至少10个字的评价！");
			}
			break;
		case R.id.ces_history:
			intentCesHistory();
			break;

		default:
			break;
		}
	}
	/**
	 * On each finger-down, hides the soft keyboard when an EditText has focus and the touch lands
	 * outside it. The event is then dispatched normally. Other actions go straight to the window
	 * and fall back to onTouchEvent, which keeps the other views receiving touches.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
			return super.dispatchTouchEvent(ev);
		}
		// 必不可少，否则所有的组件都不会有TouchEvent了
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		return onTouchEvent(ev);
	}

	/**
	 * Compares window-relative bounds of the focused view with the touch point. For example, a
	 * field at (20, 300) sized 600x200 spans x 20 to 620 and y 300 to 500. A tap at (100, 400)
	 * returns false and one at (100, 600) returns true. Exact edges count as outside because the
	 * comparisons are strict.
	 */
	public boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			// 获取输入框当前的location位置
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				// 点击EditText的事件，忽略它。
				return false;
			} else {
				return true;
			}
		}
		// 如果焦点不是EditText则忽略
		return false;
	}
	
	private void intentCesHistory() {
		// Resets a shared static value before opening the history screen, so it starts from 0.
		About_CurrentPage.ces_history = 0;
		Intent intent = new Intent(this,CustomerEvaluationsHistoryActivity.class);
		startActivity(intent);
	}

	/**
	 * Shows the inline error banner for 2000 ms. Each call restarts the hide timer.
	 */
	public void toastError(String str){
		toast_error.setText(str);
		toast_error.setVisibility(View.VISIBLE);
		// For example, a message at 0 ms and another at 1500 ms leave the banner visible until
		// 3500 ms.
		toast_error.removeCallbacks(hideToastError);
		toast_error.postDelayed(hideToastError, 2000);
	}
	
	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(ces_feedback.getWindowToken(), 0);
	}

	/**
	 * One listener serves all three groups, told apart by group id. In the two score groups, the
	 * chosen label turns dark gray and the other three turn light gray. Tapping ces_good1, for
	 * instance, sets attitude to 4 and darkens only that label.
	 */
	@SuppressLint("ResourceAsColor")
	@Override public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (group.getId() == R.id.ces_rg) {
			switch (checkedId) {
			case R.id.ces_praise:
				evaluation = 1;
				break;
			case R.id.ces_comment:
				evaluation = 2;
				break;
			case R.id.ces_bad:
				evaluation = 3;
				break;
			default:
				break;
			}
			
		}else if(group.getId() == R.id.ces_rg1){
			switch (checkedId) {
			case R.id.ces_very_good1:
				attitude = 5;
				ces_very_good1.setTextColor(getResources().getColor(R.color.color_gray_333333));
				ces_good1.setTextColor(getResources().getColor(R.color.color_gray_999999));
				ces_general1.setTextColor(getResources().getColor(R.color.color_gray_999999));
				ces_not_good1.setTextColor(getResources().getColor(R.color.color_gray_999999));
				break;
			case R.id.ces_good1:
				attitude = 4;
				ces_very_good1.setTextColor(getResources().getColor(R.color.color_gray_999999));
				ces_good1.setTextColor(getResources().getColor(R.color.color_gray_333333));
				ces_general1.setTextColor(getResources().getColor(R.color.color_gray_999999));
				ces_not_good1.setTextColor(getResources().getColor(R.color.color_gray_999999));
				break;
			case R.id.ces_general1:
				attitude = 3;
				ces_very_good1.setTextColor(getResources().getColor(R.color.color_gray_999999));
				ces_good1.setTextColor(getResources().getColor(R.color.color_gray_999999));
				ces_general1.setTextColor(getResources().getColor(R.color.color_gray_333333));
				ces_not_good1.setTextColor(getResources().getColor(R.color.color_gray_999999));
				break;
			case R.id.ces_not_good1:
				attitude = 2;
				ces_very_good1.setTextColor(getResources().getColor(R.color.color_gray_999999));
				ces_good1.setTextColor(getResources().getColor(R.color.color_gray_999999));
				ces_general1.setTextColor(getResources().getColor(R.color.color_gray_999999));
				ces_not_good1.setTextColor(getResources().getColor(R.color.color_gray_333333));
				
				break;
			default:
				break;
			}
		}else if(group.getId() == R.id.ces_rg2){
			switch (checkedId) {
			case R.id.ces_very_good2:
				ability = 5;
				ces_very_good2.setTextColor(getResources().getColor(R.color.color_gray_333333));
				ces_good2.setTextColor(getResources().getColor(R.color.color_gray_999999));
				ces_general2.setTextColor(getResources().getColor(R.color.color_gray_999999));
				ces_not_good2.setTextColor(getResources().getColor(R.color.color_gray_999999));
				
				break;
			case R.id.ces_good2:
				ability = 4;
				ces_very_good2.setTextColor(getResources().getColor(R.color.color_gray_999999));
				ces_good2.setTextColor(getResources().getColor(R.color.color_gray_333333));
				ces_general2.setTextColor(getResources().getColor(R.color.color_gray_999999));
				ces_not_good2.setTextColor(getResources().getColor(R.color.color_gray_999999));
				break;
			case R.id.ces_general2:
				ability = 3;
				ces_very_good2.setTextColor(getResources().getColor(R.color.color_gray_999999));
				ces_good2.setTextColor(getResources().getColor(R.color.color_gray_999999));
				ces_general2.setTextColor(getResources().getColor(R.color.color_gray_333333));
				ces_not_good2.setTextColor(getResources().getColor(R.color.color_gray_999999));
				break;
			case R.id.ces_not_good2:
				ability = 2;
				ces_very_good2.setTextColor(getResources().getColor(R.color.color_gray_999999));
				ces_good2.setTextColor(getResources().getColor(R.color.color_gray_999999));
				ces_general2.setTextColor(getResources().getColor(R.color.color_gray_999999));
				ces_not_good2.setTextColor(getResources().getColor(R.color.color_gray_333333));
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Written by the photo-loading thread and read inside the runnable it posts to the main
	 * thread.
	 */
	private Bitmap mBitmap;
	/**
	 * Created as a field initializer on the main thread, so handleMessage runs on the UI thread
	 * and may touch views.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				toastError(msg.obj+"");
				break;
			case 1:
				ces_feedback.setText("");
				intentCesCompleted();
				break;
			case 3:
				Bitmap bitmap  = (Bitmap) msg.obj;
				ces_iv.setImageBitmap(bitmap);
				break;
			// Falls through into default, which only breaks.
			case 4:
				ces_iv.setImageResource(R.drawable.hand);
			default:
				break;
			}
		}
	};
	/**
	 * The check and the set of posting share one lock, so a second tap during a request returns
	 * without starting another thread.
	 */
	private void postCes() {
		synchronized (this) {
			if (posting) {
				return;
			}
			posting = true;
			Thread thread = new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						// Blocks this worker thread for the network call; the parsed reply is
						// stored in the shared field that the posted runnable reads.
						mRespProtocol = JsonLoader.postJsonLoader(
								"https://www.api-host.example/wcfayi/appdata.svc/i_p_ayipingjiakefu", 
								mkCategoryQueryStringMap(),
								CustomerEvaluationsActivity.this)
								.transform(RespTransformer.getInstance());
					
					
					// A null reply is turned into an IOException so it follows the same
					// network-error path as a failed connection.
					if (mRespProtocol != null) {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
									// Status 1 is success. posting stays true, so further taps are
									// ignored while the completion dialog closes the screen. Any
									// other status clears the flag so the user can retry, and the
									// server message is shown in the banner.
									if (mRespProtocol.getStatus() == 1) {
										Message msg = new Message();
										msg.what = 1;
										msg.obj = mRespProtocol.getMessage();
										mHandler.sendMessage(msg);
									} else {
										posting = false;
										Message msg = new Message();
										msg.what = 0;
										msg.obj = mRespProtocol.getMessage();
										mHandler.sendMessage(msg);
									}
								
							}
						});
					} else {
						throw new IOException("CustomerEvaluationsActivity网络异常");
					}
					} catch (IOException e) {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								// The flag is reset on the main thread, the same thread that
								// handles the Done click and so calls postCes.
								posting = false;
								Toast.makeText(getApplicationContext(), "网络异常！", Toast.LENGTH_SHORT).show();
							}
						});
					}
				}
			});
			thread.start();
		}
	}
	/**
	 * Runs on the posting thread and reads form fields set on the main thread. The logged-in user
	 * must be present in the application session or this throws.
	 */
	private Map<String, String> mkCategoryQueryStringMap() {
		Map<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("baomu_id",Baomu51Application.getInstance().getSession().getUser().getId());
		dataMap.put("kefu_id",kfID);
		dataMap.put("pingjia", evaluation);
		dataMap.put("gongzuotaidu",attitude);
		dataMap.put("gongzuonengli",ability);
		dataMap.put("wenzi_pingjia", content);
		
		return mkQueryStringMap(dataMap);
	}
	/**
	 * Wraps the form data in a request envelope with fixed protocol values, a device-derived
	 * client id, a fresh UUID request id and the current time in milliseconds. It then serializes
	 * the data to JSON and flattens everything into string parameters.
	 */
	private Map<String, String> mkQueryStringMap(Map<String, Object> dataMap) {
		     ReqProtocol reqProtocol = new ReqProtocol();
		     reqProtocol.setVersion("0.1");
		     reqProtocol.setSign("sign");
		     reqProtocol.setDataType("json");
		     reqProtocol.setToken("1");
		      
		     TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			 // On Android, reading the device id requires phone-state permission; without it the
			 // call throws a SecurityException.
			 String clientId = telephonyManager.getDeviceId();
		     
		     reqProtocol.setClientId(clientId);
		     reqProtocol.setApiKey("apiKey");
		     reqProtocol.setReqId(UUID.randomUUID().toString());
		     reqProtocol.setReqTime(new Date().getTime());
		    
		     if (dataMap != null) {
		     String data = null;
		     try {
		       // Jackson writes the map as a JSON object, for example
		       // {"kefu_id":12,"pingjia":1,...}. Key order follows the HashMap, not insertion
		       // order.
		       data = SingletonHolder.OBJECT_MAPPER.writeValueAsString(dataMap);
		     } catch (IOException e) {
		       // If serialization fails, data stays null and the envelope is still built and
		       // returned.
		       LogUtil.e("zenrolia", "query string data encode error", e);
		     }
		    
		     reqProtocol.setData(data);
		    }
		   
		    return reqProtocol.toRequestMap();
		   }
	/**
	 * Does nothing. The reply is read from the value that postJsonLoader returns inside postCes.
	 */
	@Override
	public void onStatus(int statusCode, String body) {
		
	}
}
