/*
 * Implements the Room database over four tables (chat_messages, session_keys, peer_privacy,
 * conversation_prefs) kept in the file renrolor-secure.db. createOpenHelper builds a
 * RoomOpenHelper delegate that creates, drops, validates and pre-migrates those tables, then hands
 * it to a framework SQLite open helper. When the file opens, the delegate stores the handle and
 * sets up the invalidation tracker, whose table list names the same four tables so observers learn
 * of writes to them. clearAllTables empties every table in one transaction and then checkpoints
 * and vacuums the file. encryptedDao lazily builds one DAO bound to this database instance and
 * hands the same object to every caller.
 */
package ru.renrolor.app.data.local

import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import androidx.room.RoomOpenHelper
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory

/**
 * Table names, column definitions and the identity hash here must agree in all three places they
 * appear: the CREATE statements, the expected TableInfo in onValidateSchema, and the invalidation
 * tracker list.
 */
class RenroLorDatabase_Impl : RenroLorDatabase() {

    /**
     * Volatile so that a DAO assigned inside the synchronized block in encryptedDao is visible to
     * threads that read it on the unlocked fast path.
     */
    @Volatile
    private var _encryptedDao: EncryptedDao? = null

    /**
     * Called once by RoomDatabase during initialisation; the returned helper opens the file
     * lazily, and the delegate callbacks below run on that first open.
     */
    override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper {
        // The delegate is given schema version 7, and the same hash string is passed twice after
        // it, as the identity hash and the legacy hash that RoomOpenHelper checks against
        // room_master_table on open.
        val _openCallback: SupportSQLiteOpenHelper.Callback =
            RoomOpenHelper(
                config,
                object : RoomOpenHelper.Delegate(7) {
                        // Called on a brand-new file, and again after dropAllTables during a
                        // destructive rebuild; IF NOT EXISTS keeps a rerun from failing on a table
                        // that is still there. Each column listed here has to match its
                        // TableInfo.Column in onValidateSchema, or the next open reports the
                        // schema as invalid.
                        override fun createAllTables(db: SupportSQLiteDatabase) {
                            // Only id is the primary key, and no index is created on
                            // conversationId. Boolean fields such as isOutgoing, isRead and
                            // replyToIsOutgoing are stored as INTEGER NOT NULL 0/1.
                            // senderDisplayName, serverMessageId, replyToMessageId and
                            // replyToPreview are the only nullable columns.
                            db.execSQL(
                                "CREATE TABLE IF NOT EXISTS `chat_messages` " +
                                    "(`id` TEXT NOT NULL, " +
                                    "`conversationId` TEXT NOT NULL, " +
                                    "`senderUserIdHash` TEXT NOT NULL, " +
                                    "`senderDisplayName` TEXT, " +
                                    "`serverMessageId` TEXT, " +
                                    "`envelopeJson` TEXT NOT NULL, " +
                                    "`messagePreview` TEXT NOT NULL, " +
                                    "`isOutgoing` INTEGER NOT NULL, " +
                                    "`messageStatus` INTEGER NOT NULL, " +
                                    "`createdAtEpochMs` INTEGER NOT NULL, " +
                                    "`senderScreenCaptureBlocked` INTEGER NOT NULL, " +
                                    "`isRead` INTEGER NOT NULL, " +
                                    "`replyToMessageId` TEXT, " +
                                    "`replyToPreview` TEXT, " +
                                    "`replyToIsOutgoing` INTEGER NOT NULL, " +
                                    "`reactionsJson` TEXT NOT NULL, " +
                                    "PRIMARY KEY(`id`))",
                            )
                            // conversationId is the primary key, so the table holds at most one
                            // chain-state row per conversation; a second insert for the same id
                            // conflicts instead of adding a row.
                            db.execSQL(
                                "CREATE TABLE IF NOT EXISTS `session_keys` " +
                                    "(`conversationId` TEXT NOT NULL, " +
                                    "`encryptedChainState` TEXT NOT NULL, " +
                                    "`updatedAtEpochMs` INTEGER NOT NULL, " +
                                    "PRIMARY KEY(`conversationId`))",
                            )
                            // Keyed by userIdHash, so each peer has one flag row;
                            // screenCaptureBlocked is stored as a 0/1 INTEGER.
                            db.execSQL(
                                "CREATE TABLE IF NOT EXISTS `peer_privacy` " +
                                    "(`userIdHash` TEXT NOT NULL, " +
                                    "`screenCaptureBlocked` INTEGER NOT NULL, " +
                                    "`updatedAtEpochMs` INTEGER NOT NULL, " +
                                    "PRIMARY KEY(`userIdHash`))",
                            )
                            // maskPinHash is the only nullable column; mutedUntilEpochMs and
                            // maskEnabled are always present for every stored conversation.
                            db.execSQL(
                                "CREATE TABLE IF NOT EXISTS `conversation_prefs` " +
                                    "(`conversationId` TEXT NOT NULL, " +
                                    "`mutedUntilEpochMs` INTEGER NOT NULL, " +
                                    "`maskEnabled` INTEGER NOT NULL, " +
                                    "`maskPinHash` TEXT, " +
                                    "`updatedAtEpochMs` INTEGER NOT NULL, " +
                                    "PRIMARY KEY(`conversationId`))",
                            )
                            // room_master_table sits outside the entity tables and is not dropped
                            // by dropAllTables, so it survives a destructive rebuild.
                            db.execSQL(
                                "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)",
                            )
                            // INSERT OR REPLACE keeps this a single row even when createAllTables
                            // runs again after a drop. The stored hash is compared with the one
                            // passed to RoomOpenHelper on later opens, and a mismatch stops the
                            // open. Changing the schema therefore means changing this literal and
                            // both constructor arguments together.
                            db.execSQL(
                                "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'f949a06e32d14415f18dd24e8a2bf962')",
                            )
                        }

                        // Drops only the four entity tables; createAllTables is expected to follow
                        // and rebuild them. Registered callbacks are told of the destructive
                        // migration only after all four tables are gone.
                        override fun dropAllTables(db: SupportSQLiteDatabase) {
                            db.execSQL("DROP TABLE IF EXISTS `chat_messages`")
                            db.execSQL("DROP TABLE IF EXISTS `session_keys`")
                            db.execSQL("DROP TABLE IF EXISTS `peer_privacy`")
                            db.execSQL("DROP TABLE IF EXISTS `conversation_prefs`")
                            // mCallbacks is null when no callbacks were registered on the builder,
                            // so each loop in this delegate checks for null first.
                            if (mCallbacks != null) {
                                for (_i in mCallbacks!!.indices) {
                                    mCallbacks!![_i].onDestructiveMigration(db)
                                }
                            }
                        }

                        // Runs after createAllTables, so callbacks already see the empty tables
                        // and can seed rows into them.
                        override fun onCreate(db: SupportSQLiteDatabase) {
                            if (mCallbacks != null) {
                                for (_i in mCallbacks!!.indices) {
                                    mCallbacks!![_i].onCreate(db)
                                }
                            }
                        }

                        // Runs on every open, after creation, migration and validation have
                        // finished.
                        override fun onOpen(db: SupportSQLiteDatabase) {
                            // mDatabase is assigned first so that internalInitInvalidationTracker
                            // and the callbacks below all work against this open handle.
                            mDatabase = db
                            // Sets up the invalidation tracker on this connection before any
                            // registered callback runs.
                            internalInitInvalidationTracker(db)
                            if (mCallbacks != null) {
                                for (_i in mCallbacks!!.indices) {
                                    mCallbacks!![_i].onOpen(db)
                                }
                            }
                        }

                        // Runs before migrations are applied and removes triggers whose names
                        // start with room_fts_content_sync_. With triggers named
                        // room_fts_content_sync_notes_BEFORE_UPDATE and audit_log, only the first
                        // is dropped.
                        override fun onPreMigrate(db: SupportSQLiteDatabase) {
                            // Drop FTS content-sync triggers before migrating
                            val existingTriggers: List<String> =
                                buildList {
                                    // Every trigger name is copied into a list, and use closes the
                                    // cursor before any DROP runs, so the schema is not changed
                                    // while sqlite_master is still being read.
                                    db.query("SELECT name FROM sqlite_master WHERE type = 'trigger'").use { cursor ->
                                        while (cursor.moveToNext()) {
                                            add(cursor.getString(0))
                                        }
                                    }
                                }
                            // The prefix test is case-sensitive. DROP TRIGGER IF EXISTS does not
                            // fail if a trigger has already gone by the time it is reached.
                            for (triggerName in existingTriggers) {
                                if (triggerName.startsWith("room_fts_content_sync_")) {
                                    db.execSQL("DROP TRIGGER IF EXISTS $triggerName")
                                }
                            }
                        }

                        // Nothing is done after migrations; triggers removed in onPreMigrate are
                        // not recreated by this delegate.
                        override fun onPostMigrate(db: SupportSQLiteDatabase) {}

                        // Checks the tables in a fixed order: chat_messages, session_keys,
                        // peer_privacy, conversation_prefs. For each one it builds the expected
                        // TableInfo, reads the live one with TableInfo.read and compares them. The
                        // first mismatch returns isValid=false with a message naming the table,
                        // its entity class and both descriptions, and the tables after it are not
                        // checked. RoomOpenHelper treats an invalid result as a failed open.
                        override fun onValidateSchema(db: SupportSQLiteDatabase): RoomOpenHelper.ValidationResult {
                            // 16 is the initial capacity and equals the number of columns. Columns
                            // are compared by name, type affinity, nullability and primary key
                            // position.
                            val _columnsChatMessages: MutableMap<String, TableInfo.Column> = HashMap(16)
                            // primaryKeyPosition 1 marks id as the first, and here only, key
                            // column; the 0 used on every other column means the column is not
                            // part of the key.
                            _columnsChatMessages["id"] =
                                TableInfo.Column(
                                    name = "id",
                                    type = "TEXT",
                                    notNull = true,
                                    primaryKeyPosition = 1,
                                    defaultValue = null,
                                    createdFrom = TableInfo.CREATED_FROM_ENTITY,
                                )
                            _columnsChatMessages["conversationId"] =
                                TableInfo.Column(
                                    name = "conversationId",
                                    type = "TEXT",
                                    notNull = true,
                                    primaryKeyPosition = 0,
                                    defaultValue = null,
                                    createdFrom = TableInfo.CREATED_FROM_ENTITY,
                                )
                            _columnsChatMessages["senderUserIdHash"] =
                                TableInfo.Column(
                                    name = "senderUserIdHash",
                                    type = "TEXT",
                                    notNull = true,
                                    primaryKeyPosition = 0,
                                    defaultValue = null,
                                    createdFrom = TableInfo.CREATED_FROM_ENTITY,
                                )
                            // notNull=false matches the nullable TEXT column in the CREATE
                            // statement; flipping either one without the other fails validation.
                            _columnsChatMessages["senderDisplayName"] =
                                TableInfo.Column(
                                    name = "senderDisplayName",
                                    type = "TEXT",
                                    notNull = false,
                                    primaryKeyPosition = 0,
                                    defaultValue = null,
                                    createdFrom = TableInfo.CREATED_FROM_ENTITY,
                                )
                            _columnsChatMessages["serverMessageId"] =
                                TableInfo.Column(
                                    name = "serverMessageId",
                                    type = "TEXT",
                                    notNull = false,
                                    primaryKeyPosition = 0,
                                    defaultValue = null,
                                    createdFrom = TableInfo.CREATED_FROM_ENTITY,
                                )
                            _columnsChatMessages["envelopeJson"] =
                                TableInfo.Column(
                                    name = "envelopeJson",
                                    type = "TEXT",
                                    notNull = true,
                                    primaryKeyPosition = 0,
                                    defaultValue = null,
                                    createdFrom = TableInfo.CREATED_FROM_ENTITY,
                                )
                            _columnsChatMessages["messagePreview"] =
                                TableInfo.Column(
                                    name = "messagePreview",
                                    type = "TEXT",
                                    notNull = true,
                                    primaryKeyPosition = 0,
                                    defaultValue = null,
                                    createdFrom = TableInfo.CREATED_FROM_ENTITY,
                                )
                            // Boolean flags are expected as INTEGER NOT NULL, matching the 0/1
                            // storage used in createAllTables.
                            _columnsChatMessages["isOutgoing"] =
                                TableInfo.Column(
                                    name = "isOutgoing",
                                    type = "INTEGER",
                                    notNull = true,
                                    primaryKeyPosition = 0,
                                    defaultValue = null,
                                    createdFrom = TableInfo.CREATED_FROM_ENTITY,
                                )
                            _columnsChatMessages["messageStatus"] =
                                TableInfo.Column(
                                    name = "messageStatus",
                                    type = "INTEGER",
                                    notNull = true,
                                    primaryKeyPosition = 0,
                                    defaultValue = null,
                                    createdFrom = TableInfo.CREATED_FROM_ENTITY,
                                )
                            _columnsChatMessages["createdAtEpochMs"] =
                                TableInfo.Column(
                                    name = "createdAtEpochMs",
                                    type = "INTEGER",
                                    notNull = true,
                                    primaryKeyPosition = 0,
                                    defaultValue = null,
                                    createdFrom = TableInfo.CREATED_FROM_ENTITY,
                                )
                            _columnsChatMessages["senderScreenCaptureBlocked"] =
                                TableInfo.Column(
                                    name = "senderScreenCaptureBlocked",
                                    type = "INTEGER",
                                    notNull = true,
                                    primaryKeyPosition = 0,
                                    defaultValue = null,
                                    createdFrom = TableInfo.CREATED_FROM_ENTITY,
                                )
                            _columnsChatMessages["isRead"] =
                                TableInfo.Column(
                                    name = "isRead",
                                    type = "INTEGER",
                                    notNull = true,
                                    primaryKeyPosition = 0,
                                    defaultValue = null,
                                    createdFrom = TableInfo.CREATED_FROM_ENTITY,
                                )
                            _columnsChatMessages["replyToMessageId"] =
                                TableInfo.Column(
                                    name = "replyToMessageId",
                                    type = "TEXT",
                                    notNull = false,
                                    primaryKeyPosition = 0,
                                    defaultValue = null,
                                    createdFrom = TableInfo.CREATED_FROM_ENTITY,
                                )
                            _columnsChatMessages["replyToPreview"] =
                                TableInfo.Column(
                                    name = "replyToPreview",
                                    type = "TEXT",
                                    notNull = false,
                                    primaryKeyPosition = 0,
                                    defaultValue = null,
                                    createdFrom = TableInfo.CREATED_FROM_ENTITY,
                                )
                            _columnsChatMessages["replyToIsOutgoing"] =
                                TableInfo.Column(
                                    name = "replyToIsOutgoing",
                                    type = "INTEGER",
                                    notNull = true,
                                    primaryKeyPosition = 0,
                                    defaultValue = null,
                                    createdFrom = TableInfo.CREATED_FROM_ENTITY,
                                )
                            _columnsChatMessages["reactionsJson"] =
                                TableInfo.Column(
                                    name = "reactionsJson",
                                    type = "TEXT",
                                    notNull = true,
                                    primaryKeyPosition = 0,
                                    defaultValue = null,
                                    createdFrom = TableInfo.CREATED_FROM_ENTITY,
                                )
                            // Empty sets mean the live table must have no foreign keys and no
                            // indices; an index added to chat_messages by hand would make the
                            // comparison fail.
                            val _foreignKeysChatMessages: MutableSet<TableInfo.ForeignKey> = HashSet(0)
                            val _indicesChatMessages: MutableSet<TableInfo.Index> = HashSet(0)
                            val _infoChatMessages: TableInfo =
                                TableInfo(
                                    "chat_messages",
                                    _columnsChatMessages,
                                    _foreignKeysChatMessages,
                                    _indicesChatMessages,
                                )
                            val _existingChatMessages: TableInfo =
                                TableInfo.read(
                                    db,
                                    "chat_messages",
                                )
                            // equals compares the whole description, so one changed column type or
                            // nullability is enough to reject the table.
                            if (!_infoChatMessages.equals(_existingChatMessages)) {
                                // The message prints both descriptions in full, so a failed open
                                // shows which column differs.
                                return RoomOpenHelper.ValidationResult(
                                    isValid = false,
                                    expectedFoundMsg =
                                        "chat_messages(ru.renrolor.app.data.local.EncryptedMessageEntity).\n" +
                                            " Expected:\n" +
                                            _infoChatMessages +
                                            "\n" +
                                            " Found:\n" +
                                            _existingChatMessages,
                                )
                            }
                            // Capacity 3 equals the three session_keys columns; conversationId
                            // holds key position 1.
                            val _columnsSessionKeys: MutableMap<String, TableInfo.Column> = HashMap(3)
                            _columnsSessionKeys["conversationId"] =
                                TableInfo.Column(
                                    name = "conversationId",
                                    type = "TEXT",
                                    notNull = true,
                                    primaryKeyPosition = 1,
                                    defaultValue = null,
                                    createdFrom = TableInfo.CREATED_FROM_ENTITY,
                                )
                            _columnsSessionKeys["encryptedChainState"] =
                                TableInfo.Column(
                                    name = "encryptedChainState",
                                    type = "TEXT",
                                    notNull = true,
                                    primaryKeyPosition = 0,
                                    defaultValue = null,
                                    createdFrom = TableInfo.CREATED_FROM_ENTITY,
                                )
                            _columnsSessionKeys["updatedAtEpochMs"] =
                                TableInfo.Column(
                                    name = "updatedAtEpochMs",
                                    type = "INTEGER",
                                    notNull = true,
                                    primaryKeyPosition = 0,
                                    defaultValue = null,
                                    createdFrom = TableInfo.CREATED_FROM_ENTITY,
                                )
                            val _foreignKeysSessionKeys: MutableSet<TableInfo.ForeignKey> = HashSet(0)
                            val _indicesSessionKeys: MutableSet<TableInfo.Index> = HashSet(0)
                            val _infoSessionKeys: TableInfo =
                                TableInfo(
                                    "session_keys",
                                    _columnsSessionKeys,
                                    _foreignKeysSessionKeys,
                                    _indicesSessionKeys,
                                )
                            val _existingSessionKeys: TableInfo =
                                TableInfo.read(
                                    db,
                                    "session_keys",
                                )
                            // A mismatch here is reported only if chat_messages already passed.
                            if (!_infoSessionKeys.equals(_existingSessionKeys)) {
                                return RoomOpenHelper.ValidationResult(
                                    isValid = false,
                                    expectedFoundMsg =
                                        "session_keys(ru.renrolor.app.data.local.SessionKeyEntity).\n" +
                                            " Expected:\n" +
                                            _infoSessionKeys +
                                            "\n" +
                                            " Found:\n" +
                                            _existingSessionKeys,
                                )
                            }
                            // peer_privacy is described with the same three-column shape as
                            // session_keys, keyed by userIdHash instead of conversationId.
                            val _columnsPeerPrivacy: MutableMap<String, TableInfo.Column> = HashMap(3)
                            _columnsPeerPrivacy["userIdHash"] =
                                TableInfo.Column(
                                    name = "userIdHash",
                                    type = "TEXT",
                                    notNull = true,
                                    primaryKeyPosition = 1,
                                    defaultValue = null,
                                    createdFrom = TableInfo.CREATED_FROM_ENTITY,
                                )
                            _columnsPeerPrivacy["screenCaptureBlocked"] =
                                TableInfo.Column(
                                    name = "screenCaptureBlocked",
                                    type = "INTEGER",
                                    notNull = true,
                                    primaryKeyPosition = 0,
                                    defaultValue = null,
                                    createdFrom = TableInfo.CREATED_FROM_ENTITY,
                                )
                            _columnsPeerPrivacy["updatedAtEpochMs"] =
                                TableInfo.Column(
                                    name = "updatedAtEpochMs",
                                    type = "INTEGER",
                                    notNull = true,
                                    primaryKeyPosition = 0,
                                    defaultValue = null,
                                    createdFrom = TableInfo.CREATED_FROM_ENTITY,
                                )
                            val _foreignKeysPeerPrivacy: MutableSet<TableInfo.ForeignKey> = HashSet(0)
                            val _indicesPeerPrivacy: MutableSet<TableInfo.Index> = HashSet(0)
                            val _infoPeerPrivacy: TableInfo =
                                TableInfo(
                                    "peer_privacy",
                                    _columnsPeerPrivacy,
                                    _foreignKeysPeerPrivacy,
                                    _indicesPeerPrivacy,
                                )
                            val _existingPeerPrivacy: TableInfo =
                                TableInfo.read(
                                    db,
                                    "peer_privacy",
                                )
                            if (!_infoPeerPrivacy.equals(_existingPeerPrivacy)) {
                                return RoomOpenHelper.ValidationResult(
                                    isValid = false,
                                    expectedFoundMsg =
                                        "peer_privacy(ru.renrolor.app.data.local.PeerPrivacyEntity).\n" +
                                            " Expected:\n" +
                                            _infoPeerPrivacy +
                                            "\n" +
                                            " Found:\n" +
                                            _existingPeerPrivacy,
                                )
                            }
                            // conversation_prefs has five columns, and conversationId again is the
                            // only key column.
                            val _columnsConversationPrefs: MutableMap<String, TableInfo.Column> = HashMap(5)
                            _columnsConversationPrefs["conversationId"] =
                                TableInfo.Column(
                                    name = "conversationId",
                                    type = "TEXT",
                                    notNull = true,
                                    primaryKeyPosition = 1,
                                    defaultValue = null,
                                    createdFrom = TableInfo.CREATED_FROM_ENTITY,
                                )
                            _columnsConversationPrefs["mutedUntilEpochMs"] =
                                TableInfo.Column(
                                    name = "mutedUntilEpochMs",
                                    type = "INTEGER",
                                    notNull = true,
                                    primaryKeyPosition = 0,
                                    defaultValue = null,
                                    createdFrom = TableInfo.CREATED_FROM_ENTITY,
                                )
                            _columnsConversationPrefs["maskEnabled"] =
                                TableInfo.Column(
                                    name = "maskEnabled",
                                    type = "INTEGER",
                                    notNull = true,
                                    primaryKeyPosition = 0,
                                    defaultValue = null,
                                    createdFrom = TableInfo.CREATED_FROM_ENTITY,
                                )
                            // The only nullable column in conversation_prefs; validation expects
                            // notNull=false here.
                            _columnsConversationPrefs["maskPinHash"] =
                                TableInfo.Column(
                                    name = "maskPinHash",
                                    type = "TEXT",
                                    notNull = false,
                                    primaryKeyPosition = 0,
                                    defaultValue = null,
                                    createdFrom = TableInfo.CREATED_FROM_ENTITY,
                                )
                            _columnsConversationPrefs["updatedAtEpochMs"] =
                                TableInfo.Column(
                                    name = "updatedAtEpochMs",
                                    type = "INTEGER",
                                    notNull = true,
                                    primaryKeyPosition = 0,
                                    defaultValue = null,
                                    createdFrom = TableInfo.CREATED_FROM_ENTITY,
                                )
                            val _foreignKeysConversationPrefs: MutableSet<TableInfo.ForeignKey> = HashSet(0)
                            val _indicesConversationPrefs: MutableSet<TableInfo.Index> = HashSet(0)
                            val _infoConversationPrefs: TableInfo =
                                TableInfo(
                                    "conversation_prefs",
                                    _columnsConversationPrefs,
                                    _foreignKeysConversationPrefs,
                                    _indicesConversationPrefs,
                                )
                            val _existingConversationPrefs: TableInfo =
                                TableInfo.read(
                                    db,
                                    "conversation_prefs",
                                )
                            if (!_infoConversationPrefs.equals(_existingConversationPrefs)) {
                                return RoomOpenHelper.ValidationResult(
                                    isValid = false,
                                    expectedFoundMsg =
                                        "conversation_prefs(ru.renrolor.app.data.local.ConversationPrefsEntity).\n" +
                                            " Expected:\n" +
                                            _infoConversationPrefs +
                                            "\n" +
                                            " Found:\n" +
                                            _existingConversationPrefs,
                                )
                            }
                            // Reached only when all four live tables match their expected
                            // descriptions.
                            return RoomOpenHelper.ValidationResult(
                                isValid = true,
                                expectedFoundMsg = null,
                            )
                        }
                    },
                "f949a06e32d14415f18dd24e8a2bf962",
                "f949a06e32d14415f18dd24e8a2bf962",
            )
        // The database file name is fixed here, so every instance of this class opens the same
        // renrolor-secure.db in the app's database directory.
        val _sqliteConfig: SupportSQLiteOpenHelper.Configuration =
            SupportSQLiteOpenHelper.Configuration.builder(config.context)
                .name("renrolor-secure.db")
                .callback(_openCallback)
                .build()
        // The helper comes from FrameworkSQLiteOpenHelperFactory, which opens the file through the
        // platform SQLite library.
        return FrameworkSQLiteOpenHelperFactory().create(_sqliteConfig)
    }

