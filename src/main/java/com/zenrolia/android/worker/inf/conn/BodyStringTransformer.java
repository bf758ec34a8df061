/*
 * Converts a raw response body string into a value of type T.
 */
package com.zenrolia.android.worker.inf.conn;

public interface BodyStringTransformer<T> {

	public T transform(String bodyString);

}
