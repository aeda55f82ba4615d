/*
 * Hosts the Compose UI, feeds theme and screen-capture preferences from UiGraph into the window,
 * and routes launch intents to the incoming-call screen or to pending conversation navigation.
 * onCreate initialises UiGraph and notification channels before anything reads them, requests
 * notification permission on Android 13 and later, and then sets content. FLAG_SECURE is applied
 * from startup, from a LaunchedEffect on state changes, on lifecycle start and resume, and on
 * window focus. Each of these goes through applySecureFlag, which waits until the decor view is
 * attached. onNewIntent handles later intents the same way as the first.
 */
package ru.renrolor.app

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.LocalConfiguration
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.compose.material3.Surface
import androidx.compose.material3.MaterialTheme
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.ui.Modifier
import androidx.compose.foundation.layout.fillMaxSize
import ru.renrolor.app.calls.IncomingCallActivity
import ru.renrolor.app.core.PendingNavigation
import ru.renrolor.app.push.NotificationChannels
import ru.renrolor.app.ui.AppRoot
import ru.renrolor.app.ui.UiGraph
import ru.renrolor.app.ui.theme.lrDarkColorScheme
import ru.renrolor.app.ui.theme.lrLightColorScheme

class MainActivity : FragmentActivity() {

    /**
     * Registered as a field initializer because the activity result API requires registration
     * before the activity reaches STARTED.
     */
    private val notificationPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { granted ->
        onNotificationPermissionResult(granted)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)
        // Runs before every UiGraph read below, including the flows collected inside setContent.
        UiGraph.init(this)
        NotificationChannels.ensureAll(this)
        maybeRequestNotificationPermission()
        // Applies the stored preference right away, before Compose starts collecting state.
        applySecureFlag(UiGraph.currentScreenCaptureBlocked())
        handleLaunchIntent(intent)
        setContent {
            val themeMode by UiGraph.themeModeFlow().collectAsState(UiGraph.currentThemeMode())
            val screenCaptureBlocked by UiGraph.screenCaptureBlockedFlow().collectAsState(UiGraph.currentScreenCaptureBlocked())
            val anyPeerBlocksScreenCapture by UiGraph.anyPeerBlocksScreenCaptureFlow().collectAsState(false)
            val lifecycleOwner = LocalLifecycleOwner.current
            // An explicit "dark" or "light" wins, and any other mode value follows the system
            // night mode.
            val darkTheme = themeMode == "dark" ||
                (themeMode != "light" && (LocalConfiguration.current.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES)
            // Either the user's own setting or any peer's request turns protection on.
            val secureFlagEnabled = screenCaptureBlocked || anyPeerBlocksScreenCapture

            LaunchedEffect(secureFlagEnabled) {
                applySecureFlag(secureFlagEnabled)
            }

            // Keyed on secureFlagEnabled, so each change disposes the old observer and registers
            // one that captures the new value, which avoids duplicate observers.
            DisposableEffect(lifecycleOwner, secureFlagEnabled) {
                val observer = LifecycleEventObserver { _, event ->
                    if (event == Lifecycle.Event.ON_RESUME || event == Lifecycle.Event.ON_START) {
                        // ORs in the live preference as well, in case it changed after this
                        // observer captured secureFlagEnabled.
                        applySecureFlag(secureFlagEnabled || UiGraph.currentScreenCaptureBlocked())
                    }
                }
                lifecycleOwner.lifecycle.addObserver(observer)
                onDispose {
                    lifecycleOwner.lifecycle.removeObserver(observer)
                }
            }

            MaterialTheme(colorScheme = if (darkTheme) lrDarkColorScheme() else lrLightColorScheme()) {
                Surface(Modifier.fillMaxSize()) {
                    AppRoot()
                }
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Makes later reads of intent return this intent instead of the original launch intent.
        setIntent(intent)
        handleLaunchIntent(intent)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // This path only ever turns the flag on; clearing happens only through the Compose-driven
        // calls.
        if (hasFocus && UiGraph.currentScreenCaptureBlocked()) {
            applySecureFlag(true)
        }
    }

    private fun applySecureFlag(enabled: Boolean) {
        // Before attachment, the change is posted so it runs once the view is attached.
        if (window.decorView.isAttachedToWindow) {
            applySecureFlagAction(enabled)
            return
        }
        window.decorView.post {
            applySecureFlagAction(enabled)
        }
    }

    /**
     * Sets the flag both through addFlags and by reassigning attributes, which writes the modified
     * params back to the window.
     */
    fun applySecureFlagAction(enabled: Boolean) {
        if (enabled) {
            window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
            window.attributes = window.attributes.apply {
                flags = flags or WindowManager.LayoutParams.FLAG_SECURE
            }
            return
        }
        window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
        window.attributes = window.attributes.apply {
            // Masks out only the FLAG_SECURE bit and keeps every other window flag.
            flags = flags and WindowManager.LayoutParams.FLAG_SECURE.inv()
        }
    }

    private fun onNotificationPermissionResult(@Suppress("UNUSED_PARAMETER") granted: Boolean) {
        // no-op
    }

    private fun handleLaunchIntent(intent: Intent?) {
        if (intent == null) return
        // Missing extras become empty strings, so the blank checks below also cover null.
        val callId = intent.getStringExtra("call_id").orEmpty()
        val convId = intent.getStringExtra("call_conversation_id").orEmpty()
        val callerHash = intent.getStringExtra("call_caller_hash").orEmpty()

        // If any call extra is blank, no call screen opens. open_call only prepares
        // realtime, and convId is queued for navigation unless it is blank.
        if (callId.isBlank() || convId.isBlank() || callerHash.isBlank()) {
            if (intent.getBooleanExtra("open_call", false)) {
                UiGraph.ensureRealtimeForCalls()
            }
            if (!convId.isBlank()) {
                PendingNavigation.setConversation(convId)
            }
            return
        }

        // The name and key are optional and are forwarded as they are, possibly null.
        val callerName = intent.getStringExtra("call_caller_name")
        val dhPublicB64 = intent.getStringExtra("call_dh_public")

        startActivity(
            Intent(this, IncomingCallActivity::class.java).apply {
                // CLEAR_TOP together with SINGLE_TOP reuses an existing IncomingCallActivity at
                // the top instead of stacking another instance.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                putExtra("call_id", callId)
                putExtra("call_conversation_id", convId)
                putExtra("call_caller_hash", callerHash)
                putExtra("call_caller_name", callerName)
                putExtra("call_dh_public", dhPublicB64)
            }
        )
    }

    private fun maybeRequestNotificationPermission() {
        // POST_NOTIFICATIONS is a runtime permission only from API 33, so older versions return
        // early.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return
        val granted = ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.POST_NOTIFICATIONS,
        ) == PackageManager.PERMISSION_GRANTED
        if (!granted) {
            notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
    }
}
