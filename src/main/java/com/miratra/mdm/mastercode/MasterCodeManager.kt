package com.miratra.mdm.mastercode

import com.miratra.mdm.security.PasswordManager

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * High-level façade over the master-code machinery.
 *
 * All public methods are `suspend` and run on [Dispatchers.IO] so the store and codec
 * work never blocks the caller's thread; callers may invoke them from any coroutine
 * context, including the main thread.
 */
@Singleton
class MasterCodeManager @Inject constructor(
    private val codec: MasterCodeCodec,
    private val store: MasterCodeStore,
    private val passwordManager: PasswordManager,
) {

    private val redeemLock = Mutex()

    /**
     * Returns this device's encoded challenge fingerprint so the IT Admin can be sure the
     * code they type was generated for *this* device.
     */
    suspend fun deviceFingerprint(): String = withContext(Dispatchers.IO) {
        // This is the same challenge that redeem passes to the codec.
        MasterCodeCodec.encodeChallenge(store.deviceChallenge())
    }

    /**
     * Validates and consumes [rawCode] for the [expected] action.
     *
     * @return [MasterCodeResult.Accepted] when the code is genuine, unused and the right
     * action — at which point the spent-set and (for a reset) the authorization token are
     * already persisted. Any other outcome carries the rejection reason.
     */
    suspend fun redeem(rawCode: String, expected: MasterCodeAction): MasterCodeResult =
        redeemLock.withLock { withContext(Dispatchers.IO) {
            when (val parsed = codec.parse(rawCode, store.deviceChallenge())) {
                is ParsedMasterCode.Rejected -> parsed.reason
                is ParsedMasterCode.Verified -> when {
                    // The action is checked before the spent-set, so a genuine code offered for
                    // the wrong action is not consumed and can still be redeemed for its own
                    // action.
                    parsed.action != expected -> MasterCodeResult.WrongAction
                    store.isSpent(parsed.codeId) -> MasterCodeResult.AlreadyUsed
                    else -> {
                        // The code is marked spent before the reset authorization is written, so a
                        // failure in between leaves the code used up rather than replayable.
                        store.markSpent(parsed.codeId)
                        if (parsed.action == MasterCodeAction.RESET_PASSWORD) {
                            store.authorizePasswordReset()
                        }
                        MasterCodeResult.Accepted(parsed.action)
                    }
                }
            }
        } }

    /**
     * True when a master code has authorized the next password reset. Any failure while
     * reading the authorization is treated as not authorized.
     */
    suspend fun isPasswordResetAuthorized(): Boolean = withContext(Dispatchers.IO) {
        runCatching { store.isPasswordResetAuthorized() }.getOrDefault(false)
    }

    /**
     * Completes a master-code-authorized reset: sets [newPassword] and invalidates the
     * authorization. The code was already marked spent in [redeem], so this token cannot
     * be reused regardless.
     *
     * @return false (without touching the password) if no valid authorization exists.
     */
    suspend fun completePasswordReset(newPassword: String): Boolean = withContext(Dispatchers.IO) {
        // Unlike isPasswordResetAuthorized, a failure reading the authorization propagates here
        // instead of reading as false.
        if (!store.isPasswordResetAuthorized()) return@withContext false
        // The password is saved before the authorization is cleared, so if saving throws, the
        // authorization stays and the reset can be retried.
        passwordManager.createAndSavePassword(newPassword)
        store.clearPasswordResetAuthorization()
        true
    }

    /** Drops any pending reset authorization (e.g. the technician backs out). */
    suspend fun cancelPasswordReset() {
        withContext(Dispatchers.IO) {
            store.clearPasswordResetAuthorization()
        }
    }
}
