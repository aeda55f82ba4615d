/*
 * Checks that SessionStore keeps the app PIN and the panic PIN apart, and that each can be
 * cleared. store() makes a new SessionStore on the application context each time, so reads through
 * store() see what another instance wrote. Biometric unlock is tied to the app PIN: clearing the
 * PIN turns it off.
 */
package ru.renrolor.app.core

import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SessionStoreTest {
    private fun store() = SessionStore(ApplicationProvider.getApplicationContext())

    @Test
    fun appPinIsSetVerifiedAndClearedWithBiometricUnlock() {
        val store = store()
        // With no PIN set, verification fails for any input.
        assertFalse(store.verifyAppPin("1234"))
        store.setAppPin("1234")
        store.setBiometricUnlockEnabled(true)
        assertTrue(store().hasAppPin())
        assertTrue(store().verifyAppPin("1234"))
        assertFalse(store.verifyAppPin("4321"))

        store.clearAppPin()
        assertFalse(store.hasAppPin())
        assertFalse(store.verifyAppPin("1234"))
        // clearAppPin also turns off biometric unlock, which was enabled above.
        assertFalse(store.biometricUnlockEnabled())
    }

    @Test
    fun panicPinIsSeparateFromAppPinAndCleared() {
        val store = store()
        store.setAppPin("1111")
        store.setPanicPin("9999")
        assertTrue(store().hasPanicPin())
        assertTrue(store().verifyPanicPin("9999"))
        assertFalse(store.verifyPanicPin("1111"))
        // Neither PIN verifies as the other.
        assertFalse(store.verifyAppPin("9999"))
        // The panic PIN can also be read back as it was set.
        assertEquals("9999", store.panicPinPlainOrNull())

        store.clearPanicPin()
        assertFalse(store.hasPanicPin())
        assertFalse(store.verifyPanicPin("9999"))
        assertNull(store.panicPinPlainOrNull())
        // Clearing the panic PIN leaves the app PIN in place.
        assertTrue(store.verifyAppPin("1111"))
    }
}
