/*
 * Builds the fixed, ordered list of protection categories, each pairing a string resource title
 * with the feature objects shown under it. Because the list is a property of a Kotlin object, it
 * is created once, on first access, and then shared by every caller. FeatureRegistry.allFeatures
 * reads this list, flattens all categories in order, and keeps only the first feature seen for
 * each id. FeatureRegistry.supportedFeatures then filters that flat list against the device SDK
 * level each time it is read. A feature that is absent from every category here is absent from
 * both of those lists.
 */
package com.miratra.mdm.features.registry

import com.miratra.mdm.R
import com.miratra.mdm.features.impl.BlockAddUserFeature
import com.miratra.mdm.features.impl.BlockAdjustVolumeFeature
import com.miratra.mdm.features.impl.BlockAllNetworkFeature
import com.miratra.mdm.features.impl.BlockAmbientDisplayFeature
import com.miratra.mdm.features.impl.BlockAppsControlFeature
import com.miratra.mdm.features.impl.BlockAssistContentFeature
import com.miratra.mdm.features.impl.BlockAutofillFeature
import com.miratra.mdm.features.impl.BlockBluetoothFeature
import com.miratra.mdm.features.impl.BlockBluetoothSharingFeature
import com.miratra.mdm.features.impl.BlockCameraFeature
import com.miratra.mdm.features.impl.BlockConfigCellBroadcastsFeature
import com.miratra.mdm.features.impl.BlockConfigCredentialsFeature
import com.miratra.mdm.features.impl.BlockConfigLocationFeature
import com.miratra.mdm.features.impl.BlockContentCaptureFeature
import com.miratra.mdm.features.impl.BlockDeveloperOptionsFeature
import com.miratra.mdm.features.impl.BlockFactoryResetFeature
import com.miratra.mdm.features.impl.BlockIncomingCallsFeature
import com.miratra.mdm.features.impl.BlockInstallAppsFeature
import com.miratra.mdm.features.impl.BlockInternetVpnFeature
import com.miratra.mdm.features.impl.BlockLocationSharingFeature
import com.miratra.mdm.features.impl.BlockMicrophoneFeature
import com.miratra.mdm.features.impl.BlockMobileDataFeature
import com.miratra.mdm.features.impl.BlockModifyAccountsFeature
import com.miratra.mdm.features.impl.BlockMountPhysicalMediaFeature
import com.miratra.mdm.features.impl.BlockOutgoingCallsFeature
import com.miratra.mdm.features.impl.BlockPasswordChangeFeature
import com.miratra.mdm.features.impl.BlockPlayStoreCompletelyFeature
import com.miratra.mdm.features.impl.BlockPlayStoreFeature
import com.miratra.mdm.features.impl.BlockPrintingFeature
import com.miratra.mdm.features.impl.BlockPrivateDnsFeature
import com.miratra.mdm.features.impl.BlockRemoveManagedProfileFeature
import com.miratra.mdm.features.impl.BlockRemoveUserFeature
import com.miratra.mdm.features.impl.BlockSafeBootFeature
import com.miratra.mdm.features.impl.BlockScreenshotFeature
import com.miratra.mdm.features.impl.BlockSetUserIconFeature
import com.miratra.mdm.features.impl.BlockSetWallpaperFeature
import com.miratra.mdm.features.impl.BlockSmsFeature
import com.miratra.mdm.features.impl.BlockSystemErrorDialogsFeature
import com.miratra.mdm.features.impl.BlockTetheringFeature
import com.miratra.mdm.features.impl.BlockUninstallAppsFeature
import com.miratra.mdm.features.impl.BlockUnknownSourcesFeature
import com.miratra.mdm.features.impl.BlockUsbFileTransferFeature
import com.miratra.mdm.features.impl.BlockVideoPlaybackFeature
import com.miratra.mdm.features.impl.BlockVpnSettingsFeature
import com.miratra.mdm.features.impl.BlockWebViewProviderFeature
import com.miratra.mdm.features.impl.BlockWhatsAppChannelsFeature
import com.miratra.mdm.features.impl.BlockWhatsAppMediaFeature
import com.miratra.mdm.features.impl.BlockWhatsAppStatusFeature
import com.miratra.mdm.features.impl.BlockWifiFeature
import com.miratra.mdm.features.impl.DisableKeyguardFeature
import com.miratra.mdm.features.impl.DisableStatusBarFeature
import com.miratra.mdm.features.impl.DnsAdBlockFeature
import com.miratra.mdm.features.impl.FrpProtectionFeature
import com.miratra.mdm.features.impl.NetfreeOnlyModeFeature
import com.miratra.mdm.features.impl.SecureDnsFeature
import com.miratra.mdm.features.impl.WhatsAppScreenBlockFailClosedFeature

