/*
 * Reports whether the mobile or Wi-Fi network is connected, using ConnectivityManager.
 */
package com.zenrolia.android.worker.inf.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class IsConnectNetWork {
	
	public static boolean network(Context context) {
		
		/* 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理） */
		ConnectivityManager mConnectivityManager = (ConnectivityManager)
		context.getSystemService(Context.CONNECTIVITY_SERVICE);
		/* 获取网络连接管理的对象 */
		NetworkInfo mobNetInfo = mConnectivityManager .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifiNetInfo = mConnectivityManager .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// getNetworkInfo returns null on devices without that network type, hence the null checks.
		// Other network types, such as Ethernet, are never checked, so they give false.
		if ((mobNetInfo != null && mobNetInfo.isConnected()) || (wifiNetInfo != null && wifiNetInfo.isConnected())) {
			return true;
		}else {
			return false;
		}
	}
}
