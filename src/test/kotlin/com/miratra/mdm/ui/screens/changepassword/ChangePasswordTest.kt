/*
 * Runs the change-password view model over a real PasswordManager backed by an in-memory database.
 * A first save with the wrong old password must fail with the incorrect-old-password error and
 * leave 1234 valid. A second save with the right old password must change it to 5678 and emit a
 * snackbar, then back-navigation.
 */
package com.miratra.mdm.ui.screens.changepassword

import android.content.Context
import androidx.room.Room
import com.miratra.mdm.R
import com.miratra.mdm.data.db.AppDatabase
import com.miratra.mdm.data.local.PreferencesManager_Factory
import com.miratra.mdm.data.repository.SettingsRepositoryImpl_Factory
import com.miratra.mdm.security.PasswordManager
import com.miratra.mdm.settle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ChangePasswordTest {

    private val context = RuntimeEnvironment.getApplication()
    private val database = Room.inMemoryDatabaseBuilder(context, AppDatabase::class.java).allowMainThreadQueries().build()
    private val passwordManager = PasswordManager(
        SettingsRepositoryImpl_Factory.newInstance(
            PreferencesManager_Factory.newInstance(context.getSharedPreferences("secure_guard_prefs", Context.MODE_PRIVATE)),
            database.blockedAppCacheDao(),
        ),
    )

    @Test
    fun aWrongOldPasswordIsRefusedAndTheRightOneChangesIt() {
        runBlocking { passwordManager.createAndSavePassword("1234") }
        val model = ChangePasswordViewModel_Factory.newInstance(passwordManager)
        val effects = mutableListOf<ChangePasswordSideEffect>()
        // Unconfined starts the collection at once, before any event, so no side effect of a save
        // is missed.
        CoroutineScope(Dispatchers.Unconfined).launch { model.sideEffect.collect { effects += it } }

        model.onOldPasswordChanged("9999")
        model.onNewPasswordChanged("5678")
        model.onConfirmNewPasswordChanged("5678")
        model.onSaveClicked()
        settle { !model.uiState.value.isLoading }
        assertEquals(R.string.change_password_error_old_password_incorrect, model.uiState.value.errorResId)
        // The refused attempt leaves the stored password as it was.
        assertTrue(runBlocking { passwordManager.verifyPassword("1234") })

        // The new and confirm fields keep 5678 from the first try, so only the old password
        // changes.
        model.onOldPasswordChanged("1234")
        model.onSaveClicked()
        // Both effects come from the successful save, in this order.
        settle { effects.size == 2 }
        assertEquals(
            listOf(ChangePasswordSideEffect.ShowSnackbar(R.string.change_password_success), ChangePasswordSideEffect.NavigateBack),
            effects,
        )
        assertTrue(runBlocking { passwordManager.verifyPassword("5678") })
        database.close()
    }
}
