/*
 * A protection feature whose switch stores a flag and then asks the WhatsApp screen guard to
 * evaluate again. It sets no device policy itself. Its active state comes from the block state's
 * fail-closed check, not from reading back its own flag.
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

object WhatsAppScreenBlockFailClosedFeature : ProtectionFeature {
    override val id: String = "whatsapp_screen_block_fail_closed"
    override val titleRes: Int = R.string.feature_whatsapp_fail_closed_title
    override val descriptionRes: Int = R.string.feature_whatsapp_fail_closed_description
    override val iconRes: Int = R.drawable.ic_whatsapp_guard
    /**
     * Offered only from Android 7.0 (API level 24) upward.
     */
    override val requiredSdkVersion: Int = Build.VERSION_CODES.N

    override fun applyPolicy(
        context: Context,
        dpm: DevicePolicyManager,
        admin: ComponentName,
        enable: Boolean
    ) {
        // The flag is stored before evaluate runs, so the guard sees the new value.
        WhatsAppScreenBlockState.setFlag(context, id, enable)
        WhatsAppScreenGuard.evaluate(context)
    }

    override fun isPolicyActive(context: Context, dpm: DevicePolicyManager, admin: ComponentName): Boolean {
        return WhatsAppScreenBlockState.isFailClosed(context)
    }
}
