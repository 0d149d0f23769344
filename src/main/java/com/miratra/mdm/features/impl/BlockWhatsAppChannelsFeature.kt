/*
 * Stores the toggle as a flag in WhatsAppScreenBlockState, then asks WhatsAppScreenGuard to
 * re-evaluate; no DevicePolicyManager call is made, so dpm and admin go unused. The state is read
 * back from WhatsAppScreenBlockState, not from the system.
 */
package com.miratra.mdm.features.impl

import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import android.os.Build
import com.miratra.mdm.R
import com.miratra.mdm.features.api.ProtectionFeature
import com.miratra.mdm.features.whatsapp.WhatsAppScreenBlockState
import com.miratra.mdm.features.whatsapp.WhatsAppScreenGuard

object BlockWhatsAppChannelsFeature : ProtectionFeature {
    /**
     * applyPolicy passes id to setFlag as the key, so id must stay equal to the channels-block
     * key.
     */
    override val id: String = WhatsAppScreenBlockState.KEY_BLOCK_CHANNELS
    override val titleRes: Int = R.string.feature_whatsapp_channels_title
    override val descriptionRes: Int = R.string.feature_whatsapp_channels_description
    override val iconRes: Int = R.drawable.ic_whatsapp_channels_off
    /**
     * VERSION_CODES.N is API 24.
     */
    override val requiredSdkVersion: Int = Build.VERSION_CODES.N

    override fun applyPolicy(
        context: Context,
        dpm: DevicePolicyManager,
        admin: ComponentName,
        enable: Boolean
    ) {
        WhatsAppScreenBlockState.setFlag(context, id, enable)
        // Runs after setFlag, so the guard's evaluation sees the value just written.
        WhatsAppScreenGuard.evaluate(context)
    }

    override fun isPolicyActive(context: Context, dpm: DevicePolicyManager, admin: ComponentName): Boolean {
        return WhatsAppScreenBlockState.isChannelsBlocked(context)
    }
}
