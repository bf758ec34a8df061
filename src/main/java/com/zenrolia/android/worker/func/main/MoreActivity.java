/*
 * A settings screen that seeds switch toggles from the saved session profile, then overwrites them
 * with the server's stored states. It also checks for a newer app version, opens linked screens
 * and handles logout. onCreate runs inintView, which starts the version check (init), binds views
 * (moreCommand) and applies profile values. onStart repeats init and calls RequestMethod. Network
 * calls run on plain threads, and every result reaches the UI through a handler on the main
 * thread. When a toggle id is clicked, the new state is saved to the session first and then posted
 * to the switch endpoint in the background.
 */
package com.zenrolia.android.worker.func.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.zenrolia.android.worker.R;
import com.zenrolia.android.worker.func.common.LoadingDialogFragment;
import com.zenrolia.android.worker.func.login.LoginActivity;
import com.zenrolia.android.worker.func.main.more.AboutUsActivity;
import com.zenrolia.android.worker.func.main.more.HelpActivity;
import com.zenrolia.android.worker.inf.app.Baomu51Application;
import com.zenrolia.android.worker.inf.conn.HttpResponseListener;
import com.zenrolia.android.worker.inf.conn.JsonLoader;
import com.zenrolia.android.worker.inf.conn.QueryResult;
import com.zenrolia.android.worker.inf.conn.ReqProtocol;
import com.zenrolia.android.worker.inf.conn.RespProtocol;
import com.zenrolia.android.worker.inf.conn.bodystringtransformer.LoginTransformer;
import com.zenrolia.android.worker.inf.conn.bodystringtransformer.OrdersQueryResultTransformer;
import com.zenrolia.android.worker.inf.conn.bodystringtransformer.RespTransformer;
import com.zenrolia.android.worker.inf.data.Session;
import com.zenrolia.android.worker.inf.data.service.SessionService;
import com.zenrolia.android.worker.inf.util.LogUtil;
import com.zenrolia.android.worker.inf.util.NetWorkRequestUtils;
import com.zenrolia.android.worker.inf.util.SingletonHolder;
import com.zenrolia.android.worker.inf.widget.AutoUpdateDialog;
import com.zenrolia.android.worker.inf.widget.MoreOpenShare;
import com.zenrolia.android.worker.inf.widget.UpdateDialog;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Implements HttpResponseListener, but onStatus has an empty body, so every response is handled by
 * the threads and handlers below.
 */
public class MoreActivity extends Activity implements View.OnClickListener , HttpResponseListener{
	/**
	 * 更多页面
	 * 包括版本信息，反馈建议,分享等
	 */
	private static final String TAG = "MoreActivity";
	/**
	 * Created lazily by requestLoadingDialog and kept, so repeated calls reuse one fragment.
	 */
	private LoadingDialogFragment loadingDialogFragment;
	private static final String LOADING_DLG_TAG = "loading";
	private Dialog back_Dialog; 
	private TextView back_qx;
	private TextView back_qd;
	private ToggleButton toggle_notice_ud;
	private ToggleButton toggle_notice_ee;
	private ToggleButton toggle_notice_ri;
	//今日工作状态
	private ToggleButton toggle_work_notice;
	/**
	 * First record of the version-check response; it is read on the main thread to fill
	 * newVersion, downloadUrl and content.
	 */
	private Map<String,Object> map;
	private Map<String,Object> employer;
	private AutoUpdateDialog autoUpdateDialog;
	/**
	 * Written on a RequestMethod worker thread and read back through tbmap after kghandler is
	 * signalled.
	 */
	private QueryResult<Map<String, Object>> result;
	private Map<String, Object> tbmap;
	private String gongzuo;
	private String shangxiahu;
	private String guzhuyuyue;
	private String guzhupingjia;
	private String baomu_id;
	/**
	 * Server switch values as "0"/"1" strings, or "" when the response lacks the key.
	 */
	private String sGongzuo;
	private String sShanghu;
	private String sXiahu;
	
