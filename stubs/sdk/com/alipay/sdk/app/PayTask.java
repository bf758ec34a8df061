// Stand-in for the Alipay SDK: billing with no Alipay app, so every payment ends unpaid (resultStatus 6001,
// the user left the payment) unless a test has set the next answer with setNextResultForTest.
package com.alipay.sdk.app;

import android.content.Context;

public class PayTask {

	private static volatile String nextResult;

	public PayTask(Context context) {
	}

	/** Test hook only: the answer of the next pay(...) call, e.g. "resultStatus={9000};memo={};result={...}". */
	public static void setNextResultForTest(String result) {
		nextResult = result;
	}

	public synchronized String pay(String orderInfo) {
		String result = nextResult;
		nextResult = null;
		return result != null ? result : "resultStatus={6001};memo={用户取消};result={}";
	}

	/** False: no Alipay account is on this device. */
	public boolean checkAccountIfExist() {
		return false;
	}

	public String getVersion() {
		return "stand-in";
	}
}
