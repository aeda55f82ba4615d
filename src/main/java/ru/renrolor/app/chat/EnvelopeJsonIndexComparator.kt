/*
 * Orders stored encrypted messages by the message index the repository reads from each row's
 * envelope JSON; compareValues puts null indexes first.
 */
package ru.renrolor.app.chat

import ru.renrolor.app.data.local.EncryptedMessageEntity

internal class EnvelopeJsonIndexComparator(
    private val repository: ChatRepository,
) : Comparator<EncryptedMessageEntity> {
    override fun compare(a: EncryptedMessageEntity, b: EncryptedMessageEntity): Int =
        compareValues(
            repository.envelopeMessageIndexFromJson(a.envelopeJson),
            repository.envelopeMessageIndexFromJson(b.envelopeJson),
        )
}
