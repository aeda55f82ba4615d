/*
 * Stores and reads a chat app's local data in four SQLite tables through Room: chat_messages,
 * session_keys, peer_privacy and conversation_prefs. The constructor builds one insertion adapter
 * per table and one reusable shared statement per fixed UPDATE or DELETE. Each suspend write binds
 * its arguments and runs inside a write transaction through CoroutinesRoom.execute, and every
 * shared statement is released after use. One-shot reads bind a RoomSQLiteQuery, map cursor rows
 * to entity objects, and release both cursor and query afterwards. Flow reads run again each time
 * Room reports a change to their named table and release their query only in finalize.
 */
package ru.renrolor.app.data.local;

import androidx.sqlite.db.SupportSQLiteStatement;

import kotlinx.coroutines.flow.Flow;

import androidx.room.util.CursorUtil;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.util.DBUtil;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import kotlin.Unit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.coroutines.Continuation;

@SuppressWarnings({"unchecked", "deprecation"})
public final class EncryptedDao_Impl implements EncryptedDao {
  // The single database every adapter, shared statement, transaction and query in this class runs
  // against; each adapter and statement is built from this same instance in the constructor.
  private final RoomDatabase __db;

  // Writes whole EncryptedMessageEntity rows; saveMessage is its only user here, so any insert of
  // a message goes through the column order fixed in its createQuery.
  private final EntityInsertionAdapter __insertionAdapterOfEncryptedMessageEntity;

  // Writes SessionKeyEntity rows; used only by saveSession, and like the other adapters it
  // replaces a conflicting row instead of failing.
  private final EntityInsertionAdapter __insertionAdapterOfSessionKeyEntity;

  // Writes PeerPrivacyEntity rows for upsertPeerPrivacy; the replace-on-conflict insert is what
  // makes that method an upsert.
  private final EntityInsertionAdapter __insertionAdapterOfPeerPrivacyEntity;

  // Writes ConversationPrefsEntity rows for upsertConversationPrefs, again replacing any row that
  // conflicts.
  private final EntityInsertionAdapter __insertionAdapterOfConversationPrefsEntity;

  // One reusable compiled statement per fixed UPDATE or DELETE follows; each must be acquired
  // before binding and released in a finally block, or the next caller gets a fresh statement
  // instead of the cached one.
  private final SharedSQLiteStatement __preparedStmtOfMarkConversationRead;

  private final SharedSQLiteStatement __preparedStmtOfClearMessages;

  private final SharedSQLiteStatement __preparedStmtOfDeleteConversationMessages;

  private final SharedSQLiteStatement __preparedStmtOfDeleteSessionByConversation;

  private final SharedSQLiteStatement __preparedStmtOfDeleteConversationPrefs;

  private final SharedSQLiteStatement __preparedStmtOfClearLegacyChatsWithoutPairId;

  private final SharedSQLiteStatement __preparedStmtOfMoveConversation;

  private final SharedSQLiteStatement __preparedStmtOfMoveSession;

  private final SharedSQLiteStatement __preparedStmtOfSetServerMessageId;

  private final SharedSQLiteStatement __preparedStmtOfUpdateMessageStatusByLocalId;

  private final SharedSQLiteStatement __preparedStmtOfUpdateMessageStatusByServerId;

  private final SharedSQLiteStatement __preparedStmtOfUpdateMessagePreview;

  private final SharedSQLiteStatement __preparedStmtOfUpdateMessageReactions;

  private final SharedSQLiteStatement __preparedStmtOfClearSessions;

  private final SharedSQLiteStatement __preparedStmtOfClearPeerPrivacy;

  private final SharedSQLiteStatement __preparedStmtOfClearConversationPrefs;

