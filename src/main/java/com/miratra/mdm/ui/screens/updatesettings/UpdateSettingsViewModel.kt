package com.miratra.mdm.ui.screens.updatesettings

import android.content.Context
import androidx.lifecycle.ViewModel
import com.miratra.mdm.data.local.PreferencesManager
import com.miratra.mdm.ministore.background.AppUpdateNotifyWorker
import com.miratra.mdm.utils.locale.AppLanguage
import com.miratra.mdm.utils.locale.AppLocaleManager
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * The update channel, the switch that stops all updates, the background update notification and
 * the app language. UpdateManager reads the channel, and UpdateManager and AppUpdateNotifyWorker
 * read the other two preferences.
 */
@HiltViewModel
class UpdateSettingsViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val preferencesManager: PreferencesManager,
) : ViewModel() {

    private val _sideEffects = MutableSharedFlow<UpdateSettingsSideEffect>(extraBufferCapacity = 1)
    val sideEffects: SharedFlow<UpdateSettingsSideEffect> = _sideEffects.asSharedFlow()

    /** Any value but [CHANNEL_PREBUILD], including none, is the stable channel. */
    fun isPrebuildChannel(): Boolean =
        preferencesManager.loadString(KEY_UPDATE_CHANNEL, null) == CHANNEL_PREBUILD

    fun setPrebuildChannel(prebuild: Boolean) {
        preferencesManager.saveString(KEY_UPDATE_CHANNEL, if (prebuild) CHANNEL_PREBUILD else CHANNEL_STABLE)
    }

    fun areAllUpdatesDisabled(): Boolean = preferencesManager.loadBoolean(KEY_DISABLE_ALL_UPDATES, false)

    fun setAllUpdatesDisabled(disabled: Boolean) {
        preferencesManager.saveBoolean(KEY_DISABLE_ALL_UPDATES, disabled)
    }

    fun isUpdateNotifyEnabled(): Boolean = preferencesManager.loadBoolean(KEY_UPDATE_NOTIFY, false)

    /** Stores the switch and schedules or cancels the periodic background check to match. */
    fun setUpdateNotifyEnabled(enabled: Boolean) {
        preferencesManager.saveBoolean(KEY_UPDATE_NOTIFY, enabled)
        AppUpdateNotifyWorker.syncSchedule(context, enabled)
    }

    fun currentLanguage(): AppLanguage = AppLocaleManager.currentLanguage(context)

    /** Choosing the language already in use changes nothing and emits nothing. */
    fun setLanguage(language: AppLanguage) {
        if (language == currentLanguage()) return
        AppLocaleManager.setLanguage(context, language)
        _sideEffects.tryEmit(UpdateSettingsSideEffect.LanguageChanged)
    }

    private companion object {
        const val KEY_UPDATE_CHANNEL = "update_channel"
        const val CHANNEL_PREBUILD = "PREBUILD"
        const val CHANNEL_STABLE = "STABLE"
        const val KEY_DISABLE_ALL_UPDATES = "update_pref_disable_all_updates"
        const val KEY_UPDATE_NOTIFY = "app_update_notify_enabled"
    }
}