	LoginTransformer.LoginResult loginResult;
	private static final String DOWNLOADED_FILE ="/sdcard/51baomu_auto_update.apk";
	private String newVersion;
	/**
	 * String form of the version-check status, set on the main thread; the more_autoupdate click
	 * treats "1" as "update available", and null (no response yet) falls to the up-to-date dialog.
	 */
	private String status;
	private String downloadUrl;
	/**
	 * Assigned in inintView from onCreate, so it is bound to the main thread; runInMainThread and
	 * init post UI work through it.
	 */
	private Handler handler;
	private TextView more_update_old;
	private TextView more_update_new;
	private View toastView;
	private UpdateDialog updateDialog;
	private String content;
	private View view;
	private MainActivity mMainActivity;
	  /**
	   * Built when the activity is constructed on the main thread, so messages sent by the gongzuo
	   * toggle threads are handled there.
	   */
	  private final Handler myHandler=new Handler(){
			
		    @Override  
		    public void handleMessage (Message msg)   
		    {
		    	
		    	// Only a message with what 1 and status 0 is logged; other statuses and failures
		    	// produce no visible effect.
		    	if(msg.what==1&&msg.arg1==0){
		    		LogUtil.e("==post===ok====", "------------------");
		    	 }
		    				     
		    	}
		};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//去掉标题栏
	    requestWindowFeature(Window.FEATURE_NO_TITLE);  
		setContentView(R.layout.activity_more);
		PushAgent.getInstance(this).onAppStart();
		inintView();
		
	}
	private void inintView() {
		// Inflated once and reused by every network-error toast.
		toastView = getLayoutInflater().inflate(R.layout.my_toast, null);
		init();
		moreCommand();
		//与主线程关联的Handler
		handler = new Handler();
		// Assumes a logged-in session with a profile; a null session or profile here fails before
		// any toggle is set.
		Session session = Baomu51Application.getInstance().getSession();
		baomu_id= session.getUser().getProfile().getId();
		
		gongzuo = session.getUser().getProfile().getGongzuo();
		shangxiahu = session.getUser().getProfile().getShanghu();
		// guzhupingjia and guzhuyuyue both take the profile's Xiahu value, so toggle_notice_ee and
		// toggle_notice_ri start out equal.
		guzhupingjia = session.getUser().getProfile().getXiahu();
		guzhuyuyue = session.getUser().getProfile().getXiahu();
		// Only the exact strings "0" and "1" change a toggle; null or any other value leaves the
		// layout default.
		if(gongzuo!=null){
		if(gongzuo.equals("0")){
			toggle_work_notice.setChecked(false);
		}else if(gongzuo.equals("1")){
			toggle_work_notice.setChecked(true);
		}
		}
		if(shangxiahu!=null){
			if(shangxiahu.equals("0")){
				toggle_notice_ud.setChecked(false);
			}else if(shangxiahu.equals("1")){
				toggle_notice_ud.setChecked(true);
			}
		}
		if(guzhupingjia!=null){
			if(guzhupingjia.equals("0")){
				toggle_notice_ee.setChecked(false);
			}else if(guzhupingjia.equals("1")){
				toggle_notice_ee.setChecked(true);
			}
		}
		
		if(guzhuyuyue!=null){
			if(guzhuyuyue.equals("0")){
				toggle_notice_ri.setChecked(false);
			}else if(guzhuyuyue.equals("1")){
				toggle_notice_ri.setChecked(true);
			}
		}
		
		
	}
	 @Override
	    public void onStart() {
	        super.onStart();
	        
	    	// Runs on each start, so returning to the screen repeats the version check and reloads
	    	// the switch states from the server.
	    	init();
	    	RequestMethod();
	        
	    }
	/**
	 * Binds click listeners and caches views; toggles and version labels must be found here before
	 * inintView or a handler touches them.
	 */
	private void moreCommand()
	{
		findViewById(R.id.more_aboutus).setOnClickListener(this);
		findViewById(R.id.more_autoupdate).setOnClickListener(this);
		findViewById(R.id.more_feedback).setOnClickListener(this);
		findViewById(R.id.more_back).setOnClickListener(this);
		findViewById(R.id.more_exit).setOnClickListener(this);
		findViewById(R.id.more_attention_weixin).setOnClickListener(this);
		findViewById(R.id.more_line_store).setOnClickListener(this);
		findViewById(R.id.more_share).setOnClickListener(this);
		//开关
		toggle_work_notice = (ToggleButton)findViewById(R.id.toggle_work_notice);
		toggle_notice_ud = (ToggleButton)findViewById(R.id.toggle_notice_ud);
		toggle_notice_ee = (ToggleButton)findViewById(R.id.toggle_notice_ee);
		toggle_notice_ri = (ToggleButton)findViewById(R.id.toggle_notice_ri);
		//版本
		more_update_old = (TextView) findViewById(R.id.more_update_old);
		more_update_new = (TextView) findViewById(R.id.more_update_new);
	}
	@Override
	public void onClick(View v) {
		
		switch(v.getId())
		{
		case R.id.more_back://后退
			MobclickAgent.onEvent(this, "MoreActivity11");
			finish();
			break;
		//今日工作状态	
		case R.id.toggle_work_notice:
			MobclickAgent.onEvent(this, "MoreActivity7");
			// Saves the new state in the session before the request, so the local value changes
			// even if the post fails.
			workIsChecked();
			// isChecked already shows the state after the click: checked sends kaiguan "1",
			// unchecked sends "0" for the same baomu_id and leixing.
			if(toggle_work_notice.isChecked()) {
				Thread gongzuoThread = new Thread(new Runnable(){
					@Override
					public void run(){
						try{
							Map<String, Object> dataMap = new HashMap<String, Object>();
							dataMap.put("baomu_id",baomu_id);
							dataMap.put("leixing","gongzuo" );
							dataMap.put("kaiguan", "1");
							String uri = "https://www.housekeeping.example/wcfayi/appdata.svc/i_p_kaiguangtongzhi";
							// Runs on a worker thread; the posted body is the JSON of dataMap,
							// wrapped by mkQueryStringMap(dataMap).
							final RespProtocol respProtocol = JsonLoader
									.postJsonLoader(uri, mkQueryStringMap(dataMap),MoreActivity.this).transform(RespTransformer.getInstance());
							LogUtil.e("gongzuo dataMap kai================",dataMap.toString());
						
							// The response status goes in arg1 and its message in obj; myHandler
							// tests what and arg1.
							Message msg=new Message();//设置消息在发送之前，要附加上必要的信息，
							//回来之后再取出来，来完成逻辑判断。
						    msg.arg1=respProtocol.getStatus();
							
						    msg.obj=respProtocol.getMessage();
							msg.what=1;
						    myHandler.sendMessage(msg);
							}
					       catch(Exception ex){
					    	 // A failed post is only logged; the session keeps the value saved by
					    	 // workIsChecked.
					    	 LogUtil.e("zenrolia", ex.getMessage(), ex);
					       }
				}	
			});
			gongzuoThread.start();
			}else{
				Thread gongzuoThread = new Thread(new Runnable(){
					@Override
					public void run(){
						try{
							Map<String, Object> dataMap = new HashMap<String, Object>();
							dataMap.put("baomu_id",baomu_id);
							dataMap.put("leixing","gongzuo" );
							dataMap.put("kaiguan", "0");
							String uri = "https://www.housekeeping.example/wcfayi/appdata.svc/i_p_kaiguangtongzhi";
							final RespProtocol respProtocol = JsonLoader
									.postJsonLoader(uri, mkQueryStringMap(dataMap),MoreActivity.this).transform(RespTransformer.getInstance());
							LogUtil.e("gongzuo dataMap guan================",dataMap.toString());
							
							Message msg=new Message();//设置消息在发送之前，要附加上必要的信息，
							//回来之后再取出来，来完成逻辑判断。
							msg.arg1=respProtocol.getStatus();
							
							msg.obj=respProtocol.getMessage();
							msg.what=1;
							myHandler.sendMessage(msg);
						}
						catch(Exception ex){
							LogUtil.e("zenrolia", ex.getMessage(), ex);
						}
					}	
				});
				gongzuoThread.start();
			}
			break;
			
		//上户	
		case R.id.toggle_notice_ud:
			MobclickAgent.onEvent(this, "MoreActivity8");
			// Same pattern as the gongzuo case with leixing "shanghu", but the response is not
			// sent to any handler and errors are only printed.
			upIsChecked();
			if(toggle_notice_ud.isChecked()) {
				
				Thread shanghuThread = new Thread(new Runnable() {
					@Override
					public void run() {
						Map<String, Object> dataMap = new HashMap<String, Object>();
						dataMap.put("baomu_id", baomu_id);
						dataMap.put("leixing", "shanghu");
						dataMap.put("kaiguan", "1");
						RespProtocol protocol;
						try {
							String uri = "https://www.housekeeping.example/wcfayi/appdata.svc/i_p_kaiguangtongzhi";
							protocol = JsonLoader.postJsonLoader(uri, mkQueryStringMap(dataMap),MoreActivity.this).transform(RespTransformer.getInstance());
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				});
				shanghuThread.start();
			}else{
				Thread shanghuThread = new Thread(new Runnable() {
					@Override
					public void run() {
						Map<String, Object> dataMap = new HashMap<String, Object>();
						dataMap.put("baomu_id", baomu_id);
						dataMap.put("leixing", "shanghu");
						dataMap.put("kaiguan", "0");
						RespProtocol protocol;
						try {
							String uri = "https://www.housekeeping.example/wcfayi/appdata.svc/i_p_kaiguangtongzhi";
							protocol = JsonLoader.postJsonLoader(uri, mkQueryStringMap(dataMap),MoreActivity.this).transform(RespTransformer.getInstance());
						} catch (Exception e) {
							e.printStackTrace();
						}
						
					}
				});
				shanghuThread.start();
			}
			break;
			
		//下户	
		case R.id.toggle_notice_ee:
			MobclickAgent.onEvent(this, "MoreActivity9");
			downIsChecked();
			if(toggle_notice_ee.isChecked()) {
				Thread xiahuThread = new Thread(new Runnable() {
					@Override
					public void run() {
						Map<String, Object> dataMap = new HashMap<String, Object>();
						dataMap.put("baomu_id", baomu_id);
						dataMap.put("leixing", "xiahu");
						dataMap.put("kaiguan", "1");
						RespProtocol protocol;
						try {
							String uri = "https://www.housekeeping.example/wcfayi/appdata.svc/i_p_kaiguangtongzhi";
							protocol = JsonLoader.postJsonLoader(uri, mkQueryStringMap(dataMap),MoreActivity.this).transform(RespTransformer.getInstance());
						} catch (Exception e) {
							e.printStackTrace();
						}
						
					}
				});
				xiahuThread.start();
			}else{
				Thread xiahuThread = new Thread(new Runnable() {
					@Override
					public void run() {
						Map<String, Object> dataMap = new HashMap<String, Object>();
						dataMap.put("baomu_id", baomu_id);
						dataMap.put("leixing", "xiahu");
						dataMap.put("kaiguan", "0");
						RespProtocol protocol;
						try {
							String uri = "https://www.housekeeping.example/wcfayi/appdata.svc/i_p_kaiguangtongzhi";
							protocol = JsonLoader.postJsonLoader(uri, mkQueryStringMap(dataMap),MoreActivity.this).transform(RespTransformer.getInstance());
						} catch (Exception e) {
							e.printStackTrace();
						}
						
					}
				});
				xiahuThread.start();
			}
			break;
			

		case R.id.more_feedback://反馈意见
			MobclickAgent.onEvent(this, "MoreActivity4");
			startActivity(new Intent(this, HelpActivity.class));
			break;
		case R.id.more_autoupdate://自动更新
			MobclickAgent.onEvent(this, "MoreActivity3");
			LogUtil.e("status","==============" + status);
			// Example: a version-check status of 1 makes status "1" and opens the download dialog
			// with the stored URL and text; status 0 or no response yet shows UpdateDialog
			// instead.
			if("1".equals(status)){
				autoUpdateDialog = new AutoUpdateDialog(MoreActivity.this,R.style.CustomDialog,downloadUrl, content ,0);
				autoUpdateDialog.show();
			}else {
				//当前版本是最新版本！
          		LogUtil.e("more_autoupdate", "============" + downloadUrl);
				updateDialog = new UpdateDialog(MoreActivity.this, R.style.CustomDialog);
				updateDialog.show();
			}
			
			break;
		case R.id.more_aboutus://关于我们			
			MobclickAgent.onEvent(this, "MoreActivity2");
			startActivity(new Intent(this,AboutUsActivity.class));
			break;
		case R.id.more_attention_weixin: //关注微信
			MobclickAgent.onEvent(this, "MoreActivity1");
			startActivity(new Intent(this, AttentionWeiXinActivity.class));
			break;
		case R.id.more_line_store: //在线体验
			MobclickAgent.onEvent(this, "MoreActivity5");
			startActivity(new Intent(this, CitySelectorActivity.class));
			break;
		case R.id.more_share: //分享
			MobclickAgent.onEvent(this, "MoreActivity10");
			Baomu51Application.getInstance().setIntegralType(3);
			Intent intent = new Intent();
			intent.setClass(MoreActivity.this, MoreOpenShare.class);
			startActivity(intent);
			break;
		case R.id.more_exit: //退出
			MobclickAgent.onEvent(this, "MoreActivity6");
			// The dialog is shown before its content is replaced, and the two buttons can be found
			// only after the layout is set.
			back_Dialog = new AlertDialog.Builder(MoreActivity.this).create();	
			back_Dialog.show(); 
			Window window = back_Dialog.getWindow(); 
			// Tapping outside closes the dialog the same way as the cancel button.
			back_Dialog.setCanceledOnTouchOutside(true);//点击dialog以外的地方可关闭dialog
			window.setContentView(R.layout.back_dialog);
			back_qx = (TextView)back_Dialog.findViewById(R.id.back_quxiao);
			back_qd = (TextView)back_Dialog.findViewById(R.id.back_quding);
			back_qx.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					dismissDialogMethod();
				}
			});
			
			back_qd.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Logout order: register this activity with the application, clear the session
					// and last user id, open LoginActivity, then call the application's exit.
					Baomu51Application.getInstance().addActivity(MoreActivity.this);
					Baomu51Application.getInstance().deleteSession();
					Baomu51Application.getInstance().deleteLastUserId();
					startActivity(new Intent(MoreActivity.this, LoginActivity.class));	
					Baomu51Application.getInstance().exit();
				}
			});		
			break;
		}
	}
	
	/**
	 * 下户通知开关
	 */
	private void downIsChecked() {
		// Writes the toggle state, "1" or "0", into the profile's Xiahu value and saves the whole
		// session.
		Session session = Baomu51Application.getInstance().getSession();
		if(toggle_notice_ee.isChecked()){
			guzhupingjia= "1";
		}else{
			guzhupingjia = "0";
		}
		session.getUser().getProfile().setXiahu(guzhupingjia);
		SessionService.saveSession(session);
	}
	/**
	 * 上户通知
	 */
	private void upIsChecked() {
		// Same as downIsChecked for the Shanghu profile value, using the shangxiahu field.
		Session session = Baomu51Application.getInstance().getSession();
		if(toggle_notice_ud.isChecked()){
			shangxiahu= "1";
		}else{
			shangxiahu = "0";
		}
		session.getUser().getProfile().setShanghu(shangxiahu);
		SessionService.saveSession(session);
		
	}
	/**
	 * 工作开关
	 */
	private void workIsChecked() {
		// Same pattern for the Gongzuo value; called before the request thread starts.
		Session session = Baomu51Application.getInstance().getSession();
		if(toggle_work_notice.isChecked()){
			gongzuo = "1";
		}else{
			gongzuo = "0";
		}
		session.getUser().getProfile().setGongzuo(gongzuo);
		SessionService.saveSession(session);
	}
	/**
	 * Safe to call when the dialog was never built or is already hidden.
	 */
	private void dismissDialogMethod(){
		 if (back_Dialog != null && back_Dialog.isShowing()) {
			 back_Dialog.dismiss();
	        }
	}
	private void RequestMethod(){
		// Fetches the stored switch states on a worker thread, then signals kghandler to update
		// the toggles on the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String uri = "https://www.housekeeping.example/wcfayi/appdata.svc/i_g_ayikaiguanzhuangtai";
				// Uses the no-argument mkQueryStringMap, which sends the profile's Bh number as
				// baomu_id.
				String resultParam = NetWorkRequestUtils.httpGet(uri, mkQueryStringMap());
				LogUtil.e("resultParam============>",resultParam.toString());
				// An empty reply is only logged, and the toggles keep the profile values.
				if(!resultParam.equals("")){
					try {
						result= OrdersQueryResultTransformer
								.getInstance().transform(resultParam);
						// Only the first record is used; an empty list throws, the catch prints
						// it, and kghandler is never signalled.
						tbmap = result.getDataInfo().get(0);
						LogUtil.e("tbmap==================",tbmap.toString());
						kghandler.sendEmptyMessage(0);				
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else{
					LogUtil.e("RequestMethod","========请求失败==============");
				}
				
			}
		}).start();
	}
	/**
	 * Builds the request map for RequestMethod, with a payload of just baomu_id from the session.
	 */
	private Map<String, String> mkQueryStringMap() {		
		Map<String, Object> dataMap = new HashMap<String, Object>();
		Session session = Baomu51Application.getInstance().getSession();
		// If the application has no session in memory, it is restored first; if restoring still
		// gives null, the next line throws.
		if(session == null){
			Baomu51Application.getInstance().restoreSession();
			session=Baomu51Application.getInstance().getSession();
		}
		// Bh must be a decimal integer string; otherwise Integer.valueOf throws
		// NumberFormatException on the calling thread.
		dataMap.put("baomu_id",Integer.valueOf(session.getUser().getProfile().getBh()));
		
		ReqProtocol reqProtocol = new ReqProtocol();
		reqProtocol.setVersion("0.1");
		reqProtocol.setSign("sign");
		reqProtocol.setDataType("json");
		reqProtocol.setToken("login_token");
		// The device id from TelephonyManager is sent as the client id; it is read again on every
		// request.
		TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(android.content.Context.TELEPHONY_SERVICE));
		String clientId = telephonyManager.getDeviceId();
		reqProtocol.setClientId(clientId);
		reqProtocol.setApiKey("apiKey");
		// Each request gets a new random id and the current time in milliseconds.
		reqProtocol.setReqId(UUID.randomUUID().toString());
		reqProtocol.setReqTime(new Date().getTime());

		if (dataMap != null) {
			String data = null;
			try {
				// The payload map is serialized to a JSON string; if encoding fails, data stays
				// null and is set that way.
				data = SingletonHolder.OBJECT_MAPPER
						.writeValueAsString(dataMap);
			} catch (IOException e) {
				LogUtil.e("zenrolia", "query string data encode error", e);
			}
			reqProtocol.setData(data);
		}

		return reqProtocol.toRequestMap();
	}
	/**
	 * Handled on the main thread, so the toggle views can be changed safely after RequestMethod
	 * stores tbmap.
	 */
	Handler kghandler =new Handler(){
		@Override
		public void handleMessage(Message msg) {
			LogUtil.e("kghandler===========>","kghandler=======>");
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				 // Numbers arrive as Double, and DecimalFormat("0") drops the fraction: 1.0 gives
				 // "1", 0.0 gives "0". A missing key gives "". toggle_notice_ri is not updated
				 // from the server.
				 Double gongzuo= (Double)tbmap.get("GONGZUO");
				 sGongzuo = gongzuo == null?"":new DecimalFormat("0").format(gongzuo);
				 Double shanghu= (Double)tbmap.get("SHANGHU");
				 sShanghu = shanghu == null?"":new DecimalFormat("0").format(shanghu);
				 Double xiahu= (Double)tbmap.get("XIAHU");
				 sXiahu = xiahu == null?"":new DecimalFormat("0").format(xiahu);
				 // The toggles show the states read; a missing one keeps what the profile set.
				 if (!"".equals(sGongzuo)) toggle_work_notice.setChecked("1".equals(sGongzuo));
				 if (!"".equals(sShanghu)) toggle_notice_ud.setChecked("1".equals(sShanghu));
				 if (!"".equals(sXiahu)) toggle_notice_ee.setChecked("1".equals(sXiahu));
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Starts the version check on a new thread each call; it sends ruanjian 1 and the current
	 * version name.
	 */
	public void init(){
		  Runnable runnable = new Runnable(){
		        @Override
		        public void run() {
		        	String uri = "https://www.housekeeping.example/wcfayi/appdata.svc/i_g_zidonggengxin";
					Map<String, Object> dataMap = new HashMap<String, Object>();
					dataMap.put("ruanjian",1);
					dataMap.put("banbenhao", Baomu51Application.getInstance().getVersionName());
					try {
						final RespProtocol respProtocol = JsonLoader
								.getLoader(uri, mkQueryStringMap(dataMap), MoreActivity.this).transform(RespTransformer.getInstance()); 
						// The label swap and the status update are posted together to the main
						// thread. Status 1 shows more_update_old; any other status shows
						// more_update_new.
						handler.post(new Runnable(){
				            @Override
				            public void run() {    
				            	if(respProtocol.getStatus() == 1){
				            		more_update_old.setVisibility(View.VISIBLE);
				            		more_update_new.setVisibility(View.GONE);
				            	}else{
				            		more_update_old.setVisibility(View.GONE);
				            		more_update_new.setVisibility(View.VISIBLE);
				            	}

								if (respProtocol != null) {
									status = String.valueOf(respProtocol.getStatus());
								}
				            }
				        });
						if(respProtocol != null){
							// On status 1, a second main-thread task is queued after the one
							// above, so status is set before the download fields.
							if(respProtocol.getStatus() == 1){
								Runnable runnable1 = new Runnable(){
									@Override
									public void run() {
										// Takes the first record of the response's data; a null
										// record leaves the earlier values unchanged.
										map = ((QueryResult<Map<String, Object>>) respProtocol.getDataResult())
								                .getDataInfo()
								                .get(0);
										if(map != null){
											// BANBEN is converted with toString, so a missing key
											// throws on the main thread.
											newVersion = map.get("BANBEN").toString();//新版本号
											LogUtil.e("newVersion","============" + newVersion);										
											downloadUrl = (String) map.get("XIAZAIDIZHI");//下载地址
											LogUtil.e("downloadUrl","============" + downloadUrl);
											content = (String) map.get("GENGXINNEIRONG");//更新内容
											LogUtil.e("content","============" + content);
										}
									}
								};
								runInMainThread(runnable1);
							}
						}
					} catch (IOException e) {
						// Only IOException is caught here; it is logged and shown as a
						// network-error toast on the main thread.
						LogUtil.e("zenrolia", e.getMessage(), e);
						 showNetworkErrorToast();
					}
		        }
		    };
		    Thread thread = new Thread(runnable);
		    thread.start();
	}
	/**
	 * Reuses the single inflated toastView, centring it on screen with the fixed error text.
	 */
	public void showNetworkErrorToast(){
		runInMainThread(new Runnable() {
			@Override
			public void run() {
				Toast toast = new Toast(MoreActivity.this);
				toast.setView(toastView);
				toast.setGravity(Gravity.CENTER, 0, 0);
				TextView textView = (TextView) toastView.findViewById(R.id.TextViewInfo);
				textView.setText("网络异常！请检查网络设置");
				toast.show();
			}
		});
	}
	/**
	 * Same envelope as the no-argument version, but the payload is the map the caller supplies; a
	 * null map leaves the data unset.
	 */
	private Map<String, String> mkQueryStringMap(Map<String,Object> dataMap) {
		ReqProtocol reqProtocol = new ReqProtocol();
		reqProtocol.setVersion("0.1");
		reqProtocol.setSign("sign");
		reqProtocol.setDataType("json");
		reqProtocol.setToken("login_token");
		TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(android.content.Context.TELEPHONY_SERVICE));
		String clientId = telephonyManager.getDeviceId();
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
				LogUtil.e("zenrolia", "query string data encode error", e);
			}
			reqProtocol.setData(data);
		}

		return reqProtocol.toRequestMap();
	}
    /**
     * Posts to handler, so the runnable runs on the main thread in the order it was posted.
     */
    private void runInMainThread(Runnable runnable) {
        handler.post(runnable);
    }
	/**
	 * The title is updated on every call; the dialog is shown only if the fragment already has one
	 * that is hidden.
	 */
	public void requestLoadingDialog(String className,String errorMsg){		
		if(null == loadingDialogFragment){
			loadingDialogFragment = LoadingDialogFragment.newInstance(className,errorMsg);	
		}
		loadingDialogFragment.setTitle(className);
		Dialog dialog = loadingDialogFragment.getDialog();
		if(dialog!=null && !dialog.isShowing()){
			dialog.show();
		}
	}
	public void dismissLoading(){
		if(null != loadingDialogFragment){
			// Exceptions from dismissing are logged and not rethrown.
			try {
				loadingDialogFragment.dismiss();
			} catch (Exception e) {
				LogUtil.e("zenrolia", e.getMessage(),e);
			}
			
		}
	}
	@Override
	public void onStatus(int statusCode, String responseBody) {

	}
	 @Override
	 public void onResume() { 
 		super.onResume();  
        // Starts page and session timing under TAG; onPause ends both, so the two must stay
        // paired.
        MobclickAgent.onPageStart(TAG); //统计页面  
        MobclickAgent.onResume(this);          //统计时长  
     }    
         
     @Override
     public void onPause() {  
        super.onPause();  
        // Ends the page started in onResume under the same TAG.
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);  
     } 

}
