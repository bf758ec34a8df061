/*
 * Edits one of two contact phone numbers held by the application object. The "flag" extra picks
 * which: 1 saves through setContactPhoneNum1, 2 through setContactPhoneNum2, and any other value
 * makes save only log an analytics event. Save checks the input with ApiUtil.checkMobilePhoneNO: a
 * valid number is stored and the screen closes, while empty or invalid input shows an inline error
 * through toastError.
 */
package com.zenrolia.android.worker.func.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.zenrolia.android.worker.R;
import com.zenrolia.android.worker.inf.app.Baomu51Application;
import com.zenrolia.android.worker.inf.conn.ApiUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

public class EditContactActivity extends Activity implements OnClickListener {
	private static final String TAG = "EditContactActivity";
	/**
	 * Inline error text; toastError shows it and hideError hides it.
	 */
	private TextView toast_error;

	/**
	 * Read once from the intent; it defaults to 0 when the extra is absent.
	 */
	private int flag;
	private EditText edit_contact;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must come before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_contact);
		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.onAppStart();
		aboutusCommand();
	}

	private void aboutusCommand() {
		findViewById(R.id.aboutus_back).setOnClickListener(this);
		findViewById(R.id.save).setOnClickListener(this);
		toast_error = (TextView) findViewById(R.id.toast_error);
		edit_contact = (EditText) findViewById(R.id.edit_contact);
		flag = getIntent().getIntExtra("flag", 0);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.aboutus_back:
			MobclickAgent.onEvent(this, "EditContactActivity1");
			finish();
			break;
		case R.id.save:
			MobclickAgent.onEvent(this, "EditContactActivity2");
			if (flag == 1) {
				// Empty input is checked first, so it gets its own message instead of the format
				// error.
				if (edit_contact.getText().length() > 0) {
					if (ApiUtil.checkMobilePhoneNO(edit_contact.getText()
							+ "")) {
						// The number is stored on the application object; no result is sent back
						// to the calling activity.
						Baomu51Application.getInstance().setContactPhoneNum1(edit_contact.getText()
								+ "");
						finish();
					} else {
						toastError("手机号码格式不正确");
					}
				} else {
					toastError("请输入手机号码");
				}

			} else if (flag == 2) {
				if (edit_contact.getText().length() > 0) {
					if (ApiUtil.checkMobilePhoneNO(edit_contact.getText()
							+ "")) {
						Baomu51Application.getInstance().setContactPhoneNum2(edit_contact.getText()
								+ "");
						finish();
					} else {
						toastError("手机号码格式不正确");
					}
				} else {
					toastError("请输入手机号码");
				}

			}
			break;

		default:
			break;
		}
	}

	/**
	 * A single shared instance, so removeCallbacks in toastError can find and cancel an earlier
	 * hide that is still pending.
	 */
	private final Runnable hideError = new Runnable() {
		@Override
		public void run() {
			toast_error.setVisibility(View.GONE);
		}
	};

	/**
	 * Shows the message for 2000 ms. Each call restarts the hide timer.
	 */
	public void toastError(String title) {

		toast_error.setText(title);
		toast_error.setVisibility(View.VISIBLE);
		toast_error.removeCallbacks(hideError);
		toast_error.postDelayed(hideError, 2000);
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("EditContactActivity"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("EditContactActivity");
		MobclickAgent.onPause(this);
	}

}
