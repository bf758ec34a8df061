/*
 * Activity that shows a sign-in failure text taken from the launching Intent's "message" extra,
 * and closes on the first touch anywhere.
 */
package com.zenrolia.android.worker.inf.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.TextView;

import com.zenrolia.android.worker.R;

public class SignInFailureDialog extends Activity{
	
	private Context context;
	private TextView tv_failuredmessage;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.singinfailuredialog);
		tv_failuredmessage=(TextView)findViewById(R.id.tv_failuredmessage);
		// If the caller leaves out the extra, getStringExtra returns null and the text view is
		// left empty.
		String message = getIntent().getStringExtra("message");
		tv_failuredmessage.setText(message);
			
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return super.onTouchEvent(event);
	}
}
