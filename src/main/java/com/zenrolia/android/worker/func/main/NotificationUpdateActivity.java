/*
 * Shows the progress of a download run by DownloadService and lets the user cancel it or hide the
 * screen. On resume, the activity starts and binds the service with the url from its launch
 * intent, but only if the application reports a download and the screen has not yet been stopped.
 * On connection it registers a callback and starts the binder. The callback either finishes the
 * screen or pushes a percentage into the progress bar and, through mHandler, into the text. Either
 * button routes the user onward by login state, and onDestroy stops the service only after a
 * cancel.
 */
package com.zenrolia.android.worker.func.main;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenrolia.android.worker.R;
import com.zenrolia.android.worker.func.login.LoginActivity;
import com.zenrolia.android.worker.func.login.ScrollLayoutActivity;
import com.zenrolia.android.worker.inf.app.Baomu51Application;
import com.zenrolia.android.worker.inf.data.Session;
import com.zenrolia.android.worker.inf.data.service.DownloadService;
import com.zenrolia.android.worker.inf.util.LogUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

public class NotificationUpdateActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "NotificationUpdateActivity";

	private Button btn_cancel, btn_hide;
	private TextView tv_progress;
	private DownloadService.DownloadBinder binder;
	private ProgressBar mProgressBar;
	private String downloadUrl;
	private boolean isBinded;
	private Handler handler;
	private Baomu51Application app ;
	/*用来确定绑定前activity 是否被销毁*/
	private boolean isDestroy = true;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		/*隐藏标题栏*/
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		PushAgent.getInstance(this).onAppStart();
		setContentView(R.layout.notification_update);
		app = Baomu51Application.getInstance();
		handler = new Handler();
		btn_cancel = (Button) findViewById(R.id.cancel);
		btn_hide = (Button) findViewById(R.id.hide);
		tv_progress = (TextView) findViewById(R.id.currentPos);
		mProgressBar = (ProgressBar) findViewById(R.id.progressbar1);

		// Read once here; onNewIntent reuses this value and does not read extras from the new
		// intent.
		downloadUrl = getIntent().getStringExtra("downloadUrl");
		btn_cancel.setOnClickListener(this);
		btn_hide.setOnClickListener(this);
		LogUtil.e("sdcard", "==============" + Environment.getExternalStorageDirectory().getPath());
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("NotificationUpdateActivity");
		MobclickAgent.onResume(this);
		if(isDestroy && app.isDownload()){
			Intent it  = new Intent(this, DownloadService.class);
			it.putExtra("downloadUrl", downloadUrl);
			// Starting the service as well as binding keeps it running after this activity
			// unbinds, which is why onDestroy stops it explicitly after a cancel.
			startService(it);
			// bindService is evaluated before the OR, so it is always called, and isBinded stays
			// true once any earlier bind succeeded; onDestroy then still unbinds when a later bind
			// returns false.
			isBinded = bindService(it, conn, BIND_AUTO_CREATE) || isBinded;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		 if(isDestroy && app.isDownload()){
			 Intent it  = new Intent(this, DownloadService.class);
			 it.putExtra("downloadUrl", downloadUrl);
			 startService(it);
			 isBinded = bindService(it, conn, BIND_AUTO_CREATE) || isBinded;
		 }
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("NotificationUpdateActivity");
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onStop() {
		super.onStop();
		// Once the activity has stopped, isDestroy stays false, so later onResume or onNewIntent
		// calls no longer start or bind the service.
		isDestroy = false;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(isBinded){
			unbindService(conn);
		}
		// A started service outlives its bindings, so it is stopped here only when the binder
		// reports a cancel; after Hide the download keeps running.
		if(binder != null && binder.isCanceled()){
			Intent it  = new Intent(this, DownloadService.class);
			stopService(it);
		}
	};
	ServiceConnection conn =  new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// The binding stays registered until unbindService, so isBinded stays set.
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The cast throws ClassCastException unless the service hands back its DownloadBinder,
			// and the callback is registered before start is called.
			binder =  (DownloadService.DownloadBinder) service;
			isBinded = true;
			binder.addCallback(callback);
			binder.start();
		}
	};
	private ICallbackResult callback = new ICallbackResult() {
		@Override
		public void OnBackResult(Object result1) {
			// The string "finish" ends the screen; any other value is cast to Integer. For
			// example, 42 sets the bar to 42 and is passed as the message's what field, so the
			// text shows 42%.
			if("finish".equals(result1)){
				finish();
			}else{
				int result = (Integer)result1;
				mProgressBar.setProgress(result);
				mHandler.sendEmptyMessage(result);
			}
		}
	};

	/**
	 * Created during field initialization, so it is bound to the looper of the thread constructing
	 * the activity, and the text view is updated on that thread.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			tv_progress.setText("当前进度 ： "+msg.what+"%");
		};
	};

	public interface ICallbackResult {
		void OnBackResult(Object result);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel:
			// binder is null until the service connects, so Cancel pressed before that only
			// navigates away.
			if(binder != null){
				binder.cancel();
				binder.cancelNotification();
			}
			checkUpdateIntent();
			finish();
			break;
		case R.id.hide:
			checkUpdateIntent();
			finish();
			break;
		}

	}

	/**
	 * 检测是否已经登陆，跳转对应的activity
	 */
	private void checkUpdateIntent(){
		 // Posted rather than run inline, so the next screen is started after onClick has already
		 // called finish.
		 Runnable runnable = new Runnable() {
			@Override
			public void run() {
				// 判断用户是否已经登录
				Session session = Baomu51Application.getInstance().getSession();
				// A session sends the user to MainActivity; without one, the first-launch flag
				// picks between ScrollLayoutActivity and LoginActivity.
				if(session != null){
					// 跳转到MainActivity
					NotificationUpdateActivity.this.startActivity(new Intent(getApplicationContext(),
							MainActivity.class));
				}else{
					LogUtil.e("flag","============="+Baomu51Application.getInstance().getFirstFlag());
					if(Baomu51Application.getInstance().getFirstFlag()){
						// saveFirstFlag runs only on this branch, before the scroll layout screen
						// is started.
						Baomu51Application.getInstance().saveFirstFlag();
						// 跳转到ScrollLayoutActivity
						NotificationUpdateActivity.this.startActivity(new Intent(getApplicationContext(),
								ScrollLayoutActivity.class));
					}else{
						NotificationUpdateActivity.this.startActivity(new Intent(getApplicationContext(),
								LoginActivity.class));
					}
				}
			}
		};
		handler.post(runnable);
	}
}
