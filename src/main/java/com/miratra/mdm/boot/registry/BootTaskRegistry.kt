/*
 * Collects the injected boot tasks into one list and runs them one at a time inside the caller's
 * coroutine, so each task finishes before the next one starts.
 */
package com.miratra.mdm.boot.registry

import com.miratra.mdm.boot.api.BootTask
import com.miratra.mdm.boot.impl.KioskDnsFilterBootTask
import com.miratra.mdm.boot.impl.NetfreeWatchdogBootTask
import com.miratra.mdm.boot.impl.PolicyIntegrityBootTask
import com.miratra.mdm.boot.impl.ShowToastOnBootTask
import com.miratra.mdm.utils.FileLogger
import java.util.concurrent.CancellationException
import javax.inject.Inject

/** The boot tasks, run in order; a failing task is logged and the next one still runs. */
class BootTaskRegistry @Inject constructor(
    showToastOnBootTask: ShowToastOnBootTask,
    netfreeWatchdogBootTask: NetfreeWatchdogBootTask,
    policyIntegrityBootTask: PolicyIntegrityBootTask,
    kioskDnsFilterBootTask: KioskDnsFilterBootTask,
) {
    /**
     * The list order is the run order.
     */
    val tasks: List<BootTask> =
        listOf(showToastOnBootTask, netfreeWatchdogBootTask, policyIntegrityBootTask, kioskDnsFilterBootTask)

    suspend fun runAll() {
        tasks.forEach { task ->
            try {
                task.onBootCompleted()
            } catch (cancelled: CancellationException) {
                // Cancellation is rethrown so that stopping the caller's coroutine also stops the
                // loop. Without this, the catch-all below would swallow it and run the remaining
                // tasks.
                throw cancelled
            } catch (failure: Throwable) {
                // Only the class names of the task and the error are logged, not the message or
                // the stack trace.
                FileLogger.log(TAG, "${task.javaClass.simpleName} failed: ${failure.javaClass.simpleName}")
            }
        }
    }

    private companion object {
        const val TAG = "BootTaskRegistry"
    }
}
