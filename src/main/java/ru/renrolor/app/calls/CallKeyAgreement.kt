package ru.renrolor.app.calls

import android.util.Base64
import java.security.SecureRandom
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import org.bouncycastle.crypto.agreement.X25519Agreement
import org.bouncycastle.crypto.generators.X25519KeyPairGenerator
import org.bouncycastle.crypto.params.X25519KeyGenerationParameters
import org.bouncycastle.crypto.params.X25519PrivateKeyParameters
import org.bouncycastle.crypto.params.X25519PublicKeyParameters

/**
 * X25519 agreement of the two call parties; the keys travel with the invite and the accept. Both
 * sides turn the shared secret into the same safety emojis, which the users compare aloud.
 */
object CallKeyAgreement {

    class KeyPair(val privateKey: ByteArray, val publicKey: ByteArray) {
        fun publicKeyBase64(): String = Base64.encodeToString(publicKey, Base64.NO_WRAP)
    }

    /** 64 emojis, so each one is taken from 6 bits of the digest. */
    private val EMOJIS = listOf(
        "🐶", "🐱", "🦊", "🐻", "🐼", "🐨", "🐯", "🦁", "🐮", "🐷", "🐸", "🐵", "🐔", "🐧", "🦉", "🐢",
        "🐙", "🦀", "🐬", "🐳", "🦋", "🐝", "🐞", "🌵", "🌲", "🌻", "🍄", "🌙", "⭐", "🔥", "🌈", "❄️",
        "🍎", "🍋", "🍌", "🍉", "🍇", "🍓", "🍒", "🥕", "🌽", "🍞", "🧀", "🍕", "🍩", "🎂", "☕", "🍯",
        "⚽", "🏀", "🎲", "🎸", "🎺", "🚲", "🚗", "🚀", "⛵", "🏠", "⏰", "🔑", "💡", "📚", "🎁", "⚓",
    )
    private const val EMOJI_COUNT = 4

    fun generateKeyPair(): KeyPair {
        val generator = X25519KeyPairGenerator()
        generator.init(X25519KeyGenerationParameters(SecureRandom()))
        val pair = generator.generateKeyPair()
        return KeyPair(
            privateKey = (pair.private as X25519PrivateKeyParameters).encoded,
            publicKey = (pair.public as X25519PublicKeyParameters).encoded,
        )
    }

    fun decodePublicKey(base64: String): ByteArray = Base64.decode(base64, Base64.NO_WRAP)

    fun deriveSharedSecret(privateKey: ByteArray, peerPublicKey: ByteArray): ByteArray {
        val agreement = X25519Agreement()
        agreement.init(X25519PrivateKeyParameters(privateKey))
        val shared = ByteArray(agreement.agreementSize)
        agreement.calculateAgreement(X25519PublicKeyParameters(peerPublicKey), shared, 0)
        return shared
    }

    /** HMAC-SHA256 of the call id under the shared secret, its first bytes mapped onto [EMOJIS]. */
    fun safetyEmojis(sharedSecret: ByteArray, callId: String): List<String> {
        val mac = Mac.getInstance("HmacSHA256")
        mac.init(SecretKeySpec(sharedSecret, "HmacSHA256"))
        val digest = mac.doFinal(callId.toByteArray(Charsets.UTF_8))
        return (0 until EMOJI_COUNT).map { EMOJIS[digest[it].toInt() and 0x3F] }
    }
}
