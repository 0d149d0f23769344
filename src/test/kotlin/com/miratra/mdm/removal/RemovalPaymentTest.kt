/*
 * Runs RemovalPolicyManager's payment flow against RemovalGraph's local removal server. The test
 * configures a paid policy, opens a payment for removal, marks it paid on the server and then
 * redeems it. use closes the graph's server when the test ends.
 */
package com.miratra.mdm.removal

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class RemovalPaymentTest {

    @Test
    fun aPaidRequestRedeemsOnceForItsAction() = RemovalGraph(RuntimeEnvironment.getApplication()).use { graph ->
        runBlocking {
            val policy = graph.manager.configure(RemovalPolicyOption.PAID_50)
            assertEquals(policy, graph.stateStore.load())
            val session = graph.manager.createPayment(RemovalAction.REMOVE)
            // Amounts are in agorot, which are hundredths, so 5_000 is 50 whole units.
            assertEquals(5_000, session.amountAgorot)
            graph.server.markPaid(session.requestId)
            assertEquals(RemovalPaymentStatus.PAID, graph.manager.paymentStatus(session.requestId))

            // Redeeming for another action fails, and the failed TRANSFER attempt does not use up
            // the payment. The second REMOVE fails because a paid request redeems only once.
            assertTrue(runCatching { graph.manager.redeem(session.requestId, RemovalAction.TRANSFER) }.isFailure)
            graph.manager.redeem(session.requestId, RemovalAction.REMOVE)
            assertTrue(runCatching { graph.manager.redeem(session.requestId, RemovalAction.REMOVE) }.isFailure)
        }
    }
}
