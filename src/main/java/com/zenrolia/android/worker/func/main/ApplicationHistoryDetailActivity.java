/*
 * Shows one application record, received as a JSON string in the "ah" intent extra, by parsing it
 * into a map and writing each field into its own text view. A missing or null key is replaced by a
 * placeholder text, and the institution name also becomes the screen title.
 */
package com.zenrolia.android.worker.func.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.zenrolia.android.worker.R;
import com.zenrolia.android.worker.inf.util.SingletonHolder;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.text.DecimalFormat;
import java.util.Map;

// 报名记录具体内容
public class ApplicationHistoryDetailActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "ApplicationHistoryDetailActivity";
	
	private TextView ahd_training_institution,ahd_class,ahd_training_time,ahd_waiter,ahd_training_fee,ahd_payee,ahd_tel,title;
	private Map<String, Object> employer;
	private String employerJson;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature is requested before setContentView, which the window requires.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_application_history_detail);
		PushAgent.getInstance(this).onAppStart(); 
		initUI();
	}

	@SuppressWarnings("unchecked")
	private void initUI() {
		this.findViewById(R.id.back).setOnClickListener(this);
		title =(TextView) this.findViewById(R.id.title);
		ahd_training_institution =(TextView) this.findViewById(R.id.ahd_training_institution);
		ahd_class =(TextView) this.findViewById(R.id.ahd_class);
		ahd_training_time =(TextView) this.findViewById(R.id.ahd_training_time);
		ahd_waiter =(TextView) this.findViewById(R.id.ahd_waiter);
		ahd_training_fee =(TextView) this.findViewById(R.id.ahd_training_fee);
		ahd_payee =(TextView) this.findViewById(R.id.ahd_payee);
		ahd_tel =(TextView) this.findViewById(R.id.ahd_tel);
		// A missing extra becomes an empty string, so the branch below is always entered and any
		// parse failure lands in the catch.
		employerJson = getIntent().getStringExtra("ah") == null ? "" :getIntent().getStringExtra("ah");
		if (employerJson != null) {
			try{
				// The keys read below must hold strings, except PEIXUNFEI and SHOUJIHAO, which
				// must be numbers; a value of another type throws a ClassCastException that the
				// catch below handles.
				employer = (Map<String, Object>) SingletonHolder.OBJECT_MAPPER
						.readValue(employerJson, Map.class); 	//"ah"  报名记录项目   直接拿到详细内容
				String institution;
				if(employer.get("JIGOUMINGCHENG") == null) {
					institution = "暂无培训机构名称"; 
				} else {
					institution = (String) employer.get("JIGOUMINGCHENG"); 
				}
				ahd_training_institution.setText(institution);
				title.setText(institution);
				
				String grades;
				if(employer.get("BANJIMINGCHENG") == null) {
					grades = "暂无培训班级名称"; 
				} else {
					grades = (String) employer.get("BANJIMINGCHENG");
				}
				ahd_class.setText(grades);
				
				String time;
				if(employer.get("PEIXUNSHIJIAN") == null) {
					time = "暂无培训时间"; 
				} else {
					time = (String) employer.get("PEIXUNSHIJIAN");
				}
				ahd_training_time.setText(time);
			
				// PEIXUNFEI must parse as a number. Any other type throws here and stops filling
				// the later fields.
				Number cost = (Number) employer.get("PEIXUNFEI");
				
				String costs;
				if(cost == null) {
					costs = "暂无培训费用信息"; 
				} else {
					// DecimalFormat "0" prints no fraction digits and rounds half-even, so 1500.0
					// shows as "1500" and 1499.6 also as "1500". The 元 suffix is appended even to
					// the placeholder text.
					DecimalFormat  df  =  new  DecimalFormat("0");
					costs = df.format(cost);
				} 
				ahd_training_fee.setText(costs+"元");
				
				String payee;
				if(employer.get("SHOUKUANREN") == null) {
					payee = "暂无收款人信息"; 
				} else {
					payee = (String) employer.get("SHOUKUANREN"); 
				}
				ahd_payee.setText(payee);
			
				String waiter;
				if(employer.get("XINGMING") == null) {
					waiter = "暂无服务员名称"; 
				} else {
					waiter = (String) employer.get("XINGMING"); 
				}
				ahd_waiter.setText(waiter);
				
				// The phone number is formatted the same way, so a large whole number shows in
				// full digits with no grouping or exponent.
				Number tel = (Number) employer.get("SHOUJIHAO");
					String s;
					if(tel == null) {
						s = "暂无手机号"; 
					} else {
						DecimalFormat df = new DecimalFormat("0");
						s = df.format(tel); 
					}
					ahd_tel.setText(s);
			}catch (Exception e){
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ApplicationHistoryDetailActivity");
		MobclickAgent.onResume(this); 
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ApplicationHistoryDetailActivity");
		MobclickAgent.onPause(this);
	}
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		default:
			break;
		}
		
	}
}
