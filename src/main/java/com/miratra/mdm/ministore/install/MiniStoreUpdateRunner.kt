package com.miratra.mdm.ministore.install

import android.content.Context
import android.content.Intent
import androidx.core.content.ContextCompat
import com.miratra.mdm.ministore.data.MiniStoreRepository
import com.miratra.mdm.ministore.data.UpdateOperationStage
import com.miratra.mdm.ministore.service.MiniStoreUpdateService
import com.miratra.mdm.utils.log.Log
import com.miratra.mdm.utils.update.UpdateManager
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.collections.ArrayDeque
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Runs the Mini-Store's update queue as a small two-stage pipeline, so the
 * next package is already downloading while the current one installs:
 *
 *   [prepare (download + verify)] --staging channel--> [commit]
 *
 * * Only ONE install is ever in flight; the install loop commits the staged
 *   packages one after another.
 * * The staging channel holds at most [MAX_STAGED_AHEAD] prepared packages
 *   that are waiting for the install loop.
 * * `SharedFlow` events and `StateFlow` progress let several collectors
 *   observe the run.
 * * Cancellation lives in the runner, where it can see every stage: a
 *   running download has its coroutine cancelled, a package that is already
 *   staged is discarded rather than committed, and an active install is
 *   never interrupted.
 *
 * A self-update is never prepared ahead: it runs on its own, once no other
 * job is left in the queue, and the prefetch stage resumes afterwards.
 */
