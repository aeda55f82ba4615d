/*
 * Builds the app's shared services by hand, each lazily, so nothing is created until first
 * accessed and then reused for the container's life. Only the application context is kept, so the
 * container never holds the context it was given. The chat repository and call controller share
 * one realtime socket client, and the chat repository and E2EE session manager take their DAO from
 * the same database instance.
 */
package ru.renrolor.app.core

import android.content.Context
import ru.renrolor.app.auth.AuthRepository
import ru.renrolor.app.calls.CallController
import ru.renrolor.app.chat.ChatRepository
import ru.renrolor.app.crypto.DeviceKeyManager
import ru.renrolor.app.crypto.E2eeSessionManager
import ru.renrolor.app.crypto.PreKeyManager
import ru.renrolor.app.data.local.RenroLorDatabase
import ru.renrolor.app.network.ApiFactory
import ru.renrolor.app.network.RealtimeSocketClient
import ru.renrolor.app.update.AppUpdateChecker
import ru.renrolor.app.user.UserSettingsRepository

/** Простой контейнер зависимостей. */
class AppContainer(context: Context) {
    private val appContext = context.applicationContext
    private val db by lazy { RenroLorDatabase.create(appContext) }
    private val realtimeClient by lazy { RealtimeSocketClient() }

    val sessionStore by lazy { SessionStore(appContext) }
    val deviceKeyManager by lazy { DeviceKeyManager() }
    val preKeyManager by lazy { PreKeyManager(appContext, deviceKeyManager) }
    val authRepository by lazy { AuthRepository(appContext, ApiFactory.authApi, sessionStore) }
    private val e2eeSessionManager by lazy {
        E2eeSessionManager(db.encryptedDao(), ApiFactory.usersApi, preKeyManager)
    }
    val chatRepository by lazy {
        ChatRepository(db.encryptedDao(), ApiFactory.messageApi, sessionStore, realtimeClient, e2eeSessionManager)
    }
    /**
     * Building the controller also calls bindRealtime on it; the two lambdas read chatRepository
     * only when they run, so the controller does not create the repository up front.
     */
    val callController by lazy {
        CallController(
            appContext,
            sessionStore,
            ApiFactory.callsApi,
            realtimeClient,
            { chatRepository.startRealtimeSync() },
            { payload, localIsCaller -> chatRepository.recordCallEnded(payload, localIsCaller) },
        ).also { it.bindRealtime() }
    }

    val userSettingsRepository by lazy {
        UserSettingsRepository(ApiFactory.usersApi, sessionStore, chatRepository, deviceKeyManager, preKeyManager)
    }
    val appUpdateChecker by lazy { AppUpdateChecker(appContext) }
}
