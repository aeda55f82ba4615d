package ru.renrolor.app.chat

internal class SocketPayloadIngestor(
    private val repository: ChatRepository,
    private val raw: String,
) {
    suspend fun run() {
        // Failures while ingesting a socket payload are swallowed
        runCatching {
            repository.ingestSocketPayload(raw)
        }
    }
}
