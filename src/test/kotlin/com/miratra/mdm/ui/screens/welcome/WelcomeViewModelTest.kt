/*
 * Checks that finishing the welcome wizard stores the chosen route where setup reads it later, and
 * that finishing with no choice leaves none waiting. A StoreGraph is built over an in-memory Room
 * database, and a RouteRepository over the graph's preferences. A second model built over the same
 * settings and repository starts from the choice the first one stored. The database is closed
 * after each test.
 */
package com.miratra.mdm.ui.screens.welcome

import androidx.room.Room
import com.miratra.mdm.data.db.AppDatabase
import com.miratra.mdm.ministore.StoreGraph
import com.miratra.mdm.routes.data.PendingRouteChoice
import com.miratra.mdm.routes.data.RouteApplyMode
import com.miratra.mdm.routes.data.RouteRepository
import com.miratra.mdm.settle
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class WelcomeViewModelTest {

    private val context = RuntimeEnvironment.getApplication()
    /**
     * Room refuses queries on the main thread unless allowMainThreadQueries is set. The in-memory
     * database is dropped when close runs.
     */
    private val database = Room.inMemoryDatabaseBuilder(context, AppDatabase::class.java)
        .allowMainThreadQueries().build()
    private val store = StoreGraph(context, database)
    private val routes = RouteRepository(store.preferences)

    @After
    fun close() = database.close()

    @Test
    fun theChosenRouteIsKeptForSetupAndSkippingTheChoiceLeavesNoneWaiting() {
        val model = WelcomeViewModel_Factory.newInstance(store.settings, routes)
        val choice = PendingRouteChoice(model.routes.first().id, RouteApplyMode.NETWORK)
        model.finish(choice)
        // The stored choice is checked only once finish has also marked the welcome as seen.
        settle { runBlocking { store.settings.hasSeenWelcome() } }
        assertEquals(choice, routes.pendingChoice())
        // Opened again (the route choice from provisioning), the wizard starts from the stored choice.
        val again = WelcomeViewModel_Factory.newInstance(store.settings, routes)
        assertEquals(choice, again.storedChoice)

        again.finish(null)
        // The pending choice is read right after finish(null), with no settle in between.
        assertNull(routes.pendingChoice())
    }
}
