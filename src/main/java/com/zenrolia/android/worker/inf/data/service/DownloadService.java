/*
 * A bound screen passes the URL in the binding intent, registers its callback and calls start. The
 * download then runs on one worker thread that writes update.apk into the cache folder, and posts
 * progress and the final result back to the main looper. The downloading flag makes a second start
 * a no-op while a run is in flight. The volatile canceled flag lets cancel stop the read loop
 * between chunks. finishDownload runs on the main thread: it deletes the file, hands it to the
 * installer or reports failure, and then stops the service.
 */
package com.zenrolia.android.worker.inf.data.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.zenrolia.android.worker.func.main.NotificationUpdateActivity;
import com.zenrolia.android.worker.inf.app.Baomu51Application;
import com.zenrolia.android.worker.inf.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the new APK from "downloadUrl", shows the progress in a notification and through the
 * bound screen's callback, then opens the package installer.
 */
public class DownloadService extends Service {
	private static final String TAG = "DownloadService";
	private static final int NOTIFY_ID = 0x3e1;
	private static final String CHANNEL_ID = "download";

	private final DownloadBinder binder = new DownloadBinder();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private NotificationUpdateActivity.ICallbackResult callback;
	private NotificationManager notificationManager;
	private String downloadUrl;
	/**
	 * Written by cancel on the caller's thread and read by the worker's loop, hence volatile.
	 */
	private volatile boolean canceled;
	/**
	 * Set by start and cleared only in finishDownload, so a start during a running download does
	 * nothing.
	 */
	private boolean downloading;

	@Override
	public void onCreate() {
		super.onCreate();
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "版本更新",
					NotificationManager.IMPORTANCE_LOW));
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		readUrl(intent);
		// Not sticky: if the process is killed, the service is not restarted with a null intent.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		readUrl(intent);
		return binder;
	}

	private void readUrl(Intent intent) {
		// An intent without the extra keeps the URL from an earlier start or bind.
		if (intent != null && intent.getStringExtra("downloadUrl") != null) {
			downloadUrl = intent.getStringExtra("downloadUrl");
		}
	}

	public class DownloadBinder extends Binder {
		public void addCallback(NotificationUpdateActivity.ICallbackResult result) {
			callback = result;
		}

		public void start() {
			if (downloading) {
				return;
			}
			downloading = true;
			// Cleared here so a cancel from an earlier run does not stop the new run at once.
			canceled = false;
			new Thread(new Runnable() {
				@Override
				public void run() {
					download();
				}
			}).start();
		}

		public void cancel() {
			canceled = true;
		}

		public boolean isCanceled() {
			return canceled;
		}

		public void cancelNotification() {
			notificationManager.cancel(NOTIFY_ID);
		}
	}

	private void download() {
		File apk = new File(getCacheDir(), "update.apk");
		boolean done = false;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			// Returns -1 when the server sends no length; the percent then stays 0 for the whole
			// download.
			int length = conn.getContentLength();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(apk);
			try {
				byte[] buf = new byte[8192];
				long total = 0;
				int read, last = -1;
				// canceled is checked before each read, so a cancel takes effect after the current
				// 8 KB chunk. End of stream returns -1 and ends the loop.
				while (!canceled && (read = in.read(buf)) > 0) {
					out.write(buf, 0, read);
					total += read;
					// Long arithmetic keeps total*100 from overflowing. Example: 4,194,304 of
					// 8,388,608 bytes gives 50.
					int percent = length > 0 ? (int) (total * 100 / length) : 0;
					// Only a change in the whole percent updates the notification and the
					// callback, so a download sends at most about 101 updates rather than one per
					// chunk.
					if (percent != last) {
						last = percent;
						showProgress(percent);
						report(Integer.valueOf(percent));
					}
				}
				// Only a loop that ends without cancel counts as done; an exception before this
				// line leaves done false.
				done = !canceled;
			} finally {
				out.close();
				in.close();
				conn.disconnect();
			}
		} catch (Exception e) {
			LogUtil.e(TAG, "download failed: " + downloadUrl, e);
		}
		final boolean ok = done;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				finishDownload(apk, ok);
			}
		});
	}

	private void finishDownload(File apk, boolean ok) {
		downloading = false;
		Baomu51Application.getInstance().setDownload(false);
		// Cancel wins over success: a file that finished just before cancel is still deleted.
		if (canceled) {
			apk.delete();
			notificationManager.cancel(NOTIFY_ID);
		} else if (ok) {
			// The authority must match this package's declared FileProvider. The read grant lets
			// the installer open the file in the private cache folder.
			Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", apk);
			Intent install = new Intent(Intent.ACTION_VIEW);
			install.setDataAndType(uri, "application/vnd.android.package-archive");
			install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
			// Same id as the progress notification, so this replaces it; tapping it opens the
			// installer again.
			notificationManager.notify(NOTIFY_ID, builder().setContentText("下载完成，点击安装").setAutoCancel(true)
					.setContentIntent(PendingIntent.getActivity(this, 0, install, PendingIntent.FLAG_IMMUTABLE))
					.build());
			if (callback != null) {
				callback.OnBackResult("finish");
			}
			startActivity(install);
		} else {
			notificationManager.notify(NOTIFY_ID, builder().setContentText("下载失败，请稍后重试").build());
			Toast.makeText(this, "下载失败，请稍后重试", Toast.LENGTH_SHORT).show();
		}
		// Every outcome ends with stopSelf, although a still-bound screen keeps the service alive
		// until it unbinds.
		stopSelf();
	}

	private NotificationCompat.Builder builder() {
		return new NotificationCompat.Builder(this, CHANNEL_ID).setSmallIcon(android.R.drawable.stat_sys_download)
				.setContentTitle("版本更新");
	}

	private void showProgress(int percent) {
		// Ongoing, so the user cannot swipe the progress away while the download runs.
		notificationManager.notify(NOTIFY_ID, builder().setContentText("正在下载：" + percent + "%")
				.setProgress(100, percent, false).setOngoing(true).build());
	}

	private void report(final Object result) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				// The callback is read when the post runs, so a callback added after the download
				// began still gets later updates.
				if (callback != null) {
					callback.OnBackResult(result);
				}
			}
		});
	}
}
