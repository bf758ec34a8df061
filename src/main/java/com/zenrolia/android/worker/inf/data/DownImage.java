/*
 * Each loadImage call starts its own thread. The static main-looper handler is the only way back
 * to the caller, so the callback always runs on the UI thread.
 */
package com.zenrolia.android.worker.inf.data;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import com.zenrolia.android.worker.inf.util.LogUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads an image on a worker thread and hands it to the callback on the main thread. Nothing
 * is delivered when the download fails.
 */
public class DownImage {
	private static final Handler MAIN = new Handler(Looper.getMainLooper());
	private final String imageUrl;

	public DownImage(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void loadImage(final ImageCallBack callBack) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = download();
				// A null bitmap from a network error or undecodable data skips the post, so the
				// callback is never called for that load.
				if (bitmap != null) {
					MAIN.post(new Runnable() {
						@Override
						public void run() {
							// Wrapped with the system resources, so the drawable takes their
							// display density, not the app's.
							callBack.getDrawable(new BitmapDrawable(Resources.getSystem(), bitmap));
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Catches every Exception, including a malformed URL. The stream and connection close in
	 * finally after the decode returns.
	 */
	private Bitmap download() {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(imageUrl).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(15000);
			InputStream in = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
				conn.disconnect();
			}
		} catch (Exception e) {
			LogUtil.e("DownImage", "load failed: " + imageUrl, e);
			return null;
		}
	}

	public interface ImageCallBack {
		void getDrawable(Drawable drawable);
	}
}
