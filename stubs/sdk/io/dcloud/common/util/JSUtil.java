// Stand-in for the DCloud plug-in host: keeps, in CALLBACKS, each JS callback a plug-in answers.
package io.dcloud.common.util;

import io.dcloud.common.DHInterface.IWebview;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class JSUtil {

	public static final int OK = 1;

	public static final List<Callback> CALLBACKS = new CopyOnWriteArrayList<Callback>();

	/**
	 * Only records the call in CALLBACKS; DCloud's JSUtil runs the JavaScript callback in the web
	 * view.
	 */
	public static void execCallback(IWebview webview, String callbackId, String message, int status, boolean keepCallback) {
		CALLBACKS.add(new Callback(webview, callbackId, message, status, keepCallback));
	}

	public static class Callback {
		public final IWebview webview;
		public final String callbackId;
		public final String message;
		public final int status;
		public final boolean keepCallback;

		Callback(IWebview webview, String callbackId, String message, int status, boolean keepCallback) {
			this.webview = webview;
			this.callbackId = callbackId;
			this.message = message;
			this.status = status;
			this.keepCallback = keepCallback;
		}
	}
}
