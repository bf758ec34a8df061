/*
 * Shows the result screen after a payment and routes the user onward. onCreate loads the layout,
 * registers the push agent, keeps the session and then runs initui, which reads everything from
 * the launching Intent. Two sets of extras can arrive: ordinary payment extras and scan-to-pay
 * extras prefixed "smzf_". The ordinary value wins wherever both exist. onClick then finishes this
 * screen and, depending on which flag extras were supplied, the payment screens held in static
 * fields of ZhiFuActivity and InsuranceOrderActivity.
 */
package com.zenrolia.android.worker.func.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrolia.android.worker.R;
import com.zenrolia.android.worker.inf.app.Baomu51Application;
import com.zenrolia.android.worker.inf.conn.HttpResponseListener;
import com.zenrolia.android.worker.inf.data.Session;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

/**
 * 支付成功页面
 */
public class ZhiFuSussess_Activity extends Activity implements View.OnClickListener,HttpResponseListener{
	/**
	 * Flag extras such as zhifuactivitycg are only compared with null, so any value, even an empty
	 * string, marks the route as taken.
	 */
	private String dingdanhao,type,jinr,sjzfjine,xiadantime,
	fuwushichang,shouyezhifu,zhifuactivitycg,
	saomiaozhifuactivitycg,htsaomiaozhifuactivitycg,//零钱包支付－－扫码支付成功
	zhifuactivitywxcg,saomiaozhifuactivitywxcg,yuezhifufangshi;//微信支付成功
	private String smzf_dingdanhao,smzf_type,smzf_jine;//扫码支付
	private Button btn_ckdd;
	private TextView back_home;
	private TextView appoint_sussess_content_lin1,appoint_sussess_content_lin2,appoint_sussess_content_lin3,
	appoint_sussess_content_lin4,appoint_sussess_content_lin5;
	private RelativeLayout all_tab_title_back_layout;
	private TextView title_text;
	private Session session;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhifu_sussess);
		PushAgent.getInstance(ZhiFuSussess_Activity.this).onAppStart();
		session = Baomu51Application.getInstance().getSession();
		initui();
	}
	private void initui() {
		// Runs before any view is looked up or any extra is read.
		Baomu51Application.getInstance().exit();
		findViewById(R.id.back).setOnClickListener(this);
		Intent intent = getIntent();
		dingdanhao = intent.getStringExtra("dingdanhao");//订单号
		type = intent.getStringExtra("type");//支付类型
		jinr  = intent.getStringExtra("jinr");//金额
		sjzfjine  = intent.getStringExtra("sjzfjine");//实际支付金额
		xiadantime = intent.getStringExtra("xiadantime");
		fuwushichang = intent.getStringExtra("fuwushichang");//服务时长
		shouyezhifu = intent.getStringExtra("shouyezhifu");
		zhifuactivitycg = intent.getStringExtra("zhifuactivitycg");//支付成功
		saomiaozhifuactivitycg = intent.getStringExtra("saomiaozhifuactivitycg");//扫码支付成功
		htsaomiaozhifuactivitycg = intent.getStringExtra("htsaomiaozhifuactivitycg");//零钱包支付－－扫码支付成功
		zhifuactivitywxcg = intent.getStringExtra("zhifuactivitywxcg");
		saomiaozhifuactivitywxcg = intent.getStringExtra("saomiaozhifuactivitywxcg");//微信支付成功
		yuezhifufangshi = intent.getStringExtra("yuezhifufangshi");
		//扫一扫跳转
		smzf_dingdanhao = intent.getStringExtra("smzf_dingdanhao");
		smzf_type = intent.getStringExtra("smzf_type");
		smzf_jine = intent.getStringExtra("smzf_jine");
		
		btn_ckdd =(Button) findViewById(R.id.btn_ckdd);//查看订单
		back_home =(TextView) findViewById(R.id.back_home);//返回首页
		appoint_sussess_content_lin1=(TextView) findViewById(R.id.appoint_sussess_content_lin1);//支付类型
		// The payment type label falls back to smzf_type only when "type" is absent. If both are
		// absent, the layout's own text stays.
		if(type!=null){
			appoint_sussess_content_lin1.setText(type);
		}
		if(type==null&&smzf_type!=null){
			appoint_sussess_content_lin1.setText(smzf_type);
		}
		appoint_sussess_content_lin2=(TextView) findViewById(R.id.appoint_sussess_content_lin2);//钱
		// Falls back to smzf_jine when "jinr" is absent. Plain concatenation, so if both are missing "null元" is shown.
		appoint_sussess_content_lin2.setText((jinr!=null?jinr:smzf_jine)+"元");
		appoint_sussess_content_lin3=(TextView) findViewById(R.id.appoint_sussess_content_lin3);//订单号
		// Unlike the type label, this always calls setText, using smzf_dingdanhao whenever
		// "dingdanhao" is absent.
		if(dingdanhao!=null){
			appoint_sussess_content_lin3.setText(dingdanhao);
		}else{
			appoint_sussess_content_lin3.setText(smzf_dingdanhao);
		}
		appoint_sussess_content_lin5=(TextView) findViewById(R.id.appoint_sussess_content_lin5);//服务时长
		// Service duration and order time come only from ordinary payment extras, so a scan-to-pay
		// launch leaves the layout defaults.
		if(fuwushichang!=null){
			appoint_sussess_content_lin5.setText(fuwushichang);
		}
		appoint_sussess_content_lin4 =(TextView) findViewById(R.id.appoint_sussess_content_lin4);
		if(xiadantime!=null){
			appoint_sussess_content_lin4.setText(xiadantime);
		}
		back_home.setOnClickListener(this);
		btn_ckdd.setOnClickListener(this);
		
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	public void onClick(View v) {
		// The back arrow closes only this screen. The other two buttons also close the payment
		// screens that led here.
		switch(v.getId()){
		case R.id.back:
			this.finish();
			break;
		case R.id.btn_ckdd://查看订单
			// The order list is started before finishing, so it becomes the visible screen. The
			// static payment screen references are then finished if set.
			Intent intent1 = new Intent(ZhiFuSussess_Activity.this, 
					OrderActivity.class);
			startActivity(intent1);
			this.finish();
			
			//关闭ZhiFuActivity的实例
			if(ZhiFuActivity.zhifuactivity!=null){
				ZhiFuActivity.zhifuactivity.finish();
			}
			if(InsuranceOrderActivity.zhifuactivity!=null){
				InsuranceOrderActivity.zhifuactivity.finish();
			}
			break;
		case R.id.back_home://返回首页
			//关闭实例
			if(zhifuactivitycg!=null){
				this.finish();
				ZhiFuActivity.zhifuactivity.finish();
			}
			if(shouyezhifu!=null){
				this.finish();
				ZhiFuActivity.zhifuactivity.finish();
			}
			// Scan-pay, WeChat scan-pay and wallet scan-pay routes close only this screen and
			// leave the payment screens as they are.
			if(saomiaozhifuactivitycg!=null){
				this.finish();
			}
			if(zhifuactivitywxcg!=null){
				this.finish();
				// The WeChat payment may have begun on either payment screen.
				if(ZhiFuActivity.zhifuactivity!=null){
					ZhiFuActivity.zhifuactivity.finish();
				}
				if(InsuranceOrderActivity.zhifuactivity!=null){
					InsuranceOrderActivity.zhifuactivity.finish();
				}
			}
			if(saomiaozhifuactivitywxcg!=null){
				this.finish();
			}
			if(htsaomiaozhifuactivitycg!=null){
				this.finish();
			}
			if(yuezhifufangshi!=null){
				this.finish();
				ZhiFuActivity.zhifuactivity.finish();
			}
			break;
		}
	}
	@Override
	public void onStatus(int statusCode, String responseString) {
		
	}
	
}
