package com.zenrolia.android.worker.inf.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Grid of checkable cells, as tall as all its rows; the adapter keeps the checked state.
 */
public class CheckGridView extends MyGridView {

	public CheckGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
