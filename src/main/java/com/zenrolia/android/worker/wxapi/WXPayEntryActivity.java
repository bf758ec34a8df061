/*
 * Receives WeChat's payment result and routes the user to a success or failure screen. onCreate
 * copies the order and amount extras into fields, then passes the intent to the WeChat API, which
 * calls onResp. On success, a worker thread posts the payment to the server, built by
 * mkSearchEmployerQueryStringMap2 and mkQueryStringMap, and the returned status picks the next
 * screen. On any other code, the failure screen opens at once. The main-thread handler carries
 * navigation back from the worker thread.
 */
package com.zenrolia.android.worker.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;

import com.zenrolia.android.worker.R;
import com.zenrolia.android.worker.func.main.ZhiFuFailure_Activity;
import com.zenrolia.android.worker.func.main.ZhiFuSussess_Activity;
import com.zenrolia.android.worker.inf.conn.HttpResponseListener;
import com.zenrolia.android.worker.inf.conn.JsonLoader;
import com.zenrolia.android.worker.inf.conn.ReqProtocol;
import com.zenrolia.android.worker.inf.conn.RespProtocol;
import com.zenrolia.android.worker.inf.conn.bodystringtransformer.RespTransformer;
import com.zenrolia.android.worker.inf.util.LogUtil;
import com.zenrolia.android.worker.inf.util.SingletonHolder;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler, HttpResponseListener {

	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";
	//1一次性支付2付尾款3他人代付4二次转账
	private String type;
	//尾款支付金额
	private String jinr;
	//尾款支付订单号
	private String dingdanhao;
	private String youhuijuanid;
	//微信支付页跳过来的控件值
	private String zhifuactivitywx;
	//扫描支付页面跳过来的控件值
	private String saomiaozhifuactivitywx;
	//扫描支付页面换货跳过来的控件值
	private String htsaomiaozhifuactivitywx;
	//1原先只有换货扫描二维码支付（未付将尾款） 2原先有尾款的正常支付流程 3原先未付尾款的2次转账流程（换货扫描二维码支付）
	private String smzf_type;//支付方式
	private String smzf_jine;//金额
	private String smzf_dingdanhao;//订单号
	private String sjzfjine;//实际支付金额
	private String huiyuan_adapter;
	private IWXAPI api;
	/**
	 * Points at the live instance. onDestroy clears it only if it still refers to that instance,
	 * so a newer instance keeps its reference.
	 */
	public static WXPayEntryActivity wxpayentryactivity;
	private Handler handler;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_result);
		
    	api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        wxpayentryactivity=this;
    	handler = new Handler();
		// These extras are read only here. onNewIntent replaces the intent but does not refresh
		// the fields, so onResp always uses the first launch's values.
		dingdanhao=getIntent().getStringExtra("dingdanhao");
		type=getIntent().getStringExtra("type");
		sjzfjine=getIntent().getStringExtra("sjzfjine");
		jinr=getIntent().getStringExtra("jinr");
		youhuijuanid=getIntent().getStringExtra("youhuijuanid");
		//继续支付跳过来的页面值
		zhifuactivitywx=getIntent().getStringExtra("zhifuactivitywx");
		saomiaozhifuactivitywx=getIntent().getStringExtra("saomiaozhifuactivitywx");
		htsaomiaozhifuactivitywx=getIntent().getStringExtra("htsaomiaozhifuactivitywx");
		smzf_dingdanhao=getIntent().getStringExtra("smzf_dingdanhao");
		smzf_type=getIntent().getStringExtra("smzf_type");
		smzf_jine=getIntent().getStringExtra("smzf_jine");
		huiyuan_adapter=getIntent().getStringExtra("huiyuan_adapter");
        api.handleIntent(getIntent(), this);
    	LogUtil.e("TAG","=========WXPayEntryActivity========");
	}

	// 微信发送请求到第三方应用时，会回调到该方法
	@Override
	public void onReq(BaseReq req) {
		
	}
	// 第三方应用发送到微信的请求处理后的响应结果，会回调到该方法
	@Override
	public void onResp(BaseResp resp) {
		LogUtil.e("TAG", "=====resp.errCode========="+resp.errCode);
		// errCode 0 means the payment went through. The server is then told on a worker thread,
		// because the post blocks.
		if (resp.errCode == 0) {
			//定义共用全局方法回调
			Runnable payRunnable = new Runnable() {
//				支付成功之后调用接口，根据返回状态 1 成功 -1 失败 跳转不同页面
				@Override
				public void run() {				
					//非会员支付且有jinr控件值，或有sjzfjine控件值
					if (huiyuan_adapter==null&&(jinr!=null)||(sjzfjine!=null)) {
		 		    	String url = "https://www.51baomu.cn/wcfayi/appdata.svc"+"/i_p_chuzhizhifu";
		 		    	try {
		 		    		//post提交值查询
		 		    		RespProtocol resp = JsonLoader.postJsonLoader(url, mkSearchEmployerQueryStringMap2(),WXPayEntryActivity.this).transform(RespTransformer.getInstance());
		 		    		// -1 opens the failure screen with the order extras, and 1 opens the
		 		    		// success screen. Any other status starts neither.
		 		    		if (resp.getStatus() == -1) {
	 							handler.post(new Runnable() {
	  		 		    			@Override
	  		 						public void run() {
	 			 			 				Intent intent = new Intent(WXPayEntryActivity.this,ZhiFuFailure_Activity.class);
	 			 			 				intent.putExtra("dingdanhao", dingdanhao);
	 			 			 				intent.putExtra("zhifuactivitywx", zhifuactivitywx);
	 			 			 				intent.putExtra("type", type);
	 			 			 				intent.putExtra("jinr", jinr);
	 			 			 				startActivity(intent);
	 			 			 				finish();
	 									}
	 		    						});
	 		 		    		}else if(resp.getStatus() == 1){
	 		 		    			//跳转支付成功页面
	 		 		    			intentAFS();
	 		 		    		}
		 		    		} catch (Exception e1) {
		 		    			// A failed post or transform still leads to the success screen,
		 		    			// posted through the handler.
		 		    			LogUtil.e("TAG", "=====i_p_chuzhizhifu=====" + e1);
		 		    			handler.post(new Runnable() {
		 		    				@Override
		 		    				public void run() {
		 		    					intentAFS();
		 		    				}
		 		    			});
		 		    		}
		 		    	}
	 				}
				};
				Thread payThread = new Thread(payRunnable); 
				payThread.start();
		}else {
//			扫描支付的微信支付页面进行付款的失败常规流程跳转
//			没有jinr，并且也没有sjzfjine(扫描支付页面跳值)

			if (jinr==null&&(sjzfjine==null)) {
				Intent intent = new Intent(WXPayEntryActivity.this,ZhiFuFailure_Activity.class);
				//传回当前交易的订单号
				intent.putExtra("smzf_dingdanhao", smzf_dingdanhao);
				intent.putExtra("saomiaozhifuactivitywx", saomiaozhifuactivitywx);
				intent.putExtra("htsaomiaozhifuactivitywx", htsaomiaozhifuactivitywx);
				startActivity(intent);
				finish();
			}else {
//				微信支付失败
				Intent intent = new Intent(WXPayEntryActivity.this,ZhiFuFailure_Activity.class);
				intent.putExtra("dingdanhao", dingdanhao);
				intent.putExtra("zhifuactivitywx", zhifuactivitywx);
				intent.putExtra("type", type);
				intent.putExtra("jinr", jinr);
				startActivity(intent);
				finish();
			}
		}
	}
	
	private void intentAFS(){
		Intent intent = new Intent(WXPayEntryActivity.this,ZhiFuSussess_Activity.class);
		intent.putExtra("dingdanhao", dingdanhao);
		intent.putExtra("type", type);
		intent.putExtra("jinr", jinr);
		// The success screen receives the origin marker under "zhifuactivitywxcg", not the
		// "zhifuactivitywx" key used for the failure screen.
		intent.putExtra("zhifuactivitywxcg", zhifuactivitywx);	
		startActivity(intent);
		finish();
	}
		private Map<String,String> mkSearchEmployerQueryStringMap() {
			//定义查询信息默认值
			Map<String,Object> employer = new HashMap<String,Object>();
			employer.put("id",dingdanhao);
			//优惠券id为空时传0
			if (youhuijuanid!=null) {
				employer.put("youhuiquanbianhao",youhuijuanid);
			}else {
				employer.put("youhuiquanbianhao","0");
			}
			employer.put("zhifufangshi","2");
			employer.put("zhifupingtai","4");
			return mkQueryStringMap(employer);
		}
		/**
		 * Payload for the payment post, with fixed method "2", platform "4" and coupon "0". For
		 * example, dingdanhao "A1" and jinr "50" give {id:"A1", jine:"50", ...}. jine is null when
		 * only sjzfjine was passed.
		 */
		private Map<String,String> mkSearchEmployerQueryStringMap2() {
			//定义查询信息默认值
			Map<String,Object> employer = new HashMap<String,Object>();
			employer.put("id",dingdanhao);
			employer.put("jine",jinr);
			employer.put("zhifufangshi","2");
			employer.put("zhifupingtai","4");
			employer.put("youhuiquanid", "0");
			return mkQueryStringMap(employer);
		}
		private Map<String,String> mkSearchEmployerQueryStringMap3() {
			//定义查询信息默认值
			Map<String,Object> employer = new HashMap<String,Object>();
			employer.put("id",dingdanhao);
			if(jinr!=null)
				employer.put("jine",jinr);
			employer.put("zhifufangshi","2");
			employer.put("zhifupingtai","4");
			return mkQueryStringMap(employer);
		}
		
	/**
	 * Same envelope as other requests, but it returns reqProtocol.toRequestMap() for the post. If
	 * serialization throws, the exception is swallowed and data stays null.
	 */
	private Map<String,String> mkQueryStringMap(Map<String,Object> employer) {		  
		  ReqProtocol reqProtocol = new ReqProtocol();
		  reqProtocol.setVersion("1.0");		  
		  reqProtocol.setSign("1");
		  reqProtocol.setDataType("json");
		  reqProtocol.setToken("2");
		  //增加clientId
		  TelephonyManager tm = (TelephonyManager) WXPayEntryActivity.this.getSystemService(Context.TELEPHONY_SERVICE);
		  String clientId = tm.getDeviceId();
		  reqProtocol.setClientId(clientId);
		  reqProtocol.setApiKey("1");
		  reqProtocol.setReqId(UUID.randomUUID().toString());
		  reqProtocol.setReqTime(new Date().getTime());
		  if (!(employer == null)) {
				String data = null;
				try {
					data = SingletonHolder.OBJECT_MAPPER.writeValueAsString(employer);
				} catch (IOException e) {
				}
				reqProtocol.setData(data);
			}
		  return reqProtocol.toRequestMap();
	} 

	@Override
	public void onStatus(int statusCode, String body) {
		LogUtil.e("TAG", "======onStatus=============="+body);
	}

	/**
	 * Runs the runnable on the thread that created handler in onCreate, so it must not be called
	 * before onCreate.
	 */
	public void runInMainThread(Runnable runnable) {  
        handler.post(runnable);  
  }
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
        // Lets a payment result delivered to an already open instance reach onResp.
        api.handleIntent(intent, this);
	}

	@Override
	protected void onDestroy() {
		if (wxpayentryactivity == this) {
			wxpayentryactivity = null;
		}
		super.onDestroy();
	}
	
}
