/*
 * Gathers the app's stored log lines, basic device details and this process's logcat output, and
 * turns them into a short public digest, a full log with a header, and a shareable export file.
 * build reads the newest on-disk lines up to a character budget once and feeds that same list to
 * both the digest and the full log, while logcat is captured separately. exportFile calls build
 * and writes both parts into one cache file after deleting earlier exports. Digest parsing goes
 * through the nested LogLine class, whose shared date formatter is guarded by a lock.
 */
package com.miratra.mdm.utils.log

import android.app.admin.DevicePolicyManager
import android.content.Context
import android.os.Build
import com.miratra.mdm.network.ProjectionDiagnostics
import com.miratra.mdm.utils.FileLogger
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Builds the three log representations of [ReportLogs]: a public digest, the
 * full log and a logcat tail. The heavy work runs on [Dispatchers.IO].
 */
@Singleton
class LogReportBuilder @Inject constructor(@ApplicationContext private val context: Context) {

    private companion object {
        /** Tail of the on-disk logs to read, in characters. */
        private const val MAX_FULL_LOG_CHARS = 220_000
        /** Tail of logcat to attach to the report (the digest does not use it). */
        private const val MAX_LOGCAT_CHARS = 80_000
        /**
         * Number of warning and error lines kept in the digest; takeLast keeps the latest ones.
         */
        private const val MAX_DIGEST_PROBLEMS = 30
        private const val MAX_DIGEST_LINE = 160
        /** Hard cap on the public digest. */
        private const val MAX_DIGEST_CHARS = 6_000
        /**
         * How long logcat output is read before the process is destroyed; the reader thread then
         * gets one more second.
         */
        private const val LOGCAT_TIMEOUT_SECONDS = 5L

        /** Tags whose lines are left out of the public digest. */
        private val PRIVATE_TAG_PREFIXES = listOf(
            "BlockerVpn", "Firestack", "Firewall", "Dns", "SiteBlock",
            "Netfree", "WebsiteBlock", "RuleEvaluator", "VpnTunnel",
            "HardenedCheckout", "Donation", "Removal",
        )
        /** Prefix of exported log files; older exports with it are deleted. */
        private const val EXPORT_PREFIX = "switch-log-"
    }

    /**
     * Build fields go through orEmpty and the manufacturer's first letter is title-cased, so
     * "samsung" becomes "Samsung".
     */
    fun deviceInfo(): ReportDeviceInfo = ReportDeviceInfo(
        appVersionName = "0.11.15",
        appVersionCode = 63,
        manufacturer = Build.MANUFACTURER.orEmpty().replaceFirstChar { it.titlecase(Locale.US) },
        model = Build.MODEL.orEmpty(),
        androidRelease = Build.VERSION.RELEASE.orEmpty(),
        sdkInt = Build.VERSION.SDK_INT,
    )

    /**
     * The lines are read once, so the digest and the full log describe the same snapshot; the full
     * log is the header followed by the lines joined with newlines.
     */
    suspend fun build(): ReportLogs = withContext(Dispatchers.IO) {
        val raw = recentLines(MAX_FULL_LOG_CHARS)
        ReportLogs(
            digest = digest(raw),
            fullLog = header() + raw.joinToString("\n"),
            logcat = logcat(MAX_LOGCAT_CHARS),
        )
    }

    /** Writes the combined export file and returns it for sharing. */
    suspend fun exportFile(): File = withContext(Dispatchers.IO) {
        // build switches to Dispatchers.IO itself, so calling it here from inside that context is
        // harmless.
        val logs = build()
        val dir = File(context.cacheDir, "exports").apply { mkdirs() }
        // Only the newest export is kept.
        dir.listFiles()?.filter { it.name.startsWith(EXPORT_PREFIX) }
            ?.forEach { it.delete() }
        // The name has one-second precision; earlier exports with the prefix are already gone, so
        // a same-second name can only replace a file from this call.
        val stamp = SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(Date())
        File(dir, "$EXPORT_PREFIX$stamp.txt").apply {
            writeText(buildString {
                append(logs.fullLog)
                append("\n\n===== logcat =====\n")
                append(logs.logcat.ifBlank { "(empty)" })
                append('\n')
            })
        }
    }

    private fun header(): String {
        val info = deviceInfo()
        // Null when the service is missing or the call throws, which the header prints as
        // "unknown".
        val isDo = runCatching {
            val dpm = context.getSystemService(Context.DEVICE_POLICY_SERVICE) as? DevicePolicyManager
            dpm?.isDeviceOwnerApp(context.packageName)
        }.getOrNull()
        return buildString {
            append("Switch ${info.appVersionName} (${info.appVersionCode}, release)\n")
            append("${info.deviceLabel} · Android ${info.androidRelease} (SDK ${info.sdkInt})\n")
            append("Device owner: ${isDo ?: "unknown"}\n")
            append(ProjectionDiagnostics.reportLines(context))
            append("Exported: ${SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.US).format(Date())}\n")
            append("=====\n")
        }
    }

    /** Collects up to [maxChars] of log text, walking each day's lines from the end; returned oldest-first. */
    private fun recentLines(maxChars: Int): List<String> {
        // Each line costs its length plus one for the newline. With maxChars 10 and lines "abcd",
        // "efgh", both fit (5 + 5 = 10, not over 10), and any further line stops the walk. Within
        // a day, lines keep file order; each later day in availableDates' order is placed in front
        // of the days before it.
        val acc = ArrayDeque<String>()
        var used = 0
        for (day in runCatching { FileLogger.availableDates() }.getOrDefault(emptyList())) {
            val files = FileLogger.filesForDate(day)
            // A file that fails to read adds no lines instead of aborting the report.
            val dayLines = files.flatMap { runCatching { it.readLines() }.getOrDefault(emptyList()) }
            for (line in dayLines.asReversed()) {
                if (used + line.length + 1 > maxChars) return acc.toList()
                acc.addFirst(line)
                used += line.length + 1
            }
        }
        return acc.toList()
    }

