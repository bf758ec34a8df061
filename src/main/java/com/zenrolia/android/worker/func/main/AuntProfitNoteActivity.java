/*
 * Shows a fixed explanatory screen opened from the income list; its only behavior is closing
 * itself when its back view is tapped.
 */
package com.zenrolia.android.worker.func.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;

import com.zenrolia.android.worker.R;
import com.umeng.message.PushAgent;

public class AuntProfitNoteActivity extends Activity implements
		OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_aunt_profit_note);

		
		PushAgent.getInstance(this).onAppStart();
		inintView();
	}

	// 初始化

	private void inintView() {
		// Without this listener the back view would do nothing.
		findViewById(R.id.aunt_profit_note_back).setOnClickListener(
				AuntProfitNoteActivity.this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.aunt_profit_note_back:
			finish();
			break;

		default:
			break;

		}

	}

}
