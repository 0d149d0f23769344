/*
 * Each time the service is started, it runs the boot task registry on a background coroutine and
 * then stops itself using that start's id.
 */
package com.miratra.mdm

import android.content.Intent
import android.os.IBinder
import com.miratra.mdm.boot.registry.BootTaskRegistry
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/** Started after boot: runs every registered boot task once, then stops itself. */
@AndroidEntryPoint
class MainService : Hilt_MainService() {

    @Inject
    lateinit var bootTaskRegistry: BootTaskRegistry

    /**
     * SupervisorJob keeps one failed run from cancelling the scope for later starts;
     * Dispatchers.Default keeps the tasks off the main thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        scope.launch {
            bootTaskRegistry.runAll()
            // stopSelf(startId) stops the service only if no newer start arrived, so a later
            // start's run is not cut short.
            stopSelf(startId)
        }
        // Not sticky: after the process is killed, the system does not restart the service on its
        // own.
        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onDestroy() {
        // Cancels any run still in progress before the service goes away.
        scope.cancel()
        super.onDestroy()
    }
}