  // Only stores the SQL text and binding logic for each adapter and statement; Room compiles a
  // statement from createQuery when it is first acquired, so nothing here touches the database
  // file yet.
  public EncryptedDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfEncryptedMessageEntity = new EntityInsertionAdapter(__db) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE deletes any existing row that conflicts on a key or unique column and
        // inserts the new one, so saving a message whose key is already stored overwrites every
        // column, including isRead, messageStatus and reactionsJson, with the entity's values. The
        // sixteen placeholders are filled in the listed column order by indices 1 to 16 below.
        return "INSERT OR REPLACE INTO `chat_messages` (`id`,`conversationId`,`senderUserIdHash`,`senderDisplayName`,`serverMessageId`,`envelopeJson`,`messagePreview`,`isOutgoing`,`messageStatus`,`createdAtEpochMs`,`senderScreenCaptureBlocked`,`isRead`,`replyToMessageId`,`replyToPreview`,`replyToIsOutgoing`,`reactionsJson`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement, final Object entity) {
        // Room's adapter calls this untyped overload; the cast means passing anything other than
        // an EncryptedMessageEntity fails with a ClassCastException before any column is bound.
        bind(statement, (EncryptedMessageEntity) entity);
      }

      public void bind(final SupportSQLiteStatement statement,
          final EncryptedMessageEntity entity) {
        // id, conversationId and senderUserIdHash go through bindString with no null check, so the
        // entity must hand over non-null strings for them.
        statement.bindString(1, entity.getId());
        statement.bindString(2, entity.getConversationId());
        statement.bindString(3, entity.getSenderUserIdHash());
        // senderDisplayName and serverMessageId may be absent, so a null getter becomes an SQL
        // NULL rather than a string; the read methods below turn NULL back into null.
        if (entity.getSenderDisplayName() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getSenderDisplayName());
        }
        if (entity.getServerMessageId() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getServerMessageId());
        }
        // envelopeJson and messagePreview are bound unconditionally, the same non-null requirement
        // as the identifier columns.
        statement.bindString(6, entity.getEnvelopeJson());
        statement.bindString(7, entity.getMessagePreview());
        // Booleans are stored as integers 1 or 0; the readers treat any non-zero value as true, so
        // a stored 2 would also read back as true.
        final int _tmp = entity.isOutgoing() ? 1 : 0;
        statement.bindLong(8, _tmp);
        // The status is stored as the raw int the caller supplies; this class neither checks nor
        // maps its range.
        statement.bindLong(9, entity.getMessageStatus());
        // Creation time is a long in milliseconds; every ordered query in this class sorts on this
        // column, so its value sets where the message appears in lists and summaries.
        statement.bindLong(10, entity.getCreatedAtEpochMs());
        final int _tmp_1 = entity.getSenderScreenCaptureBlocked() ? 1 : 0;
        statement.bindLong(11, _tmp_1);
        final int _tmp_2 = entity.isRead() ? 1 : 0;
        statement.bindLong(12, _tmp_2);
        // Reply fields are optional: a message that is not a reply binds NULL for the replied-to
        // id and preview, while replyToIsOutgoing is still stored as 0 or 1.
        if (entity.getReplyToMessageId() == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, entity.getReplyToMessageId());
        }
        if (entity.getReplyToPreview() == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, entity.getReplyToPreview());
        }
        final int _tmp_3 = entity.getReplyToIsOutgoing() ? 1 : 0;
        statement.bindLong(15, _tmp_3);
        // reactionsJson is bound as a string with no null check; updateMessageReactions later
        // overwrites only this column.
        statement.bindString(16, entity.getReactionsJson());
      }
    };
    this.__insertionAdapterOfSessionKeyEntity = new EntityInsertionAdapter(__db) {
      @Override
      public String createQuery() {
        // Three columns, bound as conversationId, encrypted chain state and update time; a
        // conflicting row is replaced as a whole.
        return "INSERT OR REPLACE INTO `session_keys` (`conversationId`,`encryptedChainState`,`updatedAtEpochMs`) VALUES (?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement, final Object entity) {
        bind(statement, (SessionKeyEntity) entity);
      }

      public void bind(final SupportSQLiteStatement statement, final SessionKeyEntity entity) {
        // All three session columns are bound without null checks, so a SessionKeyEntity must
        // carry a conversation id and chain state.
        statement.bindString(1, entity.getConversationId());
        statement.bindString(2, entity.getEncryptedChainState());
        statement.bindLong(3, entity.getUpdatedAtEpochMs());
      }
    };
    this.__insertionAdapterOfPeerPrivacyEntity = new EntityInsertionAdapter(__db) {
      @Override
      public String createQuery() {
        // Peer privacy rows hold a user hash, a screen-capture flag and an update time; the
        // replace-on-conflict insert lets the same call create or update a peer's entry.
        return "INSERT OR REPLACE INTO `peer_privacy` (`userIdHash`,`screenCaptureBlocked`,`updatedAtEpochMs`) VALUES (?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement, final Object entity) {
        bind(statement, (PeerPrivacyEntity) entity);
      }

      public void bind(final SupportSQLiteStatement statement,
          final PeerPrivacyEntity entity) {
        statement.bindString(1, entity.getUserIdHash());
        // The flag is stored as 1 or 0, which matters because anyPeerBlocksScreenCapture and its
        // Flow form test screenCaptureBlocked = 1 exactly.
        final int _tmp = entity.getScreenCaptureBlocked() ? 1 : 0;
        statement.bindLong(2, _tmp);
        statement.bindLong(3, entity.getUpdatedAtEpochMs());
      }
    };
    this.__insertionAdapterOfConversationPrefsEntity = new EntityInsertionAdapter(__db) {
      @Override
      public String createQuery() {
        // Five columns per conversation; maskPinHash is the only one allowed to be NULL in the
        // binding below.
        return "INSERT OR REPLACE INTO `conversation_prefs` (`conversationId`,`mutedUntilEpochMs`,`maskEnabled`,`maskPinHash`,`updatedAtEpochMs`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement, final Object entity) {
        bind(statement, (ConversationPrefsEntity) entity);
      }

      public void bind(final SupportSQLiteStatement statement,
          final ConversationPrefsEntity entity) {
        statement.bindString(1, entity.getConversationId());
        // The mute deadline is stored as a plain long; whatever value the caller uses for "not
        // muted" is kept unchanged.
        statement.bindLong(2, entity.getMutedUntilEpochMs());
        final int _tmp = entity.getMaskEnabled() ? 1 : 0;
        statement.bindLong(3, _tmp);
        // A null pin hash is stored as SQL NULL, and both preference readers map NULL back to null
        // rather than to an empty string.
        if (entity.getMaskPinHash() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getMaskPinHash());
        }
        statement.bindLong(5, entity.getUpdatedAtEpochMs());
      }
    };
    this.__preparedStmtOfMarkConversationRead = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Only incoming unread rows of one conversation are touched, so outgoing messages keep
        // whatever isRead value they were saved with, and a second call on the same conversation
        // changes zero rows.
        final String _query = "UPDATE chat_messages SET isRead = 1 WHERE conversationId = ? AND isOutgoing = 0 AND isRead = 0";
        return _query;
      }
    };
    this.__preparedStmtOfClearMessages = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // No WHERE clause: every message in every conversation is removed, while session keys,
        // peer privacy and preferences stay.
        final String _query = "DELETE FROM chat_messages";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteConversationMessages = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Deletes all messages of one conversation; an id that matches no row changes nothing and
        // raises no error.
        final String _query = "DELETE FROM chat_messages WHERE conversationId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteSessionByConversation = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes the stored session for one conversation without touching its messages or
        // preferences.
        final String _query = "DELETE FROM session_keys WHERE conversationId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteConversationPrefs = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes only the preference row of one conversation; conversationPrefs then returns null
        // for that id.
        final String _query = "DELETE FROM conversation_prefs WHERE conversationId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfClearLegacyChatsWithoutPairId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // instr returns the 1-based position of ':' or 0 when absent, so this deletes every
        // message whose conversationId contains no colon. For example "abc" is deleted while "a:b"
        // and ":x" are kept; a NULL conversationId gives NULL from instr and is kept.
        final String _query = "DELETE FROM chat_messages WHERE instr(conversationId, ':') = 0";
        return _query;
      }
    };
    this.__preparedStmtOfMoveConversation = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Rewrites the conversation id on every matching message; the first placeholder is the new
        // id and the second the old one, which is why moveConversation binds them in reverse of
        // its parameter order.
        final String _query = "UPDATE chat_messages SET conversationId = ? WHERE conversationId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfMoveSession = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Same rename for session_keys; messages and sessions are moved by separate statements and
        // separate calls.
        final String _query = "UPDATE session_keys SET conversationId = ? WHERE conversationId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfSetServerMessageId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Attaches the server-side id to a message found by its local id; latestPendingOutgoing
        // stops returning a message once this gives it a non-empty value.
        final String _query = "UPDATE chat_messages SET serverMessageId = ? WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateMessageStatusByLocalId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Status change addressed by local id; updates zero rows when no message has that id.
        final String _query = "UPDATE chat_messages SET messageStatus = ? WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateMessageStatusByServerId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Status change addressed by server id; every row carrying that server id is updated, and
        // rows whose serverMessageId is still NULL can never match.
        final String _query = "UPDATE chat_messages SET messageStatus = ? WHERE serverMessageId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateMessagePreview = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE chat_messages SET messagePreview = ? WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateMessageReactions = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The one id argument is compared against both the local id and the server id, so a caller
        // may pass either; any row matching either column gets the new reactions.
        final String _query = "UPDATE chat_messages SET reactionsJson = ? WHERE id = ? OR serverMessageId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfClearSessions = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Deletes every session row for all conversations.
        final String _query = "DELETE FROM session_keys";
        return _query;
      }
    };
    this.__preparedStmtOfClearPeerPrivacy = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Deletes every peer privacy row; afterwards the screen-capture checks report false and
        // peerScreenCaptureBlocked returns null.
        final String _query = "DELETE FROM peer_privacy";
        return _query;
      }
    };
    this.__preparedStmtOfClearConversationPrefs = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Deletes every preference row; conversationPrefsFlow then emits an empty list.
        final String _query = "DELETE FROM conversation_prefs";
        return _query;
      }
    };
  }

  // Inserts or replaces one message. CoroutinesRoom.execute with true runs the block on Room's
  // transaction dispatcher, and the explicit begin, mark-successful and end calls commit the
  // insert only when it completes without throwing.
  @Override
  public Object saveMessage(final EncryptedMessageEntity message,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, (Callable<Unit>) () -> {
      __db.beginTransaction();
      try {
        __insertionAdapterOfEncryptedMessageEntity.insert(message);
        // Marking success before the finally block is what lets endTransaction commit; if insert
        // throws, this line is skipped and endTransaction rolls back.
        __db.setTransactionSuccessful();
        return Unit.INSTANCE;
      } finally {
        __db.endTransaction();
      }
    }, $completion);
  }

  @Override
  public Object saveSession(final SessionKeyEntity session,
      final Continuation<? super Unit> $completion) {
    // Same transaction pattern as saveMessage, for the session table; a session already stored
    // under the same key is replaced by the new chain state.
    return CoroutinesRoom.execute(__db, true, (Callable<Unit>) () -> {
      __db.beginTransaction();
      try {
        __insertionAdapterOfSessionKeyEntity.insert(session);
        __db.setTransactionSuccessful();
        return Unit.INSTANCE;
      } finally {
        __db.endTransaction();
      }
    }, $completion);
  }

  @Override
  public Object markConversationRead(final String conversationId,
      final Continuation<? super Unit> $completion) {
    // The shared statement is acquired and bound outside the transaction but released in the outer
    // finally, so it is returned to its cache whether the update commits or throws.
    return CoroutinesRoom.execute(__db, true, (Callable<Unit>) () -> {
      final SupportSQLiteStatement _stmt = __preparedStmtOfMarkConversationRead.acquire();
      int _argIndex = 1;
      _stmt.bindString(_argIndex, conversationId);
      try {
        __db.beginTransaction();
        try {
          // executeUpdateDelete returns the number of changed rows, but the count is dropped and
          // the method yields Unit, so callers cannot tell whether any message was marked.
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      } finally {
        __preparedStmtOfMarkConversationRead.release(_stmt);
      }
    }, $completion);
  }

  @Override
  public Object clearMessages(final Continuation<? super Unit> $completion) {
    // A full-table delete with no arguments; the acquire, transaction and release order matches
    // every other write in this class.
    return CoroutinesRoom.execute(__db, true, (Callable<Unit>) () -> {
      final SupportSQLiteStatement _stmt = __preparedStmtOfClearMessages.acquire();
      try {
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      } finally {
        __preparedStmtOfClearMessages.release(_stmt);
      }
    }, $completion);
  }

  @Override
  public Object deleteConversationMessages(final String conversationId,
      final Continuation<? super Unit> $completion) {
    // Deletes one conversation's messages in its own transaction; its session and preferences need
    // deleteSessionByConversation and deleteConversationPrefs.
    return CoroutinesRoom.execute(__db, true, (Callable<Unit>) () -> {
      final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteConversationMessages.acquire();
      int _argIndex = 1;
      _stmt.bindString(_argIndex, conversationId);
      try {
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      } finally {
        __preparedStmtOfDeleteConversationMessages.release(_stmt);
      }
    }, $completion);
  }

  @Override
  public Object deleteSessionByConversation(final String conversationId,
      final Continuation<? super Unit> $completion) {
    // Each of these per-conversation deletes commits independently, so removing a conversation's
    // messages, session and preferences takes three calls that are not atomic together.
    return CoroutinesRoom.execute(__db, true, (Callable<Unit>) () -> {
      final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteSessionByConversation.acquire();
      int _argIndex = 1;
      _stmt.bindString(_argIndex, conversationId);
      try {
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      } finally {
        __preparedStmtOfDeleteSessionByConversation.release(_stmt);
      }
    }, $completion);
  }

  @Override
  public Object deleteConversationPrefs(final String conversationId,
      final Continuation<? super Unit> $completion) {
    // Zero matching rows is a normal outcome; the transaction still commits and the method returns
    // Unit.
    return CoroutinesRoom.execute(__db, true, (Callable<Unit>) () -> {
      final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteConversationPrefs.acquire();
      int _argIndex = 1;
      _stmt.bindString(_argIndex, conversationId);
      try {
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      } finally {
        __preparedStmtOfDeleteConversationPrefs.release(_stmt);
      }
    }, $completion);
  }

  @Override
  public Object clearLegacyChatsWithoutPairId(final Continuation<? super Unit> $completion) {
    // Takes no arguments because the colon test is fixed in the SQL; all conversations without a
    // colon in their id lose their messages in one transaction.
    return CoroutinesRoom.execute(__db, true, (Callable<Unit>) () -> {
      final SupportSQLiteStatement _stmt = __preparedStmtOfClearLegacyChatsWithoutPairId.acquire();
      try {
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      } finally {
        __preparedStmtOfClearLegacyChatsWithoutPairId.release(_stmt);
      }
    }, $completion);
  }

  @Override
  public Object moveConversation(final String oldConversationId, final String newConversationId,
      final Continuation<? super Unit> $completion) {
    // Moves messages only; a caller that also needs the session under the new id must call
    // moveSession as well.
    return CoroutinesRoom.execute(__db, true, (Callable<Unit>) () -> {
      final SupportSQLiteStatement _stmt = __preparedStmtOfMoveConversation.acquire();
      int _argIndex = 1;
      // Binding newConversationId to index 1 matches SET conversationId = ?, and oldConversationId
      // to index 2 matches the WHERE clause; swapping them would move rows in the opposite
      // direction.
      _stmt.bindString(_argIndex, newConversationId);
      _argIndex = 2;
      _stmt.bindString(_argIndex, oldConversationId);
      try {
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      } finally {
        __preparedStmtOfMoveConversation.release(_stmt);
      }
    }, $completion);
  }

  @Override
  public Object moveSession(final String oldConversationId, final String newConversationId,
      final Continuation<? super Unit> $completion) {
    // Renames the session row through the same new-then-old binding order as moveConversation.
    return CoroutinesRoom.execute(__db, true, (Callable<Unit>) () -> {
      final SupportSQLiteStatement _stmt = __preparedStmtOfMoveSession.acquire();
      int _argIndex = 1;
      _stmt.bindString(_argIndex, newConversationId);
      _argIndex = 2;
      _stmt.bindString(_argIndex, oldConversationId);
      try {
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      } finally {
        __preparedStmtOfMoveSession.release(_stmt);
      }
    }, $completion);
  }

  @Override
  public Object setServerMessageId(final String localId, final String serverMessageId,
      final Continuation<? super Unit> $completion) {
    // Index 1 takes the server id for the SET clause and index 2 the local id for the WHERE
    // clause.
    return CoroutinesRoom.execute(__db, true, (Callable<Unit>) () -> {
      final SupportSQLiteStatement _stmt = __preparedStmtOfSetServerMessageId.acquire();
      int _argIndex = 1;
      _stmt.bindString(_argIndex, serverMessageId);
      _argIndex = 2;
      _stmt.bindString(_argIndex, localId);
      try {
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      } finally {
        __preparedStmtOfSetServerMessageId.release(_stmt);
      }
    }, $completion);
  }

  @Override
  public Object updateMessageStatusByLocalId(final String localId, final int status,
      final Continuation<? super Unit> $completion) {
    // The int status is bound with bindLong, which widens it without changing its value.
    return CoroutinesRoom.execute(__db, true, (Callable<Unit>) () -> {
      final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateMessageStatusByLocalId.acquire();
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, status);
      _argIndex = 2;
      _stmt.bindString(_argIndex, localId);
      try {
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      } finally {
        __preparedStmtOfUpdateMessageStatusByLocalId.release(_stmt);
      }
    }, $completion);
  }

  @Override
  public Object updateMessageStatusByServerId(final String serverMessageId, final int status,
      final Continuation<? super Unit> $completion) {
    // May update several rows if more than one message shares the server id, and none if the id is
    // unknown.
    return CoroutinesRoom.execute(__db, true, (Callable<Unit>) () -> {
      final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateMessageStatusByServerId.acquire();
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, status);
      _argIndex = 2;
      _stmt.bindString(_argIndex, serverMessageId);
      try {
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      } finally {
        __preparedStmtOfUpdateMessageStatusByServerId.release(_stmt);
      }
    }, $completion);
  }

  @Override
  public Object updateMessagePreview(final String id, final String messagePreview,
      final Continuation<? super Unit> $completion) {
    // Replaces only the preview text of one message by local id; the envelope and other columns
    // keep their stored values.
    return CoroutinesRoom.execute(__db, true, (Callable<Unit>) () -> {
      final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateMessagePreview.acquire();
      int _argIndex = 1;
      _stmt.bindString(_argIndex, messagePreview);
      _argIndex = 2;
      _stmt.bindString(_argIndex, id);
      try {
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      } finally {
        __preparedStmtOfUpdateMessagePreview.release(_stmt);
      }
    }, $completion);
  }

  @Override
  public Object updateMessageReactions(final String id, final String reactionsJson,
      final Continuation<? super Unit> $completion) {
    // Three placeholders, but only two values: the reactions JSON at index 1 and the same id at
    // indices 2 and 3 for the id and serverMessageId comparisons.
    return CoroutinesRoom.execute(__db, true, (Callable<Unit>) () -> {
      final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateMessageReactions.acquire();
      int _argIndex = 1;
      _stmt.bindString(_argIndex, reactionsJson);
      _argIndex = 2;
      _stmt.bindString(_argIndex, id);
      _argIndex = 3;
      _stmt.bindString(_argIndex, id);
      try {
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      } finally {
        __preparedStmtOfUpdateMessageReactions.release(_stmt);
      }
    }, $completion);
  }

  @Override
  public Object clearSessions(final Continuation<? super Unit> $completion) {
    // Clears all sessions in a single transaction, leaving messages and other tables as they are.
    return CoroutinesRoom.execute(__db, true, (Callable<Unit>) () -> {
      final SupportSQLiteStatement _stmt = __preparedStmtOfClearSessions.acquire();
      try {
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      } finally {
        __preparedStmtOfClearSessions.release(_stmt);
      }
    }, $completion);
  }

  @Override
  public Object clearPeerPrivacy(final Continuation<? super Unit> $completion) {
    // Clears every peer privacy row, which makes anyPeerBlocksScreenCaptureFlow emit false.
    return CoroutinesRoom.execute(__db, true, (Callable<Unit>) () -> {
      final SupportSQLiteStatement _stmt = __preparedStmtOfClearPeerPrivacy.acquire();
      try {
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      } finally {
        __preparedStmtOfClearPeerPrivacy.release(_stmt);
      }
    }, $completion);
  }

  @Override
  public Object clearConversationPrefs(final Continuation<? super Unit> $completion) {
    // Clears all preferences; observers of conversationPrefsFlow are re-queried because Room
    // reports the table as changed.
    return CoroutinesRoom.execute(__db, true, (Callable<Unit>) () -> {
      final SupportSQLiteStatement _stmt = __preparedStmtOfClearConversationPrefs.acquire();
      try {
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      } finally {
        __preparedStmtOfClearConversationPrefs.release(_stmt);
      }
    }, $completion);
  }

  @Override
  public Object upsertPeerPrivacy(final PeerPrivacyEntity privacy,
      final Continuation<? super Unit> $completion) {
    // The insertion adapter's replace-on-conflict SQL is what turns this plain insert into an
    // upsert: a new peer gets a row, a known peer's row is replaced.
    return CoroutinesRoom.execute(__db, true, (Callable<Unit>) () -> {
      __db.beginTransaction();
      try {
        __insertionAdapterOfPeerPrivacyEntity.insert(privacy);
        __db.setTransactionSuccessful();
        return Unit.INSTANCE;
      } finally {
        __db.endTransaction();
      }
    }, $completion);
  }

  @Override
  public Object upsertConversationPrefs(final ConversationPrefsEntity prefs,
      final Continuation<? super Unit> $completion) {
    // Upserts one preference row inside a write transaction, replacing any conflicting row
    // completely, including a previously set pin hash.
    return CoroutinesRoom.execute(__db, true, (Callable<Unit>) () -> {
      __db.beginTransaction();
      try {
        __insertionAdapterOfConversationPrefsEntity.insert(prefs);
        __db.setTransactionSuccessful();
        return Unit.INSTANCE;
      } finally {
        __db.endTransaction();
      }
    }, $completion);
  }

  @Override
  public Flow conversationPrefsFlow() {
    final String _sql = "SELECT * FROM conversation_prefs";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return CoroutinesRoom.createFlow(__db, false, new String[] {"conversation_prefs"},
        new Callable<List<ConversationPrefsEntity>>() {
          @Override
          public List<ConversationPrefsEntity> call() throws Exception {
            final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
            try {
              final int _cursorIndexOfConversationId = CursorUtil.getColumnIndexOrThrow(_cursor, "conversationId");
              final int _cursorIndexOfMutedUntilEpochMs = CursorUtil.getColumnIndexOrThrow(_cursor, "mutedUntilEpochMs");
              final int _cursorIndexOfMaskEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "maskEnabled");
              final int _cursorIndexOfMaskPinHash = CursorUtil.getColumnIndexOrThrow(_cursor, "maskPinHash");
              final int _cursorIndexOfUpdatedAtEpochMs = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAtEpochMs");
              // getCount is used only to size the list up front; an empty table gives an empty
              // list, never null.
              final List<ConversationPrefsEntity> _result = new ArrayList<ConversationPrefsEntity>(_cursor.getCount());
              while (_cursor.moveToNext()) {
                final ConversationPrefsEntity _item;
                final String _tmpConversationId;
                _tmpConversationId = _cursor.getString(_cursorIndexOfConversationId);
                final long _tmpMutedUntilEpochMs;
                _tmpMutedUntilEpochMs = _cursor.getLong(_cursorIndexOfMutedUntilEpochMs);
                final boolean _tmpMaskEnabled;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfMaskEnabled);
                // Any non-zero stored integer reads as true, mirroring the 1 or 0 written by the
                // insertion adapter.
                _tmpMaskEnabled = _tmp != 0;
                final String _tmpMaskPinHash;
                if (_cursor.isNull(_cursorIndexOfMaskPinHash)) {
                  _tmpMaskPinHash = null;
                } else {
                  _tmpMaskPinHash = _cursor.getString(_cursorIndexOfMaskPinHash);
                }
                final long _tmpUpdatedAtEpochMs;
                _tmpUpdatedAtEpochMs = _cursor.getLong(_cursorIndexOfUpdatedAtEpochMs);
                // Constructor arguments are passed in the table's column order; changing the
                // entity's constructor requires changing every such line in this class.
                _item = new ConversationPrefsEntity(_tmpConversationId,_tmpMutedUntilEpochMs,_tmpMaskEnabled,_tmpMaskPinHash,_tmpUpdatedAtEpochMs);
                _result.add(_item);
              }
              return _result;
            } finally {
              _cursor.close();
            }
          }

          @Override
          public void finalize() {
            // Releasing here rather than after each query is needed because the Flow may call call
            // many times; releasing earlier would let the pooled query be reused while this Flow
            // still needs it.
            _statement.release();
          }
        });
  }

  @Override
  public Object conversationPrefs(final String conversationId,
      final Continuation<? super ConversationPrefsEntity> $completion) {
    final String _sql = "SELECT * FROM conversation_prefs WHERE conversationId = ? LIMIT 1";
    // The query is acquired and bound on the caller's thread, then released in the callable's
    // finally once its single run is over.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, conversationId);
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<ConversationPrefsEntity>() {
      // The false flag runs this read outside a transaction, on Room's query dispatcher.
      @Override
      public ConversationPrefsEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfConversationId = CursorUtil.getColumnIndexOrThrow(_cursor, "conversationId");
          final int _cursorIndexOfMutedUntilEpochMs = CursorUtil.getColumnIndexOrThrow(_cursor, "mutedUntilEpochMs");
          final int _cursorIndexOfMaskEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "maskEnabled");
          final int _cursorIndexOfMaskPinHash = CursorUtil.getColumnIndexOrThrow(_cursor, "maskPinHash");
          final int _cursorIndexOfUpdatedAtEpochMs = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAtEpochMs");
          final ConversationPrefsEntity _result;
          // moveToFirst is false on an empty result, which is how the method decides between
          // building an entity and returning null.
          if (_cursor.moveToFirst()) {
            final String _tmpConversationId;
            _tmpConversationId = _cursor.getString(_cursorIndexOfConversationId);
            final long _tmpMutedUntilEpochMs;
            _tmpMutedUntilEpochMs = _cursor.getLong(_cursorIndexOfMutedUntilEpochMs);
            final boolean _tmpMaskEnabled;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfMaskEnabled);
            _tmpMaskEnabled = _tmp != 0;
            final String _tmpMaskPinHash;
            if (_cursor.isNull(_cursorIndexOfMaskPinHash)) {
              _tmpMaskPinHash = null;
            } else {
              _tmpMaskPinHash = _cursor.getString(_cursorIndexOfMaskPinHash);
            }
            final long _tmpUpdatedAtEpochMs;
            _tmpUpdatedAtEpochMs = _cursor.getLong(_cursorIndexOfUpdatedAtEpochMs);
            _result = new ConversationPrefsEntity(_tmpConversationId,_tmpMutedUntilEpochMs,_tmpMaskEnabled,_tmpMaskPinHash,_tmpUpdatedAtEpochMs);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object sessionByConversation(final String conversationId,
      final Continuation<? super SessionKeyEntity> $completion) {
    final String _sql = "SELECT * FROM session_keys WHERE conversationId = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, conversationId);
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<SessionKeyEntity>() {
      @Override
      public SessionKeyEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfConversationId = CursorUtil.getColumnIndexOrThrow(_cursor, "conversationId");
          final int _cursorIndexOfEncryptedChainState = CursorUtil.getColumnIndexOrThrow(_cursor, "encryptedChainState");
          final int _cursorIndexOfUpdatedAtEpochMs = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAtEpochMs");
          final SessionKeyEntity _result;
          if (_cursor.moveToFirst()) {
            final String _tmpConversationId;
            _tmpConversationId = _cursor.getString(_cursorIndexOfConversationId);
            final String _tmpEncryptedChainState;
            _tmpEncryptedChainState = _cursor.getString(_cursorIndexOfEncryptedChainState);
            final long _tmpUpdatedAtEpochMs;
            _tmpUpdatedAtEpochMs = _cursor.getLong(_cursorIndexOfUpdatedAtEpochMs);
            // The chain state is read with getString and no null check, matching the non-null
            // binding used by saveSession.
            _result = new SessionKeyEntity(_tmpConversationId,_tmpEncryptedChainState,_tmpUpdatedAtEpochMs);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Flow messagesByConversationFlow(
      final String conversationId) {
    final String _sql = "SELECT * FROM chat_messages WHERE conversationId = ? ORDER BY createdAtEpochMs ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, conversationId);
    return CoroutinesRoom.createFlow(__db, false, new String[] {"chat_messages"},
        new Callable<List<EncryptedMessageEntity>>() {
          @Override
          public List<EncryptedMessageEntity> call() throws Exception {
            final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
            try {
              final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
              final int _cursorIndexOfConversationId = CursorUtil.getColumnIndexOrThrow(_cursor, "conversationId");
              final int _cursorIndexOfSenderUserIdHash = CursorUtil.getColumnIndexOrThrow(_cursor, "senderUserIdHash");
              final int _cursorIndexOfSenderDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "senderDisplayName");
              final int _cursorIndexOfServerMessageId = CursorUtil.getColumnIndexOrThrow(_cursor, "serverMessageId");
              final int _cursorIndexOfEnvelopeJson = CursorUtil.getColumnIndexOrThrow(_cursor, "envelopeJson");
              final int _cursorIndexOfMessagePreview = CursorUtil.getColumnIndexOrThrow(_cursor, "messagePreview");
              final int _cursorIndexOfIsOutgoing = CursorUtil.getColumnIndexOrThrow(_cursor, "isOutgoing");
              final int _cursorIndexOfMessageStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "messageStatus");
              final int _cursorIndexOfCreatedAtEpochMs = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAtEpochMs");
              final int _cursorIndexOfSenderScreenCaptureBlocked = CursorUtil.getColumnIndexOrThrow(_cursor, "senderScreenCaptureBlocked");
              final int _cursorIndexOfIsRead = CursorUtil.getColumnIndexOrThrow(_cursor, "isRead");
              final int _cursorIndexOfReplyToMessageId = CursorUtil.getColumnIndexOrThrow(_cursor, "replyToMessageId");
              final int _cursorIndexOfReplyToPreview = CursorUtil.getColumnIndexOrThrow(_cursor, "replyToPreview");
              final int _cursorIndexOfReplyToIsOutgoing = CursorUtil.getColumnIndexOrThrow(_cursor, "replyToIsOutgoing");
              final int _cursorIndexOfReactionsJson = CursorUtil.getColumnIndexOrThrow(_cursor, "reactionsJson");
              final List<EncryptedMessageEntity> _result = new ArrayList<EncryptedMessageEntity>(_cursor.getCount());
              while (_cursor.moveToNext()) {
                final EncryptedMessageEntity _item;
                final String _tmpId;
                _tmpId = _cursor.getString(_cursorIndexOfId);
                final String _tmpConversationId;
                _tmpConversationId = _cursor.getString(_cursorIndexOfConversationId);
                final String _tmpSenderUserIdHash;
                _tmpSenderUserIdHash = _cursor.getString(_cursorIndexOfSenderUserIdHash);
                final String _tmpSenderDisplayName;
                // Nullable columns are checked with isNull before reading so a stored NULL becomes
                // null instead of whatever getString would return for it.
                if (_cursor.isNull(_cursorIndexOfSenderDisplayName)) {
                  _tmpSenderDisplayName = null;
                } else {
                  _tmpSenderDisplayName = _cursor.getString(_cursorIndexOfSenderDisplayName);
                }
                final String _tmpServerMessageId;
                if (_cursor.isNull(_cursorIndexOfServerMessageId)) {
                  _tmpServerMessageId = null;
                } else {
                  _tmpServerMessageId = _cursor.getString(_cursorIndexOfServerMessageId);
                }
                final String _tmpEnvelopeJson;
                _tmpEnvelopeJson = _cursor.getString(_cursorIndexOfEnvelopeJson);
                final String _tmpMessagePreview;
                _tmpMessagePreview = _cursor.getString(_cursorIndexOfMessagePreview);
                final boolean _tmpIsOutgoing;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsOutgoing);
                _tmpIsOutgoing = _tmp != 0;
                final int _tmpMessageStatus;
                _tmpMessageStatus = _cursor.getInt(_cursorIndexOfMessageStatus);
                final long _tmpCreatedAtEpochMs;
                _tmpCreatedAtEpochMs = _cursor.getLong(_cursorIndexOfCreatedAtEpochMs);
                final boolean _tmpSenderScreenCaptureBlocked;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfSenderScreenCaptureBlocked);
                _tmpSenderScreenCaptureBlocked = _tmp_1 != 0;
                final boolean _tmpIsRead;
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfIsRead);
                _tmpIsRead = _tmp_2 != 0;
                final String _tmpReplyToMessageId;
                if (_cursor.isNull(_cursorIndexOfReplyToMessageId)) {
                  _tmpReplyToMessageId = null;
                } else {
                  _tmpReplyToMessageId = _cursor.getString(_cursorIndexOfReplyToMessageId);
                }
                final String _tmpReplyToPreview;
                if (_cursor.isNull(_cursorIndexOfReplyToPreview)) {
                  _tmpReplyToPreview = null;
                } else {
                  _tmpReplyToPreview = _cursor.getString(_cursorIndexOfReplyToPreview);
                }
                final boolean _tmpReplyToIsOutgoing;
                final int _tmp_3;
                _tmp_3 = _cursor.getInt(_cursorIndexOfReplyToIsOutgoing);
                _tmpReplyToIsOutgoing = _tmp_3 != 0;
                final String _tmpReactionsJson;
                _tmpReactionsJson = _cursor.getString(_cursorIndexOfReactionsJson);
                _item = new EncryptedMessageEntity(_tmpId,_tmpConversationId,_tmpSenderUserIdHash,_tmpSenderDisplayName,_tmpServerMessageId,_tmpEnvelopeJson,_tmpMessagePreview,_tmpIsOutgoing,_tmpMessageStatus,_tmpCreatedAtEpochMs,_tmpSenderScreenCaptureBlocked,_tmpIsRead,_tmpReplyToMessageId,_tmpReplyToPreview,_tmpReplyToIsOutgoing,_tmpReactionsJson);
                _result.add(_item);
              }
              return _result;
            } finally {
              _cursor.close();
            }
          }

          @Override
          public void finalize() {
            // Keeps the bound conversation id alive across every re-emission until the Flow is
            // collected and finalized.
            _statement.release();
          }
        });
  }

  @Override
  public Flow chatSummariesFlow() {
    // Grouped by conversation, the subquery takes the preview of the newest message, MAX gives its
    // time and the CASE sum counts incoming unread rows. For messages at 100 incoming unread "hi",
    // 150 incoming read "ok" and 200 outgoing "yo", the row is preview "yo", lastMessageAt 200,
    // unreadCount 1. COALESCE turns a NULL preview into an empty string.
    final String _sql = "SELECT c.conversationId AS conversationId, COALESCE((  SELECT m.messagePreview FROM chat_messages m   WHERE m.conversationId = c.conversationId   ORDER BY m.createdAtEpochMs DESC LIMIT 1), '') AS lastMessagePreview, MAX(c.createdAtEpochMs) AS lastMessageAt, SUM(CASE WHEN c.isOutgoing = 0 AND c.isRead = 0 THEN 1 ELSE 0 END) AS unreadCount FROM chat_messages c GROUP BY c.conversationId ORDER BY lastMessageAt DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return CoroutinesRoom.createFlow(__db, false, new String[] {"chat_messages"},
        new Callable<List<ChatSummaryRow>>() {
          @Override
          public List<ChatSummaryRow> call() throws Exception {
            final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
            try {
              // Indices are fixed rather than looked up by name, so they rely on the SELECT
              // listing conversationId, lastMessagePreview, lastMessageAt and unreadCount in
              // exactly this order.
              final int _cursorIndexOfConversationId = 0;
              final int _cursorIndexOfLastMessagePreview = 1;
              final int _cursorIndexOfLastMessageAt = 2;
              final int _cursorIndexOfUnreadCount = 3;
              final List<ChatSummaryRow> _result = new ArrayList<ChatSummaryRow>(_cursor.getCount());
              while (_cursor.moveToNext()) {
                final ChatSummaryRow _item;
                final String _tmpConversationId;
                _tmpConversationId = _cursor.getString(_cursorIndexOfConversationId);
                final String _tmpLastMessagePreview;
                _tmpLastMessagePreview = _cursor.getString(_cursorIndexOfLastMessagePreview);
                final long _tmpLastMessageAt;
                _tmpLastMessageAt = _cursor.getLong(_cursorIndexOfLastMessageAt);
                final int _tmpUnreadCount;
                _tmpUnreadCount = _cursor.getInt(_cursorIndexOfUnreadCount);
                _item = new ChatSummaryRow(_tmpConversationId,_tmpLastMessagePreview,_tmpLastMessageAt,_tmpUnreadCount);
                _result.add(_item);
              }
              return _result;
            } finally {
              _cursor.close();
            }
          }

          @Override
          public void finalize() {
            _statement.release();
          }
        });
  }

  @Override
  public Flow anyPeerBlocksScreenCaptureFlow() {
    // SELECT EXISTS always yields exactly one row holding 0 or 1, and the inner LIMIT 1 stops at
    // the first blocking peer.
    final String _sql = "SELECT EXISTS(SELECT 1 FROM peer_privacy WHERE screenCaptureBlocked = 1 LIMIT 1)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return CoroutinesRoom.createFlow(__db, false, new String[] {"peer_privacy"},
        new Callable<Boolean>() {
          @Override
          public Boolean call() throws Exception {
            final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
            try {
              final Boolean _result;
              if (_cursor.moveToFirst()) {
                final Integer _tmp;
                if (_cursor.isNull(0)) {
                  _tmp = null;
                } else {
                  _tmp = _cursor.getInt(0);
                }
                final boolean _tmp_1;
                // A NULL or 0 both become false; only a non-zero value reports that some peer
                // blocks capture.
                _tmp_1 = _tmp != null && _tmp != 0;
                _result = _tmp_1;
              } else {
                // An empty cursor cannot come from an EXISTS select, but the branch still defaults
                // to false rather than returning null.
                _result = false;
              }
              return _result;
            } finally {
              _cursor.close();
            }
          }

          @Override
          public void finalize() {
            _statement.release();
          }
        });
  }

  @Override
  public Object messagesNeedingRedecrypt(final String conversationId, final String encryptedPlaceholder,
      final String retryMarker, final String legacyOpaque,
      final Continuation<? super List<EncryptedMessageEntity>> $completion) {
    // A row matches when its preview equals any of the three bound markers, is empty, or is NULL;
    // outgoing rows are never returned, whatever their preview.
    final String _sql = "SELECT * FROM chat_messages WHERE conversationId = ? AND isOutgoing = 0 AND (  messagePreview = ? OR   messagePreview = ? OR   messagePreview = ? OR   messagePreview = '' OR   messagePreview IS NULL) ORDER BY createdAtEpochMs ASC";
    // Four placeholders, bound in the order conversation id, encryptedPlaceholder, retryMarker,
    // legacyOpaque.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    _statement.bindString(_argIndex, conversationId);
    _argIndex = 2;
    _statement.bindString(_argIndex, encryptedPlaceholder);
    _argIndex = 3;
    _statement.bindString(_argIndex, retryMarker);
    _argIndex = 4;
    _statement.bindString(_argIndex, legacyOpaque);
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<EncryptedMessageEntity>>() {
      @Override
      public List<EncryptedMessageEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfConversationId = CursorUtil.getColumnIndexOrThrow(_cursor, "conversationId");
          final int _cursorIndexOfSenderUserIdHash = CursorUtil.getColumnIndexOrThrow(_cursor, "senderUserIdHash");
          final int _cursorIndexOfSenderDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "senderDisplayName");
          final int _cursorIndexOfServerMessageId = CursorUtil.getColumnIndexOrThrow(_cursor, "serverMessageId");
          final int _cursorIndexOfEnvelopeJson = CursorUtil.getColumnIndexOrThrow(_cursor, "envelopeJson");
          final int _cursorIndexOfMessagePreview = CursorUtil.getColumnIndexOrThrow(_cursor, "messagePreview");
          final int _cursorIndexOfIsOutgoing = CursorUtil.getColumnIndexOrThrow(_cursor, "isOutgoing");
          final int _cursorIndexOfMessageStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "messageStatus");
          final int _cursorIndexOfCreatedAtEpochMs = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAtEpochMs");
          final int _cursorIndexOfSenderScreenCaptureBlocked = CursorUtil.getColumnIndexOrThrow(_cursor, "senderScreenCaptureBlocked");
          final int _cursorIndexOfIsRead = CursorUtil.getColumnIndexOrThrow(_cursor, "isRead");
          final int _cursorIndexOfReplyToMessageId = CursorUtil.getColumnIndexOrThrow(_cursor, "replyToMessageId");
          final int _cursorIndexOfReplyToPreview = CursorUtil.getColumnIndexOrThrow(_cursor, "replyToPreview");
          final int _cursorIndexOfReplyToIsOutgoing = CursorUtil.getColumnIndexOrThrow(_cursor, "replyToIsOutgoing");
          final int _cursorIndexOfReactionsJson = CursorUtil.getColumnIndexOrThrow(_cursor, "reactionsJson");
          final List<EncryptedMessageEntity> _result = new ArrayList<EncryptedMessageEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final EncryptedMessageEntity _item;
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpConversationId;
            _tmpConversationId = _cursor.getString(_cursorIndexOfConversationId);
            final String _tmpSenderUserIdHash;
            _tmpSenderUserIdHash = _cursor.getString(_cursorIndexOfSenderUserIdHash);
            final String _tmpSenderDisplayName;
            if (_cursor.isNull(_cursorIndexOfSenderDisplayName)) {
              _tmpSenderDisplayName = null;
            } else {
              _tmpSenderDisplayName = _cursor.getString(_cursorIndexOfSenderDisplayName);
            }
            final String _tmpServerMessageId;
            if (_cursor.isNull(_cursorIndexOfServerMessageId)) {
              _tmpServerMessageId = null;
            } else {
              _tmpServerMessageId = _cursor.getString(_cursorIndexOfServerMessageId);
            }
            final String _tmpEnvelopeJson;
            _tmpEnvelopeJson = _cursor.getString(_cursorIndexOfEnvelopeJson);
            final String _tmpMessagePreview;
            _tmpMessagePreview = _cursor.getString(_cursorIndexOfMessagePreview);
            final boolean _tmpIsOutgoing;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsOutgoing);
            _tmpIsOutgoing = _tmp != 0;
            final int _tmpMessageStatus;
            _tmpMessageStatus = _cursor.getInt(_cursorIndexOfMessageStatus);
            final long _tmpCreatedAtEpochMs;
            _tmpCreatedAtEpochMs = _cursor.getLong(_cursorIndexOfCreatedAtEpochMs);
            final boolean _tmpSenderScreenCaptureBlocked;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfSenderScreenCaptureBlocked);
            _tmpSenderScreenCaptureBlocked = _tmp_1 != 0;
            final boolean _tmpIsRead;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfIsRead);
            _tmpIsRead = _tmp_2 != 0;
            final String _tmpReplyToMessageId;
            if (_cursor.isNull(_cursorIndexOfReplyToMessageId)) {
              _tmpReplyToMessageId = null;
            } else {
              _tmpReplyToMessageId = _cursor.getString(_cursorIndexOfReplyToMessageId);
            }
            final String _tmpReplyToPreview;
            if (_cursor.isNull(_cursorIndexOfReplyToPreview)) {
              _tmpReplyToPreview = null;
            } else {
              _tmpReplyToPreview = _cursor.getString(_cursorIndexOfReplyToPreview);
            }
            final boolean _tmpReplyToIsOutgoing;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfReplyToIsOutgoing);
            _tmpReplyToIsOutgoing = _tmp_3 != 0;
            final String _tmpReactionsJson;
            _tmpReactionsJson = _cursor.getString(_cursorIndexOfReactionsJson);
            _item = new EncryptedMessageEntity(_tmpId,_tmpConversationId,_tmpSenderUserIdHash,_tmpSenderDisplayName,_tmpServerMessageId,_tmpEnvelopeJson,_tmpMessagePreview,_tmpIsOutgoing,_tmpMessageStatus,_tmpCreatedAtEpochMs,_tmpSenderScreenCaptureBlocked,_tmpIsRead,_tmpReplyToMessageId,_tmpReplyToPreview,_tmpReplyToIsOutgoing,_tmpReactionsJson);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object peerScreenCaptureBlocked(final String senderHash,
      final Continuation<? super Boolean> $completion) {
    final String _sql = "SELECT screenCaptureBlocked FROM peer_privacy WHERE userIdHash = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, senderHash);
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Boolean>() {
      @Override
      public Boolean call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Boolean _result;
          if (_cursor.moveToFirst()) {
            final Integer _tmp;
            if (_cursor.isNull(0)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(0);
            }
            final Boolean _tmp_1;
            // Unlike the EXISTS readers, a NULL here stays null instead of becoming false, so
            // callers can tell an unknown peer from a peer that allows capture.
            if (_tmp == null) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _tmp != 0;
            }
            _result = _tmp_1;
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Flow peerPrivacyFlow() {
    final String _sql = "SELECT * FROM peer_privacy";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return CoroutinesRoom.createFlow(__db, false, new String[] {"peer_privacy"},
        new Callable<List<PeerPrivacyEntity>>() {
          @Override
          public List<PeerPrivacyEntity> call() throws Exception {
            final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
            try {
              final int _cursorIndexOfUserIdHash = CursorUtil.getColumnIndexOrThrow(_cursor, "userIdHash");
              final int _cursorIndexOfScreenCaptureBlocked = CursorUtil.getColumnIndexOrThrow(_cursor, "screenCaptureBlocked");
              final int _cursorIndexOfUpdatedAtEpochMs = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAtEpochMs");
              final List<PeerPrivacyEntity> _result = new ArrayList<PeerPrivacyEntity>(_cursor.getCount());
              while (_cursor.moveToNext()) {
                final PeerPrivacyEntity _item;
                final String _tmpUserIdHash;
                _tmpUserIdHash = _cursor.getString(_cursorIndexOfUserIdHash);
                final boolean _tmpScreenCaptureBlocked;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfScreenCaptureBlocked);
                _tmpScreenCaptureBlocked = _tmp != 0;
                final long _tmpUpdatedAtEpochMs;
                _tmpUpdatedAtEpochMs = _cursor.getLong(_cursorIndexOfUpdatedAtEpochMs);
                _item = new PeerPrivacyEntity(_tmpUserIdHash,_tmpScreenCaptureBlocked,_tmpUpdatedAtEpochMs);
                _result.add(_item);
              }
              return _result;
            } finally {
              _cursor.close();
            }
          }

          @Override
          public void finalize() {
            _statement.release();
          }
        });
  }

  @Override
  public Object chatSummaries(
      final Continuation<? super List<ChatSummaryRow>> $completion) {
    final String _sql = "SELECT c.conversationId AS conversationId, COALESCE((  SELECT m.messagePreview FROM chat_messages m   WHERE m.conversationId = c.conversationId   ORDER BY m.createdAtEpochMs DESC LIMIT 1), '') AS lastMessagePreview, MAX(c.createdAtEpochMs) AS lastMessageAt, SUM(CASE WHEN c.isOutgoing = 0 AND c.isRead = 0 THEN 1 ELSE 0 END) AS unreadCount FROM chat_messages c GROUP BY c.conversationId ORDER BY lastMessageAt DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<ChatSummaryRow>>() {
      @Override
      public List<ChatSummaryRow> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Positional indices again depend on the column order of the SELECT list above.
          final int _cursorIndexOfConversationId = 0;
          final int _cursorIndexOfLastMessagePreview = 1;
          final int _cursorIndexOfLastMessageAt = 2;
          final int _cursorIndexOfUnreadCount = 3;
          final List<ChatSummaryRow> _result = new ArrayList<ChatSummaryRow>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final ChatSummaryRow _item;
            final String _tmpConversationId;
            _tmpConversationId = _cursor.getString(_cursorIndexOfConversationId);
            final String _tmpLastMessagePreview;
            _tmpLastMessagePreview = _cursor.getString(_cursorIndexOfLastMessagePreview);
            final long _tmpLastMessageAt;
            _tmpLastMessageAt = _cursor.getLong(_cursorIndexOfLastMessageAt);
            final int _tmpUnreadCount;
            _tmpUnreadCount = _cursor.getInt(_cursorIndexOfUnreadCount);
            _item = new ChatSummaryRow(_tmpConversationId,_tmpLastMessagePreview,_tmpLastMessageAt,_tmpUnreadCount);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object messageById(final String id,
      final Continuation<? super EncryptedMessageEntity> $completion) {
    final String _sql = "SELECT * FROM chat_messages WHERE id = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, id);
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<EncryptedMessageEntity>() {
      @Override
      public EncryptedMessageEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfConversationId = CursorUtil.getColumnIndexOrThrow(_cursor, "conversationId");
          final int _cursorIndexOfSenderUserIdHash = CursorUtil.getColumnIndexOrThrow(_cursor, "senderUserIdHash");
          final int _cursorIndexOfSenderDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "senderDisplayName");
          final int _cursorIndexOfServerMessageId = CursorUtil.getColumnIndexOrThrow(_cursor, "serverMessageId");
          final int _cursorIndexOfEnvelopeJson = CursorUtil.getColumnIndexOrThrow(_cursor, "envelopeJson");
          final int _cursorIndexOfMessagePreview = CursorUtil.getColumnIndexOrThrow(_cursor, "messagePreview");
          final int _cursorIndexOfIsOutgoing = CursorUtil.getColumnIndexOrThrow(_cursor, "isOutgoing");
          final int _cursorIndexOfMessageStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "messageStatus");
          final int _cursorIndexOfCreatedAtEpochMs = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAtEpochMs");
          final int _cursorIndexOfSenderScreenCaptureBlocked = CursorUtil.getColumnIndexOrThrow(_cursor, "senderScreenCaptureBlocked");
          final int _cursorIndexOfIsRead = CursorUtil.getColumnIndexOrThrow(_cursor, "isRead");
          final int _cursorIndexOfReplyToMessageId = CursorUtil.getColumnIndexOrThrow(_cursor, "replyToMessageId");
          final int _cursorIndexOfReplyToPreview = CursorUtil.getColumnIndexOrThrow(_cursor, "replyToPreview");
          final int _cursorIndexOfReplyToIsOutgoing = CursorUtil.getColumnIndexOrThrow(_cursor, "replyToIsOutgoing");
          final int _cursorIndexOfReactionsJson = CursorUtil.getColumnIndexOrThrow(_cursor, "reactionsJson");
          final EncryptedMessageEntity _result;
          if (_cursor.moveToFirst()) {
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpConversationId;
            _tmpConversationId = _cursor.getString(_cursorIndexOfConversationId);
            final String _tmpSenderUserIdHash;
            _tmpSenderUserIdHash = _cursor.getString(_cursorIndexOfSenderUserIdHash);
            final String _tmpSenderDisplayName;
            if (_cursor.isNull(_cursorIndexOfSenderDisplayName)) {
              _tmpSenderDisplayName = null;
            } else {
              _tmpSenderDisplayName = _cursor.getString(_cursorIndexOfSenderDisplayName);
            }
            final String _tmpServerMessageId;
            if (_cursor.isNull(_cursorIndexOfServerMessageId)) {
              _tmpServerMessageId = null;
            } else {
              _tmpServerMessageId = _cursor.getString(_cursorIndexOfServerMessageId);
            }
            final String _tmpEnvelopeJson;
            _tmpEnvelopeJson = _cursor.getString(_cursorIndexOfEnvelopeJson);
            final String _tmpMessagePreview;
            _tmpMessagePreview = _cursor.getString(_cursorIndexOfMessagePreview);
            final boolean _tmpIsOutgoing;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsOutgoing);
            _tmpIsOutgoing = _tmp != 0;
            final int _tmpMessageStatus;
            _tmpMessageStatus = _cursor.getInt(_cursorIndexOfMessageStatus);
            final long _tmpCreatedAtEpochMs;
            _tmpCreatedAtEpochMs = _cursor.getLong(_cursorIndexOfCreatedAtEpochMs);
            final boolean _tmpSenderScreenCaptureBlocked;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfSenderScreenCaptureBlocked);
            _tmpSenderScreenCaptureBlocked = _tmp_1 != 0;
            final boolean _tmpIsRead;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfIsRead);
            _tmpIsRead = _tmp_2 != 0;
            final String _tmpReplyToMessageId;
            if (_cursor.isNull(_cursorIndexOfReplyToMessageId)) {
              _tmpReplyToMessageId = null;
            } else {
              _tmpReplyToMessageId = _cursor.getString(_cursorIndexOfReplyToMessageId);
            }
            final String _tmpReplyToPreview;
            if (_cursor.isNull(_cursorIndexOfReplyToPreview)) {
              _tmpReplyToPreview = null;
            } else {
              _tmpReplyToPreview = _cursor.getString(_cursorIndexOfReplyToPreview);
            }
            final boolean _tmpReplyToIsOutgoing;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfReplyToIsOutgoing);
            _tmpReplyToIsOutgoing = _tmp_3 != 0;
            final String _tmpReactionsJson;
            _tmpReactionsJson = _cursor.getString(_cursorIndexOfReactionsJson);
            // All sixteen values are handed over in table column order, matching both the INSERT
            // column list and the readers of the other message queries.
            _result = new EncryptedMessageEntity(_tmpId,_tmpConversationId,_tmpSenderUserIdHash,_tmpSenderDisplayName,_tmpServerMessageId,_tmpEnvelopeJson,_tmpMessagePreview,_tmpIsOutgoing,_tmpMessageStatus,_tmpCreatedAtEpochMs,_tmpSenderScreenCaptureBlocked,_tmpIsRead,_tmpReplyToMessageId,_tmpReplyToPreview,_tmpReplyToIsOutgoing,_tmpReactionsJson);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Returns null when no message has this server id.
  @Override
  public Object messageByServerId(final String serverMessageId,
      final Continuation<? super EncryptedMessageEntity> $completion) {
    // Without ORDER BY, if several rows share a server id, SQLite decides which one LIMIT 1
    // returns.
    final String _sql = "SELECT * FROM chat_messages WHERE serverMessageId = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, serverMessageId);
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<EncryptedMessageEntity>() {
      @Override
      public EncryptedMessageEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfConversationId = CursorUtil.getColumnIndexOrThrow(_cursor, "conversationId");
          final int _cursorIndexOfSenderUserIdHash = CursorUtil.getColumnIndexOrThrow(_cursor, "senderUserIdHash");
          final int _cursorIndexOfSenderDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "senderDisplayName");
          final int _cursorIndexOfServerMessageId = CursorUtil.getColumnIndexOrThrow(_cursor, "serverMessageId");
          final int _cursorIndexOfEnvelopeJson = CursorUtil.getColumnIndexOrThrow(_cursor, "envelopeJson");
          final int _cursorIndexOfMessagePreview = CursorUtil.getColumnIndexOrThrow(_cursor, "messagePreview");
          final int _cursorIndexOfIsOutgoing = CursorUtil.getColumnIndexOrThrow(_cursor, "isOutgoing");
          final int _cursorIndexOfMessageStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "messageStatus");
          final int _cursorIndexOfCreatedAtEpochMs = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAtEpochMs");
          final int _cursorIndexOfSenderScreenCaptureBlocked = CursorUtil.getColumnIndexOrThrow(_cursor, "senderScreenCaptureBlocked");
          final int _cursorIndexOfIsRead = CursorUtil.getColumnIndexOrThrow(_cursor, "isRead");
          final int _cursorIndexOfReplyToMessageId = CursorUtil.getColumnIndexOrThrow(_cursor, "replyToMessageId");
          final int _cursorIndexOfReplyToPreview = CursorUtil.getColumnIndexOrThrow(_cursor, "replyToPreview");
          final int _cursorIndexOfReplyToIsOutgoing = CursorUtil.getColumnIndexOrThrow(_cursor, "replyToIsOutgoing");
          final int _cursorIndexOfReactionsJson = CursorUtil.getColumnIndexOrThrow(_cursor, "reactionsJson");
          final EncryptedMessageEntity _result;
          if (_cursor.moveToFirst()) {
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpConversationId;
            _tmpConversationId = _cursor.getString(_cursorIndexOfConversationId);
            final String _tmpSenderUserIdHash;
            _tmpSenderUserIdHash = _cursor.getString(_cursorIndexOfSenderUserIdHash);
            final String _tmpSenderDisplayName;
            if (_cursor.isNull(_cursorIndexOfSenderDisplayName)) {
              _tmpSenderDisplayName = null;
            } else {
              _tmpSenderDisplayName = _cursor.getString(_cursorIndexOfSenderDisplayName);
            }
            final String _tmpServerMessageId;
            if (_cursor.isNull(_cursorIndexOfServerMessageId)) {
              _tmpServerMessageId = null;
            } else {
              _tmpServerMessageId = _cursor.getString(_cursorIndexOfServerMessageId);
            }
            final String _tmpEnvelopeJson;
            _tmpEnvelopeJson = _cursor.getString(_cursorIndexOfEnvelopeJson);
            final String _tmpMessagePreview;
            _tmpMessagePreview = _cursor.getString(_cursorIndexOfMessagePreview);
            final boolean _tmpIsOutgoing;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsOutgoing);
            _tmpIsOutgoing = _tmp != 0;
            final int _tmpMessageStatus;
            _tmpMessageStatus = _cursor.getInt(_cursorIndexOfMessageStatus);
            final long _tmpCreatedAtEpochMs;
            _tmpCreatedAtEpochMs = _cursor.getLong(_cursorIndexOfCreatedAtEpochMs);
            final boolean _tmpSenderScreenCaptureBlocked;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfSenderScreenCaptureBlocked);
            _tmpSenderScreenCaptureBlocked = _tmp_1 != 0;
            final boolean _tmpIsRead;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfIsRead);
            _tmpIsRead = _tmp_2 != 0;
            final String _tmpReplyToMessageId;
            if (_cursor.isNull(_cursorIndexOfReplyToMessageId)) {
              _tmpReplyToMessageId = null;
            } else {
              _tmpReplyToMessageId = _cursor.getString(_cursorIndexOfReplyToMessageId);
            }
            final String _tmpReplyToPreview;
            if (_cursor.isNull(_cursorIndexOfReplyToPreview)) {
              _tmpReplyToPreview = null;
            } else {
              _tmpReplyToPreview = _cursor.getString(_cursorIndexOfReplyToPreview);
            }
            final boolean _tmpReplyToIsOutgoing;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfReplyToIsOutgoing);
            _tmpReplyToIsOutgoing = _tmp_3 != 0;
            final String _tmpReactionsJson;
            _tmpReactionsJson = _cursor.getString(_cursorIndexOfReactionsJson);
            _result = new EncryptedMessageEntity(_tmpId,_tmpConversationId,_tmpSenderUserIdHash,_tmpSenderDisplayName,_tmpServerMessageId,_tmpEnvelopeJson,_tmpMessagePreview,_tmpIsOutgoing,_tmpMessageStatus,_tmpCreatedAtEpochMs,_tmpSenderScreenCaptureBlocked,_tmpIsRead,_tmpReplyToMessageId,_tmpReplyToPreview,_tmpReplyToIsOutgoing,_tmpReactionsJson);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object hasMessageById(final String id,
      final Continuation<? super Boolean> $completion) {
    final String _sql = "SELECT EXISTS(SELECT 1 FROM chat_messages WHERE id = ? LIMIT 1)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, id);
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Boolean>() {
      @Override
      public Boolean call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Boolean _result;
          if (_cursor.moveToFirst()) {
            final Integer _tmp;
            if (_cursor.isNull(0)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(0);
            }
            final boolean _tmp_1;
            // Same 0, 1 or NULL mapping as the other EXISTS readers: only a non-zero value yields
            // true.
            _tmp_1 = _tmp != null && _tmp != 0;
            _result = _tmp_1;
          } else {
            _result = false;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object hasMessageByServerId(final String serverMessageId,
      final Continuation<? super Boolean> $completion) {
    final String _sql = "SELECT EXISTS(SELECT 1 FROM chat_messages WHERE serverMessageId = ? LIMIT 1)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, serverMessageId);
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Boolean>() {
      @Override
      public Boolean call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Boolean _result;
          if (_cursor.moveToFirst()) {
            final Integer _tmp;
            if (_cursor.isNull(0)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(0);
            }
            final boolean _tmp_1;
            _tmp_1 = _tmp != null && _tmp != 0;
            _result = _tmp_1;
          } else {
            _result = false;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object lastPeerHash(final String conversationId, final String excludeSelfHash,
      final Continuation<? super String> $completion) {
    // Sorting by creation time descending and taking one row is what makes the result the most
    // recent other sender.
    final String _sql = "SELECT senderUserIdHash FROM chat_messages WHERE conversationId = ? AND senderUserIdHash != ? AND senderUserIdHash != '' ORDER BY createdAtEpochMs DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindString(_argIndex, conversationId);
    _argIndex = 2;
    _statement.bindString(_argIndex, excludeSelfHash);
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<String>() {
      @Override
      public String call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final String _result;
          if (_cursor.moveToFirst()) {
            if (_cursor.isNull(0)) {
              _result = null;
            } else {
              _result = _cursor.getString(0);
            }
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object lastPeerDisplayName(final String conversationId,
      final Continuation<? super String> $completion) {
    final String _sql = "SELECT senderDisplayName FROM chat_messages WHERE conversationId = ? AND isOutgoing = 0 AND senderDisplayName IS NOT NULL AND senderDisplayName != '' ORDER BY createdAtEpochMs DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, conversationId);
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<String>() {
      @Override
      public String call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final String _result;
          if (_cursor.moveToFirst()) {
            if (_cursor.isNull(0)) {
              _result = null;
            } else {
              _result = _cursor.getString(0);
            }
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object latestPendingOutgoing(final String conversationId,
      final Continuation<? super EncryptedMessageEntity> $completion) {
    final String _sql = "SELECT * FROM chat_messages WHERE conversationId = ? AND isOutgoing = 1 AND (serverMessageId IS NULL OR serverMessageId = '') ORDER BY createdAtEpochMs DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, conversationId);
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<EncryptedMessageEntity>() {
      @Override
      public EncryptedMessageEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfConversationId = CursorUtil.getColumnIndexOrThrow(_cursor, "conversationId");
          final int _cursorIndexOfSenderUserIdHash = CursorUtil.getColumnIndexOrThrow(_cursor, "senderUserIdHash");
          final int _cursorIndexOfSenderDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "senderDisplayName");
          final int _cursorIndexOfServerMessageId = CursorUtil.getColumnIndexOrThrow(_cursor, "serverMessageId");
          final int _cursorIndexOfEnvelopeJson = CursorUtil.getColumnIndexOrThrow(_cursor, "envelopeJson");
          final int _cursorIndexOfMessagePreview = CursorUtil.getColumnIndexOrThrow(_cursor, "messagePreview");
          final int _cursorIndexOfIsOutgoing = CursorUtil.getColumnIndexOrThrow(_cursor, "isOutgoing");
          final int _cursorIndexOfMessageStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "messageStatus");
          final int _cursorIndexOfCreatedAtEpochMs = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAtEpochMs");
          final int _cursorIndexOfSenderScreenCaptureBlocked = CursorUtil.getColumnIndexOrThrow(_cursor, "senderScreenCaptureBlocked");
          final int _cursorIndexOfIsRead = CursorUtil.getColumnIndexOrThrow(_cursor, "isRead");
          final int _cursorIndexOfReplyToMessageId = CursorUtil.getColumnIndexOrThrow(_cursor, "replyToMessageId");
          final int _cursorIndexOfReplyToPreview = CursorUtil.getColumnIndexOrThrow(_cursor, "replyToPreview");
          final int _cursorIndexOfReplyToIsOutgoing = CursorUtil.getColumnIndexOrThrow(_cursor, "replyToIsOutgoing");
          final int _cursorIndexOfReactionsJson = CursorUtil.getColumnIndexOrThrow(_cursor, "reactionsJson");
          final EncryptedMessageEntity _result;
          if (_cursor.moveToFirst()) {
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpConversationId;
            _tmpConversationId = _cursor.getString(_cursorIndexOfConversationId);
            final String _tmpSenderUserIdHash;
            _tmpSenderUserIdHash = _cursor.getString(_cursorIndexOfSenderUserIdHash);
            final String _tmpSenderDisplayName;
            if (_cursor.isNull(_cursorIndexOfSenderDisplayName)) {
              _tmpSenderDisplayName = null;
            } else {
              _tmpSenderDisplayName = _cursor.getString(_cursorIndexOfSenderDisplayName);
            }
            final String _tmpServerMessageId;
            if (_cursor.isNull(_cursorIndexOfServerMessageId)) {
              _tmpServerMessageId = null;
            } else {
              _tmpServerMessageId = _cursor.getString(_cursorIndexOfServerMessageId);
            }
            final String _tmpEnvelopeJson;
            _tmpEnvelopeJson = _cursor.getString(_cursorIndexOfEnvelopeJson);
            final String _tmpMessagePreview;
            _tmpMessagePreview = _cursor.getString(_cursorIndexOfMessagePreview);
            final boolean _tmpIsOutgoing;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsOutgoing);
            _tmpIsOutgoing = _tmp != 0;
            final int _tmpMessageStatus;
            _tmpMessageStatus = _cursor.getInt(_cursorIndexOfMessageStatus);
            final long _tmpCreatedAtEpochMs;
            _tmpCreatedAtEpochMs = _cursor.getLong(_cursorIndexOfCreatedAtEpochMs);
            final boolean _tmpSenderScreenCaptureBlocked;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfSenderScreenCaptureBlocked);
            _tmpSenderScreenCaptureBlocked = _tmp_1 != 0;
            final boolean _tmpIsRead;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfIsRead);
            _tmpIsRead = _tmp_2 != 0;
            final String _tmpReplyToMessageId;
            if (_cursor.isNull(_cursorIndexOfReplyToMessageId)) {
              _tmpReplyToMessageId = null;
            } else {
              _tmpReplyToMessageId = _cursor.getString(_cursorIndexOfReplyToMessageId);
            }
            final String _tmpReplyToPreview;
            if (_cursor.isNull(_cursorIndexOfReplyToPreview)) {
              _tmpReplyToPreview = null;
            } else {
              _tmpReplyToPreview = _cursor.getString(_cursorIndexOfReplyToPreview);
            }
            final boolean _tmpReplyToIsOutgoing;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfReplyToIsOutgoing);
            _tmpReplyToIsOutgoing = _tmp_3 != 0;
            final String _tmpReactionsJson;
            _tmpReactionsJson = _cursor.getString(_cursorIndexOfReactionsJson);
            _result = new EncryptedMessageEntity(_tmpId,_tmpConversationId,_tmpSenderUserIdHash,_tmpSenderDisplayName,_tmpServerMessageId,_tmpEnvelopeJson,_tmpMessagePreview,_tmpIsOutgoing,_tmpMessageStatus,_tmpCreatedAtEpochMs,_tmpSenderScreenCaptureBlocked,_tmpIsRead,_tmpReplyToMessageId,_tmpReplyToPreview,_tmpReplyToIsOutgoing,_tmpReactionsJson);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object allConversationIds(
      final Continuation<? super List<String>> $completion) {
    final String _sql = "SELECT DISTINCT conversationId FROM chat_messages";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<String>>() {
      @Override
      public List<String> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<String> _result = new ArrayList<String>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final String _item;
            // A NULL conversationId would be added as a null list entry rather than skipped.
            if (_cursor.isNull(0)) {
              _item = null;
            } else {
              _item = _cursor.getString(0);
            }
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object anyPeerBlocksScreenCapture(final Continuation<? super Boolean> $completion) {
    final String _sql = "SELECT EXISTS(SELECT 1 FROM peer_privacy WHERE screenCaptureBlocked = 1 LIMIT 1)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Boolean>() {
      @Override
      public Boolean call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Boolean _result;
          if (_cursor.moveToFirst()) {
            final Integer _tmp;
            if (_cursor.isNull(0)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(0);
            }
            final boolean _tmp_1;
            _tmp_1 = _tmp != null && _tmp != 0;
            _result = _tmp_1;
          } else {
            _result = false;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object messagesByConversation(final String conversationId,
      final Continuation<? super List<EncryptedMessageEntity>> $completion) {
    final String _sql = "SELECT * FROM chat_messages WHERE conversationId = ? ORDER BY createdAtEpochMs ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, conversationId);
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<EncryptedMessageEntity>>() {
      @Override
      public List<EncryptedMessageEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfConversationId = CursorUtil.getColumnIndexOrThrow(_cursor, "conversationId");
          final int _cursorIndexOfSenderUserIdHash = CursorUtil.getColumnIndexOrThrow(_cursor, "senderUserIdHash");
          final int _cursorIndexOfSenderDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "senderDisplayName");
          final int _cursorIndexOfServerMessageId = CursorUtil.getColumnIndexOrThrow(_cursor, "serverMessageId");
          final int _cursorIndexOfEnvelopeJson = CursorUtil.getColumnIndexOrThrow(_cursor, "envelopeJson");
          final int _cursorIndexOfMessagePreview = CursorUtil.getColumnIndexOrThrow(_cursor, "messagePreview");
          final int _cursorIndexOfIsOutgoing = CursorUtil.getColumnIndexOrThrow(_cursor, "isOutgoing");
          final int _cursorIndexOfMessageStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "messageStatus");
          final int _cursorIndexOfCreatedAtEpochMs = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAtEpochMs");
          final int _cursorIndexOfSenderScreenCaptureBlocked = CursorUtil.getColumnIndexOrThrow(_cursor, "senderScreenCaptureBlocked");
          final int _cursorIndexOfIsRead = CursorUtil.getColumnIndexOrThrow(_cursor, "isRead");
          final int _cursorIndexOfReplyToMessageId = CursorUtil.getColumnIndexOrThrow(_cursor, "replyToMessageId");
          final int _cursorIndexOfReplyToPreview = CursorUtil.getColumnIndexOrThrow(_cursor, "replyToPreview");
          final int _cursorIndexOfReplyToIsOutgoing = CursorUtil.getColumnIndexOrThrow(_cursor, "replyToIsOutgoing");
          final int _cursorIndexOfReactionsJson = CursorUtil.getColumnIndexOrThrow(_cursor, "reactionsJson");
          final List<EncryptedMessageEntity> _result = new ArrayList<EncryptedMessageEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final EncryptedMessageEntity _item;
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpConversationId;
            _tmpConversationId = _cursor.getString(_cursorIndexOfConversationId);
            final String _tmpSenderUserIdHash;
            _tmpSenderUserIdHash = _cursor.getString(_cursorIndexOfSenderUserIdHash);
            final String _tmpSenderDisplayName;
            if (_cursor.isNull(_cursorIndexOfSenderDisplayName)) {
              _tmpSenderDisplayName = null;
            } else {
              _tmpSenderDisplayName = _cursor.getString(_cursorIndexOfSenderDisplayName);
            }
            final String _tmpServerMessageId;
            if (_cursor.isNull(_cursorIndexOfServerMessageId)) {
              _tmpServerMessageId = null;
            } else {
              _tmpServerMessageId = _cursor.getString(_cursorIndexOfServerMessageId);
            }
            final String _tmpEnvelopeJson;
            _tmpEnvelopeJson = _cursor.getString(_cursorIndexOfEnvelopeJson);
            final String _tmpMessagePreview;
            _tmpMessagePreview = _cursor.getString(_cursorIndexOfMessagePreview);
            final boolean _tmpIsOutgoing;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsOutgoing);
            _tmpIsOutgoing = _tmp != 0;
            final int _tmpMessageStatus;
            _tmpMessageStatus = _cursor.getInt(_cursorIndexOfMessageStatus);
            final long _tmpCreatedAtEpochMs;
            _tmpCreatedAtEpochMs = _cursor.getLong(_cursorIndexOfCreatedAtEpochMs);
            final boolean _tmpSenderScreenCaptureBlocked;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfSenderScreenCaptureBlocked);
            _tmpSenderScreenCaptureBlocked = _tmp_1 != 0;
            final boolean _tmpIsRead;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfIsRead);
            _tmpIsRead = _tmp_2 != 0;
            final String _tmpReplyToMessageId;
            if (_cursor.isNull(_cursorIndexOfReplyToMessageId)) {
              _tmpReplyToMessageId = null;
            } else {
              _tmpReplyToMessageId = _cursor.getString(_cursorIndexOfReplyToMessageId);
            }
            final String _tmpReplyToPreview;
            if (_cursor.isNull(_cursorIndexOfReplyToPreview)) {
              _tmpReplyToPreview = null;
            } else {
              _tmpReplyToPreview = _cursor.getString(_cursorIndexOfReplyToPreview);
            }
            final boolean _tmpReplyToIsOutgoing;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfReplyToIsOutgoing);
            _tmpReplyToIsOutgoing = _tmp_3 != 0;
            final String _tmpReactionsJson;
            _tmpReactionsJson = _cursor.getString(_cursorIndexOfReactionsJson);
            _item = new EncryptedMessageEntity(_tmpId,_tmpConversationId,_tmpSenderUserIdHash,_tmpSenderDisplayName,_tmpServerMessageId,_tmpEnvelopeJson,_tmpMessagePreview,_tmpIsOutgoing,_tmpMessageStatus,_tmpCreatedAtEpochMs,_tmpSenderScreenCaptureBlocked,_tmpIsRead,_tmpReplyToMessageId,_tmpReplyToPreview,_tmpReplyToIsOutgoing,_tmpReactionsJson);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object peerPrivacy(final String userIdHash,
      final Continuation<? super PeerPrivacyEntity> $completion) {
    final String _sql = "SELECT * FROM peer_privacy WHERE userIdHash = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, userIdHash);
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<PeerPrivacyEntity>() {
      @Override
      public PeerPrivacyEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfUserIdHash = CursorUtil.getColumnIndexOrThrow(_cursor, "userIdHash");
          final int _cursorIndexOfScreenCaptureBlocked = CursorUtil.getColumnIndexOrThrow(_cursor, "screenCaptureBlocked");
          final int _cursorIndexOfUpdatedAtEpochMs = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAtEpochMs");
          final PeerPrivacyEntity _result;
          if (_cursor.moveToFirst()) {
            final String _tmpUserIdHash;
            _tmpUserIdHash = _cursor.getString(_cursorIndexOfUserIdHash);
            final boolean _tmpScreenCaptureBlocked;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfScreenCaptureBlocked);
            _tmpScreenCaptureBlocked = _tmp != 0;
            final long _tmpUpdatedAtEpochMs;
            _tmpUpdatedAtEpochMs = _cursor.getLong(_cursorIndexOfUpdatedAtEpochMs);
            _result = new PeerPrivacyEntity(_tmpUserIdHash,_tmpScreenCaptureBlocked,_tmpUpdatedAtEpochMs);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Returns an empty list, so no TypeConverters are needed for this class: every column maps
  // directly to a String, long, int or boolean.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
