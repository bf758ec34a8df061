/*
 * Runs the login screen, where a worker signs in with a phone number and an SMS verification code,
 * and also opens registration, password recovery, a phone dialer, an agreement page and the
 * camera. Each tap reaches onClick, which calls one helper per view. Each network call runs on its
 * own new Thread. Its result is posted back through the shared handler, so toastError, the
 * progress views and the buttons are only touched on the main thread. Request parameters go inside
 * a ReqProtocol envelope whose data field holds the JSON-encoded parameter map. After a successful
 * login the session is saved, and category data is loaded through initCategory before MainActivity
 * opens when the city list is empty; registration also loads category data first when the
 * capability list is empty.
 */
package com.zenrolia.android.worker.func.login;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrolia.android.worker.R;
import com.zenrolia.android.worker.func.main.FreeVideoOnlineActivity;
import com.zenrolia.android.worker.func.main.MainActivity;
import com.zenrolia.android.worker.func.main.uploadpic.AlbumStorageDirFactory;
import com.zenrolia.android.worker.func.main.uploadpic.BaseAlbumDirFactory;
import com.zenrolia.android.worker.func.main.uploadpic.FroyoAlbumDirFactory;
import com.zenrolia.android.worker.inf.app.Baomu51Application;
import com.zenrolia.android.worker.inf.app.Constants;
import com.zenrolia.android.worker.inf.conn.ApiUtil;
import com.zenrolia.android.worker.inf.conn.HttpResponseListener;
import com.zenrolia.android.worker.inf.conn.JsonLoader;
import com.zenrolia.android.worker.inf.conn.QueryResult;
import com.zenrolia.android.worker.inf.conn.ReqProtocol;
import com.zenrolia.android.worker.inf.conn.RespProtocol;
import com.zenrolia.android.worker.inf.conn.bodystringtransformer.LoginTransformer;
import com.zenrolia.android.worker.inf.conn.bodystringtransformer.LoginTransformers;
import com.zenrolia.android.worker.inf.conn.bodystringtransformer.OrdersQueryResultTransformer;
import com.zenrolia.android.worker.inf.conn.bodystringtransformer.RespTransformer;
import com.zenrolia.android.worker.inf.data.InnerData;
import com.zenrolia.android.worker.inf.data.service.GeTui_IntentService;
import com.zenrolia.android.worker.inf.data.service.SessionService;
import com.zenrolia.android.worker.inf.util.IsConnectNetWork;
import com.zenrolia.android.worker.inf.util.LogUtil;
import com.zenrolia.android.worker.inf.util.SingletonHolder;
import com.zenrolia.android.worker.inf.widget.ClearEditText;
import com.zenrolia.android.worker.inf.widget.MyCount;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Implements HttpResponseListener because each JsonLoader call below passes this activity as its
 * listener, so onStatus receives the raw status and body of every request.
 */
public class LoginActivity extends FragmentActivity implements View.OnClickListener, HttpResponseListener {

	private static final String DEBUG_TAG = "LOGIN";
	private static final String TAG = "LoginActivity";

	/**
	 * Read from the input fields on the main thread in startLogin, then used by the login thread
	 * and requestLoginService; password holds the verification code typed by the user.
	 */
	private String id;
	private String password;

	private ClearEditText loginId;

	private ClearEditText loginPsd;

	private TextView error_tv;

	private TextView telephone_consultation;

	private PushAgent mPushAgent;

	private Handler handler;

	private Button login_login;
	private ProgressBar dl_progressBar;
	private TextView dl_dl;
	
	private ProgressBar register_progressBar;
	private TextView  register_dl;
	

	private TextView photograph;

	// 照相功能 start
	private static final int ACTION_TAKE_PHOTO_B = 1;

	private static final String JPEG_FILE_SUFFIX = ".jpg";

	private TextView tv_wybm_xy;
	private Button register_checknum;

	/**
	 * Written by requestLoginService on the calling thread and read later inside the Runnable it
	 * posts to the handler.
	 */
	private LoginTransformer.LoginResult loginResult;

