/*
 * A dialog confirming a successful submission, whose OK button closes both the dialog and the
 * screen that opened it.
 */
package com.zenrolia.android.worker.inf.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.zenrolia.android.worker.R;

/**
 * 提交成功
 */
public class UploadDoneDialog extends Dialog {

	private Context context;
	private Button Ok;

	public UploadDoneDialog(Context context) {
		super(context);
		this.context = context;
	}

	public UploadDoneDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.upload_dialog);
		Ok = (Button) findViewById(R.id.btOK);
		Ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UploadDoneDialog.this.dismiss();
				// The dialog must be built with an Activity as its context, or this cast throws
				// when OK is pressed. The dialog is dismissed first so it is not left attached to
				// a finishing window.
				Activity activity = (Activity) context;
				activity.finish();
			}
		});
	}
}
