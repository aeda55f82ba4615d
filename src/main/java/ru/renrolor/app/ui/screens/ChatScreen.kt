/*
 * Shows one conversation. A view model is built for the conversation and recipient ids, and its
 * collected state drives the screen. When the chat is masked and not yet unlocked, a PIN pane
 * takes the place of the message list, reply bar and input row. Dialogs for message actions,
 * reporting and turning the mask on or off are controlled by local flags. The same flags go to the
 * top-bar content, and an effect on the mask state clears them. Calls go through startCall: it
 * either starts the call at once or stores a CallRequest in pendingCall, which the permission
 * launcher's callback here then consumes. The helpers below build the message rows' links, reply
 * quotes, reaction chips, times and delivery marks.
 */
package ru.renrolor.app.ui.screens

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.util.Patterns
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import ru.renrolor.app.calls.CallController
import ru.renrolor.app.chat.ChatMessage
import ru.renrolor.app.chat.ChatRepository
import ru.renrolor.app.chat.MessageDeliveryStatus
import ru.renrolor.app.chat.MessageReaction
import ru.renrolor.app.chat.ReactionEmojis
import ru.renrolor.app.push.ActiveConversationTracker
import ru.renrolor.app.push.RenroLorFirebaseMessagingService
import ru.renrolor.app.ui.UiGraph
import ru.renrolor.app.ui.components.ScreenCaptureShieldIcon
import ru.renrolor.app.ui.components.SecurePinKeyboard

