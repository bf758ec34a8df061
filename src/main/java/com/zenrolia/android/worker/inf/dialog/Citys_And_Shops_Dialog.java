package com.zenrolia.android.worker.inf.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.zenrolia.android.worker.R;

/**
 * Picker dialog holding the list R.id.citys_and_shops_listview; callers fill it and handle the
 * item click after show().
 */
public class Citys_And_Shops_Dialog extends Dialog {

	public Citys_And_Shops_Dialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_citys_and_shops);
	}
}
