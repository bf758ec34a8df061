/*
 * Receives each response's HTTP status code and body text, which may be null.
 */
package com.zenrolia.android.worker.inf.conn;

public interface HttpResponseListener {

	public void onStatus(int statusCode,String bodyString);
	
}