/**
 * Only the navigation icon calls onBack. The two ids pick the view model and are passed on to the
 * call and top-bar code.
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalFoundationApi::class)
@Composable
fun ChatScreen(
    conversationId: String,
    recipientHash: String,
    onBack: () -> Unit
) {
    // The remember is keyed on both ids, so opening a different conversation builds a fresh view
    // model. Recompositions with the same ids reuse it, which keeps the load effect below to one
    // run per instance.
    val viewModel = remember(conversationId, recipientHash) {
        UiGraph.chatViewModel(conversationId, recipientHash)
    }
    // This remember has no keys, so one controller is kept for as long as the screen stays in
    // composition.
    val callController = remember { UiGraph.callController() }
    // Reading uiState.value anywhere in this body subscribes the whole screen, so every emitted
    // state recomposes it.
    val uiState = viewModel.uiState.collectAsState()
    val context = LocalContext.current
    val clipboard = LocalClipboardManager.current
    val lifecycleOwner = LocalLifecycleOwner.current
    // The hash is read once when the screen enters composition. A later change of current user is
    // not seen here.
    val myUserHash = remember { UiGraph.currentUserIdHash().orEmpty() }
    // The result is recomputed only if the conversation id or the user hash changes.
    val isSavedMessages = remember(conversationId, myUserHash) {
        ChatRepository.isSavedConversation(conversationId, myUserHash)
    }
    // A masked chat stays locked until its PIN is entered in this visit.
    val locked = uiState.value.chatMaskEnabled && !uiState.value.unlocked
    // The accent is read from the theme once per composition. It tints outgoing bubbles, links,
    // reply bars and the send icon.
    val accent = MaterialTheme.colorScheme.primary

    // All dialog and input state lives in plain remember. It survives recomposition but, unlike
    // rememberSaveable, not recreation of the activity.
    val menuOpen = remember { mutableStateOf(false) }
    val showEnableMask = remember { mutableStateOf(false) }
    val showDisableMask = remember { mutableStateOf(false) }
    val showReport = remember { mutableStateOf(false) }
    // The report dialog opens with the first reason's key preselected, which is "spam".
    val reportReason = remember { mutableStateOf(ReportReasons.first().key) }
    val reportDetails = remember { mutableStateOf("") }
    val enablePin = remember { mutableStateOf("") }
    val enablePinConfirm = remember { mutableStateOf("") }
    // Step 0 takes the new PIN and step 1 takes its repeat. Only the enable dialog's confirm
    // button advances the step.
    val enableStep = remember { mutableStateOf(0) }
    val disablePin = remember { mutableStateOf("") }
    val unlockPin = remember { mutableStateOf("") }
    // Holds the long-pressed message. While it is non-null, the actions dialog is shown.
    val messageActions = remember { mutableStateOf<ChatMessage?>(null) }
    val input = remember { mutableStateOf("") }
    // Links startCall to the permission callback: the call parked here is started only after the
    // microphone is granted.
    val pendingCall = remember { mutableStateOf<CallRequest?>(null) }
    // The RequestMultiplePermissions contract delivers a map from each requested permission to
    // whether it was granted.
    val permissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { results ->
        val call = pendingCall.value
        // The slot is cleared before the result is checked. A second result therefore finds
        // nothing and cannot start the same call twice.
        pendingCall.value = null
        // A result with no parked call is ignored.
        if (call == null) return@rememberLauncherForActivityResult
        // A map lookup yields Boolean?, so a missing key is treated the same as a denial.
        if (results[Manifest.permission.RECORD_AUDIO] == true) {
            callController.startOutgoing(call.conversationId, call.recipientHash, call.peerName)
        } else {
            // On denial the parked call is dropped and only a short toast is shown. Nothing
            // retries it.
            Toast.makeText(context, "Нужен доступ к микрофону", Toast.LENGTH_SHORT).show()
        }
    }

    // Saved messages carry their own title; otherwise the name comes from the peer's messages, with
    // the same fallback the chat list uses.
    val peerName = if (isSavedMessages) {
        ChatRepository.SAVED_MESSAGES_TITLE
    } else {
        // The newest incoming message with a non-blank sender name wins. For messages [in "A",
        // out, in with a null name], the title is "A". If no incoming message has a name, take(8)
        // uses at most the first eight characters of the conversation id, so shorter ids are used
        // whole.
        uiState.value.messages.lastOrNull { !it.isOutgoing && !it.senderDisplayName.isNullOrBlank() }
            ?.senderDisplayName ?: "Диалог ${conversationId.take(8)}"
    }

    // Keyed on the view model instance, so load runs once per instance and runs again when the ids
    // produce a new one.
    LaunchedEffect(viewModel) {
        viewModel.load()
    }

    // While this chat is on screen its notifications are suppressed, and those already posted go.
    DisposableEffect(lifecycleOwner, conversationId) {
        // ON_RESUME marks this conversation visible and clears its posted notification. ON_PAUSE
        // hands the same id to clearIf. Other events are ignored.
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_RESUME -> {
                    ActiveConversationTracker.setVisible(conversationId)
                    RenroLorFirebaseMessagingService.cancelMessageNotification(context, conversationId)
                }
                Lifecycle.Event.ON_PAUSE -> ActiveConversationTracker.clearIf(conversationId)
                else -> Unit
            }
        }
        // A lifecycle that is already resumed replays events to a newly added observer. ON_RESUME
        // therefore fires at once when the screen opens.
        lifecycleOwner.lifecycle.addObserver(observer)
        // The last expression of a DisposableEffect is its dispose result. It runs when the
        // lifecycle owner or conversation id changes, or when the screen leaves composition.
        ConversationObserverDisposable(lifecycleOwner, observer, conversationId)
    }

    // A mask switched on or off ends whichever mask dialog led to it.
    LaunchedEffect(uiState.value.chatMaskEnabled) {
        // The effect also runs once on first composition, with the initial mask value. Closing
        // from the view model's side therefore needs no explicit close call in the confirm
        // buttons.
        showEnableMask.value = false
        showDisableMask.value = false
        disablePin.value = ""
        unlockPin.value = ""
    }

    val listState = rememberLazyListState()
    val messages = uiState.value.messages
    // Keyed on the message count and the lock. A new message or an unlock jumps to the bottom,
    // while changes that keep the count (reactions, delivery marks) leave the position alone.
    LaunchedEffect(messages.size, locked) {
        // lastIndex is size minus one; for example, 12 messages scroll to index 11. scrollToItem
        // jumps without animation, and nothing is scrolled while the list is not composed.
        if (messages.isNotEmpty() && !locked) listState.scrollToItem(messages.lastIndex)
    }

    // The dialog stays up while a target is set. Every action and the close button reset it to
    // null.
    messageActions.value?.let { target ->
        AlertDialog(
            onDismissRequest = { messageActions.value = null },
            confirmButton = {
                TextButton(onClick = { messageActions.value = null }) { Text("Закрыть") }
            },
            text = {
                Column {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .horizontalScroll(rememberScrollState()),
                        horizontalArrangement = Arrangement.spacedBy(6.dp)
                    ) {
                        // Each entry of ReactionEmojis.ALL gets its own tappable circle. The
                        // horizontal scroll lets any number of them fit the dialog width.
                        for (emoji in ReactionEmojis.ALL) {
                            Surface(
                                modifier = Modifier
                                    .size(40.dp)
                                    .clickable {
                                        // The reaction is applied to the captured target message,
                                        // and then the dialog closes.
                                        viewModel.setReaction(target, emoji)
                                        messageActions.value = null
                                    },
                                shape = CircleShape,
                                color = MaterialTheme.colorScheme.surfaceContainerHighest
                            ) {
                                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                                    Text(emoji, fontSize = 20.sp)
                                }
                            }
                        }
                    }
                    Spacer(Modifier.height(12.dp))
                    // setReplyTo fills uiState.replyTo, which makes the reply bar above the input
                    // row appear.
                    TextButton(
                        onClick = {
                            viewModel.setReplyTo(target)
                            messageActions.value = null
                        },
                        modifier = Modifier.fillMaxWidth()
                    ) {
                        Text("Ответить")
                    }
                    // CopyMessageCallback is constructed and then invoked on the spot with the
                    // trailing ().
                    TextButton(
                        onClick = {
                            CopyMessageCallback(clipboard, target, context)()
                            messageActions.value = null
                        },
                        modifier = Modifier.fillMaxWidth()
                    ) {
                        Text("Копировать")
                    }
                }
            }
        )
    }

    // On send, the chosen reason's key goes to the view model, not its label, together with the
    // free-text details.
    if (showReport.value) {
        AlertDialog(
            onDismissRequest = { showReport.value = false },
            confirmButton = {
                TextButton(onClick = {
                    viewModel.submitReport(reportReason.value, reportDetails.value)
                    showReport.value = false
                }) {
                    Text("Отправить")
                }
            },
            dismissButton = {
                TextButton(onClick = { showReport.value = false }) { Text("Отмена") }
            },
            title = { Text("Пожаловаться") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text("Выберите причину")
                    for (reason in ReportReasons) {
                        // Selection is decided by key. The selected reason gets a check prefix and
                        // the primary colour.
                        val selected = reportReason.value == reason.key
                        TextButton(
                            onClick = { reportReason.value = reason.key },
                            modifier = Modifier.fillMaxWidth()
                        ) {
                            Text(
                                if (selected) "✓ ${reason.label}" else reason.label,
                                color = if (selected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface
                            )
                        }
                    }
                    OutlinedTextField(
                        value = reportDetails.value,
                        onValueChange = { reportDetails.value = it.take(2000) },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text("Описание (необязательно)") },
                        minLines = 2,
                        maxLines = 4
                    )
                }
            }
        )
    }

    // Confirm does not close this dialog itself. It closes when chatMaskEnabled flips and the
    // effect above resets the flags, so a wrong PIN leaves it open with the error shown.
    if (showDisableMask.value) {
        AlertDialog(
            onDismissRequest = {
                showDisableMask.value = false
                disablePin.value = ""
                viewModel.clearFeedback()
            },
            confirmButton = {
                TextButton(onClick = { viewModel.disableMask(disablePin.value) }) { Text("Выключить") }
            },
            dismissButton = {
                TextButton(onClick = {
                    showDisableMask.value = false
                    disablePin.value = ""
                    viewModel.clearFeedback()
                }) {
                    Text("Отмена")
                }
            },
            title = { Text("Снять маску чата") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text("Введите PIN маски этого чата")
                    SecurePinKeyboard(disablePin.value, onPinChange = { disablePin.value = it })
                    // The error text comes from the shared uiState.error, so it is the same
                    // message the feedback lines show.
                    uiState.value.error?.let { Text(it, color = Color(0xFFB91C1C)) }
                }
            }
        )
    }

    // As with disabling, a successful enableMask changes chatMaskEnabled, and the effect above
    // then closes this dialog.
    if (showEnableMask.value) {
        AlertDialog(
            onDismissRequest = {
                showEnableMask.value = false
                viewModel.clearFeedback()
            },
            confirmButton = {
                TextButton(onClick = {
                    // The first step only moves on; the PIN is checked against its repeat at the second.
                    if (enableStep.value == 0) {
                        enableStep.value = 1
                    } else {
                        // Both the PIN and its repeat go to enableMask. This screen does not
                        // compare them.
                        viewModel.enableMask(enablePin.value, enablePinConfirm.value)
                    }
                }) {
                    Text(if (enableStep.value == 0) "Далее" else "Включить")
                }
            },
            dismissButton = {
                TextButton(onClick = {
                    showEnableMask.value = false
                    viewModel.clearFeedback()
                }) {
                    Text("Отмена")
                }
            },
            title = { Text("Включить маску чата") },
            text = { PinSetupContent(uiState, enableStep, enablePin, enablePinConfirm)() }
        )
    }

    Scaffold(
        topBar = {
            TopAppBar(
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
                    }
                },
                title = {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // weight(1f, fill = false) lets a long name shrink and end in an ellipsis,
                        // which keeps room for the shield icon.
                        Text(
                            peerName,
                            modifier = Modifier.weight(1f, fill = false),
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis
                        )
                        // The shield appears only while the state reports that the peer blocks
                        // screen capture.
                        if (uiState.value.peerBlocksScreenCapture) {
                            Spacer(Modifier.width(6.dp))
                            ScreenCaptureShieldIcon(16.dp)
                        }
                    }
                },
                actions = {
                    ChatScreenTopAppBarContent(
                        isSavedMessages, locked, context, permissionLauncher, callController,
                        conversationId, recipientHash, peerName, pendingCall, accent, menuOpen,
                        viewModel, uiState, showReport, reportReason, reportDetails,
                        showDisableMask, showEnableMask, enableStep, enablePin, enablePinConfirm
                    )(this)
                }
            )
        }
    ) { padding ->
        if (locked) {
            // While locked, this pane replaces the entire list and input, so no messages are
            // composed.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(padding)
                    .padding(24.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text("Введите PIN маски этого чата", style = MaterialTheme.typography.titleMedium)
                // The unlock PIN is kept separate from disablePin. Both are cleared when the mask
                // state changes.
                SecurePinKeyboard(unlockPin.value, onPinChange = { unlockPin.value = it })
                FeedbackLine(uiState.value.info, uiState.value.error)
                // A successful unlock sets unlocked, which makes locked false. The list then
                // appears and the scroll effect jumps to the last message.
                Button(
                    onClick = { viewModel.unlockWithPin(unlockPin.value) },
                    modifier = Modifier.fillMaxWidth()
                ) {
                    Text("Снять маску")
                }
            }
        } else Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
        ) {
            LazyColumn(
                state = listState,
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth()
            ) {
                // Keying items by id keeps each row's state tied to its message across inserts.
                // LazyColumn throws if two messages share an id.
                items(messages, key = { it.id }) { message ->
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 8.dp, vertical = 3.dp),
                        horizontalArrangement = if (message.isOutgoing) Arrangement.End else Arrangement.Start
                    ) {
                        // Bubbles are capped at 320 dp wide. The click handler is empty, so only a
                        // long press does anything: it opens the actions dialog.
                        Surface(
                            modifier = Modifier
                                .widthIn(max = 320.dp)
                                .combinedClickable(
                                    onClick = {},
                                    onLongClick = MessageActionsSelectCallback(message, messageActions)
                                ),
                            shape = RoundedCornerShape(16.dp),
                            color = if (message.isOutgoing) {
                                accent.copy(alpha = 0.18f)
                            } else {
                                MaterialTheme.colorScheme.surfaceContainerHigh
                            }
                        ) {
                            // The link annotations are rebuilt from the text on each recomposition
                            // of a visible row.
                            ChatMessageRowContent(
                                message, accent, linkedText(message.text, accent), myUserHash, viewModel
                            )()
                        }
                    }
                }
            }
            // Info and error share one line pair. actionError gets its own error-only line,
            // because its message slot is passed null.
            FeedbackLine(uiState.value.info, uiState.value.error)
            FeedbackLine(null, uiState.value.actionError)
            // The reply bar exists only while replyTo is set. It quotes the target's text and
            // shows whose message it was.
            uiState.value.replyTo?.let { reply ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = 12.dp, end = 4.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Box(modifier = Modifier.weight(1f)) {
                        ReplyQuote(reply.text, reply.isOutgoing, accent)
                    }
                    // clearReply is the only way shown here to drop a pending reply besides
                    // choosing another message.
                    IconButton(onClick = viewModel::clearReply) {
                        Icon(Icons.Filled.Close, contentDescription = "Отменить ответ")
                    }
                }
            }
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                TextField(
                    value = input.value,
                    onValueChange = { input.value = it },
                    modifier = Modifier.weight(1f),
                    label = { Text("Сообщение") },
                    placeholder = { Text("Сообщение...") },
                    maxLines = 5
                )
                // The input goes to send unchanged, whatever it holds, and the field is cleared
                // right away without waiting for the result.
                IconButton(onClick = {
                    viewModel.send(input.value)
                    input.value = ""
                }) {
                    Icon(Icons.AutoMirrored.Filled.Send, contentDescription = "Send", tint = accent)
                }
            }
        }
    }
}

/**
 * Each argument is drawn independently: both, one or neither line appears, and two nulls draw
 * nothing.
 */
