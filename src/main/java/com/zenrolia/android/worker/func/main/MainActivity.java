/*
 * Hosts the main five-tab screen. onCreate builds the fragment list and a FragmentTabAdapter over
 * the radio group, and every resume reruns initUmengPush, which reads a stored push value from the
 * application object and switches to the tab it names. Fragments call back into the activity for
 * shared services: a loading dialog, toasts, main-thread posting through one Handler, location
 * requests, and a background version check whose reply opens an update dialog. Results from other
 * screens either log the user out or pass a chosen city to the search fragment at index 0. The
 * back key must be pressed twice within two seconds to clear stored searches and end the process.
 */
package com.zenrolia.android.worker.func.main;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrolia.android.worker.R;
import com.zenrolia.android.worker.func.common.LoadingDialogFragment;
import com.zenrolia.android.worker.func.login.LoginActivity;
import com.zenrolia.android.worker.func.main.fragments.JobInfoFragment;
import com.zenrolia.android.worker.func.main.fragments.MainNavigatorFragment;
import com.zenrolia.android.worker.func.main.fragments.MoreFragment;
import com.zenrolia.android.worker.func.main.fragments.SearchEmployerFragment;
import com.zenrolia.android.worker.func.main.fragments.TrainStudyFragment;
import com.zenrolia.android.worker.func.main.fragments.TrainingDataFragment;
import com.zenrolia.android.worker.inf.app.Baomu51Application;
import com.zenrolia.android.worker.inf.conn.HttpResponseListener;
import com.zenrolia.android.worker.inf.conn.JsonLoader;
import com.zenrolia.android.worker.inf.conn.ReqProtocol;
import com.zenrolia.android.worker.inf.conn.RespProtocol;
import com.zenrolia.android.worker.inf.conn.bodystringtransformer.RespTransformer;
import com.zenrolia.android.worker.inf.data.QueryCondition;
import com.zenrolia.android.worker.inf.frg.DefaultFragmentSwitcher;
import com.zenrolia.android.worker.inf.frg.FragmentSwitcher;
import com.zenrolia.android.worker.inf.loc.BMapLocationRequestor;
import com.zenrolia.android.worker.inf.loc.LocatingRequestor;
import com.zenrolia.android.worker.inf.loc.LocationHandler;
import com.zenrolia.android.worker.inf.util.LogUtil;
import com.zenrolia.android.worker.inf.util.NestRadioGroup;
import com.zenrolia.android.worker.inf.util.SingletonHolder;
import com.zenrolia.android.worker.inf.widget.AutoUpdateDialog;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.common.UmengMessageDeviceConfig;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONObject;

public class MainActivity extends FragmentActivity implements MainNavigatorFragment.FragmentTagChangedListener, HttpResponseListener  {


	/**
	 * Created and initialised on the first initUmengPush call only; later calls find it non-null
	 * and skip it.
	 */
	private FragmentSwitcher fragmentSwitcher;

	private LoadingDialogFragment loadingDialogFragment;
	private static final String LOADING_DLG_TAG = "loading";
	private LocatingRequestor locatingRequestor;
	private Handler handler;
	/**
	 * Paired with RESULT_CODE_LOGOUT in onActivityResult: only a result for this request with that
	 * code triggers logout.
	 */
	private  static final int REQUEST_CODE_USER_PROFILE = 1;
	private FragmentManager fragmentManager;
	private List<Fragment> fragments;
	public FragmentTabAdapter fTabUtil;
	private NestRadioGroup radioGroup;
	private RadioButton radioButton;
	public final static int RESULT_CODE_LOGOUT = 1;
	public static String DEFAULT_CITY = null;
	private static final String TAG=MainActivity.class.getSimpleName();
	
	// 版本更新信息
	private Map<String, Object> map;
	//*新版本
	private String newVersion;
	private String downloadUrl;
	private String content;
	private AutoUpdateDialog autoUpdateDialog;  
	private MainActivity mainActivity;
	public Handler mHandler = new Handler();
	
	
	private ImageView imageView;
    private PushAgent mPushAgent;
    private MyReceiver myReceiver;
    /**
     * Inflated once in onCreate and reused by every network-error toast; tv is the text view
     * inside it, so each toast overwrites the same text.
     */
    private View toastView;
    private TextView tv;
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this call comes before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_main);
		
		fragmentManager = getSupportFragmentManager();
		radioGroup = (NestRadioGroup)findViewById(R.id.main_nav_radioGroup);
		radioButton = (RadioButton)findViewById(R.id.nav_training_data);
		if (!Baomu51Application.getInstance().getTipFlagOne()) {
			Baomu51Application.getInstance().getTipFlagTwo();
		}
		toastView = this.getLayoutInflater().inflate(R.layout.my_toast, null);
		tv = (TextView) toastView.findViewById(R.id.TextViewInfo);


