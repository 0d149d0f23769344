package com.miratra.mdm.utils

import android.content.Context
import android.util.Log
import com.miratra.mdm.utils.log.LogRedactor
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

/**
 * Rolling daily logs under `filesDir/logs/switch_log_<date>.txt`.
 *
 * Every [write] call is appended to the day's log file on a single background thread, and every
 * line carries a timestamp + severity letter + tag (+ thread name for throwables).
 *
 * Entries written before [init] are buffered in memory and flushed once [init] runs. A file past
 * the size cap is rolled to `switch_log_<date>.1.txt`, and files older than 7 days are pruned at
 * [init] and on the first write of each new day. Crashes go through [writeCrashSync].
 */
object FileLogger {
    const val LOG_PREFIX = "switch_log_"
    const val ROTATED_SUFFIX = ".1.txt"
    private const val LEGACY_PRODUCTION_PREFIX = "production_log_"

    // Older file name prefix; still read back for date lookups.
    const val LEGACY_DEBUG_PREFIX = "debug_log_"

    private const val LOG_DIR_NAME = "logs"
    private const val MAX_FILE_SIZE_BYTES = 4_194_304L // 4 MiB safety net inside a day
    private const val RETENTION_DAYS = 7
    private const val MAX_STACK_LINES = 40
    private const val MAX_MESSAGE_CHARS = 8_000

    // Pre-init buffer is capped so a logging loop in very early startup can't grow unbounded.
    private const val MAX_PENDING_BEFORE_INIT = 500

    private const val TAG = "FileLogger"

