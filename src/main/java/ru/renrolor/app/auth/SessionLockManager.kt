/*
 * Reports the session as locked once more than timeoutMs has passed since the last markUnlocked
 * call.
 */
package ru.renrolor.app.auth

class SessionLockManager(
    private val timeoutMs: Long = 60_000L,
) {
    /**
     * Starts at zero, so with the system clock isLocked is true until markUnlocked is first
     * called.
     */
    private var unlockedAt: Long = 0L

    fun isLocked(nowMs: Long = System.currentTimeMillis()): Boolean {
        // The comparison is strict: at exactly timeoutMs after unlocking (60000 ms by default) the
        // session still counts as unlocked.
        return nowMs - unlockedAt > timeoutMs
    }

    fun markUnlocked(nowMs: Long = System.currentTimeMillis()) {
        unlockedAt = nowMs
    }
}
