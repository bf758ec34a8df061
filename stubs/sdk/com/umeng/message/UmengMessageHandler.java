// Stand-in for the Umeng push SDK: base of the app's message handler; by default a message becomes a plain
// notification with its title and text.
package com.umeng.message;

import android.app.Notification;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.umeng.message.entity.UMessage;

public class UmengMessageHandler {

	public void dealWithCustomMessage(Context context, UMessage msg) {
	}

	public Notification getNotification(Context context, UMessage msg) {
		return new Notification.Builder(context)
				.setSmallIcon(context.getApplicationInfo().icon)
				.setContentTitle(msg.title)
				.setContentText(msg.text)
				.build();
	}

	/** The app's icon: messages carry no image of their own here. */
	public Bitmap getLargeIcon(Context context, UMessage msg) {
		return BitmapFactory.decodeResource(context.getResources(), context.getApplicationInfo().icon);
	}
}