//		初始化基本tab的view
		initList();
			// Tab indices 0 to 4 follow the order in which initList adds fragments, and initGeTui
			// and onActivityResult rely on that order.
			fTabUtil = new FragmentTabAdapter(fragmentManager, fragments, R.id.area_function, radioGroup ,radioButton);
			handler = new Handler();
			locatingRequestor = new BMapLocationRequestor(this);

		// fTabUtil is already set at this point, so initUmengPush takes its else branch and
		// applies any stored push tab at once.
		initUmengPush();

			System.out.println("oncrate========MainActivity=======>");
	}


	/**
	 * Registers for the UPDATE_STATUS broadcast, then starts the push agent. mPushAgent is
	 * assigned only here, and both appInfo and copyToClipBoard read it.
	 */
	private void initNotification() {
		myReceiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.zenrolia.android.worker.action.UPDATE_STATUS");
		registerReceiver(myReceiver, filter);
		mPushAgent = PushAgent.getInstance(this);
		mPushAgent.onAppStart();
		getSingInfo();
	}

    /**
     * Every matching broadcast, whatever its extras, only logs the current device token.
     */
    class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			appInfo();
		}
	}

	/**
	 * Logs the push agent's registration id, so it needs mPushAgent to have been set by
	 * initNotification.
	 */
	private void appInfo() {
        String packageName = getApplicationContext().getPackageName();
        String info = String.format("DeviceToken:%s\nSdkVersion:%s\nAppVersionCode:%s\nAppVersionName:%s",
                                    mPushAgent.getRegistrationId(),
                                    "3.0.5",
                                    UmengMessageDeviceConfig.getAppVersionCode(this),
                                    UmengMessageDeviceConfig.getAppVersionName(this));
		LogUtil.e(TAG,"DeviceToken==="+mPushAgent.getRegistrationId());
    }

     /**
      * Each call appends the same five fragments in a fixed order, creating the list on first use,
      * so a second call leaves ten entries. Index 0 is the search fragment that onActivityResult
      * casts.
      */
     public List<Fragment> initList() {
		if (fragments == null) {
			fragments = new ArrayList<Fragment>();
		}
		fragments.add(new SearchEmployerFragment());
		fragments.add(new JobInfoFragment());
		fragments.add(new TrainingDataFragment());
		fragments.add(new TrainStudyFragment());
		fragments.add(new MoreFragment());
		return fragments;
	}

	//	获取签名
	public void getSingInfo(){
       try {
            // 通过包管理器获得指定包名包含签名的包信息
            PackageInfo packageInfo = getPackageManager().getPackageInfo("com.zenrolia.android.worker", PackageManager.GET_SIGNATURES);
//            通过返回的包信息获得签名数组
            Signature[] signatures = packageInfo.signatures;
//              通过返回的包信息获得签名的第一个
           Signature firstSignature = signatures[0];
//			继续解析，获取公钥
           parseSignature(firstSignature.toByteArray());
        } catch (Exception e) {
           e.printStackTrace();
        }
	}

