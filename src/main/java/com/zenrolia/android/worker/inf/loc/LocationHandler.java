/*
 * Receives a located point, or a notice that locating failed.
 */
package com.zenrolia.android.worker.inf.loc;

public interface LocationHandler {

	void afterLocated(LocationPoint location);
	
	void locatingError();
}
