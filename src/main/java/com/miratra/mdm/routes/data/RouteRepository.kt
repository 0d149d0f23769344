package com.miratra.mdm.routes.data

import com.miratra.mdm.data.local.PreferencesManager
import com.miratra.mdm.routes.model.EmbeddedRoute
import com.miratra.mdm.routes.model.EmbeddedRouteApp
import com.miratra.mdm.routes.model.EmbeddedRouteCatalog
import com.miratra.mdm.utils.log.Log
import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton
import org.json.JSONArray
import org.json.JSONObject

/**
 * Persists everything a user can change about routes, and hands the rest of the
 * app a route that already carries the user's customisations.
 *
 * Stored here:
 *
 *  - which apps of a built-in route are selected
 *  - extra apps the user adds to a built-in route
 *  - whole user-built routes, and the pending route choice
 */
@Singleton
class RouteRepository @Inject constructor(
    private val preferencesManager: PreferencesManager
) {

    // ── User-built routes ────────────────────────────────────────────

    fun customRoutes(): List<EmbeddedRoute> = decodeCustomRoutes(
        preferencesManager.loadString(CUSTOM_ROUTES_KEY, null)
    )

    /** Built-in routes (with their extra apps) followed by the user's own. */
    fun allRoutes(): List<EmbeddedRoute> =
        EmbeddedRouteCatalog.routes.map(::withExtraApps) + customRoutes()

    /**
     * A built-in id is looked up first, so a custom route with the same id would never be returned
     * here.
     */
    fun byId(id: String): EmbeddedRoute? =
        EmbeddedRouteCatalog.byId(id)?.let(::withExtraApps)
            ?: customRoutes().firstOrNull { it.id == id }

    // ── Extra apps added to a built-in route ─────────────────────────
    //
    // The catalogue is read-only, so apps added to a built-in route are
    // stored beside it under their own key. An app the route already
    // ships is not added a second time.

    /** Apps the user added to this built-in route, nothing the catalogue ships. */
    fun extraApps(routeId: String): List<EmbeddedRouteApp> = decodeApps(
        preferencesManager.loadString(key = extraAppsKey(routeId), default = null)
    ).map { it.copy(defaultOn = true, addedByOperator = true) }

    /**
     * Adds [apps] to a built-in route, returning the apps that were
     * actually new. An app already on the route (shipped or added) is
     * skipped rather than listed twice.
     */
    fun addExtraApps(routeId: String, apps: List<EmbeddedRouteApp>): List<EmbeddedRouteApp> {
        // Only catalogue routes take extra apps; a custom route id adds nothing and returns an
        // empty list.
        val route = EmbeddedRouteCatalog.byId(routeId) ?: return emptyList()
        val current = extraApps(route.id)
        // Covers both shipped and already-added packages, so calling this twice with the same apps
        // adds them once.
        val owned = route.packageNames + current.map { it.packageName }
        val added = apps
            .filterNot { it.packageName in owned }
            .distinctBy { it.packageName }
        if (added.isEmpty()) return emptyList()

        writeApps(extraAppsKey(route.id), current + added)

        // A saved selection takes in the new apps too, so the user
        // doesn't have to come back and tick them.
        val selectionKey = selectionKey(route.id)
        // Without a saved selection nothing is written, and the route keeps falling back to its
        // defaultPackages.
        if (preferencesManager.contains(selectionKey)) {
            val selected = preferencesManager.loadStringSet(selectionKey, emptySet())
            preferencesManager.saveStringSet(selectionKey, selected + added.map { it.packageName })
        }
        return added
    }

    /** Takes a user-added app off a built-in route. Nothing it shipped is removable. */
    fun removeExtraApp(routeId: String, packageName: String) {
        val route = EmbeddedRouteCatalog.byId(routeId) ?: return
        writeApps(
            extraAppsKey(route.id),
            extraApps(route.id).filterNot { it.packageName == packageName }
        )

        val selectionKey = selectionKey(route.id)
        if (preferencesManager.contains(selectionKey)) {
            val selected = preferencesManager.loadStringSet(selectionKey, emptySet())
            preferencesManager.saveStringSet(selectionKey, selected - packageName)
        }
    }

    /** [route] with the user's added apps behind the ones it ships. */
    private fun withExtraApps(route: EmbeddedRoute): EmbeddedRoute {
        // Filtered again on read because a stored extra may now be shipped by the catalogue
        // itself, and would otherwise appear twice.
        val extras = extraApps(route.id).filterNot { it.packageName in route.packageNames }
        return if (extras.isEmpty()) route else route.copy(apps = route.apps + extras)
    }

    // ── Selected apps ────────────────────────────────────────────────

    /**
     * The packages selected for [route].
     *
     * No saved selection yet means the route's [EmbeddedRoute.defaultPackages].
     */
    fun selectedPackages(route: EmbeddedRoute): Set<String> {
        // A custom route IS the selection, kept as-is.
        if (route.isCustom) return route.packageNames

        val key = selectionKey(route.id)
        // "No key" and "empty set" differ: a saved empty selection selects nothing rather than the
        // defaults.
        if (!preferencesManager.contains(key)) return route.defaultPackages

        val stored = preferencesManager.loadStringSet(key, emptySet())
        // Intersect with the route's own list: the catalogue is the
        // allowlist, so a stored id can never resolve to an arbitrary app.
        return route.packageNames.filterTo(mutableSetOf()) { it in stored }
    }

    /** [route] narrowed to the user's selection, ready to apply. */
    fun withSelection(route: EmbeddedRoute): EmbeddedRoute =
        route.restrictedTo(selectedPackages(route))

    /**
     * Stored unfiltered; selectedPackages intersects with the route's packages on every read, so
     * stray ids are harmless.
     */
    fun saveSelection(routeId: String, packages: Set<String>) {
        preferencesManager.saveStringSet(selectionKey(routeId), packages.toSet())
    }

    /**
     * The route to apply for a stored route id, built-in or custom.
     * A legacy id keeps its fixed package set; any other id uses the
     * saved selection.
     */
    fun appliedRoute(storedId: String): EmbeddedRoute? =
        byId(storedId)?.let { route ->
            EmbeddedRouteCatalog.legacyPackagesOf(storedId)?.let(route::restrictedTo)
                ?: withSelection(route)
        }

    /** The union of the selected packages of every route. */
    fun selectedRoutePackages(): Set<String> =
        allRoutes().flatMapTo(java.util.LinkedHashSet()) { selectedPackages(it) }

    // ── Custom routes ────────────────────────────────────────────────

    /**
     * Saves a route the user built, returning it.
     *
     * A null [routeId] creates; an existing id edits that route in
     * place, keeping its identity so anything pointing at it still does.
     */
    fun saveCustomRoute(
        routeId: String?,
        title: String,
        apps: List<EmbeddedRouteApp>
    ): EmbeddedRoute {
        val cleanTitle = title.trim()
        require(cleanTitle.isNotEmpty()) { "יש לתת למסלול שם" }
        require(apps.isNotEmpty()) { "יש לבחור לפחות אפליקציה אחת למסלול" }

        val route = EmbeddedRoute(
            id = routeId ?: newCustomId(),
            title = cleanTitle,
            description = "מסלול שיצרת.",
            // A custom route IS the selection, so every app it holds is applied.
            apps = apps.distinctBy { it.packageName }.map { it.copy(defaultOn = true) },
            isCustom = true
        )

        val all = customRoutes()
        val firstTime = all.none { it.id == route.id }
        // Editing replaces the route at its old position. A non-null id that is not stored yet is
        // appended as a new route with that id.
        val next = if (firstTime) all + route else all.map { if (it.id == route.id) route else it }
        writeCustomRoutes(next)
        return route
    }

    fun deleteCustomRoute(routeId: String) {
        writeCustomRoutes(customRoutes().filterNot { it.id == routeId })
    }

    // ── Pending route choice ─────────────────────────────────────────

    /** The route choice waiting to be applied, or null when there is none. */
    fun pendingChoice(): PendingRouteChoice? {
        val routeId = preferencesManager.loadString(key = PENDING_ID_KEY, default = null)
            ?: return null
        // A blank id counts as no pending choice, same as a missing one.
        if (routeId.isBlank()) return null

        val stored = preferencesManager.loadString(key = PENDING_MODE_KEY, default = null)
        // A missing or unrecognised mode name falls back to APPS rather than dropping the choice.
        val mode = RouteApplyMode.entries.firstOrNull { it.name == stored } ?: RouteApplyMode.APPS
        return PendingRouteChoice(routeId, mode)
    }

    fun setPendingChoice(choice: PendingRouteChoice?) {
        // A null choice passes null for both keys, clearing the id and the mode together.
        preferencesManager.saveString(PENDING_ID_KEY, choice?.routeId)
        preferencesManager.saveString(PENDING_MODE_KEY, choice?.mode?.name)
    }

    // ── Persistence helpers ──────────────────────────────────────────

    private fun selectionKey(routeId: String) = "$SELECTION_KEY_PREFIX$routeId"
    private fun extraAppsKey(routeId: String) = "$EXTRA_APPS_KEY_PREFIX$routeId"

    private fun writeApps(key: String, apps: List<EmbeddedRouteApp>) {
        preferencesManager.saveString(key, encodeApps(apps).toString())
    }

    /**
     * Only package and label are persisted; defaultOn and addedByOperator are set again by the reader
     * (extraApps, saveCustomRoute).
     */
    private fun encodeApps(apps: List<EmbeddedRouteApp>): JSONArray = JSONArray().also { array ->
        apps.forEach { app ->
            array.put(
                JSONObject()
                    .put(FIELD_PACKAGE, app.packageName)
                    .put(FIELD_LABEL, app.label)
            )
        }
    }

    private fun decodeApps(json: String?): List<EmbeddedRouteApp> {
        if (json.isNullOrBlank()) return emptyList()
        // Unreadable JSON is logged and read as no apps; the next writeApps replaces it.
        val array = runCatching { JSONArray(json) }
            .onFailure { Log.w(TAG, "route apps could not be read: ${it.message}") }
            .getOrNull()
            ?: return emptyList()
        return decodeAppsArray(array)
    }

    private fun decodeAppsArray(array: JSONArray): List<EmbeddedRouteApp> =
        (0 until array.length()).mapNotNull { index ->
            runCatching {
                // An entry that is not an object or lacks a package is skipped silently; a missing
                // label falls back to the package name.
                val obj = array.getJSONObject(index)
                val packageName = obj.getString(FIELD_PACKAGE)
                EmbeddedRouteApp(
                    packageName = packageName,
                    label = obj.optString(FIELD_LABEL, packageName)
                )
            }.getOrNull()
        }

    /**
     * Takes the first 8 characters of the UUID string, e.g. "custom_" + "3f2a9c1e" gives
     * "custom_3f2a9c1e".
     */
    private fun newCustomId(): String =
        CUSTOM_ID_PREFIX + UUID.randomUUID().toString().take(CUSTOM_ID_LENGTH)

    private fun writeCustomRoutes(routes: List<EmbeddedRoute>) {
        val array = JSONArray()
        routes.forEach { route ->
            array.put(
                JSONObject()
                    .put(FIELD_ID, route.id)
                    .put(FIELD_TITLE, route.title)
                    .put(FIELD_APPS, encodeApps(route.apps))
            )
        }
        // The whole list is rewritten on every save or delete.
        preferencesManager.saveString(CUSTOM_ROUTES_KEY, array.toString())
    }

    private fun decodeCustomRoutes(json: String?): List<EmbeddedRoute> {
        if (json.isNullOrBlank()) return emptyList()
        val array = runCatching { JSONArray(json) }
            .onFailure { Log.w(TAG, "custom routes could not be read: ${it.message}") }
            .getOrNull()
            ?: return emptyList()

        // Each entry is parsed on its own, so one bad route doesn't lose the others. Routes whose
        // id lacks CUSTOM_ID_PREFIX or that end up with no apps are dropped.
        return (0 until array.length()).mapNotNull { index ->
            runCatching {
                val obj = array.getJSONObject(index)
                // The subtitle is not stored; every custom route gets the same fixed subtitle on
                // read.
                EmbeddedRoute(
                    id = obj.getString(FIELD_ID),
                    title = obj.getString(FIELD_TITLE),
                    description = "מסלול שיצרת.",
                    apps = decodeAppsArray(obj.getJSONArray(FIELD_APPS)),
                    isCustom = true
                )
            }
                .onFailure { Log.w(TAG, "skipping a custom route that could not be read: ${it.message}") }
                .getOrNull()
        }.filter { it.id.startsWith(CUSTOM_ID_PREFIX) && it.apps.isNotEmpty() }
    }

    private companion object {
        const val TAG = "RouteRepository"

        // Prefix that marks a stored route id as user-built.
        const val CUSTOM_ID_PREFIX = "custom_"
        const val CUSTOM_ID_LENGTH = 8

        const val CUSTOM_ROUTES_KEY = "custom_routes_json"
        const val SELECTION_KEY_PREFIX = "route_selection_"
        const val EXTRA_APPS_KEY_PREFIX = "route_extra_apps_"
        const val PENDING_ID_KEY = "pending_route_id"
        const val PENDING_MODE_KEY = "pending_route_mode"

        const val FIELD_ID = "id"
        const val FIELD_TITLE = "title"
        const val FIELD_APPS = "apps"
        const val FIELD_PACKAGE = "package"
        const val FIELD_LABEL = "label"
    }
}
