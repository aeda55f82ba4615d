/*
 * A cold flow: collecting it collects the upstream message rows through MessagesFlowCollector, so
 * each upstream emission arrives already mapped to a ChatMessage list.
 */
package ru.renrolor.app.chat

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import ru.renrolor.app.data.local.EncryptedMessageEntity

internal class MessagesFlowMapping(
    private val upstream: Flow<List<EncryptedMessageEntity>>,
    private val repository: ChatRepository,
) : Flow<List<ChatMessage>> {
    override suspend fun collect(collector: FlowCollector<List<ChatMessage>>) {
        upstream.collect(MessagesFlowCollector(collector, repository))
    }
}
