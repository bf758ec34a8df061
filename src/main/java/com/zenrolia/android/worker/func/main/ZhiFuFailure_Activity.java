/*
 * Shows a payment-failure screen filled from the starting intent's extras and offers two ways out.
 * initui reads the extras into fields and copies the order number, type, start time, duration and
 * amount into their text views; where an extra is null, the view keeps its layout text. onClick
 * either closes this screen, or opens OrderActivity and also closes the payment screens held in
 * the static zhifuactivity fields of ZhiFuActivity and InsuranceOrderActivity.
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

public class ZhiFuFailure_Activity extends Activity implements View.OnClickListener,HttpResponseListener {

	private RelativeLayout all_tab_title_back_layout;
	private Session session;
	private TextView sb_ddbh;
	private TextView sb_type;
	private TextView sb_dingdankaishishijian;
	private TextView sb_fuwushichang;
	private TextView sb_dingdanjine;
	private TextView back_chakandingdian;
	private Button quilk_appoint_next_button;
	private String type;
	private String fuwushichang;
	private String xiadantime;
	private String dingdanhao;
	private String jinr;
	private String shouyezhifu;
	private String zhifuactivity;
	private String saomiaozhifuactivity;
	private String htsaomiaozhifuactivity;
	private String zhifuactivitywx;
	private String saomiaozhifuactivitywx;
	private String htsaomiaozhifuactivitywx;
	private String yuezhifufangshi;
	private String smzf_dingdanhao;
	private TextView title_text;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhifu_failure);
		PushAgent.getInstance(this).onAppStart();
		session = Baomu51Application.getInstance().getSession();
		initui();
	}

	private void initui() {
		findViewById(R.id.back).setOnClickListener(this);
		Intent intent = getIntent();
		dingdanhao = intent.getStringExtra("dingdanhao");
		type = intent.getStringExtra("type");
		jinr = intent.getStringExtra("jinr");
		xiadantime = intent.getStringExtra("xiadantime");
		fuwushichang = intent.getStringExtra("fuwushichang");
		smzf_dingdanhao = intent.getStringExtra("smzf_dingdanhao");
		shouyezhifu = intent.getStringExtra("shouyezhifu");
		zhifuactivity = intent.getStringExtra("zhifuactivity");
		saomiaozhifuactivity = intent.getStringExtra("saomiaozhifuactivity");
		htsaomiaozhifuactivity = intent.getStringExtra("htsaomiaozhifuactivity");
		zhifuactivitywx = intent.getStringExtra("zhifuactivitywx");
		saomiaozhifuactivitywx = intent.getStringExtra("saomiaozhifuactivitywx");
		htsaomiaozhifuactivitywx = intent.getStringExtra("htsaomiaozhifuactivitywx");
		yuezhifufangshi = intent.getStringExtra("yuezhifufangshi");
		quilk_appoint_next_button = (Button) findViewById(R.id.quilk_appoint_next_button);
		back_chakandingdian = (TextView) findViewById(R.id.back_chakandingdian);
		sb_ddbh = (TextView) findViewById(R.id.sb_ddbh);
		if (dingdanhao != null) {
			sb_ddbh.setText(dingdanhao);
		}
		//扫描支付
		if (smzf_dingdanhao != null) {
			// Set after dingdanhao, so when both extras are present the scan-payment number is the
			// one shown.
			sb_ddbh.setText(smzf_dingdanhao);
		}
		sb_type = (TextView) findViewById(R.id.sb_type);
		if (type != null) {
			sb_type.setText(type);
		}
		sb_dingdankaishishijian = (TextView) findViewById(R.id.sb_dingdankaishishijian);
		if (xiadantime != null) {
			sb_dingdankaishishijian.setText(xiadantime);
		}
		sb_fuwushichang = (TextView) findViewById(R.id.sb_fuwushichang);
		if (fuwushichang != null) {
			sb_fuwushichang.setText(fuwushichang);
		}
		sb_dingdanjine = (TextView) findViewById(R.id.sb_dingdanjine);
		if (jinr != null) {
			sb_dingdanjine.setText(jinr);
		}
		back_chakandingdian.setOnClickListener(this);
		quilk_appoint_next_button.setOnClickListener(this);
	}

	
	@Override
	public void onResume() {
		super.onResume();
		// Session timing, paired with onPause.
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	public void onStatus(int statusCode, String body) {

	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			// The back view and the next button both just close this screen and return to whatever
			// lies beneath it.
			finish();
			break;
		case R.id.quilk_appoint_next_button:
			finish();
			break;
		case R.id.back_chakandingdian:
			// Opens the order list, then closes this screen and any open payment screens, so back
			// from the order list skips them.
			startActivity(new Intent(ZhiFuFailure_Activity.this, OrderActivity.class));
			finish();
			// Each static reference is checked for null because that payment screen may never have
			// been opened.
			if (ZhiFuActivity.zhifuactivity!=null) {
				ZhiFuActivity.zhifuactivity.finish();
			}
			if (InsuranceOrderActivity.zhifuactivity!=null) {
				InsuranceOrderActivity.zhifuactivity.finish();
			}
			break;
		}

	}

}
