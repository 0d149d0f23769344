/*
 * Keeps one removal policy per installation in the state store and gates paid removal operations
 * on it. configure fixes the policy once, and completedSetupConfiguration reports whether setup
 * has a policy, needs a legacy selection, or cannot get one. Payment, status, code and redeem
 * calls pass the saved policy to the API client and reject FREE. Every method switches to the IO
 * dispatcher.
 */
package com.miratra.mdm.removal

import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Singleton
class RemovalPolicyManager @Inject constructor(
    private val stateStore: RemovalStateStore,
    private val apiClient: RemovalApiClient
) {
    /**
     * Repeat calls with the same option return the saved policy unchanged, while a different
     * option throws IllegalArgumentException. Without a saved policy, FREE is built locally with
     * zero amount and no installation id, and paid options are enrolled through the API.
     */
    suspend fun configure(option: RemovalPolicyOption): RemovalPolicy = withContext(Dispatchers.IO) {
        stateStore.load()?.let { existing ->
            require(existing.option == option) {
                "Removal policy was already fixed during setup"
            }
            return@withContext existing
        }
        stateStore.publicKey()
        val policy = if (option == RemovalPolicyOption.FREE) {
            RemovalPolicy(
                option = option,
                amountAgorot = 0,
                installationId = null
            )
        } else {
            apiClient.enroll(option)
        }
        // Saving before clearing the legacy flag means a failed save leaves the selection still
        // pending.
        stateStore.save(policy)
        stateStore.clearLegacySelectionPending()
        policy
    }

    /**
     * Checks run in order: a saved policy wins, then a pending legacy flag, then an existing
     * installation identity gives Unavailable. Otherwise it sets the flag, so later calls return
     * NeedsLegacySelection through the second check.
     */
    suspend fun completedSetupConfiguration(): RemovalPolicyConfiguration =
        withContext(Dispatchers.IO) {
            stateStore.load()?.let {
                return@withContext RemovalPolicyConfiguration.Configured(it)
            }
            if (stateStore.hasLegacySelectionPending()) {
                return@withContext RemovalPolicyConfiguration.NeedsLegacySelection
            }
            if (stateStore.hasInstallationIdentity()) {
                return@withContext RemovalPolicyConfiguration.Unavailable
            }
            // No policy and no installation identity: ask for a legacy selection.
            stateStore.markLegacySelectionPending()
            RemovalPolicyConfiguration.NeedsLegacySelection
        }

    suspend fun currentPolicy(): RemovalPolicy = withContext(Dispatchers.IO) {
        stateStore.load() ?: error("Removal policy is unavailable")
    }

    suspend fun createPayment(action: RemovalAction): RemovalPaymentSession =
        withContext(Dispatchers.IO) {
            val policy = currentPolicy()
            // currentPolicy throws IllegalStateException when nothing is saved, and FREE
            // installations get IllegalArgumentException here.
            require(policy.option != RemovalPolicyOption.FREE) {
                "This installation uses free removal"
            }
            apiClient.createPayment(policy, action)
        }

    suspend fun paymentStatus(requestId: String): RemovalPaymentStatus =
        withContext(Dispatchers.IO) {
            val policy = currentPolicy()
            require(policy.option != RemovalPolicyOption.FREE) {
                "This installation uses free removal"
            }
            apiClient.paymentStatus(policy, requestId)
        }

    /**
     * Read errors count as no pending uninstall. A FREE policy clears the flag and returns false.
     * No policy or a failed load gives a null option, so a set flag still returns true.
     */
    suspend fun hasPendingUninstall(): Boolean = withContext(Dispatchers.IO) {
        val pending = runCatching { stateStore.hasPendingUninstall() }
            .getOrDefault(false)
        if (!pending) {
            return@withContext false
        }
        if (currentOption() == RemovalPolicyOption.FREE) {
            runCatching { stateStore.clearPendingUninstall() }
            return@withContext false
        }
        true
    }

    suspend fun currentOption(): RemovalPolicyOption? = withContext(Dispatchers.IO) {
        runCatching { stateStore.load()?.option }.getOrNull()
    }

    suspend fun markPendingUninstall(): Unit = withContext(Dispatchers.IO) {
        stateStore.markPendingUninstall()
    }

    suspend fun clearPendingUninstall(): Unit = withContext(Dispatchers.IO) {
        stateStore.clearPendingUninstall()
    }

    suspend fun redeemCode(code: String, action: RemovalAction): Unit = withContext(Dispatchers.IO) {
        val policy = stateStore.load() ?: error("Removal policy is unavailable")
        require(policy.option != RemovalPolicyOption.FREE) {
            "Free removal does not use a code"
        }
        apiClient.redeemCode(policy, code, action)
    }

    suspend fun redeem(requestId: String, action: RemovalAction): Unit =
        withContext(Dispatchers.IO) {
            val policy = currentPolicy()
            require(policy.option != RemovalPolicyOption.FREE) {
                "This installation uses free removal"
            }
            apiClient.redeem(policy, requestId, action)
        }
}