/**
 * Registry of category definitions.
 * Categories group related features for UI display.
 *
 * To add a new feature:
 *   1. Create an object that implements ProtectionFeature
 *   2. Add it to the appropriate category below
 */
object CategoryRegistry {

    /**
     * Seven categories in a fixed order; the order of categories, and of features within each
     * category, sets the order of FeatureRegistry.allFeatures, so BlockAllNetworkFeature comes
     * first there and FrpProtectionFeature last. If two entries share an id, even in different
     * categories, both stay listed in their categories here, but only the earlier one survives the
     * dedup in allFeatures. For example, an id in both Internet and Apps would be kept from
     * Internet. Features whose requiredSdkVersion exceeds the device SDK still appear here; only
     * supportedFeatures drops them, so code that reads categories directly sees unsupported
     * features too.
     */
    val allCategories: List<ProtectionCategory> = listOf(

        // ── Internet ──────────────────────────────────
        ProtectionCategory(
            titleResId = R.string.category_internet,
            features = listOf(
                BlockAllNetworkFeature,
                NetfreeOnlyModeFeature,
                DnsAdBlockFeature,
                SecureDnsFeature,
                BlockVpnSettingsFeature,
                BlockPrivateDnsFeature,
                BlockInternetVpnFeature,
                BlockWhatsAppMediaFeature,
                BlockWhatsAppStatusFeature,
                BlockWhatsAppChannelsFeature,
                WhatsAppScreenBlockFailClosedFeature
            )
        ),

        // ── Apps ──────────────────────────────────────
        ProtectionCategory(
            titleResId = R.string.category_apps,
            features = listOf(
                BlockPlayStoreFeature,
                BlockPlayStoreCompletelyFeature,
                BlockInstallAppsFeature,
                BlockUnknownSourcesFeature,
                BlockUninstallAppsFeature,
                BlockAppsControlFeature,
                BlockWebViewProviderFeature,
                BlockVideoPlaybackFeature
            )
        ),

        // ── Network ───────────────────────────────────
        ProtectionCategory(
            titleResId = R.string.category_network,
            features = listOf(
                BlockWifiFeature,
                BlockBluetoothFeature,
                BlockBluetoothSharingFeature,
                BlockMobileDataFeature,
                BlockTetheringFeature
            )
        ),

        // ── Calls & SMS ──────────────────────────────
        ProtectionCategory(
            titleResId = R.string.category_calls_sms,
            features = listOf(
                BlockOutgoingCallsFeature,
                BlockIncomingCallsFeature,
                BlockSmsFeature
            )
        ),

        // ── Hardware ──────────────────────────────────
        ProtectionCategory(
            titleResId = R.string.category_hardware,
            features = listOf(
                BlockCameraFeature,
                BlockMicrophoneFeature,
                BlockLocationSharingFeature,
                BlockScreenshotFeature,
                BlockContentCaptureFeature,
                BlockAssistContentFeature,
                BlockAutofillFeature,
                BlockUsbFileTransferFeature,
                BlockMountPhysicalMediaFeature
            )
        ),

        // ── UI ────────────────────────────────────────
        ProtectionCategory(
            titleResId = R.string.category_ui,
            features = listOf(
                DisableStatusBarFeature,
                DisableKeyguardFeature,
                BlockSetWallpaperFeature,
                BlockSetUserIconFeature,
                BlockAdjustVolumeFeature,
                BlockAmbientDisplayFeature,
                BlockSystemErrorDialogsFeature // Block system error dialogs
            )
        ),

        // ── Device & System ───────────────────────────
        ProtectionCategory(
            titleResId = R.string.category_device_and_system,
            features = listOf(
                BlockFactoryResetFeature,
                BlockSafeBootFeature,            // Block Safe Mode
                BlockDeveloperOptionsFeature,    // Developer Options
                BlockPasswordChangeFeature,         // Password change
                BlockAddUserFeature,                // Add user/profile
                BlockRemoveUserFeature,             // Remove users
                BlockModifyAccountsFeature,         // Account management
                BlockRemoveManagedProfileFeature,   // Remove work profile
                BlockConfigLocationFeature,         // Location settings
                BlockConfigCredentialsFeature,
                BlockConfigCellBroadcastsFeature,   // Emergency alerts
                BlockPrintingFeature,               // Printing
                FrpProtectionFeature                // FRP
            )
        )
    )
}
