package ru.renrolor.app.testing

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.AccessibilityAction
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.SemanticsPropertyKey
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.core.view.children
import java.io.Closeable
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import ru.renrolor.app.MainActivity

/**
 * The app on screen as a user meets it: MainActivity started by the launcher intent, so Compose
 * dispatches on the main looper as on a device (a compose test rule would swap in a test
 * dispatcher, under which the screens' coroutines resume off the main thread), read and driven
 * through the semantics of the Compose root of every window, dialogs included.
 */
@OptIn(ExperimentalComposeUiApi::class)
class AppScreen : Closeable {
    private var shown: ActivityController<MainActivity>? = null
    val activity: MainActivity get() = shown!!.get()

    /** Starts the app as the launcher does, closing the screen before it: a relaunch. */
    fun launch(): MainActivity {
        close()
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)
        shown = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        return activity
    }

    override fun close() {
        shown?.pause()?.stop()?.destroy()
        shown = null
    }

    private fun roots(view: View): List<RootForTest> = when {
        !view.isAttachedToWindow -> emptyList()
        view is RootForTest -> listOf(view)
        view is ViewGroup -> view.children.flatMap { roots(it) }.toList()
        else -> emptyList()
    }

    private fun labels(node: SemanticsNode) = with(node.config) {
        getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            getOrNull(SemanticsProperties.ContentDescription).orEmpty() +
            listOfNotNull(getOrNull(SemanticsProperties.EditableText)?.text)
    }

    /** Laid out first, as a device's draw pass does (the host draws nothing). */
    private fun nodes() = WindowManagerGlobal.getInstance().windowViews.flatMap { roots(it) }
        .onEach { it.measureAndLayoutForTest() }
        .flatMap { it.semanticsOwner.getAllSemanticsNodes(mergingEnabled = true) }

    /** The nodes that show [label] as a text, a field's text or a description. */
    fun find(label: String) = nodes().filter { label in labels(it) }

    fun shows(label: String) = find(label).isNotEmpty()

    /**
     * Waits for [condition] while the screen's clock runs on (frames, animations, delays), as it
     * does on a device; a timeout names what the screen shows instead.
     */
    fun await(what: String, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 60_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (condition()) return
            if (System.currentTimeMillis() > deadline) throw AssertionError("timed out waiting for $what; on screen: ${nodes().flatMap(::labels)}")
            Thread.sleep(20)
        }
    }

    fun await(label: String) = await("\"$label\" on screen") { shows(label) }

    /** Once [label] (or, [beside] it, a control) shows with [action], does what the user's gesture does. */
    private fun <T : Function<Boolean>> act(
        label: String,
        action: SemanticsPropertyKey<AccessibilityAction<T>>,
        beside: Boolean = false,
        run: (T) -> Boolean,
    ) {
        var target: T? = null
        await("\"$label\" to ${action.name}") {
            val nodes = find(label).let { if (beside) it.flatMap { node -> node.parent?.children.orEmpty() } else it }
            target = nodes.firstNotNullOfOrNull { it.config.getOrNull(action)?.action }
            target != null
        }
        check(run(target!!)) { "${action.name} on \"$label\" refused" }
        await("the screen after ${action.name} on \"$label\"") { true }
    }

    fun click(label: String) = act(label, SemanticsActions.OnClick) { it() }

    fun hold(label: String) = act(label, SemanticsActions.OnLongClick) { it() }

    /** Flips the switch beside [label]. */
    fun toggle(label: String) = act(label, SemanticsActions.OnClick, beside = true) { it() }

    fun type(label: String, text: String) = act(label, SemanticsActions.SetText) { it(AnnotatedString(text)) }
}
