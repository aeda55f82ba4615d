package ru.renrolor.app.chat

import java.security.SecureRandom
import java.util.Base64
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.renrolor.app.core.AppContainer
import ru.renrolor.app.network.ApiFactory
import ru.renrolor.app.network.SendMessageRequest
import ru.renrolor.app.testing.SecondDevice
import ru.renrolor.app.testing.awaitTrue
import ru.renrolor.app.testing.register
import ru.renrolor.app.ui.UiGraph
import ru.renrolor.app.ui.screens.buildConversationId

/** The container UiGraph holds on this device. */
val deviceContainer: AppContainer get() = UiGraph::class.java.getDeclaredField("container").apply { isAccessible = true }.get(UiGraph) as AppContainer

/**
 * Runs on either device: the chat as its screen shows it, a line a message ("outgoing status text",
 * then "> quote" and the reactions when there are any), once a line holds [text].
 */
fun awaitText(conversationId: String, recipientHash: String, text: String): String {
    val vm = UiGraph.chatViewModel(conversationId, recipientHash)
    vm.load()
    fun lines() = vm.uiState.value.messages.map { m ->
        "${m.isOutgoing} ${m.status} ${m.text}" + (m.replyToPreview?.let { " > $it" } ?: "") + m.reactions.joinToString("") { " " + it.emoji }
    }
    awaitTrue(message = "\"$text\" in $conversationId") { lines().any { text in it } }
    return lines().joinToString("\n")
}

/** Runs on either device: the ids in its chat list, saved messages left out. */
fun chatIds(): String = runBlocking { deviceContainer.chatRepository.listChats().filterNot { it.isSavedMessages }.joinToString(" ") { it.conversationId } }

fun stopRealtime(): String = "ok".also { deviceContainer.chatRepository.stopRealtime() }

fun awaitChatGone(conversationId: String): String = "ok".also { awaitTrue(message = "$conversationId gone") { conversationId !in chatIds() } }

/** Alice's side of a chat with Bob: his ids, the chat list she found him with, the open chat. */
class OpenChat(val id: String, val aHash: String, val bHash: String, val bPublicId: String, val list: ChatListViewModel, val vm: ChatViewModel)

/**
 * Bob registers on [peer], Alice here finds him by Public ID in the chat list, opens the chat and
 * sends "Привет, Боб", which Bob receives and Alice sees delivered.
 */
fun openChatWithBob(peer: SecondDevice): OpenChat {
    val (bHash, bPublicId) = peer.call(::register, "Bob").split(" ")
    val (aHash, _) = register("Alice").split(" ")
    val list = UiGraph.chatListViewModel()
    list.onLookupPublicIdChange(bPublicId)
    list.lookupPeer()
    awaitTrue(message = "lookup") { list.uiState.value.user != null }
    assertEquals(bHash, list.uiState.value.user!!.userIdHash)
    val id = buildConversationId(aHash, bHash)
    val chat = OpenChat(id, aHash, bHash, bPublicId, list, UiGraph.chatViewModel(id, bHash))
    chat.vm.load()
    chat.vm.send("Привет, Боб")
    awaitTrue(message = "delivered mark") { chat.vm.uiState.value.messages.singleOrNull()?.status == 2 }
    return chat
}

@RunWith(RobolectricTestRunner::class)
class MessagingTest {
    companion object {
        val peer by lazy { SecondDevice() }

        @AfterClass @JvmStatic fun stop() = peer.close()
    }

    @Test
    fun messageFoundByPublicIdGoesEncryptedToThePeerAndTurnsDelivered() {
        val chat = openChatWithBob(peer)
        // The socket brought it: rows fetched by the sync are stored as 2
        assertEquals("false 1 Привет, Боб", peer.call(::awaitText, chat.id, chat.aHash, "Привет, Боб"))
        // With Bob's realtime stopped the message waits on the server until his sync fetches it
        peer.call(::stopRealtime)
        chat.vm.send("Ты здесь?")
        awaitTrue(message = "sent") { chat.vm.uiState.value.messages.map { it.status } == listOf(2, 1) }
        assertEquals("false 1 Привет, Боб\nfalse 2 Ты здесь?", peer.call(::awaitText, chat.id, chat.aHash, "Ты здесь?"))
        awaitTrue(message = "delivered mark") { chat.vm.uiState.value.messages.map { it.status } == listOf(2, 2) }

        // A first message of a new session that arrives damaged leaves Bob's working session as it was
        fun noise(size: Int) = Base64.getEncoder().encodeToString(ByteArray(size).also { SecureRandom().nextBytes(it) })
        val damaged = mapOf(
            "protocolVersion" to "v1alpha1", "algorithm" to "aes-256-gcm", "messageIndex" to 0, "nonce" to noise(12),
            "ciphertext" to noise(32), "sessionInit" to mapOf("ephemeralPublicKey" to noise(32)),
        )
        val bearer = "Bearer ${UiGraph.sessionStore().accessToken()}"
        runBlocking { ApiFactory.messageApi.sendMessage(bearer, SendMessageRequest(chat.bHash, chat.id, damaged)) }
        peer.call(::awaitText, chat.id, chat.aHash, "[Зашифрованное сообщение]")
        chat.vm.send("Прочтёшь?")
        peer.call(::awaitText, chat.id, chat.aHash, "Прочтёшь?")
    }

    @Test
    fun replyCarriesTheQuoteAndAReactionShowsOnThePeer() {
        val chat = openChatWithBob(peer)
        val first = chat.vm.uiState.value.messages.single()
        chat.vm.setReplyTo(first)
        chat.vm.send("Это ответ")
        assertTrue(peer.call(::awaitText, chat.id, chat.aHash, "Это ответ").endsWith(" Это ответ > Привет, Боб"))
        chat.vm.setReaction(first, "🔥")
        peer.call(::awaitText, chat.id, chat.aHash, "Привет, Боб 🔥")
        awaitTrue(message = "own reaction") { chat.vm.uiState.value.messages.first().reactions.map { it.emoji } == listOf("🔥") }
    }

    @Test
    fun deleteForMeLeavesThePeersCopyAndForBothRemovesIt() {
        val chat = openChatWithBob(peer)
        chat.list.load()
        awaitTrue(message = "chat listed") { chat.list.uiState.value.chats.any { it.conversationId == chat.id } }
        chat.list.deleteChat(chat.id, chat.bHash, "me")
        awaitTrue(message = "chat deleted here") { chat.list.uiState.value.chats.none { it.conversationId == chat.id } }
        // A new session starts after the local delete; Bob still holds the first message
        chat.vm.send("Снова привет")
        val lines = peer.call(::awaitText, chat.id, chat.aHash, "Снова привет")
        assertTrue(lines, "Привет, Боб\n" in lines)
        awaitTrue(message = "chat listed again") { chat.list.uiState.value.chats.any { it.conversationId == chat.id } }
        chat.list.deleteChat(chat.id, chat.bHash, "both")
        awaitTrue(message = "chat deleted here") { chat.list.uiState.value.chats.none { it.conversationId == chat.id } }
        peer.call(::awaitChatGone, chat.id)
    }
}
