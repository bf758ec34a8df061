/*
 * A shared Jackson ObjectMapper and a reassignable default city, initially null.
 */
package com.zenrolia.android.worker.inf.util;

import org.codehaus.jackson.map.ObjectMapper;

public final class SingletonHolder {

	public static ObjectMapper OBJECT_MAPPER = new ObjectMapper();

	public static String DEFAULT_CITY = null;

}
