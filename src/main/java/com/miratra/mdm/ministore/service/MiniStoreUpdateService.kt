package com.miratra.mdm.ministore.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.ServiceCompat
import com.miratra.mdm.R
import com.miratra.mdm.ministore.data.UpdateOperationStage
import com.miratra.mdm.ministore.install.MiniStoreUpdateRunner
import com.miratra.mdm.ministore.install.UpdateRunnerState
import com.miratra.mdm.utils.log.Log
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * Keeps the process in the foreground while [MiniStoreUpdateRunner] has work. Started by the
 * runner on each submission; its notification follows the runner's state, and it stops itself
 * once the runner is idle.
 */
@AndroidEntryPoint
class MiniStoreUpdateService : Hilt_MiniStoreUpdateService() {

    @Inject
    lateinit var runner: MiniStoreUpdateRunner

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    private var observer: Job? = null

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Promoted first, so a start through startForegroundService is always answered.
        promoteToForeground(runner.state.value)
        if (observer == null) {
            observer = scope.launch {
                runner.state.collect { state ->
                    if (state.isIdle) {
                        ServiceCompat.stopForeground(this@MiniStoreUpdateService, ServiceCompat.STOP_FOREGROUND_REMOVE)
                        stopSelf()
                    } else {
                        runCatching {
                            NotificationManagerCompat.from(this@MiniStoreUpdateService)
                                .notify(NOTIFICATION_ID, buildNotification(state))
                        }
                    }
                }
            }
        }
        // The runner's queue lives in this process only; a restart would find nothing to do.
        return START_NOT_STICKY
    }

    private fun promoteToForeground(state: UpdateRunnerState) {
        // Notification channels exist only from API 26.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSystemService(NotificationManager::class.java)?.createNotificationChannel(
                NotificationChannel(
                    CHANNEL_ID,
                    getString(R.string.update_service_channel_name),
                    NotificationManager.IMPORTANCE_LOW,
                ).apply { description = getString(R.string.update_service_channel_description) },
            )
        }
        val notification = buildNotification(state)
        runCatching {
            // From API 34 the foreground service type is passed explicitly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_SYSTEM_EXEMPTED)
            } else {
                startForeground(NOTIFICATION_ID, notification)
            }
        }.onFailure { Log.w(TAG, "update service could not go to the foreground: ${it.message}") }
    }

    /**
     * Titled by the stage of the job in front, which the text names; the packages queued behind
     * it are counted below. Before any stage has published, the notification just says waiting.
     */
    private fun buildNotification(state: UpdateRunnerState): Notification {
        val job = state.primaryJob
        val builder = NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_apk_install)
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .setSilent(true)
        if (job == null) {
            return builder.setContentTitle(getString(R.string.update_service_notification_waiting)).build()
        }
        val title = when (job.stage) {
            UpdateOperationStage.RESOLVING,
            UpdateOperationStage.DOWNLOADING,
            UpdateOperationStage.VERIFYING -> R.string.update_service_notification_downloading
            UpdateOperationStage.WAITING_TO_INSTALL -> R.string.update_service_notification_waiting_to_install
            UpdateOperationStage.INSTALLING -> R.string.update_service_notification_installing
        }
        builder.setContentTitle(getString(title)).setContentText(job.displayName)
        if (job.stage == UpdateOperationStage.DOWNLOADING && job.totalBytes > 0) {
            // Permille keeps the bar within Int range for any size.
            builder.setProgress(1000, (job.completedBytes * 1000 / job.totalBytes).toInt(), false)
        } else if (job.stage != UpdateOperationStage.WAITING_TO_INSTALL) {
            builder.setProgress(0, 0, true)
        }
        val waiting = (state.queuedPackages - job.packageName).size
        if (waiting > 0) {
            builder.setSubText(
                resources.getQuantityString(R.plurals.update_service_notification_waiting_count, waiting, waiting),
            )
        }
        return builder.build()
    }

    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }

    private companion object {
        const val TAG = "MiniStoreUpdateService"
        const val CHANNEL_ID = "MiniStoreUpdateChannel"
        const val NOTIFICATION_ID = 1005
    }
}
