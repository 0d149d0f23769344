package com.miratra.mdm.kiosk.ui

import android.app.ActivityManager
import android.app.admin.DevicePolicyManager
import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.miratra.mdm.data.repository.SettingsRepository
import com.miratra.mdm.kiosk.guard.KioskGuardState
import com.miratra.mdm.kiosk.manager.KioskAssistantBlocker
import com.miratra.mdm.kiosk.manager.KioskLockManager
import com.miratra.mdm.ui.theme.MiraTraTheme
import com.miratra.mdm.utils.locale.AppLocaleManager
import com.miratra.mdm.utils.log.Log
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

private const val TAG = "KioskActivity"

/**
 * The kiosk launcher (the Home screen while kiosk mode is on).
 *
 * Shows [SingleWebsiteKioskScreen] when the single-website kiosk is set, else [KioskScreen]; Back
 * never leaves it. While kiosk mode is enabled it re-applies the lock-task packages and features,
 * holds the Assistant closed, enters lock-task mode whenever it is resumed and, once per boot,
 * opens the kiosk's app when it is the only one allowed.
 */
@AndroidEntryPoint
class KioskActivity : Hilt_KioskActivity() {

    /** Set by Hilt before onCreate's body runs (see KioskActivity_MembersInjector). */
    @Inject
    lateinit var settingsRepository: SettingsRepository

    /** The app's settings file ("secure_guard_prefs"); the launcher itself reads through [settingsRepository]. */
    @Inject
    lateinit var prefs: SharedPreferences

    @Inject
    lateinit var kioskLockManager: KioskLockManager

    @Inject
    lateinit var assistantBlocker: KioskAssistantBlocker

    /** The pinned site's address while the single-website kiosk is on. */
    private var singleWebsiteUrl by mutableStateOf<String?>(null)

    /** False until the settings are read, so neither screen flashes before the right one. */
    private var settingsRead by mutableStateOf(false)

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(AppLocaleManager.wrap(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            MiraTraTheme {
                // Swallows Back; the website screen's own handler takes over while its page can go back.
                BackHandler {}
                if (settingsRead) {
                    val url = singleWebsiteUrl
                    if (url != null) SingleWebsiteKioskScreen(url) else KioskScreen()
                }
            }
        }
        lifecycleScope.launch {
            if (!settingsRepository.isKioskModeEnabled()) return@launch
            // A failure here must not take the Home screen down with it; the kiosk still shows.
            runCatching {
                withContext(Dispatchers.IO) {
                    kioskLockManager.setLockTaskPackages()
                    kioskLockManager.enableKioskModeFeatures()
                    assistantBlocker.apply()
                }
            }.onFailure { Log.w(TAG, "Could not apply the kiosk policies", it) }
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                startLockTaskIfPermitted()
                openOnlyKioskAppOncePerBoot()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Management may have switched the single-website kiosk on or off meanwhile.
        lifecycleScope.launch {
            singleWebsiteUrl = if (settingsRepository.isSingleWebsiteKioskEnabled()) {
                settingsRepository.getSingleWebsiteKioskUrl()?.takeIf { it.isNotBlank() }
            } else {
                null
            }
            settingsRead = true
        }
    }

    /**
     * Lock task only starts for a package the device owner allowed; otherwise the screen stays
     * unlocked. A task already locked is left as it is.
     */
    private fun startLockTaskIfPermitted() {
        val dpm = getSystemService(Context.DEVICE_POLICY_SERVICE) as? DevicePolicyManager ?: return
        if (!dpm.isLockTaskPermitted(packageName)) return
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val activityManager = getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
            if (activityManager?.lockTaskModeState != ActivityManager.LOCK_TASK_MODE_NONE) return
        }
        runCatching { startLockTask() }
            .onFailure { Log.w(TAG, "Could not start lock task", it) }
    }

    // A kiosk of one app opens it right after boot; the per-boot mark keeps it from reopening on
    // every return to the launcher.
    private suspend fun openOnlyKioskAppOncePerBoot() {
        if (KioskGuardState.areKioskAppsOpenedThisBoot(this) || settingsRepository.isSingleWebsiteKioskEnabled()) return
        val packages = settingsRepository.getKioskAppPackages()
        if (packages.size != 1) return
        KioskGuardState.markKioskAppOpened(this)
        launchApp(this, packages.first())
    }
}
