package com.miratra.mdm.provisioning

import android.content.Context
import com.miratra.mdm.provisioning.adb.AccountGateRecoveryStore
import com.miratra.mdm.provisioning.adb.AccountGateTransport
import com.miratra.mdm.provisioning.adb.AdbProtocol
import com.miratra.mdm.provisioning.adb.LocalAdbActivationResult
import com.miratra.mdm.provisioning.adb.LocalAdbClient
import com.miratra.mdm.utils.FileLogger
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Makes this app device owner through a local shell: classic ADB on loopback, wireless debugging
 * (TLS) or `su`. With the account gate on, the packages holding accounts are disabled for the
 * `dpm` call and enabled again afterwards; the recovery store records them until they are back.
 */
@Singleton
class MultimediaDeviceOwnerActivator @Inject constructor(
    @ApplicationContext private val context: Context,
    private val localAdbClient: LocalAdbClient,
    private val accountGateRecoveryStore: AccountGateRecoveryStore,
) {
    suspend fun activateWithLocalAdb(
        port: Int,
        autoPilot: Boolean,
        onAwaitingAuthorization: () -> Unit,
    ): DeviceOwnerActivationResult = activate(AccountGateTransport.CLASSIC_ADB, port, autoPilot) { command ->
        localAdbClient.setDeviceOwner(port, onAwaitingAuthorization, command)
    }

    /** [autoPilot] is also the notification service's `handleBlockingAccounts`: both run the account gate. */
    suspend fun activateWithWirelessDebugging(
        port: Int,
        autoPilot: Boolean,
        onAwaitingAuthorization: () -> Unit = {},
    ): DeviceOwnerActivationResult = activate(AccountGateTransport.WIRELESS_DEBUGGING, port, autoPilot) { command ->
        localAdbClient.setDeviceOwnerOverTls(port, command, onAwaitingAuthorization)
    }

    /** A `su` that does not run a plain command is [DeviceOwnerActivationResult.RootDenied]. */
    suspend fun activateWithRoot(): DeviceOwnerActivationResult {
        if (runAsRoot(ROOT_CHECK_COMMAND) !is LocalAdbActivationResult.CommandCompleted) {
            return DeviceOwnerActivationResult.RootDenied
        }
        return activate(AccountGateTransport.ROOT, null, handleBlockingAccounts = true, ::runAsRoot)
    }

    suspend fun restoreAccountsWithLocalAdb(
        port: Int,
        onAwaitingAuthorization: () -> Unit,
    ): DeviceOwnerActivationResult = restore(AccountGateTransport.CLASSIC_ADB, port) { command ->
        localAdbClient.setDeviceOwner(port, onAwaitingAuthorization, command)
    }

    suspend fun restoreAccountsWithWirelessDebugging(port: Int): DeviceOwnerActivationResult =
        restore(AccountGateTransport.WIRELESS_DEBUGGING, port) { command ->
            localAdbClient.setDeviceOwnerOverTls(port, command)
        }

    suspend fun restoreAccountsWithRoot(): DeviceOwnerActivationResult =
        restore(AccountGateTransport.ROOT, null, ::runAsRoot)

    private suspend fun activate(
        transport: AccountGateTransport,
        port: Int?,
        handleBlockingAccounts: Boolean,
        shell: suspend (String) -> LocalAdbActivationResult,
    ): DeviceOwnerActivationResult {
        if (!handleBlockingAccounts) return mapActivation(shell(AdbProtocol.ACTIVATION_COMMAND), shell)

        val accounts = when (val listing = shell(LIST_ACCOUNTS_COMMAND)) {
            is LocalAdbActivationResult.CommandCompleted -> listing.output
            else -> return mapFailure(listing)
        }
        val holders = accountHolders(accounts)
        if (holders.isEmpty()) return mapActivation(shell(AdbProtocol.ACTIVATION_COMMAND), shell)

        val users = shell(LIST_USERS_COMMAND)
        if (users is LocalAdbActivationResult.CommandCompleted &&
            USER_LINE.findAll(users.output).count() > 1
        ) {
            return DeviceOwnerActivationResult.MultipleUsers
        }

        // Recorded before the first package is disabled, so a crash from here on is recovered at the
        // next start.
        accountGateRecoveryStore.markInProgress(transport, port)
        accountGateRecoveryStore.markIncomplete(transport, port, holders)
        holders.forEach { shell("pm disable-user --user 0 $it") }
        val activation = shell(AdbProtocol.ACTIVATION_COMMAND)
        holders.forEach { shell("pm enable $it") }
        val remaining = stillDisabled(holders, shell)
        if (remaining.isEmpty()) {
            accountGateRecoveryStore.clear()
        } else {
            accountGateRecoveryStore.markIncomplete(transport, port, remaining)
            FileLogger.log(TAG, "account gate: ${remaining.size} package(s) still disabled")
            return DeviceOwnerActivationResult.AccountGateIncomplete(remaining)
        }
        return mapActivation(activation, shell)
    }

    private suspend fun restore(
        transport: AccountGateTransport,
        port: Int?,
        shell: suspend (String) -> LocalAdbActivationResult,
    ): DeviceOwnerActivationResult {
        val pending = accountGateRecoveryStore.snapshot().remainingDisabled
        for (packageName in pending) {
            val result = shell("pm enable $packageName")
            if (result !is LocalAdbActivationResult.CommandCompleted) return mapFailure(result)
        }
        val remaining = stillDisabled(pending, shell)
        return if (remaining.isEmpty()) {
            accountGateRecoveryStore.clear()
            DeviceOwnerActivationResult.AccountGateRestored
        } else {
            accountGateRecoveryStore.markIncomplete(transport, port, remaining)
            DeviceOwnerActivationResult.AccountGateIncomplete(remaining)
        }
    }

    /** Packages among [packages] that `pm list packages -d` still lists as disabled. */
    private suspend fun stillDisabled(
        packages: List<String>,
        shell: suspend (String) -> LocalAdbActivationResult,
    ): List<String> {
        if (packages.isEmpty()) return emptyList()
        val listing = shell(LIST_DISABLED_COMMAND) as? LocalAdbActivationResult.CommandCompleted
            ?: return packages
        val disabled = listing.output.lineSequence().map { it.trim().removePrefix("package:") }.toSet()
        return packages.filter { it in disabled }
    }

    /** Packages of the authenticators whose account types have accounts, from `dumpsys account`. */
    private fun accountHolders(dump: String): List<String> {
        val types = ACCOUNT_LINE.findAll(dump).map { it.groupValues[1] }.toSet()
        if (types.isEmpty()) return emptyList()
        return AUTHENTICATOR_LINE.findAll(dump)
            .filter { it.groupValues[1] in types }
            .map { it.groupValues[2] }
            .filter { it != context.packageName }
            .distinct()
            .toList()
    }

    private suspend fun mapActivation(
        result: LocalAdbActivationResult,
        shell: suspend (String) -> LocalAdbActivationResult,
    ): DeviceOwnerActivationResult {
        if (result !is LocalAdbActivationResult.CommandCompleted) return mapFailure(result)
        val output = result.output
        return when {
            output.contains("Success", ignoreCase = true) -> DeviceOwnerActivationResult.Success(debuggingClosed = false)
            output.contains("already some accounts") -> {
                val dump = (shell(LIST_ACCOUNTS_COMMAND) as? LocalAdbActivationResult.CommandCompleted)?.output.orEmpty()
                DeviceOwnerActivationResult.AccountsStillPresent(
                    ACCOUNT_LINE.findAll(dump).map { it.groupValues[1] }.distinct().toList(),
                )
            }
            output.contains("several users") -> DeviceOwnerActivationResult.MultipleUsers
            output.contains("already provisioned") || output.contains("owner is already set") ->
                DeviceOwnerActivationResult.DeviceNotEligible
            else -> DeviceOwnerActivationResult.Failed(ActivationDiagnostics.forRefusal(output))
        }
    }

    private fun mapFailure(result: LocalAdbActivationResult): DeviceOwnerActivationResult = when (result) {
        is LocalAdbActivationResult.CommandCompleted -> DeviceOwnerActivationResult.Failed(ActivationDiagnostics.forRefusal(result.output))
        is LocalAdbActivationResult.CommandTimedOut -> DeviceOwnerActivationResult.Failed(ActivationDiagnostics.SHELL_TIMEOUT)
        LocalAdbActivationResult.CommandRejected -> DeviceOwnerActivationResult.Failed(ActivationDiagnostics.SHELL_REFUSED)
        LocalAdbActivationResult.ConnectionFailed -> DeviceOwnerActivationResult.ConnectionFailed
        is LocalAdbActivationResult.ProtocolFailed -> DeviceOwnerActivationResult.Failed(ActivationDiagnostics.forProtocolFailure(result))
        LocalAdbActivationResult.AuthorizationTimedOut -> DeviceOwnerActivationResult.AuthorizationTimedOut
        LocalAdbActivationResult.NotPaired -> DeviceOwnerActivationResult.PairingRequired
    }

    /** Runs [command] through `su -c`; a `su` that cannot start or exits non-zero with no output is a denial. */
    private suspend fun runAsRoot(command: String): LocalAdbActivationResult = withContext(Dispatchers.IO) {
        try {
            val process = ProcessBuilder("su", "-c", command).redirectErrorStream(true).start()
            val output = process.inputStream.bufferedReader().use { it.readText() }
            val exit = process.waitFor()
            if (exit != 0 && output.isBlank()) LocalAdbActivationResult.CommandRejected
            else LocalAdbActivationResult.CommandCompleted(output)
        } catch (_: Exception) {
            LocalAdbActivationResult.ConnectionFailed
        }
    }

    private companion object {
        const val TAG = "DeviceOwnerActivator"
        const val LIST_ACCOUNTS_COMMAND = "dumpsys account"
        const val LIST_USERS_COMMAND = "pm list users"
        const val LIST_DISABLED_COMMAND = "pm list packages -d"
        const val ROOT_CHECK_COMMAND = "id"

        /** `Account {name=…, type=…}` lines of `dumpsys account`. */
        val ACCOUNT_LINE = Regex("""Account \{name=[^,]*, type=([^}]+)\}""")

        /** `AuthenticatorDescription {type=…}, ComponentInfo{package/…}` lines of `dumpsys account`. */
        val AUTHENTICATOR_LINE = Regex("""AuthenticatorDescription \{type=([^}]+)\}, ComponentInfo\{([^/}]+)/""")

        /** `UserInfo{…}` lines of `pm list users`. */
        val USER_LINE = Regex("""UserInfo\{""")
    }
}
