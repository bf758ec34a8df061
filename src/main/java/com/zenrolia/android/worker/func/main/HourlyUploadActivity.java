/*
 * Shows one order's details and collects "before" and "after" photos, then uploads the two sets
 * one after the other and links both to the order. Order data arrives as a JSON string extra and
 * is shown in text views, while the chosen photos are read from the static lists in Bimp.picmap
 * under keys "3" (before) and "4" (after), which onResume redraws as thumbnails. Tapping done runs
 * checkPic, then uploadPic(1), which parses each photo's file name into the shared fields, then
 * toUploadFile and toUploadPic on a worker thread. On success, step 1 chains into step 2, and step
 * 2 calls toUploadInformation. Results come back to the main thread through myHandler, and
 * onDestroy clears the shared Bimp lists.
 */
package com.zenrolia.android.worker.func.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrolia.android.worker.R;
import com.zenrolia.android.worker.func.main.uploadpic.SelectPicActivity;
import com.zenrolia.android.worker.inf.app.Baomu51Application;
import com.zenrolia.android.worker.inf.app.Constants;
import com.zenrolia.android.worker.inf.conn.HttpResponseListener;
import com.zenrolia.android.worker.inf.conn.JsonLoader;
import com.zenrolia.android.worker.inf.conn.ReqProtocol;
import com.zenrolia.android.worker.inf.conn.RespProtocol;
import com.zenrolia.android.worker.inf.conn.bodystringtransformer.RespTransformer;
import com.zenrolia.android.worker.inf.util.Bimp;
import com.zenrolia.android.worker.inf.util.IsConnectNetWork;
import com.zenrolia.android.worker.inf.util.LogUtil;
import com.zenrolia.android.worker.inf.util.SingletonHolder;
import com.zenrolia.android.worker.inf.util.TimeUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 
 * 按时按卡 上传定点定时任务
 * 
 */
