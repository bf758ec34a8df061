/*
 * Shows a payment-success summary from the launching Intent's id, type and money extras. It offers
 * follow-up actions: view orders, share for a gift, close, or leave through the application's
 * exit(). initui adds the activity to the application's activity list, and back_home adds it again
 * just before calling exit(). Each click logs its own analytics event before acting.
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

public class PlatformFeeSussess_Activity extends Activity implements View.OnClickListener, HttpResponseListener {
	private static final String TAG = "PlatformFeeSussess_Activity";
	private RelativeLayout all_tab_title_back_layout;
	private TextView title_text;
	private TextView back_home;
	private Button btn_ckdd;
	private Session session;
	private TextView appoint_sussess_content_lin1;
	private TextView appoint_sussess_content_lin2;
	private TextView appoint_sussess_content_lin3;
	private TextView appoint_sussess_content_lin4;
	private TextView appoint_sussess_content_lin5;
	private  String dingdanhao;
	private  String type;
	private  String jinr;
	private  String xiadantime;
	private  String fuwushichang;
	private String yuezhifufangshi;
	private String smzf_dingdanhao;
	private String smzf_type;
	private String smzf_jine;
	private String sjzfjine;
	private String shouyezhifu;
	private String zhifuactivitycg;
	private String saomiaozhifuactivitycg;
	private String htsaomiaozhifuactivitycg;
	private String zhifuactivitywxcg;
	private String saomiaozhifuactivitywxcg;
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_platform_fee_sussess);
		PushAgent.getInstance(this).onAppStart();
		session = Baomu51Application.getInstance().getSession();
		
		initui();
	}

	private void initui() {
		Baomu51Application.getInstance().addActivity(this);
		findViewById(R.id.share_gift).setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
		Intent intent = getIntent();
		 dingdanhao = intent.getStringExtra("id");
		 type = intent.getStringExtra("type");
		 jinr = intent.getStringExtra("money");

		 btn_ckdd = (Button) findViewById(R.id.btn_ckdd);
		 back_home = (TextView) findViewById(R.id.back_home);
		 // A launch with flag equal to insurance only changes the back_home label; the click still
		 // goes through exit().
		 if ("insurance".equals(intent.getStringExtra("flag"))) {
			 back_home.setText("返回个人中心");
		 }
		 
		 appoint_sussess_content_lin1 = (TextView) findViewById(R.id.appoint_sussess_content_lin1);
		if (type != null) {
			appoint_sussess_content_lin1.setText(type);
			
		}
		if(type ==null){
			if (smzf_type != null) {
				appoint_sussess_content_lin1.setText(smzf_type);
				
			}
		}
		appoint_sussess_content_lin2 = (TextView) findViewById(R.id.appoint_sussess_content_lin2);

		// String concatenation turns a missing money extra into the text null in front of the
		// unit.
		appoint_sussess_content_lin2.setText(jinr +"元");
		
		appoint_sussess_content_lin3 = (TextView) findViewById(R.id.appoint_sussess_content_lin3);
		
		// The id extra is shown as the order number; smzf_dingdanhao is used only when id is
		// absent.
		if (dingdanhao != null) {
			appoint_sussess_content_lin3.setText(dingdanhao);
		}else {
			appoint_sussess_content_lin3.setText(smzf_dingdanhao);
		}
		
		appoint_sussess_content_lin5 = (TextView) findViewById(R.id.appoint_sussess_content_lin5);
		if (fuwushichang != null) {
			appoint_sussess_content_lin5.setText(fuwushichang);
		}
		appoint_sussess_content_lin4 = (TextView) findViewById(R.id.appoint_sussess_content_lin4);
		if (xiadantime != null) {
			appoint_sussess_content_lin4.setText(xiadantime);
		}
		back_home.setOnClickListener(this);
		btn_ckdd.setOnClickListener(this);
	}
	
	

	 /**
	  * Analytics session timing starts here and ends in onPause.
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

	@Override
	public void onClick(View v) {
		// Each branch logs a distinct event id before acting, so analytics can tell the four
		// actions apart.
		switch (v.getId()) {
		case R.id.back:
			MobclickAgent.onEvent(this, "PlatformFeeSussess_Activity1");
			 finish();
			
			break;
		case R.id.share_gift:
			MobclickAgent.onEvent(this, "PlatformFeeSussess_Activity4");
			// The share screen opens on top without finishing this one, so Back from it returns
			// here.
			intentSG();
			break;
		case R.id.btn_ckdd:
			MobclickAgent.onEvent(this, "PlatformFeeSussess_Activity2");
			// Opens the order list and closes this screen, so Back does not return to the success
			// page.
			Intent it = new Intent(this, OrderActivity.class);
			startActivity(it);
			finish();
			finish();
			break;
		case R.id.back_home:
			MobclickAgent.onEvent(this, "PlatformFeeSussess_Activity3");
			// Adds this screen to the application's activity list again right before exit(), so
			// the list holds it when exit() runs.
			Baomu51Application.getInstance().addActivity(this);
			Baomu51Application.getInstance().exit();
			break;

		default:
			break;
		}
	}
	private void intentSG(){//分享有礼
		Intent intent = new Intent(this, ShareGiftActivity.class);
		startActivity(intent);
	}

}
