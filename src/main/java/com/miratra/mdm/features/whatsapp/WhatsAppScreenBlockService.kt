package com.miratra.mdm.features.whatsapp

import android.accessibilityservice.AccessibilityService
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.Toast
import com.miratra.mdm.R
import com.miratra.mdm.utils.FileLogger
import kotlin.collections.ArrayDeque

/**
 * Watches WhatsApp for the Status and Channels screens and leaves them with
 * GLOBAL_ACTION_BACK, or GLOBAL_ACTION_HOME after repeated attempts.
 */
class WhatsAppScreenBlockService : AccessibilityService() {

    /**
     * Events and scans both run on the main looper, so the fields need no synchronization.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var lastBlockAt = 0L
    private var blockStreak = 0
    private var lastNoticeAt = 0L

    private var lastScanAt = 0L
    private var scanScheduled = false
    private var screenToDescribe: String? = null
    private var describedCount = 0
    private var lastDescribedAt = 0L

    // Session accounting: a session had a screen when any WhatsApp screen
    // showed up, and saw a marker when a known screen was recognized.
    private var lastWhatsAppScreenAt = 0L
    private var sessionHadScreen = false
    private var sessionSawMarker = false

    private val scanRunnable = Runnable {
        // Cleared before scanning, so events that arrive afterwards can schedule the next scan.
        scanScheduled = false
        lastScanAt = SystemClock.elapsedRealtime()
        runCatching { scanActiveWindow() }
            .onFailure { log("Scan failed: ${it.javaClass.simpleName}") }
    }

    override fun onServiceConnected() {
        super.onServiceConnected()
        log(
            "Service connected. status=${WhatsAppScreenBlockState.isStatusBlocked(this)} " +
                "channels=${WhatsAppScreenBlockState.isChannelsBlocked(this)}"
        )
        WhatsAppScreenGuard.evaluateAsync(this)
    }

    override fun onAccessibilityEvent(event: AccessibilityEvent?) {
        event ?: return
        val eventPackage = event.packageName?.toString() ?: return
        if (eventPackage !in WhatsAppScreenBlockState.PACKAGE_NAMES) return

        val statusBlocked = WhatsAppScreenBlockState.isStatusBlocked(this)
        val channelsBlocked = WhatsAppScreenBlockState.isChannelsBlocked(this)
        if (!statusBlocked && !channelsBlocked) return

        when (event.eventType) {
            AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED -> {
                // Content changes only trigger a throttled scan. The class-name checks below run
                // only for window state changes.
                scheduleScan(immediate = false)
                return
            }
            AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED -> Unit
            else -> return
        }

        val className = event.className?.toString()
        // Session timing is updated before blocking, so blocked screens also keep the session
        // alive.
        if (className?.contains("whatsapp", ignoreCase = true) == true) onWhatsAppScreen()
        if (WhatsAppScreenRules.isHomeMarkerClass(className)) markerSeen()
        val target = WhatsAppScreenRules.targetForClass(
            className = className,
            status = statusBlocked,
            channels = channelsBlocked,
        )
        if (target != null) {
            block(target, via = "screen ${className?.substringAfterLast('.')}")
            return
        }
        // A WhatsApp screen the rules did not recognize: leave one
        // breadcrumb per burst so an app update that renames it shows up in
        // the log instead of failing silently.
        if (className?.contains("whatsapp", ignoreCase = true) == true) {
            val now = SystemClock.elapsedRealtime()
            // Limits descriptions to at most 20 per session and at least 10 s apart. closeSession
            // resets the count.
            if (describedCount < MAX_DESCRIBED_SCREENS && now - lastDescribedAt > DESCRIBE_INTERVAL_MS) {
                lastDescribedAt = now
                describedCount++
                screenToDescribe = className
            }
        }
        scheduleScan(immediate = true)
    }

    /**
     * Reads the active window's view tree on the handler instead of
     * synchronously inside the event. Window transitions scan right away;
     * content-change events are throttled to one scan per SCAN_INTERVAL_MS.
     */
    private fun scheduleScan(immediate: Boolean) {
        // A scan already in flight already reads the freshest window
        // content; the root is fetched when it actually runs, not when it
        // was scheduled.
        if (scanScheduled) return
        scanScheduled = true
        val sinceLast = SystemClock.elapsedRealtime() - lastScanAt
        // Example: the last scan was 150 ms ago, so the delay is 250 ms. After 400 ms or more it
        // clamps to 0.
        val delay = if (immediate) 0L else (SCAN_INTERVAL_MS - sinceLast).coerceAtLeast(0L)
        handler.postDelayed(scanRunnable, delay)
    }