//	解析签名
	public void parseSignature(byte[] signature) {
		try {
			// 获取证书工厂  
			CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
			// 从签名解析出证书  
			X509Certificate cert = (X509Certificate) certFactory
				    .generateCertificate(new ByteArrayInputStream(signature));
			//调用证书的getPublicKey方法即可获得公钥
			String publicKey = cert.getPublicKey().toString();
			// 获取证书序列号  
			String serialNumber = cert.getSerialNumber().toString();
		} catch (CertificateException e1) {
		    e1.printStackTrace();
		}
	}

	private void updateStatus() {
		copyToClipBoard();
	}
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void copyToClipBoard() {
		// ClipboardManager in android.content needs API 11, so older devices skip the copy. An
		// empty token is skipped as well.
		if (Build.VERSION.SDK_INT >= 11) {
			String deviceToken = mPushAgent.getRegistrationId();
			if (!TextUtils.isEmpty(deviceToken)) {
				ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				clipboard.setText(deviceToken);
				LogUtil.e("deviceToken====>","==="+deviceToken);
			}
		}
	}
	/**
	 * Returns JSON with "mac" and "device_id" keys. device_id is the telephony device id; when
	 * that is empty it falls back to the Wi-Fi MAC, and then to Settings.Secure.ANDROID_ID. Any
	 * exception yields null.
	 */
	public static String getDeviceInfo(Context context) {
		try{
			JSONObject json = new JSONObject();
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String device_id = tm.getDeviceId();
			LogUtil.e("device_id==========>",String.valueOf(device_id));

			WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

			String mac = wifi.getConnectionInfo().getMacAddress();
			json.put("mac", mac);

			if( TextUtils.isEmpty(device_id) ){
				device_id = mac;
			}

			if( TextUtils.isEmpty(device_id) ){
				device_id = Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID);
			}

			json.put("device_id", device_id);

			return json.toString();
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * Creates fragmentSwitcher once. When fTabUtil exists, it goes straight to initGeTui. When
	 * fTabUtil is null, the adapter is built and initGeTui runs only if fragmentManager, fragments
	 * and radioGroup are all still null; if any of them is set, nothing further happens.
	 */
	public void initUmengPush(){
		System.out.println("initUmengPush========>");
		LogUtil.e("dealWithCustomAction","initUmengPush===================1");
//			初始化 fragmentSwitcher
		if (fragmentSwitcher == null) {
			fragmentSwitcher = new DefaultFragmentSwitcher();
			fragmentSwitcher.init();
		}
        LogUtil.e("dealWithCustomAction","initUmengPush===================2");
// 初始化tab支持
		if (fTabUtil == null) {
			if (fragmentManager == null) {
				fragmentManager = getSupportFragmentManager();
//					初始化 fragments
				if (fragments == null) {
					initList();
					if (radioGroup == null) {
						radioGroup = (NestRadioGroup)findViewById(R.id.main_nav_radioGroup);

						fTabUtil = new FragmentTabAdapter(fragmentManager, fragments, R.id.area_function, radioGroup, radioButton);
						System.out.println("radioGroup == null=========>");
						initGeTui();
					}
				}
			}
		}else {
			System.out.println("radioGroup == null====else=====>");
			initGeTui();
		}
	}
	/**
	 * The stored push value "0" to "4" selects the tab with that index; any other value goes to
	 * initCustom, which selects the tab named before its ';'. The value is not cleared here, so
	 * every resume selects that tab again.
	 */
	private void initGeTui(){
		String custom = Baomu51Application.getInstance().getUmengPush();
		System.out.println("custom=======initGeTui=====>"+custom);
		if (custom != null) {
			if ("0".equals(custom)) {
				System.out.println(" 附近=====切换tab====initGeTui====>"+custom);
				fTabUtil.exchangeCurrentFragment(0);
			} else if ("1".equals(custom)) {
				System.out.println(" 抢单=====切换tab====initGeTui====>"+custom);
				fTabUtil.exchangeCurrentFragment(1);
			} else if ("2".equals(custom)) {
				System.out.println(" 我的=====切换tab====initGeTui====>"+custom);
				fTabUtil.exchangeCurrentFragment(2);
			} else if ("3".equals(custom)) {
				System.out.println(" 培训=====切换tab====initGeTui====>"+custom);
				fTabUtil.exchangeCurrentFragment(3);
			}else if("4".equals(custom)){
				System.out.println(" 培训=====切换tab====initGeTui====>"+custom);
				fTabUtil.exchangeCurrentFragment(4);
			} else {
				initCustom();
			}
		}
	}
	/**
	 * Handles values other than the five single digits. The part before the first ';' picks the
	 * tab: for example, "2;abc" splits into ["2","abc"] and selects tab 2. Only the "4" prefix
	 * clears the stored value, and a prefix such as "3" selects nothing.
	 */
	private void initCustom() {
		String custom = Baomu51Application.getInstance().getUmengPush();
		if(custom != null){
			if(!"".equals(custom)){
				String[] customs = custom.split(";");
				if("2".equals(customs[0])){
					fTabUtil.exchangeCurrentFragment(2);
				}else if("1".equals(customs[0])){
					fTabUtil.exchangeCurrentFragment(1);
				}else if("4".equals(customs[0])){
					Baomu51Application.getInstance().setUmengPush(null);
					fTabUtil.exchangeCurrentFragment(4);
				}else if("0".equals(customs[0])){
					fTabUtil.exchangeCurrentFragment(0);
				}
			}
		}
}

	@Override
	protected void onStart() {
		LogUtil.e("dealWithCustomAction","======================onStart");
		super.onStart();
	}

	@Override
	protected void onStop() {
		LogUtil.e("dealWithCustomAction","======================onStop");
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		LogUtil.e("dealWithCustomAction","======================onDestroy");
		// Stored search sort settings are cleared whenever this activity is destroyed.
		Baomu51Application.getInstance().deleteSearchEmployerSort();
		super.onDestroy();
	}

	/**
	 * 停止定位
	 */
	public void stopLocating(){
		locatingRequestor.cancelLocating();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The logout check and the city check below are independent, so both are tested on every
		// result.
		if (requestCode == REQUEST_CODE_USER_PROFILE && resultCode == RESULT_CODE_LOGOUT) {
			Baomu51Application.getInstance().deleteSession();
			startActivity(new Intent(this, LoginActivity.class));
			finish();
		}
		// On result code 3000, data must carry cityCode and cityName. The old sort is cleared
		// before the search fragment at index 0 receives the new city.
		if(resultCode==3000){
			LogUtil.e("3000","====================");

			String cityCode = data.getStringExtra("cityCode");
			String cityName = data.getStringExtra("cityName");
			Baomu51Application.getInstance().deleteSearchEmployerSort();
			SearchEmployerFragment sef = (SearchEmployerFragment) fragments.get(0);
			QueryCondition.Item item = new QueryCondition.Item(cityCode,cityName);
			sef.onCitySelected(item);
		}
	}

	/**
	 * The fragment is created once and reused; only its title is updated on later calls. If its
	 * dialog does not exist yet, or is already showing, the fragment is shown through the manager
	 * unless it is already added. Otherwise the existing hidden dialog is shown again. Errors
	 * while showing are logged, not thrown.
	 */
	public void requestLoadingDialog(String title, String tip) {
		if (loadingDialogFragment == null) {
			loadingDialogFragment = LoadingDialogFragment.newInstance(title, tip);
		}

		loadingDialogFragment.setTitle(title);
		FragmentManager fragmentManager = getSupportFragmentManager();
		Dialog dialog = loadingDialogFragment.getDialog();
		if (dialog == null || dialog.isShowing()){
			try{
				if (!loadingDialogFragment.isAdded()){
					loadingDialogFragment.show(fragmentManager, LOADING_DLG_TAG);
				}
			}
			catch (Exception e){
				LogUtil.e("zenrolia", e.getMessage(), e);
			}
		}else {
			dialog.show();
		}
	}

	/**
	 * Does nothing if no dialog was ever requested. Any exception from dismiss is logged instead
	 * of propagated.
	 */
	public void dismissLoading() {
		if (loadingDialogFragment != null)
			try {
				loadingDialogFragment.dismiss();
			} catch (Exception e) {
				LogUtil.e("zenrolia", e.getMessage(), e);
			}
	}

	@Override
	public void tagChanged(String tag) {
	}

	@Override
	public void onStatus(int statusCode, String body) {
		if (Baomu51Application.getInstance().isDebug()) {
			LogUtil.e("IO_DEBUG", "statusCode = " + statusCode);
			LogUtil.e("IO_DEBUG", body);
		}
	}

	/**
	 * handler is created in onCreate on the main thread, so posted work runs there; it must not be
	 * called before onCreate.
	 */
	public void runInMainThread(Runnable runnable) {
		handler.post(runnable);
	}

	public void requestLocating(LocationHandler locationHandler) {
		locatingRequestor.requestLocation(locationHandler);
	}

	public void showNetworkErrorToast(){
		runInMainThread(new Runnable() {
			@Override
			public void run() {
				Toast toast = new Toast(MainActivity.this);
				toast.setView(toastView);
				toast.setGravity(Gravity.CENTER,0,0);
				tv.setText("网络异常！请检查网络设置");
				toast.show();
			}
		});
	}

	public void showToastText(final String message){
		runInMainThread(new Runnable() {
			@Override
			public void run() {
				// The standard toast's view is replaced by a plain TextView in the app's dark
				// background color, and the centred gravity is kept.
				Toast toast = Toast.makeText(MainActivity.this, message, Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				TextView textView = new TextView(getApplicationContext());
				textView.setText(message);
				textView.setTextColor(getResources().getColor(R.color.app_dark_background));
				toast.setView(textView);
				toast.show();
			}
		});

	}

	/**
	 * 获取请求字符串参数
	 */
	private Map<String, String> mkQueryStringMap(Map<String,Object> dataMap) {
		ReqProtocol reqProtocol = new ReqProtocol();

		reqProtocol.setVersion("0.1");
		reqProtocol.setSign("sign");
		reqProtocol.setDataType("json");
		reqProtocol.setToken("login_token");
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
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
				LogUtil.e("zenrolia", "query string data encode error", e);
			}
			reqProtocol.setData(data);
		}

		return reqProtocol.toRequestMap();
	}

	/**
	 * Runs the version check on a new thread because JsonLoader waits on the network, and only a
	 * reply with status 1 continues. Reading the reply is posted to the main thread, which posts
	 * the dialog creation once more through the same handler. An IOException is logged and no
	 * dialog appears.
	 */
	public void init(){
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				String url = "https://www.housekeeper.example/wcfayi/appdata.svc/i_g_zidonggengxin";
				Map<String, Object> dataMap = new HashMap<String, Object>();
				dataMap.put("ruanjian", 1);
				dataMap.put("banbenhao", Baomu51Application.getInstance().getVersionName());
				try {
					final RespProtocol respProtocol = JsonLoader.getLoader(url, mkQueryStringMap(dataMap), MainActivity.this).transform(RespTransformer.getInstance());
					if (respProtocol != null && respProtocol.getStatus() == 1) {
						Runnable runnable = new Runnable() {
							@Override
							public void run() {
								// BANBEN, XIAZAIDIZHI and GENGXINNEIRONG of the first reply item
								// become newVersion, downloadUrl and content; the dialog uses only
								// the last two.
								map = (Map<String, Object>) respProtocol.getDataResult().getDataInfo().get(0);
								if (map != null) {
									newVersion =   map.get("BANBEN").toString();
									LogUtil.e("newVersion","============"+newVersion);
									downloadUrl =   (String)map.get("XIAZAIDIZHI");
									LogUtil.e("downloadUrl","============"+downloadUrl);
									content =   (String)map.get("GENGXINNEIRONG");
									LogUtil.e("content","============"+content);
									handler.post(new Runnable() {
										@Override
										public void run() {
											autoUpdateDialog = new AutoUpdateDialog(MainActivity.this, R.style.CustomDialog, downloadUrl, content, 0);
											autoUpdateDialog.show();
										}
									});
								}
							}
						};

						runInMainThread(runnable);
					}
				} catch (IOException e) {
					LogUtil.e("zenrolia", e.getMessage(), e);
				}

			}
		};
		Thread thread = new Thread(runnable);
		thread.start();

	}

