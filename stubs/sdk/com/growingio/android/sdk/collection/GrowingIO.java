// Stand-in for the GrowingIO analytics SDK: keeps the project id and URL scheme it is given, sends nothing.
package com.growingio.android.sdk.collection;

import android.content.Context;

public class GrowingIO {

	private static String projectId;
	private static String scheme;

	public static void startTracing(Context context, String projectId) {
		GrowingIO.projectId = projectId;
	}

	public static void setScheme(String scheme) {
		GrowingIO.scheme = scheme;
	}
}
