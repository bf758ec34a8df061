/*
 * The constructor parses the raw text once and the getters only return what it stored. A null
 * input leaves all three parts null.
 */
package com.zenrolia.android.worker.alipay;

/**
 * Splits the Alipay result text "resultStatus={9000};memo={...};result={...}" into its parts
 * (null when a part is missing).
 */
public class PayResult {
	private String resultStatus;
	private String memo;
	private String result;

	public PayResult(String rawResult) {
		if (rawResult == null) {
			return;
		}
		resultStatus = valueOf(rawResult, "resultStatus");
		memo = valueOf(rawResult, "memo");
		result = valueOf(rawResult, "result");
	}

	/**
	 * Takes the text after "key={" up to the next "};", or up to the last '}' when no "};"
	 * follows, which is the case for the final part. For "resultStatus={9000};memo={};result={ok}"
	 * this gives "9000", "" and "ok". It gives null when the key is absent or when the last '}'
	 * comes before the value starts.
	 */
	private static String valueOf(String raw, String key) {
		String prefix = key + "={";
		int start = raw.indexOf(prefix);
		if (start < 0) {
			return null;
		}
		start += prefix.length();
		int end = raw.indexOf("};", start);
		if (end < 0) {
			end = raw.lastIndexOf('}');
		}
		return end < start ? null : raw.substring(start, end);
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getMemo() {
		return memo;
	}

	public String getResult() {
		return result;
	}
}
