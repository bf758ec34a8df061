/*
 * Throws a RuntimeException carrying errorInfo when obj is null; otherwise returns silently.
 */
package com.zenrolia.android.worker.inf.util;

public class Assert {
	public static void assertNotNull(Object obj, String errorInfo){
		if( obj == null ){
			throw new RuntimeException(errorInfo) ;
		}
	}
}
