/*
 * Builds the settings screen as a set of pages, where one remembered SettingsPage value decides
 * which page is shown and back navigation climbs from the sub-pages to Profile, then to Root, then
 * out through onBack. SettingsScreen holds the state the pages share: the view model, its
 * collected UI state, and remembered text for the name, both PINs and the lookup ID. It passes all
 * of these to SettingsScreenBoxContent inside a BoxWithConstraints. ProfilePage, SecurityPage,
 * PanicPage and ContactsPage show the values they are given and report edits and clicks through
 * callbacks. QR scan results and the return from the install-permission screen go back into the
 * view model.
 */
package ru.renrolor.app.ui.screens

import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Palette
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Shield
import androidx.compose.material.icons.filled.SystemUpdate
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import ru.renrolor.app.core.SessionStore
import ru.renrolor.app.ui.UiGraph
import ru.renrolor.app.ui.components.MyQrDialog
import ru.renrolor.app.ui.components.rememberQrScanLauncher
import ru.renrolor.app.user.SettingsUiState
import ru.renrolor.app.user.SettingsViewModel

@Composable
fun SettingsScreen(
    onBack: () -> Unit,
    onOpenChat: (String, String) -> Unit
) {
    // remember keeps one view model for as long as this composable stays in composition; without
    // it every recomposition would call UiGraph.settingsViewModel() again.
    val viewModel = remember { UiGraph.settingsViewModel() }
    // Reading state.value anywhere below subscribes this function to uiState, so each new
    // SettingsUiState recomposes the screen.
    val state = viewModel.uiState.collectAsState()
    val context = LocalContext.current
    val clipboard = LocalClipboardManager.current
    // remember, not rememberSaveable, is used here. The page starts at Root every time the screen
    // enters composition and is not restored after the screen leaves composition.
    val page = remember { mutableStateOf(SettingsPage.Root) }
    // The first value is whatever displayName holds at first composition, which may come before
    // load() has run. The effect keyed on displayName below fills it in later.
    val nickname = remember { mutableStateOf(state.value.displayName) }
    // The PIN and lookup fields always start empty and are never filled from stored values.
    val pinCode = remember { mutableStateOf("") }
    val panicPin = remember { mutableStateOf("") }
    val lookupPublicId = remember { mutableStateOf("") }
    val showMyQr = remember { mutableStateOf(false) }
    // The scanned ID is written into the search field before lookup runs, so the field shows what
    // was searched and no press of the find button is needed.
    val startQrScan = rememberQrScanLauncher { scannedId ->
        lookupPublicId.value = scannedId
        viewModel.lookup(scannedId)
    }
    // Back from the system screen that grants installs: the download or the saved APK goes on.
    val installPermissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        // The activity result itself is ignored. Only continueInstallAfterPermission decides
        // whether to ask again, show the toast or launch the installer.
        viewModel.continueInstallAfterPermission(
            onNeedInstallPermission = {
                Toast.makeText(context, "Откройте разрешение на установку вручную", Toast.LENGTH_LONG).show()
            },
            onLaunchInstall = { intent ->
                try {
                    // startActivity throws if no activity can handle the intent. Catching
                    // Throwable turns any such failure into a short toast instead of a crash.
                    context.startActivity(intent)
                } catch (t: Throwable) {
                    Toast.makeText(context, "Не удалось открыть установщик", Toast.LENGTH_SHORT).show()
                }
            }
        )
    }

    // With the constant key Unit, load() runs once each time the screen enters composition and
    // never on recomposition.
    LaunchedEffect(Unit) {
        viewModel.load()
    }
    // The name field follows the loaded profile name; edits stay until the next load or save.
    LaunchedEffect(state.value.displayName) {
        nickname.value = state.value.displayName
    }

    // System back is intercepted on every page, Root included. On Root, goBack hands control to
    // onBack.
    BackHandler {
        goBack(onBack, page)
    }

    // The dialog's dismiss callback only clears the flag. The flag is set elsewhere, since
    // showMyQr is passed down to the box content.
    if (showMyQr.value) {
        MyQrDialog(state.value.publicId) { showMyQr.value = false }
    }

    BoxWithConstraints(modifier = Modifier.fillMaxSize()) {
        // This call returns a function of the BoxWithConstraints scope, and it is invoked at once
        // with this so it can use the measured constraints.
        SettingsScreenBoxContent(
            onBack, nickname, context, clipboard, state, viewModel, pinCode, panicPin,
            lookupPublicId, startQrScan, onOpenChat, installPermissionLauncher, page, showMyQr
        )(this)
    }
}

