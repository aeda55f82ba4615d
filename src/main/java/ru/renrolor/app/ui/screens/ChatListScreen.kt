/*
 * Draws the chat list screen: a top bar with the user's own Public ID, a pull-to-refresh list of
 * chat rows, a button that opens a peer search dialog, and dialogs for muting and deleting chats.
 * ChatListScreen reads list, search and error data from the view model's uiState flow and sends
 * user actions back through view model calls. Which dialog is open is kept in local remembered
 * state. A long press on a row opens an action menu, which hands that chat on to either the mute
 * dialog or the delete dialog. buildConversationId turns two user hashes into a conversation id,
 * and resolveRecipientHash turns such an id back into the other party's hash. Together they let a
 * chat opened from the search result and a chat opened from the list point at the same
 * conversation.
 */
package ru.renrolor.app.ui.screens

import android.widget.Toast
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Bookmark
import androidx.compose.material.icons.filled.Masks
import androidx.compose.material.icons.filled.NotificationsOff
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Badge
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import ru.renrolor.app.chat.ChatRepository
import ru.renrolor.app.chat.ChatSummary
import ru.renrolor.app.ui.UiGraph
import ru.renrolor.app.ui.components.MyQrDialog
import ru.renrolor.app.ui.components.ScreenCaptureShieldIcon
import ru.renrolor.app.ui.components.rememberQrScanLauncher
import ru.renrolor.app.user.PublicUser

