package com.zenrolia.android.worker.inf.util;

import android.content.res.Resources;

public class Utils {

	/** dp to px with the screen density. */
	public static int dip2px(int dip) {
		return (int) (dip * Resources.getSystem().getDisplayMetrics().density + 0.5f);
	}
}