//	捕获用户点击第二次退出应用
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every back press goes to exitBy2Click, and the method returns false for every key.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			exitBy2Click();
		}
		return false;
	}

	/**
	 * Static, so the armed state is shared by all instances and is reset from the Timer thread.
	 */
	private static Boolean isExit = false;

	/**
	 * The first press arms the flag, shows a hint and schedules a Timer to disarm it after 2000
	 * ms. A second press before that clears stored searches, finishes and calls System.exit(0).
	 * For example, presses at 0 ms and 1500 ms exit, while presses at 0 ms and 2500 ms only re-arm
	 * the flag.
	 */
	private void exitBy2Click() {
		Timer tExit = null;
		if (isExit == false) {
			isExit = true; // 准备退出
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			tExit = new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false; // 取消退出
				}
			}, 2000); // 如果2秒钟内没有按下返回键，则启动定时器取消掉刚才执行的任务

		} else {
			Baomu51Application.getInstance().deleteSearchEmployer();
			Baomu51Application.getInstance().deleteSearchEmployerSort();
			finish();
			System.exit(0);

		}
	}

//	统计模块

/**
 * 友盟统计代码
 */
@Override
public void onResume() {
	super.onResume();
	MobclickAgent.onPageStart(TAG);
	MobclickAgent.onResume(this);
	System.out.println("onResume========MainActivity=======>");
	// Rerunning the push setup on each resume applies any stored push tab whenever the user
	// returns to this screen.
	initUmengPush();
}

/**
 * 友盟统计代码
 */
@Override
public void onPause() {
	super.onPause();
	MobclickAgent.onPageEnd(TAG);
	MobclickAgent.onPause(this);
}
}
