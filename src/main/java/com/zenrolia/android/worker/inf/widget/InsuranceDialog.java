/*
 * Two-button dialog that keeps the caller's Context so the buy button can start
 * PurchaseInsuranceActivity with it; both the cancel button and the buy button dismiss the dialog
 * first.
 */
package com.zenrolia.android.worker.inf.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zenrolia.android.worker.R;
import com.zenrolia.android.worker.func.main.PurchaseInsuranceActivity;

/**
 * Tells a worker without insurance so; "立即购买" opens the insurance products.
 */
public class InsuranceDialog extends Dialog implements View.OnClickListener {
	private Context context;

	public InsuranceDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_insurance);
		findViewById(R.id.insurance_dialog_cancel).setOnClickListener(this);
		findViewById(R.id.insurance_dialog_buy).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		dismiss();
		if (v.getId() == R.id.insurance_dialog_buy) {
			// Starts the activity from the context the dialog was built with, without adding
			// FLAG_ACTIVITY_NEW_TASK.
			context.startActivity(new Intent(context, PurchaseInsuranceActivity.class));
		}
	}
}
