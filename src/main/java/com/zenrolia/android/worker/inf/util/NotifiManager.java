/*
 * Posts and cancels status-bar notifications through one shared instance. getInstance stores the
 * passed context in a static field on every call, so later notifications use the most recent
 * caller's context. It must be called before startNotifi or closeNotifi. startNotifi builds a
 * custom-layout notification that opens BirthdayActivity when tapped.
 */
package com.zenrolia.android.worker.inf.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.zenrolia.android.worker.R;
import com.zenrolia.android.worker.func.main.BirthdayActivity;

public class NotifiManager {
	
	 
    public static final int NOTIFICATION_BIRTHDAY_ID = 1; // 生日提醒通知id
    

    /**
     * Fetched lazily from the stored context by both notify methods.
     */
    private static NotificationManager mNotificationManager;
    private static Context mContext;
    private static NotifiManager mNotifiManager;

    // 单例实现
    public static synchronized NotifiManager getInstance(Context context) {
        mContext = context;
        if (mNotifiManager == null) {
            mNotifiManager = new NotifiManager();
            
        }
        return mNotifiManager;
    }

    /**
     * 启动通知
     * @param icontitle 图标名称
     * @param notititle 通知标题
     * @param notimessage 通知内容
     * @param notifiID 通知id
     */
    public void startNotifi(String icontitle, String notititle, String notimessage, int notifiID) {
    	
        if (mNotificationManager == null) {
            mNotificationManager = (NotificationManager) mContext .getSystemService(Context.NOTIFICATION_SERVICE);
        }
        Intent intent = new Intent(mContext, BirthdayActivity.class);
        // NEW_TASK lets the activity start from a context that is not an activity, such as the
        // receiver that calls this.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // With request code 0 and no flags, an equal intent gets back the same PendingIntent, so
        // an existing one is reused.
        PendingIntent pIntent = PendingIntent.getActivity(mContext, 0, intent, 0);

        // icontitle becomes the ticker text, and the notification is stamped with the time it is
        // posted.
        Notification mNotification = new Notification(R.drawable.icon, icontitle, System.currentTimeMillis());
        // set the info for the views that show in the notification panel.
        mNotification.contentView = new RemoteViews(mContext.getPackageName(),R.layout.notification);
        mNotification.contentView.setImageViewResource(R.id.notification_icon,R.drawable.icon);
        mNotification.contentView.setTextViewText(R.id.notification_title,notititle);
        mNotification.contentView.setTextViewText(R.id.notification_name,notimessage);
        
        // 设置默认提示音
        mNotification.defaults = Notification.DEFAULT_ALL;
        mNotification.defaults = Notification.DEFAULT_SOUND;
        mNotification.contentIntent = pIntent;
        // Posting again with the same id replaces the earlier notification instead of adding a
        // second one.
        mNotificationManager.notify(notifiID, mNotification);

    }

    /**
     * 关闭通知
     * @param notifiID 通知id
     */
    public void closeNotifi(int notifiID) {
        if (mNotificationManager == null) {
            mNotificationManager = (NotificationManager) mContext
                    .getSystemService(Context.NOTIFICATION_SERVICE);
        }
        // Removes the notification posted with this id; an id that is not showing is ignored.
        mNotificationManager.cancel(notifiID);
    }  
}
