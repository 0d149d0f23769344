/*
 * Checks Play sign-in end to end under Robolectric: the login view model drives a
 * PlayAccountSession, and a PlayUpdateSource built over that same session decides from it whether
 * to offer Play versions. The Play objects share one HTTP client and one audit, so a sign-in made
 * through the view model is the one the source sees. The first test saves no dispenser address.
 * The second saves both Play addresses before building the view model, then signs in, renders the
 * screen, asks for offers, records an incompatible version and signs out, in that order, because
 * each step relies on the session state left by the step before.
 */
package com.miratra.mdm.ministore

import android.app.admin.DevicePolicyManager
import android.content.Context
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.miratra.mdm.R
import com.miratra.mdm.data.local.PreferencesManager_Factory
import com.miratra.mdm.ministore.data.IncompatibleUpdateMemory_Factory
import com.miratra.mdm.ministore.data.PlaySourceState
import com.miratra.mdm.ministore.data.UpdateCandidate
import com.miratra.mdm.ministore.play.DeviceGoogleAccounts
import com.miratra.mdm.ministore.play.GPlayHttpClient
import com.miratra.mdm.ministore.play.PlayAccountSession
import com.miratra.mdm.ministore.play.PlayCredentialStore
import com.miratra.mdm.ministore.play.PlaySessionAudit
import com.miratra.mdm.ministore.play.PlayUpdateSource
import com.miratra.mdm.ministore.ui.PlayLoginScreen
import com.miratra.mdm.ministore.ui.PlayLoginViewModel
import com.miratra.mdm.ministore.ui.PlayLoginViewModel_Factory
import com.miratra.mdm.standin.PlayStandIn
import com.miratra.mdm.ui.composedNodes
import com.miratra.mdm.ui.runQueuedComposeWork
import com.miratra.mdm.ui.text
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PlaySignInTest {

    private val context = RuntimeEnvironment.getApplication()
    /**
     * Writes go to the secure_guard_prefs shared preferences; the second test saves the dispenser
     * and Play base addresses through this object before any sign-in.
     */
    private val preferences = PreferencesManager_Factory.newInstance(
        context.getSharedPreferences("secure_guard_prefs", Context.MODE_PRIVATE),
    )
    /**
     * The same instance the source is built with, so a version the test records here is one the
     * source then leaves out of its offers.
     */
    private val incompatible = IncompatibleUpdateMemory_Factory.newInstance(context)

    // The Play objects as the app's component builds them: one client and one audit shared.
    private val audit = PlaySessionAudit(context)
    private val httpClient = GPlayHttpClient()
    /**
     * The credential store gets the same audit as the session and the source.
     */
    private val session = PlayAccountSession(context, httpClient, PlayCredentialStore(context, audit), audit)
    private val source = PlayUpdateSource(context, httpClient, session, audit, incompatible)

    /**
     * Builds a new view model on each call; the second test calls it only after saving the
     * addresses. The `!!` fails the test at once if Robolectric gives no DevicePolicyManager.
     */
    private fun viewModel(): PlayLoginViewModel = PlayLoginViewModel_Factory.newInstance(
        session,
        DeviceGoogleAccounts(context, context.getSystemService(DevicePolicyManager::class.java)!!),
    )

    /** Runs the main looper until the exchange the view model started has ended. */
    private fun awaitExchange(viewModel: PlayLoginViewModel) {
        // Polls for at most 10 seconds. It idles the main looper on each pass so work posted there
        // can clear the exchanging flag, and sleeps 10 ms so background work can move on. If the
        // flag is still set at the deadline, `check` throws "sign-in did not end".
        val deadline = System.currentTimeMillis() + 10_000
        while (viewModel.uiState.value.exchanging) {
            check(System.currentTimeMillis() < deadline) { "sign-in did not end" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    @Test
    fun withoutDispenserAddressTheScreenIsNotConfiguredAndSignInDoesNotStart() {
        // No address was saved, so the view model should report not configured and ignore the
        // sign-in request.
        val viewModel = viewModel()
        viewModel.onEmailChanged("user@example.com")
        viewModel.signIn()

        val state = viewModel.uiState.value
        assertFalse(state.configured)
        assertFalse(state.exchanging)
        assertNull(session.signedInEmail())
    }

    @Test
    fun signedInEmailGetsPlayVersionsUntilSignOut() {
        // `use` closes the Play object at the end of the block, even when an assertion fails.
        PlayStandIn().use { play ->
            play.trustClient()
            // Lists one package at version code 42 with a single base.apk, so any candidate the
            // source offers must carry 42.
            play.list("com.example.notes", "Notes", 42, "4.2", mapOf("base.apk" to "base apk bytes".toByteArray()))
            preferences.saveString(PlayAccountSession.KEY_DISPENSER_URL, play.dispenserUrl())
            preferences.saveString(PlayUpdateSource.KEY_BASE_URL, play.playBaseUrl())
            val viewModel = viewModel()

            viewModel.onEmailChanged("user@example.com")
            viewModel.signIn()
            awaitExchange(viewModel)
            assertEquals("user@example.com", viewModel.uiState.value.signedInEmail)
            assertEquals("user@example.com", session.signedInEmail())
            // The screen's card says it once, with the email.
            val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
            activity.setContent { PlayLoginScreen(onBack = {}, viewModel = viewModel) }
            val texts = composedNodes(activity.window.decorView).map { it.text() }
            assertTrue(context.getString(R.string.mini_store_play_signed_in_as, "user@example.com") in texts)
            runQueuedComposeWork()

            // One listed package and one unlisted package are asked for; only the listed one may
            // come back, with its Play version code and the Play source.
            val offers = runBlocking { source.offers(listOf("com.example.notes", "com.example.unlisted")) }
            assertEquals(PlaySourceState.CHECKED, offers.state)
            val candidate = offers.candidates.getValue("com.example.notes")
            assertEquals(setOf("com.example.notes"), offers.candidates.keys)
            assertEquals(42L to UpdateCandidate.SOURCE_PLAY, candidate.versionCode to candidate.source)
            // A version remembered as incompatible is not offered.
            incompatible.remember("com.example.notes", 42)
            // After version 42 is recorded as incompatible, the same request yields an empty
            // candidate map.
            assertEquals(emptyMap<String, UpdateCandidate>(), runBlocking { source.offers(listOf("com.example.notes")) }.candidates)

            // Signing out through the view model should clear the shared session, and the source
            // should then report SIGNED_OUT and not merely an empty result.
            viewModel.signOut()
            assertNull(session.signedInEmail())
            assertEquals(PlaySourceState.SIGNED_OUT, runBlocking { source.offers(listOf("com.example.notes")) }.state)
        }
    }
}
