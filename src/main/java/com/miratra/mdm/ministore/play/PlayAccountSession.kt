package com.miratra.mdm.ministore.play

import android.content.Context
import androidx.annotation.StringRes
import com.miratra.mdm.BuildConfig
import com.miratra.mdm.R
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.IOException
import java.net.HttpURLConnection
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext
import org.json.JSONException
import org.json.JSONObject

/**
 * The Play sign-in: credentials from the dispenser for one account, kept in [PlayCredentialStore].
 *
 * The dispenser is asked with POST `{"email": …}` (the client token as bearer credential) and
 * answers `{"email": …, "token": …}`; the token is the bearer credential of the Play calls.
 */
@Singleton
class PlayAccountSession @Inject constructor(
    @ApplicationContext private val context: Context,
    private val httpClient: GPlayHttpClient,
    private val credentialStore: PlayCredentialStore,
    private val audit: PlaySessionAudit,
) {
    sealed interface SignInResult {
        data class SignedIn(val email: String) : SignInResult
        data class Failed(@StringRes val messageRes: Int) : SignInResult
    }

    /** False while no dispenser address is set (mini_store_play_not_configured). */
    fun isConfigured(): Boolean = dispenserUrl().isNotBlank()

    fun signedInEmail(): String? = credentialStore.email()

    /** The bearer token of the signed-in account, or null when signed out. */
    fun token(): String? = credentialStore.token()

    /** Asks the dispenser for [email]'s token and keeps it; a cancelled sign-in keeps nothing. */
    suspend fun signIn(email: String): SignInResult = withContext(Dispatchers.IO) {
        if (!isConfigured()) return@withContext SignInResult.Failed(R.string.mini_store_play_not_configured)
        when (val handed = exchange(email)) {
            is Exchange.Token -> {
                ensureActive()
                credentialStore.save(email, handed.token)
                SignInResult.SignedIn(email)
            }
            is Exchange.Refused -> SignInResult.Failed(handed.messageRes)
        }
    }

    /** Asks the dispenser again for the signed-in account, after Play refused its token; true when renewed. */
    suspend fun refresh(): Boolean = withContext(Dispatchers.IO) {
        val email = signedInEmail() ?: return@withContext false
        if (!isConfigured()) return@withContext false
        when (val handed = exchange(email)) {
            is Exchange.Token -> {
                credentialStore.save(email, handed.token)
                true
            }
            is Exchange.Refused -> false
        }
    }

    fun signOut() = credentialStore.clear()

    private sealed interface Exchange {
        class Token(val token: String) : Exchange
        class Refused(@StringRes val messageRes: Int) : Exchange
    }

    private fun exchange(email: String): Exchange {
        val answer = try {
            httpClient.postJson(
                dispenserUrl(),
                BuildConfig.MINI_STORE_PLAY_CLIENT_TOKEN,
                JSONObject().put("email", email).toString(),
            )
        } catch (error: IOException) {
            audit.record("dispenser unreachable: ${error.javaClass.simpleName}")
            return Exchange.Refused(R.string.mini_store_play_login_session_failed)
        }
        if (!answer.isSuccessful) {
            audit.record("dispenser refused: HTTP ${answer.code}")
            return Exchange.Refused(
                when (answer.code) {
                    HttpURLConnection.HTTP_UNAUTHORIZED, HttpURLConnection.HTTP_FORBIDDEN -> R.string.mini_store_play_auth_forbidden
                    HTTP_TOO_MANY_REQUESTS -> R.string.mini_store_play_auth_rate_limited
                    else -> R.string.mini_store_play_auth_failed
                },
            )
        }
        val token = try {
            JSONObject(answer.text()).optString("token")
        } catch (error: JSONException) {
            ""
        }
        if (token.isEmpty()) {
            audit.record("dispenser answered without a token")
            return Exchange.Refused(R.string.mini_store_play_login_missing_token)
        }
        return Exchange.Token(token)
    }

    /** The dispenser's address: the [KEY_DISPENSER_URL] setting, else the build's. */
    private fun dispenserUrl(): String = address(context, KEY_DISPENSER_URL, BuildConfig.MINI_STORE_PLAY_DISPENSER_URL)

    companion object {
        /** The setting (in secure_guard_prefs) that moves the dispenser, e.g. to a server on this machine. */
        const val KEY_DISPENSER_URL = "mini_store_play_dispenser_url"

        private const val PREFS_NAME = "secure_guard_prefs"

        /** The address setting [key] of the app's settings file, else [default]. */
        internal fun address(context: Context, key: String, default: String): String =
            context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(key, null) ?: default
        private const val HTTP_TOO_MANY_REQUESTS = 429
    }
}
