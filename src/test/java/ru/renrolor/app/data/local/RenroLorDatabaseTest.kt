/*
 * Checks the DAO of RenroLorDatabase: a message row's round trip and field updates, then deletes
 * scoped to a single conversation. The message helper fills every column with fixed values, so
 * plain data-class equality can check a whole row. The database is built when the test instance is
 * made and closed after each test.
 */
package ru.renrolor.app.data.local

import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RenroLorDatabaseTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own database.
     */
    private val db = RenroLorDatabase.create(ApplicationProvider.getApplicationContext())
    private val dao = db.encryptedDao()

    @After
    fun close() = db.close()

    /**
     * Only the id, the conversation and the server id vary; every other column is fixed so whole
     * rows can be compared.
     */
    private fun message(id: String, conversationId: String, serverId: String?) = EncryptedMessageEntity(
        id = id, conversationId = conversationId, senderUserIdHash = "peer", senderDisplayName = "Ann",
        serverMessageId = serverId, envelopeJson = "{\"ct\":\"x\"}", messagePreview = "hi", isOutgoing = true,
        messageStatus = 0, createdAtEpochMs = 1_700_000_000_123, senderScreenCaptureBlocked = true, isRead = false,
        replyToMessageId = "m0", replyToPreview = "earlier", replyToIsOutgoing = true,
    )

    @Test
    fun messageRowIsSavedReadBackAndUpdated() = runBlocking {
        val saved = message("m1", "c1", serverId = null)
        dao.saveMessage(saved)
        // The row read back equals the saved one in every field.
        assertEquals(saved, dao.messageById("m1"))

        dao.setServerMessageId("m1", "s1")
        // Status can be set by local id, and after setServerMessageId the same row is found by its
        // server id.
        dao.updateMessageStatusByLocalId("m1", 1)
        assertEquals(1, dao.messageByServerId("s1")?.messageStatus)
        dao.updateMessageStatusByServerId("s1", 2)
        dao.updateMessageReactions("s1", "[\"👍\"]")
        // After these updates only the server id, the status and reactionsJson differ from the
        // saved row.
        assertEquals(
            saved.copy(serverMessageId = "s1", messageStatus = 2, reactionsJson = "[\"👍\"]"),
            dao.messageByServerId("s1"),
        )
        // An unknown server id gives null.
        assertNull(dao.messageByServerId("s2"))
    }

    @Test
    fun deletingAConversationRemovesItsRowsSessionAndPrefsOnly() = runBlocking {
        // Two conversations, each with a message, a session and prefs, so the checks can show that
        // c2 survives.
        for (c in listOf("c1", "c2")) {
            dao.saveMessage(message("m-$c", c, serverId = "s-$c"))
            dao.saveSession(SessionKeyEntity(c, "chain-$c", 5))
            dao.upsertConversationPrefs(ConversationPrefsEntity(c, mutedUntilEpochMs = 9))
        }
        dao.deleteConversationMessages("c1")
        dao.deleteSessionByConversation("c1")
        dao.deleteConversationPrefs("c1")

        assertEquals(emptyList<EncryptedMessageEntity>(), dao.messagesByConversation("c1"))
        assertNull(dao.sessionByConversation("c1"))
        assertNull(dao.conversationPrefs("c1"))
        // c2's message, session and prefs are all untouched.
        assertEquals(listOf("m-c2"), dao.messagesByConversation("c2").map { it.id })
        assertEquals("chain-c2", dao.sessionByConversation("c2")?.encryptedChainState)
        assertNotNull(dao.conversationPrefs("c2"))
    }
}
