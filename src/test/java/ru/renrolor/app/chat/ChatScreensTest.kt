/*
 * Drives the Compose UI of MainActivity under Robolectric while a SecondDevice plays Bob, covering
 * the chat list, the chat screen, search and QR, and their effects on the system. Each test
 * registers Alice here and Bob on the peer, then launch starts the activity from its launcher
 * intent and waits until the list has loaded. await is the common step: it polls for a node that
 * holds all the given texts and returns the first one. Clipboard, toasts, started activities and
 * granted permissions are read back through Robolectric shadows.
 */
package ru.renrolor.app.chat

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.ClipboardManager
import android.content.Intent
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import androidx.test.core.app.ActivityScenario
import java.io.File
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import ru.renrolor.app.MainActivity
import ru.renrolor.app.push.sendText
import ru.renrolor.app.qr.QrIdentity
import ru.renrolor.app.testing.SecondDevice
import ru.renrolor.app.testing.context
import ru.renrolor.app.testing.register
import ru.renrolor.app.ui.UiGraph
import ru.renrolor.app.ui.screens.buildConversationId

/** The chat list and chat screens as the app shows them: MainActivity started by its launcher intent. */
@RunWith(RobolectricTestRunner::class)
class ChatScreensTest {
    companion object {
        val peer by lazy { SecondDevice() }

        /**
         * Runs once after all tests; the peer is shared across the class.
         */
        @AfterClass @JvmStatic fun stop() = peer.close()
    }

    /**
     * The empty rule starts no activity of its own; launch supplies one through ActivityScenario.
     */
    @get:Rule val ui = createEmptyComposeRule()
    /**
     * Set in onActivity during launch; used for shadows, the back dispatcher and isFinishing.
     */
    private lateinit var activity: Activity

    private fun launch() {
        // The !! fails at once if the package has no launcher intent.
        ActivityScenario.launch<MainActivity>(context.packageManager.getLaunchIntentForPackage(context.packageName)!!)
            .onActivity { activity = it }
        // "Избранное", the saved-messages row, marks the list as loaded.
        await("Избранное")
    }

    private fun await(vararg texts: String): SemanticsNodeInteraction {
        // The texts are joined with and, so a single node must hold all of them; e.g. await("Bob",
        // "Привет, Алиса") matches only the row with both the name and the preview. reduce throws
        // on an empty list, so at least one text is required.
        val matcher = texts.map { hasText(it) }.reduce { a, b -> a and b }
        // Polls for up to 60 000 ms and fails with the texts in the message.
        ui.waitUntil("${texts.toList()} shown", 60_000) { ui.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() }
        return ui.onAllNodes(matcher)[0]
    }

    /**
     * If the clipboard is empty, toString on the null text gives "null", so the comparison fails
     * instead of throwing.
     */
    private fun clipboardText() = context.getSystemService(ClipboardManager::class.java)!!.primaryClip?.getItemAt(0)?.text.toString()

