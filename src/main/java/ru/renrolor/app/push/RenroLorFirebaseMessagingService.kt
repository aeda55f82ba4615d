/*
 * Handles Firebase Cloud Messaging pushes: a data field "type" picks the route, and each route
 * creates its channel before posting. A call is checked for its ids and posted as an ongoing
 * call-style notification whose actions carry those ids. It is then handed to UiGraph's call
 * controller, and the ringing screen is launched. A message is dropped if
 * ActiveConversationTracker reports its chat on screen or the chat is muted, gets placeholder text
 * if the chat is masked, and otherwise shows the push's title and body. The companion's cancel
 * helpers rebuild notification ids the same way they are posted.
 */
package ru.renrolor.app.push

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.media.RingtoneManager
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.Person
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import kotlinx.coroutines.runBlocking
import ru.renrolor.app.MainActivity
import ru.renrolor.app.calls.CallActionReceiver
import ru.renrolor.app.calls.IncomingCallActivity
import ru.renrolor.app.calls.IncomingCallPayload
import ru.renrolor.app.ui.UiGraph

/**
 * Receives FCM messages.
 *
 * Payload types we understand:
 * - `incoming_call` — show a heads-up call notification with Accept / Decline
 *   actions and a full-screen intent to [IncomingCallActivity].
 * - `new_message`   — show a regular message notification. Suppressed if
 *   the user is currently viewing that conversation.
 *
 * Besides notifications the service only caches the FCM token in
 * SharedPreferences.
 */
class RenroLorFirebaseMessagingService : FirebaseMessagingService() {

    /**
     * Stores the token so cachedToken can read it; apply writes asynchronously. A UiGraph.init
     * failure is caught so it cannot throw out of this callback.
     */
    override fun onNewToken(token: String) {
        // Cache the token so it can be read synchronously via cachedToken().
        getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit()
            .putString(KEY_TOKEN, token)
            .apply()
        // Best-effort UiGraph initialisation.
        runCatching { UiGraph.init(this) }
    }

    override fun onMessageReceived(message: RemoteMessage) {
        // The data field wins. A push without "type" but with a notification block counts as a
        // chat message, and anything else becomes "unknown" and is ignored.
        val type = message.data["type"]
            ?: message.notification?.let { "new_message" }
            ?: "unknown"
        when (type) {
            "incoming_call" -> handleIncomingCall(message)
            "new_message" -> showMessageNotification(message)
            else -> Unit
        }
    }

