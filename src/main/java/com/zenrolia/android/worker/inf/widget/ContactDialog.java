package com.zenrolia.android.worker.inf.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zenrolia.android.worker.R;
import com.zenrolia.android.worker.func.main.PersonalInformationActivity;

/**
 * Asks the worker to complete her contact data: type 1 = own phone missing, type 2 = emergency
 * contact missing. "去完善" opens the personal page, where both numbers are edited and posted.
 */
public class ContactDialog extends Dialog implements View.OnClickListener {
	private Context context;
	private int type;

	public ContactDialog(Context context, int theme, int type) {
		super(context, theme);
		this.context = context;
		this.type = type;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_contact);
		((TextView) findViewById(R.id.contact_dialog_text)).setText(type == 1
				? R.string.contact_dialog_no_phone : R.string.contact_dialog_no_emergency);
		findViewById(R.id.contact_dialog_cancel).setOnClickListener(this);
		findViewById(R.id.contact_dialog_ok).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		dismiss();
		if (v.getId() == R.id.contact_dialog_ok) {
			context.startActivity(new Intent(context, PersonalInformationActivity.class));
		}
	}
}