    @Test
    fun listPinsSavedMessagesRefreshesOnPullOpensChatAndSettingsAndCopiesOwnId() {
        // register answers the hash and the Public ID separated by a space.
        val (aHash, aPublicId) = register("Alice").split(" ")
        val bHash = peer.call(::register, "Bob").split(" ")[0]
        launch()
        ui.onNodeWithText(aPublicId).performClick()
        // Tapping her own Public ID copies it and shows a toast; the clipboard and the toast are
        // checked together as one pair.
        assertEquals(aPublicId to "Public ID скопирован", clipboardText() to ShadowToast.getTextOfLatestToast())

        // With realtime stopped Bob's message waits on the server until the pull reloads the list
        stopRealtime()
        peer.call(::sendText, buildConversationId(bHash, aHash), aHash, "Привет, Алиса")
        // A swipe down on the scrollable list pulls it to refresh.
        ui.onNode(hasScrollAction()).performTouchInput { swipeDown() }
        val row = await("Bob", "Привет, Алиса")
        val saved = await("Избранное")
        // The saved-messages row stays above Bob's new row: its bottom is at or above the row's
        // top.
        assertTrue(saved.fetchSemanticsNode().boundsInRoot.bottom <= row.fetchSemanticsNode().boundsInRoot.top)

        row.performClick()
        // The chat screen is recognised by its text field, the only node with a set-text action.
        ui.waitUntil("the chat", 60_000) { ui.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
        await("Привет, Алиса")
        await("Bob")
        ui.onNodeWithContentDescription("Back").performClick()

        // A delete for both that the server refuses (the session expired) shows its error below the top bar
        val store = UiGraph.sessionStore()
        // The real token is kept so it can be put back once the error has been seen.
        val token = store.accessToken()!!
        store.saveSession("expired", aHash, aPublicId)
        await("Bob").performTouchInput { longClick() }
        await("Удалить").performClick()
        await("Удалить у всех").performClick()
        // Matches any node whose text contains "Ошибка", whatever message follows it.
        ui.waitUntil("the error", 60_000) { ui.onAllNodes(hasText("Ошибка", substring = true)).fetchSemanticsNodes().isNotEmpty() }
        val error = ui.onNode(hasText("Ошибка", substring = true)).fetchSemanticsNode().boundsInRoot
        // The error's top edge must be at or below the bottom of the "Настройки" control in the
        // top bar.
        assertTrue(error.top >= await("Настройки").fetchSemanticsNode().boundsInRoot.bottom)
        // Puts the real token back so the settings steps that follow work.
        store.saveSession(token, aHash, aPublicId)

        await("Настройки").performClick()
        await("Профиль")
        // The settings' own back returns to the one chat list, from which Back leaves the app
        ui.onNodeWithContentDescription("Назад").performClick()
        await("Избранное")
        (activity as ComponentActivity).onBackPressedDispatcher.onBackPressed()
        ui.waitForIdle()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun myQrIsSharedAndAScannedQrFindsThePeer() {
        register("Alice")
        val (bHash, bPublicId) = peer.call(::register, "Bob").split(" ")
        launch()
        ui.onNodeWithContentDescription("Найти").performClick()
        await("Мой QR").performClick()
        await("Мой QR-код")
        ui.onNodeWithText("Поделиться").performClick()
        // The first started activity is the chooser; the send intent is inside it as EXTRA_INTENT,
        // and its stream is a content Uri.
        val chooser = shadowOf(activity).nextStartedActivity
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        val image = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        assertEquals(listOf(Intent.ACTION_CHOOSER, Intent.ACTION_SEND, "ru.renrolor.app.fileprovider"), listOf(chooser.action, send.action, image.authority))
        // The shared image is a non-empty file under cacheDir/share, named by the Uri's last path
        // segment.
        assertTrue(File(context.cacheDir, "share/" + image.lastPathSegment).length() > 0)
        ui.onNodeWithText("Закрыть").performClick()

        // Camera permission is granted before the scan is tapped.
        shadowOf(context as Application).grantPermissions(Manifest.permission.CAMERA)
        ui.onNodeWithText("Сканировать QR").performClick()
        val scan = shadowOf(activity).nextStartedActivityForResult
        // The scanner's result is handed back with RESULT_OK and a SCAN_RESULT built from Bob's
        // Public ID by QrIdentity.payloadForPublicId.
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, Intent().putExtra("SCAN_RESULT", QrIdentity.payloadForPublicId(bPublicId)))
        await(bHash)
        // The found peer shows both Bob's hash and his Public ID.
        await(bPublicId)
    }

    @Test
    fun peerFoundByTypedIdOpensAChatWhereMessagesAreSentCopiedRepliedToAndReactedTo() {
        register("Alice")
        val bPublicId = peer.call(::register, "Bob").split(" ")[1]
        launch()
        ui.onNodeWithContentDescription("Найти").performClick()
        // The search screen's only text field takes Bob's Public ID.
        ui.onNode(hasSetTextAction()).performTextInput(bPublicId)
        // Here "Найти" is the button's text; the earlier one was the icon's content description.
        await("Найти").performClick()
        await("Написать").performClick()

        ui.onNode(hasSetTextAction()).performTextInput("Привет, Боб")
        ui.onNodeWithContentDescription("Send").performClick()
        // The text and the double tick in one node show that the sent message is marked delivered.
        await("Привет, Боб", "✓✓")

        await("Привет, Боб").performTouchInput { longClick() }
        await("Копировать").performClick()
        assertEquals("Привет, Боб" to "Текст скопирован", clipboardText() to ShadowToast.getTextOfLatestToast())

        await("Привет, Боб").performTouchInput { longClick() }
        await("Ответить").performClick()
        // Choosing reply shows a control that cancels the reply.
        ui.onNodeWithContentDescription("Отменить ответ").assertExists()
        ui.onNode(hasSetTextAction()).performTextInput("Это ответ")
        ui.onNodeWithContentDescription("Send").performClick()
        // The reply's node holds both its own text and the quoted one.
        await("Это ответ", "Привет, Боб").performTouchInput { longClick() }
        await("🔥").performClick()
        // The reaction shows as the emoji with its count.
        await("🔥 1")
    }
}
