/*
 * On any broadcast it receives, logs a marker line and posts the birthday reminder through
 * NotifiManager. It uses the fixed birthday notification id, so a repeated alarm replaces the
 * earlier notification instead of stacking a new one.
 */
package com.zenrolia.android.worker.inf.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmReceiver extends BroadcastReceiver {

	public AlarmReceiver() {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		LogUtil.e("AlarmReceiver", "======================");
		NotifiManager notifiManager = NotifiManager.getInstance(context);
		notifiManager.startNotifi("生日提醒", "您的生日快到了！", "", NotifiManager.NOTIFICATION_BIRTHDAY_ID);
	}

}
