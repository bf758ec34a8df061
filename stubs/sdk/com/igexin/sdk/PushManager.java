// Stand-in for the Getui push SDK: keeps the service classes it is given; there is no push server, so nothing
// is received and no feedback is sent.
package com.igexin.sdk;

import android.content.Context;

public class PushManager {

	private static PushManager instance;

	private Class<?> pushService;
	private Class<?> intentService;

	public static synchronized PushManager getInstance() {
		if (instance == null) {
			instance = new PushManager();
		}
		return instance;
	}

	public void initialize(Context context, Class<?> pushService) {
		this.pushService = pushService;
	}

	public void registerPushIntentService(Context context, Class<?> intentService) {
		this.intentService = intentService;
	}

	/** False: there is no push server to send the feedback to. */
	public boolean sendFeedbackMessage(Context context, String taskId, String messageId, int actionId) {
		return false;
	}
}