    /**
     * Observed queries are invalidated only for the four tables listed; a new table must be added
     * here as well as in createAllTables.
     */
    override fun createInvalidationTracker(): InvalidationTracker {
        // Both maps are empty because this schema has no FTS shadow tables and no views.
        val _shadowTablesMap: HashMap<String, String> = HashMap(0)
        val _viewTables: HashMap<String, Set<String>> = HashMap(0)
        return InvalidationTracker(
            this,
            _shadowTablesMap,
            _viewTables,
            "chat_messages",
            "session_keys",
            "peer_privacy",
            "conversation_prefs",
        )
    }

    /**
     * Clears every row but keeps the schema and the identity hash row.
     */
    public override fun clearAllTables() {
        // Throws if called on the main thread, since the deletes and VACUUM below block on disk
        // I/O.
        super.assertNotMainThread()
        // Getting writableDatabase opens the file if it is not open yet, which runs the delegate
        // callbacks above.
        val _db: SupportSQLiteDatabase = super.openHelper.writableDatabase
        try {
            // All four DELETEs share one transaction, so a failure part way through rolls them all
            // back and no table is left half-cleared.
            super.beginTransaction()
            _db.execSQL("DELETE FROM `chat_messages`")
            _db.execSQL("DELETE FROM `session_keys`")
            _db.execSQL("DELETE FROM `peer_privacy`")
            _db.execSQL("DELETE FROM `conversation_prefs`")
            // Without this mark, endTransaction would roll back the deletes.
            super.setTransactionSuccessful()
        } finally {
            // endTransaction and the cleanup after it sit in finally, so they also run when a
            // DELETE threw and the deletes were rolled back.
            super.endTransaction()
            // Flush the WAL and reclaim free pages once no transaction is open
            _db.query("PRAGMA wal_checkpoint(FULL)").close()
            // SQLite refuses VACUUM inside a transaction. If the caller already held an outer
            // transaction, endTransaction above only closed the inner level, inTransaction() stays
            // true, and VACUUM is skipped.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM")
            }
        }
    }

    /**
     * Maps EncryptedDao to the converter classes that EncryptedDao_Impl reports, so Room can check
     * at build time that every needed converter was supplied.
     */
    protected override fun getRequiredTypeConverters(): Map<Class<*>, List<Class<*>>> {
        val _typeConvertersMap: HashMap<Class<*>, List<Class<*>>> = HashMap()
        _typeConvertersMap.put(EncryptedDao::class.java, EncryptedDao_Impl.getRequiredConverters())
        return _typeConvertersMap
    }

    /**
     * Returns an empty set: no auto-migration spec classes are required from the builder.
     */
    override fun getRequiredAutoMigrationSpecs(): Set<Class<out AutoMigrationSpec>> {
        val _autoMigrationSpecsSet: HashSet<Class<out AutoMigrationSpec>> = HashSet()
        return _autoMigrationSpecsSet
    }

    /**
     * Returns an empty list, so no automatic migrations are added from here.
     */
    override fun getAutoMigrations(autoMigrationSpecs: Map<Class<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
        val _autoMigrations: MutableList<Migration> = ArrayList()
        return _autoMigrations
    }

    /**
     * Double-checked lazy creation. The unlocked read returns quickly once the DAO exists, and the
     * lock is taken only while it may still be null.
     */
    override fun encryptedDao(): EncryptedDao {
        if (_encryptedDao != null) {
            return _encryptedDao!!
        } else {
            // Locking on this means two threads that both saw null reach the check below one after
            // the other; the second finds the DAO already set and returns the same instance.
            synchronized(this) {
                // The second null check inside the lock keeps a thread that waited for the lock
                // from building a second EncryptedDao_Impl.
                if (_encryptedDao == null) {
                    _encryptedDao = EncryptedDao_Impl(this)
                }
                return _encryptedDao!!
            }
        }
    }
}