    /**
     * Walks the active window breadth-first, up to MAX_NODES_PER_SCAN nodes,
     * and blocks on the first view id, channel header or selected tab that
     * the rules map to a blocked screen.
     */
    private fun scanActiveWindow() {
        val root = rootInActiveWindow ?: return
        // By the time the scan runs, the active window may belong to another app, or blocking may
        // be off, so both are checked again.
        if (root.packageName?.toString() !in WhatsAppScreenBlockState.PACKAGE_NAMES) return
        val statusBlocked = WhatsAppScreenBlockState.isStatusBlocked(this)
        val channelsBlocked = WhatsAppScreenBlockState.isChannelsBlocked(this)
        if (!statusBlocked && !channelsBlocked) return

        // One-shot: only the next scan collects ids for a screen picked for description.
        val describedScreen = screenToDescribe.also { screenToDescribe = null }
        // A sorted set deduplicates the ids and orders them in the log. It is null when nothing is
        // being described, so no ids are collected.
        val seenIds = if (describedScreen != null) sortedSetOf<String>() else null
        val queue = ArrayDeque<AccessibilityNodeInfo>().apply { add(root) }
        var scanned = 0
        var skippedOffscreen = 0
        // At most 600 nodes are visited. Anything deeper is neither matched nor listed in the
        // description.
        while (queue.isNotEmpty() && scanned < MAX_NODES_PER_SCAN) {
            val node = queue.removeFirst()
            scanned++
            // Off-screen nodes are not matched, but their children are still walked.
            if (!node.isVisibleToUser) {
                skippedOffscreen++
                for (i in 0 until node.childCount) node.getChild(i)?.let(queue::add)
                continue
            }
            val viewId = node.viewIdResourceName
            if (seenIds != null && viewId != null && seenIds.size < MAX_DESCRIBED_IDS) {
                seenIds.add(viewId.substringAfter(":id/"))
            }
            WhatsAppScreenRules.targetForViewId(viewId, statusBlocked, channelsBlocked)
                ?.let { return block(it, via = "content: view id ${viewId?.substringAfter(":id/")}") }
            WhatsAppScreenRules.targetForHeader(viewId, node.text?.toString(), channelsBlocked)
                ?.let { return block(it, via = "content: channel header") }
            if (node.isSelected) {
                selectedTabTarget(node, statusBlocked, channelsBlocked)
                    ?.let { return block(it, via = "content: selected tab") }
            }
            if (node.isSelected && (WhatsAppScreenRules.isHomeMarkerTab(node.text?.toString()) ||
                    WhatsAppScreenRules.isHomeMarkerTab(node.contentDescription?.toString()))
            ) {
                markerSeen()
            }
            for (i in 0 until node.childCount) node.getChild(i)?.let(queue::add)
        }
        // Reached only when nothing was blocked: report the ids seen on a
        // screen picked for description.
        if (describedScreen != null && seenIds != null) {
            log(
                "Screen ${describedScreen}, nothing to block: " +
                    "offscreen=$skippedOffscreen ids=${seenIds.joinToString(",")}"
            )
        }
    }

    private fun selectedTabTarget(
        node: AccessibilityNodeInfo,
        statusBlocked: Boolean,
        channelsBlocked: Boolean,
    ): WhatsAppScreenRules.Target? {
        WhatsAppScreenRules.targetForSelectedTab(node.text?.toString(), statusBlocked, channelsBlocked)
            ?.let { return it }
        WhatsAppScreenRules.targetForSelectedTab(node.contentDescription?.toString(), statusBlocked, channelsBlocked)
            ?.let { return it }
        return labelOfFirstTextChild(node)
            ?.let { WhatsAppScreenRules.targetForSelectedTab(it, statusBlocked, channelsBlocked) }
    }

    /**
     * Returns the text, or else the content description, of the first of up
     * to four children that has a non-blank one.
     */
    private fun labelOfFirstTextChild(node: AccessibilityNodeInfo): String? {
        val count = minOf(node.childCount, 4)
        for (i in 0 until count) {
            val child = node.getChild(i) ?: continue
            // A child whose text is null or blank falls back to its content
            // description.
            val label = child.text?.toString()?.takeIf { it.isNotBlank() }
                ?: child.contentDescription?.toString()
            if (!label.isNullOrBlank()) return label
        }
        return null
    }

