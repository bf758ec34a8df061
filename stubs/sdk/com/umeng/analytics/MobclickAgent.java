// Stand-in for the Umeng analytics SDK: keeps the events and the page it is told about, sends nothing.
package com.umeng.analytics;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MobclickAgent {

	private static final List<String> events = new CopyOnWriteArrayList<String>();
	private static volatile String page;

	public static void onEvent(Context context, String eventId) {
		events.add(eventId);
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onPageStart(String pageName) {
		page = pageName;
	}

	public static void onPageEnd(String pageName) {
		if (pageName != null && pageName.equals(page)) {
			page = null;
		}
	}
}
