/*
 * Renders the settings screen inside a BoxWithConstraints and swaps its body by the SettingsPage
 * held in a caller-owned MutableState. Each composition reads the screen state from `state.value`.
 * Text typed by the user goes into the nickname, PIN, panic PIN and lookup states. Save and lookup
 * actions hand those values to SettingsViewModel, and navigation helpers just write `page.value`,
 * which recomposes the screen onto the new page. The companion helpers are the only code here that
 * writes these states, and failures from launching external screens end in a Toast.
 */
package ru.renrolor.app.ui.screens

import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.unit.dp
import ru.renrolor.app.user.SettingsUiState
import ru.renrolor.app.user.SettingsViewModel
import java.util.Locale

/**
 * All state comes in through the constructor, so the typed values and the current page last only
 * as long as the caller keeps the same MutableState objects.
 */
internal class SettingsScreenBoxContent(
    private val onBackToChats: () -> Unit,
    private val nickname: MutableState<String>,
    private val context: Context,
    private val clipboardManager: ClipboardManager,
    private val state: State<SettingsUiState>,
    private val viewModel: SettingsViewModel,
    private val pinCode: MutableState<String>,
    private val panicPin: MutableState<String>,
    private val lookupPublicId: MutableState<String>,
    private val startQrScan: () -> Unit,
    private val onOpenFoundChat: (String, String) -> Unit,
    private val installPermissionLauncher: ActivityResultLauncher<Intent>,
    private val page: MutableState<SettingsPage>,
    private val showMyQr: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(scope: BoxWithConstraintsScope) {
        with(scope) {
            // Narrow screens use the compact layout; wide screens get a wider content column.
            val isPortrait = maxWidth < 420.dp
            // With maxWidth 400.dp, isPortrait is true and the column is capped at 640.dp. With
            // 900.dp, isPortrait is false and the cap is 760.dp. With 600.dp, the cap is 640.dp
            // and the layout is not portrait.
            val contentWidth = if (maxWidth >= 840.dp) 760.dp else 640.dp
            // widthIn comes before fillMaxWidth, so the column fills the width only up to the cap.
            // Scroll comes before padding, so the padding scrolls with the content.
            Column(
                modifier = Modifier
                    .widthIn(max = contentWidth)
                    .fillMaxWidth()
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 16.dp, vertical = 12.dp)
                    .align(Alignment.TopCenter),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                val title = pageTitle(page.value)
                // The header shows busy while either a general load or a user lookup is running.
                val loading = state.value.isLoading || state.value.isFindingUser
                // The back action goes through goBackForward, which gives goBack both the
                // exit-to-chats callback and the page state.
                SettingsHeader(
                    title,
                    loading,
                    true,
                    { goBackForward(onBackToChats, page) }
                )
                val message = state.value.info
                // The info and error banners are independent, so both can show at once, info
                // first. The second argument is false here and true for the error banner.
                if (message != null) FeedbackBanner(
                    message,
                    false
                )
                val error = state.value.error
                if (error != null) FeedbackBanner(
                    "Ошибка: $error",
                    true
                )
                // Reading page.value here subscribes this composition to it, so each
                // open...Forward helper switches the page simply by assigning it.
                when (page.value) {
                    SettingsPage.Root -> {
                        RootMenu(
                            { openProfileForward(page) },
                            { openContactsForward(page) },
                            { openUpdatesForward(page) },
                            state.value.appVersionName
                        )
                    }
                    SettingsPage.Profile -> {
                        // The nickname is edited in local state and reaches the view model only
                        // when the save callback runs.
                        ProfilePage(
                            state.value,
                            isPortrait,
                            nickname.value,
                            { setNicknameForward(nickname, it) },
                            { copyPublicIdForward(context, clipboardManager, state) },
                            { sharePublicIdForward(context, state) },
                            { showMyQrForward(showMyQr) },
                            { saveDisplayNameForward(viewModel, nickname) },
                            { openAppearanceForward(page) },
                            { openSecurityForward(page) },
                            { openPrivacyForward(page) },
                            { openPanicForward(page) }
                        )
                    }
                    SettingsPage.Appearance -> {
                        SettingsSection("Тема") {
                            AppearanceContent(state.value, isPortrait, viewModel)
                        }
                    }
                    SettingsPage.Security -> {
                        // The PIN field receives only filtered input, so pinCode never holds more
                        // than 8 digits.
                        SecurityPage(
                            state.value,
                            isPortrait,
                            pinCode.value,
                            { pinInputForward(pinCode, it) },
                            { saveAppPinForward(viewModel, pinCode) },
                            ClearAppPinAction(viewModel),
                            SetBiometricUnlockEnabledAction(viewModel)
                        )
                    }
                    SettingsPage.Privacy -> {
                        SettingsSection("Скриншоты") {
                            PrivacyContent(state.value, viewModel)
                        }
                    }
                    SettingsPage.Panic -> {
                        PanicPage(
                            state.value,
                            isPortrait,
                            panicPin.value,
                            { panicPinInputForward(panicPin, it) },
                            { savePanicPinForward(viewModel, panicPin) },
                            ClearPanicPinAction(viewModel)
                        )
                    }
                    SettingsPage.Contacts -> {
                        // The lookup text is uppercased on every keystroke. The QR scan and
                        // open-chat callbacks pass through unchanged.
                        ContactsPage(
                            lookupPublicId.value,
                            { uppercaseLookupForward(lookupPublicId, it) },
                            { lookupForward(viewModel, lookupPublicId) },
                            startQrScan,
                            state.value,
                            onOpenFoundChat
                        )
                    }
                    SettingsPage.Updates -> {
                        // Both callbacks launch external screens, and their helpers turn any
                        // failure into a Toast instead of letting it propagate.
                        UpdatesPage(
                            state.value,
                            viewModel,
                            context,
                            { openInstallSettingsForward(installPermissionLauncher, viewModel, context) },
                            { intent -> startInstallerIntentForward(context, intent) }
                        )
                    }
                }
                // Adds extra bottom space after the last page item, on top of the 12.dp spacing
                // and padding.
                Spacer(Modifier.height(8.dp))
            }
        }
    }

    companion object {
        /**
         * The PIN is read before it is cleared. Swapping the two lines would save an empty string.
         * The field is cleared as soon as saveAppPin returns, whatever it did.
         */
        private fun saveAppPinForward(
            viewModel: SettingsViewModel,
            pinCode: MutableState<String>
        ) {
            viewModel.saveAppPin(pinCode.value)
            pinCode.value = ""
        }

        private fun setNicknameForward(
            nickname: MutableState<String>,
            value: String
        ) {
            nickname.value = value
        }

        private fun openAppearanceForward(page: MutableState<SettingsPage>) {
            page.value = SettingsPage.Appearance
        }

        /**
         * Catches any Throwable from building or launching the settings intent, such as no
         * activity handling it, and asks the user to grant the install permission manually.
         */
        private fun openInstallSettingsForward(
            installPermissionLauncher: ActivityResultLauncher<Intent>,
            viewModel: SettingsViewModel,
            context: Context
        ) {
            try {
                installPermissionLauncher.launch(viewModel.unknownSourcesSettingsIntent())
            } catch (t: Throwable) {
                Toast.makeText(
                    context,
                    "Откройте разрешение на установку вручную",
                    Toast.LENGTH_LONG
                ).show()
            }
        }

        /**
         * Reads publicId when the user taps, not when the page was composed, so it copies the
         * current value.
         */
        private fun copyPublicIdForward(
            context: Context,
            clipboard: ClipboardManager,
            state: State<SettingsUiState>
        ) {
            copyPublicId(
                context,
                clipboard,
                state.value.publicId
            )
        }

        private fun sharePublicIdForward(
            context: Context,
            state: State<SettingsUiState>
        ) {
            sharePublicId(
                context,
                state.value.publicId
            )
        }

        /**
         * Locale.ROOT keeps the result independent of the device language. For example, "ab12x"
         * becomes "AB12X" everywhere.
         */
        private fun uppercaseLookupForward(
            lookupPublicId: MutableState<String>,
            value: String
        ) {
            lookupPublicId.value = value.uppercase(Locale.ROOT)
        }

        private fun openProfileForward(page: MutableState<SettingsPage>) {
            page.value = SettingsPage.Profile
        }

        private fun openSecurityForward(page: MutableState<SettingsPage>) {
            page.value = SettingsPage.Security
        }

        // PIN input keeps digits only, at most 8 of them.
        private fun pinInputForward(
            pinCode: MutableState<String>,
            value: String
        ) {
            // For example, "12a3-456789" keeps the digits "123456789", and take(8) leaves
            // "12345678".
            pinCode.value = value.filter(Char::isDigit).take(8)
        }

        private fun openContactsForward(page: MutableState<SettingsPage>) {
            page.value = SettingsPage.Contacts
        }

        private fun openPrivacyForward(page: MutableState<SettingsPage>) {
            page.value = SettingsPage.Privacy
        }

        private fun openPanicForward(page: MutableState<SettingsPage>) {
            page.value = SettingsPage.Panic
        }

        private fun goBackForward(
            onBackToChats: () -> Unit,
            page: MutableState<SettingsPage>
        ) {
            goBack(onBackToChats, page)
        }

        private fun saveDisplayNameForward(
            viewModel: SettingsViewModel,
            nickname: MutableState<String>
        ) {
            // Unlike the PIN helpers, this does not clear the field, so the saved name stays
            // visible.
            viewModel.saveDisplayName(nickname.value)
        }

        private fun panicPinInputForward(
            panicPin: MutableState<String>,
            value: String
        ) {
            // Uses the same rule as the app PIN, digits only and at most 8, so "0000 1111 2"
            // becomes "00001111".
            panicPin.value = value.filter(Char::isDigit).take(8)
        }

        private fun openUpdatesForward(page: MutableState<SettingsPage>) {
            page.value = SettingsPage.Updates
        }

        private fun lookupForward(
            viewModel: SettingsViewModel,
            lookupPublicId: MutableState<String>
        ) {
            // Sends the already uppercased value as it is, with no trimming or empty check in this
            // helper.
            viewModel.lookup(lookupPublicId.value)
        }

        private fun startInstallerIntentForward(
            context: Context,
            intent: Intent
        ) {
            // Catches any Throwable from startActivity, for example when no app handles the
            // intent, and shows a short Toast.
            try {
                context.startActivity(intent)
            } catch (t: Throwable) {
                Toast.makeText(context, "Не удалось открыть установщик", Toast.LENGTH_SHORT)
                    .show()
            }
        }

        private fun showMyQrForward(showMyQr: MutableState<Boolean>) {
            // Only sets the flag to true. Nothing in this class sets it back to false.
            showMyQr.value = true
        }

        private fun savePanicPinForward(
            viewModel: SettingsViewModel,
            panicPin: MutableState<String>
        ) {
            // Same order as saveAppPinForward: save first, then clear, so the panic PIN is sent
            // before it disappears from the field.
            viewModel.savePanicPin(panicPin.value)
            panicPin.value = ""
        }
    }
}
