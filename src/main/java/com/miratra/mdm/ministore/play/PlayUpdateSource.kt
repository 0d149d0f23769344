package com.miratra.mdm.ministore.play

import android.content.Context
import androidx.annotation.StringRes
import com.miratra.mdm.R
import com.miratra.mdm.ministore.data.IncompatibleUpdateMemory
import com.miratra.mdm.ministore.data.PlaySourceState
import com.miratra.mdm.ministore.data.UpdateArtifact
import com.miratra.mdm.ministore.data.UpdateArtifactRole
import com.miratra.mdm.ministore.data.UpdateCandidate
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URLEncoder
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Asks Google Play, through the signed-in session, for the current version of packages and their files.
 *
 * Calls, under the Play base address, with the session's token as bearer credential:
 * POST `bulkDetails` `{"docs": [package…]}` -> `{"docs": [{packageName, title, versionCode, versionName}]}`
 * (packages Play does not serve are left out), and GET `delivery?doc=…&vc=…` ->
 * `{"files": [{role: BASE|SPLIT, name, url, size, sha256}]}`. A refused call carries the
 * [com.quatetix.gplayapi.ServerResponse] error envelope.
 */
@Singleton
class PlayUpdateSource @Inject constructor(
    @ApplicationContext private val context: Context,
    private val httpClient: GPlayHttpClient,
    private val session: PlayAccountSession,
    private val audit: PlaySessionAudit,
    private val incompatibleUpdateMemory: IncompatibleUpdateMemory,
) {
    /** The state of the check and Play's current version of each package it serves. */
    data class Offers(val state: PlaySourceState, val candidates: Map<String, UpdateCandidate>)

    /** A Play call that failed; its message is the text shown to the user. */
    class PlayIssueException(message: String) : IOException(message)

    /** Play's versions of [packageNames]; versions remembered as incompatible are left out. */
    suspend fun offers(packageNames: Collection<String>): Offers = withContext(Dispatchers.IO) {
        if (session.token() == null) return@withContext Offers(PlaySourceState.SIGNED_OUT, emptyMap())
        if (packageNames.isEmpty()) return@withContext Offers(PlaySourceState.CHECKED, emptyMap())
        val request = JSONObject().put("docs", JSONArray(packageNames.distinct())).toString()
        val offered = try {
            val answer = ask { token -> httpClient.postJson(baseUrl() + "bulkDetails", token, request) }
            readJson(answer) { json ->
                val docs = json.getJSONArray("docs")
                (0 until docs.length()).map { index ->
                    val doc = docs.getJSONObject(index)
                    val packageName = doc.getString("packageName")
                    UpdateCandidate(
                        packageName = packageName,
                        displayName = doc.optString("title").ifEmpty { packageName },
                        versionCode = doc.getLong("versionCode"),
                        versionName = doc.optString("versionName").ifEmpty { null },
                        source = UpdateCandidate.SOURCE_PLAY,
                    )
                }
            }
        } catch (issue: IOException) {
            audit.record("version check failed: ${issue.message}")
            return@withContext Offers(PlaySourceState.FAILED, emptyMap())
        }
        val candidates = offered.filter { it.packageName in packageNames }
            .filterNot { incompatibleUpdateMemory.isRemembered(it.packageName, it.versionCode) }
            .associateBy { it.packageName }
        Offers(PlaySourceState.CHECKED, candidates)
    }

    /** The files of [candidate]'s version, with their sizes and sha256, to download now. */
    suspend fun delivery(candidate: UpdateCandidate): List<UpdateArtifact> = withContext(Dispatchers.IO) {
        val url = baseUrl() + "delivery?doc=" + URLEncoder.encode(candidate.packageName, "UTF-8") +
            "&vc=" + candidate.versionCode
        val artifacts = readJson(ask { token -> httpClient.get(url, token) }) { json ->
            val files = json.getJSONArray("files")
            (0 until files.length()).map { index ->
                val file = files.getJSONObject(index)
                val role = UpdateArtifactRole.entries.firstOrNull { it.name == file.optString("role") }
                val name = file.optString("name")
                val fileUrl = file.optString("url")
                val size = file.optLong("size", -1)
                val sha256 = file.optString("sha256")
                if (role == null || name.isEmpty() || fileUrl.isEmpty() || size < 0 || sha256.isEmpty()) {
                    throw issue(R.string.mini_store_play_incomplete_delivery)
                }
                UpdateArtifact(role, name, fileUrl, size, sha256)
            }
        }
        if (artifacts.isEmpty()) throw issue(R.string.mini_store_play_not_delivered)
        if (artifacts.none { it.role == UpdateArtifactRole.BASE }) throw issue(R.string.mini_store_play_incomplete_delivery)
        artifacts
    }

    /** Sends [request] with the session's token, renewing the token once when Play refuses it. */
    private suspend fun ask(request: (String) -> GPlayHttpClient.Answer): GPlayHttpClient.Answer {
        val token = session.token() ?: throw issue(R.string.mini_store_play_not_signed_in)
        var answer = send(request, token)
        if (answer.code == HttpURLConnection.HTTP_UNAUTHORIZED) {
            audit.record("Play refused the token: ${answer.errorMessage()}")
            val renewed = if (session.refresh()) session.token() else null
            answer = send(request, renewed ?: throw issue(R.string.mini_store_play_issue_no_refresh))
        }
        if (answer.isSuccessful) return answer
        audit.record("Play answered HTTP ${answer.code}: ${answer.errorMessage()}")
        throw issue(
            when {
                answer.code == HttpURLConnection.HTTP_NOT_FOUND -> R.string.mini_store_play_not_delivered
                answer.code == HTTP_TOO_MANY_REQUESTS || answer.code >= HttpURLConnection.HTTP_INTERNAL_ERROR ->
                    R.string.mini_store_play_issue_temporary
                else -> R.string.mini_store_play_issue_rejected
            },
        )
    }

    private fun send(request: (String) -> GPlayHttpClient.Answer, token: String): GPlayHttpClient.Answer =
        try {
            request(token)
        } catch (error: IOException) {
            audit.record("Play unreachable: ${error.javaClass.simpleName}")
            throw issue(R.string.mini_store_play_issue_temporary)
        }

    private fun <T> readJson(answer: GPlayHttpClient.Answer, read: (JSONObject) -> T): T =
        try {
            read(JSONObject(answer.text()))
        } catch (error: JSONException) {
            throw issue(R.string.mini_store_play_issue_unreadable)
        }

    private fun issue(@StringRes messageRes: Int) = PlayIssueException(context.getString(messageRes))

    /** Play's base address: the [KEY_BASE_URL] setting, else Play's own. */
    private fun baseUrl(): String =
        PlayAccountSession.address(context, KEY_BASE_URL, DEFAULT_BASE_URL)

    companion object {
        /** The setting (in secure_guard_prefs) that moves Play's servers, e.g. to a server on this machine. */
        const val KEY_BASE_URL = "mini_store_play_base_url"

        private const val DEFAULT_BASE_URL = "https://android.clients.google.com/fdfe/"
        private const val HTTP_TOO_MANY_REQUESTS = 429
    }
}
