/*
 * Checks a remote endpoint for a newer build, offers to download it, and then either opens the
 * package for installation or moves on. onCreate shows a loading dialog and starts a worker thread
 * that sends the current version. On a success status the response data is parsed on the main
 * thread and offered in a dialog. Declining, errors and any other status lead to navigateNext,
 * which opens MainActivity or LoginActivity depending on the session, unless the navToMainActivity
 * extra is false. Accepting downloads the package into the cache directory on another thread,
 * shows percent progress in the loading dialog, and starts the installer through a FileProvider
 * URI.
 */
package com.zenrolia.android.worker.func.main.more;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrolia.android.worker.R;
import com.zenrolia.android.worker.func.common.LoadingDialogFragment;
import com.zenrolia.android.worker.func.login.LoginActivity;
import com.zenrolia.android.worker.func.main.MainActivity;
import com.zenrolia.android.worker.inf.app.Baomu51Application;
import com.zenrolia.android.worker.inf.conn.HttpResponseListener;
import com.zenrolia.android.worker.inf.conn.JsonLoader;
import com.zenrolia.android.worker.inf.conn.ReqProtocol;
import com.zenrolia.android.worker.inf.conn.RespProtocol;
import com.zenrolia.android.worker.inf.conn.bodystringtransformer.RespTransformer;
import com.zenrolia.android.worker.inf.data.Session;
import com.zenrolia.android.worker.inf.util.SingletonHolder;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class AutoupdateActivity extends FragmentActivity implements OnClickListener, HttpResponseListener {
	
	/**
	 * Tag under which the loading dialog fragment is added to the fragment manager.
	 */
	private static final String LOADING_DLG_TAG = "loading";
	private static final String DOWNLOADED_FILE = "51baomu_auto_update.apk"; // 下载后暂存文件，在应用私有的缓存目录中
	
	/**
	 * Created lazily by requestLoadingDialog and reused for both the version check and the
	 * download progress; dismissLoading does nothing while it is null.
	 */
	private LoadingDialogFragment loadingDialogFragment;
	
	/**
	 * Every UI change from the worker threads is posted through this Handler.
	 */
	private Handler handler;
	
	// 是否检查完毕后显示主页面
	private boolean navToMainActivity = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate; it defaults to true when the extra is absent.
		navToMainActivity = getIntent().getBooleanExtra("navToMainActivity", true);
		
		// Must precede setContentView, or Android rejects the feature request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_autoupdate);
		
		// Must exist before init, because the check thread posts through it.
		handler = new Handler();
		
		init();
		
		registerCommand();
	}
	
	private void init() {
		
		// 设置版本号
		((TextView) findViewById(R.id.currentVersion)).setText(Baomu51Application.getInstance().getVersionName());
		
		// Runs on a worker thread, since Android forbids network I/O on the main thread.
		Runnable runnable = new Runnable() {
			
			@Override
			public void run() {
				
				String url = AutoupdateActivity.this.getString(R.string.autoUpdateUrl);
				
				Map<String, Object> dataMap = new HashMap<String, Object>();
				dataMap.put("ruanjian", 1); // 软件ID
				String currentVersion = Baomu51Application.getInstance().getVersionName();
				// The version name must parse as a float; for example, "1.2" is sent as 1.2.
				dataMap.put("banbenhao", Float.valueOf(currentVersion)); // 版本号
				
				try {
					// Blocks until the response arrives; a network failure raises IOException,
					// which is handled at the end.
					final RespProtocol respProtocol = JsonLoader.getLoader(url, mkQueryStringMap(dataMap), AutoupdateActivity.this)
						.transform(RespTransformer.getInstance());
					
					if(respProtocol != null) {
						if(respProtocol.getStatus() == RespProtocol.SUCCESS_STATUS) {
							
							// Parsing and the dialog run on the main thread, because an
							// AlertDialog must be created and shown there.
							Runnable parseResultRunnable = new Runnable() {
								
								@Override
								public void run() {
									
									String data = respProtocol.getData();
									Map<String, Object> map = null;
									try {
										// On a parse failure the map stays null, so after
										// navigating away the dialog block below is skipped.
										map = SingletonHolder.OBJECT_MAPPER.readValue(data, Map.class);
									} catch (IOException e) {
										Log.e("zenrolia", e.getMessage(), e);
										dismissLoading();
										navigateNext();
									}
									
									if(map != null) {
										// 版本
										final String newVersion = Double.valueOf(((Double) map.get("version")).doubleValue())
												.toString();
										final String downloadUrl = (String) map.get("url"); // 下载地址
										
										setNewVersion(newVersion);
										
										AlertDialog.Builder ad = new AlertDialog.Builder(AutoupdateActivity.this);
										// Together with setCanceledOnTouchOutside(false), this
										// makes the user pick one of the two buttons.
										ad.setCancelable(false);
										ad.setTitle("版本更新");
										ad.setMessage("当前版本为：" + Baomu51Application.getInstance().getVersionName() 
												+ ", 发现新版本：" + newVersion + ", 立即更新？");
										ad.setPositiveButton("是", new DialogInterface.OnClickListener() {

								            public void onClick(DialogInterface dialog, int which) {
								            	dialog.dismiss();
								            	
								            	// 获取最新版本的包
								            	startDownload(downloadUrl);
								            }

								        });

										ad.setNegativeButton("否", new DialogInterface.OnClickListener() {

								            public void onClick(DialogInterface dialog, int which) {
								            	dialog.dismiss();
								            	
								            	dismissLoading();
								            	
								            	// 不更新，前往下一页面
								            	navigateNext();
								            }
								        });
										AlertDialog dlg = ad.create();
										dlg.setCanceledOnTouchOutside(false);
										dlg.show();
									}
								}
							};
							
							// The return skips the dismissal and navigation below, leaving
							// navigation to the dialog buttons.
							runInMainThread(parseResultRunnable);
							// 加载框保留，供下载时显示进度
							return;
						} else {
							
							// 本次版本与最新版本一致
							setNewVersion(Baomu51Application.getInstance().getVersionName());
							
							dismissLoading();
						}
					}
					
					// Reached for a null response or a non-success status; the success branch
					// returns before this point.
					dismissLoading();
					navigateNext();
				} catch(IOException e) {
					// A network failure shows a toast and still moves on to the next screen.
					Log.e("zenrolia", e.getMessage(), e);
					showNetworkErrorToast();
					dismissLoading();
					navigateNext();
				}
			}
		};
		
		// Shown on the main thread before the thread starts, so the thread's dismissLoading has a
		// fragment to dismiss.
		requestLoadingDialog("自动更新", "正在查找最新版本...");
		
		Thread thread = new Thread(runnable);
		thread.start();
	}

	// 设置最新版本号
	private void setNewVersion(final String newVersion) {
		// Callers run on the check thread, so the text change is posted to the main thread.
		runInMainThread(new Runnable() {
			
			@Override
			public void run() {
				((TextView) findViewById(R.id.newVersion)).setText(newVersion);
			}
		});
	}
	
	private void registerCommand() {
		findViewById(R.id.cancel).setOnClickListener(this);
	}

	// 检查完毕后前往下一页面
	private void navigateNext() {
		// When this is false, the activity stays open after the check and is closed with the
		// cancel button.
		if(navToMainActivity) {
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					Session session = Baomu51Application.getInstance().getSession();
					
					// A null session opens the login screen, otherwise the main screen; finishing
					// removes this checker from the back stack.
					if(session != null) {
						startActivity(new Intent(getApplicationContext(), MainActivity.class));
					} else {
						startActivity(new Intent(getApplicationContext(), LoginActivity.class));
					}
					
					AutoupdateActivity.this.finish();
				}
			});
		}
	}

	/**
	 * Close errors are logged, not thrown, so the remaining cleanup in a finally block still runs.
	 */
	private static void closeQuietly(Closeable closeable) {
		if(closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				Log.e("zenrolia", e.getMessage(), e);
			}
		}
	}

	@Override
	public void onClick(View v) {
		
		switch(v.getId()) {
		case R.id.cancel: {
			finish();
			break;
		}
		
		default:
			break;
		}
	}
	
	/**
	 * Wraps dataMap in a ReqProtocol envelope with fixed fields plus a fresh UUID and the current
	 * time per call. The data is serialized as JSON and stays null if encoding fails.
	 */
	private Map<String, String> mkQueryStringMap(Map<String, Object> dataMap) {
		ReqProtocol reqProtocol = new ReqProtocol();
		reqProtocol.setVersion("0.1");
		reqProtocol.setSign("sign");
		reqProtocol.setDataType("json");
		reqProtocol.setToken("login_token");
		
		TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		String clientId = tm.getDeviceId();
		
		reqProtocol.setClientId(clientId); // 手机IMEI号
		reqProtocol.setApiKey("apiKey");
		reqProtocol.setReqId(UUID.randomUUID().toString());
		reqProtocol.setReqTime((new Date()).getTime());
		
		if(dataMap != null) {
			String data = null;
			
			try {
				data = SingletonHolder.OBJECT_MAPPER.writeValueAsString(dataMap);
			} catch (IOException e) {
				Log.e("zenrolia", "query string data encode error", e);
			}
			
			reqProtocol.setData(data); // 封装数据
		}
		
		return reqProtocol.toRequestMap();
	}
	
	/**
	 * Left empty: status callbacks from the loader are not used here.
	 */
	@Override
	public void onStatus(int statusCode, String body) {
		
	}
	
	/**
	 * Replaces the toast's default layout with a plain TextView and centers it; posting lets
	 * worker threads call it.
	 */
	public void showNetworkErrorToast() {
		runInMainThread(new Runnable() {
			
			@Override
			public void run() {
				Toast toast = Toast.makeText(AutoupdateActivity.this, AutoupdateActivity.this.getString(R.string.app_net_error), Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				TextView textView = new TextView(AutoupdateActivity.this.getApplicationContext());
				textView.setText(AutoupdateActivity.this.getString(R.string.app_net_error));
				textView.setTextColor(AutoupdateActivity.this.getResources().getColor(R.color.app_dark_background));
				toast.setView(textView);
				toast.show();
			}
		});
	}
	
	/**
	 * Queues the Runnable on the main looper; it runs later even when called from the main thread.
	 */
	private void runInMainThread(Runnable runnable) {
		handler.post(runnable);
	}
	
	public void showToastText(final String message) {
		runInMainThread(new Runnable() {
			
			@Override
			public void run() {
				Toast toast = Toast.makeText(AutoupdateActivity.this, message, Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				TextView textView = new TextView(AutoupdateActivity.this.getApplicationContext());
				textView.setText(message);
				textView.setTextColor(AutoupdateActivity.this.getResources().getColor(R.color.app_dark_background));
				toast.setView(textView);
				toast.show();
			}
		});
	}
	
	/**
	 * Reuses one fragment and updates its title each call. A created but hidden dialog is shown
	 * again; otherwise the fragment is shown under LOADING_DLG_TAG, and failures are logged rather
	 * than thrown.
	 */
	public void requestLoadingDialog(String title, String tip) {
		if(loadingDialogFragment == null) {
			loadingDialogFragment = LoadingDialogFragment.newInstance(title, tip);
		}
		
		loadingDialogFragment.setTitle(title);
		
		FragmentManager fragmentManager = this.getSupportFragmentManager();
		
		Dialog dialog = loadingDialogFragment.getDialog();
		if(dialog != null && !dialog.isShowing()) {
			dialog.show();
		} else {
			try {
				loadingDialogFragment.show(fragmentManager, LOADING_DLG_TAG);
			} catch (Exception e) {
				Log.e("zenrolia", e.getMessage(), e);
			}
		}
	}
	
	/**
	 * Failures while dismissing are logged rather than thrown, so callers on any path can call it.
	 */
	public void dismissLoading() {
		if(loadingDialogFragment != null) {
			try {
				loadingDialogFragment.dismiss();
			} catch (Exception e) {
				Log.e("zenrolia", e.getMessage(), e);
			}
		}
	}
	
	/**
	 * 下载包
	 * @param url
	 * @param downloadListener
	 */
	private void downloadPackage(String url, DoanloadListener downloadListener) {
		// Blocks the calling thread, so it is only run from startDownload's thread. Every stream
		// and the connection are released in finally, whether the download completes or fails.
		HttpURLConnection conn = null;
		InputStream inputStream = null;
		FileOutputStream fos = null;
		
		try {
			
			// 下载开始
			downloadListener.onStart();
			
			URL remoteUrl = new URL(url);
			
			conn = (HttpURLConnection) remoteUrl.openConnection();
			conn.connect();
			int fileLength = conn.getContentLength(); // 文件大小
			inputStream = conn.getInputStream();
			
			File downloadFile = new File(getCacheDir(), DOWNLOADED_FILE);
			
			// Any earlier package in the cache directory is removed before writing.
			if(downloadFile.exists()) {
				downloadFile.delete();
			}
			
			fos = new FileOutputStream(downloadFile);
						
			int total = 0;
			int read = 0;
			byte[] buf = new byte[512];
			// read returns -1 at end of stream, which ends the loop.
			while((read = inputStream.read(buf)) > 0) {
				
				// 下载中
				total += read;
				
				// Bytes so far over the content length; for example, 256 of 1024 bytes gives 25.
				int progress = (int) (total / (float) fileLength * 100);
				
				fos.write(buf, 0, read);
				
				downloadListener.onProgress(progress);
			}
			
			// Closed before onComplete so the file is fully written before the installer reads it;
			// closing again in finally has no effect.
			fos.close();
			
			// 下载结束
			downloadListener.onComplete(downloadFile.getPath());
		} catch (Exception e) {
			// Any failure, including a malformed URL, is reported through onException.
			Log.e("zenrolia", e.getMessage(), e);
			// 下载异常
			downloadListener.onException(e);
		} finally {
			closeQuietly(fos);
			closeQuietly(inputStream);
			if(conn != null) {
				conn.disconnect();
			}
		}
	}
	
	/**
	 * downloadPackage calls these on the downloading thread, so implementations post UI work to
	 * the main thread.
	 */
	public interface DoanloadListener {
		
		public void onStart();
		
		public void onCancel();
		
		public void onException(Exception e);
		
		public void onProgress(int percent);
		
		public void onComplete(String file);
	}
	
	private void startDownload(final String url) {
		
		// The download runs on its own thread so the main thread stays free for progress updates.
		Thread thread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				downloadPackage(url, new DoanloadListener() {
					
					@Override
					public void onStart() {
					}
					
					@Override
					public void onCancel() {
					}
					
					@Override
					public void onException(Exception e) {
						// After a failed download only the dialog is closed; the activity stays
						// open.
						dismissLoading();
					}
					
					@Override
					public void onProgress(final int percent) {					
						runInMainThread(new Runnable() {
							
							@Override
							public void run() {
								// Shows the percentage in the title, for example "自动更新（25%）".
								loadingDialogFragment.updateTitle("自动更新（" + percent + "%）");
							}
						});
					}
					
					@Override
					public void onComplete(String file) {
						// Runs on the downloading thread. The content URI's authority must match
						// the app's declared FileProvider, and the read-permission flag lets the
						// installer open the file.
						dismissLoading();
						
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
						intent.setDataAndType(FileProvider.getUriForFile(AutoupdateActivity.this, getPackageName() + ".fileprovider",
								new File(file)), "application/vnd.android.package-archive");
						startActivity(intent);
					}
				});
			}
		});
		
		thread.start();
		
		// Posted after the thread starts, switching the dialog's title and tip to the download
		// state.
		runInMainThread(new Runnable() {
			
			@Override
			public void run() {
				loadingDialogFragment.updateTitle("自动更新");
				loadingDialogFragment.updateTip("正在下载最新版本...");
			}
		});
	}
}
