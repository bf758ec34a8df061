/*
 * Shows a salary passed in the "gongzi" extra, reduced to its digits and followed by "元/月", and
 * offers three buttons that close the screen. The back-home button also closes the calculator
 * screen behind it through CalculatorActivity's static reference.
 */
package com.zenrolia.android.worker.func.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenrolia.android.worker.R;
import com.zenrolia.android.worker.inf.conn.HttpResponseListener;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

/**
 * Implements HttpResponseListener with an empty onStatus; this screen makes no request.
 */
public class CalculatorDoneActivity extends Activity implements View.OnClickListener ,HttpResponseListener{

	private Button back;
	private Button btn_bmjs_result_next;
	private String gongzi;
	private TextView tv_showgongzi;
	private TextView btn_gzjs_result_back_home;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_calculator_done);
		PushAgent.getInstance(this).onAppStart();
		initui();
	}

	private void initui() {
		// Trimmed, then each character outside '0'–'9' is dropped: " 4,500元 " becomes "4500". A
		// missing or empty extra leaves strgongzi empty, so only "元/月" is shown.
		gongzi = getIntent().getStringExtra("gongzi");
		if (gongzi != null) {
			gongzi = gongzi.trim();
		}
		String strgongzi="";
		// 只保留工资字符串中的数字
		if(gongzi != null && !"".equals(gongzi)){
			for(int i = 0; i< gongzi.length(); i++){
				if(gongzi.charAt(i)>='0' && gongzi.charAt(i)<='9'){
					strgongzi = strgongzi + gongzi.charAt(i);
				}
			}
		}

		back = (Button) findViewById(R.id.back);
		back.setOnClickListener(this);
		
		tv_showgongzi = (TextView) findViewById(R.id.tv_showgongzi);
		tv_showgongzi.setText(strgongzi + "元/月");
		
		btn_bmjs_result_next = (Button) findViewById(R.id.btn_bmjs_result_next);
		btn_bmjs_result_next.setOnClickListener(this);
		btn_gzjs_result_back_home = (TextView) findViewById(R.id.btn_gzjs_result_back_home);
		btn_gzjs_result_back_home.setOnClickListener(this);

	}
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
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
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		// The next button just closes this screen, the same as back.
		case R.id.btn_bmjs_result_next:
			finish();
			break;
		case R.id.btn_gzjs_result_back_home:
			finish();
			// Also closes the calculator screen through its static reference, which is cleared
			// when that screen is destroyed. The user then lands behind both screens.
			if (CalculatorActivity.calculator != null) {
				CalculatorActivity.calculator.finish();
			}
			break;

		default:
			break;
		}
	}

}
