/*
 * Toggles blocking of new users and profiles by handing the work to SecondaryUserGuard, which also
 * supplies the feature id. The active state is read back only through the DISALLOW_ADD_USER
 * restriction, checked by hasAdminRestriction. Whatever SecondaryUserGuard.applyBlock does, the
 * toggle reads as on only while that restriction is present for this admin.
 */
package com.miratra.mdm.features.impl

import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import android.os.UserManager
import com.miratra.mdm.R
import com.miratra.mdm.features.api.ProtectionFeature
import com.miratra.mdm.features.api.hasAdminRestriction
import com.miratra.mdm.security.SecondaryUserGuard

/** Blocks adding users and profiles, through SecondaryUserGuard. */
object BlockAddUserFeature : ProtectionFeature {

    override val id: String = SecondaryUserGuard.FEATURE_ID
    override val titleRes: Int = R.string.feature_add_user_title
    override val descriptionRes: Int = R.string.feature_add_user_description
    override val iconRes: Int = R.drawable.ic_person_add_disabled

    /**
     * Enabling calls applyBlock and disabling calls release; this method passes neither dpm nor
     * admin to them.
     */
    override fun applyPolicy(context: Context, dpm: DevicePolicyManager, admin: ComponentName, enable: Boolean) {
        if (enable) SecondaryUserGuard.applyBlock(context) else SecondaryUserGuard.release(context)
    }

    override fun isPolicyActive(context: Context, dpm: DevicePolicyManager, admin: ComponentName): Boolean =
        hasAdminRestriction(context, dpm, admin, UserManager.DISALLOW_ADD_USER)
}