/**
 * The when is used as an expression over SettingsPage, so adding a page without a title here fails
 * to compile.
 */
internal fun pageTitle(page: SettingsPage): String = when (page) {
    SettingsPage.Root -> "Настройки"
    SettingsPage.Profile -> "Профиль"
    SettingsPage.Appearance -> "Оформление"
    SettingsPage.Security -> "Безопасность"
    SettingsPage.Privacy -> "Приватность"
    SettingsPage.Panic -> "Аварийный PIN"
    SettingsPage.Contacts -> "Контакты"
    SettingsPage.Updates -> "Обновления"
}

/** Pages of Profile go back to Profile, Profile and the other root pages to Root, Root leaves. */
internal fun goBack(onBackToChats: () -> Unit, page: MutableState<SettingsPage>) {
    // For example, back from Panic sets Profile, back from Profile sets Root, and back from Root
    // calls onBackToChats. The return then skips the assignment, so page stays Root.
    page.value = when (page.value) {
        SettingsPage.Appearance, SettingsPage.Security, SettingsPage.Privacy, SettingsPage.Panic ->
            SettingsPage.Profile
        SettingsPage.Profile, SettingsPage.Contacts, SettingsPage.Updates -> SettingsPage.Root
        SettingsPage.Root -> {
            onBackToChats()
            return
        }
    }
}

internal fun copyPublicId(context: Context, clipboard: ClipboardManager, publicId: String) {
    // ClipboardManager.setText takes an AnnotatedString, so the plain ID is wrapped before it is
    // copied.
    clipboard.setText(AnnotatedString(publicId))
    Toast.makeText(context, "ID скопирован", Toast.LENGTH_SHORT).show()
}

internal fun sharePublicId(context: Context, publicId: String) {
    // A plain-text ACTION_SEND carries only the ID. createChooser makes the system show its app
    // picker instead of a default target.
    val send = Intent(Intent.ACTION_SEND).apply {
        type = "text/plain"
        putExtra(Intent.EXTRA_TEXT, publicId)
    }
    try {
        context.startActivity(Intent.createChooser(send, "Поделиться ID"))
    } catch (t: Throwable) {
        Toast.makeText(context, "Не удалось поделиться", Toast.LENGTH_SHORT).show()
    }
}

@Composable
internal fun SettingsHeader(
    title: String,
    loading: Boolean,
    showBack: Boolean,
    onBack: () -> Unit
) {
    // weight(1f) on the title takes all the width the back button leaves, which keeps the progress
    // indicator at the end of the row whether or not the back button is shown.
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        if (showBack) {
            IconButton(onClick = onBack) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Назад")
            }
        }
        Text(
            title,
            modifier = Modifier.weight(1f),
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.headlineSmall
        )
        if (loading) {
            CircularProgressIndicator(modifier = Modifier.size(20.dp), strokeWidth = 2.dp)
        }
    }
}

@Composable
internal fun FeedbackBanner(text: String, isError: Boolean) {
    // Errors use the theme's error container behind a fixed text color, while other messages use
    // the theme's secondary container with its matching text color.
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        color = if (isError) MaterialTheme.colorScheme.errorContainer else MaterialTheme.colorScheme.secondaryContainer
    ) {
        Text(
            text,
            modifier = Modifier.padding(12.dp),
            color = if (isError) Color(0xFFB91C1C) else MaterialTheme.colorScheme.onSecondaryContainer
        )
    }
}

@Composable
internal fun RootMenu(
    onProfile: () -> Unit,
    onContacts: () -> Unit,
    onUpdates: () -> Unit,
    appVersionName: String
) {
    // Each item only calls its callback. Changing the page is left to the caller's lambdas.
    RootMenuItem(Icons.Filled.Person, "Профиль", "Имя, ID, тема, PIN и приватность", onProfile)
    RootMenuItem(Icons.Filled.Search, "Контакты", "Поиск по Public ID и QR", onContacts)
    RootMenuItem(Icons.Filled.SystemUpdate, "Обновления", "Проверка и установка новой версии", onUpdates)
    Text(
        "Версия $appVersionName",
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodySmall
    )
}

