/*
 * Button that carries one QueryCondition.Item and an optional selection callback; both are set
 * from outside through setters after construction.
 */
package com.zenrolia.android.worker.inf.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.zenrolia.android.worker.inf.data.QueryCondition;

public class QueryConditionItemButton extends Button {
	SelectedCallBack callback;

	/**
	 * Implementations receive a text string through update; this class itself only stores the
	 * callback.
	 */
	public interface SelectedCallBack {

		void update(String text);
	}

	private QueryCondition.Item item;

	public QueryConditionItemButton(Context context) {
		super(context);
	}

	public QueryConditionItemButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public QueryConditionItemButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public QueryCondition.Item getItem() {
		return item;
	}

	public void setItem(QueryCondition.Item item) {
		this.item = item;
	}

	public void setCallback(SelectedCallBack callback) {
		this.callback = callback;
	}
}
