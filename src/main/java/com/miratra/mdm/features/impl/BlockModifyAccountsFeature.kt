/*
 * Adds or clears the no_modify_accounts user restriction for this admin, following the toggle. It
 * reports active through hasAdminRestriction on the same key. No SDK level is checked here.
 */
package com.miratra.mdm.features.impl

import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import com.miratra.mdm.R
import com.miratra.mdm.features.api.ProtectionFeature
import com.miratra.mdm.features.api.hasAdminRestriction

/** Stops accounts from being added or removed, through the `no_modify_accounts` user restriction. */
object BlockModifyAccountsFeature : ProtectionFeature {

    override val id: String = "block_modify_accounts"
    override val titleRes: Int = R.string.feature_block_modify_accounts_title
    override val descriptionRes: Int = R.string.feature_block_modify_accounts_description
    override val iconRes: Int = R.drawable.ic_modify_accounts_off

    /**
     * Both branches and the check below repeat one literal key; a typo in any of them breaks the
     * read-back.
     */
    override fun applyPolicy(context: Context, dpm: DevicePolicyManager, admin: ComponentName, enable: Boolean) {
        if (enable) {
            dpm.addUserRestriction(admin, "no_modify_accounts")
        } else {
            dpm.clearUserRestriction(admin, "no_modify_accounts")
        }
    }

    override fun isPolicyActive(context: Context, dpm: DevicePolicyManager, admin: ComponentName): Boolean {
        return hasAdminRestriction(context, dpm, admin, "no_modify_accounts")
    }
}
