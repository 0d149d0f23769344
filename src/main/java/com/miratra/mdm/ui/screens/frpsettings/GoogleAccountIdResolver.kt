/*
 * Looks up the numeric Google account id for an account name on the IO dispatcher. It turns each
 * outcome into a Result case instead of letting the lookup's exceptions reach the caller.
 */
package com.miratra.mdm.ui.screens.frpsettings

import android.content.Context
import com.google.android.gms.auth.GoogleAuthUtil
import com.google.android.gms.auth.UserRecoverableAuthException
import com.miratra.mdm.utils.log.Log
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Obtains the numeric Google account id for a user-selected Google
 * account via [GoogleAuthUtil.getAccountId], running the lookup on
 * [Dispatchers.IO].
 */
@Singleton
class GoogleAccountIdResolver @Inject constructor(
    @ApplicationContext private val context: Context,
) {
    /**
     * Found carries only an id that is non-blank and all digits. NeedsAttention means the lookup
     * threw a user-recoverable auth exception. Unavailable covers any other return value or caught
     * exception.
     */
    sealed interface Result {
        data class Found(val id: String) : Result
        object NeedsAttention : Result
        object Unavailable : Result
    }

    suspend fun resolve(accountName: String): Result =
        withContext(Dispatchers.IO) {
            // The recoverable-auth catch comes before the generic Exception catch. Without that
            // order it would fall into Unavailable instead of NeedsAttention.
            try {
                val id = GoogleAuthUtil.getAccountId(context, accountName)
                // For example, "1234567890" gives Found, while "" or "12a4" gives Unavailable.
                if (id.isNotBlank() && id.all { it.isDigit() }) {
                    Result.Found(id)
                } else {
                    Result.Unavailable
                }
            } catch (e: UserRecoverableAuthException) {
                Log.w(TAG, "Account id needs user attention")
                Result.NeedsAttention
            } catch (e: Exception) {
                // Logs the exception class name only, not its message.
                Log.w(TAG, "Account id lookup failed: ${e.javaClass.simpleName}")
                Result.Unavailable
            }
        }

    private companion object {
        const val TAG = "FrpAccountId"
    }
}