@Composable
private fun FeedbackLine(message: String?, error: String?) {
    if (message != null) {
        Text(
            message,
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 4.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall
        )
    }
    if (error != null) {
        Text(
            error,
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 4.dp),
            color = Color(0xFFB91C1C),
            style = MaterialTheme.typography.bodySmall
        )
    }
}

/** Текст сообщения, в котором ссылки подчёркнуты и открываются по нажатию. */
private fun linkedText(text: String, accent: Color): AnnotatedString = buildAnnotatedString {
    // The text is appended before any links are added, so the matcher's offsets on the same string
    // index straight into the annotated text.
    append(text)
    // Patterns.WEB_URL also matches bare domains without a scheme. The next lines handle those
    // matches.
    val matcher = Patterns.WEB_URL.matcher(text)
    val style = TextLinkStyles(SpanStyle(color = accent, textDecoration = TextDecoration.Underline))
    while (matcher.find()) {
        val url = matcher.group()
        val target = if (url.contains("://")) url else "https://$url"
        // The matcher's end is exclusive, the same convention addLink uses, so the link covers
        // exactly the matched characters.
        addLink(LinkAnnotation.Url(target, style), matcher.start(), matcher.end())
    }
}

/** Цитата сообщения, на которое отвечают: полоса слева и превью текста. */
@Composable
internal fun ReplyQuote(preview: String, isOutgoing: Boolean, accent: Color) {
    // IntrinsicSize.Min makes the row as tall as the text. Without it, the bar's fillMaxHeight
    // would stretch to the largest height allowed.
    Row(modifier = Modifier.height(IntrinsicSize.Min)) {
        // Own messages are marked with the accent, the peer's with the outline colour.
        Box(
            modifier = Modifier
                .width(3.dp)
                .fillMaxHeight()
                .background(if (isOutgoing) accent else MaterialTheme.colorScheme.outline)
        )
        Spacer(Modifier.width(6.dp))
        Text(
            preview,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
            style = MaterialTheme.typography.bodySmall
        )
    }
}

