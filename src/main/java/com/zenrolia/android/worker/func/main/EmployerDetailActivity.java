/*
 * Shows one employer's details from a JSON map passed in the "employer" intent extra, then
 * requests that employer's details from the server in the background. onCreate calls initUI before
 * loadRemoteEmployers, and that order matters because initUI fills yonghu_id, which
 * mkQueryStringMap sends as the employer id. initUI also fills the wage, phone and type strings
 * that the share button forwards. It also sets the phone button's text, which the dial button
 * reads back. Errors can be flashed in error_tv through toastError, and page lifecycle is reported
 * to MobclickAgent.
 */
package com.zenrolia.android.worker.func.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.zenrolia.android.worker.R;
import com.zenrolia.android.worker.inf.app.Baomu51Application;
import com.zenrolia.android.worker.inf.conn.HttpResponseListener;
import com.zenrolia.android.worker.inf.conn.JsonLoader;
import com.zenrolia.android.worker.inf.conn.ReqProtocol;
import com.zenrolia.android.worker.inf.conn.RespProtocol;
import com.zenrolia.android.worker.inf.conn.bodystringtransformer.RespTransformer;
import com.zenrolia.android.worker.inf.util.LogUtil;
import com.zenrolia.android.worker.inf.util.SingletonHolder;
import com.zenrolia.android.worker.inf.widget.OpenShare;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class EmployerDetailActivity extends Activity implements
		View.OnClickListener,HttpResponseListener {

	private TextView bmlx, error_tv;
	private Button tell_countryman, cancel,lxdh;
	/**
	 * Display strings kept after parsing so onClick can forward them to the share screen; they
	 * stay null if no employer JSON arrived.
	 */
	private String employerJson, XUYAOBAOMULEIXING, LIANXIRENSHOUJI, sQwgz;
	private static final String TAG = "EmployerDetailActivity";
	private String dataUrl;
	private RespProtocol respProtocol;
	private String yonghu_id, baomu_id;
	/**
	 * Button that shows the contact number; onClick reads its text back as the number to dial, so
	 * whatever initUI writes here is what gets dialed.
	 */
	private Button dblTel;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 标题是隐藏的
		 this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_employer_detail);
		// 开启友盟线上推送标示
		PushAgent.getInstance(this).onAppStart();
		dblTel = (Button)findViewById(R.id.phonenum);
		initUI();
		loadRemoteEmployers();

	}

	private void initUI() {
		error_tv = (TextView) findViewById(R.id.toast_error);
		// A missing extra becomes an empty string, so the parse below is skipped instead of
		// failing.
		employerJson = (this.getIntent().getStringExtra("employer") == null) ? ""
				: this.getIntent().getStringExtra("employer");

		tell_countryman = (Button) this.findViewById(R.id.tell_countryman);
		cancel = (Button) this.findViewById(R.id.city_selector_back);
		lxdh = (Button)findViewById(R.id.lxdh);
		lxdh.setOnClickListener(this);
		tell_countryman.setOnClickListener(this);
		cancel.setOnClickListener(this);
        // 取得上一页传过来的详情Map
		if (!"".equals(employerJson)) {
			try {

				@SuppressWarnings("unchecked")
				Map<String, Object> employer = SingletonHolder.OBJECT_MAPPER
						.readValue(employerJson, Map.class);

				Double dblId=(Double) employer.get("ID");
				// 电话
				Double phones=(Double) employer.get("LIANXIRENSHOUJI");
				// Numbers are cast to Double, so DecimalFormat("0") prints them without a decimal
				// part, e.g. 3500.0 becomes "3500"; a missing number shows 无 instead.
				LIANXIRENSHOUJI = (phones == null) ? "无"
						: new DecimalFormat("0").format(phones);
			    dblTel.setText(LIANXIRENSHOUJI);
				// 需要保姆类型
				XUYAOBAOMULEIXING = (employer.get("XUYAOBAOMULEIXING") == null) ? "无"
						: (String) employer.get("XUYAOBAOMULEIXING");
				bmlx = (TextView) findViewById(R.id.bmlx);
				
				bmlx.setText(XUYAOBAOMULEIXING);
				// 期望工资 
				Double qwgz = (Double) employer.get("QIWANGGONGZI");
				// A missing wage becomes 面谈 and is shown without the 元 suffix, while a number such
				// as 4200.0 is shown as "4200元".
				sQwgz = (qwgz == null) ? "面谈" : new DecimalFormat("0").format(qwgz);
				if("面谈".equals(sQwgz)){
					((TextView) findViewById(R.id.ncgz)).setText(sQwgz );
				}else{
					((TextView) findViewById(R.id.ncgz)).setText(sQwgz + "元" );
				}


				// 需要服务项目
				String xyfwxm = (String) employer.get("XUYAOFUWUXIANGMU");
				LogUtil.e("TAG","======xyfwxm=========="+ xyfwxm);
				// Colon-separated service lists are shown comma-separated, e.g. "a:b:c" becomes
				// "a,b,c"; other values are shown as they are.
				if (xyfwxm != null && xyfwxm.indexOf(":") != -1) {
					String xyfwxm_str = xyfwxm.replace(":", ",");
					LogUtil.e("TAG","======xyfwxm_str=========="+ xyfwxm_str);
					((TextView) findViewById(R.id.fwxm)).setText(xyfwxm_str);
				} else {
					((TextView) findViewById(R.id.fwxm)).setText(xyfwxm);
				}
				
				 // The employer ID becomes both the title suffix and yonghu_id, and the server
				 // request started after initUI depends on yonghu_id.
				 yonghu_id = new DecimalFormat("0").format(dblId);
				((TextView) findViewById(R.id.title)).setText("客户"
						+ yonghu_id);

				// 住房面积 0 表示没填
				Double zfmj = (Double) employer.get("ZHUFANGMIANJI");
				
				// Zero and missing values both leave the layout's own text in place, since zero
				// marks an unfilled field; family size and child age below follow the same rule.
				if(zfmj!=null&&zfmj!= 0){
				((TextView) findViewById(R.id.zfmj)).setText(new DecimalFormat(
						"0").format(zfmj) + "平方米");
				}

				// 家庭住址
				((TextView) findViewById(R.id.jtzz)).setText((String)employer.get("JIATINGDIZHI"));

				// 家庭人数
				 Double jtrs=(Double) employer.get("JIATINGRENSHU");
				 if(jtrs!=null&&jtrs!= 0){
				((TextView) findViewById(R.id.jtrs)).setText(new DecimalFormat(
						"0").format(jtrs) + "人");
				}
				// 孩子年龄
				Double hznl=(Double) employer.get("HAIZINIANLING");
				if(hznl!=null&&hznl!=0){
				((TextView) findViewById(R.id.hznl)).setText(new DecimalFormat(
						"0").format(hznl) + "个月");
				}
				
				((TextView) findViewById(R.id.jgyq)).setText((String)employer.get("JIGUANYAOQIU"));

				// 年龄要求
				if(employer.get("NIANLINGYAOQIU")!=null){
					((TextView) findViewById(R.id.nlyq))
					.setText((String)("不限".equals(employer.get("NIANLINGYAOQIU"))?"不限":employer
							.get("NIANLINGYAOQIU"))); 
				  
				}else{
					((TextView) findViewById(R.id.nlyq)).setText("不限");
				}

				// 所在城市
				((TextView) findViewById(R.id.szcs)).setText((String) employer
						.get("CHENGSHI"));
				// 所在区
				((TextView) findViewById(R.id.szq)).setText((String) employer
						.get("SUOZAIQU"));

				// 所在地点
				((TextView) findViewById(R.id.szd)).setText((String) employer
						.get("SUOZAIDI"));
				// 所属公司
				((TextView) findViewById(R.id.ssgs)).setText((String) employer
						.get("SUOSHUGONGSI"));
				// 更新时间
				((TextView) findViewById(R.id.gxsj)).setText((String) employer
						.get("UPDATED_ON"));

			} catch (IOException e) {
				// readValue fails before any field is set, so on a parse error every view keeps
				// its layout text and the shared strings stay null.
				LogUtil.e("zenrolia", e.getMessage(), e);

			}
		}

	}
	 
	//根据雇主id去服务器获取数据详情
	private void loadRemoteEmployers() {
		dataUrl = "https://www.service-portal.example/wcfayi/appdata.svc/i_g_yonghuxiangqing";

		// The request runs on a worker thread because Android forbids network I/O on the main
		// thread; the decoded response is stored in respProtocol, and an I/O failure is only
		// logged.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					respProtocol = JsonLoader
							.getLoader(dataUrl, mkQueryStringMap(),EmployerDetailActivity.this)
							.transform(RespTransformer.getInstance());
				} catch (IOException e) {
					LogUtil.e("IO_EXCEPTION","loading " + dataUrl, e);
				}

			}
		});
		thread.start();
	}
	
	/**
	 * Builds the request envelope with baomu_id from the logged-in session user and yonghu_id from
	 * initUI, which is null if no employer JSON was passed. It adds fixed version, sign, data
	 * type, token and API key values, a fresh UUID request id and the current time in epoch
	 * milliseconds.
	 */
	private Map<String, String> mkQueryStringMap() {
		Map<String, Object> dataMap = new HashMap<String, Object>();
		baomu_id = Baomu51Application.getInstance().getSession().getUser()
				.getId();
		dataMap.put("baomu_id", baomu_id);
		dataMap.put("yonghu_id", yonghu_id);

		ReqProtocol reqProtocol = new ReqProtocol();
		reqProtocol.setVersion("0.1");
		reqProtocol.setSign("sign");
		reqProtocol.setDataType("json");
		reqProtocol.setToken("login_token");
		TelephonyManager telephonyManager = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		// The device identifier from TelephonyManager serves as the client id; reading it requires
		// the phone-state permission.
		String clientId = telephonyManager.getDeviceId();
		reqProtocol.setClientId(clientId);
		reqProtocol.setApiKey("apiKey");
		reqProtocol.setReqId(UUID.randomUUID().toString());
		reqProtocol.setReqTime((new Date()).getTime());

		if (dataMap != null) {
			String data = null;
			// The data map travels as a JSON string; if encoding fails, data stays null and the
			// envelope is still built.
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
	 * Kept as a single instance so toastError can cancel a pending hide by identity before
	 * scheduling a new one.
	 */
	private final Runnable hideError = new Runnable() {
		@Override
		public void run() {
			error_tv.setVisibility(View.GONE);
		}
	};

	/**
	 * Call this only on the UI thread. It touches views.
	 * The message hides after 2000 ms.
	 */
	public void toastError(String message) {
		
		error_tv.setText(message);
		error_tv.setVisibility(View.VISIBLE);
		// Removing the pending hide first means a second message within 2000 ms gets its own full
		// 2000 ms instead of vanishing early.
		error_tv.removeCallbacks(hideError);
		error_tv.postDelayed(hideError, 2000);
	}

	@Override
	public  void onResume() {  
	    super.onResume();  
	    // These start and resume calls pair with the end and pause calls in onPause, which close
	    // the analytics page time.
	    MobclickAgent.onPageStart("EmployerDetailActivity"); //统计页面
	    MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {  
	    super.onPause();
	    MobclickAgent.onPageEnd("EmployerDetailActivity");
	    MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.city_selector_back:
			MobclickAgent.onEvent(EmployerDetailActivity.this, "EmployerDetailActivity3");
			this.finish();
			break;
		
		case R.id.tell_countryman:
			// 分享给同行
			MobclickAgent.onEvent(EmployerDetailActivity.this, "EmployerDetailActivity2");
			// Forwards the wage, phone and type strings built in initUI to OpenShare; they are
			// null if no employer JSON was passed.
			Intent tellCount = new Intent();
			tellCount.putExtra("gongzi", sQwgz);
			tellCount.putExtra("phone", LIANXIRENSHOUJI);
			tellCount.putExtra("leixing", XUYAOBAOMULEIXING);
			tellCount.setClass(EmployerDetailActivity.this,
					OpenShare.class);
			this.startActivity(tellCount);
			break;
		case R.id.lxdh:
			// 拨打电话
			MobclickAgent.onEvent(EmployerDetailActivity.this, "EmployerDetailActivity4");
			Button phonenum = (Button)findViewById(R.id.phonenum);
		    String string = phonenum.getText().toString();
		    // ACTION_DIAL only opens the dialer with the number filled in, so the user still
		    // confirms the call and no call permission is needed.
		    Intent intentBM = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + string));
	        this.startActivity(intentBM);
			break;
		default:
			break;
		}
	}

	@Override
	public void onStatus(int statusCode, String body) {
		
	}

}