    /** Logcat tail of this process, each line redacted through [LogRedactor.forStorage]. */
    private fun logcat(maxChars: Int): String = try {
        // -d dumps and exits, -t 4000 limits output to the last 4000 entries, and --pid, only
        // available from API 24, restricts it to this process; older devices get no pid filter.
        val cmd = buildList {
            add("logcat"); add("-d"); add("-v"); add("threadtime"); add("-t"); add("4000")
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                add("--pid"); add(android.os.Process.myPid().toString())
            }
        }
        // stderr is merged so that logcat's own error messages also end up in the captured text.
        val process = ProcessBuilder(cmd).redirectErrorStream(true).start()
        // The reader thread gets a bounded time; the process is destroyed if it is still running.
        val out = StringBuffer()
        val reader = Thread {
            runCatching {
                process.inputStream.bufferedReader().useLines { lines ->
                    lines.forEach { out.append(LogRedactor.forStorage(it)).append('\n') }
                }
            }
        }
        reader.start()
        reader.join(TimeUnit.SECONDS.toMillis(LOGCAT_TIMEOUT_SECONDS))
        if (reader.isAlive) {
            process.destroy()
            reader.join(1_000)
        }
        val text = out.toString()
        // Keeps the newest end: 100,000 captured chars become the last 80,000.
        if (text.length > maxChars) text.takeLast(maxChars) else text
    } catch (t: Throwable) {
        "(logcat unavailable: ${t.javaClass.simpleName})"
    }

    private class LogLine(
        val timestamp: String,
        val timeMillis: Long?,
        val level: Char,
        val tag: String,
        val message: String,
    ) {
        fun compact(): String {
            // "yyyy-MM-dd HH:mm:ss.SSS" becomes "HH:mm:ss", dropping the date and the
            // milliseconds.
            val time = timestamp.substringAfter(' ').substringBefore('.')
            return "$time $level [$tag] ${message.take(MAX_DIGEST_LINE)}"
        }

        companion object {
            /** Timestamp format of stored log lines. */
            private val FORMAT = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US)

            fun parse(line: String): LogLine? {
                // "yyyy-MM-dd HH:mm:ss.SSS W [Tag]: message"
                if (line.startsWith("    ") || line.length < 24) return null
                val timestamp = line.substring(0, 23)
                val rest = line.substring(23)
                val lb = rest.indexOf('[')
                val rb = rest.indexOf("]: ")
                if (lb < 0 || rb < lb) return null
                // The level is whatever sits between the timestamp and '[', trimmed; for rest " W
                // [Net]: x" that is 'W', with tag "Net" and message "x". Anything other than a
                // single character falls back to 'I'.
                val level = rest.substring(0, lb).trim().singleOrNull() ?: 'I'
                // A timestamp that does not parse leaves the time null.
                val timeMillis = runCatching {
                    // SimpleDateFormat is not thread-safe, so access to the shared instance is
                    // serialized.
                    synchronized(FORMAT) { FORMAT.parse(timestamp)?.time }
                }.getOrNull()
                return LogLine(
                    timestamp = timestamp,
                    timeMillis = timeMillis,
                    level = level,
                    tag = rest.substring(lb + 1, rb),
                    message = rest.substring(rb + 3),
                )
            }
        }
    }

    private fun digest(lines: List<String>): String {
        val info = deviceInfo()
        val parsed = lines.mapNotNull { LogLine.parse(it) }
        val cutoff = System.currentTimeMillis() - 24 * 60 * 60 * 1000L
        // A null time counts as 0 and is therefore excluded; these counts are taken before the
        // private-tag filter, so they include private lines.
        val last24h = parsed.filter { (it.timeMillis ?: 0L) >= cutoff }
        // Lines from the private tags stay out of the public digest.
        val filtered = parsed.filterNot { line ->
            PRIVATE_TAG_PREFIXES.any { line.tag.startsWith(it, ignoreCase = true) }
        }
        val top = filtered.filter { it.level in setOf('W', 'E', 'F') }.takeLast(MAX_DIGEST_PROBLEMS)
        // Only lines whose tag is exactly "Process", at most the last 8.
        val session = filtered.filter { it.tag == "Process" }.takeLast(8)
        val errors = last24h.count { it.level == 'E' || it.level == 'F' }
        val warnings = last24h.count { it.level == 'W' }
        // errors includes 'F', so a fatal line counts both as an error and as a crash.
        val crashes = last24h.count { it.level == 'F' }

        return buildString {
            append("Switch ${info.appVersionName} (${info.appVersionCode}) · ${info.deviceLabel} · ")
            append("Android ${info.androidRelease} (SDK ${info.sdkInt})\n")
            append("Last 24h: ${last24h.size} entries · errors $errors · warnings $warnings · crashes $crashes\n")
            if (session.isNotEmpty()) {
                append("\nStarts and exits:\n")
                session.forEach { append(it.compact()).append('\n') }
            }
            append("\nLatest warnings and errors:\n")
            if (top.isEmpty()) {
                append("(none)\n")
            } else {
                for (line in top) append(line.compact()).append('\n')
            }
        }.let(LogRedactor::forPublic).take(MAX_DIGEST_CHARS)
    }
}
