// Stand-in for the Umeng push SDK: the app's version, read from its package info.
package com.umeng.message.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Reads the app's version code and name from its package info, giving null when the package is not
 * found.
 */
public class UmengMessageDeviceConfig {

	public static String getAppVersionCode(Context context) {
		PackageInfo info = packageInfo(context);
		return info == null ? null : String.valueOf(info.versionCode);
	}

	public static String getAppVersionName(Context context) {
		PackageInfo info = packageInfo(context);
		return info == null ? null : info.versionName;
	}

	private static PackageInfo packageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
