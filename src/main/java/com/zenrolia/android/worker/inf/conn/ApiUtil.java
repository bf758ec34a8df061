package com.zenrolia.android.worker.inf.conn;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zenrolia.android.worker.inf.util.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Input checks (phone, ID card, name, bank card) and a blocking image download.
 */
public class ApiUtil {
	private static final int[] ID_WEIGHTS = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	private static final String ID_CHECK_CODES = "10X98765432";

	/** An 11-digit mainland mobile number. */
	public static boolean checkMobilePhoneNO(String phone) {
		return phone != null && phone.matches("1[3-9]\\d{9}");
	}

	/** A 15-digit ID number, or 18 characters whose last one matches the checksum of the first 17. */
	public static boolean checkID(String id) {
		if (id == null) {
			return false;
		}
		if (id.matches("\\d{15}")) {
			return true;
		}
		if (!id.matches("\\d{17}[\\dXx]")) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (id.charAt(i) - '0') * ID_WEIGHTS[i];
		}
		return Character.toUpperCase(id.charAt(17)) == ID_CHECK_CODES.charAt(sum % 11);
	}

	/** A Chinese name of two or more characters (a middle dot may join parts). */
	public static boolean checkNameNO(String name) {
		return name != null && name.matches("[\\u4e00-\\u9fa5]+(·[\\u4e00-\\u9fa5]+)*") && name.length() >= 2;
	}

	/** A card number of 16 to 19 digits that passes the Luhn check. */
	public static boolean checkBankCard(String card) {
		if (card == null || !card.matches("\\d{16,19}")) {
			return false;
		}
		int sum = 0;
		for (int i = card.length() - 1, n = 0; i >= 0; i--, n++) {
			int d = card.charAt(i) - '0';
			if (n % 2 == 1) {
				d *= 2;
				if (d > 9) {
					d -= 9;
				}
			}
			sum += d;
		}
		return sum % 10 == 0;
	}

	/** True when the text holds anything but letters and digits (FindActivity refuses such a password). */
	public static boolean isLetterOrDigit(String s) {
		return s == null || !s.matches("[A-Za-z0-9]+");
	}

	/** Downloads and decodes an image; null when it cannot be had. Call it off the main thread. */
	public static Bitmap loadRemoteBitmap(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			InputStream in = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
				conn.disconnect();
			}
		} catch (IOException e) {
			LogUtil.e("ApiUtil", "image download failed: " + url, e);
			return null;
		}
	}
}