/** Реакции под сообщением: одна плашка на эмодзи с числом, своя выделена. Нажатие ставит или снимает её. */
@Composable
internal fun MessageReactionRow(
    reactions: List<MessageReaction>,
    myUserHash: String,
    onReact: (String) -> Unit
) {
    Row(
        modifier = Modifier.padding(top = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp)
    ) {
        // groupBy keeps emojis in the order they first appear. For example, reactions 👍 by u1, ❤
        // by u2 and 👍 by me give the chips "👍 2" (highlighted) and then "❤ 1".
        reactions.groupBy { it.emoji }.forEach { (emoji, group) ->
            val mine = group.any { it.userIdHash.equals(myUserHash, ignoreCase = true) }
            Surface(
                modifier = Modifier.clickable { onReact(emoji) },
                shape = RoundedCornerShape(12.dp),
                color = if (mine) {
                    MaterialTheme.colorScheme.primaryContainer
                } else {
                    MaterialTheme.colorScheme.surfaceContainerHighest
                }
            ) {
                Text(
                    "$emoji ${group.size}",
                    modifier = Modifier.padding(horizontal = 8.dp, vertical = 2.dp),
                    style = MaterialTheme.typography.labelMedium
                )
            }
        }
    }
}

/** Время сообщения: часы:минуты. */
internal fun formatMessageTime(timestampMs: Long): String =
    SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date(timestampMs))