public class HourlyUploadActivity extends Activity implements
		View.OnClickListener, HttpResponseListener {

	/**
	 * Result of the photo-upload request. It is written on the worker thread and read in the
	 * runnable posted to the main thread.
	 */
	private RespProtocol mRespProtocol;
	/**
	 * Result of the request that links the two photo ids to the order.
	 */
	private RespProtocol mRespProtocols;
	private TextView done;
	/**
	 * Progress overlay. It is shown when a request starts and hidden on every failure path and on
	 * completion.
	 */
	private LinearLayout loading;
	// 前
	private ImageView beforeImg;
	/**
	 * beforeImg to beforeImg4 show up to five chosen before-photos, and beforeImg5 is the add slot
	 * that onResume hides once five are chosen.
	 */
	private ImageView beforeImg1;
	private ImageView beforeImg2;
	private ImageView beforeImg3;
	private ImageView beforeImg4;
	private ImageView beforeImg5;
	// 后
	private ImageView afterImg;
	/**
	 * Same layout as the before row, for the after-photos in Bimp.picmap key "4".
	 */
	private ImageView afterImg1;
	private ImageView afterImg2;
	private ImageView afterImg3;
	private ImageView afterImg4;
	private ImageView afterImg5;
	// 时间
	private TextView time1;
	private TextView time2;
	private TextView time3;
	private TextView time4;
	// 地址
	private TextView addressT;
	// 打卡类型 时间 图片名字和后缀
	private String type, time;
	// 异常提示
	private TextView toast_error;
	private View toast_view;
	//订单号
	private String dingdan_id;
	//上传后返回的前后照片id
	private String qian_id;
	/**
	 * Id returned by the step-2 upload. Together with qian_id from step 1 it is sent by
	 * toUploadInformation.
	 */
	private String hou_id;
	/**
	 * Order placement time in "yyyy-MM-dd HH:mm:ss". Any photo whose name-encoded time is earlier
	 * than this fails the time check.
	 */
	private String order_time;
	
	/**
	 * Number of photos in the current step's list. It is sent as "shuliang" even when some file
	 * names could not be parsed.
	 */
	private int num;
	//经度纬度
	private String mLongitude;
	/**
	 * Both coordinates hold one value per photo, joined with ';' in list order, the same order as
	 * type, time and bitmapBase64.
	 */
	private String mLatitude;
	
	/**
	 * Raw "hourlyUpload" extra, or "" when the extra is absent.
	 */
	private String hourlyUploadJson;
	//图片base64及校验标志
	private String bitmapBase64;
	/**
	 * False when any photo's file name has fewer than five '_' fields or a zero coordinate.
	 * uploadPic resets it to true at the start of each step.
	 */
	private Boolean flagLongitudeLatitude;
	/**
	 * False when any photo's time is earlier than order_time. uploadPic resets it per step.
	 */
	private Boolean flagTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is added, so this precedes
		// setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hourly_upload);
		
		// 友盟推送统计应用启动
		PushAgent.getInstance(this).onAppStart();
		
		// Runs after setContentView, because findViewById returns null until the layout is
		// inflated.
		feedbackCommand();
	}

	/**
	 * Binds every view, registers this activity as click listener for the twelve photo slots, back
	 * and done, then fills the order text from the intent's JSON. Any exception during parsing is
	 * printed, and the fields not yet assigned keep their previous values, so dingdan_id or
	 * order_time may stay null.
	 */
	private void feedbackCommand() {
		toast_view = findViewById(R.id.toast_error);
		loading = (LinearLayout) findViewById(R.id.loading);
		beforeImg = (ImageView) findViewById(R.id.beforeImg);
		beforeImg.setOnClickListener(this);
		beforeImg1 = (ImageView) findViewById(R.id.beforeImg1);
		beforeImg1.setOnClickListener(this);
		beforeImg2 = (ImageView) findViewById(R.id.beforeImg2);
		beforeImg2.setOnClickListener(this);
		beforeImg3 = (ImageView) findViewById(R.id.beforeImg3);
		beforeImg3.setOnClickListener(this);
		beforeImg4 = (ImageView) findViewById(R.id.beforeImg4);
		beforeImg4.setOnClickListener(this);
		beforeImg5 = (ImageView) findViewById(R.id.beforeImg5);
		beforeImg5.setOnClickListener(this);
		afterImg = (ImageView) findViewById(R.id.afterImg);
		afterImg.setOnClickListener(this);
		afterImg1 = (ImageView) findViewById(R.id.afterImg1);
		afterImg1.setOnClickListener(this);
		afterImg2 = (ImageView) findViewById(R.id.afterImg2);
		afterImg2.setOnClickListener(this);
		afterImg3 = (ImageView) findViewById(R.id.afterImg3);
		afterImg3.setOnClickListener(this);
		afterImg4 = (ImageView) findViewById(R.id.afterImg4);
		afterImg4.setOnClickListener(this);
		afterImg5 = (ImageView) findViewById(R.id.afterImg5);
		afterImg5.setOnClickListener(this);

		toast_error = (TextView) findViewById(R.id.toast_error);
		View view = findViewById(R.id.help_back);
		view.setOnClickListener(this);
		time1 = (TextView) findViewById(R.id.time1);
		time2 = (TextView) findViewById(R.id.time2);
		time3 = (TextView) findViewById(R.id.time3);
		time4 = (TextView) findViewById(R.id.time4);
		addressT = (TextView) findViewById(R.id.addressT);
		done = (TextView) findViewById(R.id.done);
		done.setOnClickListener(this);

		// With no extra the string is "", and the parsing block below is skipped.
		hourlyUploadJson = getIntent().getStringExtra("hourlyUpload") == null ? ""
				: getIntent().getStringExtra("hourlyUpload");
		if (hourlyUploadJson != "") {
			try {
				Map<String, Object> hourlyUpload = SingletonHolder.OBJECT_MAPPER
						.readValue(hourlyUploadJson, Map.class);

				
				dingdan_id = (String) hourlyUpload.get("DINGDANHAO");
				// DecimalFormat("0") rounds to a whole number using half-even rounding: 2.5 gives
				// "2", 3.5 gives "4", and a missing value gives "0".
				String time1 = new DecimalFormat("0").format(hourlyUpload
						.get("FUWUSHICHANG") == null ? 0 : hourlyUpload
						.get("FUWUSHICHANG")); 
				// These locals shadow the TextView fields, which are reached through this.time1 to
				// this.time4 below.
				String time2 = (String) (hourlyUpload.get("XIADANSHIJIAN") == null ? ""
						: hourlyUpload.get("XIADANSHIJIAN"));
				String time3 = (String) (hourlyUpload.get("FUWUSHIJIAN") == null ? ""
						: hourlyUpload.get("FUWUSHIJIAN"));
				String time4 = (String) (hourlyUpload.get("XIADANSHOUJI") == null ? ""
						: hourlyUpload.get("XIADANSHOUJI"));
				String address = (String) (hourlyUpload.get("FUWUJUTIDIZHI") == null ? ""
						: hourlyUpload.get("FUWUJUTIDIZHI"));
				// Same key as the order-time text above, kept as a field for the photo time check
				// in uploadPic.
				order_time =  (String) (hourlyUpload.get("XIADANSHIJIAN") == null ? ""
						: hourlyUpload.get("XIADANSHIJIAN"));

				this.time1.setText("服务时长 ：" + time1+"小时");
				this.time2.setText("下单时间 ：" + time2);
				this.time3.setText("服务时间 ：" + time3);
				this.time4.setText("雇主电话 ：" + time4);
				this.addressT.setText(address);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The upload starts only when IsConnectNetWork reports a connection. Otherwise the overlay
		// is hidden and a short toast is shown.
		case R.id.done:
			MobclickAgent.onEvent(this, "HourlyUploadActivity4");
			if (IsConnectNetWork.network(HourlyUploadActivity.this)) {
				checkPic();
			} else {
				loading.setVisibility(View.GONE);
				Toast.makeText(HourlyUploadActivity.this,
						"网络异常！请检查网络...", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.help_back:
			MobclickAgent.onEvent(this, "HourlyUploadActivity1");
			this.finish();
			break;
		// Tapping before-slot i removes element i from Bimp.picsb when the list has more than i
		// entries, then opens the picker in mode "3". Bimp.picmap is not touched here.
		case R.id.beforeImg:
			MobclickAgent.onEvent(this, "HourlyUploadActivity2");
			if (Bimp.picsb.size() > 0) {
				Bimp.picsb.remove(0);
			}
			intentSPA("3");
			break;
		case R.id.beforeImg1:
			MobclickAgent.onEvent(this, "HourlyUploadActivity2");
			if (Bimp.picsb.size() > 1) {
				Bimp.picsb.remove(1);
			}
			intentSPA("3");
			break;
		case R.id.beforeImg2:
			MobclickAgent.onEvent(this, "HourlyUploadActivity2");
			if (Bimp.picsb.size() > 2) {
				Bimp.picsb.remove(2);
			}
			intentSPA("3");
			break;
		case R.id.beforeImg3:
			MobclickAgent.onEvent(this, "HourlyUploadActivity2");
			if (Bimp.picsb.size() > 3) {
				Bimp.picsb.remove(3);
			}
			intentSPA("3");
			break;
		case R.id.beforeImg4:
			MobclickAgent.onEvent(this, "HourlyUploadActivity2");
			if (Bimp.picsb.size() > 4) {
				Bimp.picsb.remove(4);
			}
			intentSPA("3");
			break;
		// The add slot removes nothing and just opens the picker.
		case R.id.beforeImg5:
			MobclickAgent.onEvent(this, "HourlyUploadActivity2");
			intentSPA("3");
			break;
		// After-slots mirror the before-slots, using Bimp.picsa and picker mode "4".
		case R.id.afterImg:
			MobclickAgent.onEvent(this, "HourlyUploadActivity4");
			if (Bimp.picsa.size() > 0) {
				Bimp.picsa.remove(0);
			}
			intentSPA("4");
			break;
		case R.id.afterImg1:
			MobclickAgent.onEvent(this, "HourlyUploadActivity4");
			if (Bimp.picsa.size() > 1) {
				Bimp.picsa.remove(1);
			}
			intentSPA("4");
			break;
		case R.id.afterImg2:
			MobclickAgent.onEvent(this, "HourlyUploadActivity4");
			if (Bimp.picsa.size() > 2) {
				Bimp.picsa.remove(2);
			}
			intentSPA("4");
			break;
		case R.id.afterImg3:
			MobclickAgent.onEvent(this, "HourlyUploadActivity4");
			if (Bimp.picsa.size() > 3) {
				Bimp.picsa.remove(3);
			}
			intentSPA("4");
			break;
		case R.id.afterImg4:
			MobclickAgent.onEvent(this, "HourlyUploadActivity4");
			if (Bimp.picsa.size() > 4) {
				Bimp.picsa.remove(4);
			}
			intentSPA("4");
			break;
		case R.id.afterImg5:
			MobclickAgent.onEvent(this, "HourlyUploadActivity4");
			intentSPA("4");
			break;
		default:
			break;
		}
	}


	// 打卡返回
	private void intentUploadedSuccessfully() {
		// Registers this activity with the application object before opening the success screen
		// with flag "1".
		Baomu51Application.getInstance().addActivity(this);
		Intent p = new Intent(HourlyUploadActivity.this,
				UploadPicSuccessAcitivity.class);
		p.putExtra("flag", "1");
		startActivity(p);
	}

	// 上传图片检查
	private void checkPic() {
		// Both lists must exist and be non-empty before uploadPic(1) runs. For example, two
		// before-photos and zero after-photos give the "upload after photos" message. When both
		// lists are missing, the before-photo message is shown first.
		if (Bimp.picmap.get("3") != null && Bimp.picmap.get("4") != null) {
			if (Bimp.picmap.get("3").size() == 0
					&& Bimp.picmap.get("4").size() == 0) {
				toastError("请选择要上传的图片");
			} else if (Bimp.picmap.get("4").size() == 0) {
				toastError("请上传打扫后照片");
			} else if (Bimp.picmap.get("3").size() == 0) {
				toastError("请上传打扫前照片");
			} else if (Bimp.picmap.get("3").size() > 0
					&& Bimp.picmap.get("4").size() > 0) {
				uploadPic(1);
			} else {
				toastError("上传图片异常");
			}
		} else if (Bimp.picmap.get("3") == null) {
			toastError("请上传打扫前照片");
		} else if (Bimp.picmap.get("4") == null) {
			toastError("请上传打扫后照片");
		}
	}

	/**
	 * 上传前后照片（step 1=打扫前，2=打扫后），多张照片的各项以;分隔。
	 * 文件名格式：日期_时间_经度_纬度_类型
	 */
	private void uploadPic(int step) {
		// These fields are cleared because step 2 reuses them. Without the reset, step 2 would
		// append onto step 1's joined strings.
		bitmapBase64 = "";
		type = "";
		time = "";
		mLatitude = "";
		mLongitude = "";
		String flag = "";
		flagLongitudeLatitude = true;
		flagTime = true;
		
		// Step 1 reads list "3" and step 2 reads list "4".
		if (step == 1) {
			flag = "3";
		} else if (step == 2) {
			flag = "4";
		}
		num = Bimp.picmap.get(flag).size();
		
		
		// A single photo is encoded first, and an IOException from encoding aborts the step before
		// its file name is parsed.
		if(num == 1){
			try {
				bitmapBase64 = Bimp.Bitmap2StrByBase64(Bimp.revitionImageSize(Bimp.picmap.get(flag).get(0).getImagePath()));
			} catch (IOException e) {
				e.printStackTrace();
				loading.setVisibility(View.GONE);
				toastError("上传图片异常");
				return;
			}
				
			String path = Bimp.picmap.get(flag).get(0).getImagePath();
			// The file name after the last '/' is split on '_'. Fields 0 and 1 form the time, 2 is
			// the longitude, 3 the latitude and 4 the type. For example, "a_b_116.4_39.9_c.jpg"
			// gives time "ab", longitude "116.4", latitude "39.9" and type "c.jpg".
			String[] paths = path.split("/");
			String[] pathss = paths[paths.length - 1].split("_");

			// With fewer than five fields, no time or coordinates are read, and the step is
			// refused with the GPS message.
			if (pathss.length >= 5) {
				// Joining the date and time parts gives the "yyyyMMddHHmmss" form compared with
				// order_time below.
				time = pathss[0] + "" + pathss[1];
				
				long l = TimeUtils.getTimeStamp(time,"yyyyMMddHHmmss");
				long ll = TimeUtils.getTimeStamp(order_time,"yyyy-MM-dd HH:mm:ss");
				 LogUtil.e("TAG", "======time=======" + time);
				 LogUtil.e("TAG", "======order=======" + TimeUtils.getTimeStamp(order_time,"yyyy-MM-dd HH:mm:ss"));
				 LogUtil.e("TAG", "======l=======" + l);
				 LogUtil.e("TAG", "======System=======" + System.currentTimeMillis());
				// A photo taken before the order time marks the whole step as invalid.
				if (l < ll) {
					flagTime = false;
				}
				mLongitude = pathss[2];
				mLatitude = pathss[3];
				type = pathss[4];
				// A coordinate of exactly 0 in either field counts as missing location.
				if (Double.valueOf(mLongitude) == 0 || Double.valueOf(mLatitude) == 0) {
					flagLongitudeLatitude = false;
				} 
				if(Double.valueOf(mLongitude) == Double.MIN_VALUE || Double.valueOf(mLatitude) == Double.MIN_VALUE){
					flagLongitudeLatitude = false;
				}
				
			}else{
				flagLongitudeLatitude = false;
			}
		}else{
			
			// With several photos, the first one seeds every field and each later photo appends
			// ";"+value. Two photos give, for example, type "c1;c2", mLongitude "116.4;116.5" and
			// bitmapBase64 "b1;b2".
			try {
				
				String path = Bimp.picmap.get(flag).get(0).getImagePath();
				String[] paths = path.split("/");
				String[] pathss = paths[paths.length - 1].split("_");
				if (pathss.length >= 5) {
					type = pathss[4];
					time = pathss[0] + "" + pathss[1];
					
					long l = TimeUtils.getTimeStamp(time,"yyyyMMddHHmmss");
					long ll = TimeUtils.getTimeStamp(order_time,"yyyy-MM-dd HH:mm:ss");
					 
					if (l < ll) {
						flagTime = false;
					}
					mLongitude = pathss[2];
					mLatitude = pathss[3];
					if (Double.valueOf(mLongitude) == 0 || Double.valueOf(mLatitude) == 0) {
						flagLongitudeLatitude = false;
					} 
					if(Double.valueOf(mLongitude) == Double.MIN_VALUE || Double.valueOf(mLatitude) == Double.MIN_VALUE){
						flagLongitudeLatitude = false;
					}
					bitmapBase64 = Bimp.Bitmap2StrByBase64(Bimp.revitionImageSize(Bimp.picmap.get(flag).get(0).getImagePath()));
					// Starts at index 1 because index 0 already seeded the joined strings.
					for (int i = 1; i < Bimp.picmap.get(flag).size(); i++) {
						String[] pathsI = Bimp.picmap.get(flag).get(i).getImagePath().split("/");
						String[] pathsss = pathsI[pathsI.length - 1].split("_");
						// A later photo with a short name is left out of the joined strings and
						// clears flagLongitudeLatitude, so the step is not sent.
						if (pathsss.length >= 5) {
							type = type + ";" + pathsss[4];
							
							
							time = time + ";" + pathsss[0] + pathsss[1];
							
							// Each photo's time is checked on its own, and one early photo fails
							// the whole step.
							long ls = TimeUtils.getTimeStamp(pathsss[0] + pathsss[1],"yyyyMMddHHmmss");
							long lls = TimeUtils.getTimeStamp(order_time,"yyyy-MM-dd HH:mm:ss");
							if (ls < lls) {
								flagTime = false;
							}
							
							if (Double.valueOf(pathsss[2]) == 0 || Double.valueOf(pathsss[3]) == 0) {
								flagLongitudeLatitude = false;
							}
							
							if(Double.valueOf(pathsss[2]) == Double.MIN_VALUE || Double.valueOf(pathsss[3]) == Double.MIN_VALUE){
								flagLongitudeLatitude = false;
							}

							if (Double.valueOf(pathsss[2]) == 0 || Double.valueOf(pathsss[3]) == 0) {
								flagLongitudeLatitude = false;
							}
							
							if(Double.valueOf(pathsss[2]) == Double.MIN_VALUE || Double.valueOf(pathsss[3]) == Double.MIN_VALUE){
								flagLongitudeLatitude = false;
							}
							
							
							mLongitude = mLongitude + ";" + pathsss[2];
							mLatitude = mLatitude + ";" + pathsss[3];
							bitmapBase64 = bitmapBase64
									+ ";"
									+ Bimp.Bitmap2StrByBase64(Bimp.revitionImageSize(Bimp.picmap.get(flag).get(i).getImagePath()));
						}else{
							flagLongitudeLatitude = false;
						}
						
					}
				}else{
					flagLongitudeLatitude = false;
				}

			} catch (IOException e1) {
				e1.printStackTrace();
				loading.setVisibility(View.GONE);
				toastError("上传图片异常");
				return;
			}
		
		}
		// Every path that reaches this call passes both flags. Only when both are true is a
		// request made.
		toUploadFile(step,flagLongitudeLatitude,flagTime);
	}
	
	/**
	 * When a check fails, the missing-location message takes precedence over the time message. In
	 * either case the overlay is hidden and nothing is sent.
	 */
	private void toUploadFile(int step,boolean flagLongitudeLatitude, boolean flagTime) {
		if(flagLongitudeLatitude && flagTime){
			if (loading.getVisibility() == View.GONE) {
				loading.setVisibility(View.VISIBLE);
			}
			toUploadPic(step);
		}else{
			
			if(!flagLongitudeLatitude){
				
				if (loading.getVisibility() == View.VISIBLE) {
					loading.setVisibility(View.GONE);
				}
				
				Toast.makeText(HourlyUploadActivity.this, "上传图片没有经纬度信息，请打开手机GPS后拍照重新上传", Toast.LENGTH_SHORT).show();
			}else if(!flagTime){
				
				if (loading.getVisibility() == View.VISIBLE) {
					loading.setVisibility(View.GONE);
				}
				
				Toast.makeText(HourlyUploadActivity.this, "拍照时间不得早于下单时间，请重新上传", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Stores the picker mode ("3" before, "4" after) on the application object, then opens
	 * SelectPicActivity. onDestroy resets the mode to null.
	 */
	private void intentSPA(String str) {
		Baomu51Application.getInstance().setPayCard(str);
		Intent p = new Intent(HourlyUploadActivity.this,
				SelectPicActivity.class);
		startActivity(p);
	}

	/**
	 * Builds a request envelope with fixed fields, the device id, a random request id and the
	 * current time. The data map is serialized to JSON, and a serialization error is logged and
	 * leaves data null.
	 */
	private ReqProtocol mkReqProtocol(Map<String, Object> dataMap) {
		ReqProtocol reqProtocol = new ReqProtocol();
		reqProtocol.setVersion("0.1");
		reqProtocol.setSign("sign");
		reqProtocol.setDataType("json");
		reqProtocol.setToken("login_token");
		// 手机唯一标识码
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String clientId = tm.getDeviceId();
		reqProtocol.setClientId(clientId);

		reqProtocol.setApiKey("apiKey");
		reqProtocol.setReqId(UUID.randomUUID().toString());
		reqProtocol.setReqTime(new Date().getTime());

		if (dataMap != null) {
			String data = null;
			try {
				data = SingletonHolder.OBJECT_MAPPER.writeValueAsString(dataMap);
			} catch (IOException e) {
				LogUtil.e("zenrolia", "query string data encode error", e);
			}
			reqProtocol.setData(data);
		}
		return reqProtocol;
	}

	// 图片上传接口1 9=开始照片 ，10=结束照片
	private void toUploadPic(final int step) {
		// The request runs on a new thread, and each result is posted back through myHandler,
		// because the views and toasts must be used from the main thread.
		synchronized (this) {
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {

					try {
						// The request body is built on the worker thread from the fields uploadPic
						// just set, and includes the session user id.
						mRespProtocol = JsonLoader.postJsonLoader(
								"https://api.worker-app.example/wcfayi/appdata.svc/i_p_shangchuantupian_1",
								mkCategoryQueryStringMap(step),
								HourlyUploadActivity.this).transform(
								RespTransformer.getInstance());

						HourlyUploadActivity.this.myHandler.post(new Runnable() {
							@Override
							public void run() {
								// A null response is ignored, so the screen stays as it is.
								if (mRespProtocol != null) {

									// On status 1, step 1 stores the returned id as qian_id and
									// immediately runs uploadPic(2), which validates and sends the
									// after-photos. Step 2 stores hou_id and starts the link
									// request.
									if (mRespProtocol.getStatus() == 1) {
										int flag = 0;
										if (step == 1) {
											qian_id = mRespProtocol.getData();
											uploadPic(2);
										} else if (step == 2) {
											hou_id = mRespProtocol.getData();
											
											flag = 1;
										} else {
											loading.setVisibility(View.GONE);
											toastError(mRespProtocol
													.getMessage());
										}
										if (flag == 1) {
											toUploadInformation();
										}

									} else {
										// Any status other than 1 goes to UPLOAD_FILE_FAILURE, which hides
										// loading, shows the message and resets the Bimp selection
										// counters.
										Message msg = new Message();
										msg.what = Constants.UPLOAD_FILE_FAILURE;
										msg.obj = mRespProtocol.getMessage();
										myHandler.sendMessage(msg);
									}
								}

							}
						});
					} catch (IOException e) {
						// A network IOException hides the overlay and shows a short network toast.
						HourlyUploadActivity.this.myHandler.post(new Runnable() {
							@Override
							public void run() {
								loading.setVisibility(View.GONE);
								Toast.makeText(HourlyUploadActivity.this.getApplicationContext(), "网络异常！", Toast.LENGTH_SHORT).show();
							}
						});
					}
				}

			});
			thread.start();
		}
	}
	
	
	/**
	 * Sends the order number with both photo ids, so it depends on both uploads having set qian_id
	 * and hou_id.
	 */
	private void toUploadInformation() {
		synchronized (this) {
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {

					try {
						mRespProtocols = JsonLoader
								.postJsonLoader(
										"https://api.worker-app.example/wcfayi/appdata.svc/i_p_dingdantupian",
										mkCategoryQueryStringMap1(),
										HourlyUploadActivity.this).transform(
										RespTransformer.getInstance());
						// A null response shows nothing. Status 1 goes to UPLOAD_FILE_DONE, and any other
						// status goes to UPLOAD_FILE_FAILURE.
						if(mRespProtocols != null){
							// The posted runnable sends a Message to the same handler. Both hops
							// run on the main thread, and the handler does the screen work.
							myHandler.post(new Runnable() {
								@Override
								public void run() {
									if (mRespProtocols.getStatus() == 1) {
										LogUtil.e("TAG","=====getStatus========1");
										Message msg = new Message();
										msg.what = Constants.UPLOAD_FILE_DONE;
										msg.obj = mRespProtocols.getMessage();
										myHandler.sendMessage(msg);
									} else {
										LogUtil.e("TAG","=====getStatus========2");
										Message msg = new Message();
										msg.what = Constants.UPLOAD_FILE_FAILURE;
										msg.obj = mRespProtocols.getMessage();
										myHandler.sendMessage(msg);
									}
								}
	
							});
						}
					} catch (IOException e) {
						myHandler.post(new Runnable() {
							@Override
							public void run() {
								loading.setVisibility(View.GONE);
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
	 * Body of the link request: the order number, both photo ids and a fixed source label.
	 */
	private Map<String, String> mkCategoryQueryStringMap1() {
		Map<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("DINGDAN_ID", dingdan_id);
		dataMap.put("QIAN_ID", qian_id);
		dataMap.put("HOU_ID", hou_id);
		dataMap.put("LAIYUAN", "无忧阿姨安卓");
		return mkQueryStringMap(dataMap);
	}

	/**
	 * Body of the photo request. It holds the ';'-joined names, times, coordinates and Base64
	 * images, the photo count, and "leixing" 9 for step 1 or 10 for step 2.
	 */
	private Map<String, String> mkCategoryQueryStringMap(final int step) {
		Map<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("id",
				Baomu51Application.getInstance().getSession().getUser().getId());
		dataMap.put("wenjianming", type);
		 LogUtil.e("TAG", "=======type========" + type);
		dataMap.put("tupianbase64", bitmapBase64);
		if (step == 1) {
			dataMap.put("leixing", "9");
		} else if (step == 2) {
			dataMap.put("leixing", "10");
		}
		dataMap.put("shuliang", num);
		dataMap.put("paizhaoshijian", time);
		 LogUtil.e("TAG", "=======paizhaoshijian========" + time);
		dataMap.put("jingdu", mLongitude);
		 LogUtil.e("TAG", "=======jingdu========" + mLongitude);
		dataMap.put("weidu", mLatitude);
		 LogUtil.e("TAG", "=======weidu========" + mLatitude);
		return mkQueryStringMap(dataMap);
	}

	/**
	 * Same envelope as mkReqProtocol but with token "1", and flattened through toRequestMap for
	 * the post. A JSON error is logged and leaves data null.
	 */
	private Map<String, String> mkQueryStringMap(Map<String, Object> dataMap) {

		ReqProtocol reqProtocol = new ReqProtocol();
		reqProtocol.setVersion("0.1");
		reqProtocol.setSign("sign");
		reqProtocol.setDataType("json");
		reqProtocol.setToken("1");
		// 手机唯一标识码
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String clientId = tm.getDeviceId();
		reqProtocol.setClientId(clientId);
		reqProtocol.setApiKey("apiKey");
		reqProtocol.setReqId(UUID.randomUUID().toString());
		reqProtocol.setReqTime(new Date().getTime());

		if (dataMap != null) {
			String data = null;
			try {
				data = SingletonHolder.OBJECT_MAPPER.writeValueAsString(dataMap);
			} catch (IOException e) {
				LogUtil.e("zenrolia", "query string data encode error", e);
			}
			reqProtocol.setData(data);
		}

		return reqProtocol.toRequestMap();
	}

	@Override
	public void onStatus(int statusCode, String body) {

	}

	/**
	 * UPLOAD_FILE_DONE follows a successful order-photo link and opens the success screen.
	 * UPLOAD_FILE_FAILURE is the failure path for both requests.
	 */
	private Handler myHandler = new Handler() {
		// The Handler is created while the activity is constructed on the main thread, so
		// handleMessage runs where views can be changed. Cases 0 and 3 only hide the overlay, and
		// case 1 opens the success screen without hiding it.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				loading.setVisibility(View.GONE);
				break;
			case 1:
				intentUploadedSuccessfully();
				break;
			case Constants.UPLOAD_FILE_DONE:// 上传成功
				loading.setVisibility(View.GONE);
				intentUploadedSuccessfully();
				break;
			case 3:
				loading.setVisibility(View.GONE);
				break;
			case Constants.UPLOAD_FILE_FAILURE:// 发送失败
				loading.setVisibility(View.GONE);
				String strFailure = (String) msg.obj;
				toastError(strFailure);
				// The failure path resets the picker counters in Bimp but leaves picmap, picsa and
				// picsb, so the chosen photos stay on screen for a retry.
				Bimp.max = 0;
				Bimp.drr.clear();
				Bimp.selectTotal = 0;
				break;

			default:
				break;
			}
		}
	};

	/**
	 * A single shared Runnable lets toastError cancel a pending hide before it schedules a new
	 * one.
	 */
	private final Runnable hideError = new Runnable() {
		@Override
		public void run() {
			toast_error.setVisibility(View.GONE);
		}
	};

	// 异常提示
	public void toastError(String error) {
		// The message shows in the inline error view and is hidden after 2000 ms. This must run on
		// the main thread.
		toast_error.setText(error);
		toast_error.setVisibility(View.VISIBLE);
		// Removing the earlier hide gives each new message its full 2000 ms. Without it, an older
		// timer could hide a fresh message early.
		toast_error.removeCallbacks(hideError);
		toast_error.postDelayed(hideError, 2000);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("HourlyUploadActivity");
		MobclickAgent.onResume(this);
		// Posting defers the redraw until after onResume returns, on the main thread, so
		// thumbnails reflect any photos chosen in the picker.
		new Handler().post(new Runnable() {

			@Override
			public void run() {
				LogUtil.e("TAG", "======picmap========" + Bimp.picmap.size());
				LogUtil.e("TAG", "======picsa========" + Bimp.picsa.size());
				LogUtil.e("TAG", "======picsb========" + Bimp.picsb.size());
				// List sizes 1 to 5 each show that many thumbnails plus the add slot. A size of 0
				// or above 5 changes nothing, and an IOException while decoding stops drawing the
				// rest of this row.
				if (Bimp.picmap.get("3") != null) {
					LogUtil.e("TAG", "======b========" + Bimp.picmap.get("3").size());
					try {
						if (Bimp.picmap.get("3").size() == 1) {
							beforeImg.setVisibility(View.VISIBLE);
							beforeImg1.setVisibility(View.GONE);
							beforeImg2.setVisibility(View.GONE);
							beforeImg3.setVisibility(View.GONE);
							beforeImg4.setVisibility(View.GONE);
							beforeImg5.setVisibility(View.VISIBLE);
							beforeImg.setImageBitmap(Bimp.revitionImageSize(Bimp.picmap.get("3").get(0).getImagePath()));
						}else if (Bimp.picmap.get("3").size() == 2) {
							beforeImg.setVisibility(View.VISIBLE);
							beforeImg1.setVisibility(View.VISIBLE);
							beforeImg2.setVisibility(View.GONE);
							beforeImg3.setVisibility(View.GONE);
							beforeImg4.setVisibility(View.GONE);
							beforeImg5.setVisibility(View.VISIBLE);
							beforeImg.setImageBitmap(Bimp.revitionImageSize(Bimp.picmap.get("3").get(0).getImagePath()));
							beforeImg1.setImageBitmap(Bimp.revitionImageSize(Bimp.picmap.get("3").get(1).getImagePath()));
						}else if (Bimp.picmap.get("3").size() == 3) {
							beforeImg.setVisibility(View.VISIBLE);
							beforeImg1.setVisibility(View.VISIBLE);
							beforeImg2.setVisibility(View.VISIBLE);
							beforeImg3.setVisibility(View.GONE);
							beforeImg4.setVisibility(View.GONE);
							beforeImg5.setVisibility(View.VISIBLE);
							beforeImg.setImageBitmap(Bimp.revitionImageSize(Bimp.picmap.get("3").get(0).getImagePath()));
							beforeImg1.setImageBitmap(Bimp.revitionImageSize(Bimp.picmap.get("3").get(1).getImagePath()));
							beforeImg2.setImageBitmap(Bimp.revitionImageSize(Bimp.picmap.get("3").get(2).getImagePath()));
						}else if (Bimp.picmap.get("3").size() == 4) {
							beforeImg.setVisibility(View.VISIBLE);
							beforeImg1.setVisibility(View.VISIBLE);
							beforeImg2.setVisibility(View.VISIBLE);
							beforeImg3.setVisibility(View.VISIBLE);
							beforeImg4.setVisibility(View.GONE);
							beforeImg5.setVisibility(View.VISIBLE);
							beforeImg.setImageBitmap(Bimp.revitionImageSize(Bimp.picmap.get("3").get(0).getImagePath()));
							beforeImg1.setImageBitmap(Bimp.revitionImageSize(Bimp.picmap.get("3").get(1).getImagePath()));
							beforeImg2.setImageBitmap(Bimp.revitionImageSize(Bimp.picmap.get("3").get(2).getImagePath()));
							beforeImg3.setImageBitmap(Bimp.revitionImageSize(Bimp.picmap.get("3").get(3).getImagePath()));
						}else if (Bimp.picmap.get("3").size() == 5) {
							beforeImg.setVisibility(View.VISIBLE);
							beforeImg1.setVisibility(View.VISIBLE);
							beforeImg2.setVisibility(View.VISIBLE);
							beforeImg3.setVisibility(View.VISIBLE);
							beforeImg4.setVisibility(View.VISIBLE);
							// At five photos the add slot becomes INVISIBLE rather than GONE,
							// which keeps its space in the row.
							beforeImg5.setVisibility(View.INVISIBLE);
							beforeImg.setImageBitmap(Bimp.revitionImageSize(Bimp.picmap.get("3").get(0).getImagePath()));
							beforeImg1.setImageBitmap(Bimp.revitionImageSize(Bimp.picmap.get("3").get(1).getImagePath()));
							beforeImg2.setImageBitmap(Bimp.revitionImageSize(Bimp.picmap.get("3").get(2).getImagePath()));
							beforeImg3.setImageBitmap(Bimp.revitionImageSize(Bimp.picmap.get("3").get(3).getImagePath()));
							beforeImg4.setImageBitmap(Bimp.revitionImageSize(Bimp.picmap.get("3").get(4).getImagePath()));
						}
						
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// Same redraw for the after row from list "4".
				if (Bimp.picmap.get("4") != null) {
					LogUtil.e("TAG", "======a========" + Bimp.picmap.get("4").size());
					try {
						if (Bimp.picmap.get("4").size() == 1) {
							afterImg.setVisibility(View.VISIBLE);
							afterImg1.setVisibility(View.GONE);
							afterImg2.setVisibility(View.GONE);
							afterImg3.setVisibility(View.GONE);
							afterImg4.setVisibility(View.GONE);
							afterImg5.setVisibility(View.VISIBLE);
							afterImg.setImageBitmap(Bimp.revitionImageSize(Bimp.picmap.get("4").get(0).getImagePath()));
						}else if (Bimp.picmap.get("4").size() == 2) {
							afterImg.setVisibility(View.VISIBLE);
							afterImg1.setVisibility(View.VISIBLE);
							afterImg2.setVisibility(View.GONE);
							afterImg3.setVisibility(View.GONE);
							afterImg4.setVisibility(View.GONE);
							afterImg5.setVisibility(View.VISIBLE);
							afterImg.setImageBitmap(Bimp.revitionImageSize(Bimp.picmap.get("4").get(0).getImagePath()));
							afterImg1.setImageBitmap(Bimp.revitionImageSize(Bimp.picmap.get("4").get(1).getImagePath()));
						}else if (Bimp.picmap.get("4").size() == 3) {
							afterImg.setVisibility(View.VISIBLE);
							afterImg1.setVisibility(View.VISIBLE);
							afterImg2.setVisibility(View.VISIBLE);
							afterImg3.setVisibility(View.GONE);
							afterImg4.setVisibility(View.GONE);
							afterImg5.setVisibility(View.VISIBLE);
							afterImg.setImageBitmap(Bimp.revitionImageSize(Bimp.picmap.get("4").get(0).getImagePath()));
							afterImg1.setImageBitmap(Bimp.revitionImageSize(Bimp.picmap.get("4").get(1).getImagePath()));
							afterImg2.setImageBitmap(Bimp.revitionImageSize(Bimp.picmap.get("4").get(2).getImagePath()));
						}else if (Bimp.picmap.get("4").size() == 4) {
							afterImg.setVisibility(View.VISIBLE);
							afterImg1.setVisibility(View.VISIBLE);
							afterImg2.setVisibility(View.VISIBLE);
							afterImg3.setVisibility(View.VISIBLE);
							afterImg4.setVisibility(View.GONE);
							afterImg5.setVisibility(View.VISIBLE);
							afterImg.setImageBitmap(Bimp.revitionImageSize(Bimp.picmap.get("4").get(0).getImagePath()));
							afterImg1.setImageBitmap(Bimp.revitionImageSize(Bimp.picmap.get("4").get(1).getImagePath()));
							afterImg2.setImageBitmap(Bimp.revitionImageSize(Bimp.picmap.get("4").get(2).getImagePath()));
							afterImg3.setImageBitmap(Bimp.revitionImageSize(Bimp.picmap.get("4").get(3).getImagePath()));
						}else if (Bimp.picmap.get("4").size() == 5) {
							afterImg.setVisibility(View.VISIBLE);
							afterImg1.setVisibility(View.VISIBLE);
							afterImg2.setVisibility(View.VISIBLE);
							afterImg3.setVisibility(View.VISIBLE);
							afterImg4.setVisibility(View.VISIBLE);
							afterImg5.setVisibility(View.INVISIBLE);
							afterImg.setImageBitmap(Bimp.revitionImageSize(Bimp.picmap.get("4").get(0).getImagePath()));
							afterImg1.setImageBitmap(Bimp.revitionImageSize(Bimp.picmap.get("4").get(1).getImagePath()));
							afterImg2.setImageBitmap(Bimp.revitionImageSize(Bimp.picmap.get("4").get(2).getImagePath()));
							afterImg3.setImageBitmap(Bimp.revitionImageSize(Bimp.picmap.get("4").get(3).getImagePath()));
							afterImg4.setImageBitmap(Bimp.revitionImageSize(Bimp.picmap.get("4").get(4).getImagePath()));
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

			}
		});
	}
	
	

	@Override
	public void onPause() {
		super.onPause();
		// Ends the analytics page started in onResume, and the two calls are paired across each
		// resume and pause.
		MobclickAgent.onPageEnd("HourlyUploadActivity");
		MobclickAgent.onPause(this);
	}
	
	
	@Override
    protected void onDestroy() {
        super.onDestroy();
        // The Bimp lists are static and outlive this activity, so clearing them here makes the
        // next order start with no photos selected.
        Baomu51Application.getInstance().setPayCard(null);
        Bimp.picsa.clear();
        Bimp.picsb.clear();
        Bimp.picmap.clear();
    }
}
