/*
 * Checks the logs screen end to end: a line written through Log is waited for in FileLogger's
 * files, then LogsViewModel loads it, the search narrows the entries to that line, and a filter on
 * another tag hides it.
 */
package com.miratra.mdm.ui.screens.logs

import com.miratra.mdm.settle
import com.miratra.mdm.utils.FileLogger
import com.miratra.mdm.utils.log.Log
import com.miratra.mdm.utils.log.LogReportBuilder
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LogsTest {

    @Test
    fun aLoggedLineShowsInTheLogsAndTheTagFilterHidesIt() {
        val context = RuntimeEnvironment.getApplication()
        FileLogger.init(context)
        Log.i("DoorSensor", "calibrated after restart")
        // The view model is built only after the line is found in a log file, so its load can see
        // the line.
        settle { FileLogger.logFiles().any { "calibrated after restart" in it.readText() } }

        val logs = LogsViewModel_Factory.newInstance(LogReportBuilder(context))
        settle { !logs.uiState.value.isLoading }
        fun shown() = logs.visibleEntries(logs.uiState.value).map { it.tag to it.message }

        logs.setSearch("after restart")
        assertEquals(listOf("DoorSensor" to "calibrated after restart"), shown())
        // The search stays set, so filtering on a tag the line does not have leaves nothing
        // visible.
        logs.setTagFilter("FileLogger")
        assertEquals(emptyList<Pair<String, String>>(), shown())
    }
}
