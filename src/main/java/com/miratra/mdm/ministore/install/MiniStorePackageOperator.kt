package com.miratra.mdm.ministore.install

import android.app.admin.DevicePolicyManager
import android.content.BroadcastReceiver
import android.content.Context
import com.miratra.mdm.appblocker.BlockedAppEnforcer
import com.miratra.mdm.appblocker.schedule.AppRestrictionCoordinator
import com.miratra.mdm.ministore.data.IncompatibleUpdateMemory
import com.miratra.mdm.ministore.data.MiniStoreRepository
import com.miratra.mdm.ministore.data.UpdateCandidate
import com.miratra.mdm.ministore.data.UpdateOperationStage
import com.miratra.mdm.ministore.data.UpdatePlan
import com.miratra.mdm.ministore.play.PlayUpdateSource
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope

/** Downloads, verifies, installs and removes packages through PackageInstaller sessions. */
@Singleton
class MiniStorePackageOperator @Inject constructor(
    @ApplicationContext val context: Context,
    private val dpm: DevicePolicyManager,
    val repository: MiniStoreRepository,
    private val playUpdateSource: PlayUpdateSource,
    private val restrictionCoordinator: AppRestrictionCoordinator,
    private val blockedAppEnforcer: BlockedAppEnforcer,
    private val incompatibleUpdateMemory: IncompatibleUpdateMemory,
) {
    /** A downloaded and verified update, staged in files until it is committed or discarded. */
    class PreparedUpdate(
        val plan: UpdatePlan,
        val staged: List<File>,
        val totalBytes: Long,
        val freshInstall: Boolean,
        val reinstall: Boolean,
    ) {
        fun discard(): Unit = TODO("store issue: H-C")
    }

    fun isStudentModeRefusal(message: String): Boolean = TODO("store issue: H-C")

    suspend fun prepare(
        candidate: UpdateCandidate,
        freshInstall: Boolean,
        reinstall: Boolean,
        onProgress: (UpdateOperationStage, Long, Long) -> Unit,
    ): PreparedUpdate = TODO("store issue: H-C")

    suspend fun commit(prepared: PreparedUpdate) = commitPrepared(prepared)

    suspend fun uninstall(packageName: String): UninstallOutcome = TODO("store issue: H-C")

    /** Removes the installed copy before a reinstall; returns why, or null when nothing was removed. */
    suspend fun removeForReinstall(prepared: PreparedUpdate): String? = TODO("store issue: H-C")

    suspend fun installPrepared(prepared: PreparedUpdate, asFresh: Boolean): Unit = TODO("store issue: H-C")

    suspend fun installVerifiedFiles(staged: List<File>, packageName: String, totalBytes: Long): Unit = TODO("store issue: H-C")
}

internal fun unregisterInstallerResult(
    scope: CoroutineScope,
    operator: MiniStorePackageOperator,
    receiver: Ref.ObjectRef<BroadcastReceiver>,
): Unit = TODO("store issue: H-C")
