/*
 * Drives the update settings view model and checks that each setting reaches the code that acts on
 * it: the update check, the periodic WorkManager job and the app locale. The model and the
 * UpdateManager built here share one PreferencesManager over the same SharedPreferences file, so
 * what the model writes is what the manager reads. Side effects are gathered into a list so the
 * last assertion can check every one that was emitted.
 */
package com.miratra.mdm.ui.screens.updatesettings

import android.content.Context
import androidx.work.Configuration
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import com.miratra.mdm.data.local.PreferencesManager_Factory
import com.miratra.mdm.utils.locale.AppLanguage
import com.miratra.mdm.utils.locale.AppLocaleManager
import com.miratra.mdm.utils.update.AppDistributionReporter
import com.miratra.mdm.utils.update.UpdateManager
import com.miratra.mdm.utils.update.UpdateResult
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
class UpdateSettingsTest {

    private val context = RuntimeEnvironment.getApplication()
    private val preferences = PreferencesManager_Factory.newInstance(
        context.getSharedPreferences("secure_guard_prefs", Context.MODE_PRIVATE),
    )

    @Test
    fun settingsReachTheUpdateCheckTheBackgroundScheduleAndTheLanguage() {
        // Installing a WorkManagerImpl as delegate makes WorkManager.getInstance return this one
        // instance, both in the model and in the test, without the app's initializer.
        WorkManagerImpl.setDelegate(WorkManagerImpl(context, Configuration.Builder().build()))
        val model = UpdateSettingsViewModel_Factory.newInstance(context, preferences)
        val effects = mutableListOf<UpdateSettingsSideEffect>()
        // With Dispatchers.Unconfined the collector starts at once on this thread, so it is
        // subscribed before any setter runs and each emission lands in the list during the call
        // that caused it.
        CoroutineScope(Dispatchers.Unconfined).launch { model.sideEffects.collect { effects += it } }

        // With every update disabled the check stops before it reads the (unset) feed address.
        model.setAllUpdatesDisabled(true)
        val updates = UpdateManager(context, preferences, AppDistributionReporter(context, preferences))
        assertEquals(UpdateResult.NoUpdate, runBlocking { updates.checkForUpdate() })

        model.setUpdateNotifyEnabled(true)
        // The unique work name must match the one the model enqueues under; single() fails when no
        // job or more than one job is found.
        val work = WorkManager.getInstance(context).getWorkInfosForUniqueWork("app_update_notify_periodic").get()
        assertTrue(work.single().state == WorkInfo.State.ENQUEUED)

        model.setLanguage(AppLanguage.ENGLISH)
        assertEquals(AppLanguage.ENGLISH, AppLocaleManager.currentLanguage(context))
        // Exactly one entry: turning updates off and turning notifications on emitted no side
        // effect, only the language change did.
        assertEquals(listOf(UpdateSettingsSideEffect.LanguageChanged), effects)
    }
}
