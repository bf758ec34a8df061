/*
 * Runs the pay-card application screen for the current worker. On start it loads the worker's
 * details on a background thread and fills the four form fields; if the server returns no entries,
 * it jumps straight to the success screen. Front and back photo paths are kept in the shared
 * static map Bimp.pcmap under keys "1" and "2", and onResume draws previews from it. Pressing done
 * validates the fields, then uploads both photos in one request, and only after that sends the
 * identity fields with the two photo IDs the server returned. Each network step runs on its own
 * thread, writes its result into a field, and hands control back to the main thread through the
 * handler.
 */
package com.zenrolia.android.worker.func.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrolia.android.worker.R;
import com.zenrolia.android.worker.func.main.uploadpic.SelectPicActivity;
import com.zenrolia.android.worker.inf.app.Baomu51Application;
import com.zenrolia.android.worker.inf.app.Constants;
import com.zenrolia.android.worker.inf.conn.HttpResponseListener;
import com.zenrolia.android.worker.inf.conn.JsonLoader;
import com.zenrolia.android.worker.inf.conn.QueryResult;
import com.zenrolia.android.worker.inf.conn.ReqProtocol;
import com.zenrolia.android.worker.inf.conn.RespProtocol;
import com.zenrolia.android.worker.inf.conn.bodystringtransformer.OrdersQueryResultTransformer;
import com.zenrolia.android.worker.inf.conn.bodystringtransformer.RespTransformer;
import com.zenrolia.android.worker.inf.data.Session;
import com.zenrolia.android.worker.inf.util.Bimp;
import com.zenrolia.android.worker.inf.util.IsConnectNetWork;
import com.zenrolia.android.worker.inf.util.LogUtil;
import com.zenrolia.android.worker.inf.util.SingletonHolder;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Passes itself as the listener to every JsonLoader call, but its onStatus callback is empty, so
 * results are read only from the value each call returns.
 */
