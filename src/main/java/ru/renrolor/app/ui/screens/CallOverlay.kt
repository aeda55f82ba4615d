/*
 * Shows a full-screen call overlay driven by the call controller's state flow, and draws nothing
 * while the phase is Idle. The upper block shows the caller's name, a status line from
 * statusLabel, an optional error and, during an active call, a safety-code panel. The lower block
 * picks its buttons by phase: reject and accept while ringing in, mute, hang-up and speaker while
 * the call is set up or running, and a close button once it has ended. Every button only calls a
 * controller method; this screen keeps no call state of its own. Accepting first checks the
 * microphone permission and may request it.
 */
package ru.renrolor.app.ui.screens

import android.Manifest
import android.content.pm.PackageManager
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Call
import androidx.compose.material.icons.filled.CallEnd
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.MicOff
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material.icons.filled.Shield
import androidx.compose.material.icons.filled.VolumeOff
import androidx.compose.material.icons.filled.VolumeUp
import androidx.compose.material3.FilledIconButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import ru.renrolor.app.calls.CallController
import ru.renrolor.app.calls.CallPhase
import ru.renrolor.app.calls.CallUiState
import ru.renrolor.app.ui.UiGraph
import ru.renrolor.app.ui.theme.lrOrange

/**
 * Полноэкранный UI звонка.
 *
 * Ничего не рисует, когда [CallUiState.phase] равно [CallPhase.Idle].
 */
@Composable
fun CallOverlay() {
    // remember keeps the same controller across recompositions, so the state flow below is not
    // looked up again on every frame.
    val controller = rememberCallController()
    // Each new state the controller emits triggers a recomposition, and every value below reads
    // from this single snapshot.
    val state by controller.state.collectAsState()
    val phase = state.phase
    // The early return comes before the permission launcher is registered, so the launcher exists
    // only while a call is on screen.
    if (phase == CallPhase.Idle) return
    val context = LocalContext.current
    // The callback only accepts when the permission was granted; on denial nothing is called, and
    // the call stays in its ringing phase with the buttons still shown.
    val permissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission(),
    ) { granted ->
        if (granted) controller.acceptIncoming()
    }

    // Принять звонок, если микрофон уже разрешён, иначе сначала запросить разрешение.
    fun acceptWithMic() {
        // The result is true only when the check returns PERMISSION_GRANTED; any other result
        // leads to the permission request.
        val granted = ContextCompat.checkSelfPermission(
            context, Manifest.permission.RECORD_AUDIO,
        ) == PackageManager.PERMISSION_GRANTED
        // With the permission already held, the call is accepted at once and no system dialog
        // appears.
        if (granted) controller.acceptIncoming()
        else permissionLauncher.launch(Manifest.permission.RECORD_AUDIO)
    }

    // The background colour is in ARGB form with a high alpha byte, so the app behind shows
    // through only faintly.
    Box(Modifier.fillMaxSize().background(Color(0xF20B0B0B))) {
        // SpaceBetween spreads the top spacer, the caller block, the action buttons and the bottom
        // spacer over the full height, which pushes the buttons to the bottom edge.
        Column(
            modifier = Modifier.fillMaxSize().padding(24.dp),
            verticalArrangement = Arrangement.SpaceBetween,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Spacer(Modifier.height(48.dp))
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Box(
                    Modifier
                        .size(96.dp)
                        .clip(CircleShape)
                        .background(lrOrange.copy(alpha = 0.2f)),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(
                        imageVector = Icons.Filled.Phone,
                        contentDescription = null,
                        modifier = Modifier.size(40.dp),
                        tint = lrOrange,
                    )
                }
                Spacer(Modifier.height(20.dp))
                // Fallback order: a display name that is not blank, then the first 12 characters
                // of callerHash, then the fixed word. For example, a blank name and a 20-character
                // hash show the hash's first 12 characters.
                Text(
                    text = state.callerDisplayName?.takeIf { !it.isBlank() }
                        ?: state.callerHash?.take(12)
                        ?: "Абонент",
                    color = Color.White,
                    style = MaterialTheme.typography.headlineSmall,
                    fontWeight = FontWeight.Bold,
                )
                Spacer(Modifier.height(8.dp))
                // The status text depends on the phase, and once the call has ended also on the
                // end reason and the duration; see statusLabel.
                Text(
                    text = statusLabel(state.phase, state.endReason, state.durationSeconds),
                    color = Color(0xFFCFCFCF),
                    style = MaterialTheme.typography.bodyLarge,
                )
                // Copying the value into a local lets the null check smart-cast it to a String for
                // the Text below.
                val error = state.errorMessage
                if (error != null) {
                    Spacer(Modifier.height(8.dp))
                    Text(text = error, color = Color(0xFFFF8A80))
                }
                // Код безопасности: пользователь сверяет эмодзи с экраном собеседника
                // и при расхождении завершает звонок.
                val safety = state.safetyEmojis
                // The panel needs both an Active phase and a list that is neither null nor empty,
                // so emojis that are present while ringing or connecting stay hidden.
                if (phase == CallPhase.Active && !safety.isNullOrEmpty()) {
                    Spacer(Modifier.height(28.dp))
                    Column(
                        modifier = Modifier
                            .width(320.dp)
                            .clip(RoundedCornerShape(16.dp))
                            .background(Color(0xFF1A1A1A))
                            .padding(horizontal = 18.dp, vertical = 16.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Icon(
                                imageVector = Icons.Filled.Shield,
                                contentDescription = null,
                                modifier = Modifier.size(18.dp),
                                tint = Color(0xFF86EFAC),
                            )
                            Text(
                                text = "Код безопасности",
                                color = Color(0xFF86EFAC),
                                style = MaterialTheme.typography.labelLarge,
                                fontWeight = FontWeight.Bold,
                            )
                        }
                        Spacer(Modifier.height(12.dp))
                        // The items are joined with two spaces; a list of three emojis becomes one
                        // centred line with a double gap between each pair.
                        Text(
                            text = safety.joinToString("  "),
                            color = Color.White,
                            fontSize = 34.sp,
                            textAlign = TextAlign.Center,
                        )
                        Spacer(Modifier.height(10.dp))
                        Text(
                            text = "Сравните эти символы с экраном собеседника. Если разные — звонок могут прослушивать.",
                            color = Color(0xFFB0B0B0),
                            textAlign = TextAlign.Center,
                            style = MaterialTheme.typography.bodySmall,
                        )
                        Spacer(Modifier.height(4.dp))
                        // This uses a separate controller call instead of hangup; statusLabel has
                        // its own message for the end reason "safety_mismatch".
                        TextButton(onClick = { controller.hangupBecauseSafetyMismatch() }) {
                            Text("Коды не совпадают — завершить", color = Color(0xFFFF8A80))
                        }
                    }
                }
            }
            // Only one action block is shown at a time; the phase alone decides which buttons
            // exist.
            when (phase) {
                CallPhase.IncomingRinging -> Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceEvenly,
                ) {
                    FilledIconButton(
                        onClick = { controller.rejectIncoming() },
                        modifier = Modifier.size(72.dp),
                        colors = IconButtonDefaults.filledIconButtonColors(containerColor = Color(0xFFB91C1C)),
                    ) { Icon(Icons.Filled.CallEnd, "Reject", tint = Color.White) }
                    // Accept goes through acceptWithMic, so the call is accepted only once
                    // microphone access is held or has just been granted.
                    FilledIconButton(
                        onClick = { acceptWithMic() },
                        modifier = Modifier.size(72.dp),
                        colors = IconButtonDefaults.filledIconButtonColors(containerColor = Color(0xFF15803D)),
                    ) { Icon(Icons.Filled.Call, "Accept", tint = Color.White) }
                }
                // Outgoing ringing, connecting and active calls share one control row, so mute and
                // speaker can be toggled before the other side answers.
                CallPhase.OutgoingRinging, CallPhase.Connecting, CallPhase.Active -> Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceEvenly,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The orange fill and the crossed-out mic icon both come from state.isMuted,
                    // so the button shows the controller's state and not a local toggle.
                    FilledIconButton(
                        onClick = { controller.toggleMute() },
                        modifier = Modifier.size(56.dp),
                        colors = IconButtonDefaults.filledIconButtonColors(
                            containerColor = if (state.isMuted) lrOrange else Color(0xFF2A2A2A),
                        ),
                    ) {
                        Icon(
                            if (state.isMuted) Icons.Filled.MicOff else Icons.Filled.Mic,
                            "Mute",
                            tint = Color.White,
                        )
                    }
                    FilledIconButton(
                        onClick = { controller.hangup() },
                        modifier = Modifier.size(72.dp),
                        colors = IconButtonDefaults.filledIconButtonColors(containerColor = Color(0xFFB91C1C)),
                    ) { Icon(Icons.Filled.CallEnd, "Hangup", tint = Color.White) }
                    // The same pattern as mute: the fill colour and the icon follow
                    // state.isSpeakerOn after the controller updates it.
                    FilledIconButton(
                        onClick = { controller.toggleSpeaker() },
                        modifier = Modifier.size(56.dp),
                        colors = IconButtonDefaults.filledIconButtonColors(
                            containerColor = if (state.isSpeakerOn) lrOrange else Color(0xFF2A2A2A),
                        ),
                    ) {
                        Icon(
                            if (state.isSpeakerOn) Icons.Filled.VolumeUp else Icons.Filled.VolumeOff,
                            "Speaker",
                            tint = Color.White,
                        )
                    }
                }
                // In the Ended phase the overlay stays up with the final status until the state
                // changes; the only way out offered here is clearEnded.
                CallPhase.Ended -> Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    TextButton(onClick = { controller.clearEnded() }) { Text("Закрыть") }
                }
                CallPhase.Idle -> Unit
            }
            Spacer(Modifier.height(24.dp))
        }
    }
}

