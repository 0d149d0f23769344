package com.miratra.mdm.routes.model

/**
 * A named route: its org [apps] and the firewall site profile [siteProfileId].
 */
data class EmbeddedRoute(
    val id: String,
    val title: String,
    val description: String,
    val apps: List<EmbeddedRouteApp>,
    val siteProfileId: String? = null,
    /** When true, preinstalled apps are kept. */
    val keepsPreinstalledApps: Boolean = false,
    /** True for operator-defined routes, false for built-ins. */
    val isCustom: Boolean = false
) {
    /** Package names of every app in this route. */
    val packageNames: Set<String>
        get() = apps.mapTo(linkedSetOf()) { it.packageName }

    /** Pre-checked subset of the picker. */
    val defaultPackages: Set<String>
        get() = apps.filter { it.defaultOn }.mapTo(linkedSetOf()) { it.packageName }

    /** Copy of this route whose [apps] are only those in [packages]; order is preserved
     *  and packages not in this route are discarded. */
    fun restrictedTo(packages: Set<String>): EmbeddedRoute =
        copy(apps = apps.filter { it.packageName in packages })
}
