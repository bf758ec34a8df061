package com.zenrolia.android.worker.func.main.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * Spinner adapter showing the strings in the given row layout (closed view and drop-down rows).
 */
public class MySpinnerAdapter extends ArrayAdapter<String> {

	public MySpinnerAdapter(Context context, int resource, int textViewResourceId, String[] objects) {
		super(context, resource, textViewResourceId, objects);
	}
}
