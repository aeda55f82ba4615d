package ru.renrolor.app.auth

import android.app.Activity
import android.hardware.biometrics.BiometricManager
import android.provider.Settings
import com.google.firebase.FirebaseApp
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadows.ShadowBiometricPrompt
import retrofit2.HttpException
import ru.renrolor.app.network.ApiFactory
import ru.renrolor.app.testing.AppScreen
import ru.renrolor.app.testing.context
import ru.renrolor.app.testing.freshApp
import ru.renrolor.app.ui.UiGraph
import ru.renrolor.app.update.UpdateStatus

@RunWith(RobolectricTestRunner::class)
class SignInTest {
    private val screen = AppScreen()

    @After fun close() = screen.close()

    /** Enters [pin] on the unlock keyboard, whose keys move on every launch. */
    private fun AppScreen.enterPin(pin: String) = pin.forEach { click(it.toString()) }

    @Test
    fun registerUnlockByPinOrBiometricsSkipTheUpdateAndWipeByBiometricHold() = with(screen) {
        freshApp()
        FirebaseApp.initializeApp(context)
        Shadow.extract<ShadowBiometricManager>(context.getSystemService(BiometricManager::class.java)).setCanAuthenticate(true)
        launch()
        type("Имя профиля", "Алиса")
        click("Войти")
        // Signed in, the newer version is offered; "update" downloads it and, once installs from
        // this source are allowed in the system settings it opens, hands it to the installer.
        click("Обновиться")
        await("unknown sources settings") { shadowOf(activity).peekNextStartedActivityForResult() != null }
        val settings = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.action)
        shadowOf(context.packageManager).setCanRequestPackageInstalls(true)
        shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, null)
        assertEquals("application/vnd.android.package-archive", shadowOf(activity).nextStartedActivity.type)
        await("Избранное")

        // An app PIN with biometrics, and a panic PIN, from Settings.
        click("Настройки")
        click("Профиль")
        click("Безопасность")
        type("Новый PIN (4–8 цифр)", "2468")
        click("Сохранить PIN")
        await("PIN установлен")
        toggle("Вход по биометрии")
        assertTrue(UiGraph.sessionStore().biometricUnlockEnabled())
        click("Назад")
        click("Аварийный PIN")
        type("Аварийный PIN (4–8 цифр)", "1357")
        click("Сохранить аварийный PIN")
        await("Аварийный PIN установлен")

        // Relaunched, the app asks for the PIN: a wrong one is refused, the right one opens the
        // chats, where the update is offered again; skipped, it stays skipped for that version.
        launch()
        enterPin("1111")
        click("Войти по PIN")
        await("Неверный PIN")
        assertTrue(shows("Войти по PIN"))
        click("Очистить")
        enterPin("2468")
        click("Войти по PIN")
        click("Пропустить")
        await("Избранное")

        // Relaunched, the biometric prompt's success opens the chats; the skipped version is not
        // offered again (a check asked after the app's own has its answer).
        launch()
        click("Войти по биометрии")
        await("biometric prompt") { ShadowBiometricPrompt.getCurrentPrompt() != null }
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        await("Избранное")
        val offered = runBlocking { UiGraph.appUpdateChecker().checkStatus() }.getOrThrow() as UpdateStatus.Available
        await("Избранное")
        assertFalse(shows("Доступна новая версия"))
        assertEquals(offered.remote.versionCode, UiGraph.sessionStore().skippedUpdateVersionCode())

        // Relaunched, holding the biometric button wipes with the panic PIN, here and on the server.
        val alice = UiGraph.currentUserIdHash()!!
        launch()
        hold("Войти по биометрии")
        await("Имя профиля")
        assertEquals(404, challengeCode(alice))
    }

    /** The server's answer to a sign-in challenge for [userIdHash]. */
    private fun challengeCode(userIdHash: String) =
        runCatching { runBlocking { ApiFactory.authApi.challenge(ChallengeRequest(userIdHash)) } }.fold({ 200 }, { (it as HttpException).code() })
}
