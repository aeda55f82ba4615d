/*
 * Orders pending server messages by the message index the repository extracts from each envelope;
 * compareValues puts null indexes first.
 */
package ru.renrolor.app.chat

import ru.renrolor.app.network.PendingMessageDto

internal class PendingEnvelopeIndexComparator(
    private val repository: ChatRepository,
) : Comparator<PendingMessageDto> {
    override fun compare(a: PendingMessageDto, b: PendingMessageDto): Int =
        compareValues(
            repository.envelopeMessageIndex(a.envelope),
            repository.envelopeMessageIndex(b.envelope),
        )
}
