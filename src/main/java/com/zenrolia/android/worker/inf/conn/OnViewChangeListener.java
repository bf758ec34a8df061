/*
 * Single-method callback that takes one int argument named view.
 */
package com.zenrolia.android.worker.inf.conn;

public interface OnViewChangeListener {
	
	public void OnViewChange(int view);

}
