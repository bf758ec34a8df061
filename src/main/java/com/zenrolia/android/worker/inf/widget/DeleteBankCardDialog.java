/*
 * Confirmation dialog with the fixed CustomDialog style that answers only through the caller's
 * Handler: both buttons close it, and only the confirm button posts empty message 3, which the
 * Handler's owner must handle.
 */
package com.zenrolia.android.worker.inf.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.zenrolia.android.worker.R;

/**
 * Asks to confirm unbinding the bank card; "确定" sends message 3 to the handler.
 */
public class DeleteBankCardDialog extends Dialog implements View.OnClickListener {
	private Handler handler;

	public DeleteBankCardDialog(Context context, Handler handler) {
		super(context, R.style.CustomDialog);
		this.handler = handler;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_delete_bank_card);
		findViewById(R.id.delete_bank_card_cancel).setOnClickListener(this);
		findViewById(R.id.delete_bank_card_ok).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Dismissing before the id check closes the dialog whichever button was tapped.
		dismiss();
		if (v.getId() == R.id.delete_bank_card_ok) {
			handler.sendEmptyMessage(3);
		}
	}
}
