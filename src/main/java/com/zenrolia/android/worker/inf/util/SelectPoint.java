/*
 * Single callback that receives the index of the screen now shown.
 */
package com.zenrolia.android.worker.inf.util;

public interface SelectPoint {
	
	public void changeSelectedPoint(int currentScreenIndex);
}