    /**
     * One daemon thread keeps every file write in submission order and never keeps the process
     * alive on its own.
     */
    private val writer: ExecutorService = Executors.newSingleThreadExecutor { runnable ->
        Thread(runnable, "switch-file-logger").apply {
            isDaemon = true
            priority = Thread.MIN_PRIORITY
        }
    }
    private val pendingBeforeInit = ConcurrentLinkedQueue<Entry>()
    private val pendingCount = AtomicInteger(0)
    /**
     * Locale.US keeps the digits ASCII, so file names and date keys parse the same on every device
     * locale.
     */
    private val timestampFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US)
    private val fileDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)

    @Volatile
    private var appContext: Context? = null
    /**
     * Starts null, so the first write after start also runs a cleanup.
     */
    private var lastCleanupDay: String? = null

    fun init(context: Context) {
        appContext = context.applicationContext
        // Buffered entries drain on the writer thread ahead of any write queued after appContext
        // is set, so order is kept.
        writer.execute {
            runCatching { migrateLegacyExternalLogs() }
            runCatching { cleanOldLogs() }
            while (true) {
                val entry = pendingBeforeInit.poll() ?: break
                pendingCount.decrementAndGet()
                writeEntry(entry)
            }
        }
    }

    /**
     * Logs [message] to Logcat (debug or info level depending on [isDebug]) and writes it to
     * the daily file with the matching severity letter.
     */
    fun log(tag: String, message: String, isDebug: Boolean = false) {
        if (isDebug) {
            Log.d(tag, message)
        } else {
            Log.i(tag, message)
        }
        write(if (isDebug) 'D' else 'I', tag, message, null)
    }

    /**
     * Write one formatted line: timestamp + [level] + [tag] + [message] + an optional
     * [throwable] trace (cause chain included). Safe to call from any thread and before
     * [init] (buffered in memory, flushed at init).
     */
    fun write(level: Char, tag: String?, message: String?, throwable: Throwable?) {
        val entry = Entry(
            timeMillis = System.currentTimeMillis(),
            level = level,
            tag = tag?.takeIf { it.isNotBlank() } ?: "-",
            message = message.orEmpty(),
            throwable = throwable,
            threadName = Thread.currentThread().name
        )
        if (appContext == null) {
            // Count first, then back out when over the cap: with 500 buffered, entry 501 is
            // dropped and the count stays at 500.
            if (pendingCount.incrementAndGet() <= MAX_PENDING_BEFORE_INIT) {
                pendingBeforeInit.add(entry)
            } else {
                pendingCount.decrementAndGet()
            }
            return
        }
        // Swallows a rejected submit so logging never throws into the caller.
        runCatching { writer.execute { writeEntry(entry) } }
    }

    /**
     * Synchronous crash entry: waits a bounded time for the writer thread, and falls back to a
     * synchronized direct write if the writer fails or does not finish in time.
     */
    fun writeCrashSync(thread: Thread, throwable: Throwable) {
        val entry = Entry(
            timeMillis = System.currentTimeMillis(),
            level = 'F',
            tag = "Crash",
            message = "Uncaught exception in thread \"${thread.name}\"",
            throwable = throwable,
            threadName = thread.name
        )
        val claimed = AtomicBoolean(false)
        runCatching {
            // Waits at most 1.5 s; a timeout or failure switches to the direct write below.
            writer.submit { if (claimed.compareAndSet(false, true)) writeEntry(entry) }.get(
                1_500,
                TimeUnit.MILLISECONDS
            )
        }.onFailure {
            // Never risk a second throw inside the crash path.
            runCatching { if (claimed.compareAndSet(false, true)) writeEntry(entry) }
        }
    }

    /** Log directory, created on demand. */
    fun logDirectory(): File {
        val context = appContext ?: throw IllegalStateException("FileLogger.init has not run")
        val dir = File(context.filesDir, LOG_DIR_NAME)
        dir.mkdirs()
        return dir
    }

    /** All `.txt` files in the log directory, sorted by name descending. */
    fun logFiles(): List<File> {
        val dir = logDirectory()
        return dir.listFiles { file ->
            file.isFile && file.name.endsWith(".txt")
        }?.sortedByDescending { it.name } ?: emptyList()
    }

    /**
     * Existing files for one date key, the rotated `.1` file first and the live file last.
     *
     * Falls back to the legacy `debug_log_` file ONLY when neither of that date's `switch_log_`
     * files exists.
     */
    fun filesForDate(date: String): List<File> {
        val dir = logDirectory()
        val live = File(dir, "$LOG_PREFIX$date.txt")
        val primary = listOf(
            File(dir, "$LOG_PREFIX$date$ROTATED_SUFFIX"), // older half of this day
            live // newest half last
        ).filter(File::exists)
        // Any switch_log_ file for the date hides the legacy file.
        if (primary.isNotEmpty()) return primary

        return listOf(File(dir, "$LEGACY_DEBUG_PREFIX$date.txt")).filter { it.exists() }
    }

    /** Distinct date keys found in the log file names, newest first. */
    fun availableDates(): List<String> {
        return logFiles().mapNotNull { file ->
            val name = file.name
            when {
                name.startsWith(LOG_PREFIX) ->
                    name.removePrefix(LOG_PREFIX).substringBefore('.')
                name.startsWith(LEGACY_DEBUG_PREFIX) ->
                    name.removePrefix(LEGACY_DEBUG_PREFIX).substringBefore('.')
                else -> null
            }
        }.distinct().sortedDescending()
    }

    @Synchronized
    private fun writeEntry(entry: Entry) {
        try {
            // Before init the entry is dropped, not buffered.
            val ctx = appContext ?: return
            // The day key uses the device's default time zone, from the entry's own time rather
            // than the write time.
            val today = fileDateFormat.format(Date(entry.timeMillis))
            if (today != lastCleanupDay) {
                lastCleanupDay = today
                runCatching { cleanOldLogs() }
            }
            val dir = File(ctx.filesDir, LOG_DIR_NAME)
            dir.mkdirs()
            val file = File(dir, "$LOG_PREFIX$today.txt")
            // Safety-net size rotation: park the current file and start fresh so a single
            // file can't grow without bound inside a day.
            if (file.exists() && file.length() > MAX_FILE_SIZE_BYTES) {
                val rotated = File(dir, "$LOG_PREFIX$today$ROTATED_SUFFIX")
                if (rotated.exists()) rotated.delete()
                file.renameTo(rotated)
            }
            file.appendText(format(entry))
        } catch (e: Exception) {
            // Any failure drops just this entry and is reported to Logcat.
            Log.e(TAG, "Failed to write to log file", e)
        }
    }

    private fun format(entry: Entry): String = buildString(entry.message.length + 64) {
        // Truncates to 8,000 chars before redaction, so redaction never sees the full text.
        val message = LogRedactor.forStorage(entry.message.take(MAX_MESSAGE_CHARS))
        append(timestampFormat.format(Date(entry.timeMillis)))
        append(' ')
        append(entry.level)
        append(" [")
        append(entry.tag)
        append("]: ")
        val lines = message.lines()
        append(lines.firstOrNull().orEmpty())
        // Continuation lines are indented so every entry still starts with a timestamp.
        lines.drop(1).forEach { line ->
            append("\n    ")
            append(line)
        }
        entry.throwable?.let { appendThrowable(this, it, entry.threadName) }
        append('\n')
    }

    /** Cause chain, capped so one pathological trace cannot blow the file size budget. */
    private fun appendThrowable(
        builder: StringBuilder,
        throwable: Throwable,
        threadName: String
    ) {
        // An empty message leaves the builder ending in ": ", so no extra space is added.
        if (builder.isNotEmpty() && !builder.endsWith(": ")) builder.append(' ')
        builder.append("(thread ").append(threadName).append(')')
        var current: Throwable? = throwable
        var depth = 0
        var frames = 0
        // At most 5 throwables in the chain; the 40-frame budget is shared across all of them, not
        // per cause.
        while (current != null && depth < 5) {
            builder.append("\n    ")
                .append(if (depth == 0) "" else "Caused by: ")
                .append(current.javaClass.name)
            current.message?.let { message ->
                builder.append(": ").append(LogRedactor.forStorage(message.take(1_000)))
            }
            for (element in current.stackTrace) {
                if (frames >= MAX_STACK_LINES) {
                    builder.append("\n        …")
                    break
                }
                builder.append("\n        at ").append(element.toString())
                frames++
            }
            // Stops when a throwable is its own cause; longer cycles end at the depth limit.
            current = current.cause.takeIf { it !== current }
            depth++
        }
    }

    private fun cleanOldLogs() {
        val ctx = appContext ?: return
        // 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms, which still fits in an Int.
        val cutoff = System.currentTimeMillis() - RETENTION_DAYS * 24 * 60 * 60 * 1000
        File(ctx.filesDir, LOG_DIR_NAME).listFiles()?.forEach { file ->
            if (!file.isFile) return@forEach
            // production_log_ files are deleted whatever their age.
            val retiredVariant = file.name.startsWith(LEGACY_PRODUCTION_PREFIX)
            if (retiredVariant || file.lastModified() < cutoff) file.delete()
        }
    }

    /** Best-effort delete of the old log files in the app's external files directory. */
    private fun migrateLegacyExternalLogs() {
        val base = appContext?.getExternalFilesDir(null) ?: return
        listOf("MiraTraLog.txt", "MiraTraLog_old.txt")
            .map { File(base, it) }
            .filter { it.exists() }
            .forEach { old ->
                val deleted = old.delete()
                Log.i(TAG, "Legacy external log ${old.name} removed=$deleted")
            }
    }

    /** One buffered/written line; the throwable is rendered on the writer thread. */
    private class Entry(
        val timeMillis: Long,
        val level: Char,
        val tag: String,
        val message: String,
        val throwable: Throwable?,
        val threadName: String
    )
}
