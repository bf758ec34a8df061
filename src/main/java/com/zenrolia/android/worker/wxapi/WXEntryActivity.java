/*
 * Receives WeChat's callback after the user shares from the app. It shows the result as a toast,
 * and on success it asks the server to add points for the user. onCreate starts the push agent and
 * hands the launching intent to the WeChat API, which then calls onReq or onResp here. On success,
 * onResp starts a worker thread that posts the user id and the pending points type, built by
 * mkReqProtocol, and passes the reply status to myHandler.
 */
package com.zenrolia.android.worker.wxapi;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.zenrolia.android.worker.R;
import com.zenrolia.android.worker.inf.app.Baomu51Application;
import com.zenrolia.android.worker.inf.conn.HttpResponseListener;
import com.zenrolia.android.worker.inf.conn.JsonLoader;
import com.zenrolia.android.worker.inf.conn.ReqProtocol;
import com.zenrolia.android.worker.inf.conn.RespProtocol;
import com.zenrolia.android.worker.inf.conn.bodystringtransformer.RespTransformer;
import com.zenrolia.android.worker.inf.data.Session;
import com.zenrolia.android.worker.inf.util.LogUtil;
import com.zenrolia.android.worker.inf.util.SingletonHolder;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.message.PushAgent;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler, HttpResponseListener {

	//1完成点击微信分享后跳转本activity  2调用接口更新用户积分
	
	private IWXAPI api;
	private Map<String,Object> employer;
	/**
	 * Set on the worker thread in onResp from the application's stored points type, and sent as
	 * the leixing field.
	 */
	private int leixing;
	
//app初始化
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//集成推送服务
		PushAgent mPushAgent = PushAgent.getInstance(this);
        mPushAgent.onAppStart();
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
		// Must follow createWXAPI, because the SDK reads this intent and calls back into onReq or
		// onResp with this activity as the handler.
		api.handleIntent(getIntent(), this);
		LogUtil.e("WXEntryActivity","=============="+api.getClass().toString());
	}

	@Override
	public void onReq(BaseReq req) {
		LogUtil.e("onReq","================"+req);
	}

	//此处获取消息的返回码，0代表成功，-4代表拒绝，-2代表取消
	@Override
	public void onResp(BaseResp resp) {
		LogUtil.e("onResp","================"+resp);
		int result = 0;
		// errCode picks the toast text, and only ERR_OK also starts the points request. The toast
		// and finish below run without waiting for that thread.
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			result = R.string.errcode_success;
			//调用更新积分接口
			Thread ordersThread= new Thread(
					new Runnable(){
						public void run(){
					    try{    
					    	// Runs off the main thread because postJsonLoader blocks on the
					    	// network. A null session or user throws NullPointerException here,
					    	// and the catch below only logs it, so nothing is posted.
					    	Session session = Baomu51Application.getInstance().getSession(); 		   
					    	//定义查询信息默认值
							Map<String,Object> employer = new HashMap<String,Object>();
							String baomu_id = session.getUser().getProfile().getBh();
							// Resets the stored type to 0 right after reading it, so a later
							// callback sends 0 unless the type is set again.
							leixing = Baomu51Application.getInstance().getIntegralType();
							Baomu51Application.getInstance().setIntegralType(0);
							employer.put("baomu_id",baomu_id);
							employer.put("leixing", leixing);
							String dataUrl = "https://www.51baomu.cn/wcfayi/appdata.svc"+"/i_p_huoqujifen";
							RespProtocol resp = JsonLoader.postJsonLoader(dataUrl,mkReqProtocol(employer),WXEntryActivity.this).transform(RespTransformer.getInstance());
				    		resp.getStatus();
				    		Message msg = new Message();
				    		// arg1 carries the server status, and what=1 is the only code
				    		// myHandler acts on.
				    		msg.arg1=resp.getStatus();
				    		msg.obj=resp.getMessage();
				    		msg.what=1;
				    		myHandler.sendMessage(msg);
				    		
							}
					    	catch (Exception e) {
					    		LogUtil.e("zenrolia", e.getMessage(), e);
					    	}		    		
					 }			 
				    }); 	
			ordersThread.start();	
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			result = R.string.errcode_cancel;
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			result = R.string.errcode_deny;
			break;
		default:
			result = R.string.errcode_unknown;
			break;
		}
		
		Toast.makeText(this, result, Toast.LENGTH_LONG).show();
		finish();
	}
@Override
	public void onStatus(int statusCode, String body) {
		
	}
	/**
	 * Bound to the thread that builds the activity, so handleMessage runs there. It only logs when
	 * the status is 1 and drops every other message.
	 */
	private final Handler myHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
		    case 1:
	                //处理结果
		    	{
		        int status = msg.arg1;
		        if (status == 1) {
		        	LogUtil.e("==post===ok====", "------------------");
		        }
		        }
		        break;
         default:
         	break;
     }
    }
	};
	/**
	 * Wraps the map in the request envelope, with fixed version, sign, token and API key, the
	 * device id, a random request id and the current time in milliseconds. For example,
	 * {baomu_id:"B7", leixing:2} becomes a JSON string in data. If serialization fails, the error
	 * is logged and data stays null.
	 */
	private ReqProtocol mkReqProtocol(Map<String,Object> employer) {		  
		  ReqProtocol reqProtocol = new ReqProtocol();
		  reqProtocol.setVersion("0.1");		  
		  reqProtocol.setSign("sign");
		  reqProtocol.setDataType("json");
		  reqProtocol.setToken("login_token");
		  //增加clientId
		  TelephonyManager tm = (TelephonyManager) WXEntryActivity.this.getSystemService(Context.TELEPHONY_SERVICE);
		  String clientId = tm.getDeviceId();
		  reqProtocol.setClientId(clientId);		  
		  reqProtocol.setApiKey("apiKey");
		  reqProtocol.setReqId(UUID.randomUUID().toString());
		  reqProtocol.setReqTime(new Date().getTime());	  
		  if (!(employer == null)) {
			String data = null;
			try {
				data = SingletonHolder.OBJECT_MAPPER.writeValueAsString(employer);

			} catch (IOException e) {

				LogUtil.e("zenrolia", "query string data encode error",
						e);
			}
			reqProtocol.setData(data);
		}
		  
		return reqProtocol;
	} 
}
