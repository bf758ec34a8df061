// Stand-in for the Baidu map SDK: route planning hands off to a map app that is not there, so it holds nothing.
package com.baidu.mapapi.utils.route;

import android.content.Context;

public class BaiduMapRoutePlan {

	public static void openBaiduMapTransitRoute(RouteParaOption option, Context context) {
	}

	public static void finish(Context context) {
	}
}