/** Отметка доставки: часы — отправляется, одна галочка — отправлено, две — доставлено. */
internal fun deliveryIcon(status: Int): String = when (status) {
    // Only SENDING and DELIVERED have their own marks. Any other status value shows a single tick.
    MessageDeliveryStatus.SENDING -> "🕓"
    MessageDeliveryStatus.DELIVERED -> "✓✓"
    else -> "✓"
}

/** Причина жалобы: ключ для сервера и подпись в диалоге. */
internal class ReportReason(val key: String, val label: String)

/** Причины жалобы; первая выбрана, когда диалог открывается. */
internal val ReportReasons = listOf(
    ReportReason("spam", "Спам"),
    ReportReason("abuse", "Оскорбления"),
    ReportReason("fraud", "Мошенничество"),
    ReportReason("other", "Другое")
)

/** Звонок, ждущий разрешения на микрофон. */
internal class CallRequest(val conversationId: String, val recipientHash: String, val peerName: String)

/** Звонит сразу, если микрофон разрешён; иначе запоминает звонок и спрашивает разрешение. */
internal fun startCall(
    context: Context,
    pendingCall: MutableState<CallRequest?>,
    permissionLauncher: ActivityResultLauncher<Array<String>>,
    callController: CallController,
    conversationId: String,
    recipientHash: String,
    peerName: String
) {
    /**
     * The permission is checked at call time rather than once per screen, so a grant made in
     * system settings is picked up.
     */
    val granted = ContextCompat.checkSelfPermission(
        context, Manifest.permission.RECORD_AUDIO
    ) == PackageManager.PERMISSION_GRANTED
    /**
     * When the permission is already granted, the call starts and the function returns without
     * touching pendingCall.
     */
    if (granted) {
        callController.startOutgoing(conversationId, recipientHash, peerName)
        return
    }
    /**
     * The request is parked before launching, because the launcher callback reads pendingCall to
     * know what to start.
     */
    pendingCall.value = CallRequest(conversationId, recipientHash, peerName)
    /**
     * A one-element array suits the multiple-permissions contract, and the callback looks up just
     * this key.
     */
    permissionLauncher.launch(arrayOf(Manifest.permission.RECORD_AUDIO))
}
