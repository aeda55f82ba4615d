package ru.renrolor.app.chat

import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.renrolor.app.testing.SecondDevice
import ru.renrolor.app.testing.awaitTrue
import ru.renrolor.app.testing.register
import ru.renrolor.app.ui.UiGraph
import ru.renrolor.app.ui.screens.buildConversationId

/** Runs on either device: the texts of a chat once [text] is among them, as the chat screen shows them. */
fun awaitText(conversationId: String, recipientHash: String, text: String): String {
    val vm = UiGraph.chatViewModel(conversationId, recipientHash)
    vm.load()
    awaitTrue(message = "\"$text\" in $conversationId") { vm.uiState.value.messages.any { it.text == text } }
    return vm.uiState.value.messages.joinToString("\n") { "${it.isOutgoing} ${it.status} ${it.text}" }
}

@RunWith(RobolectricTestRunner::class)
class MessagingTest {
    companion object {
        val peer by lazy { SecondDevice() }

        @AfterClass @JvmStatic fun stop() = peer.close()
    }

    @Test
    fun messageFoundByPublicIdGoesEncryptedToThePeerAndTurnsDelivered() {
        val (bHash, bPublicId) = peer.call(::register, "Bob").split(" ")
        val (aHash, _) = register("Alice").split(" ")
        val list = UiGraph.chatListViewModel()
        list.onLookupPublicIdChange(bPublicId)
        list.lookupPeer()
        awaitTrue { list.uiState.value.user != null }
        assertEquals(bHash, list.uiState.value.user!!.userIdHash)
        val conversationId = buildConversationId(aHash, bHash)
        val chat = UiGraph.chatViewModel(conversationId, bHash)
        chat.load()
        chat.send("Привет, Боб")
        assertEquals("false 1 Привет, Боб", peer.call(::awaitText, conversationId, aHash, "Привет, Боб"))
        awaitTrue(message = "delivered mark") { chat.uiState.value.messages.singleOrNull()?.status == 2 }
    }
}
