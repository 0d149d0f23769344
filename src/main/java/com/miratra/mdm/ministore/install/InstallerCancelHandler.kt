/*
 * Ignores its cause and calls unregisterInstallerResult only if it flips completed from false to
 * true. When it shares that flag with InstallerResultReceiver, only one of the two performs the
 * unregistration.
 */
package com.miratra.mdm.ministore.install

import android.content.BroadcastReceiver
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope

internal class InstallerCancelHandler(
    private val completed: AtomicBoolean,
    private val scope: CoroutineScope,
    private val operator: MiniStorePackageOperator,
    private val receiver: Ref.ObjectRef<BroadcastReceiver>,
) : (Throwable?) -> Unit {
    override fun invoke(cause: Throwable?) {
        if (completed.compareAndSet(false, true)) {
            unregisterInstallerResult(scope, operator, receiver)
        }
    }
}
