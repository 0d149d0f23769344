package com.miratra.mdm.features.impl

import android.app.admin.DevicePolicyManager
import android.app.admin.FactoryResetProtectionPolicy
import android.content.ComponentName
import android.content.Context
import com.miratra.mdm.R
import com.miratra.mdm.data.repository.SettingsRepository
import com.miratra.mdm.features.api.PolicyRefusedException
import com.miratra.mdm.features.api.ProtectionFeature
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.android.EntryPointAccessors
import dagger.hilt.components.SingletonComponent
import kotlinx.coroutines.runBlocking

/**
 * Factory reset protection through DevicePolicyManager.setFactoryResetProtectionPolicy: after a
 * reset that skips the owner's own flow, only one of the saved Google account ids can set the
 * device up again. With no saved id, the default account id is enforced.
 */
object FrpProtectionFeature : ProtectionFeature {

    override val id: String = "frp_protection"
    override val titleRes: Int = R.string.feature_frp_protection_title
    override val descriptionRes: Int = R.string.feature_frp_protection_description
    override val iconRes: Int = R.drawable.ic_frp_shield
    override val requiredSdkVersion: Int = 30

    private const val DEFAULT_ACCOUNT_ID = "100000000000000000001"

    override fun applyPolicy(context: Context, dpm: DevicePolicyManager, admin: ComponentName, turningOn: Boolean) {
        if (!turningOn) {
            runCatching { dpm.setFactoryResetProtectionPolicy(admin, null) }
                .onFailure { throw PolicyRefusedException(R.string.frp_error_not_applied, it.message) }
            return
        }
        val saved = runBlocking {
            EntryPointAccessors.fromApplication(context.applicationContext, FrpEntryPoint::class.java)
                .settingsRepository()
                .getCustomFrpIds()
        }
        val accounts = saved.ifEmpty { setOf(DEFAULT_ACCOUNT_ID) }.sorted()
        val policy = FactoryResetProtectionPolicy.Builder()
            .setFactoryResetProtectionAccounts(accounts)
            .setFactoryResetProtectionEnabled(true)
            .build()
        try {
            dpm.setFactoryResetProtectionPolicy(admin, policy)
        } catch (unsupported: UnsupportedOperationException) {
            throw PolicyRefusedException(R.string.frp_error_unsupported, unsupported.message)
        }
        if (enforcedAccounts(dpm, admin)?.toSet() != accounts.toSet()) {
            throw PolicyRefusedException(R.string.frp_error_not_applied, "The enforced accounts differ from the saved ones")
        }
    }

    /**
     * The account ids the device enforces now: empty when the policy is off or unset, null when
     * it can't be read.
     */
    fun enforcedAccounts(dpm: DevicePolicyManager, admin: ComponentName): List<String>? = runCatching {
        val policy = dpm.getFactoryResetProtectionPolicy(admin)
        if (policy == null || !policy.isFactoryResetProtectionEnabled) emptyList()
        else policy.factoryResetProtectionAccounts
    }.getOrNull()

    override fun isPolicyActive(context: Context, dpm: DevicePolicyManager, admin: ComponentName): Boolean =
        enforcedAccounts(dpm, admin)?.isNotEmpty() == true

    /** Hilt EntryPoint bridge to the saved account ids. */
    @EntryPoint
    @InstallIn(SingletonComponent::class)
    interface FrpEntryPoint {
        fun settingsRepository(): SettingsRepository
    }
}
