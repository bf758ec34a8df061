/*
 * Starts location updates delivered to a handler, and stops them.
 */
package com.zenrolia.android.worker.inf.loc;

public interface LocatingRequestor {

	public void requestLocation(LocationHandler locationHandler);
	
	public void cancelLocating();
}
