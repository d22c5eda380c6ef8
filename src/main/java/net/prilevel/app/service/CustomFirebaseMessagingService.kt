/*
 * Turns incoming Firebase Cloud Messaging messages into system notifications. onMessageReceived
 * takes the message's notification payload, if there is one, and passes it to showNotification.
 * showNotification builds a notification whose tap opens MainActivity, creates its channel on
 * Android 8.0 and later, and then posts it. onNewToken only calls the base class, so tokens are
 * not stored or sent anywhere here.
 */
package net.prilevel.app.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import net.prilevel.app.R
import net.prilevel.app.ui.MainActivity

class CustomFirebaseMessagingService : FirebaseMessagingService() {
    override fun onNewToken(token: String) {
        super.onNewToken(token)
    }

    private fun showNotification(notification: RemoteMessage.Notification) {
        val intent = Intent(this, MainActivity::class.java)
        // If MainActivity is already running in the task, CLEAR_TOP closes the activities above
        // it, so no second copy is stacked on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // With FLAG_ONE_SHOT this PendingIntent can be sent only once; from Android 12 a
        // PendingIntent must say whether it is mutable.
        val pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE)
        val notificationBuilder = NotificationCompat.Builder(this, "")
        notificationBuilder.setSmallIcon(R.drawable.launcher_icon)
            .setContentTitle(notification.title)
            .setContentText(notification.body)
            .setAutoCancel(true)
            .setContentIntent(pendingIntent)
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        //Build.VERSION_CODES.O~Android8.0
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            val channelId = ""
            val humanChannelName: CharSequence = "Channel human readable title"
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            val notificationChannel = NotificationChannel(channelId, humanChannelName,importance)
            // From Android 8.0 a notification is posted to a channel, so the channel is created
            // before notify.
            notificationManager.createNotificationChannel(notificationChannel)
        }
        // Every notification is posted with the same fixed ID, so each one replaces the previous
        // one instead of adding another.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build())
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        val notification = remoteMessage.notification
        // Data-only messages have no notification payload, so nothing is shown for them.
        notification?.let { showNotification(notification) }
    }
}