@Composable
internal fun RootMenuItem(
    icon: ImageVector,
    title: String,
    subtitle: String,
    onClick: () -> Unit
) {
    // The whole surface is the click target. Both icons have a null contentDescription because the
    // title text already describes the row.
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick),
        shape = RoundedCornerShape(16.dp),
        tonalElevation = 1.dp
    ) {
        Row(modifier = Modifier.padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
            Icon(icon, contentDescription = null, tint = MaterialTheme.colorScheme.primary)
            Spacer(Modifier.width(12.dp))
            Column(modifier = Modifier.weight(1f)) {
                Text(title, style = MaterialTheme.typography.titleMedium)
                Text(
                    subtitle,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall
                )
            }
            Icon(
                Icons.AutoMirrored.Filled.KeyboardArrowRight,
                contentDescription = null,
                tint = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }
    }
}

@Composable
internal fun SettingsSection(title: String, content: @Composable () -> Unit) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        tonalElevation = 1.dp
    ) {
        // content() emits straight into this Column, so spacedBy puts 10dp between the title and
        // every child of each section.
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Text(title, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
            content()
        }
    }
}

/** Buttons side by side on wide screens, stacked on narrow ones. */
@Composable
private fun ButtonGroup(isPortrait: Boolean, content: @Composable () -> Unit) {
    // True stacks the buttons vertically and false lays them out in a row, 8dp apart in both
    // cases.
    if (isPortrait) {
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) { content() }
    } else {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) { content() }
    }
}

@Composable
internal fun ProfilePage(
    state: SettingsUiState,
    isPortrait: Boolean,
    nickname: String,
    onNicknameChange: (String) -> Unit,
    onCopy: () -> Unit,
    onShare: () -> Unit,
    onShowQr: () -> Unit,
    onSave: () -> Unit,
    onAppearance: () -> Unit,
    onSecurity: () -> Unit,
    onPrivacy: () -> Unit,
    onPanic: () -> Unit
) {
    SettingsSection("Public ID") {
        Text(state.publicId, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.headlineSmall)
        // Copy, share and QR are grouped so that portrait stacks them instead of squeezing three
        // buttons into one row.
        ButtonGroup(isPortrait) {
            Button(onClick = onCopy) { Text("Копировать ID") }
            Button(onClick = onShare) { Text("Поделиться ID") }
            OutlinedButton(onClick = onShowQr) { Text("Мой QR-код") }
        }
    }
    SettingsSection("Имя") {
        TextField(
            value = nickname,
            onValueChange = onNicknameChange,
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Имя в чатах") },
            singleLine = true
        )
        // The typed name is kept in the caller's state until onSave. Leaving the page without
        // saving loses the edit at the next load.
        Button(onClick = onSave, modifier = Modifier.fillMaxWidth()) { Text("Сохранить имя") }
    }
    RootMenuItem(Icons.Filled.Palette, "Оформление", "Тема приложения", onAppearance)
    RootMenuItem(Icons.Filled.Lock, "Безопасность", "PIN входа и биометрия", onSecurity)
    RootMenuItem(Icons.Filled.Shield, "Приватность", "Запрет скриншотов и записи", onPrivacy)
    RootMenuItem(Icons.Filled.Warning, "Аварийный PIN", "Стирает данные при входе", onPanic)
}

@Composable
internal fun AppearanceContent(state: SettingsUiState, isPortrait: Boolean, viewModel: SettingsViewModel) {
    // ThemeModeRowContent returns a composable that is invoked at once. rememberUpdatedState gives
    // it a State whose value always holds the latest SettingsUiState.
    ThemeModeRowContent(isPortrait, viewModel, rememberUpdatedState(state))()
}

@Composable
internal fun ThemeModeButtons(compact: Boolean, current: String, onSet: (String) -> Unit) {
    // current is matched by equality against the SessionStore constants. If it equals none of
    // them, all three modes are shown outlined and none is marked as selected.
    val modes = listOf(SessionStore.THEME_SYSTEM to "Системная", SessionStore.THEME_LIGHT to "Светлая", SessionStore.THEME_DARK to "Тёмная")
    // compact is passed in as isPortrait, so compact = true stacks the three buttons.
    ButtonGroup(compact) {
        for ((mode, label) in modes) {
            if (mode == current) {
                // The filled Button marks the active mode. Clicking it still calls onSet with the
                // same mode.
                Button(onClick = { onSet(mode) }) { Text(label) }
            } else {
                OutlinedButton(onClick = { onSet(mode) }) { Text(label) }
            }
        }
    }
}

@Composable
private fun PinField(pin: String, onPinChange: (String) -> Unit, label: String) {
    // Only masking and a number-password keyboard are set here. The text goes to onPinChange
    // exactly as typed.
    OutlinedTextField(
        value = pin,
        onValueChange = onPinChange,
        modifier = Modifier.fillMaxWidth(),
        label = { Text(label) },
        singleLine = true,
        visualTransformation = PasswordVisualTransformation(),
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword)
    )
}

