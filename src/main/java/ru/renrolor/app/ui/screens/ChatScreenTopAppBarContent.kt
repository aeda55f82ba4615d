/*
 * Builds the action area of the chat screen's top app bar: a call button and a settings dropdown
 * whose items open the report, disable-mask or enable-mask dialogs. The class keeps no state of
 * its own. The menu flag, the dialog flags and the form fields are all MutableState objects
 * supplied by the caller. The menu items only reset those fields and flip the flags, so the
 * dialogs themselves must react to the same state elsewhere. invoke simply delegates to actions.
 */
package ru.renrolor.app.ui.screens

import android.content.Context
import androidx.activity.result.ActivityResultLauncher
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Call
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color
import ru.renrolor.app.calls.CallController
import ru.renrolor.app.chat.ChatUiState
import ru.renrolor.app.chat.ChatViewModel

internal class ChatScreenTopAppBarContent(
        private val isSavedMessages: Boolean,
        private val locked: Boolean,
        private val context: Context,
        private val permissionLauncher: ActivityResultLauncher<Array<String>>,
        private val callController: CallController,
        private val conversationId: String,
        private val recipientHash: String,
        private val peerName: String,
        private val pendingCall: MutableState<CallRequest?>,
        private val accent: Color,
        private val menuOpen: MutableState<Boolean>,
        private val viewModel: ChatViewModel,
        private val uiState: State<ChatUiState>,
        private val showReport: MutableState<Boolean>,
        private val reportReason: MutableState<String>,
        private val reportDetails: MutableState<String>,
        private val showDisableMask: MutableState<Boolean>,
        private val showEnableMask: MutableState<Boolean>,
        private val enableStep: MutableState<Int>,
        private val enablePin: MutableState<String>,
        private val enablePinConfirm: MutableState<String>
) {

    @Composable
    operator fun invoke(rowScope: RowScope) {
        actions(rowScope)
    }

    @Composable
    fun actions(rowScope: RowScope) {
        // The call button is hidden for saved messages and locked chats
        if (!isSavedMessages && !locked) {
            // startCall gets the pending-call state and the permission launcher along with the
            // conversation and peer details captured at construction.
            IconButton(
                    onClick = { startCall(context, pendingCall, permissionLauncher, callController, conversationId, recipientHash, peerName) }
            ) {
                Icon(Icons.Filled.Call, contentDescription = null, tint = accent)
            }
        }
        // Opening and closing only write menuOpen, and the menu reads it back through expanded, so
        // dismissing it or picking any item hides it again.
        fun openMenu() { menuOpen.value = true }
        fun closeMenu() { menuOpen.value = false }
        // The Box gives the dropdown the settings button as its anchor.
        Box {
            IconButton(onClick = ::openMenu) {
                Icon(Icons.Filled.Settings, contentDescription = null)
            }

            DropdownMenu(expanded = menuOpen.value, onDismissRequest = ::closeMenu) {
                if (!isSavedMessages && !locked) {
                    // Before the report dialog opens, the reason is reset to the first entry of
                    // ReportReasons and the details are cleared, so each report starts from a
                    // fresh form. Like every item here, it also calls clearFeedback on the view
                    // model.
                    DropdownMenuItem(text = {
                        Text("Пожаловаться")
                    }, onClick = {
                        menuOpen.value = false
                        reportReason.value = ReportReasons.first().key
                        reportDetails.value = ""
                        showReport.value = true
                        viewModel.clearFeedback()
                    })
                }
                // Disabling the mask is unavailable while locked.
                if (uiState.value.chatMaskEnabled) {
                    // Unlike the report item, which is hidden entirely in a locked chat, this item
                    // stays visible but is disabled.
                    DropdownMenuItem(text = {
                        Text("Снять маску чата")
                    }, enabled = !locked, onClick = {
                        menuOpen.value = false
                        showDisableMask.value = true
                        viewModel.clearFeedback()
                    })
                } else {
                    // The enable flow restarts at step 0 with both PIN fields empty, so a dialog
                    // left midway reopens from the beginning.
                    DropdownMenuItem(text = {
                        Text("Включить маску чата")
                    }, onClick = {
                        menuOpen.value = false
                        enableStep.value = 0
                        enablePin.value = ""
                        enablePinConfirm.value = ""
                        showEnableMask.value = true
                        viewModel.clearFeedback()
                    })
                }
            }
        }
    }
}
