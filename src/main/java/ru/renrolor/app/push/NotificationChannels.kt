/*
 * Registers the two channels the messaging service posts to. One is for chat messages and uses the
 * default notification sound. The other is for incoming calls and uses the default ringtone with
 * Do-Not-Disturb bypass. Both take their ids from the service's companion object, so a posted
 * notification and its channel always match.
 */
package ru.renrolor.app.push

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.media.AudioAttributes
import android.media.RingtoneManager

/**
 * Creates the app's notification channels (messages and incoming calls).
 * Calling [NotificationManager.createNotificationChannel] with an id that
 * already exists does not create a second channel.
 */
object NotificationChannels {

    fun ensureAll(context: Context) {
        val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val messages = NotificationChannel(
            RenroLorFirebaseMessagingService.MESSAGE_CHANNEL_ID,
            "LR CHAT сообщения",
            NotificationManager.IMPORTANCE_HIGH,
        ).apply {
            description = "Новые сообщения"
            enableVibration(true)
            // Tags the sound as instant-communication audio, unlike the ringtone usage on the call
            // channel.
            setSound(
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION),
                AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION_COMMUNICATION_INSTANT)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build(),
            )
            lockscreenVisibility = Notification.VISIBILITY_PUBLIC
        }
        val calls = NotificationChannel(
            RenroLorFirebaseMessagingService.CALL_CHANNEL_ID,
            "LR CHAT звонки",
            NotificationManager.IMPORTANCE_HIGH,
        ).apply {
            description = "Входящие звонки"
            enableVibration(true)
            // DND bypass so an incoming call still rings with Do-Not-Disturb on.
            setBypassDnd(true)
            setSound(
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE),
                AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build(),
            )
            lockscreenVisibility = Notification.VISIBILITY_PUBLIC
        }
        // Once a channel exists, the system keeps its sound, vibration and importance as the user
        // left them. Changing these settings here only affects devices where the channel has not
        // been created yet.
        nm.createNotificationChannel(messages)
        nm.createNotificationChannel(calls)
    }
}
