/*
 * Receives callbacks from the push SDK's intent service and turns each pass-through payload into a
 * system notification. onReceiveClientId stores the client ID in the static client_id, which the
 * whole process shares, and fetches the application session. onReceiveMessageData sends feedback
 * for the message, decodes the payload bytes and passes the text to showNotificationCompat. That
 * method parses four JSON keys into instance fields, chooses from type and value which activity a
 * tap opens, and posts the notification. The remaining callbacks are empty.
 */
package com.zenrolia.android.worker.inf.data.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.zenrolia.android.worker.R;
import com.zenrolia.android.worker.func.login.LoginActivity;
import com.zenrolia.android.worker.func.main.Cnn_MessAge_Activity;
import com.zenrolia.android.worker.func.main.MainActivity;
import com.zenrolia.android.worker.inf.app.Baomu51Application;
import com.zenrolia.android.worker.inf.data.Session;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 继承 GTIntentService 接收来自个推的消息, 并将透传数据显示为通知栏消息
 */
public class GeTui_IntentService extends GTIntentService {
	/**
	 * Set by onReceiveClientId, and stays null until the SDK delivers a client ID.
	 */
	public static String client_id;
	Session session;
	/**
	 * title, content, type and value are overwritten on each parse, and the builder code reads
	 * them afterwards; a failed parse returns before any of them are used.
	 */
	String type;
	String content;
	String title;
	String value;
	GeTui_IntentService geTui_IntentService;

	@Override
	public void onReceiveServicePid(Context context, int pid) {
	}

	@Override
	public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
		System.out.println("onReceiveMessageData()========msg==getPkgName"
				+ "==??==>" + msg.getPkgName());
		System.out.println("onReceiveMessageData()========msg===getClientId"
				+ "=??==>" + msg.getClientId());
		System.out.println("onReceiveMessageData()========msg===getPayload"
				+ "=??==>" + msg.getPayload());
		String taskid = msg.getTaskId();
		String messageid = msg.getMessageId();
		byte[] payload = msg.getPayload();

		// Sends feedback for this task and message ID. The returned flag is only logged and has no
		// effect on whether a notification is shown.
		boolean result = PushManager.getInstance().sendFeedbackMessage(context,
				taskid, messageid, 90001);
		System.out.println("onReceiveMessageData()========result"
				+ "====??==>" + result);

