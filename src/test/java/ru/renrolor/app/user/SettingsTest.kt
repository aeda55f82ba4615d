/*
 * Walks device A through profile, appearance, PIN, privacy, support and contact screens with
 * `AppScreen`. Meanwhile device B, a second JVM on the same server, registers Bob so A can find
 * him by public ID. Each step is checked on the screen, in the session store, or on the server
 * through `usersApi` with the session's bearer token. The peer process is shared by the class and
 * closed once in `@AfterClass`, and the screen is closed after each test.
 */
package ru.renrolor.app.user

import android.content.ClipboardManager
import android.content.Intent
import android.view.WindowManager
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.text.TextLayoutResult
import com.google.firebase.FirebaseApp
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.renrolor.app.network.ApiFactory
import ru.renrolor.app.network.PanicPasswordRequest
import ru.renrolor.app.push.ActiveConversationTracker
import ru.renrolor.app.testing.AppScreen
import ru.renrolor.app.testing.SecondDevice
import ru.renrolor.app.testing.context
import ru.renrolor.app.testing.register
import ru.renrolor.app.ui.UiGraph
import ru.renrolor.app.ui.screens.buildConversationId
import ru.renrolor.app.ui.theme.lrDarkColorScheme
import ru.renrolor.app.ui.theme.lrLightColorScheme
import ru.renrolor.app.update.AppUpdateChecker

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    companion object {
        /**
         * Lazy, so the second JVM starts only when a test first calls the peer.
         */
        val peer by lazy { SecondDevice() }

        @AfterClass @JvmStatic fun stop() = peer.close()
    }

    private val screen = AppScreen()

    @After fun close() = screen.close()

    /**
     * A getter, so it reads the token of whichever session `register` made last.
     */
    private val bearer get() = "Bearer ${UiGraph.sessionStore().accessToken()}"

    /** The colour the app's scheme gives the text [label] (a title: on-surface). */
    private fun AppScreen.colorOf(label: String): Int {
        // `GetTextLayoutResult` fills the list with the text's layout. `single()` fails unless
        // exactly one node shows the label and one layout comes back.
        val layouts = mutableListOf<TextLayoutResult>()
        find(label).single().config[SemanticsActions.GetTextLayoutResult].action!!(layouts)
        return layouts.single().layoutInput.style.color.toArgb()
    }

    @Test
    fun profileIdQrThemePinsPrivacySupportAndAContactFoundByPublicId() = with(screen) {
        // Bob registers first, so the server knows him before Alice searches; each answer splits
        // into hash and public ID.
        val (bobHash, bobPublicId) = peer.call(::register, "Bob").split(" ")
        val (aliceHash, publicId) = register("Алиса").split(" ")
        // Robolectric starts no content providers, so the default FirebaseApp is made here, before
        // the activity starts.
        FirebaseApp.initializeApp(context)
        launch()
        click("Пропустить")
        // The PINs to clear below, set as Security and Panic PIN set them.
        UiGraph.settingsViewModel().run {
            // The PINs are set through the view model. Saving the panic PIN finishes later, so the
            // test waits for `hasPanicPin`.
            saveAppPin("2468")
            setBiometricUnlockEnabled(true)
            savePanicPin("1357")
            await("panic PIN saved") { uiState.value.hasPanicPin }
        }
        click("Настройки")
        click("Профиль")
        await(publicId)

        click("Копировать ID")
        assertEquals(publicId, context.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text)
        click("Поделиться ID")
        // The chooser wraps the share intent, whose `EXTRA_TEXT` must be the public ID.
        val share = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, share.action)
        assertEquals(publicId, share.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!.getStringExtra(Intent.EXTRA_TEXT))
        click("Мой QR-код")
        await("QR code")
        click("Закрыть")

        type("Имя в чатах", "Алиса Л.")
        click("Сохранить имя")
        await("Данные сохранены")
        // The name must also reach the server, not just the screen.
        assertEquals("Алиса Л.", runBlocking { ApiFactory.usersApi.me(bearer) }.displayName)

        click("Оформление")
        click("Тёмная")
        // The scheme applies after recomposition, so the title's colour is polled until it equals
        // the dark `onSurface`.
        await("dark scheme") { colorOf("Оформление") == lrDarkColorScheme().onSurface.toArgb() }
        assertEquals("dark", UiGraph.sessionStore().themeMode())
        click("Светлая")
        await("light scheme") { colorOf("Оформление") == lrLightColorScheme().onSurface.toArgb() }
        assertEquals("light", UiGraph.sessionStore().themeMode())
        click("Системная")
        // No colour check here: the system scheme follows the host's night mode.
        assertEquals("system", UiGraph.sessionStore().themeMode())
        click("Назад")

        // Clearing the panic PIN keeps the app PIN; clearing the app PIN drops biometrics too.
        click("Аварийный PIN")
        click("Удалить аварийный PIN")
        await("Аварийный PIN не установлен")
        assertFalse(UiGraph.sessionStore().hasPanicPin())
        click("Назад")
        click("Безопасность")
        await("PIN установлен")
        click("Удалить PIN")
        await("PIN не установлен")
        // Biometric unlock was enabled above and must go with the app PIN.
        assertFalse(UiGraph.sessionStore().biometricUnlockEnabled())
        click("Назад")

        // The own screen-capture block: the server has it for peers, the window is secured.
        click("Приватность")
        // `toggle` clicks the switch that shares a parent with this label.
        toggle("Запрет скриншотов и записи")
        await("capture blocked") { runBlocking { ApiFactory.usersApi.me(bearer) }.screenCaptureBlocked }
        await("secure window") { activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_SECURE != 0 }
        click("Назад")
        click("Назад")

        click("Обновления")
        click("Написать в поддержку")
        val support = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, support.action)
        assertEquals(AppUpdateChecker.supportIntent().data, support.data)
        click("Назад")

        click("Контакты")
        // Lowercasing checks that the search still finds Bob whatever the case.
        type("Поиск по Public ID", bobPublicId.lowercase())
        click("Найти")
        await("Найден: Bob")
        click("Открыть чат")
        // The conversation id is built from both hashes, Alice's first.
        await("chat with Bob") { ActiveConversationTracker.isVisible(buildConversationId(aliceHash, bobHash)) }

        // The panic PIN cleared on the server as well: the old one no longer wipes.
        assertFalse(runBlocking { ApiFactory.usersApi.panicUnlock(bearer, PanicPasswordRequest("1357")) }.wiped)
        // The session survives, since the old PIN wiped nothing.
        assertTrue(UiGraph.hasSession())
    }
}
