package com.miratra.mdm.routes.model

/**
 * The curated, bundled "special routes", kept in code. Each route lists
 * the apps the Commander can add to or remove from its allowlist; every
 * app is an independent pick.
 */
object EmbeddedRouteCatalog {

    /**
     * Package ids used by more than one route, or by SUPERSEDED_IDS, are kept as constants so
     * every entry uses the exact same string. A typo would make entries for the same app differ.
     */
    private const val WAZE = "com.waze"
    private const val PANGO = "com.unicell.pangoandroid"
    private const val CELLO = "air.com.cellogroup.Cellopark"
    private const val MOOVIT = "com.tranzmate"
    private const val GOOGLE_MAPS = "com.google.android.apps.maps"

    /** id of the navigation route. */
    const val NAVIGATION_ROUTE_ID = "waze"

    /** id of the NetFree route. */
    const val NETFREE_ROUTE_ID = "netfree"

    /**
     * Legacy ids that no longer exist as entries: a stored id re-points
     * to its successor entry instead of vanishing, and the packages the
     * old suite declared are kept alongside it.
     */
    private data class Superseded(val successorId: String, val packages: Set<String>)

    /**
     * Every successorId must be a live route id, or byId returns null for that legacy id.
     * Resolution is a single step: a successor id is not looked up in this map again. "maps" and
     * "moovit" declare the same two packages.
     */
    private val SUPERSEDED_IDS = mapOf(
        // former parking suite, now part of navigation
        "parking" to Superseded("waze", setOf(WAZE, PANGO)),
        // former maps suite, now part of navigation
        "maps" to Superseded("waze", setOf(GOOGLE_MAPS, MOOVIT)),
        // former moovit suite, now part of navigation
        "moovit" to Superseded("waze", setOf(GOOGLE_MAPS, MOOVIT)),
    )

    /**
     * Returns null for an unknown id. For example, "parking" yields the "waze" entry, the same
     * object byId("waze") returns.
     */
    fun byId(id: String): EmbeddedRoute? {
        // Resolve superseded legacy ids to their successor entry.
        val lookup = SUPERSEDED_IDS[id]?.successorId ?: id
        /**
         * Route ids must stay unique: if two entries shared an id, only the first in routes would
         * ever be found.
         */
        return routes.firstOrNull { it.id == lookup }
    }

    /**
     * Packages a stored, superseded route id's suite declared (see
     * [SUPERSEDED_IDS]). Null for any live id.
     */
    fun legacyPackagesOf(id: String): Set<String>? = SUPERSEDED_IDS[id]?.packages

