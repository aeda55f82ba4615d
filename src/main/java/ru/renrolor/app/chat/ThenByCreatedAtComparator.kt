/*
 * Uses the first comparator and falls back only on a tie. Two pending messages it rates equal are
 * ordered by their parsed server createdAt, with a null timestamp first.
 */
package ru.renrolor.app.chat

import ru.renrolor.app.network.PendingMessageDto

internal class ThenByCreatedAtComparator(
    private val first: Comparator<PendingMessageDto>,
    private val repository: ChatRepository,
) : Comparator<PendingMessageDto> {
    override fun compare(a: PendingMessageDto, b: PendingMessageDto): Int {
        val cmp = first.compare(a, b)
        return if (cmp != 0) {
            cmp
        } else {
            compareValues(
                repository.parseServerTimestamp(a.createdAt),
                repository.parseServerTimestamp(b.createdAt),
            )
        }
    }
}
