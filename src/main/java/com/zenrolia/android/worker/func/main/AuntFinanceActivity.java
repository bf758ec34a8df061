/*
 * Hosts MoreFragment inside R.id.container and adds a back control that closes the activity.
 */
package com.zenrolia.android.worker.func.main;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.zenrolia.android.worker.R;
import com.zenrolia.android.worker.func.main.fragments.MoreFragment;
import com.zenrolia.android.worker.inf.conn.HttpResponseListener;
import com.umeng.message.PushAgent;

public class AuntFinanceActivity extends FragmentActivity implements
		HttpResponseListener, View.OnClickListener{

	private Button btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_aunt_finance);
		PushAgent.getInstance(this).onAppStart(); 
		// commitAllowingStateLoss lets the commit proceed even if state has already been saved, at
		// the cost of the transaction not being restored.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.container, new MoreFragment()).commitAllowingStateLoss();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The back views are looked up here, after super.onStart() has started the fragment
		// committed in onCreate. Because onStart runs on every return to the screen, the button is
		// shown and the listener set each time.
		btn=(Button) this.findViewById(R.id.back_img);
		btn.setVisibility(View.VISIBLE);
		
		this.findViewById(R.id.back).setOnClickListener(this);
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
		default:
			break;
		}
	}
}