/**
 * remember caches the result of UiGraph.callController() at this call site, so it is looked up
 * once for as long as the overlay stays in composition.
 */
@Composable
private fun rememberCallController(): CallController =
    remember { UiGraph.callController() }

/**
 * Maps a phase to its status line. For Ended, known end reasons get a fixed text, and "timeout"
 * and "missed" share one. Any other reason, null included, falls back to the duration: 125 seconds
 * gives "Завершён · 2:05", and null or 0 gives the plain ended text. Seconds are always padded to
 * two digits, while minutes are not capped, so 3725 gives 62:05. Idle maps to an empty string.
 */
private fun statusLabel(phase: CallPhase, endReason: String?, durationSeconds: Int?): String =
    when (phase) {
        CallPhase.IncomingRinging -> "Входящий звонок"
        CallPhase.OutgoingRinging -> "Вызов…"
        CallPhase.Connecting -> "Соединение…"
        CallPhase.Active -> "Идёт разговор"
        CallPhase.Ended -> when (endReason) {
            "rejected" -> "Отклонён"
            "busy" -> "Абонент занят"
            "cancelled" -> "Отменён"
            "safety_mismatch" -> "Коды безопасности не совпали"
            "timeout", "missed" -> "Нет ответа"
            else -> if (durationSeconds != null && durationSeconds > 0) {
                "Завершён · %d:%02d".format(durationSeconds / 60, durationSeconds % 60)
            } else "Звонок завершён"
        }
        CallPhase.Idle -> ""
    }
