package com.zenrolia.android.worker.inf.data.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Push core service handed to PushManager.initialize; the push SDK runs its connection inside it.
 */
public class GeTui_PushService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
