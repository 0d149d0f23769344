package com.miratra.mdm.firewall.model

/**
 * Built-in domain bundles (Tracks).
 *
 * A Track is a fixed set of destinations that a class of apps needs in order to work,
 * on top of a shared baseline of OS connectivity domains.
 */
object FirewallTrackCatalog {

    /** Rule-source prefix for domains that belong to a Track (vs. a user's own list). */
    const val SOURCE_PREFIX = "TRACK:"

    /**
     * Baseline domains included in every Track: time sync, connectivity probes and
     * Google / Firebase services.
     */
    private val BASE_DOMAINS = listOf(
        // Time sync (NTP)
        "time.android.com",
        "android.pool.ntp.org",
        "pool.ntp.org",
        "time.google.com",
        // Connectivity / captive-portal probes
        "gstatic.com",
        "fonts.googleapis.com",
        "ajax.googleapis.com",
        "connectivitycheck.gstatic.com",
        "clients1.google.com",
        "clients2.google.com",
        "clients3.google.com",
        "clients4.google.com",
        "clients6.google.com",
        // Google Play services / Firebase baseline
        "android.clients.google.com",
        "mtalk.google.com",
        "notifications-pa.googleapis.com",
        "firebaseinstallations.googleapis.com",
        "firebaseremoteconfig.googleapis.com",
        "firebaseremoteconfigrealtime.googleapis.com",
        "firebaseappcheck.googleapis.com",
        "firebaselogging-pa.googleapis.com",
        "firestore.googleapis.com",
        "securetoken.googleapis.com",
        "android.googleapis.com",
        "deviceintegritytokens-pa.googleapis.com",
        "digitalassetlinks.googleapis.com",
        "safebrowsing.googleapis.com",
        "update.googleapis.com"
    )

    /** Waze navigation and Pango parking. */
    private val WAZE = FirewallTrack(
        id = "waze",
        name = "מסלול ניווט וחניה",
        description = "וייז ופנגו בלבד",
        domains = BASE_DOMAINS + listOf(
            // Waze core
            "waze.com",
            "waze.co.il",
            "cdn.ampproject.org",
            // Parking payment
            "pango.co.il",
            "unicell.co.il",
            "pps.creditguard.co.il"
        )
    )

    /** Public transit. */
    private val TRANSIT = FirewallTrack(
        id = "transit",
        name = "מסלול תחבורה ציבורית",
        description = "מוביט, אונליין בתחנה ומפות רחוב",
        domains = BASE_DOMAINS + listOf(
            "moovitapp.com",
            "moovit.com",
            "mvtdev.com",
            "busnearby.co.il",
            "hopon.co",
            "tile.openstreetmap.org"
        )
    )

    /** Gmail and Google account. */
    private val GMAIL = FirewallTrack(
        id = "mail",
        name = "מסלול דואר",
        description = "Gmail וחשבון Google בלבד",
        domains = BASE_DOMAINS + listOf(
            "mail.google.com",
            "mail-attachment.googleusercontent.com",
            "accounts.google.com",
            "myaccount.google.com",
            "apis.google.com"
        )
    )

    /** Google Meet video calls. */
    private val MEET = FirewallTrack(
        id = "meet",
        name = "מסלול שיחות וידאו",
        description = "Google Meet בלבד",
        domains = BASE_DOMAINS + listOf(
            "meet.google.com",
            "meetings.googleapis.com",
            "meetings.clients6.google.com",
            "meethistory-pa.googleapis.com",
            "instantmessaging-pa.googleapis.com",
            "signaler-pa.clients6.google.com",
            "stun.l.google.com"
        )
    )

    /** Maps — Google Maps and Moovit. */
    private val MAPS = FirewallTrack(
        id = "maps",
        name = "מסלול מפות",
        description = "מפות גוגל ומוביט, בלי תמונות מקומות",
        domains = BASE_DOMAINS + listOf(
            "kh.google.com",
            "geomobileservices-pa.googleapis.com",
            "geotimezones.googleapis.com",
            "maps.googleapis.com",
            "tile.openstreetmap.org",
            "moovitapp.com",
            "moovit.com",
            "mvtdev.com"
        )
    )

    /** NetFree site, for managing the account and its filtering. */
    private val NETFREE = FirewallTrack(
        id = "netfree",
        name = "מסלול ניהול נטפרי",
        description = "אתר נטפרי בלבד, לניהול החשבון והסינון",
        domains = BASE_DOMAINS + listOf(
            "netfree.link"
        )
    )

    /** Car multimedia unit — the unit's own system services. */
    private val CAR_SYSTEM = FirewallTrack(
        id = "car",
        name = "מסלול מולטימדיה לרכב",
        description = "שירותי המערכת של יחידת הרכב בלבד",
        domains = BASE_DOMAINS + listOf(
            "dofuncar.com",
            "abupdate.com",
            "sgepodownload.mediatek.com",
            "rgepodownload.mediatek.com",
            "vepodownload.mediatek.com"
        )
    )

    /** All Tracks, in display order. */
    val tracks: List<FirewallTrack> = listOf(WAZE, TRANSIT, GMAIL, MEET, MAPS, NETFREE, CAR_SYSTEM)

    /** Former Track IDs and the current Track each one now resolves to. */
    private val SUPERSEDED_IDS = mapOf(
        "parking" to WAZE.id,
        "moovit" to MAPS.id
    )

    /**
     * Looks up a Track by ID and also accepts superseded IDs, so older references still resolve:
     * byId("parking") returns WAZE, and byId("moovit") returns MAPS, not TRANSIT. An unknown ID
     * returns null. The superseded map is applied only once, so a former ID must point straight at
     * a current Track ID and never at another former one. trackIdOf returns IDs as stored, without
     * this mapping, so pass them through here to reach the current Track.
     */
    fun byId(id: String): FirewallTrack? {
        // Resolve a superseded ID to the canonical track it was folded into first.
        val resolved = SUPERSEDED_IDS[id] ?: id
        // Track IDs are unique in the list, so at most one Track matches; if two ever shared an
        // ID, the earlier one in display order would win. Current IDs have no entry in
        // SUPERSEDED_IDS and pass through unchanged, so "meet" resolves to MEET. A current Track
        // must not reuse a superseded ID, because the map would redirect it before this lookup.
        return tracks.firstOrNull { it.id == resolved }
    }

    /** Rule-source marker used on entries that were added by a Track. */
    fun ruleSource(trackId: String): String = "${SOURCE_PREFIX}${trackId}"

    /** Returns the Track ID embedded in a rule source, or null if it isn't a Track entry. */
    fun trackIdOf(ruleSource: String): String? =
        if (ruleSource.startsWith(SOURCE_PREFIX)) ruleSource.removePrefix(SOURCE_PREFIX) else null
}
