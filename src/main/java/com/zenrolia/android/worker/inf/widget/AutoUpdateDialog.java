/*
 * Two constructor values set the behaviour: isUpdate decides whether the skip path exists, and
 * flag 1 marks a caller that is the splash Activity, since onClick and the routing methods cast
 * context to Activity. The skip button and Back both go through cancel(), so they share one
 * OnCancelListener; the update button uses dismiss(), which does not fire that listener. When the
 * base data must be loaded first, a worker thread fetches it and posts the result back to the
 * thread that created the Handler.
 */
package com.zenrolia.android.worker.inf.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.zenrolia.android.worker.R;
import com.zenrolia.android.worker.func.login.LoginActivity;
import com.zenrolia.android.worker.func.login.ScrollLayoutActivity;
import com.zenrolia.android.worker.func.main.MainActivity;
import com.zenrolia.android.worker.func.main.NotificationUpdateActivity;
import com.zenrolia.android.worker.func.main.ZhiFuActivity;
import com.zenrolia.android.worker.inf.app.Baomu51Application;
import com.zenrolia.android.worker.inf.app.Constants;
import com.zenrolia.android.worker.inf.conn.HttpResponseListener;
import com.zenrolia.android.worker.inf.conn.JsonLoader;
import com.zenrolia.android.worker.inf.conn.QueryResult;
import com.zenrolia.android.worker.inf.conn.bodystringtransformer.OrdersQueryResultTransformer;
import com.zenrolia.android.worker.inf.data.InnerData;
import com.zenrolia.android.worker.inf.data.Session;
import com.zenrolia.android.worker.inf.util.LogUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 发现新版本. "立即更新" flags the download and opens NotificationUpdateActivity; "以后再说" (or Back)
 * closes it and, when opened by the splash (flag 1), carries on the splash's routing. A forced
 * update (isUpdate "是") cannot be dismissed.
 */
public class AutoUpdateDialog extends Dialog implements View.OnClickListener {
	private static final String FORCED = "是";
	private Context context;
	private String downloadUrl;
	private String content;
	private int flag;
	private String isUpdate;

	public AutoUpdateDialog(Context context, int theme, String downloadUrl, String content, int flag) {
		// Without isUpdate the update is optional, because null never equals FORCED.
		this(context, theme, downloadUrl, content, flag, null);
	}

	public AutoUpdateDialog(Context context, int theme, String downloadUrl, String content, int flag, String isUpdate) {
		super(context, theme);
		this.context = context;
		this.downloadUrl = downloadUrl;
		this.content = content;
		this.flag = flag;
		this.isUpdate = isUpdate;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_auto_update);
		((TextView) findViewById(R.id.update_tv)).setText(content);
		findViewById(R.id.update).setOnClickListener(this);
		if (FORCED.equals(isUpdate)) {
			findViewById(R.id.notUpdate).setVisibility(View.GONE);
			// With the skip button gone and cancelling turned off, the dialog stays until the
			// update button is pressed.
			setCancelable(false);
		} else {
			findViewById(R.id.notUpdate).setOnClickListener(this);
			setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if (flag == 1) {
						carryOnRouting();
					}
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.notUpdate:
			cancel();
			break;
		case R.id.update:
			dismiss();
			// Records the download flag on the application object before the download screen is
			// started.
			Baomu51Application.getInstance().setDownload(true);
			Intent intent = new Intent(context, NotificationUpdateActivity.class);
			intent.putExtra("downloadUrl", downloadUrl);
			// Starting an activity from a context that is not an Activity needs
			// FLAG_ACTIVITY_NEW_TASK; an Activity context starts it in its own task.
			if (!(context instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(intent);
			// The download screen routes onward itself, so the splash is done.
			if (flag == 1) {
				((Activity) context).finish();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The splash's routing: a signed-in worker goes to MainActivity (loading the base data first if
	 * needed), a session without a worker number to LoginActivity, no session to the intro on first
	 * run, else LoginActivity.
	 */
	private void carryOnRouting() {
		Baomu51Application app = Baomu51Application.getInstance();
		Session session = app.getSession();
		if (session == null) {
			// saveFirstFlag is stored before the intro starts, so the intro branch is taken only
			// while getFirstFlag still reports true.
			if (app.getFirstFlag()) {
				app.saveFirstFlag();
				startAndFinish(ScrollLayoutActivity.class);
			} else {
				startAndFinish(LoginActivity.class);
			}
		} else if (session.getUser().getProfile().getBh() == null) {
			startAndFinish(LoginActivity.class);
		} else if (!InnerData.CITY_LIST.isEmpty()) {
			startAndFinish(MainActivity.class);
		} else {
			loadCategoryThenMain();
		}
	}

	private void startAndFinish(Class<?> next) {
		Activity activity = (Activity) context;
		activity.startActivity(new Intent(activity, next));
		activity.finish();
	}

	private void loadCategoryThenMain() {
		// The Handler is created on the thread running onCancel, so the Runnable posted from the
		// worker runs there and can start activities.
		final Handler handler = new Handler();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// context is cast to HttpResponseListener, so the Activity that opened the
					// dialog must implement that interface or this cast throws.
					final QueryResult<Map<String, Object>> queryResult = JsonLoader
							.getLoader(Constants.BASEURL + Constants.i_g_jichushuju, mkCategoryQueryStringMap(),
									(HttpResponseListener) context)
							.transform(OrdersQueryResultTransformer.getInstance());
					handler.post(new Runnable() {
						@Override
						public void run() {
							// A null result starts nothing, so the splash stays where it is.
							if (queryResult != null) {
								InnerData.setCategoryList(queryResult.getList());
								startAndFinish(MainActivity.class);
							}
						}
					});
				} catch (IOException e) {
					// On an IOException only a log line is written, and only while debug logging
					// is on; no screen is started.
					LogUtil.e("IO_EXCEPTION", "loading " + Constants.i_g_jichushuju, e);
				}
			}
		}).start();
	}

	private Map<String, String> mkCategoryQueryStringMap() {
		Map<String, Object> dataMap = new HashMap<String, Object>();
		// The base-data request asks only for the "category" set, and
		// ZhiFuActivity.mkQueryStringMap builds the final query parameters from it.
		dataMap.put("para", "category");
		return ZhiFuActivity.mkQueryStringMap(context, dataMap);
	}
}
