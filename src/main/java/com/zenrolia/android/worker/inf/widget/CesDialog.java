/*
 * Dialog that only inflates its layout in onCreate and sets no listeners, so closing it is left to
 * the caller or the dialog's default cancel handling.
 */
package com.zenrolia.android.worker.inf.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.zenrolia.android.worker.R;

/**
 * 评价提交成功 notice; the caller closes it.
 */
public class CesDialog extends Dialog {

	public CesDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_ces);
	}
}