@Singleton
class MiniStoreUpdateRunner @Inject constructor(
    @ApplicationContext private val context: Context,
    private val repository: MiniStoreRepository,
    private val packageOperator: MiniStorePackageOperator,
    internal val updateManager: UpdateManager
) {

    /**
     * SupervisorJob keeps one failing child, such as a prepare deferred, from cancelling the scope
     * and later pipelines.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    private val _state = MutableStateFlow(UpdateRunnerState())
    val state: StateFlow<UpdateRunnerState> = _state.asStateFlow()

    private val _events = MutableSharedFlow<UpdateRunnerEvent>(extraBufferCapacity = 256)
    val events: SharedFlow<UpdateRunnerEvent> = _events.asSharedFlow()

    /**
     * pending and draining are read and written only under lock.
     */
    private val pending = ArrayDeque<UpdateJob>()
    private val lock = Any()
    private var draining = false

    /** A refusal of the whole device ends the queue; this message is shown once instead. */
    @Volatile
    private var queueStopReason: String? = null

    /** While a self-update runs, new submissions are refused. */
    @Volatile
    private var selfUpdateRunning = false

    /** Live coroutines keyed by package, so cancel() can abort an in-flight download. */
    private val activeDownloads = ConcurrentHashMap<String, Job>()

    /**
     * Cancellations that arrived after a job had already left the pending queue:
     * the job is downloading or sits staged waiting for the install loop. These
     * are resolved by the pipeline stage that owns the job, which then emits the
     * single Finished(cancelled) for it.
     */
    private val cancelledAfterDownload = ConcurrentHashMap.newKeySet<String>()

    /**
     * Queue a job for the pipeline. If the run is already in flight the job
     * simply waits its turn. Returns false when the package is already
     * queued, blacklisted, or a self-update is running. Self-updates go to
     * the back of the queue; other jobs are placed before the first queued
     * self-update.
     *
     * A package on the local blacklist is dropped — except a self-update,
     * which must always be able to repair Mini-Store itself.
     */
    fun submit(job: UpdateJob): Boolean {
        synchronized(lock) {
            // queuedPackages holds a package from submit until retireJob. A package that is
            // downloading or installing therefore also counts as a duplicate.
            if (job.packageName in _state.value.queuedPackages) return false
            if (job !is UpdateJob.SelfUpdate && repository.isBlacklisted(job.packageName)) return false
            // A new submission clears any earlier cancellation of the same package.
            cancelledAfterDownload.remove(job.packageName)
            if (selfUpdateRunning) {
                emit(UpdateRunnerEvent.Message("יש להמתין לסיום העדכון של האפליקציה"))
                return false
            }
            if (job is UpdateJob.SelfUpdate) {
                // A self-update waits behind all other queued work.
                pending.addLast(job)
            } else {
                // Store jobs go before the first queued self-update.
                val front = pending.indexOfFirst { it is UpdateJob.SelfUpdate }
                // Self-updates therefore stay at the tail. For example, pending [A, S] with B
                // submitted becomes [A, B, S].
                if (front < 0) pending.addLast(job) else pending.add(front, job)
            }
            _state.update { it.copy(queuedPackages = it.queuedPackages + job.packageName) }
        }
        startService()
        drain()
        return true
    }

    /**
     * Cancel whatever can still be cancelled:
     *
     * * a queued job is dropped before it is prepared;
     * * a RUNNING DOWNLOAD has its coroutine cancelled;
     * * a package that is already staged is discarded instead of being
     *   committed (the install loop checks before every commit);
     * * an INSTALLING package is refused.
     *
     * Cancelled jobs that a pipeline stage owns end with a
     * [UpdateRunnerEvent.Finished] flagged cancelled.
     */
    fun cancel(packageName: String) {
        val current = _state.value
        if (packageName !in current.queuedPackages) return
        val progress = current.jobFor(packageName)
        if (progress?.stage == UpdateOperationStage.INSTALLING) {
            emit(UpdateRunnerEvent.Message("ההתקנה כבר החלה ולא ניתן לבטל אותה"))
            return
        }
        // The queued copy is removed in every case below. An installing package returns before
        // reaching this line.
        val removed = synchronized(lock) { pending.removeAll { it.packageName == packageName } }
        if (progress?.stage == UpdateOperationStage.WAITING_TO_INSTALL) {
            // The prepared package sits in the staging channel. Flag it; the
            // install loop consults this set, discards it and emits the single
            // Finished(cancelled).
            Log.i(TAG, "dropping the staged update for $packageName before it installs")
            cancelledAfterDownload += packageName
            return
        }
        // No progress entry and a removed queued copy mean no stage has taken this job, so nothing
        // else will emit its Finished.
        if (progress == null && removed) {
            // Only queued: no pipeline stage owns this job, so finalize it here.
            _state.update { it.copy(queuedPackages = it.queuedPackages - packageName) }
            emit(UpdateRunnerEvent.Message("העדכון בוטל"))
            stopServiceIfIdle()
            return
        }
        // Downloading: signal intent and cancel the coroutine; the download
        // stage consumes the flag and emits the single Finished.
        Log.i(TAG, "cancelling the running download for $packageName")
        cancelledAfterDownload += packageName
        activeDownloads[packageName]?.cancel()
    }

    /**
     * Drops everything that is not already installing and reports it with a
     * single message.
     */
    fun cancelAll() {
        if (cancelRemaining()) {
            emit(UpdateRunnerEvent.Message("העדכונים בוטלו"))
        }
    }

    private fun cancelRemaining(): Boolean {
        val current = _state.value
        // When idle there is nothing to drop, and cancelAll emits no message.
        if (current.isIdle) return false
        synchronized(lock) { pending.clear() }
        // Packages already installing stay; everything else is dropped.
        val installing = current.jobs
            .filter { it.stage == UpdateOperationStage.INSTALLING }
            .map { it.packageName }
            .toSet()
        // Published packages stay in queuedPackages until their stage retires them. Queued jobs
        // that no stage has published are dropped without a Finished.
        _state.update {
            it.copy(queuedPackages = it.queuedPackages intersect current.jobs.map { job -> job.packageName }.toSet())
        }
        // Only published jobs, whether resolving, downloading or staged, get a flag. Their owning
        // stage reports each one as cancelled.
        current.jobs.filterNot { it.packageName in installing }.forEach { job ->
            // The stage that owns the job notices the flag and emits its
            // Finished(cancelled).
            cancelledAfterDownload += job.packageName
            activeDownloads[job.packageName]?.cancel()
        }
        stopServiceIfIdle()
        return true
    }

    internal fun publishJob(
        packageName: String,
        displayName: String,
        stage: UpdateOperationStage,
        completedBytes: Long = 0,
        totalBytes: Long = 0
    ) {
        val job = UpdateJobProgress(packageName, displayName, stage, completedBytes, totalBytes)
        // The upsert runs INSIDE `update`, against the current snapshot: the
        // download and install stages publish concurrently, and a list built
        // from an older snapshot could overwrite a newer entry.
        _state.update { current ->
            val index = current.jobs.indexOfFirst { it.packageName == packageName }
            // An existing entry is replaced in place, so the list keeps its order.
            val jobs = if (index >= 0) {
                current.jobs.toMutableList().also { it[index] = job }
            } else {
                current.jobs + job
            }
            current.copy(jobs = jobs)
        }
    }

    /**
     * Remove [packageName] from the active jobs and the queued packages,
     * preserving the rest of the state.
     */
    private fun retireJob(packageName: String) {
        _state.update { current ->
            current.copy(
                jobs = current.jobs.filter { it.packageName != packageName },
                queuedPackages = current.queuedPackages - packageName
            )
        }
    }

    /** Stops the foreground service once nothing is queued or running. */
    private fun stopServiceIfIdle() {
        if (_state.value.isIdle) {
            // A failure to stop the service is ignored; the state alone decides idleness.
            runCatching {
                context.stopService(Intent(context, MiniStoreUpdateService::class.java))
            }
        }
    }

    private fun drain() {
        val start = synchronized(lock) {
            // The draining flag, read and set under the lock, ensures at most one pipeline runs at
            // a time. Any later call returns early and relies on the running pipeline or its
            // finally block.
            if (draining || pending.isEmpty()) false else {
                draining = true
                true
            }
        }
        if (!start) return
        scope.launch {
            try {
                runPipeline()
            } finally {
                var restart: Boolean
                // Draining is cleared and pending is checked under the same lock. A job submitted
                // between the end of runPipeline and this point is therefore never stranded.
                synchronized(lock) {
                    draining = false
                    restart = pending.isNotEmpty()
                }
                // Work submitted while we were finishing: go again.
                if (restart) drain()
            }
        }
    }

    private suspend fun runPipeline() {
        val counts = Outcomes()
        runPrefetchStage(counts)
        // A self-update runs only once no other job is queued; jobs submitted
        // meanwhile are handled by the prefetch stage that follows it.
        while (true) {
            val self = takeSelfUpdateIfNothingElseRemains() ?: break
            runSelfUpdate(self, counts)
            runPrefetchStage(counts)
        }
        // A device-wide refusal replaces the summary. A summary appears only for more than one
        // outcome, since a single job already reported its own message.
        val blocked = queueStopReason
        queueStopReason = null
        if (blocked != null) {
            emit(UpdateRunnerEvent.Message(blocked))
        } else if (counts.total > 1) {
            emit(
                UpdateRunnerEvent.Message(
                    "הושלמו ${counts.succeeded.get()} עדכונים, " +
                        "${counts.failed.get()} נכשלו, ${counts.cancelled.get()} בוטלו"
                )
            )
        }
        // Idle is emitted after every pipeline run, even when drain() restarts right after.
        emit(UpdateRunnerEvent.Idle)
        stopServiceIfIdle()
    }

    private suspend fun runPrefetchStage(counts: Outcomes) {
        // Without store work no channel or install loop is created, and the self-update loop below
        // takes over.
        val hasStoreWork = synchronized(lock) {
            pending.any { it !is UpdateJob.SelfUpdate }
        }
        if (!hasStoreWork) return
        // With capacity 2, send() suspends once two packages are staged. At most one package is
        // installing, two are staged, and one more is downloading.
        val readyToInstall = Channel<StagedJob>(capacity = MAX_STAGED_AHEAD)
        try {
            coroutineScope {
                val installer = launch { installLoop(readyToInstall, counts) }
                try {
                    downloadLoop(readyToInstall, counts)
                } finally {
                    // Closing lets the install loop finish what is staged and end.
                    readyToInstall.close()
                    installer.join()
                }
            }
        } finally {
            // Anything still staged will never be installed.
            readyToInstall.close()
            // A closed channel still hands out buffered elements, so tryReceive returns leftovers
            // until it is empty. Leftovers remain only when the coroutineScope above ended by
            // exception or cancellation.
            while (true) {
                val leftover = readyToInstall.tryReceive().getOrNull() ?: break
                leftover.prepared.discard()
                retireJob(leftover.job.packageName)
            }
        }
    }

    internal suspend fun downloadLoop(
        readyToInstall: SendChannel<StagedJob>,
        counts: Outcomes
    ) {
        while (true) {
            val job = takeNextPrefetchableOrWait() ?: break
            val update = when (job) {
                is UpdateJob.SelfUpdate -> break
                is UpdateJob.Managed -> job.candidate
                is UpdateJob.FreshInstall -> job.candidate
                is UpdateJob.Reinstall -> job.candidate
            }
            // A cancel that raced this stage taking the job from the queue.
            if (dropIfCancelled(job, counts)) continue
            publishJob(
                packageName = job.packageName,
                displayName = job.displayName,
                stage = UpdateOperationStage.RESOLVING
            )
            // The download runs on the runner's own supervisor scope, not inside the prefetch
            // stage's coroutineScope, so a failing prepare cannot cancel the install loop. LAZY
            // start means the Job is stored in activeDownloads before it begins; await() then
            // starts it.
            val deferred = scope.async(start = CoroutineStart.LAZY) {
                packageOperator.prepare(
                    update,
                    job is UpdateJob.FreshInstall,
                    job is UpdateJob.Reinstall
                ) { stage, completed, total ->
                    publishJob(job.packageName, job.displayName, stage, completed, total)
                }
            }
            activeDownloads[job.packageName] = deferred
            val prepared = runCatching { deferred.await() }
            activeDownloads.remove(job.packageName)
            val staged = prepared.getOrNull()
            if (staged != null) {
                // A cancellation that slipped in while the download finished:
                // discard rather than staging a package the user no longer wants.
                if (!cancelledAfterDownload.remove(job.packageName)) {
                    publishJob(
                        packageName = job.packageName,
                        displayName = job.displayName,
                        stage = UpdateOperationStage.WAITING_TO_INSTALL,
                        completedBytes = staged.totalBytes,
                        totalBytes = staged.totalBytes
                    )
                    // If the send fails the prepared package never reaches the
                    // install loop, so clean it up here.
                    try {
                        // send() suspends while two packages are already staged. It throws if the
                        // channel is closed or this coroutine is cancelled.
                        readyToInstall.send(StagedJob(job, staged))
                    } catch (error: Throwable) {
                        staged.discard()
                        throw error
                    }
                } else {
                    staged.discard()
                    finish(job, counts, cancelled = true, error = null)
                }
            } else {
                val failure = prepared.exceptionOrNull()
                // The flag is consumed on every failure path, so it cannot linger for a later job
                // of the same package.
                cancelledAfterDownload.remove(job.packageName)
                // On the JVM, kotlinx's CancellationException is the same type as
                // java.util.concurrent.CancellationException. Cancelling the deferred therefore
                // lands here.
                if (failure is CancellationException) {
                    // cancel() dropped the in-flight job: not a failure.
                    finish(job, counts, cancelled = true, error = null)
                } else {
                    val message = failure?.message
                        ?: "העדכון של ${job.displayName} נכשל"
                    finish(job, counts, cancelled = false, error = message)
                }
            }
        }
    }

    internal suspend fun installLoop(
        readyToInstall: ReceiveChannel<StagedJob>,
        counts: Outcomes
    ) {
        for (staged in readyToInstall) {
            val job = staged.job
            // cancel() flagged the package while it was staged: discard
            // instead of committing.
            if (cancelledAfterDownload.remove(job.packageName)) {
                staged.prepared.discard()
                finish(job, counts, cancelled = true, error = null)
                continue
            }
            publishJob(
                packageName = job.packageName,
                displayName = job.displayName,
                stage = UpdateOperationStage.INSTALLING,
                completedBytes = staged.prepared.totalBytes,
                totalBytes = staged.prepared.totalBytes
            )
            val installed = runCatching {
                // NonCancellable keeps a commit that has begun from being interrupted, even if the
                // prefetch stage is cancelled. This is what lets cancel() promise that an active
                // install always runs to the end.
                withContext(NonCancellable) {
                    packageOperator.commit(staged.prepared)
                }
            }
            if (installed.isSuccess) {
                finish(job, counts, cancelled = false, error = null)
                continue
            }
            val failure = installed.exceptionOrNull()
            val message = failure?.message
                ?: "העדכון של ${job.displayName} נכשל"
            finish(job, counts, cancelled = false, error = message)
            // finish() has already retired this job, so cancelRemaining() flags only the jobs
            // still downloading or staged and clears pending.
            if (failure is InstallBlockedByDeviceModeException) {
                // The device refuses installs altogether: drop the rest of the
                // queue and report the reason once at the end.
                Log.w(TAG, "device refuses installs; stopping the remaining updates")
                queueStopReason = message
                cancelRemaining()
            }
            // SignatureMismatch is reported only for managed updates. Fresh installs and
            // reinstalls just fail.
            if (failure is UpdateSignatureMismatchException && job is UpdateJob.Managed) {
                emit(
                    UpdateRunnerEvent.SignatureMismatch(
                        packageName = job.packageName,
                        displayName = job.displayName
                    )
                )
            }
        }
    }

    /** Terminal bookkeeping shared by every stage: counts the outcome and emits Finished. */
    private fun finish(
        job: UpdateJob,
        counts: Outcomes,
        cancelled: Boolean,
        error: String?
    ) {
        // Cancellation wins over an error message. Each outcome increments exactly one counter, so
        // total counts each finished job once.
        when {
            cancelled -> {
                counts.cancelled.incrementAndGet()
                emit(UpdateRunnerEvent.Message("העדכון של ${job.displayName} בוטל"))
            }
            error != null -> {
                counts.failed.incrementAndGet()
                emit(UpdateRunnerEvent.Message(error))
            }
            else -> {
                counts.succeeded.incrementAndGet()
                when (job) {
                    is UpdateJob.SelfUpdate -> Unit
                    is UpdateJob.Managed ->
                        emit(UpdateRunnerEvent.Message("${job.displayName} עודכנה בהצלחה"))
                    is UpdateJob.FreshInstall ->
                        emit(UpdateRunnerEvent.Message("${job.displayName} הותקנה בהצלחה"))
                    is UpdateJob.Reinstall -> {
                        emit(UpdateRunnerEvent.Message("${job.displayName} הותקנה מחדש ומעודכנת"))
                    }
                }
            }
        }
        emit(
            UpdateRunnerEvent.Finished(
                packageName = job.packageName,
                cancelled = cancelled,
                error = error
            )
        )
        // Retiring after Finished is emitted means stopServiceIfIdle and
        // takeNextPrefetchableOrWait see the job as gone only once it has been reported.
        retireJob(job.packageName)
    }

    /**
     * [cancel] flipped this job's flag after the job left the pending queue
     * but before this stage could look: the cancellation survives the race here.
     */
    private fun dropIfCancelled(job: UpdateJob, counts: Outcomes): Boolean {
        if (!cancelledAfterDownload.remove(job.packageName)) return false
        finish(job, counts, cancelled = true, error = null)
        return true
    }

    private fun takeNextPrefetchable(): UpdateJob? {
        synchronized(lock) {
            val index = pending.indexOfFirst { it !is UpdateJob.SelfUpdate }
            return if (index < 0) null else pending.removeAt(index)
        }
    }

    /**
     * Takes the next non-self-update job; while other jobs are still in
     * progress, polls for newly submitted work instead of ending the loop.
     */
    private suspend fun takeNextPrefetchableOrWait(): UpdateJob? {
        while (true) {
            val job = takeNextPrefetchable()
            if (job != null) return job
            // The download loop does not end while any job is still downloading, staged or
            // installing. A submit during that time cannot start a second pipeline, because
            // draining is still true, so this loop has to pick the new job up. It polls every 200
            // ms.
            if (_state.value.jobs.isEmpty()) return null
            delay(IDLE_WORKER_POLL_MILLIS)
        }
    }

    private fun takeSelfUpdateIfNothingElseRemains(): UpdateJob.SelfUpdate? {
        synchronized(lock) {
            if (pending.any { it !is UpdateJob.SelfUpdate }) return null
            // The check above leaves only self-updates in pending, so the cast holds. An empty
            // queue yields null.
            return pending.removeFirstOrNull() as UpdateJob.SelfUpdate?
        }
    }

    private suspend fun runSelfUpdate(job: UpdateJob.SelfUpdate, counts: Outcomes) {
        // While this is true, submit() refuses every job. It is reset after the download and
        // install, whatever the outcome.
        selfUpdateRunning = true
        publishJob(
            packageName = job.packageName,
            displayName = job.displayName,
            stage = UpdateOperationStage.RESOLVING,
            totalBytes = job.info.apkSize
        )
        val deferred = scope.async(start = CoroutineStart.LAZY) {
            runSelfUpdateRunning(job)
        }
        activeDownloads[job.packageName] = deferred
        val outcome = runCatching { deferred.await() }
        activeDownloads.remove(job.packageName)
        // A cancel flag set during the self-update is dropped here; the await outcome alone
        // decides the result.
        cancelledAfterDownload.remove(job.packageName)
        selfUpdateRunning = false
        val failure = outcome.exceptionOrNull()
        when {
            outcome.isSuccess -> finish(job, counts, cancelled = false, error = null)
            failure is CancellationException ->
                finish(job, counts, cancelled = true, error = null)
            else -> finish(
                job = job,
                counts = counts,
                cancelled = false,
                error = failure?.message ?: "העדכון של ${job.displayName} נכשל"
            )
        }
    }

    internal fun emit(event: UpdateRunnerEvent) {
        // tryEmit never suspends. Events beyond the 256 extra buffer slots are dropped for slow
        // collectors, and with no collector an event is lost, since there is no replay.
        _events.tryEmit(event)
    }

    private fun startService() {
        runCatching {
            ContextCompat.startForegroundService(
                context,
                Intent(context, MiniStoreUpdateService::class.java)
            )
        }.onFailure { error ->
            // Without the service the updates still run on the runner's own
            // scope; only the foreground promotion is lost.
            Log.w(TAG, "could not start the update service: ${error.message}")
        }
    }

    /** Mutable run totals shared across the stages, read when the queue empties. */
    internal class Outcomes {
        /**
         * Atomic because the download and install loops update the counts concurrently on
         * Dispatchers.IO.
         */
        val succeeded = AtomicInteger()
        val failed = AtomicInteger()
        val cancelled = AtomicInteger()
        val total: Int get() = succeeded.get() + failed.get() + cancelled.get()
    }

    internal class StagedJob(
        val job: UpdateJob,
        val prepared: MiniStorePackageOperator.PreparedUpdate
    )

    private companion object {
        const val TAG = "MiniStoreUpdateRunner"

        /** How many prepared packages wait for the install loop at once. */
        const val MAX_STAGED_AHEAD = 2

        const val MAX_CONCURRENT_DOWNLOADS = 2

        /** Poll interval of the download loop while other jobs are still in progress. */
        const val IDLE_WORKER_POLL_MILLIS = 200L
    }
}
