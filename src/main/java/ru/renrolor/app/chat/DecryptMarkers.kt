/*
 * Shared placeholder texts for message previews whose decryption produced no readable text.
 */
package ru.renrolor.app.chat

/** Единые маркеры расшифровки. */
object DecryptMarkers {
    const val ENCRYPTED = "[Зашифрованное сообщение]"
    const val RETRY = "[decrypt_retry]"
    const val LEGACY_OPAQUE = "[Сообщение]"

    /**
     * True for any of the three markers or a blank preview; for example "   " counts.
     */
    fun needsRetry(preview: String): Boolean =
        preview == ENCRYPTED ||
            preview == RETRY ||
            preview == LEGACY_OPAQUE ||
            preview.isBlank()
}
