/*
 * Room database at schema version 7 holding only the chat message table, built with one explicit
 * migration and destructive fallback for older versions.
 */
package ru.renrolor.app.data.local

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

@Database(
    entities = [
        EncryptedMessageEntity::class
    ],
    version = 7,
    exportSchema = false
)
abstract class RenroLorDatabase : RoomDatabase() {
    abstract fun encryptedDao(): EncryptedDao

    companion object {
        fun create(context: Context): RenroLorDatabase {
            // Version 6 databases migrate in place and keep their rows; versions 1 through 5 are
            // dropped and recreated, losing stored messages.
            return Room.databaseBuilder(context, RenroLorDatabase::class.java, "renrolor-secure.db")
                .addMigrations(MIGRATION_6_7)
                .fallbackToDestructiveMigrationFrom(1, 2, 3, 4, 5)
                .build()
        }

        private val MIGRATION_6_7 = object : Migration(6, 7) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // The '[]' default fills existing rows so the NOT NULL constraint holds.
                db.execSQL("ALTER TABLE chat_messages ADD COLUMN reactionsJson TEXT NOT NULL DEFAULT '[]'")
            }
        }
    }
}
