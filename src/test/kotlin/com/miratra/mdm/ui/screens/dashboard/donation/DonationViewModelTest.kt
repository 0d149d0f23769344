/*
 * Drives the donation view model against a local DonationStandIn server whose base URL is written
 * into the preferences. unlockThroughDonation opens the unlock, submits, waits for a checkout
 * session and reports a paid return, after which the outcome rests on the server. An unpaid
 * request ends Pending with the unlock amount, no token and the request kept. A request the server
 * marks paid ends in Thanks and a token that the password check accepts once.
 */
package com.miratra.mdm.ui.screens.dashboard.donation

import android.content.Context
import android.os.Looper
import androidx.room.Room
import com.google.gson.Gson
import com.miratra.mdm.data.db.AppDatabase
import com.miratra.mdm.data.local.PreferencesManager_Factory
import com.miratra.mdm.data.repository.SettingsRepositoryImpl_Factory
import com.miratra.mdm.donation.DonationApiClient
import com.miratra.mdm.donation.DonationManager
import com.miratra.mdm.donation.SupportPromptSchedule
import com.miratra.mdm.removal.RemovalStateStore
import com.miratra.mdm.security.DonationUnlock
import com.miratra.mdm.security.PasswordManager
import com.miratra.mdm.standin.DonationStandIn
import com.miratra.mdm.ui.components.checkout.CheckoutReturnOutcome
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DonationViewModelTest {

    private val context = RuntimeEnvironment.getApplication()
    private val prefs = context.getSharedPreferences("secure_guard_prefs", Context.MODE_PRIVATE)
    private val preferences = PreferencesManager_Factory.newInstance(prefs)
    private val database = Room.inMemoryDatabaseBuilder(context, AppDatabase::class.java)
        .allowMainThreadQueries().build()
    private val passwordManager =
        PasswordManager(SettingsRepositoryImpl_Factory.newInstance(preferences, database.blockedAppCacheDao()))
    private val server = DonationStandIn().apply { trustClient() }

    @After
    fun close() {
        server.close()
        database.close()
    }

    /** The view model as the app's component builds it, unlocking the password prompt with a donation. */
    private fun unlockThroughDonation(): DonationViewModel {
        prefs.edit().putString(DonationApiClient.KEY_BASE_URL, server.baseUrl()).commit()
        // Enables the donation unlock before the model is built.
        DonationUnlock.setEnabled(context, true)
        val model = DonationViewModel_Factory.newInstance(
            context, DonationManager(DonationApiClient(Gson(), RemovalStateStore(context, Gson()))),
            SupportPromptSchedule(context, preferences),
        )
        model.openUnlock()
        model.submit()
        // The paid return is reported only after a checkout session exists.
        run { model.uiState.value.checkoutSession != null }
        // The checkout page returns on its "paid" address: only the server's word counts.
        model.onCheckoutReturned(CheckoutReturnOutcome.PAID)
        return model
    }

    @Test
    fun aDonationTheServerLeavesUnpaidEndsPendingAndUnlocksNothing() {
        val model = unlockThroughDonation()
        run { model.uiState.value.outcome != null }
        assertEquals(DonationOutcome.Pending(DonationUnlock.AMOUNT_SHEKELS), model.uiState.value.outcome)
        // With nothing confirmed, no unlock token is handed out.
        assertNull(model.consumeUnlockToken())
        // The request is kept, so a later visit resumes confirming it.
        assertEquals(server.requests().single(), DonationUnlock.pendingRequest(context))
    }

    @Test
    fun aPaymentTheServerConfirmsMintsATokenThePasswordCheckAcceptsOnce() {
        val model = unlockThroughDonation()
        // Marks the single recorded request paid, after the paid return and before the outcome is
        // awaited.
        server.markPaid(server.requests().single())
        run { model.uiState.value.outcome != null }
        assertEquals(DonationOutcome.Thanks(DonationUnlock.AMOUNT_SHEKELS), model.uiState.value.outcome)
        val token = model.consumeUnlockToken()!!
        assertTrue(runBlocking { passwordManager.verifyPassword(token) })
        // The same token fails a second time, so it is accepted only once.
        assertFalse(runBlocking { passwordManager.verifyPassword(token) })
    }

    /** Runs the main looper, its clock moving past the polls' delays, until [done] holds. */
    private fun run(done: () -> Boolean) {
        // Sets a 20 000 ms wall-clock limit; check throws IllegalStateException with "timed out"
        // once it passes.
        val deadline = System.currentTimeMillis() + 20_000
        while (!done()) {
            check(System.currentTimeMillis() < deadline) { "timed out" }
            // Each pass moves the looper's clock forward one second, so delayed polls come due
            // without real waiting; a poll due in 3 s fires by the third pass, after about 150 ms
            // of real sleep.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            // The short real pause gives background network work time to finish between passes.
            Thread.sleep(50)
        }
    }
}