public class PayCardActivity extends Activity implements View.OnClickListener,
		HttpResponseListener {
	private static final String TAG = "PayCardActivity";
	/**
	 * Inflated once and reused by initConditions as the body of the centered offline toast.
	 */
	private View toastView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before content is set, so this call
		// must stay above setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_pay_card);
		PushAgent.getInstance(this).onAppStart();
		inintView();

	}

	/**
	 * Reached from handler message 1, when the details query returns no entries; it finishes this
	 * screen, so back does not return to the empty form.
	 */
	protected void intentUPS() {
		Intent intent = new Intent(this, UploadPicSuccessAcitivity.class);
		intent.putExtra("flag", "2");
		startActivity(intent);
		finish();
	}

	/**
	 * Unlike intentUPS, this adds the activity to the application's list and does not finish it.
	 */
	private void intentUploadedSuccessfully() {
		// 将该activity加到栈中
		Baomu51Application.getInstance().addActivity(this);

		// 上传图片--信息提交成功
		Intent intent = new Intent(this, UploadPicSuccessAcitivity.class);
		startActivity(intent);
	}

	private void inintView() {
		error_tv = (TextView) this.findViewById(R.id.toast_error);
		history = (TextView) this.findViewById(R.id.history);
		history.setOnClickListener(this);
		done = (TextView) this.findViewById(R.id.done);
		done.setOnClickListener(this);
		iv11 = (ImageView) this.findViewById(R.id.iv11);
		iv22 = (ImageView) this.findViewById(R.id.iv22);
		loading = (LinearLayout) this.findViewById(R.id.loading);
		// Shown at once because initConditions starts the details load below; handler message 3
		// hides it when the load ends.
		loading.setVisibility(View.VISIBLE);

		et1 = (EditText) this.findViewById(R.id.et1);
		// With no key listener, et1 cannot be typed into; it only shows the ID the details load
		// writes into it.
		et1.setKeyListener(null);

		et2 = (EditText) this.findViewById(R.id.et2);
		et3 = (EditText) this.findViewById(R.id.et3);
		et4 = (EditText) this.findViewById(R.id.et4);

		ll11 = (LinearLayout) this.findViewById(R.id.ll11);
		ll11.setOnClickListener(this);
		ll22 = (LinearLayout) this.findViewById(R.id.ll22);
		ll22.setOnClickListener(this);
		rl2 = (RelativeLayout) this.findViewById(R.id.rl2);
		rl2.setOnClickListener(this);
		rl3 = (RelativeLayout) this.findViewById(R.id.rl3);
		rl3.setOnClickListener(this);
		this.findViewById(R.id.back).setOnClickListener(this);

		toastView = getLayoutInflater().inflate(R.layout.my_toast, null);

		// Must run last, after every view field is bound, because the load's result is written
		// into et1 to et4.
		initConditions();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			MobclickAgent.onEvent(PayCardActivity.this, "PayCardActivity1");
			finish();
			break;
		case R.id.done:
			// 统计
			MobclickAgent.onEvent(PayCardActivity.this, "PayCardActivity7");
			// 申请工资卡
			checkInf();
			break;
		case R.id.history:
			// 统计
			MobclickAgent.onEvent(PayCardActivity.this, "PayCardActivity8");
			intentPCH();
			break;
		// rl2 and ll11 both open the picker for side "1", and rl3 and ll22 for side "2"; the ll
		// cases send one extra analytics event.
		case R.id.rl2:
			MobclickAgent.onEvent(PayCardActivity.this, "PayCardActivity3");
			intentSPA("1");
			break;
		case R.id.ll11:
			MobclickAgent.onEvent(PayCardActivity.this, "PayCardActivity3");
			MobclickAgent.onEvent(PayCardActivity.this, "PayCardActivity5");
			intentSPA("1");
			break;
		case R.id.rl3:
			MobclickAgent.onEvent(PayCardActivity.this, "PayCardActivity4");
			intentSPA("2");
			break;
		case R.id.ll22:
			MobclickAgent.onEvent(PayCardActivity.this, "PayCardActivity4");
			MobclickAgent.onEvent(PayCardActivity.this, "PayCardActivity6");
			intentSPA("2");
			break;

		default:
			break;
		}

	}

	// 验证用户选择照片的完整性
	private void checkPic() {
		// Decides from the count of chosen photos: 0 asks for a photo; 1 names the missing side,
		// so only key "1" present asks for the back; exactly 2 starts the upload; any other count
		// is an error.
		if (Bimp.pcmap.size() == 0) {
			toastError("请选择要上传的图片");
		} else if (Bimp.pcmap.size() == 1) {
			if (Bimp.pcmap.get("1") != null) {
				toastError("请上传反面照");
			} else if (Bimp.pcmap.get("2") != null) {
				toastError("请上传正面照");
			} else {
				toastError("上传图片异常");
			}
		} else if (Bimp.pcmap.size() == 2) {
			uploadPic();
		} else {
			toastError("上传图片异常");
		}
	}

	private void intentPCH() {
		Intent intent = new Intent(this, PayCardHistoryActivity.class);
		startActivity(intent);

	}

	private void uploadPic() {
		// 将选择的正反面照片压缩、转成base64
		bitmapBase64 = "";
		type = "";
		// Always 2 here, because checkPic calls this method only when the map holds two entries;
		// it is sent as the photo count.
		num = Bimp.pcmap.size();
		if (Bimp.pcmap.size() == 2) {
			try {
				// Front is encoded before back, joined by ";". The upload reply is read in that
				// same order: entry 0 becomes the front ID and entry 1 the back ID.
				bitmapBase64 = Bimp.Bitmap2StrByBase64(Bimp
						.revitionImageSize(Bimp.pcmap.get("1")))
						+ ";"
						+ Bimp.Bitmap2StrByBase64(Bimp.revitionImageSize(Bimp.pcmap.get("2")));
			} catch (IOException e) {
				e.printStackTrace();
				toastError("上传图片异常");
				return;
			}
			String path1 = Bimp.pcmap.get("1");
			String path2 = Bimp.pcmap.get("2");
			// Only file names are sent: the paths "/a/b/x.jpg" and "/c/y.png" give the type
			// "x.jpg;y.png".
			String[] paths1 = path1.split("/");
			String[] paths2 = path2.split("/");
			type = paths1[paths1.length - 1] + ";" + paths2[paths2.length - 1];

			// 上传正面和反面的照片
			toUploadFile();
		} else {
			Toast.makeText(PayCardActivity.this, "您还没有上传证件照", Toast.LENGTH_SHORT);
		}

	}

	/**
	 * 上传图片
	 */
	private void toUploadFile() {
		// Every outcome of the two requests later hides this spinner: the handler's done and
		// failure messages, the wrong-count branch, and the IO error branch.
		loading.setVisibility(LinearLayout.VISIBLE);
		toUploadPic();
	}

	/**
	 * 上传身份信息
	 */
	private void toUploadInformation() {
		// The lock covers only creating and starting the thread; the request itself runs on the
		// new thread, outside the lock.
		synchronized (this) {
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// The reply is stored in a field and read inside the posted runnable on
						// the main thread. If transform returns null, nothing is posted.
						mRespProtocols = JsonLoader
								.postJsonLoader(
										"https://www.worker-service.example/wcfayi/appdata.svc/i_p_shenqinggongzika",
										mkCategoryQueryStringMap1(),
										PayCardActivity.this).transform(
										RespTransformer.getInstance());
						if (mRespProtocols != null) {
							handler.post(new Runnable() {
								@Override
								public void run() {

									if (mRespProtocols.getStatus() == 1) {
										LogUtil.e("TAG", "=====getStatus========1");
										// Sent from a runnable that already runs on the main
										// thread, so the result reaches handleMessage one loop
										// pass later.
										Message msg = new Message();
										msg.what = Constants.UPLOAD_FILE_DONE;
										msg.obj = mRespProtocols.getMessage();
										handler.sendMessage(msg);
										
									} else {
										// 身份信息失败
										LogUtil.e("TAG", "=====getStatus========2");
										Message msg = new Message();
										msg.what = Constants.UPLOAD_FILE_FAILURE;
										msg.obj = mRespProtocols.getMessage();
										handler.sendMessage(msg);
									}

								}
							});
						}

					} catch (IOException e) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								loading.setVisibility(View.GONE);
								Toast.makeText(getApplicationContext(), "网络异常！",
										Toast.LENGTH_SHORT).show();
							}
						});
					}
				}
			});
			thread.start();
		}
	}

	/**
	 * 上传正反面照片
	 */
	private void toUploadPic() {
		synchronized (this) {
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						mRespProtocol = JsonLoader
								.postJsonLoader(
										"https://www.worker-service.example/wcfayi/appdata.svc/i_p_shangchuantupian",
										mkCategoryQueryStringMap(),
										PayCardActivity.this).transform(
										RespTransformer.getInstance());

						if (mRespProtocol != null) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									// 图片上传成功
									if (mRespProtocol.getStatus() == 1) {
										// The server must answer with exactly two entries. Their
										// "ID" values are cast straight to Double, and entry order
										// decides front and back.
										List<Map> list = mRespProtocol
												.getDataResult().getDataInfo();
										if (list.size() == 2) {
											zhengmian_id = (Double) list.get(0)
													.get("ID");
											fanmian_id = (Double) list.get(1)
													.get("ID");
											// Only starts once both IDs are set, because
											// mkCategoryQueryStringMap1 puts them into the
											// identity request.
											toUploadInformation();
										} else {
											loading.setVisibility(View.GONE);
											toastError("信息有误，请重新申请工资卡");
										}
									} else {
										Message msg = new Message();
										msg.what = Constants.UPLOAD_FILE_FAILURE;
										msg.obj = mRespProtocol.getMessage();
										handler.sendMessage(msg);
									}
								}
							});
						}

					} catch (IOException e) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								loading.setVisibility(View.GONE);
								Toast.makeText(getApplicationContext(), "网络异常！",
										Toast.LENGTH_SHORT).show();
							}
						});
					}
				}
			});
			thread.start();
		}
	}

	/**
	 * 上传身份信息字段
	 */
	private Map<String, String> mkCategoryQueryStringMap1() {
		Map<String, Object> dataMap = new HashMap<String, Object>();
		// Read on the background thread inside toUploadInformation, so the field texts are
		// captured when the request is built.
		dataMap.put("BAOMU_ID", et1.getText().toString());
		dataMap.put("XINGMING", et2.getText().toString());
		dataMap.put("SHOUJIHAO", et3.getText().toString());
		dataMap.put("SHENFENZHENGHAO", et4.getText().toString());
		LogUtil.e("TAG", "=======zhengmian_id=======" + zhengmian_id);
		dataMap.put("zhengmian_id", zhengmian_id);
		LogUtil.e("TAG", "=======fanmian_id=======" + fanmian_id);
		dataMap.put("fanmian_id", fanmian_id);
		dataMap.put("LAIYUAN", "家政助手安卓");
		return mkQueryStringMap(dataMap);
	}

	/**
	 * 上传图片字段
	 */
	private Map<String, String> mkCategoryQueryStringMap() {
		Map<String, Object> dataMap = new HashMap<String, Object>();

		// Reads the session directly. Unlike the no-argument mkQueryStringMap, it does not restore
		// a missing session first.
		dataMap.put("id",
				Baomu51Application.getInstance().getSession().getUser().getId());
		LogUtil.e("id", "=============="
				+ Baomu51Application.getInstance().getSession().getUser()
						.getId());
		dataMap.put("wenjianming", type);
		LogUtil.e("type", "============" + type);

		dataMap.put("tupianbase64", bitmapBase64);
		LogUtil.e("bitmapBase64", "============" + bitmapBase64);

		// "leixing" is always "3" for this upload, and "shuliang" carries num, the photo count.
		dataMap.put("leixing", "3");
		dataMap.put("shuliang", num);
		LogUtil.e("num", "===============" + num);

		return mkQueryStringMap(dataMap);
	}

	/**
	 * 将业务字段封装成请求协议参数
	 */
	private Map<String, String> mkQueryStringMap(Map<String, Object> dataMap) {
		// Wraps the business fields in the request envelope. The fields go into data as one JSON
		// string; each call gets a fresh UUID request ID and the current epoch milliseconds as its
		// time.
		ReqProtocol reqProtocol = new ReqProtocol();
		reqProtocol.setVersion("0.1");
		reqProtocol.setSign("sign");
		reqProtocol.setDataType("json");
		reqProtocol.setToken("1");
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// getDeviceId needs the phone-state permission; its value is sent as the client ID.
		String clientId = telephonyManager.getDeviceId();
		reqProtocol.setClientId(clientId);
		reqProtocol.setApiKey("apiKey");
		reqProtocol.setReqId(UUID.randomUUID().toString());
		reqProtocol.setReqTime(new Date().getTime());
		if (dataMap != null) {
			String data = null;
			try {
				data = SingletonHolder.OBJECT_MAPPER.writeValueAsString(dataMap);
			} catch (IOException e) {
				// On a serialization error the data stays null, and the request map is still built
				// and returned.
				LogUtil.e("worker", "query string data encode error", e);
			}
			reqProtocol.setData(data);
		}
		return reqProtocol.toRequestMap();
	}

	private void intentSPA(String cardSide) {
		// Stores the side being picked ("1" front, "2" back) in application state before opening
		// the picker; onDestroy sets it back to null.
		Baomu51Application.getInstance().setPayCard(cardSide);
		startActivity(new Intent(this, SelectPicActivity.class));

	}

	private void checkInf() {
		// Checks run in order and only the first failure is shown. The phone must be exactly 11
		// characters and the ID number 15 or 18, so a 10-character phone reports a phone error
		// even when the ID number is empty.
		if (et1.getText().length() != 0) {
			if (et2.getText().length() != 0) {
				if (et3.getText().length() != 0) {
					if (et3.getText().length() == 11) {
						if (et4.getText().length() != 0) {
							if (et4.getText().length() == 15
									|| et4.getText().length() == 18) {
								// 检查图片完整性
								checkPic();
							} else {
								toastError("身份证格式不正确");
							}
						} else {
							toastError("身份证号不能为空");
						}
					} else {
						toastError("手机号格式不正确");
					}
				} else {
					toastError("手机号不能为空");
				}
			} else {
				toastError("姓名不能为空");
			}
		} else {
			toastError("编号不能为空");
		}

	}

	/**
	 * 查询当前用户详情的请求参数，会话丢失时先恢复会话
	 */
	private Map<String, String> mkQueryStringMap() {
		Map<String, Object> dataMap = new HashMap<String, Object>();
		Session session = Baomu51Application.getInstance().getSession();
		if (session == null) {
			Baomu51Application.getInstance().restoreSession();
			session = Baomu51Application.getInstance().getSession();
		}
		// The profile's bh must be a numeric string: Integer.valueOf("123") gives 123, and a
		// non-numeric value throws NumberFormatException on the loading thread.
		dataMap.put("baomu_id", Integer.valueOf(session.getUser().getProfile().getBh()));
		ReqProtocol reqProtocol = new ReqProtocol();
		reqProtocol.setVersion("0.1");
		reqProtocol.setSign("sign");
		reqProtocol.setDataType("json");
		reqProtocol.setToken("login_token");
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String clientId = telephonyManager.getDeviceId();
		reqProtocol.setClientId(clientId);
		reqProtocol.setApiKey("apiKey");
		reqProtocol.setReqId(UUID.randomUUID().toString());
		reqProtocol.setReqTime(new Date().getTime());
		if (dataMap != null) {
			String data = null;
			try {
				data = SingletonHolder.OBJECT_MAPPER.writeValueAsString(dataMap);
			} catch (IOException e) {
				LogUtil.e("worker", "query string data encode error", e);
			}
			reqProtocol.setData(data);
		}
		return reqProtocol.toRequestMap();
	}

	private void initConditions() {
		// Starts the details load only when a network is present; otherwise it shows the custom
		// toast built from toastView.
		if (IsConnectNetWork.network(this)) {
			safeLoading("", "");
		} else {
			Toast toast = new Toast(this);
			toast.setView(toastView);
			toast.setGravity(Gravity.CENTER, 0, 0);
			((TextView) toastView.findViewById(R.id.TextViewInfo))
					.setText("网络异常！请检查网络设置");
			toast.show();
		}
	}

	/**
	 * Both arguments are ignored; the method just starts the details load.
	 */
	private void safeLoading(String title, String tip) {
		loadRemoteEmployers();

	}

	private void loadRemoteEmployers() {

		dataUrl = "https://www.worker-service.example/wcfayi/appdata.svc/i_g_ayixiangqing";

		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Written on the worker thread and read by handler message 0, which reads
					// getDataInfo rather than the list checked here.
					result = JsonLoader
							.getLoader(dataUrl, mkQueryStringMap(),
									PayCardActivity.this)
							.transform(
									OrdersQueryResultTransformer.getInstance());
					if (result.getList() != null
							&& !result.getList().isEmpty()) {
						// A non-empty list sends 0 to fill the form; a null or empty list sends 1,
						// which leaves for the success screen.
						handler.sendEmptyMessage(0);
					} else {
						handler.sendEmptyMessage(1);
					}
				} catch (IOException e) {
					LogUtil.e("IO_EXCEPTION", "loading " + dataUrl, e);
					handler.post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(getApplicationContext(), "网络异常！",
									Toast.LENGTH_SHORT).show();
						}
					});
				} finally {
					// Runs after 0, after 1 and after an IO error alike, so message 3 is always
					// the last one and hides the spinner.
					handler.sendEmptyMessage(3);
				}
			}
		});
		thread.start();
	}

	/**
	 * Main-thread dispatcher for every result. 0: details found, so the form is filled. 1: no
	 * details are on record. 3: always the last message of the details load, and it hides the
	 * spinner. UPLOAD_FILE_DONE: the identity info was accepted. UPLOAD_FILE_FAILURE: the server
	 * refused, and its text is in msg.obj.
	 */
	Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				loading.setVisibility(View.GONE);
				if (result.getDataInfo() != null) {
					Map<String, Object> map = result
							.getDataInfo().get(0);
					String id;
					String name;
					String phone;
					String idCard;

					if (map.get("ID") == null) {
						id = "";
					} else {
						// DecimalFormat("0") prints a numeric value without a fraction, so an ID
						// of 1024.0 becomes "1024". The phone field uses the same format.
						id = new DecimalFormat("0").format(map.get("ID"));
					}

					if (map.get("XINGMING") == null) {
						name = "";
					} else {
						name = (String) map.get("XINGMING");
					}
					if (map.get("SHOUJIHAO") == null) {
						phone = "";
					} else {
						phone = new DecimalFormat("0").format(map
								.get("SHOUJIHAO"));
					}

					if (map.get("SHENFENZHENGHAO") == null) {
						idCard = "";
					} else {
						idCard = (String) (map.get("SHENFENZHENGHAO"));
					}

					et1.setText(id);
					et2.setText(name);
					et3.setText(phone);
					et4.setText(idCard);

				}
				break;
			case 1:
				intentUPS();
				break;

			case 3:
				loading.setVisibility(View.GONE);
				break;
			case Constants.UPLOAD_FILE_DONE:
				loading.setVisibility(View.GONE);
				intentUploadedSuccessfully();
				break;

			case Constants.UPLOAD_FILE_FAILURE:
				loading.setVisibility(View.GONE);
				String strFailure;
				strFailure = (String) msg.obj;
				toastError(strFailure);
				// 重置已选图片的状态
				Bimp.max = 0;
				// 清空图片地址列表
				Bimp.drr.clear();
				// 已选图片数置为0
				Bimp.selectTotal = 0;
				break;
			}
		}

	};

	@Override
	public void onStatus(int statusCode, String body) {
	}

	private ImageView iv11, iv22;
	private RelativeLayout rl2;
	private RelativeLayout rl3;
	private LinearLayout ll11;
	private LinearLayout ll22;
	private EditText et1;
	private EditText et2;
	private EditText et3;
	private EditText et4;
	/**
	 * Shared between the loading thread, which writes it, and handler message 0, which reads it.
	 */
	private QueryResult<Map<String, Object>> result;
	private TextView history;
	private TextView done;
	private String dataUrl;
	private TextView error_tv;
	private LinearLayout loading;
	private String bitmapBase64;
	/**
	 * Set from the photo-upload reply and sent by mkCategoryQueryStringMap1; they stay null until
	 * an upload succeeds.
	 */
	private Double zhengmian_id;
	private Double fanmian_id;
	private String type;
	/**
	 * mRespProtocol holds the photo-upload reply and mRespProtocols the identity-submit reply;
	 * each is read only inside its own posted runnable.
	 */
	private RespProtocol mRespProtocol;
	private int num;
	private RespProtocol mRespProtocols;

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("PayCardActivity");
		MobclickAgent.onResume(PayCardActivity.this);
		// Posted so the previews are drawn on the main thread after onResume returns, each time
		// the user comes back from the picker.
		handler.post(new Runnable() {
			public void run() {

				// For each photo present, the placeholder (rl2 for front, rl3 for back) is hidden
				// and the preview (ll11, ll22) is shown. With only one side chosen, the other
				// side's placeholder stays visible.
				if (Bimp.pcmap.size() != 0) {
					LogUtil.e("TAG",
							"=====pcmap====2=====" + Bimp.pcmap.size());
					if (Bimp.pcmap.get("1") != null
							&& Bimp.pcmap.get("2") != null) {

						LogUtil.e("TAG",
								"=====pcmap====3=====" + Bimp.pcmap.get("1"));
						try {
							Bitmap bmp = Bimp.revitionImageSize(Bimp.pcmap
									.get("1"));
							Bitmap bmp2 = Bimp.revitionImageSize(Bimp.pcmap
									.get("2"));
							rl2.setVisibility(View.INVISIBLE);
							rl3.setVisibility(View.INVISIBLE);
							ll11.setVisibility(View.VISIBLE);
							ll22.setVisibility(View.VISIBLE);
							iv11.setImageBitmap(bmp);
							iv22.setImageBitmap(bmp2);
						} catch (IOException e) {
							e.printStackTrace();
						}

					} else if (Bimp.pcmap.get("1") != null
							&& Bimp.pcmap.get("2") == null) {
						try {
							Bitmap bmp = Bimp.revitionImageSize(Bimp.pcmap
									.get("1"));
							rl2.setVisibility(View.INVISIBLE);
							rl3.setVisibility(View.VISIBLE);
							ll11.setVisibility(View.VISIBLE);
							ll22.setVisibility(View.INVISIBLE);
							iv11.setImageBitmap(bmp);
						} catch (IOException e) {
							e.printStackTrace();
						}
					} else if (Bimp.pcmap.get("1") == null
							&& Bimp.pcmap.get("2") != null) {
						try {
							Bitmap bmp = Bimp.revitionImageSize(Bimp.pcmap
									.get("2"));
							rl2.setVisibility(View.VISIBLE);
							rl3.setVisibility(View.INVISIBLE);
							ll11.setVisibility(View.INVISIBLE);
							ll22.setVisibility(View.VISIBLE);
							iv22.setImageBitmap(bmp);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}

				LogUtil.e("TAG", "===paycard=====pcbmap==="
						+ Bimp.pcbmap.size());
				// pcbmap holds ready bitmaps under the same keys; when present they are drawn
				// after the path-based previews and replace them.
				if (Bimp.pcbmap.size() != 0) {
					if (Bimp.pcbmap.get("1") != null) {
						Bitmap bmp = Bimp.pcbmap.get("1");
						rl2.setVisibility(View.GONE);
						rl2.setVisibility(View.GONE);
						ll11.setVisibility(View.VISIBLE);
						ll22.setVisibility(View.VISIBLE);
						iv11.setImageBitmap(bmp);
					}
					if (Bimp.pcbmap.get("2") != null) {
						Bitmap bmp = Bimp.pcbmap.get("2");
						rl2.setVisibility(View.GONE);
						rl3.setVisibility(View.GONE);
						ll11.setVisibility(View.VISIBLE);
						ll22.setVisibility(View.VISIBLE);
						iv22.setImageBitmap(bmp);
					}
				}
			}
		});

	}

	/**
	 * Kept as one instance so toastError can cancel a pending hide with removeCallbacks before
	 * posting a new one.
	 */
	private final Runnable hideError = new Runnable() {
		@Override
		public void run() {
			// 2s后隐藏错误提示
			error_tv.setVisibility(View.GONE);
		}
	};

	/**
	 * Shows an inline error for 2 s. Each call restarts the hide.
	 *
	 */
	public void toastError(String s) {
		error_tv.setText(s);
		error_tv.setVisibility(View.VISIBLE);
		error_tv.removeCallbacks(hideError);
		error_tv.postDelayed(hideError, 2000);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("PayCardActivity");
		MobclickAgent.onPause(PayCardActivity.this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the chosen paths and the picked side, so the next opening of this screen starts
		// with no photos.
		Bimp.pcmap.clear();
		Baomu51Application.getInstance().setPayCard(null);
	}
}
