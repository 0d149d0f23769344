package com.miratra.mdm.ministore.install

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

/**
 * Parallel-prefetch stage: two concurrent downloaders hand staged jobs to a
 * single installer through [readyToInstall]. Once both downloaders have
 * finished, the handoff channel is closed and the installer is awaited so it
 * can drain every job that was already handed off.
 */
internal suspend fun CoroutineScope.runPrefetchStage(
    runner: MiniStoreUpdateRunner,
    readyToInstall: Channel<MiniStoreUpdateRunner.StagedJob>,
    outcomes: MiniStoreUpdateRunner.Outcomes,
) {
    val installJob = launch { runner.installLoop(readyToInstall, outcomes) }
    /** Exactly two downloaders. */
    val downloaders =
        List(2) {
            launch { runner.downloadLoop(readyToInstall, outcomes) }
        }
    downloaders.forEach { it.join() }
    // Close only after both downloaders have joined, so no send hits a closed channel. Closing
    // lets the installer's loop end once it has drained every handed-off job.
    readyToInstall.close()
    installJob.join()
}
