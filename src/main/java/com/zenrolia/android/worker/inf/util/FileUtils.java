/*
 * Writes a bitmap as a JPEG at quality 90 into the public Pictures folder, replacing any file of
 * the same name. A failure is logged, not thrown.
 */
package com.zenrolia.android.worker.inf.util;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {

	/** Saves the bitmap as NAME.jpg in the public Pictures folder. */
	public static void saveBitmap(Bitmap bm, String picName) {
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		// The result is ignored. If the folder cannot be made, the open below fails and is logged.
		dir.mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(new File(dir, picName + ".jpg"));
			try {
				bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
			} finally {
				// Closed in finally so a failed compress still releases the file.
				out.close();
			}
		} catch (IOException e) {
			LogUtil.e("FileUtils", "saveBitmap " + picName, e);
		}
	}
}
