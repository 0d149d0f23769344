package com.miratra.mdm.appblocker.schedule

import com.google.gson.Gson
import com.miratra.mdm.data.local.PreferencesManager
import com.miratra.mdm.utils.log.Log
import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Plain-data persistence for the app-blocker scheduling rules, stored as one JSON list in
 * [PreferencesManager].
 *
 * On read: drops blank package names, dedupes days by value, **deduplicates ids** (a
 * duplicate gets a fresh UUID), and clamps the total rule count to 12.
 *
 * Migration: the older single-object key is read as one rule (id [LEGACY_ID]) when the list
 * key is absent; every save writes both keys.
 */
@Singleton
class AppScheduleRepository @Inject constructor(
    private val preferencesManager: PreferencesManager,
    private val gson: Gson,
) {

    /** Stored rules, normalized, with unique ids, at most 12.
     * Empty when nothing valid is stored. */
    fun loadAll(): List<AppSchedule> {
        val listJson = preferencesManager.loadString("app_schedule_rules_json", null)
        if (listJson == null) {
            // No list yet: promote a pre-existing single schedule (upgrade path) or start empty.
            val legacy = loadLegacy()
            return if (legacy != null) listOf(legacy) else emptyList()
        }
        val parsed = try {
            gson.fromJson(listJson, Array<AppSchedule?>::class.java)
        } catch (error: Throwable) {
            Log.w(TAG, "Schedule list unreadable; falling back to the single schedule", error)
            null
        }
        // Gson returns null for empty input, so that case falls back to the legacy key like
        // unreadable JSON.
        if (parsed == null) {
            val legacy = loadLegacy()
            return if (legacy != null) listOf(legacy) else emptyList()
        }
        // Normalize each rule, dedupe ids (first kept; a repeat gets a fresh UUID so the
        // later rule survives instead of silently vanishing), clamp the count.
        val seenIds = HashSet<String>()
        val rules = parsed.mapNotNull { rule ->
            if (rule == null) return@mapNotNull null
            // Only a rule whose normalization throws is skipped; the other rules in the list still
            // load.
            runCatching { normalized(rule) }.getOrElse { error ->
                Log.w(TAG, "Ignoring an invalid schedule", error)
                null
            }
        }.map { rule ->
            val id = rule.id!!
            if (seenIds.add(id)) {
                rule
            } else {
                // Ids must stay unique; a repeated id gets a fresh one.
                rule.copy(id = newId()).also { seenIds.add(it.id!!) }
            }
        }
        // Clamped after dedupe, so the first 12 surviving rules are kept in stored order. For
        // example, 14 stored entries with one null give 13 rules, and 12 are returned.
        return rules.take(12)
    }

    /** Saves the rules as one JSON array. Input is clamped and normalized to match what
     * [loadAll] will return. */
    fun saveAll(rules: List<AppSchedule>) {
        // Clamped before normalizing, so at most 12 rules are written. A rule without an id gets
        // its UUID here, and that id stays stable once stored.
        val normalized = rules.take(12).map { normalized(it) }
        preferencesManager.saveString("app_schedule_rules_json", gson.toJson(normalized))
        // Keep the single-schedule key in step with the first rule, or an empty schedule
        // when there is none.
        preferencesManager.saveString(
            "app_schedule_json",
            gson.toJson(normalized.firstOrNull() ?: AppSchedule()),
        )
    }

    /** Reads and normalizes the older single-object key as one rule with the legacy id, null
     * when absent. A disabled-and-empty schedule normalizes to "no rule". */
    private fun loadLegacy(): AppSchedule? {
        val json = preferencesManager.loadString("app_schedule_json", null) ?: return null
        val schedule = runCatching {
            gson.fromJson(json, AppSchedule::class.java)?.let { normalized(it, fallbackId = LEGACY_ID) }
        }.getOrElse { error ->
            Log.w(TAG, "Ignoring invalid app schedule", error)
            null
        }
        // A disabled schedule with no packages has nothing to migrate, so it yields no rule.
        return schedule?.takeIf { it.enabled || it.packageNames.isNotEmpty() }
    }

    private companion object {
        private const val TAG = "AppScheduleRepo"

        /** Rule id the migrated legacy single schedule carries. */
        const val LEGACY_ID = "legacy"
    }

    /**
     * fallbackId applies only when the stored id is blank. Without it, each call makes a new UUID,
     * so an unsaved id-less rule changes id on every load.
     */
    private fun normalized(schedule: AppSchedule, fallbackId: String? = null): AppSchedule =
        schedule.copy(
            packageNames = (schedule.packageNames ?: emptySet()).filter { it.isNotBlank() }.toSet(),
            days = (schedule.days ?: emptySet()).toSet(),
            extraWindows = schedule.extraWindows?.takeIf { it.isNotEmpty() },
            id = schedule.id?.takeIf { it.isNotBlank() } ?: fallbackId ?: newId(),
            name = schedule.name?.trim()?.takeIf { it.isNotEmpty() },
        )

    private fun newId(): String = UUID.randomUUID().toString()
}
