/*
 * A dialog telling the user the app is already at the latest version, showing that version name in
 * its text view. Whatever name the constructor received is overwritten in onCreate by the name
 * held by the application object.
 */
package com.zenrolia.android.worker.inf.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.zenrolia.android.worker.R;
import com.zenrolia.android.worker.inf.app.Baomu51Application;

/**
 * 当前为最新者
 */
public class UpdateDialog extends Dialog {
	private String versionName = "2.7.1";
	private Context context;
	private TextView update_dialog;
	private Button Ok;
	public UpdateDialog(Context context) {
		super(context);
		this.context = context;
	}

	public UpdateDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	public UpdateDialog(Context context, int theme, String versionName) {
		super(context, theme);
		this.context = context;
		this.versionName = versionName;
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_dialog);
		// This replaces both the default value and any name passed to the three-argument
		// constructor, so the shown version always comes from the application.
		versionName = Baomu51Application.getInstance().getVersionName();
		update_dialog = (TextView) findViewById(R.id.update_dialog);
		update_dialog.setText("已是最新版本" + versionName);
	}

}
