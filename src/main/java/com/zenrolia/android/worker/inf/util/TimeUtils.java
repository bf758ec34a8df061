/*
 * Converts between time strings and epoch values, using the device's default time zone and locale.
 */
package com.zenrolia.android.worker.inf.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils {

	public static String getStrTime(String timecc) {
		String re_StrTime = null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		long lcc_time = Long.valueOf(timecc);
		// The input counts seconds, so "90" becomes 90000 milliseconds; a non-numeric string
		// throws NumberFormatException from Long.valueOf.
		re_StrTime = sdf.format(new Date(lcc_time * 1000L));
		return re_StrTime;
	}
	
	public static long getTimeStamp(String timeStr, String format) {
		SimpleDateFormat dateFormat = new SimpleDateFormat(format);

		long timeStamp = 0;
		try {
			// Returns milliseconds; a string that does not match the format yields 0.
			timeStamp = dateFormat.parse(timeStr).getTime();
			return timeStamp;
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return timeStamp;
	}
}
