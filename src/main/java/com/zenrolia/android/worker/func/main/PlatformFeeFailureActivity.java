/*
 * Shows a payment-failure summary built from Intent extras and offers three ways out. Two buttons
 * only close the screen. The third opens OrderActivity and also closes the payment screens held in
 * the static zhifuactivity fields of ZhiFuActivity and InsuranceOrderActivity. All data comes from
 * the launching Intent, and onStatus is empty, so no network reply is handled here.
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

public class PlatformFeeFailureActivity extends Activity implements View.OnClickListener, HttpResponseListener {
	private RelativeLayout all_tab_title_back_layout;
	private TextView title_text;
	private TextView back_chakandingdian;
	private Button quilk_appoint_next_button;
	private Session session;
	private TextView sb_ddbh;
	private TextView sb_type;
	private TextView sb_dingdankaishishijian;
	private TextView sb_fuwushichang;
	private TextView sb_dingdanjine;
	private String dingdanhao;
	private String type;
	private String jinr;
	private String xiadantime;
	private String fuwushichang;
	private String smzf_dingdanhao;
	private String shouyezhifu;
	private String zhifuactivity;
	private String saomiaozhifuactivity;
	private String htsaomiaozhifuactivity;
	private String zhifuactivitywx;
	private String saomiaozhifuactivitywx;
	private String htsaomiaozhifuactivitywx;
	private String yuezhifufangshi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_platform_fee_failure);
		PushAgent.getInstance(this).onAppStart();
		session = Baomu51Application.getInstance().getSession();
		
		initui();
	}

	/**
	 * Reads the extras first, then fills the text views; a view whose extra is absent keeps its
	 * text from the layout.
	 */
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
		// When both order numbers are present, smzf_dingdanhao is shown because it is written
		// second.
		if (dingdanhao != null) {
			sb_ddbh.setText(dingdanhao);
		}
		if (smzf_dingdanhao != null) {
			sb_ddbh.setText(smzf_dingdanhao);
		}
		sb_type = (TextView) findViewById(R.id.sb_type);
		if (type != null) {
			sb_type.setText(type);
			
		}
		sb_dingdankaishishijian = (TextView) findViewById(R.id.sb_dingdankaishishijian);
		// Start time, duration and amount are shown exactly as passed, with no formatting.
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


	 /**
	  * Analytics session timing starts here and ends in onPause, so the two calls must stay
	  * paired.
	  */
	 public void onResume() {
		    super.onResume();
		    MobclickAgent.onResume(this);          //统计时长
		
		}
	 public void onPause() {
		    super.onPause();
		    MobclickAgent.onPause(this);
		}
	
	
	@Override
	public void onStatus(int statusCode, String body) {
		
	}

	/**
	 * back and quilk_appoint_next_button only finish this screen; back_chakandingdian also opens
	 * the order list.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			
			break;
		case R.id.quilk_appoint_next_button:
			finish();
			break;
		case R.id.back_chakandingdian:
			startActivity(new Intent(this,OrderActivity.class));
			finish();
			// Each static reference is checked for null because that payment screen may not be
			// open; finishing it keeps Back from returning to a payment page behind the order
			// list.
			if (ZhiFuActivity.zhifuactivity != null) {
				ZhiFuActivity.zhifuactivity.finish();
			}
			if (InsuranceOrderActivity.zhifuactivity != null) {
				InsuranceOrderActivity.zhifuactivity.finish();
			}
			
			break;
			

		default:
			break;
		}
		
	}

}