@Composable
internal fun SecurityPage(
    state: SettingsUiState,
    isPortrait: Boolean,
    pin: String,
    onPinChange: (String) -> Unit,
    onSave: () -> Unit,
    onClearAppPin: () -> Unit,
    onBiometricChange: (Boolean) -> Unit
) {
    SettingsSection("PIN входа") {
        // The status line and the delete button both depend on hasAppPin, so "Удалить PIN" appears
        // only once a PIN exists.
        Text(
            if (state.hasAppPin) "PIN установлен" else "PIN не установлен",
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
        PinField(pin, onPinChange, "Новый PIN (4–8 цифр)")
        ButtonGroup(isPortrait) {
            Button(onClick = onSave) { Text("Сохранить PIN") }
            if (state.hasAppPin) {
                OutlinedButton(onClick = onClearAppPin) { Text("Удалить PIN") }
            }
        }
    }
    SettingsSection("Биометрия") {
        // Biometric unlock stands in for the app PIN, so it needs one.
        SettingsSwitchRow(
            label = "Вход по биометрии",
            checked = state.biometricUnlockEnabled,
            enabled = state.hasAppPin,
            onCheckedChange = onBiometricChange
        )
    }
}

@Composable
internal fun PrivacyContent(state: SettingsUiState, viewModel: SettingsViewModel) {
    ScreenCaptureRowContent(viewModel, rememberUpdatedState(state))()
}

@Composable
internal fun SettingsSwitchRow(
    label: String,
    checked: Boolean,
    enabled: Boolean,
    onCheckedChange: (Boolean) -> Unit
) {
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(label, modifier = Modifier.weight(1f))
        Switch(checked = checked, onCheckedChange = onCheckedChange, enabled = enabled)
    }
}

@Composable
internal fun PanicPage(
    state: SettingsUiState,
    isPortrait: Boolean,
    pin: String,
    onPinChange: (String) -> Unit,
    onSave: () -> Unit,
    onClear: () -> Unit
) {
    // This page follows the same pattern as SecurityPage: a status text from hasPanicPin, a masked
    // PIN field, and a delete button shown only when a panic PIN is set.
    SettingsSection("Аварийный PIN") {
        Text(
            "Ввод аварийного PIN на экране входа стирает все данные приложения.",
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
        Text(
            if (state.hasPanicPin) "Аварийный PIN установлен" else "Аварийный PIN не установлен",
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
        PinField(pin, onPinChange, "Аварийный PIN (4–8 цифр)")
        ButtonGroup(isPortrait) {
            Button(onClick = onSave) { Text("Сохранить аварийный PIN") }
            if (state.hasPanicPin) {
                OutlinedButton(onClick = onClear) { Text("Удалить аварийный PIN") }
            }
        }
    }
}

@Composable
internal fun ContactsPage(
    lookupId: String,
    onChange: (String) -> Unit,
    onLookup: () -> Unit,
    onScanQr: () -> Unit,
    state: SettingsUiState,
    onOpenFoundChat: (String, String) -> Unit
) {
    SettingsSection("Найти собеседника") {
        TextField(
            value = lookupId,
            onValueChange = onChange,
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Поиск по Public ID") },
            singleLine = true
        )
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Find is disabled while isFindingUser is true, so this button cannot start a second
            // lookup during a search. Scan QR stays enabled.
            Button(onClick = onLookup, enabled = !state.isFindingUser) { Text("Найти") }
            OutlinedButton(onClick = onScanQr) { Text("Скан QR") }
        }
    }
    // The result card appears only when lookupResult is non-null. When it becomes null again, the
    // card leaves composition.
    state.lookupResult?.let { found ->
        Surface(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(16.dp), tonalElevation = 2.dp) {
            FoundContactContent(found, onOpenFoundChat)()
        }
    }
}

@Composable
internal fun UpdatesPage(
    state: SettingsUiState,
    viewModel: SettingsViewModel,
    context: Context,
    onNeedInstallPermission: () -> Unit,
    onLaunchInstall: (Intent) -> Unit
) {
    SettingsSection("Обновления") {
        // Both content functions return composables that are invoked at once inside the section's
        // Column, one below the other, with the section's 10dp spacing between their children.
        UpdatesPageContent(state, viewModel, onNeedInstallPermission, onLaunchInstall)()
        UpdatesSupportContent(context, viewModel)()
    }
}