/**
 * Both opt-ins are needed: the Material 3 TopAppBar is experimental, and so is the Material
 * pull-refresh API used for the refresh gesture.
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalMaterialApi::class)
@Composable
fun ChatListScreen(
    onOpenChat: (conversationId: String, recipientId: String) -> Unit,
    onOpenSettings: () -> Unit
) {
    // Wrapped in remember so the view model is fetched once per composition, not again on every
    // recomposition that uiState changes trigger.
    val viewModel = remember { UiGraph.chatListViewModel() }
    val uiState = viewModel.uiState.collectAsState()
    val context = LocalContext.current
    val clipboard = LocalClipboardManager.current
    // The dashed fallback shows when no Public ID is available; the QR dialog check further down
    // compares against this exact string, so both must change together.
    val myPublicId = remember { UiGraph.currentPublicId() ?: "---------" }
    // A missing hash becomes an empty string; both id helpers treat a blank own hash as unknown
    // and fall back to simpler results.
    val myUserHash = remember { UiGraph.currentUserIdHash().orEmpty() }
    // The initial value is read synchronously so the shield icon is correct on the first frame,
    // before the flow emits.
    val screenCaptureBlocked by UiGraph.screenCaptureBlockedFlow().collectAsState(
        initial = UiGraph.currentScreenCaptureBlocked()
    )
    var showMyQr by remember { mutableStateOf(false) }
    var menuChat by remember { mutableStateOf<ChatSummary?>(null) }
    // Kept as a state holder, not only a delegated var, because MuteChatMenuContent takes the
    // holder itself; whatever it writes there closes or keeps the mute dialog open.
    val muteTargetState = remember { mutableStateOf<ChatSummary?>(null) }
    var muteTarget by muteTargetState
    var deleteTarget by remember { mutableStateOf<ChatSummary?>(null) }
    val qrScanLauncher = rememberQrScanLauncher(
        onPublicIdScanned = { scannedId -> viewModel.applyScannedPublicId(scannedId) }
    )

    // Keyed on Unit, so it loads once when the screen enters composition; later reloads come only
    // from the pull-to-refresh gesture.
    LaunchedEffect(Unit) {
        viewModel.load()
    }

    val background = MaterialTheme.colorScheme.background
    val card = MaterialTheme.colorScheme.surface
    val accent = MaterialTheme.colorScheme.primary
    val subtleText = MaterialTheme.colorScheme.onSurfaceVariant
    val loading = uiState.value.isLoading
    // The refresh spinner is driven by isLoading, so it also shows during the first load started
    // by the effect above.
    val pullRefreshState = rememberPullRefreshState(
        refreshing = loading,
        onRefresh = { viewModel.load() }
    )

    // Guards against showing a QR code for the placeholder or for an empty ID.
    if (showMyQr && myPublicId.isNotBlank() && myPublicId != "---------") {
        MyQrDialog(myPublicId, onDismiss = { showMyQr = false })
    }

    if (uiState.value.showFindDialog) {
        FindPeerDialog(
            publicId = uiState.value.lookupPublicId,
            loading = uiState.value.searching,
            result = uiState.value.user,
            error = uiState.value.lookupError,
            onPublicIdChange = viewModel::onLookupPublicIdChange,
            onSearch = viewModel::lookupPeer,
            onScanQr = qrScanLauncher,
            onShowMyQr = { showMyQr = true },
            onDismiss = viewModel::hideFindPeerDialog,
            onOpenChat = { found ->
                val conversationId = buildConversationId(myUserHash, found.userIdHash)
                viewModel.hideFindPeerDialog()
                onOpenChat(conversationId, found.userIdHash)
            }
        )
    }

    // Each menu button moves the chat into muteTarget or deleteTarget and clears menuChat in the
    // same click, so the menu closes as the next dialog opens.
    menuChat?.let { chat ->
        AlertDialog(
            onDismissRequest = { menuChat = null },
            confirmButton = {
                TextButton(onClick = {
                    muteTarget = chat
                    menuChat = null
                }) {
                    Text("Без звука")
                }
            },
            dismissButton = {
                TextButton(onClick = {
                    deleteTarget = chat
                    menuChat = null
                }) {
                    Text("Удалить")
                }
            },
            title = { Text(chat.title) },
            text = { Text("Выбери действие") }
        )
    }

    muteTarget?.let { chat ->
        AlertDialog(
            onDismissRequest = { muteTarget = null },
            confirmButton = {},
            dismissButton = {
                TextButton(onClick = { muteTarget = null }) { Text("Отмена") }
            },
            title = { Text("Без звука") },
            text = {
                MuteChatMenuContent(viewModel, chat, muteTargetState)
            }
        )
    }

    deleteTarget?.let { chat ->
        AlertDialog(
            onDismissRequest = { deleteTarget = null },
            confirmButton = {
                TextButton(onClick = {
                    viewModel.deleteChat(chat.conversationId, resolveRecipientHash(chat.conversationId, myUserHash), "both")
                    deleteTarget = null
                }) {
                    Text("Удалить у всех")
                }
            },
            dismissButton = {
                TextButton(onClick = {
                    viewModel.deleteChat(chat.conversationId, resolveRecipientHash(chat.conversationId, myUserHash), "me")
                    deleteTarget = null
                }) {
                    Text("Только у меня")
                }
            },
            title = { Text("Удалить чат?") },
            text = { Text("Выбери, как удалить чат.") }
        )
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(
                            myPublicId,
                            modifier = Modifier.clickable {
                                // Copies the shown text as-is, so a tap while the placeholder is
                                // shown copies the dashes too.
                                clipboard.setText(AnnotatedString(myPublicId))
                                Toast.makeText(context, "Public ID скопирован", Toast.LENGTH_SHORT).show()
                            },
                            color = subtleText,
                            style = MaterialTheme.typography.headlineSmall
                        )
                        if (screenCaptureBlocked) {
                            Spacer(Modifier.width(8.dp))
                            ScreenCaptureShieldIcon(16.dp)
                        }
                    }
                },
                actions = {
                    TextButton(onClick = onOpenSettings) { Text("Настройки") }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.surfaceContainerHighest
                )
            )
        },
        containerColor = background
    ) { padding ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .pullRefresh(pullRefreshState)
        ) {
            val chats = uiState.value.chats
            // The empty-state text appears only once loading has finished; during a first load
            // with no chats, an empty list is laid out and only the refresh indicator is visible.
            if (chats.isEmpty() && !uiState.value.isLoading) {
                Text(
                    "Пока нет чатов.",
                    modifier = Modifier.align(Alignment.Center),
                    color = subtleText
                )
            } else {
                LazyColumn(modifier = Modifier.fillMaxSize()) {
                    // Rows are keyed by conversationId so scroll position and row state follow the
                    // chat when the list reorders; Compose rejects duplicate keys, so ids in the
                    // list must be unique.
                    itemsIndexed(chats, key = { _, chat -> chat.conversationId }) { index, chat ->
                        ChatListRow(
                            chat = chat,
                            accent = accent,
                            subtleText = subtleText,
                            showDivider = index < chats.lastIndex,
                            onClick = {
                                onOpenChat(chat.conversationId, resolveRecipientHash(chat.conversationId, myUserHash))
                            },
                            onLongClick = { menuChat = chat }
                        )
                    }
                }
            }
            // Declared after the list inside the Box, so the button and the indicator draw on top
            // of the rows.
            FloatingActionButton(
                onClick = { viewModel.showFindPeerDialog() },
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .padding(16.dp),
                containerColor = accent
            ) {
                Icon(Icons.Filled.Add, contentDescription = "Найти")
            }
            PullRefreshIndicator(
                refreshing = uiState.value.isLoading,
                state = pullRefreshState,
                modifier = Modifier.align(Alignment.TopCenter),
                backgroundColor = card,
                contentColor = accent
            )
        }
        // Drawn inside the Scaffold content after the Box, padded by the scaffold insets plus
        // 12dp, so the message sits over the top of the list area.
        val error = uiState.value.error
        if (error != null) {
            Text(
                "Ошибка: $error",
                modifier = Modifier.padding(padding).padding(12.dp),
                color = Color(0xFFB91C1C)
            )
        }
    }
}

@Composable
private fun FindPeerDialog(
    publicId: String,
    loading: Boolean,
    result: PublicUser?,
    error: String?,
    onPublicIdChange: (String) -> Unit,
    onSearch: () -> Unit,
    onScanQr: () -> Unit,
    onShowMyQr: () -> Unit,
    onDismiss: () -> Unit,
    onOpenChat: (PublicUser) -> Unit
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            // Public ID всегда из 9 символов
            Button(onClick = onSearch, enabled = !loading && publicId.length == 9) {
                // The spinner replaces the label inside the same button, so the dialog keeps its
                // size while searching.
                if (loading) {
                    CircularProgressIndicator(modifier = Modifier.size(16.dp), strokeWidth = 2.dp)
                } else {
                    Text("Найти")
                }
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text("Отмена") }
        },
        title = { Text("Найти собеседника") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                Text(
                    "Отсканируй QR или введи Public ID",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium
                )
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    Button(
                        onClick = onScanQr,
                        modifier = Modifier.weight(1f),
                        contentPadding = PaddingValues(horizontal = 8.dp, vertical = 0.dp)
                    ) {
                        Text("Сканировать QR")
                    }
                    OutlinedButton(
                        onClick = onShowMyQr,
                        modifier = Modifier.weight(1f),
                        contentPadding = PaddingValues(horizontal = 8.dp, vertical = 0.dp)
                    ) {
                        Text("Мой QR")
                    }
                }
                TextField(
                    value = publicId,
                    onValueChange = onPublicIdChange,
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Public ID") },
                    singleLine = true
                )
                // The error and the result are shown independently; if the state held both, both
                // would appear.
                if (error != null) {
                    Text(
                        error,
                        color = Color(0xFFB91C1C),
                        style = MaterialTheme.typography.bodySmall
                    )
                }
                // Only the found user's hash is shown; pressing the button hands the whole
                // PublicUser to onOpenChat, which builds the conversation id.
                if (result != null) {
                    Surface(modifier = Modifier.fillMaxWidth(), tonalElevation = 2.dp) {
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(12.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Text(
                                result.userIdHash,
                                modifier = Modifier.weight(1f),
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis
                            )
                            Button(onClick = { onOpenChat(result) }) { Text("Написать") }
                        }
                    }
                }
            }
        }
    )
}

/**
 * One row in the mute menu. The until value is passed back unchanged, including null, so the
 * caller decides what null means.
 */