    /**
     * One package may appear in several routes, such as WAZE in "waze" and "car", or MOOVIT in
     * "waze" and "transit". Each listing is a separate entry. A key of SUPERSEDED_IDS must never
     * be reused as a live route id, because byId redirects it before searching this list.
     */
    val routes: List<EmbeddedRoute> = listOf(
        // Navigation and parking apps.
        EmbeddedRoute(
            id = "waze",
            title = "מסלול ניווט וחניה",
            description = "ניווט, תנועה ותשלום חניה.",
            apps = listOf(
                EmbeddedRouteApp(WAZE, "Waze"),
                EmbeddedRouteApp(PANGO, "פנגו"),
                EmbeddedRouteApp(CELLO, "סלו (סלופארק)", defaultOn = false),
                EmbeddedRouteApp(MOOVIT, "מוביט", defaultOn = false),
                EmbeddedRouteApp(GOOGLE_MAPS, "מפות גוגל", defaultOn = false),
            ),
        ),
        // Public transit: planning, schedules, payment and taxis.
        EmbeddedRoute(
            id = "transit",
            title = "מסלול תחבורה ציבורית",
            description = "תכנון נסיעה, זמני אוטובוסים ורכבות, תשלום, טעינת רב-קו ומוניות.",
            apps = listOf(
                EmbeddedRouteApp(MOOVIT, "מוביט"),
                EmbeddedRouteApp("com.mosko.bus", "אוטובוס קרוב"),
                EmbeddedRouteApp("net.osmand", "מפות רחוב (OsmAnd)"),
                EmbeddedRouteApp("co.hopon.client", "הופאון רב-פס", defaultOn = false),
                EmbeddedRouteApp("com.mosko.ravkav", "הופאון רב-קו", defaultOn = false),
                EmbeddedRouteApp(
                    "com.pcentra.ravkavonlinemobile",
                    "רב-קו אונליין",
                    defaultOn = false,
                ),
                EmbeddedRouteApp("com.moblin.israeltrain", "רכבת ישראל", defaultOn = false),
                // Taxi apps.
                EmbeddedRouteApp("com.gettaxi.android", "Gett מוניות", defaultOn = false),
                EmbeddedRouteApp("com.yandex.yango", "Yango מוניות", defaultOn = false),
            ),
        ),
        // Mail clients only.
        EmbeddedRoute(
            id = "mail",
            title = "מסלול דואר",
            description = "אפליקציות דואר בלבד. חשבון Google נשאר זמין.",
            apps = listOf(
                EmbeddedRouteApp("com.google.android.gm", "Gmail"),
                EmbeddedRouteApp("com.microsoft.office.outlook", "Outlook", defaultOn = false),
                EmbeddedRouteApp(
                    "com.yahoo.mobile.client.android.mail",
                    "Yahoo Mail",
                    defaultOn = false,
                ),
                EmbeddedRouteApp(
                    "com.samsung.android.email.provider",
                    "Samsung Email",
                    defaultOn = false,
                ),
                EmbeddedRouteApp("ch.protonmail.android", "Proton Mail", defaultOn = false),
                EmbeddedRouteApp("com.readdle.spark", "Spark Mail", defaultOn = false),
                EmbeddedRouteApp("me.bluemail.mail", "Blue Mail", defaultOn = false),
                EmbeddedRouteApp("org.kman.AquaMail", "Aqua Mail", defaultOn = false),
                EmbeddedRouteApp("net.thunderbird.android", "Thunderbird", defaultOn = false),
                EmbeddedRouteApp("com.zoho.mail", "Zoho Mail", defaultOn = false),
            ),
        ),
        // Video calls and meetings.
        EmbeddedRoute(
            id = "meet",
            title = "מסלול שיחות וידאו",
            description = "אפליקציות לשיחות ופגישות וידאו, בלי רשתות חברתיות.",
            apps = listOf(
                EmbeddedRouteApp("com.google.android.apps.tachyon", "Google Meet"),
                EmbeddedRouteApp("us.zoom.videomeetings", "Zoom", defaultOn = false),
                EmbeddedRouteApp("com.microsoft.teams", "Microsoft Teams", defaultOn = false),
                EmbeddedRouteApp("com.cisco.wx2.android", "Webex", defaultOn = false),
                EmbeddedRouteApp("org.jitsi.meet", "Jitsi Meet", defaultOn = false),
            ),
        ),
        // A browser that opens only the NetFree site, for account and filter management.
        EmbeddedRoute(
            id = NETFREE_ROUTE_ID,
            title = "מסלול ניהול נטפרי",
            description = "דפדפן שנפתח רק לאתר נטפרי, לניהול החשבון והסינון.",
            apps = listOf(
                EmbeddedRouteApp("com.android.chrome", "Chrome"),
                EmbeddedRouteApp("com.sec.android.app.sbrowser", "Samsung Internet", defaultOn = false),
                EmbeddedRouteApp("org.mozilla.firefox", "Firefox", defaultOn = false),
            ),
            // special route id this entry launches through
            NETFREE_ROUTE_ID,
        ),
        // Car multimedia screen: the car's own system stays as it is.
        EmbeddedRoute(
            id = "car",
            title = "מסלול מולטימדיה לרכב",
            description = "למסך מולטימדיה ברכב: מערכת הרכב נשארת כמו שהיא (רדיו, בלוטות', הגדרות ושירותי היצרן), ומהאפליקציות שהותקנו נשארות רק אפליקציות המסלול.",
            apps = listOf(
                EmbeddedRouteApp(WAZE, "Waze"),
                EmbeddedRouteApp(GOOGLE_MAPS, "מפות גוגל", defaultOn = false),
                EmbeddedRouteApp(PANGO, "פנגו", defaultOn = false),
                EmbeddedRouteApp(CELLO, "סלו (סלופארק)", defaultOn = false),
            ),
            keepsPreinstalledApps = true,
        ),
    )
}
