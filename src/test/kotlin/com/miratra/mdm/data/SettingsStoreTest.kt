/*
 * Checks that the settings repository stores kiosk and lock values under the raw preference keys
 * other code reads directly, and that the blocked-app cache keeps the latest row per package
 * through a Room reopen and migration. The repository is built over the SharedPreferences file
 * named by KioskDnsFilterState.PREFS_NAME. As a result, the repository, KioskDnsFilterState and
 * the raw prefs reads all see one file. The cache test writes rows and closes the database. It
 * then marks the file as version 3 and reopens it with a migration to 4 that does nothing, so Room
 * checks the schema against the tables already on disk.
 */
package com.miratra.mdm.data

import android.content.Context
import androidx.room.Room
import androidx.room.migration.Migration
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import com.miratra.mdm.data.db.AppDatabase
import com.miratra.mdm.data.db.BlockedAppCache
import com.miratra.mdm.data.local.PreferencesManager_Factory
import com.miratra.mdm.data.repository.LockExemption
import com.miratra.mdm.data.repository.SettingsRepositoryImpl_Factory
import com.miratra.mdm.kiosk.net.KioskDnsFilterState
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SettingsStoreTest {

    private val context = RuntimeEnvironment.getApplication()
    private val prefs = context.getSharedPreferences(KioskDnsFilterState.PREFS_NAME, Context.MODE_PRIVATE)
    private val database = Room.databaseBuilder(context, AppDatabase::class.java, "app_database")
        .allowMainThreadQueries().build()
    private val repository = SettingsRepositoryImpl_Factory.newInstance(
        PreferencesManager_Factory.newInstance(prefs),
        database.blockedAppCacheDao(),
    )

    @After
    fun close() = database.close()

    @Test
    fun kioskSettingsLandUnderTheKeysTheKioskCodeReadsRaw() = runBlocking {
        repository.setKioskOnlyMode(true)
        repository.setKioskModeEnabled(true)
        repository.setKioskAppPackages(setOf("org.example.maps"))
        // The filter is on, and kiosk mode and kiosk-only mode were set just before, so it reports
        // active.
        KioskDnsFilterState.setFilterEnabled(context, true)
        assertTrue(KioskDnsFilterState.isFilterActive(context))
        // Read raw to pin the key name the repository writes the package set under.
        assertEquals(setOf("org.example.maps"), prefs.getStringSet("kiosk_app_packages", null))

        // Armed by hand so the next call has a value to clear.
        prefs.edit().putBoolean("kiosk_guard_armed", true).apply()
        repository.setKioskModeEnabled(false)
        // Turning kiosk mode off must make the filter inactive and disarm the guard.
        assertFalse(KioskDnsFilterState.isFilterActive(context))
        // The default true makes a missing key fail, so only a stored false passes.
        assertFalse(prefs.getBoolean("kiosk_guard_armed", true))
    }

    @Test
    fun lockedSettingsLeaveOnlyTheOpenAreasReachable() = runBlocking {
        // With no lock key written yet, MANUAL_UPDATE is reachable.
        assertTrue(repository.isAreaReachable(LockExemption.MANUAL_UPDATE))
        // The lock is written under its raw key, as another writer would.
        prefs.edit().putBoolean("settings_locked_permanently", true).apply()
        assertFalse(repository.isAreaReachable(LockExemption.MANUAL_UPDATE))
        // STORE stays reachable under the lock without any key of its own being written.
        assertTrue(repository.isAreaReachable(LockExemption.STORE))
        // Writing MANUAL_UPDATE's own exemption key reopens that area despite the lock.
        prefs.edit().putBoolean(LockExemption.MANUAL_UPDATE.preferenceKey, true).apply()
        assertTrue(repository.isAreaReachable(LockExemption.MANUAL_UPDATE))
    }

    @Test
    fun blockedAppCacheRoundTripsAndPassesRoomsSchemaCheck() = runBlocking {
        val dao = database.blockedAppCacheDao()
        // The same package inserted twice keeps one row, and the later name, Game 2, is the one
        // read back.
        dao.insertOrUpdate(BlockedAppCache("org.example.game", "Game", "/icons/game.png"))
        dao.insertOrUpdate(BlockedAppCache("org.example.game", "Game 2", "/icons/game2.png"))
        dao.insertOrUpdate(BlockedAppCache("org.example.chat", "Chat", "/icons/chat.png"))
        assertEquals("Game 2", dao.getByPackageName("org.example.game")?.appName)
        // Removal goes through the repository, which holds this same DAO.
        repository.removeAppsFromCache(listOf("org.example.game"))
        assertNull(dao.getByPackageName("org.example.game"))
        assertEquals(listOf("org.example.chat"), dao.getAll().map { it.packageName })
        // Closed before the file's stored version is rewritten below.
        database.close()

        // Opened again as an older version, Room migrates and then checks every table against AppDatabase_Impl.
        context.openOrCreateDatabase("app_database", Context.MODE_PRIVATE, null).use { it.version = 3 }
        // Room finds version 3 on disk and runs this 3-to-4 migration before checking the schema.
        val reopened = Room.databaseBuilder(context, AppDatabase::class.java, "app_database")
            .addMigrations(object : Migration(3, 4) {
                // SELECT 1 changes nothing, so the check passes only if the existing tables
                // already match.
                override fun migrate(connection: SQLiteConnection) = connection.execSQL("SELECT 1")
            })
            .allowMainThreadQueries().build()
        // The first query opens the database, which triggers the migration and the check. The chat
        // row written earlier must still be there.
        assertEquals(listOf("org.example.chat"), reopened.blockedAppCacheDao().getAll().map { it.packageName })
        reopened.close()
    }
}