@Composable
internal fun MuteOption(
    label: String,
    until: Long?,
    onSelect: (Long?) -> Unit
) {
    TextButton(
        onClick = { onSelect(until) },
        modifier = Modifier.fillMaxWidth()
    ) {
        Text(label, modifier = Modifier.fillMaxWidth(), textAlign = TextAlign.Start)
    }
}

/**
 * combinedClickable, which tells a tap from a long press on the same row, still needs the
 * foundation opt-in.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun ChatListRow(
    chat: ChatSummary,
    accent: Color,
    subtleText: Color,
    showDivider: Boolean,
    onClick: () -> Unit,
    onLongClick: () -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .combinedClickable(onLongClick = onLongClick, onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Круглый инициал
        Box(
            modifier = Modifier
                .size(52.dp)
                .clip(CircleShape)
                .background(accent.copy(alpha = 0.15f)),
            contentAlignment = Alignment.Center
        ) {
            // Saved messages get a bookmark icon. Other chats show the first character of the
            // title in upper case, and an empty title leaves the circle blank.
            if (chat.isSavedMessages) {
                Icon(Icons.Filled.Bookmark, contentDescription = "Избранное", tint = accent)
            } else {
                Text(
                    chat.title.take(1).uppercase(),
                    color = accent,
                    fontWeight = FontWeight.Bold
                )
            }
        }

        Spacer(Modifier.width(12.dp))

        Column(modifier = Modifier.weight(1f)) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Row(
                    modifier = Modifier.weight(1f),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // fill = false lets the title take only the width it needs. The status icons
                    // then sit right after short titles, while long titles shrink and end in an
                    // ellipsis.
                    Text(
                        chat.title,
                        modifier = Modifier.weight(1f, fill = false),
                        fontWeight = FontWeight.SemiBold,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        style = MaterialTheme.typography.titleMedium
                    )
                    // Icons appear in a fixed order: capture shield, muted, masked; each brings
                    // its own 6dp gap so absent icons leave no space.
                    if (chat.peerScreenCaptureBlocked) {
                        Spacer(Modifier.width(6.dp))
                        ScreenCaptureShieldIcon(16.dp)
                    }
                    if (chat.isMuted) {
                        Spacer(Modifier.width(6.dp))
                        Icon(
                            Icons.Filled.NotificationsOff,
                            contentDescription = "Без звука",
                            modifier = Modifier.size(16.dp),
                            tint = subtleText
                        )
                    }
                    if (chat.isMasked) {
                        Spacer(Modifier.width(6.dp))
                        Icon(
                            Icons.Filled.Masks,
                            contentDescription = "Маска",
                            modifier = Modifier.size(16.dp),
                            tint = subtleText
                        )
                    }
                }
                // The time sits outside the weighted inner row, so it keeps its full width while
                // the title gives way.
                Text(
                    formatChatListTime(chat.lastMessageAt, chat),
                    color = subtleText,
                    style = MaterialTheme.typography.labelMedium
                )
            }

            Spacer(Modifier.height(2.dp))

            val preview = chat.lastMessagePreview
            // A blank preview, including one of only spaces, is replaced by a fixed placeholder
            // text.
            Text(
                text = if (preview.isBlank()) "Пустой диалог" else preview,
                color = if (chat.unreadCount > 0) MaterialTheme.colorScheme.onSurface else subtleText,
                fontWeight = if (chat.unreadCount > 0) FontWeight.SemiBold else FontWeight.Normal,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                style = MaterialTheme.typography.bodyMedium
            )
        }

        if (chat.unreadCount > 0) {
            Spacer(Modifier.width(8.dp))
            Badge(containerColor = accent, contentColor = Color.White) {
                Text(chat.unreadCount.toString())
            }
        }
    }
    // The 78dp inset equals 14dp row padding plus the 52dp avatar plus the 12dp spacer, so the
    // divider starts under the text column, not under the avatar.
    if (showDivider) {
        HorizontalDivider(
            modifier = Modifier.padding(start = 78.dp),
            color = MaterialTheme.colorScheme.outlineVariant
        )
    }
}

/** Время в списке чатов: сегодня — часы:минуты, иначе день.месяц. */
private fun formatChatListTime(timestampMs: Long, chat: ChatSummary): String {
    // Zero or negative timestamps are treated as no time and give an empty label.
    if (timestampMs <= 0L) return ""

    // Избранное с заметками — время не показываем
    if (chat.isSavedMessages && (chat.lastMessagePreview == "Ваши заметки" || chat.lastMessagePreview.startsWith("Заметки"))) {
        return ""
    }

    // Both calendars use the default time zone, so "today" is judged by the device's local day,
    // not by UTC.
    val now = Calendar.getInstance()
    val cal = Calendar.getInstance().apply { timeInMillis = timestampMs }

    val sameYear = now.get(Calendar.YEAR) == cal.get(Calendar.YEAR)
    // The day of the year is compared only within the same year. A message from the same calendar
    // day one year earlier still counts as another day and shows as day.month.
    val sameDay = sameYear && now.get(Calendar.DAY_OF_YEAR) == cal.get(Calendar.DAY_OF_YEAR)

    // Say a message arrived at 09:30 today and the time now is 14:05: the year and the day of the
    // year match, so the label is "09:30". Yesterday's message fails sameDay and falls through to
    // the "dd.MM" pattern.
    if (sameDay) {
        // Сегодня — часы:минуты
        return SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date(timestampMs))
    }

    // A new formatter is made on each call; SimpleDateFormat is not thread-safe, so sharing a
    // single instance would need care.
    return SimpleDateFormat("dd.MM", Locale.getDefault()).format(Date(timestampMs))
}

