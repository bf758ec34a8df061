package com.zenrolia.android.worker.inf.widget;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.Button;

/**
 * Verification-code button countdown: disabled and showing the seconds left while counting, then
 * enabled again with its own word.
 */
public class MyCount extends CountDownTimer {
	private final Button button;
	private final CharSequence word;

	public MyCount(long millisInFuture, long countDownInterval, Button button, Context context) {
		super(millisInFuture, countDownInterval);
		this.button = button;
		this.word = button.getText();
	}

	@Override
	public void onTick(long millisUntilFinished) {
		button.setEnabled(false);
		button.setText(millisUntilFinished / 1000 + "秒");
	}

	@Override
	public void onFinish() {
		button.setEnabled(true);
		button.setText(word);
	}
}
