/*
 * Tests ReportIssueViewModel built from its real collaborators over the app's preference file. The
 * first test starts a local relay, points the report client at it through KEY_RELAY_URL, sends a
 * report, checks its issue number, and then checks that a second model with the same email finds
 * the earlier report on the server. The second test points the client at a plain http address and
 * expects a Failed result with sending cleared.
 */
package com.miratra.mdm.ui.screens.report

import android.app.admin.DevicePolicyManager
import android.content.Context
import com.miratra.mdm.data.local.PreferencesManager_Factory
import com.miratra.mdm.ministore.play.DeviceGoogleAccounts
import com.miratra.mdm.ministore.play.GPlayHttpClient
import com.miratra.mdm.ministore.play.PlayAccountSession
import com.miratra.mdm.ministore.play.PlayCredentialStore
import com.miratra.mdm.ministore.play.PlaySessionAudit
import com.miratra.mdm.report.ReportApiClient
import com.miratra.mdm.report.ReportHistoryStore
import com.miratra.mdm.report.ReportResult
import com.miratra.mdm.settle
import com.miratra.mdm.standin.ReportRelayStandIn
import com.miratra.mdm.utils.log.LogReportBuilder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ReportIssueTest {

    private val context = RuntimeEnvironment.getApplication()
    /**
     * The preference file behind PreferencesManager; the relay URL and the last issue number live
     * here, so the tests change them directly.
     */
    private val prefs = context.getSharedPreferences("secure_guard_prefs", Context.MODE_PRIVATE)

    /** The view model as the app's component builds it for ReportIssueScreen. */
    private fun reportScreen(): ReportIssueViewModel {
        // One audit is shared by the credential store and the account session.
        val audit = PlaySessionAudit(context)
        return ReportIssueViewModel_Factory.newInstance(
            LogReportBuilder(context), ReportApiClient(),
            DeviceGoogleAccounts(context, context.getSystemService(DevicePolicyManager::class.java)!!),
            PlayAccountSession(context, GPlayHttpClient(), PlayCredentialStore(context, audit), audit),
            ReportHistoryStore(PreferencesManager_Factory.newInstance(prefs)),
        )
    }

    @Test
    fun aSentReportGetsItsIssueNumberAndTheSameEmailIsOfferedAContinuation() = ReportRelayStandIn().use { relay ->
        relay.trustClient()
        // commit writes synchronously, so the URL is stored before the view model reads it.
        prefs.edit().putString(ReportApiClient.KEY_RELAY_URL, relay.baseUrl()).commit()

        val first = reportScreen()
        first.setAcceptedPublic(true)
        // Sending depends on the public-posting consent; canSend is awaited so send is not
        // ignored.
        settle { first.uiState.value.canSend }
        first.setTitle("Camera stays blocked")
        first.setDetails("The camera stays blocked after the schedule ends.")
        first.setEmail("dana@example.org")
        first.send()
        settle { first.uiState.value.result != null }
        // The relay numbers this first report 1; the cast fails the test if the result is not
        // Created.
        assertEquals(1, (first.uiState.value.result as ReportResult.Created).issueNumber)

        // Another device of the same reporter: no issue number of its own, so the relay is asked.
        prefs.edit().remove("report_last_issue_number").commit()
        val second = reportScreen()
        second.setEmail("dana@example.org")
        // hasPrevious comes from an asynchronous lookup by email; continuesOnServer shows that the
        // match came from the relay, since the local issue number was removed.
        settle { second.uiState.value.hasPrevious }
        assertTrue(second.uiState.value.continuesOnServer)
    }

    @Test
    fun aRelayOnPlainHttpFailsTheSendInsteadOfCrashing() {
        // A plain http relay address.
        prefs.edit().putString(ReportApiClient.KEY_RELAY_URL, "http://127.0.0.1:9/").commit()
        val model = reportScreen()
        model.setAcceptedPublic(true)
        settle { model.uiState.value.canSend }
        model.setTitle("Camera stays blocked")
        model.setDetails("The camera stays blocked after the schedule ends.")
        model.send()
        settle { model.uiState.value.result != null }
        // A Failed result together with isSending false shows the error ended the send instead of
        // leaving it running.
        assertTrue(model.uiState.value.result is ReportResult.Failed)
        assertFalse(model.uiState.value.isSending)
    }
}