/** Id диалога из двух хэшей в лексикографическом порядке, чтобы он совпадал у обоих собеседников. */
internal fun buildConversationId(myHash: String, peerHash: String): String {
    // Example: my hash "b1" and peer "a9" give "a9:b1", and the peer computing with the roles
    // swapped gets the same string. String comparison here is case-sensitive and the inputs are
    // not trimmed.
    if (myHash.isNotBlank() && peerHash.isNotBlank()) {
        return if (myHash <= peerHash) "$myHash:$peerHash" else "$peerHash:$myHash"
    }
    // With either hash blank, the id is just the peer hash, which may itself be empty.
    return peerHash
}

fun resolveRecipientHash(conversationId: String, myUserHash: String): String {
    // Normalizing lets ids written in any case or with stray spaces still match the user's own
    // hash.
    val normalizedMine = myUserHash.trim().lowercase(Locale.ROOT)
    // The saved-messages test is left to ChatRepository; when it passes, the user is their own
    // recipient.
    if (ChatRepository.isSavedConversation(conversationId, normalizedMine)) return normalizedMine
    val parts = conversationId.split(":")
    // Only ids of exactly two colon-separated parts are split. Example: "a9:b1" with own hash "b1"
    // returns "a9". If the own hash matches neither part, the first part is returned. The result
    // is trimmed and lowercased.
    if (parts.size == 2 && normalizedMine.isNotBlank()) {
        val first = parts[0].trim().lowercase(Locale.ROOT)
        val second = parts[1].trim().lowercase(Locale.ROOT)
        return if (first == normalizedMine) second else first
    }
    // Ids without a colon, with more than two parts, or seen with an unknown own hash come back
    // unchanged. This matches the bare peer hash that buildConversationId produces when a hash is
    // blank.
    return conversationId
}

/** Button contents that the chat-list content classes share. */
internal object ChatListButtonContents {
    val deleteBothLabel: @Composable RowScope.() -> Unit = { Text("У обоих") }
    val deleteSelfLabel: @Composable RowScope.() -> Unit = { Text("У себя") }
    val cancelLabel: @Composable RowScope.() -> Unit = { Text("Отмена") }
    val settingsIcon: @Composable () -> Unit = { Icon(Icons.Filled.Settings, contentDescription = "settings") }
    val findPeerLabel: @Composable RowScope.() -> Unit = { Text("Найти собеседника") }
}
