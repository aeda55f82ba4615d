package ru.renrolor.app.calls

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.LocalConfiguration
import ru.renrolor.app.ui.UiGraph
import ru.renrolor.app.ui.screens.CallOverlay
import ru.renrolor.app.ui.theme.lrDarkColorScheme
import ru.renrolor.app.ui.theme.lrLightColorScheme

/**
 * The ringing screen opened by a call push (also over the lock screen) and by MainActivity for a
 * call intent. It shows the call overlay and closes once the call is back to Idle.
 */
class IncomingCallActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UiGraph.init(this)
        UiGraph.callController().presentIncomingFromPush(payloadOf(intent))
        setContent {
            val themeMode by UiGraph.themeModeFlow().collectAsState(UiGraph.currentThemeMode())
            // The same theme rule as MainActivity.
            val darkTheme = themeMode == "dark" ||
                (themeMode != "light" && (LocalConfiguration.current.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES)
            val state by UiGraph.callController().state.collectAsState()
            LaunchedEffect(state.phase) {
                if (state.phase == CallPhase.Idle) finish()
            }
            MaterialTheme(colorScheme = if (darkTheme) lrDarkColorScheme() else lrLightColorScheme()) {
                CallOverlay()
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        UiGraph.callController().presentIncomingFromPush(payloadOf(intent))
    }

    companion object {
        /** The call extras put by the push service and MainActivity; missing ids become "". */
        fun payloadOf(intent: Intent) = IncomingCallPayload(
            callId = intent.getStringExtra("call_id").orEmpty(),
            conversationId = intent.getStringExtra("call_conversation_id").orEmpty(),
            callerHash = intent.getStringExtra("call_caller_hash").orEmpty(),
            callerDisplayName = intent.getStringExtra("call_caller_name"),
            dhPublic = intent.getStringExtra("call_dh_public"),
        )
    }
}