		// A null payload posts no notification.
		if (payload == null) {
			System.out.println("onReceiveMessageData()========payload"
					+ "===为空=??==>");
		} else {
			// The bytes are decoded with the platform default charset.
			String data = new String(payload);
			System.out.println("data-------->" + data);
			System.out
					.println("onReceiveMessageData()========data====??==>"
							+ data);

			// 数据不为空,弹出通知栏
			System.out.println("data---数据不为空，弹出通知栏----->" + data);

			showNotificationCompat(data);
		}

	}

	@Override
	public void onReceiveClientId(Context context, String clientid) {
		System.out.println("onReceiveClientId()========clientid" + "====??==>"
				+ clientid);
		geTui_IntentService = this;
		client_id = clientid;
		System.out.println("onReceiveClientId()=====全局===client_id"
				+ "====??==>" + client_id);
		// The page branch of showNotificationCompat fetches the session again, so the value stored
		// here is not what that branch relies on.
		session = Baomu51Application.getInstance().getSession();
	}

	@Override
	public void onReceiveOnlineState(Context context, boolean online) {

	}

	@Override
	public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {

	}

	/**
	 * Builds and posts a notification from a JSON payload. A payload that does not parse, or lacks
	 * one of the four keys, posts nothing.
	 */
	public void showNotificationCompat(String data) {

		System.out.println("showNotificationCompat===========data===>" + data);
		try {
			// 解析数据，提取参数等
			JSONObject jsonObject = new JSONObject(data);
			// getString throws JSONException when a key is missing. For example, a payload with
			// title, content and type but no value ends in the catch block and posts nothing.
			title = jsonObject.getString("title");
			System.out.println("showNotificationCompat===========title===>"
					+ title);
			content = jsonObject.getString("content");
			System.out.println("showNotificationCompat===========content===>"
					+ content);
			type = jsonObject.getString("type");

			System.out.println("showNotificationCompat===========type===>"
					+ type);

			value = jsonObject.getString("value");
			System.out.println("showNotificationCompat===========value===>"
					+ value);

		} catch (JSONException e) {

			e.printStackTrace();
			System.out.println("showNotificationCompat===========JSONException===>" + e.toString());
			return;

		}

		// 创建下拉通知栏的view
		RemoteViews contentViews = new RemoteViews(getPackageName(),
				R.layout.notification_view);
		// The custom layout shows the app icon, the title and the content, and it becomes the
		// notification's view through the setContent call further down.
		contentViews.setImageViewResource(R.id.notification_large_icon,
				R.drawable.icon);
		contentViews.setTextViewText(R.id.notification_title, title);
		contentViews.setTextViewText(R.id.notification_text, content);

		// A small icon is required for Android to display the notification. Title and ticker are
		// also set on the builder, although the custom view supplies the visible text.
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				this).setSmallIcon(R.drawable.icon).setContentTitle(title)
				.setTicker(content);

		// type picks the tap target: app opens MainActivity, url opens Cnn_MessAge_Activity with
		// value as the url extra, and page routes by value. Any other type sets no content intent,
		// so the notification is still posted but a tap opens nothing.
		if (type.equals("app")) {
			System.out.println("type为app==================》");
			Intent intent = new Intent(this, MainActivity.class);
			// Request code 0 with FLAG_CANCEL_CURRENT cancels an earlier matching PendingIntent,
			// so the newest intent and extras are the ones delivered.
			PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
					intent,
					PendingIntent.FLAG_CANCEL_CURRENT);
			mBuilder.setContentIntent(pendingIntent);
		} else if (type.equals("url")) {
			System.out.println("type为url==================》");
			// 跳转到指定网页
			Intent intent = new Intent(this, Cnn_MessAge_Activity.class);
			intent.putExtra("url", value);
			intent.putExtra("title", title);
			PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
					intent,
					PendingIntent.FLAG_CANCEL_CURRENT);
			mBuilder.setContentIntent(pendingIntent);
		} else if (type.equals("page")) {// 基本的原生模块，跳转包括：附近，抢单，我的，培训，钱包
			session = Baomu51Application.getInstance().getSession();
			// When a session exists, its user and profile must be non-null or this line throws. A
			// null bh takes the login path just like a missing session.
			String id = session == null ? null : session.getUser().getProfile().getBh();
			System.out.println("=GeTui_IntentService==id" + " ===>" + id);
			// No session or a null bh sends the tap to LoginActivity instead of a module.
			if (id != null) {
				// Each recognised value stores a code in the application's UmengPush setting
				// (fujin 0, qiangdan 1, gerenzhongxin 2, peixun 3, qianbao 4) and then opens
				// MainActivity. An unrecognised value attaches no content intent.
				if (value.equals("fujin")) {
					System.out.println("type为page"
							+ "========" + "value为fujin"
							+ "=====附近默认打开app类型的操作 ，" + "因为首页就是附近=====》");

					Baomu51Application.getInstance().setUmengPush("0");
					// Reads back the code stored on the line above, so the MainActivity intent is
					// attached whenever the application keeps the value it was given.
					if ("0".equals(Baomu51Application.getInstance()
							.getUmengPush())) {
						Intent intent = new Intent(this, MainActivity.class);

						PendingIntent pendingIntent = PendingIntent
								.getActivity(this, 0, intent,
										PendingIntent.FLAG_CANCEL_CURRENT);
						mBuilder.setContentIntent(pendingIntent);
					}

				} else if (value.equals("qiangdan")) {
					System.out.println("type为page"
							+ "========" + "value为qiangdan"
							+ "======抢单模块" + "====》");

					Baomu51Application.getInstance().setUmengPush("1");
					if ("1".equals(Baomu51Application.getInstance()
							.getUmengPush())) {
						System.out.println("setUmengPush"
								+ "=======" + "存入1"
								+ "======》");
						Intent intent = new Intent(this, MainActivity.class);

						PendingIntent pendingIntent = PendingIntent
								.getActivity(this, 0, intent,
										PendingIntent.FLAG_CANCEL_CURRENT);
						mBuilder.setContentIntent(pendingIntent);

					}
				} else if (value.equals("gerenzhongxin")) {
					System.out.println("type为page"
							+ "========" + "value为gerenzhongxin"
							+ "=====我的模块" + "=====》");

					Baomu51Application.getInstance().setUmengPush("2");
					if ("2".equals(Baomu51Application.getInstance()
							.getUmengPush())) {
						System.out.println("setUmengPush"
								+ "=======" + "存入2"
								+ "======》");
						Intent intent = new Intent(this, MainActivity.class);

						PendingIntent pendingIntent = PendingIntent
								.getActivity(this, 0, intent,
										PendingIntent.FLAG_CANCEL_CURRENT);
						mBuilder.setContentIntent(pendingIntent);
						
					}
				} else if (value.equals("peixun")) {
					System.out.println("type为page"
							+ "========" + "value为peixun"
							+ "======培训模块" + "====》");

					Baomu51Application.getInstance().setUmengPush("3");
					if ("3".equals(Baomu51Application.getInstance()
							.getUmengPush())) {
						System.out.println("setUmengPush"
								+ "=======" + "存入3"
								+ "======》");
						Intent intent = new Intent(this, MainActivity.class);

						PendingIntent pendingIntent = PendingIntent
								.getActivity(this, 0, intent,
										PendingIntent.FLAG_CANCEL_CURRENT);
						mBuilder.setContentIntent(pendingIntent);
					}
				} else if (value.equals("qianbao")) {
					System.out.println("type为page"
							+ "========" + "value为qianbao"
							+ "=====钱包模块" + "=====》");
					Baomu51Application.getInstance().setUmengPush("4");

					if ("4".equals(Baomu51Application.getInstance()
							.getUmengPush())) {
						System.out.println("setUmengPush"
								+ "=======" + "存入4"
								+ "======》");
						Intent intent = new Intent(this, MainActivity.class);

						PendingIntent pendingIntent = PendingIntent
								.getActivity(this, 0, intent,
										PendingIntent.FLAG_CANCEL_CURRENT);
						mBuilder.setContentIntent(pendingIntent);
					}
				}
			} else {
				System.out.println("去登陆====》");
				Intent intent = new Intent(this,
						LoginActivity.class);
				PendingIntent pendingIntent = PendingIntent.getActivity(this,
						0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
				mBuilder.setContentIntent(pendingIntent);
			}
		}

		mBuilder.setAutoCancel(true);// 用户点击后通知消失
		mBuilder.setContent(contentViews);
		mBuilder.setDefaults(Notification.DEFAULT_ALL);// 设置通知声音、震动、灯光等

		NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// The fixed ID 1 makes each new notification replace the previous one, so only the latest
		// push stays visible.
		mNotificationManager.notify(1, mBuilder.build());

	}

}
