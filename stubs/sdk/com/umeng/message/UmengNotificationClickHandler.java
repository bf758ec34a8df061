// Stand-in for the Umeng push SDK: base of the app's notification-click handler; launchApp opens the app.
package com.umeng.message;

import android.content.Context;
import android.content.Intent;

import com.umeng.message.entity.UMessage;

public abstract class UmengNotificationClickHandler {

	public void dealWithCustomAction(Context context, UMessage msg) {
	}

	public void launchApp(Context context, UMessage msg) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		if (intent != null) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	/** The message names no activity here, so there is nothing to open. */
	public void openActivity(Context context, UMessage msg) {
	}
}
