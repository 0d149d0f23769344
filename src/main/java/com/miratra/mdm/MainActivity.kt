package com.miratra.mdm

import android.app.admin.DevicePolicyManager
import android.content.Context
import android.os.Bundle
import androidx.activity.compose.setContent
import com.miratra.mdm.data.repository.SettingsRepository
import com.miratra.mdm.kiosk.manager.KioskLockManager
import com.miratra.mdm.kiosk.ui.EXTRA_KIOSK_MODE
import com.miratra.mdm.kiosk.ui.EXTRA_START_DESTINATION
import com.miratra.mdm.ui.navigation.AppNavigation
import com.miratra.mdm.ui.theme.MiraTraTheme
import com.miratra.mdm.utils.SecureUpdateHelper
import com.miratra.mdm.utils.locale.AppLocaleManager
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

/**
 * The launcher activity: hosts AppNavigation, which picks the first screen. The kiosk opens it
 * with a start route and the kiosk-mode flag (see kiosk/ui/KioskNavigation.kt).
 */
@AndroidEntryPoint
class MainActivity : Hilt_MainActivity() {

    /** Set by Hilt before onCreate's body runs (see MainActivity_MembersInjector). */
    @Inject lateinit var secureUpdateHelper: SecureUpdateHelper
    @Inject lateinit var settingsRepository: SettingsRepository
    @Inject lateinit var dpm: DevicePolicyManager
    @Inject lateinit var kioskLockManager: KioskLockManager

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(AppLocaleManager.wrap(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val startDestination = intent.getStringExtra(EXTRA_START_DESTINATION)
        val isKioskMode = intent.getBooleanExtra(EXTRA_KIOSK_MODE, false)
        setContent {
            MiraTraTheme {
                AppNavigation(startDestinationOverride = startDestination, isKioskMode = isKioskMode)
            }
        }
    }
}
