/*
 * Sends this device's FCM push token to the users API on a background IO coroutine, authorized
 * with the stored access token, so the caller returns at once. Nothing is sent without an access
 * token or an initialized Firebase app, and failures are only logged.
 */
package ru.renrolor.app.push

import android.content.Context
import android.util.Log
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.FirebaseMessaging
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import ru.renrolor.app.core.SessionStore
import ru.renrolor.app.network.PushTokenRequest
import ru.renrolor.app.network.UsersApi

object PushTokenRegistrar {
  private const val TAG = "PushTokenRegistrar"

  fun registerIfPossible(
    context: Context,
    usersApi: UsersApi,
    sessionStore: SessionStore,
  ) {
    // With no stored access token this returns before launching anything.
    val token = sessionStore.accessToken() ?: return

    CoroutineScope(Dispatchers.IO).launch {
      runCatching {
        // The token lookup below needs an initialized Firebase app; return@launch ends the
        // coroutine quietly.
        val firebaseReady = FirebaseApp.getApps(context).isNotEmpty()
        if (!firebaseReady) {
          Log.w(TAG, "Firebase not configured (missing google-services.json)")
          return@launch
        }
        // Blocks this worker thread until the FCM token is available.
        val fcmToken = Tasks.await(FirebaseMessaging.getInstance().token)
        // The token is saved locally before the upload, so it stays stored even if the API call
        // throws.
        context.getSharedPreferences("renrolor_push", Context.MODE_PRIVATE)
          .edit()
          .putString("fcm_token", fcmToken)
          .apply()
        usersApi.setPushToken("Bearer $token", PushTokenRequest(token = fcmToken, platform = "android"))
        Log.i(TAG, "Push token registered")
      }.onFailure { e ->
        Log.w(TAG, "Push token register failed: ${e.message}")
      }
    }
  }
}
