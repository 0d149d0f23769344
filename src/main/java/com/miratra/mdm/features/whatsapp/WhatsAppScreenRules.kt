package com.miratra.mdm.features.whatsapp

import kotlin.text.Regex
import kotlin.text.RegexOption

/**
 * Side-effect-free decision rules for WhatsApp screen guarding.
 *
 * A screen is classified from its activity class name, its resource-ids,
 * the chat header subtitle (follower count) or the label of the selected
 * bottom-navigation tab, in several languages.
 */
object WhatsAppScreenRules {
    enum class Target { STATUS, CHANNELS }

    private val MAX_HEADER_LENGTH = 80

    // Activity class tokens (ASCII, lower-case already).
    private val STATUS_CLASS_TOKENS = listOf(
        "statusplayback", "status.playback", "mystatuses",
        "statuscomposer", "status.composer", "statusesviewer",
    )
    // Newsletter (Channels) activity class tokens.
    private val CHANNEL_CLASS_TOKENS = listOf("newsletter")

    // Resource-id tokens.
    private val STATUS_ID_TOKENS = listOf("status_playback", "statusplayback")
    private val CHANNEL_ID_TOKEN = "newsletter"
    private val FORWARDED_TOKEN = "forward"
    private val UPDATES_TAB_IDS = setOf("updates_list", "my_status_row_container")

    private val HEADER_SUBTITLE_ID_TOKEN = "contact_status"
    /**
     * For example, "1.2k followers" or "12 345 abonnés" match, but "k followers" does not, because
     * a digit must come first.
     */
    private val FOLLOWERS_COUNT = Regex(
        // Leading digit (not bare k/m/b), an optional thousand/million
        // suffix, then a localized "followers" word.
        """\d[\d.,\s\u00A0\u200F\u200E]*(k|m|b|אלף|מיליון|mil|mi|mln|млн|тыс\.?|ألف|مليون|bin|mn)?\.?\s*(followers?|עוקבים|עוקב|seguidores|abonnés|abonnenten|follower|iscritti|подписчик\w*|متابع\w*|takipçi)""",
        RegexOption.IGNORE_CASE,
    )

    private val UPDATES_TAB_LABELS = setOf<String>(
        "updates", "עדכונים", "actualizaciones", "atualizações",
        "mises à jour", "aktualisierungen", "aggiornamenti", "обновления",
        "التحديثات", "güncellemeler",
        "оновлення",
    )

    private val STATUS_TAB_LABELS = setOf<String>(
        "status", "סטטוס", "estado", "estados",
        "statut", "stato", "статус", "الحالة",
        "durum",
    )

    // Localized bottom-tab labels (lower-case, compared after trim via
    // matchesLabel).
    private val HOME_TAB_LABELS = setOf<String>(
        "chats", "צ'אטים", "צ׳אטים", "chats", "conversas", "discussions",
        "chat", "чаты", "الدردشات", "sohbetler", "calls",
        "שיחות", "llamadas", "chamadas", "appels",
        "anrufe", "chiamate", "звонки", "المكالمات", "aramalar",
        "communities", "קהילות", "comunidades", "communautés",
        "community", "сообщества", "المجتمعات", "topluluklar",
    ) + UPDATES_TAB_LABELS

    private val HOME_CLASS_TOKENS = listOf(
        "homeactivity", "conversation", "voip", "calling",
        "settings", "mediaview", "gallerypicker", "camera",
        "contactinfo", "profile",
    )

    fun targetForClass(className: String?, status: Boolean, channels: Boolean): Target? {
        val cls = className?.lowercase() ?: return null
        // Class names from other packages never match, even if they contain a token.
        if (!cls.contains("whatsapp")) return null
        // When both flags are set, Status is checked first, so a class carrying both token sets
        // yields STATUS.
        if (status && STATUS_CLASS_TOKENS.any { cls.contains(it) }) return Target.STATUS
        if (channels && CHANNEL_CLASS_TOKENS.any { cls.contains(it) }) return Target.CHANNELS
        return null
    }

    fun targetForViewId(viewId: String?, status: Boolean, channels: Boolean): Target? {
        val id = viewId?.lowercase() ?: return null
        // Ids without ":id/" are kept whole, so bare names also match.
        val name = id.substringAfter(":id/")
        if (status && STATUS_ID_TOKENS.any { name.contains(it) }) return Target.STATUS
        // Status takes precedence over Channels for the shared Updates tab.
        if ((status || channels) && name in UPDATES_TAB_IDS) {
            return if (status) Target.STATUS else Target.CHANNELS
        }
        // A "newsletter" id that also contains "forward" is not treated as a Channels screen.
        if (channels && name.contains(CHANNEL_ID_TOKEN) && !name.contains(FORWARDED_TOKEN)) return Target.CHANNELS
        return null
    }

    fun targetForHeader(viewId: String?, text: String?, channels: Boolean): Target? {
        if (!channels) return null
        val id = viewId?.lowercase() ?: return null
        if (!id.substringAfter(":id/").contains(HEADER_SUBTITLE_ID_TOKEN)) return null
        // Subtitles longer than 80 characters, or null, are never matched.
        val subtitle = text?.takeIf { it.length <= MAX_HEADER_LENGTH } ?: return null
        return if (FOLLOWERS_COUNT.containsMatchIn(subtitle)) Target.CHANNELS else null
    }

    fun targetForSelectedTab(label: String?, status: Boolean, channels: Boolean): Target? {
        val normalized = label?.trim()?.lowercase() ?: return null
        // Empty labels and labels over 60 characters are rejected before any comparison.
        if (normalized.isEmpty() || normalized.length > 60) return null
        if (status || channels) {
            // The shared Updates tab yields STATUS whenever status is enabled, and CHANNELS only
            // when status is off.
            if (UPDATES_TAB_LABELS.any { normalized.matchesLabel(it) }) {
                return if (status) Target.STATUS else Target.CHANNELS
            }
        }
        if (status && STATUS_TAB_LABELS.any { normalized.matchesLabel(it) }) return Target.STATUS
        return null
    }

    fun isHomeMarkerClass(className: String?): Boolean {
        val cls = className?.lowercase() ?: return false
        if (!cls.contains("whatsapp")) return false
        return HOME_CLASS_TOKENS.any { cls.contains(it) }
    }

    /**
     * HOME_TAB_LABELS includes the Updates labels, so the Updates tab also counts as a home
     * marker.
     */
    fun isHomeMarkerTab(label: String?): Boolean {
        val normalized = label?.trim()?.lowercase() ?: return false
        if (normalized.isEmpty() || normalized.length > 60) return false
        return HOME_TAB_LABELS.any { normalized.matchesLabel(it) }
    }

    /**
     * Exact match, or the label followed by a separator, since accessibility
     * labels can carry suffixes such as an unread count. A bare prefix does
     * not match (`"chats"` does not match `"chat"`).
     */
    private fun String.matchesLabel(label: String): Boolean {
        if (this == label) return true
        if (!startsWith(label)) return false
        // Safe to index because the label is a prefix and the strings differ, so this is longer.
        // For example, "chats (3)" matches "chats", while "chatsx" does not.
        val next = this[label.length]
        return next == ',' || next == ' ' || next == '\n' || next == '(' ||
            next == '-' || next == '\u060C'
    }
}
