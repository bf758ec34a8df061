/*
 * Logs the action of each received broadcast under the tag "CAST" and does nothing else.
 */
package com.zenrolia.android.worker.func.main.more;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class RestartBroadCastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("CAST", intent.getAction());
	}

}
