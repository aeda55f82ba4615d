/*
 * Maps each emitted list of stored message rows to ChatMessage objects through
 * repository.toChatMessage and forwards the mapped list downstream.
 */
package ru.renrolor.app.chat

import kotlinx.coroutines.flow.FlowCollector
import ru.renrolor.app.data.local.EncryptedMessageEntity

internal class MessagesFlowCollector(
    private val downstream: FlowCollector<List<ChatMessage>>,
    private val repository: ChatRepository,
) : FlowCollector<List<EncryptedMessageEntity>> {
    override suspend fun emit(value: List<EncryptedMessageEntity>) {
        downstream.emit(value.map(repository::toChatMessage))
    }
}
