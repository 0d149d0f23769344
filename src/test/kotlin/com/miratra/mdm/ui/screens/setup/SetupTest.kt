/*
 * Tests SetupViewModel over an in-memory database and the app's preference file, with
 * RemovalGraph's removal manager. A collector counts setup completion events while the test
 * submits passwords through the model's events. A short password and a mismatched pair set error
 * resources and leave setup incomplete; a valid pair stores the password, marks setup complete and
 * records the chosen removal policy.
 */
package com.miratra.mdm.ui.screens.setup

import android.content.Context
import androidx.room.Room
import com.miratra.mdm.R
import com.miratra.mdm.data.db.AppDatabase
import com.miratra.mdm.data.local.PreferencesManager_Factory
import com.miratra.mdm.data.repository.SettingsRepositoryImpl_Factory
import com.miratra.mdm.removal.RemovalGraph
import com.miratra.mdm.removal.RemovalPolicyOption
import com.miratra.mdm.security.PasswordManager
import com.miratra.mdm.settle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SetupTest {

    private val context = RuntimeEnvironment.getApplication()
    private val database = Room.inMemoryDatabaseBuilder(context, AppDatabase::class.java).allowMainThreadQueries().build()
    private val settings = SettingsRepositoryImpl_Factory.newInstance(
        PreferencesManager_Factory.newInstance(context.getSharedPreferences("secure_guard_prefs", Context.MODE_PRIVATE)),
        database.blockedAppCacheDao(),
    )
    private val passwordManager = PasswordManager(settings)

    @Test
    fun setupRefusesAShortOrUnconfirmedPasswordThenStoresItFixesThePolicyAndCompletes() = RemovalGraph(context).use { removal ->
        val model = SetupViewModel_Factory.newInstance(context, passwordManager, settings, removal.manager)
        var completions = 0
        // An Unconfined collector starts at once on the test thread, so completions counts every
        // event emitted after this line.
        CoroutineScope(Dispatchers.Unconfined).launch { model.setupCompleteEvent.collect { completions++ } }

        fun submit(password: String, confirmation: String) {
            model.onEvent(SetupEvent.PasswordChanged(password))
            model.onEvent(SetupEvent.ConfirmPasswordChanged(confirmation))
            model.onEvent(SetupEvent.Submit)
        }
        // Three characters are refused as too short, while the four below pass the length check.
        submit("123", "123")
        assertEquals(R.string.setup_error_password_too_short, model.uiState.value.errorResId)
        // No wait comes before these checks, so each error is set by the time the submit events
        // return.
        submit("1234", "1235")
        assertEquals(R.string.setup_error_passwords_do_not_match, model.uiState.value.errorResId)
        assertFalse(runBlocking { settings.isSetupComplete() })

        // The policy is chosen before the valid submit, so setup records it along with the
        // password.
        model.onEvent(SetupEvent.RemovalPolicyChanged(RemovalPolicyOption.PAID_100))
        submit("1234", "1234")
        // One valid submit must produce exactly one completion event.
        settle { completions == 1 }
        assertEquals(1, completions)
        runBlocking {
            assertTrue(passwordManager.verifyPassword("1234"))
            assertTrue(settings.isSetupComplete())
            assertEquals(RemovalPolicyOption.PAID_100, removal.manager.currentOption())
        }
        // Closed at the end of the test body, as this class has no After method.
        database.close()
    }
}
