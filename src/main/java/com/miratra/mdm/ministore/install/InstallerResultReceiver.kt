/*
 * Turns a PackageInstaller status broadcast into the result of a suspended operation. It claims
 * the completed flag, unregisters through unregisterInstallerResult, and then resumes the
 * continuation either with Unit or with an exception that names the operation.
 */
package com.miratra.mdm.ministore.install

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller
import com.miratra.mdm.R
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope

internal class InstallerResultReceiver(
    private val completed: AtomicBoolean,
    private val continuation: CancellableContinuation<Unit>,
    private val operation: String,
    private val operator: MiniStorePackageOperator,
    private val scope: CoroutineScope,
    private val receiver: Ref.ObjectRef<BroadcastReceiver>,
) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // A second broadcast, or a cancellation that already claimed the flag, returns here, so
        // the continuation is resumed at most once.
        if (!completed.compareAndSet(false, true)) return
        unregisterInstallerResult(scope, operator, receiver)
        // A missing status extra is treated as STATUS_FAILURE and falls through to the else
        // branch.
        when (val status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE)) {
            PackageInstaller.STATUS_SUCCESS -> continuation.resume(Unit)
            // A request for user action counts as failure because the operation is expected to
            // finish silently.
            PackageInstaller.STATUS_PENDING_USER_ACTION -> continuation.resumeWithException(
                IllegalStateException("Package $operation unexpectedly requires user action; silent operation was refused"),
            )
            else -> {
                val message = intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE) ?: "status $status"
                var exception: Throwable = IllegalStateException("Package $operation failed: $message")
                // 更新被设备模式拒绝时换成专用异常类型，便于调用方识别这一结构性阻塞。
                if (operation == "update" && operator.isStudentModeRefusal(message)) {
                    exception = InstallBlockedByDeviceModeException(
                        operator.context.getString(R.string.mini_store_install_blocked_student_mode),
                        exception,
                    )
                }
                continuation.resumeWithException(exception)
            }
        }
    }
}