    private fun block(target: WhatsAppScreenRules.Target, via: String) {
        // This runs before the debounce, so a screen that gets blocked still counts as a known
        // screen for session health.
        markerSeen()
        val now = SystemClock.elapsedRealtime()
        // Returning before lastBlockAt is updated makes a burst of events on one screen cause a
        // single action. lastBlockAt keeps the time of the last block that actually acted.
        if (now - lastBlockAt < DEBOUNCE_MS) return

        // Blocks 700 ms to 3 s apart extend the streak. Blocks at 0, 1 s, 2 s and 3 s give streaks
        // 1, 2, 3 and 4, so the fourth goes home.
        val isEscalation = now - lastBlockAt < STREAK_WINDOW_MS
        blockStreak = if (isEscalation) blockStreak + 1 else 1
        lastBlockAt = now

        if (blockStreak >= STREAK_LIMIT) {
            // Back is not getting WhatsApp out of the screen; go home instead
            // and start a new streak.
            blockStreak = 0
            performGlobalAction(GLOBAL_ACTION_HOME)
        } else {
            performGlobalAction(GLOBAL_ACTION_BACK)
        }

        // The log line and toast are limited to one per 4 s. The global action above still runs
        // every time.
        if (now - lastNoticeAt > NOTICE_INTERVAL_MS) {
            lastNoticeAt = now
            log("Blocked a ${target.name.lowercase()} screen ($via).")
            // A failing toast must not propagate, since the block has already been performed.
            runCatching {
                Toast.makeText(
                    this,
                    if (target == WhatsAppScreenRules.Target.STATUS) R.string.whatsapp_screen_block_toast_status
                    else R.string.whatsapp_screen_block_toast_channels,
                    Toast.LENGTH_SHORT,
                ).show()
            }
        }
    }

    private fun onWhatsAppScreen() {
        val now = SystemClock.elapsedRealtime()
        // The zero check keeps the first screen after start from closing a session that never
        // began. A session is only closed when the next WhatsApp screen comes more than 60 s
        // later.
        if (lastWhatsAppScreenAt != 0L && now - lastWhatsAppScreenAt > SESSION_GAP_MS) {
            closeSession() // the previous WhatsApp session has ended
        }
        lastWhatsAppScreenAt = now
        sessionHadScreen = true
    }

    private fun closeSession() {
        // Fresh session, fresh describe budget.
        describedCount = 0
        // A marker can come from a content scan without any WhatsApp screen class. Such a session
        // is not counted.
        if (!sessionHadScreen) {
            sessionSawMarker = false
            return
        }
        if (sessionSawMarker) {
            // The store is written only when the counter is not already 0.
            if (WhatsAppScreenBlockState.missedSessions(this) != 0) {
                WhatsAppScreenBlockState.setMissedSessions(this, 0)
            }
        } else {
            val missed = WhatsAppScreenBlockState.missedSessions(this) + 1
            WhatsAppScreenBlockState.setMissedSessions(this, missed)
            // Five sessions in a row without a marker trigger this. The isUnrecognized check makes
            // the log and re-evaluation happen only once until resetHealth.
            if (missed >= 5 && !WhatsAppScreenBlockState.isUnrecognized(this)) {
                log("No known WhatsApp screen in $missed sessions; the screen rules no longer match.")
                WhatsAppScreenBlockState.markUnrecognized(this)
                WhatsAppScreenGuard.evaluateAsync(this)
            }
        }
        sessionHadScreen = false
        sessionSawMarker = false
    }

    /**
     * Records that a known screen was seen in this session. The first one
     * while the rules are marked unrecognized resets the health state.
     */
    private fun markerSeen() {
        // At most once per session. The flag is only cleared in closeSession.
        if (sessionSawMarker) return
        sessionSawMarker = true
        if (WhatsAppScreenBlockState.isUnrecognized(this)) {
            log("Known WhatsApp screens are back; the block is working again.")
            WhatsAppScreenBlockState.resetHealth(this)
            WhatsAppScreenGuard.evaluateAsync(this)
        }
    }

    override fun onInterrupt() = Unit

    override fun onUnbind(intent: Intent?): Boolean {
        log("Service unbound.")
        // Cancels a pending scan so none runs after unbinding.
        handler.removeCallbacks(scanRunnable)
        // Re-check shortly after as well, in case the unbind was only transient.
        WhatsAppScreenGuard.evaluateAsync(this)
        handler.postDelayed({
            // applicationContext is used because the service may be gone when this runs.
            WhatsAppScreenGuard.evaluateAsync(applicationContext)
        }, UNBIND_RECHECK_MS)
        return super.onUnbind(intent)
    }

    override fun onDestroy() {
        handler.removeCallbacks(scanRunnable)
        WhatsAppScreenGuard.evaluateAsync(applicationContext)
        super.onDestroy()
    }

    private fun log(message: String) = FileLogger.log(TAG, message)

    private companion object {
        const val TAG = "WhatsAppScreenBlock"
        const val DEBOUNCE_MS = 700L
        const val STREAK_WINDOW_MS = 3_000L
        const val STREAK_LIMIT = 4
        const val NOTICE_INTERVAL_MS = 4_000L
        const val SCAN_INTERVAL_MS = 400L
        const val MAX_NODES_PER_SCAN = 600
        const val MAX_DESCRIBED_IDS = 60
        const val DESCRIBE_INTERVAL_MS = 10_000L
        const val MAX_DESCRIBED_SCREENS = 20
        const val SESSION_GAP_MS = 60_000L
        const val UNBIND_RECHECK_MS = 1_500L
    }
}
