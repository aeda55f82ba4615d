/*
 * Builds a device identifier by joining several device signals with "|" and hashing the result
 * into 64 lowercase hex characters. A signal that cannot be read becomes an empty string instead
 * of an error. The hash is therefore always produced, but it changes if that signal becomes
 * readable later.
 */
package ru.renrolor.app.crypto

import android.content.Context
import android.media.MediaDrm
import android.os.Build
import android.provider.Settings
import java.security.MessageDigest
import java.util.UUID

/**
 * Идентификатор устройства, собранный из нескольких сигналов и захэшированный (SHA-256):
 *   - [Settings.Secure.ANDROID_ID].
 *   - Widevine DRM `deviceUniqueId`.
 *   - Сигнатура железа (brand/model/device/hardware/fingerprint).
 *   - applicationId.
 */
object DeviceFingerprint {

    fun sha256Hex(context: Context): String {
        // runCatching together with orEmpty turns both an exception and a null result into an
        // empty field.
        val androidId = runCatching {
            Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        }.getOrNull().orEmpty()

        val widevineId = widevineId()

        val hardware = listOf(
            Build.BRAND,
            Build.MODEL,
            Build.DEVICE,
            Build.HARDWARE,
            Build.FINGERPRINT,
        ).joinToString("|")

        val packageName = context.packageName

        // The order of the fields and the separator decide the final hash, so changing either one
        // changes the id on every device.
        val raw = listOf(androidId, widevineId, hardware, packageName).joinToString("|")
        return sha256(raw.ifBlank { "unknown-device" })
    }

    private fun widevineId(): String = runCatching {
        val mediaDrm = MediaDrm(WIDEVINE_UUID)
        try {
            mediaDrm.getPropertyByteArray(MediaDrm.PROPERTY_DEVICE_UNIQUE_ID)
                .joinToString(separator = "") { b -> "%02x".format(b) }
        } finally {
            // A failure to release is swallowed, so it neither replaces an error from reading the
            // property nor causes an id that was already read to be lost.
            runCatching { mediaDrm.release() }
        }
    }.getOrDefault("")

    private fun sha256(value: String): String {
        val digest = MessageDigest.getInstance("SHA-256")
        return digest.digest(value.toByteArray(Charsets.UTF_8))
            .joinToString(separator = "") { b -> "%02x".format(b) }
    }

    private val WIDEVINE_UUID = UUID(-0x121074568629b532L, -0x5c37d8232ae2de13L)
}