    /**
     * Builds the same call channel as NotificationChannels.ensureAll, so posting works here
     * whether or not that ran earlier.
     */
    private fun ensureCallChannel() {
        val nm = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val channel = NotificationChannel(
            CALL_CHANNEL_ID,
            "LR CHAT звонки",
            NotificationManager.IMPORTANCE_HIGH,
        ).apply {
            description = "Входящие звонки"
            enableVibration(true)
            // Bypass DND so an incoming call still rings if the user has
            // Do-Not-Disturb on.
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
        nm.createNotificationChannel(channel)
    }

    private fun ensureMessageChannel() {
        val nm = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val channel = NotificationChannel(
            MESSAGE_CHANNEL_ID,
            "LR CHAT сообщения",
            NotificationManager.IMPORTANCE_HIGH,
        ).apply {
            description = "Новые сообщения"
            enableVibration(true)
            setSound(
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION),
                AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION_COMMUNICATION_INSTANT)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build(),
            )
            lockscreenVisibility = Notification.VISIBILITY_PUBLIC
        }
        nm.createNotificationChannel(channel)
    }

    /**
     * Posts the notification before the best-effort hand-off, so the phone rings even if the
     * in-process part fails.
     */
    private fun handleIncomingCall(remoteMessage: RemoteMessage) {
        val callId = remoteMessage.data["callId"].orEmpty()
        val conversationId = remoteMessage.data["conversationId"].orEmpty()
        val callerHash = remoteMessage.data["callerHash"].orEmpty()
        val callerName = remoteMessage.data["callerDisplayName"]?.takeIf { it.isNotBlank() }
        val callerDhPublic = remoteMessage.data["dhPublic"]?.takeIf { it.isNotBlank() }
        // Call id, conversation id and caller hash are required; a push missing any of them is
        // dropped before anything is created. Name and DH public key may be null, and then their
        // extras are null.
        if (callId.isBlank() || conversationId.isBlank() || callerHash.isBlank()) return
        ensureCallChannel()

        // Intent for the ringing UI, used both as the notification's
        // full-screen / content intent and for a direct launch below.
        val callActivityIntent = Intent(this, IncomingCallActivity::class.java).apply {
            // NEW_TASK is needed to start an activity from a service. CLEAR_TOP with SINGLE_TOP
            // reuses a running ringing screen and delivers it the new extras instead of stacking a
            // second copy.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            putExtra(EXTRA_CALL_ID, callId)
            putExtra(EXTRA_CONVERSATION_ID, conversationId)
            putExtra(EXTRA_CALLER_HASH, callerHash)
            putExtra(EXTRA_CALLER_NAME, callerName)
            putExtra("call_dh_public", callerDhPublic)
        }
        val flags = PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        // PendingIntents are matched by request code and intent, not extras, so each of the four
        // gets its own offset from the call id's hash. For callId "abc" (hash 96354), content uses
        // 96354, full-screen 96355, accept 96356 and decline 96357. Without the offsets, the
        // full-screen and content intents, which wrap the same Intent, would be one object.
        val fullScreenPi = PendingIntent.getActivity(
            this,
            callId.hashCode() + 1,
            callActivityIntent,
            flags,
        )
        val contentPi = PendingIntent.getActivity(
            this,
            callId.hashCode(),
            callActivityIntent,
            flags,
        )

        // Accept forwards the caller's DH public key; decline carries the same ids without it.
        val acceptIntent = Intent(this, CallActionReceiver::class.java).apply {
            action = "ru.renrolor.app.calls.ACTION_ACCEPT"
            putExtra(EXTRA_CALL_ID, callId)
            putExtra(EXTRA_CONVERSATION_ID, conversationId)
            putExtra(EXTRA_CALLER_HASH, callerHash)
            putExtra(EXTRA_CALLER_NAME, callerName)
            putExtra("call_dh_public", callerDhPublic)
        }
        val declineIntent = Intent(this, CallActionReceiver::class.java).apply {
            action = "ru.renrolor.app.calls.ACTION_DECLINE"
            putExtra(EXTRA_CALL_ID, callId)
            putExtra(EXTRA_CONVERSATION_ID, conversationId)
            putExtra(EXTRA_CALLER_HASH, callerHash)
            putExtra(EXTRA_CALLER_NAME, callerName)
        }
        val acceptPi = PendingIntent.getBroadcast(
            this,
            callId.hashCode() + 2,
            acceptIntent,
            flags,
        )
        val declinePi = PendingIntent.getBroadcast(
            this,
            callId.hashCode() + 3,
            declineIntent,
            flags,
        )

        // Without a display name, the last eight characters of the caller hash are shown, or the
        // whole hash if it is shorter.
        val displayName = callerName ?: callerHash.takeLast(8)
        // CallStyle needs a Person to name the caller. The notification below is ongoing and not
        // auto-cancelled, so it stays until cancelled or until the 45-second timeout removes it.
        // It vibrates in three 800 ms pulses with 400 ms gaps.
        val person = Person.Builder()
            .setName(displayName)
            .setImportant(true)
            .build()

        // CallStyle notification for incoming calls.
        val builder = NotificationCompat.Builder(this, CALL_CHANNEL_ID)
            .setSmallIcon(android.R.drawable.stat_sys_phone_call)
            .setContentTitle("Входящий звонок")
            .setContentText(callerName ?: callerHash.takeLast(8))
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .setCategory(NotificationCompat.CATEGORY_CALL)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE))
            .setVibrate(longArrayOf(0, 800, 400, 800, 400, 800))
            .setOngoing(true)
            .setAutoCancel(false)
            .setFullScreenIntent(fullScreenPi, true)
            .setContentIntent(contentPi)
            .setTimeoutAfter(45_000L)
            // CallStyle supplies the Accept/Decline actions.
            .setStyle(
                NotificationCompat.CallStyle.forIncomingCall(person, declinePi, acceptPi),
            )
        // Ids fall in 51000..116535 because the low 16 bits of the hash are added to the base. For
        // example, "abc" (96354, low bits 30818) gives 81818. cancelCallNotification repeats this
        // formula, so both must change together.
        NotificationManagerCompat.from(this).notify(
            CALL_NOTIFICATION_ID_BASE + (callId.hashCode() and 0xFFFF),
            builder.build(),
        )

        // Best-effort: hand the call to the in-process call controller and
        // try to launch the ringing UI directly.
        runCatching {
            // An exception from any step here skips the steps after it, including the direct
            // launch; the posted notification stays.
            UiGraph.init(this)
            // Start realtime early so call events arrive while ringing.
            UiGraph.ensureRealtimeForCalls()
            UiGraph.callController().presentIncomingFromPush(
                IncomingCallPayload(
                    callId = callId,
                    conversationId = conversationId,
                    callerHash = callerHash,
                    sdp = "",
                    callerDisplayName = callerName,
                    dhPublic = callerDhPublic,
                ),
            )
            // If the system does not let the activity start directly, the notification's
            // full-screen intent still leads to the same screen.
            startActivity(callActivityIntent)
        }
    }

    /**
     * Checks run in order: channel, on-screen suppression, mute and mask lookup, then the normal
     * notification. A blank conversation id skips the middle two checks.
     */
    private fun showMessageNotification(remoteMessage: RemoteMessage) {
        ensureMessageChannel()
        val conversationId = remoteMessage.data["conversationId"].orEmpty()

        // Suppress if the user is already viewing this exact chat.
        if (conversationId.isNotBlank() && ActiveConversationTracker.isVisible(conversationId)) {
            // The tracker compares trimmed lower-case ids, so case or spaces in the push do not
            // prevent suppression.
            return
        }

        // Muted conversations get no notification; masked ones get a
        // neutral placeholder instead of the message title and body.
        if (conversationId.isNotBlank()) {
            // runBlocking holds this thread until both lookups return. Any throwable, including
            // from UiGraph.init, counts as neither muted nor masked, so the message then shows its
            // real title and body.
            val (muted, masked) = try {
                UiGraph.init(this)
                runBlocking {
                    val m = UiGraph.isConversationMutedBlocking(conversationId)
                    val mask = UiGraph.isConversationMaskedBlocking(conversationId)
                    m to mask
                }
            } catch (_: Throwable) {
                false to false
            }
            if (muted) return
            // Uses the same notification id and request code as the normal path, so it replaces
            // any earlier notification for this conversation, but with fixed placeholder text.
            if (masked) {
                ensureMessageChannel()
                val maskedIntent = Intent(this, MainActivity::class.java).apply {
                    addFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or
                            Intent.FLAG_ACTIVITY_SINGLE_TOP,
                    )
                    putExtra(EXTRA_CONVERSATION_ID, conversationId)
                }
                val maskedPi = PendingIntent.getActivity(
                    this,
                    conversationId.hashCode(),
                    maskedIntent,
                    PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
                )
                val maskedBuilder = NotificationCompat.Builder(this, MESSAGE_CHANNEL_ID)
                    .setSmallIcon(android.R.drawable.stat_notify_chat)
                    .setContentTitle("LR CHAT")
                    .setContentText("Новое сообщение в защищённом чате")
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setCategory(NotificationCompat.CATEGORY_MESSAGE)
                    .setAutoCancel(true)
                    .setDefaults(NotificationCompat.DEFAULT_ALL)
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .setContentIntent(maskedPi)
                NotificationManagerCompat.from(this).notify(
                    conversationId.hashCode(),
                    maskedBuilder.build(),
                )
                return
            }
        }

        // Title and body come only from the notification block; a data-only push gets the fixed
        // fallbacks.
        val title = remoteMessage.notification?.title ?: "LR CHAT"
        val body = remoteMessage.notification?.body ?: "Новое сообщение"
        val openIntent = Intent(this, MainActivity::class.java).apply {
            addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or
                    Intent.FLAG_ACTIVITY_SINGLE_TOP,
            )
            // Without a conversation id, MainActivity is opened with no conversation extra.
            if (conversationId.isNotBlank()) {
                putExtra(EXTRA_CONVERSATION_ID, conversationId)
            }
        }
        val pi = PendingIntent.getActivity(
            this,
            conversationId.hashCode(),
            openIntent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
        val builder = NotificationCompat.Builder(this, MESSAGE_CHANNEL_ID)
            .setSmallIcon(android.R.drawable.stat_notify_chat)
            .setContentTitle(title)
            .setContentText(body)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setCategory(NotificationCompat.CATEGORY_MESSAGE)
            .setAutoCancel(true)
            .setDefaults(NotificationCompat.DEFAULT_ALL)
            .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
            .setContentIntent(pi)
        // A new message replaces the previous one for the same conversation under the id that
        // cancelMessageNotification also uses. Without a conversation id, the current time modulo
        // Int.MAX_VALUE gives a non-negative Int that differs between posts made in different
        // milliseconds.
        val notificationId = if (conversationId.isNotBlank()) {
            conversationId.hashCode()
        } else {
            (System.currentTimeMillis() % Int.MAX_VALUE).toInt()
        }
        NotificationManagerCompat.from(this).notify(notificationId, builder.build())
    }

    companion object {
        private const val PREFS = "renrolor_push"
        private const val KEY_TOKEN = "fcm_token"
        const val CALL_CHANNEL_ID = "renrolor_calls_incoming_v3"
        const val MESSAGE_CHANNEL_ID = "renrolor_messages_v2"
        const val EXTRA_CALL_ID = "call_id"
        const val EXTRA_CONVERSATION_ID = "call_conversation_id"
        const val EXTRA_CALLER_HASH = "call_caller_hash"
        const val EXTRA_CALLER_NAME = "call_caller_name"
        private const val CALL_NOTIFICATION_ID_BASE = 51_000

        /**
         * Returns null until onNewToken has stored a token.
         */
        fun cachedToken(context: Context): String? =
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_TOKEN, null)

        /** Removes the ringing notification posted for [callId]. */
        fun cancelCallNotification(context: Context, callId: String) {
            val notificationId = CALL_NOTIFICATION_ID_BASE + (callId.hashCode() and 0xFFFF)
            NotificationManagerCompat.from(context).cancel(notificationId)
        }

        /** Removes the message notification for [conversationId]. The id
         *  derivation is the same `conversationId.hashCode()` used by
         *  [showMessageNotification]. */
        fun cancelMessageNotification(context: Context, conversationId: String) {
            // Blank ids are skipped because such messages get a time-based id, not a hash.
            if (conversationId.isBlank()) return
            NotificationManagerCompat.from(context).cancel(conversationId.hashCode())
        }
    }
}
