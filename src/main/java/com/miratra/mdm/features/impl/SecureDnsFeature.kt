/*
 * Pins the device-wide Private DNS to the hostname held by SecureDnsRepository, or returns it to
 * opportunistic mode, through DevicePolicyManager. applyPolicy reports each refusal as a
 * PolicyRefusedException carrying a string resource and, where one exists, the platform message.
 * After a set call that reports no error, it calls isPolicyActive. That method reads the mode and
 * host back and compares the host with the repository value, so one check serves both verification
 * and status queries.
 */
package com.miratra.mdm.features.impl

import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import android.os.Build
import com.miratra.mdm.R
import com.miratra.mdm.dns.SecureDnsRepository
import com.miratra.mdm.features.api.PolicyRefusedException
import com.miratra.mdm.features.api.ProtectionFeature
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.android.EntryPointAccessors
import dagger.hilt.components.SingletonComponent

/**
 * Pins the global Private DNS to the approved provider host through the
 * Device Owner. Disabling returns Private DNS to opportunistic mode.
 */
object SecureDnsFeature : ProtectionFeature {
    override val id = "secure_dns_provider"
    override val titleRes = R.string.feature_secure_dns_title
    override val descriptionRes = R.string.feature_secure_dns_description
    override val iconRes = R.drawable.ic_vpn_lock
    override val requiredSdkVersion = Build.VERSION_CODES.Q

    /**
     * Resolves the repository from the application's Hilt component on every call, because a
     * Kotlin object cannot take constructor injection.
     */
    private fun repository(context: Context): SecureDnsRepository =
        EntryPointAccessors.fromApplication(context, Dependencies::class.java).secureDnsRepository()

    override fun applyPolicy(
        context: Context,
        dpm: DevicePolicyManager,
        admin: ComponentName,
        enable: Boolean,
    ) {
        // Below Q the DNS API is absent, so enabling is refused, while disabling returns quietly
        // because there is nothing to release.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if (enable) {
                throw PolicyRefusedException(R.string.secure_dns_error_unsupported)
            }
            return
        }
        // This check runs before either branch, so disabling is refused as well when the app is
        // not Device Owner.
        if (!dpm.isDeviceOwnerApp(context.packageName)) {
            // The global Private DNS API requires Device Owner.
            throw PolicyRefusedException(R.string.secure_dns_error_requires_owner)
        }

        if (enable) {
            val hostname =
                repository(context).getHostname()
                    ?: throw PolicyRefusedException(R.string.secure_dns_error_no_provider)
            // Exceptions thrown by the call are kept apart from returned status codes: the former
            // are rethrown with their message, the latter are matched below.
            val result = runCatching { dpm.setGlobalPrivateDnsModeSpecifiedHost(admin, hostname) }
            val failure = result.exceptionOrNull()
            if (failure != null) {
                throw PolicyRefusedException(R.string.secure_dns_error_rejected, failure.message)
            }
            when (val code = result.getOrThrow()) {
                DevicePolicyManager.PRIVATE_DNS_SET_NO_ERROR -> {
                    if (!isPolicyActive(context, dpm, admin)) {
                        // A no-error return is not proof the host is in force:
                        // verify before reporting it active.
                        throw PolicyRefusedException(R.string.secure_dns_error_rejected, "provider was accepted but is not in force")
                    }
                }
                DevicePolicyManager.PRIVATE_DNS_SET_ERROR_HOST_NOT_SERVING ->
                    throw PolicyRefusedException(R.string.secure_dns_error_not_serving)
                else -> throw PolicyRefusedException(
                    R.string.secure_dns_error_rejected,
                    "setGlobalPrivateDnsModeSpecifiedHost returned $code",
                )
            }
        } else {
            // Only a thrown exception counts as failure here; the call's return value is not
            // examined.
            runCatching { dpm.setGlobalPrivateDnsModeOpportunistic(admin) }
                .onFailure {
                    throw PolicyRefusedException(R.string.secure_dns_error_release_failed, it.message)
                }
        }
    }

    override fun isPolicyActive(
        context: Context,
        dpm: DevicePolicyManager,
        admin: ComponentName,
    ): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return false
        if (!dpm.isDeviceOwnerApp(context.packageName)) return false
        // A thrown or null mode read counts as not active.
        val mode = runCatching { dpm.getGlobalPrivateDnsMode(admin) }.getOrNull() ?: return false
        if (mode != DevicePolicyManager.PRIVATE_DNS_MODE_PROVIDER_HOSTNAME) return false
        val host = runCatching { dpm.getGlobalPrivateDnsHost(admin) }.getOrNull()
            ?.trim()
            ?.lowercase()
            ?.takeIf { it.isNotEmpty() }
            ?: return false
        // The stored host is trimmed and lowercased while the repository value is only lowercased,
        // so for example a stored "Dns.Example" matches a repository value of "dns.EXAMPLE".
        return host == repository(context).getHostname()?.lowercase()
    }

    /**
     * Hilt entry point through which this singleton object reaches the
     * DNS repository.
     */
    @EntryPoint
    @InstallIn(SingletonComponent::class)
    interface Dependencies {
        fun secureDnsRepository(): SecureDnsRepository
    }
}
