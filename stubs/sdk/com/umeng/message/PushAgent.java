// Stand-in for the Umeng push SDK: keeps the handlers and callback it is given; there is no push server, so the
// device is never registered and no message arrives unless something hands one to the app's handlers.
package com.umeng.message;

import android.content.Context;

public class PushAgent {

	private static PushAgent instance;

	private UmengMessageHandler messageHandler;
	private UmengNotificationClickHandler notificationClickHandler;
	private IUmengRegisterCallback registerCallback;
	private boolean debugMode;

	public static synchronized PushAgent getInstance(Context context) {
		if (instance == null) {
			instance = new PushAgent();
		}
		return instance;
	}

	public void onAppStart() {
	}

	public void setDebugMode(boolean debugMode) {
		this.debugMode = debugMode;
	}

	public void register(IUmengRegisterCallback callback) {
		this.registerCallback = callback;
	}

	/** Null: never registered with a push server. */
	public String getRegistrationId() {
		return null;
	}

	/** Null: no distribution channel is configured. */
	public String getMessageChannel() {
		return null;
	}

	public void setMessageHandler(UmengMessageHandler handler) {
		this.messageHandler = handler;
	}

	public UmengMessageHandler getMessageHandler() {
		return messageHandler;
	}

	public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
		this.notificationClickHandler = handler;
	}

	public UmengNotificationClickHandler getNotificationClickHandler() {
		return notificationClickHandler;
	}
}
