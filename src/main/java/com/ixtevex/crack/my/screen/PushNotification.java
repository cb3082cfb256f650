/*
 * Holds the parts of one notification as its setters receive them, and builds and posts it only
 * when showNotification is called, so every setter must run before that call. Values never set
 * keep their Java defaults: id 0, null text and intent, and false flags. On Android O and later it
 * registers a channel named after the title before building; earlier versions use the builder
 * without a channel. Posting again with the same id replaces the notification already shown under
 * that id.
 */
package com.ixtevex.crack.my.screen;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

/**
 * Collects a notification's parts and posts it. The context may not be ready when this is built
 * (a service's field), so its system services are asked for only in showNotification.
 */
public class PushNotification
{
    /**
     * There is one fixed channel id, so every notification this class posts shares one channel.
     */
    private static final String CHANNEL_ID = "crack";

    private Context context;
    private int notificationId;
    private String title;
    private String content;
    private int smallIcon;
    private PendingIntent pendingIntent;
    private boolean autoCancel;
    private boolean onGoing;

    public PushNotification(Context context)
    {
        this.context = context;
    }

    public void setNotificationId(int notificationId)
    {
        this.notificationId = notificationId;
    }

    public void setNotificationTitle(String title)
    {
        this.title = title;
    }

    public void setNotificationContent(String content)
    {
        this.content = content;
    }

    public void setSmallNotificationIcon(int smallIcon)
    {
        this.smallIcon = smallIcon;
    }

    public void setNotificationPendingintent(PendingIntent pendingIntent)
    {
        this.pendingIntent = pendingIntent;
    }

    public void setAutoCancel(boolean autoCancel)
    {
        this.autoCancel = autoCancel;
    }

    public void setOnGoing(boolean onGoing)
    {
        this.onGoing = onGoing;
    }

    public void showNotification()
    {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            // Creating a channel whose id already exists does not add a second channel, and the
            // title doubles as the channel's user-visible name.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, title, NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else
        {
            builder = new Notification.Builder(context);
        }

        builder.setContentTitle(title)
                .setContentText(content)
                .setSmallIcon(smallIcon)
                .setContentIntent(pendingIntent)
                .setAutoCancel(autoCancel)
                .setOngoing(onGoing);

        manager.notify(notificationId, builder.build());
    }
}
