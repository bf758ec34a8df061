/*
 * Activity shown after a successful sign-in: it inflates a fixed layout with no data bound to it,
 * and the first touch anywhere closes it.
 */
package com.zenrolia.android.worker.inf.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.TextView;

import com.zenrolia.android.worker.R;

public class SignInDialog extends Activity{

	
	private Context context;
	private TextView qdjf_dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qiandaosucceed);
		
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The activity finishes on any touch event, whether down, move or up, before the event is
		// passed on.
		finish();
		return super.onTouchEvent(event);
	}
}
