/*
 * Persists session credentials, PIN hashes and app settings in one private SharedPreferences file.
 * Theme and screen-capture values are also mirrored into StateFlows, so observers see changes at
 * once. The flows are seeded from stored values at construction and updated by their setters and
 * by clear(); every other value is read straight from preferences on each call. Writes use
 * apply(), which saves to disk asynchronously, but later reads in the same process already see the
 * new value.
 */
package ru.renrolor.app.core

import android.content.Context
import android.content.SharedPreferences
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import java.security.MessageDigest

class SessionStore(context: Context) {
    private val prefs = context.getSharedPreferences("renrolor_session", Context.MODE_PRIVATE)

    /**
     * Falls back to THEME_SYSTEM both when the key is absent and when getString yields null.
     */
    private val _themeMode = MutableStateFlow(prefs.getString(KEY_THEME_MODE, THEME_SYSTEM) ?: THEME_SYSTEM)
    val themeModeFlow: StateFlow<String> = _themeMode.asStateFlow()

    private val _screenCaptureBlocked = MutableStateFlow(prefs.getBoolean(KEY_SCREEN_CAPTURE_BLOCKED, false))
    val screenCaptureBlockedFlow: StateFlow<Boolean> = _screenCaptureBlocked.asStateFlow()

    /**
     * One editor writes all three keys, so they are saved together and replace any previous
     * values.
     */
    fun saveSession(accessToken: String, userIdHash: String, publicId: String) {
        prefs.edit()
            .putString(KEY_ACCESS_TOKEN, accessToken)
            .putString(KEY_USER_ID_HASH, userIdHash)
            .putString(KEY_PUBLIC_ID, publicId)
            .apply()
    }

    fun accessToken(): String? = prefs.getString(KEY_ACCESS_TOKEN, null)

    fun userIdHash(): String? = prefs.getString(KEY_USER_ID_HASH, null)

    fun publicId(): String? = prefs.getString(KEY_PUBLIC_ID, null)

    fun setPublicId(publicId: String) {
        prefs.edit().putString(KEY_PUBLIC_ID, publicId).apply()
    }

    /**
     * Only the SHA-256 hex of the PIN is stored; verifyAppPin hashes its input the same way and
     * compares the strings.
     */
    fun setAppPin(pin: String) {
        prefs.edit().putString(KEY_APP_PIN_HASH, sha256(pin)).apply()
    }

    fun hasAppPin(): Boolean = prefs.getString(KEY_APP_PIN_HASH, null) != null

    /**
     * With no stored hash, for example after clearAppPin, this returns false for any input.
     */
    fun verifyAppPin(pin: String): Boolean {
        val expected = prefs.getString(KEY_APP_PIN_HASH, null) ?: return false
        return expected == sha256(pin)
    }

    fun setBiometricUnlockEnabled(enabled: Boolean) {
        prefs.edit().putBoolean(KEY_BIOMETRIC_UNLOCK_ENABLED, enabled).apply()
    }

    fun biometricUnlockEnabled(): Boolean = prefs.getBoolean(KEY_BIOMETRIC_UNLOCK_ENABLED, false)

    /**
     * Biometric unlock is switched off in the same commit, so it never stays enabled after the PIN
     * is removed.
     */
    fun clearAppPin() {
        prefs.edit()
            .remove(KEY_APP_PIN_HASH)
            .putBoolean(KEY_BIOMETRIC_UNLOCK_ENABLED, false)
            .apply()
    }

    /**
     * Stores the hash, which verifyPanicPin checks, and the PIN itself, which panicPinPlainOrNull
     * returns; clearPanicPin removes both.
     */
    fun setPanicPin(pin: String) {
        prefs.edit().putString(KEY_PANIC_PIN_HASH, sha256(pin)).putString(KEY_PANIC_PIN_PLAIN, pin).apply()
    }

    fun hasPanicPin(): Boolean = prefs.getString(KEY_PANIC_PIN_HASH, null) != null

    fun verifyPanicPin(pin: String): Boolean {
        val expected = prefs.getString(KEY_PANIC_PIN_HASH, null) ?: return false
        return expected == sha256(pin)
    }

    fun panicPinPlainOrNull(): String? = prefs.getString(KEY_PANIC_PIN_PLAIN, null)

    fun clearPanicPin() {
        prefs.edit().remove(KEY_PANIC_PIN_HASH).remove(KEY_PANIC_PIN_PLAIN).apply()
    }

    fun clearAccessToken() {
        prefs.edit().remove(KEY_ACCESS_TOKEN).apply()
    }

    /**
     * Erases every key in this file, including tokens and PINs. It then resets both flows to the
     * defaults the constructor would read from an empty file, so observers do not keep the old
     * values.
     */
    fun clear() {
        prefs.edit().clear().apply()
        _themeMode.value = THEME_SYSTEM
        _screenCaptureBlocked.value = false
    }

    fun themeMode(): String = _themeMode.value

    /**
     * Saves first, then publishes to the flow. The value is stored as given and is not checked
     * against the THEME_ constants.
     */
    fun setThemeMode(mode: String) {
        prefs.edit().putString(KEY_THEME_MODE, mode).apply()
        _themeMode.value = mode
    }

    fun screenCaptureBlocked(): Boolean = _screenCaptureBlocked.value

    fun setScreenCaptureBlocked(enabled: Boolean) {
        prefs.edit().putBoolean(KEY_SCREEN_CAPTURE_BLOCKED, enabled).apply()
        _screenCaptureBlocked.value = enabled
    }

    /**
     * versionCode обновления, от которого пользователь отказался («пропустить эту версию»).
     * 0 — ничего не пропущено.
     */
    fun skippedUpdateVersionCode(): Int = prefs.getInt(KEY_SKIPPED_UPDATE_VERSION_CODE, 0)

    fun setSkippedUpdateVersionCode(versionCode: Int) {
        // Negative codes are stored as 0, which the getter reads as nothing skipped; for example,
        // -5 is saved as 0.
        prefs.edit().putInt(KEY_SKIPPED_UPDATE_VERSION_CODE, versionCode.coerceAtLeast(0)).apply()
    }

    /**
     * Kotlin's toByteArray defaults to UTF-8, and each byte becomes two lowercase hex digits, so
     * the result is always 64 characters.
     */
    private fun sha256(value: String): String {
        val digest = MessageDigest.getInstance("SHA-256")
        return digest.digest(value.toByteArray()).joinToString(separator = "") { b -> "%02x".format(b) }
    }

    /**
     * Callers pass the THEME_ values to setThemeMode. Renaming a KEY_ string leaves the data saved
     * under the old name unread.
     */
    companion object {
        const val THEME_SYSTEM = "system"
        const val THEME_LIGHT = "light"
        const val THEME_DARK = "dark"

        private const val KEY_ACCESS_TOKEN = "access_token"
        private const val KEY_USER_ID_HASH = "user_id_hash"
        private const val KEY_PUBLIC_ID = "public_id"
        private const val KEY_APP_PIN_HASH = "app_pin_hash"
        private const val KEY_BIOMETRIC_UNLOCK_ENABLED = "biometric_unlock_enabled"
        private const val KEY_THEME_MODE = "theme_mode"
        private const val KEY_SCREEN_CAPTURE_BLOCKED = "screen_capture_blocked"
        private const val KEY_PANIC_PIN_HASH = "panic_pin_hash"
        private const val KEY_PANIC_PIN_PLAIN = "panic_pin_plain"
        private const val KEY_SKIPPED_UPDATE_VERSION_CODE = "skipped_update_version_code"
    }
}
