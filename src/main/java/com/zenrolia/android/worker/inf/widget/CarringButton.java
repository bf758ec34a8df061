/*
 * Generic Button holding one value of type T that the view itself never reads; all three
 * constructors pass straight through to Button, and data starts as null.
 */
package com.zenrolia.android.worker.inf.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A Button that carries a data item for its owner.
 */
public class CarringButton<T> extends Button {

	private T data;

	public CarringButton(Context context) {
		super(context);
	}

	public CarringButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CarringButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}
}
