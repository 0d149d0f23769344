/*
 * Lists every outcome a device-owner activation attempt can report; the class is sealed, so a when
 * over it needs no else branch.
 */
package com.miratra.mdm.provisioning

sealed class DeviceOwnerActivationResult {
    /**
     * Outcomes without data are data objects, so each is one instance with a readable toString.
     */
    data object DeviceNotEligible : DeviceOwnerActivationResult()
    data class AccountsStillPresent(val accountTypes: List<String>) : DeviceOwnerActivationResult()
    data object AuthorizationTimedOut : DeviceOwnerActivationResult()
    data object ConnectionFailed : DeviceOwnerActivationResult()
    data object RootDenied : DeviceOwnerActivationResult()
    data object MultipleUsers : DeviceOwnerActivationResult()
    data object PairingRequired : DeviceOwnerActivationResult()
    data class AccountGateIncomplete(val remainingDisabled: List<String>) : DeviceOwnerActivationResult()
    data object AccountGateRestored : DeviceOwnerActivationResult()
    data class Success(val debuggingClosed: Boolean) : DeviceOwnerActivationResult()
    /**
     * diagnostic defaults to null, so Failed() is valid without any detail.
     */
    data class Failed(val diagnostic: String? = null) : DeviceOwnerActivationResult()
}
