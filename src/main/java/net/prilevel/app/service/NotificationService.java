/*
 * Android service that keeps itself in the foreground. onCreate builds a high-priority
 * notification and calls startForeground with a fixed id, and onDestroy cancels that same id.
 * createNotification also sets the NotificationManager field that onDestroy uses, so it must run
 * before any cancel. onBind returns null, so the service is started rather than bound.
 */
package net.prilevel.app.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import net.prilevel.app.R;

public class NotificationService extends Service {
	private NotificationManager notificationManager;

	private Notification createNotification() {
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		String channelId = "prilevel_living";
		// Notification channels exist only from Android O; on older versions NotificationCompat
		// ignores the channel id passed to the builder, and priority drives how the notification
		// is shown.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			CharSequence name = "\nStreamly is living now!";
			String description = "Channel description";
			int importance = NotificationManager.IMPORTANCE_HIGH;
			NotificationChannel mChannel = new NotificationChannel(channelId, name, importance);
			mChannel.setDescription(description);
			// getSystemService can return null, so the channel is created only when a manager was
			// obtained.
			if(this.notificationManager != null) {
				this.notificationManager.createNotificationChannel(mChannel);
			}
		}
		NotificationCompat.Builder builder = new NotificationCompat.Builder(NotificationService.this, channelId);
		builder.setSmallIcon(R.mipmap.ic_notification);
		builder.setContentText("\nStreamly is running in the background");
		builder.setWhen(System.currentTimeMillis());
		builder.setPriority(NotificationCompat.PRIORITY_HIGH);
		return builder.build();
	}

	public NotificationService() {
	}

    @Override
    public void onCreate() {
        super.onCreate();
	    foregroundNotification = createNotification();
	    // This id must match the one cancelled in onDestroy, and startForeground rejects an id of
	    // zero.
	    startForeground(107374182, foregroundNotification);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

	Notification foregroundNotification;
    @SuppressLint("WrongConstant")
    @Override
    public void onDestroy() {
		super.onDestroy();
	    // The manager is null if getSystemService returned nothing in createNotification.
	    if (notificationManager != null) {
		    notificationManager.cancel(107374182);
	    }
		stopSelf();
    }
}
