package com.miratra.mdm.data.preset

import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import com.miratra.mdm.MiraTraDeviceAdminReceiver
import com.miratra.mdm.appblocker.BlockedAppEnforcer
import com.miratra.mdm.appblocker.SystemUpdateAppBlocker
import com.miratra.mdm.appblocker.schedule.AppRestrictionCoordinator
import com.miratra.mdm.appblocker.schedule.AppScheduleCoordinator
import com.miratra.mdm.data.local.PreferencesManager
import com.miratra.mdm.data.model.PresetWatermark
import com.miratra.mdm.data.repository.SettingsRepository
import com.miratra.mdm.dns.WebsiteBlockRepository
import com.miratra.mdm.features.watermark.WatermarkPosition
import com.miratra.mdm.features.watermark.WatermarkSize
import com.miratra.mdm.features.watermark.WatermarkState
import com.miratra.mdm.features.watermark.WatermarkStrength
import com.miratra.mdm.features.watermark.WatermarkStyle
import com.miratra.mdm.firewall.data.FirewallDao
import com.miratra.mdm.kiosk.manager.KioskLockManager
import com.miratra.mdm.routes.data.RouteRepository
import com.miratra.mdm.routes.domain.EmbeddedRouteApplier
import com.miratra.mdm.routes.domain.RouteNetworkApplier
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/**
 * 设置预设管理器 — 编排预设快照的生成、导出、导入与应用
 *
 * 编解码在 [SettingsPresetCodec]；本类负责覆盖范围、应用顺序与副作用协调。
 */
@Singleton
class SettingsPresetManager @Inject constructor(
    @ApplicationContext private val context: Context,
    private val settingsRepository: SettingsRepository,
    private val preferencesManager: PreferencesManager,
    private val codec: SettingsPresetCodec,
    private val dpm: DevicePolicyManager,
    private val appScheduleCoordinator: AppScheduleCoordinator,
    private val appRestrictionCoordinator: AppRestrictionCoordinator,
    private val blockedAppEnforcer: BlockedAppEnforcer,
    private val systemUpdateAppBlocker: SystemUpdateAppBlocker,
    private val firewallDao: FirewallDao,
    private val routeRepository: RouteRepository,
    private val embeddedRouteApplier: EmbeddedRouteApplier,
    private val routeNetworkApplier: RouteNetworkApplier,
    private val websiteBlockRepository: WebsiteBlockRepository,
    private val kioskLockManager: KioskLockManager
) {

    /**
     * This is recomputed on every access instead of being cached, so it always comes from the
     * application context.
     */
    private val adminComponent: ComponentName
        get() = MiraTraDeviceAdminReceiver.getComponentName(context)

    /** 按名称匹配枚举值，未知或缺失的字段沿用当前配置 */
    private fun applyWatermark(wm: PresetWatermark) {
        // The preset is applied on top of the saved state, so any field copy() does not set stays
        // as it was.
        val current = WatermarkState.load(context)
        // A null text clears the saved text instead of keeping the current one. The enum fields
        // behave differently: matching is exact and case-sensitive against each entry's name, and
        // an unknown or missing name keeps the current value.
        WatermarkState.save(
            context,
            current.copy(
                enabled = wm.enabled,
                text = wm.text ?: "",
                style = WatermarkStyle.entries.firstOrNull { it.name == wm.style } ?: current.style,
                strength = WatermarkStrength.entries.firstOrNull { it.name == wm.strength }
                    ?: current.strength,
                position = WatermarkPosition.entries.firstOrNull { it.name == wm.position }
                    ?: current.position,
                size = WatermarkSize.entries.firstOrNull { it.name == wm.size }
                    ?: current.size
            )
        )
        // Only enabling calls into the service. Disabling just saves the flag, and no service call
        // is made here.
        if (wm.enabled) WatermarkState.enableServiceIfPermitted(context)
    }

    private companion object {
        private const val TAG = "SettingsPreset"
        private const val EXPORT_DIR = "exports"
        private const val KEY_DONATION_UNLOCK = "donation_unlock_enabled"
        private const val FIRST_VERSION_WITH_ADD_USER_TOGGLE = 36

        /** 已知 WebView 实现的包名 */
        val KNOWN_WEBVIEW_PROVIDERS: Set<String> = setOf(
            "com.google.android.webview",
            "com.android.webview",
            "com.android.chrome"
        )
    }
}
