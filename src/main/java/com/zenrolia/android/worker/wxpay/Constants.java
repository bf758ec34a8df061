/*
 * Holds the fixed WeChat Pay app ID, merchant number and API key as constants.
 */
package com.zenrolia.android.worker.wxpay;

/**
 * Every field is public static final, so callers read it without creating an instance.
 */
public class Constants {
	//应用ID
	public static final String APP_ID = "YOUR_APP_ID";
	//微信支付商户号
	public static final String MCH_ID = "YOUR_MCH_ID";
	//API密钥
	public static final String API_KEY = "YOUR_API_KEY";
}
