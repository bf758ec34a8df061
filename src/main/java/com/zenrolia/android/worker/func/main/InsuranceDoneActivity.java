/*
 * Confirmation screen with two actions. Back closes it; done registers it with the application
 * object through addActivity and then calls that object's exit. Both clicks record an analytics
 * event first, and onResume and onPause bracket the page for analytics timing.
 */
package com.zenrolia.android.worker.func.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.zenrolia.android.worker.R;
import com.zenrolia.android.worker.inf.app.Baomu51Application;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

public class InsuranceDoneActivity extends Activity implements
		View.OnClickListener {
	private static final String TAG = "InsuranceDoneActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is set, so this comes ahead of
		// setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_insurance_done);
		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.onAppStart();
		aboutusCommand();
		
	}

	 
	private void aboutusCommand() {
		findViewById(R.id.aboutus_back).setOnClickListener(this);
		findViewById(R.id.done).setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.aboutus_back:
			MobclickAgent.onEvent(this, "InsuranceDoneActivity1");
			this.finish();
			break;
			
		case R.id.done:
			MobclickAgent.onEvent(this, "InsuranceDoneActivity2");	
			intentDone();
			break;
		}
	}

	/**
	 * The activity is added through addActivity before exit is called, so exit runs with it
	 * registered.
	 */
	private void intentDone() {
		Baomu51Application.getInstance().addActivity(this);
		Baomu51Application.getInstance().exit();
		
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("InsuranceDoneActivity");
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("InsuranceDoneActivity");
		MobclickAgent.onPause(this); 
	}
	
}