	/**
	 * Shared by the verification-code threads and the Runnables they post; each request overwrites
	 * it before posting, so the posted code reads the latest response.
	 */
	private RespProtocol res;

	/**
	 * Static, so the folder is created at most once per process, even when the activity is
	 * recreated.
	 */
	private static File appDir;

	/**
	 * Absolute path of the file the camera is told to write to; null when no file could be
	 * created, and cleared again after the media scan.
	 */
	private String mCurrentPhotoPath;

	/**
	 * Computed once at class load as the external storage root followed by "/image/".
	 */
	private static String PHOTO_FOLDER =new File(
			Environment.getExternalStorageDirectory(), "").getPath()
			+ "/image/";

	/**
	 * Set to the timestamp plus ".jpg" in createImageFile; the real temp file name also carries
	 * the random part that createTempFile inserts.
	 */
	private String PHOTO_NAME = "";
	private AlbumStorageDirFactory mAlbumStorageDirFactory = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is added, so this comes before
		// setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// 友盟推送消息
		PushAgent.getInstance(this).onAppStart();
		setContentView(R.layout.activity_login);
		// Created on the main thread, so every Runnable posted to it from the worker threads runs
		// on the UI thread.
		handler = new Handler();
		// Must follow setContentView, because loginCommand looks up its views with findViewById.
		loginCommand();
		// 获取上次登录成功过的存储号码
		String lastUserId=Baomu51Application.getInstance().getLastUserId().getString("lastUserId", null);
		if(lastUserId!=null){
			ClearEditText loginId = (ClearEditText) findViewById(R.id.loginId);
			loginId.setText(lastUserId);
		}
	}

	private void loginCommand() {

		mPushAgent = PushAgent.getInstance(this);

		if(appDir==null){
			appDir = new File(PHOTO_FOLDER);
		}
		// mkdir creates only the last path level and its result is ignored; the folder is not
		// needed for the camera flow, which uses getAlbumDir instead.
		if (!appDir.exists() && !appDir.isDirectory()) {
			appDir.mkdir();
		}
		photograph = (TextView) findViewById(R.id.photograph);
		photograph.setOnClickListener(this);

		login_login = (Button) findViewById(R.id.login_login);

		loginId = (ClearEditText) findViewById(R.id.loginId);
		loginPsd = (ClearEditText) findViewById(R.id.password);

		findViewById(R.id.login_login).setOnClickListener(this);
		findViewById(R.id.login_register).setOnClickListener(this);
		findViewById(R.id.login_forget).setOnClickListener(this);
		error_tv = (TextView) findViewById(R.id.toast_error);
		telephone_consultation = (TextView) findViewById(R.id.telephone_consultation);
		telephone_consultation.setOnClickListener(this);
		dl_progressBar = (ProgressBar)findViewById(R.id.dl_progressBar);
		dl_dl = (TextView)findViewById(R.id.dl_dl);
		register_progressBar = (ProgressBar)findViewById(R.id.register_progressBar);
		register_dl = (TextView)findViewById(R.id.register_dl);

		// Chooses the album directory strategy by API level: level 8 and above uses
		// FroyoAlbumDirFactory, lower levels use BaseAlbumDirFactory.
		if(Build.VERSION.SDK_INT>=8){	
		      mAlbumStorageDirFactory = new FroyoAlbumDirFactory();	      
		}else{    
		      mAlbumStorageDirFactory = new BaseAlbumDirFactory();
		}
		
	
		
		tv_wybm_xy=(TextView)findViewById(R.id.tv_wybm_xy);
		tv_wybm_xy.setOnClickListener(this);

		register_checknum=(Button)findViewById(R.id.register_checknum);
		register_checknum.setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case ACTION_TAKE_PHOTO_B:
				// -1 is Activity.RESULT_OK; when the camera is cancelled the result is different
				// and nothing is scanned.
				if (resultCode == -1) {
					handleBigCameraPhoto();
				}
				break;
			default:
				break;
		} // switch
	}

	public String getStringData(int id) {
		return this.getResources().getString(id);
	}

	private void handleBigCameraPhoto() {
		// The path is null when dispatchTakePictureIntent could not create the output file, so no
		// scan is sent in that case.
		if (mCurrentPhotoPath != null) {
			Constants.PHOTOGALLERYFLAG = true;
			galleryAddPic();
			// Cleared so that a second result without a new capture does not announce the same
			// file again.
			mCurrentPhotoPath = null;
		}
	}

	private void galleryAddPic() {
		// 用于使其他程序读取新添加的图片（gallery等应用程序）
		Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		// Only called from handleBigCameraPhoto after its null check, so the path is never null
		// here.
		File f = new File(mCurrentPhotoPath);
		Uri contentUri = Uri.fromFile(f);
		mediaScanIntent.setData(contentUri);
		this.sendBroadcast(mediaScanIntent);
	}
	/** 照相功能end */
	@Override
	public void onClick(View v) {
		// Each branch records a MobclickAgent event id before its action; the verification-code
		// button and the agreement link both record "LoginActivity6".
		switch (v.getId()) {
		case R.id.photograph:
			MobclickAgent.onEvent(this, "LoginActivity5");
			intentPhotograph();
			break;
		case R.id.register_checknum:
			MobclickAgent.onEvent(this, "LoginActivity6");
			findCheckNum();
			System.out.println("点击了获取验证码=======》");

			break;
		case R.id.login_login:
			MobclickAgent.onEvent(this, "LoginActivity2");
			startLogin();
			break;
		case R.id.login_register:
			MobclickAgent.onEvent(this, "LoginActivity1");
			doRegister();
			break;
		case R.id.login_forget:
			MobclickAgent.onEvent(this, "LoginActivity3");
			doforget();
			break;
		case R.id.tv_wybm_xy:
			MobclickAgent.onEvent(this, "LoginActivity6");
			intentXieYi();

			break;
		case R.id.telephone_consultation:
			MobclickAgent.onEvent(this, "LoginActivity4");
			conphone();
			break;
		default:
			break;
		}
	}


	/**
	 * 获取验证码
	 */
	private void findCheckNum() {
		// 获取输入的手机号
		String phone = loginId.getText() == null ? "" : loginId.getText().toString();

		// 判断是否为空
		if ("".equals(phone)) {
			// Checks run in order: empty number, then format through ApiUtil.checkMobilePhoneNO,
			// then network availability; only when all pass is a request sent.
			toastError("请输入手机号");
			inputRequestFocus(loginId);
		} else {
			if (!ApiUtil.checkMobilePhoneNO(phone)) {
				toastError("请输入正确的手机号");
				inputRequestFocus(loginId);
			} else { // 判断网络是否可用，不可用时提示用户查看网络。
				if (IsConnectNetWork.network(LoginActivity.this)) {

					String dataUrl = "https://www.service.example/wcfayi/appdata.svc/i_p_yanzhengma";
					System.out.println("dataUrl===========>"+dataUrl);
					// The endpoint goes straight to getVerificationCode, whose body is built by
					// mkQueryStringMapGVC from the typed number.
					getVerificationCode(dataUrl);

				} else {
					Toast.makeText(LoginActivity.this, "网络异常！请检查网络设置", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * 获取校验码
	 */
	private void getVerificationCodes() {
		// 调用获取验证码中间接口
		register_checknum.setEnabled(false);
		// Two-step request: the first endpoint is called with an empty data map, and on status 1
		// its returned data string is used as the URL passed to getVerificationCode.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String dataUrl = "https://www.service.example/wcfayi/appdata.svc/i_p_yzmjkmc";
					res = JsonLoader.postJsonLoader(dataUrl, mkQueryStringMap(), LoginActivity.this).transform(RespTransformer.getInstance());
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (res != null) {
								// Status 1 is success; any other status shows the server's message
								// and re-enables the button.
								if (res.getStatus() != 1) {
									toastError(res.getMessage());
									inputRequestFocus(loginId);
									register_checknum.setEnabled(true);
								} else {
									String dataStr = res.getData();
									getVerificationCode(dataStr);
								}
							} else {
								toastError("网络异常，请检查网络");
								register_checknum.setEnabled(true);
							}

						}
					});

				} catch (IOException e) {
					LogUtil.e("IO_EXCEPTION", "loading "+"https://www.service.example/wcfayi/appdata.svc/i_p_yzmjkmc", e);
				}
			}
		});
		thread.start();
	}

	// 得到验证码
	private void getVerificationCode(String dataUrl) {
		register_checknum.setEnabled(false);
		// The button is disabled before the request so repeated taps cannot start several sends.
		// It is re-enabled when the server returns an error status or the request fails. On
		// success the countdown below drives it.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Runs on the worker thread; mkQueryStringMapGVC reads the phone number from
					// loginId at this moment, not at the time of the tap.
					res = JsonLoader.postJsonLoader(dataUrl, mkQueryStringMapGVC(), LoginActivity.this).transform(RespTransformer.getInstance());
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (res != null) {
								if (res.getStatus() != 1) {
									toastError(res.getMessage());
									inputRequestFocus(loginId);
									register_checknum.setEnabled(true);
								} else {
									toastError("验证码发送成功");
									// 按钮60秒倒计时
									MyCount mc = new MyCount(60000, 1000, register_checknum , LoginActivity.this);
									mc.start();
									String dataStr = res.getData();
									try {
										Map<String, Object> respMap = SingletonHolder.OBJECT_MAPPER.readValue(dataStr, Map.class);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						}
					});

				} catch (IOException e) {
					LogUtil.e("IO_EXCEPTION", "loading " + dataUrl, e);
					handler.post(new Runnable() {
						@Override
						public void run() {
							toastError("网络异常，请检查网络");
							register_checknum.setEnabled(true);
						}
					});
				}

			}
		});
		thread.start();
	}


	// 得到获取验证码参数
	private Map<String, String> mkQueryStringMap() {
		// Sends an empty data map; version "1.0" and apiKey "1" differ from the "0.1" and "apiKey"
		// used by the other envelope builders.
		Map<String, Object> dataMap = new HashMap<String, Object>();
		ReqProtocol reqProtocol = new ReqProtocol();
		reqProtocol.setVersion("1.0");
		reqProtocol.setSign("com.zenrolia.android");
		reqProtocol.setDataType("json");
		reqProtocol.setToken("login_token");
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// getDeviceId needs the READ_PHONE_STATE permission; the result becomes the envelope's
		// clientId.
		String clientId = tm.getDeviceId();
		reqProtocol.setClientId(clientId);
		reqProtocol.setApiKey("1");
		reqProtocol.setReqId(UUID.randomUUID().toString());
		reqProtocol.setReqTime(new java.util.Date().getTime());
		if (dataMap != null) {
			String data = null;
			try {
				data = SingletonHolder.OBJECT_MAPPER.writeValueAsString(dataMap);
			} catch (IOException e) {
			}
			reqProtocol.setData(data);
		}
		return reqProtocol.toRequestMap();
	}

	// 得到获取验证码参数
		private Map<String, String> mkQueryStringMapGVC() {
			Map<String, Object> dataMap = new HashMap<String, Object>();
			// The typed number is the only user input; the type label on the next line is the same
			// value that startLogin sends, which ties the code to the login request.
			dataMap.put("shoujihao", loginId.getText().toString());
			dataMap.put("leixing", "注册登录验证码");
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
			reqProtocol.setReqTime(new java.util.Date().getTime());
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

	/**
	 * 阿姨说明-注册说明
	 */
	private void intentXieYi() {
		// FreeVideoOnlineActivity gets the page address under the "url" extra and "2" under the
		// "flag" extra.
		Intent intent =new Intent(this, FreeVideoOnlineActivity.class);
		intent.putExtra("url", "http://m.service.example/ayishuoming/registerPro/registerPro.html");
		intent.putExtra("flag", "2");
		startActivity(intent);
	}

	/**
	 * 照相相关
	 */
	private void intentPhotograph() {
		// The request code passed in is the one onActivityResult checks before handling the photo.
		dispatchTakePictureIntent(ACTION_TAKE_PHOTO_B);
	}

	private void dispatchTakePictureIntent(int actionCode) {

		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		switch (actionCode) {

			case ACTION_TAKE_PHOTO_B:
				File f = null;
				try {
					f = setUpPhotoFile();
					if (f != null) {
						mCurrentPhotoPath = f.getAbsolutePath();
						// EXTRA_OUTPUT makes the camera write the full-size image to this file
						// instead of returning a thumbnail.
						takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
					}
				} catch (IOException e) {
					e.printStackTrace();
					mCurrentPhotoPath = null;
				}
				break;
			default:
				break;
		}
		// Launched for every action code; only ACTION_TAKE_PHOTO_B prepares an output file first.
		startActivityForResult(takePictureIntent, actionCode);
	}

	private File setUpPhotoFile() throws IOException {
		File f = createImageFile();
		if (f != null) {
			// Sets the same path dispatchTakePictureIntent sets again after this returns.
			mCurrentPhotoPath = f.getAbsolutePath();
		} else {
			f = null;
		}
		return f;
	}

	private File createImageFile() throws IOException {
		// The pattern yyyyMMdd_HHmmss gives a 15-character prefix, longer than the 3-character
		// minimum that createTempFile requires.
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		String imageFileName = timeStamp;
		PHOTO_NAME = imageFileName + JPEG_FILE_SUFFIX;
		File albumF = getAlbumDir();
		// createTempFile puts random characters between prefix and suffix, so two photos in the
		// same second get different names; when albumF is null the file goes to the system temp
		// directory.
		File imageF = File.createTempFile(imageFileName,JPEG_FILE_SUFFIX, albumF);
		return imageF;
	}

	private File getAlbumDir() {
		File storageDir = null;

		// Returns null when external storage is not mounted, so the photo then falls back to the
		// temp directory.
		if (Environment.MEDIA_MOUNTED.equals( Environment.getExternalStorageState())) {

			storageDir = mAlbumStorageDirFactory.getAlbumStorageDir(getAlbumName());

			if (storageDir != null) {
				// mkdirs returns false both on failure and when the folder already exists, so
				// exists() tells the two cases apart.
				if (!storageDir.mkdirs()) {
					if (!storageDir.exists()) {
						return null;
					}
				}
			}

		}

		return storageDir;
	}

	private String getAlbumName() {
		return getString(R.string.album_name);
	}

	/** 照相相关end。 */
	private void conphone() {
		// ACTION_DIAL opens the dialer with the number filled in and places no call, so it needs
		// no CALL_PHONE permission.
		Intent telIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:4000000000"));
		startActivity(telIntent);
	}

	/**
	 * 注册：技能标签列表已加载时直接进入注册页，否则先加载
	 */
	private void doRegister() {
		// InnerData.CAPABILITY_LIST is shared across screens; once it holds data, registration
		// opens without a request.
		if (InnerData.CAPABILITY_LIST != null && !InnerData.CAPABILITY_LIST.isEmpty()) {
			startActivity(new Intent(this, RegisterActivity.class));
		} else {
			// 获取技能标签列表
			LogUtil.e("doRegister", "=============="+(InnerData.CAPABILITY_LIST == null || InnerData.CAPABILITY_LIST.isEmpty()));
			register_progressBar.setVisibility(View.VISIBLE);
			register_dl.setVisibility(View.VISIBLE);
			// Argument 1 tells initCategory to open RegisterActivity and hide the register
			// progress views when loading ends.
			initCategory(1);
		}
	}

	/**
	 * 忘记密码
	 */
	private void doforget() {
		startActivity(new Intent(this, FindActivity.class));
	}

	/**
	 * 开始登陆
	 */
	private void startLogin() {

		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard first, so error messages and the progress views are not covered by
		// it.
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        id = loginId.getText() == null ? "" : loginId.getText().toString();
        password = loginPsd.getText() == null ? "" : loginPsd.getText().toString();
        // Validation order: empty number, bad number format, then empty code; each failure shows a
        // message and focuses the field to fix.
        if ("".equals(id)) {
            toastError("请输入手机号");
			inputRequestFocus(loginId);
        }else {
			if (id != "") {
				if (!ApiUtil.checkMobilePhoneNO(id)) {
					toastError("请输入正确的手机号");
					inputRequestFocus(loginId);
					return;
				} else if ("".equals(password)) {
					toastError("请输入验证码");
					inputRequestFocus(loginPsd);
					return;
				}
			}

			Thread loginThread = new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						Map<String, Object> dataMap = new HashMap<String, Object>();
						// getIp returns the first non-loopback address of any interface, or null,
						// and runs here on the worker thread because it walks the network
						// interfaces.
						String ip = getIp();
						final Baomu51Application app = Baomu51Application.getInstance();
						String version = app.getVersionName();

						TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
						// The push registration id and message channel are sent as "youmenhao" and
						// "youmengqudao" so the server can link this login to the device's push
						// identity.
						String device_token = mPushAgent.getRegistrationId();
						// 参数
						dataMap.put("yanzhengma", password);
						dataMap.put("shoujihao", id);
						dataMap.put("leixing", "注册登录验证码");

						dataMap.put("ip", getIp());
						dataMap.put("fengongsi", "0");
						dataMap.put("jingdu",app.getJingdu());
						dataMap.put("weidu",app.getWeidu());

						dataMap.put("shebeihao",tm.getDeviceId());
						dataMap.put("banbenhao", version);
						dataMap.put("youmenhao", device_token);
						dataMap.put("youmengqudao", mPushAgent.getMessageChannel());
						dataMap.put("laiyuan", "无忧阿姨安卓");
						System.out.println(" 快速登录======个推=client_id===传参==="+GeTui_IntentService.client_id);
						//个推的client_id
						dataMap.put("client_id", GeTui_IntentService.client_id);

						String dataUrl = "https://www.service.example/wcfayi/appdata.svc/i_p_kuaisudenglu";
						// Unlike the other requests, this passes the ReqProtocol object itself,
						// built by mkReqProtocol, rather than a flattened map.
						LoginTransformers.LoginResult respProtocol = JsonLoader.postJsonLoader(dataUrl, mkReqProtocol(dataMap), LoginActivity.this).transform(LoginTransformers.getInstance());
						System.out.println("respProtocol==========>"+respProtocol.toString());
						// Status 1 is success; any other value shows the server's message and
						// restores the gray, empty login button to its normal look and text.
						if (respProtocol.getStatus() != 1) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									toastError(respProtocol.getMessage());
									inputRequestFocus(loginId);
									dl_progressBar.setVisibility(View.GONE);
									dl_dl.setVisibility(View.GONE);
									
									Button login_login = (Button) findViewById(R.id.login_login);
									login_login.setBackgroundResource(R.drawable.shape_fillet);
									Button dl = (Button) findViewById(R.id.login_login);
									dl.setText("快速登录");
								}
							});
						} else if ((respProtocol.getStatus() == 1)) {
							// 所有登录成功的统一流程
							// 将密码也存储起来
							app.setLastUserId(id, password, ip);
							SessionService.saveSession(respProtocol.getSession());
							handler.post(new Runnable() {
								@Override
								public void run() {
									// An empty city list sends control to initCategory(0), which
									// loads category data and then opens MainActivity; otherwise
									// MainActivity opens at once.
									if (InnerData.CITY_LIST == null || InnerData.CITY_LIST.isEmpty()) {
										// 请求技能列表数据
										initCategory(0);
										System.out.println("CITY_LIST=======为空===");
									} else {
										// Posted again from code already on the main thread, so
										// the activity starts on a later turn of the message loop.
										handler.post(new Runnable() {

											@Override
											public void run() {
												System.out.println("CITY_LIST=======不为空===");
												startActivity(new Intent(LoginActivity.this, MainActivity.class));
												finish();
											}
										});
									}
								}
							});

						}
					} catch (final Exception ex) {
						LogUtil.e("zenrolia", ex.getMessage(), ex);
						handler.post(new Runnable() {
							@Override
							public void run() {
								toastError("网络异常，请检查网络");
								dl_progressBar.setVisibility(View.GONE);		
								dl_dl.setVisibility(View.GONE);
								login_login.setBackgroundResource(R.drawable.shape_fillet);
								login_login.setText(R.string.login_btn_kslogin_text);
							}
						});
					}
				}
			});

			// These UI changes run on the main thread before the thread starts: the button turns
			// gray and loses its text while the progress bar and label appear.
			Button login_login = (Button) findViewById(R.id.login_login);
			login_login.setBackgroundResource(R.drawable.shape_fillet_gray);
			Button dl = (Button) findViewById(R.id.login_login);
			dl.setText("");
			dl_progressBar.setVisibility(View.VISIBLE);
			dl_dl.setVisibility(View.VISIBLE);
			getSupportFragmentManager();

			loginThread.start();
		}
	}

	/**
	 * Builds the same envelope as mkQueryStringMap(Map) but returns the ReqProtocol object instead
	 * of its request map.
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
		reqProtocol.setReqTime(new java.util.Date().getTime());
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

	/**
	 * i selects where control goes after loading: 1 opens RegisterActivity and keeps this screen,
	 * any other value opens MainActivity and finishes this activity.
	 */
	private void initCategory(final int i) {
		// 请求后台后台获取技能名称列表和key值
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// GET request with para=category; OrdersQueryResultTransformer turns the body
					// into a QueryResult whose list holds one map per entry.
					QueryResult<Map<String, Object>> queryResult = JsonLoader.getLoader("https://www.service.example/wcfayi/appdata.svc/i_g_jichushuju", mkCategoryQueryStringMap(), LoginActivity.this)
							.transform(OrdersQueryResultTransformer.getInstance());
					if (queryResult != null) {
						List<Map<String, Object>> categoryList = queryResult.getList();
						LogUtil.e("TAG", "=====categoryList===1==" + categoryList);
						// Stored in InnerData, which doRegister checks on the next tap to skip
						// this request.
						InnerData.setCategoryList(categoryList);
					} else {
						handler.post(new Runnable() {
							@Override
							public void run() {
								register_progressBar.setVisibility(View.GONE);
								register_dl.setVisibility(View.GONE);
								toastError("网络异常，请检查网络");
							}
						});
						// The throw jumps to the catch, so the success post below is skipped. The
						// catch posts the same reset and message again, and also restores the login button.
						throw new java.io.IOException("异常！");
					}
					
					handler.post(new Runnable() {

						@Override
						public void run() {
					if(i==1){
						// 在主线程中使用该数据
						startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
						
						register_progressBar.setVisibility(View.GONE);
						register_dl.setVisibility(View.GONE);
					}else{
						startActivity(new Intent(LoginActivity.this, MainActivity.class));
						finish();
					}
					}});
				} catch (IOException e) {
					LogUtil.e("IO_EXCEPTION", "loading "+"https://www.service.example/wcfayi/appdata.svc/i_g_jichushuju", e);
					// Resets both the register and the login progress views, because either
					// doRegister or startLogin may have started this load.
					handler.post(new Runnable() {
						@Override
						public void run() {
							register_progressBar.setVisibility(View.GONE);
							register_dl.setVisibility(View.GONE);
							dl_progressBar.setVisibility(View.GONE);
							dl_dl.setVisibility(View.GONE);
							login_login.setBackgroundResource(R.drawable.shape_fillet);
							login_login.setText(R.string.login_btn_kslogin_text);
							toastError("网络异常，请检查网络");
						}
					});
				}
			}
		});
		thread.start();
	}

	/**
	 * 技能分类查询参数
	 */
	private Map<String, String> mkCategoryQueryStringMap() {
		// The only parameter is para=category, wrapped by the envelope builder that takes a map.
		Map<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("para", "category");
		return mkQueryStringMap(dataMap);
	}


	/**
	 * 弹出输入文本框并获取焦点
	 * 
	 * @param id
	 */
	public void inputRequestFocus(ClearEditText id) {
		InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		// SHOW_FORCED keeps the keyboard open until it is hidden explicitly; focus then moves to
		// the given field.
		inputManager.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
		id.requestFocus();
	}

	/**
	 * Kept as one shared instance so toastError can cancel the pending hide with removeCallbacks.
	 */
	private final Runnable hideError = new Runnable() {
		@Override
		public void run() {
			error_tv.setVisibility(View.GONE);
		}
	};

	/**
	 * 提示错误信息
	 * 
	 * @param str
	 */
	public void toastError(String str) {
		error_tv.setText(str);
		error_tv.setVisibility(View.VISIBLE);
		// This must be called on the main thread. Each call restarts the 2000 ms hide, so a
		// message shown within 2 s of another stays its full 2 s.
		error_tv.removeCallbacks(hideError);
		error_tv.postDelayed(hideError, 2000);
	}

	/**
	 * Sends a number-and-password login as a GET request; here status 0 means success, and any
	 * other non-null status posts the message and resets the login button, then returns false.
	 */
	private boolean requestLoginService() throws IOException {
		Map<String, Object> queryMap = new HashMap<String, Object>();
		String ip = getIp();
		Baomu51Application app = Baomu51Application.getInstance();
		String version=app.getVersionName();

		String device_token = mPushAgent.getRegistrationId();
		String device_Token = PushAgent.getInstance(this).getRegistrationId();
		LogUtil.e("TAG", "device_Token==============="+device_Token);
		queryMap.put("shenfenzheng", id);
		queryMap.put("mima", password);
		queryMap.put("ip", ip);
		queryMap.put("banbenhao", version);
		queryMap.put("youmenhao", device_token);
		queryMap.put("laiyuan", "无忧阿姨安卓");
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

		queryMap.put("shebeihao", tm.getDeviceId());
		queryMap.put("youmengqudao", PushAgent.getInstance(this).getMessageChannel());
		LogUtil.e("TAG", "========getMessageChannel=========="+PushAgent.getInstance(this).getMessageChannel());
		// Saves the number, password and IP before the request, so they are stored even when the
		// login then fails.
		app.setLastUserId(id, password, ip);

		String dataUrl = "https://www.service.example/wcfayi/appdata.svc/i_g_denglu";
		loginResult = JsonLoader.getLoader(dataUrl, mkQueryStringMap(queryMap), this).transform(LoginTransformer.getInstance());

		if (loginResult != null && loginResult.getStatus() != 0) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					toastError(loginResult.getMessage());
					dl_progressBar.setVisibility(View.GONE);
					dl_dl.setVisibility(View.GONE);
					Button login_login = (Button) findViewById(R.id.login_login);
					login_login.setBackgroundResource(R.drawable.shape_fillet);
					Button dl = (Button) findViewById(R.id.login_login);
					dl.setText("快速登录");
				}
			});
			return false;
		}
		// Reached on status 0 or a null result; the session is saved and true is returned.
		SessionService.saveSession(loginResult.getSession());
		return true;
	}

	@Override
	public void onStatus(int statusCode, String body) {
		// Logs the HTTP status and body only when LogUtil.isDebug is set.
		if (LogUtil.isDebug) {
			LogUtil.e("zenrolia", statusCode + "/" + body);
		}
	}

	/**
	 * 查询参数编码
	 * 
	 * @param dataMap
	 * @return
	 */
	private Map<String, String> mkQueryStringMap(Map<String, Object> dataMap) {
		// Shared by the category request and requestLoginService; the map is JSON-encoded into the
		// envelope's data field, and the envelope is flattened by toRequestMap.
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
		reqProtocol.setReqTime(new java.util.Date().getTime());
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

	public String getIp() {
		try {
			// Walks interfaces and their addresses in enumeration order and returns the first
			// non-loopback one, which may be an IPv4 or an IPv6 string.
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						return inetAddress.getHostAddress();
					}
				}
			}
		} catch (SocketException ex) {
			LogUtil.e("zenrolia", ex.toString());
		}
		// Reached when no non-loopback address exists or the interface list could not be read.
		return null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page tracking under TAG; each onPageStart here is paired with the onPageEnd in onPause.
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
