/*
 * Rebuilds the route list shown in the UI by resolving the stored active and network ids to
 * applied routes, then mapping every repository route to an EmbeddedRouteState. An applied copy of
 * a route, when one matches its id, overrides the stored selection and decides whether a lapsed
 * site limit is reported. Each app's presence is probed through the applier, and only apps found
 * present get an icon or a label read from the phone.
 */
package com.miratra.mdm.routes.ui

import com.miratra.mdm.routes.domain.RouteAppPresence

/**
 * Probes every route's apps against the phone and builds the route list, paired with the ids of the
 * applied active and network routes. Body of [EmbeddedRoutesViewModel.rescan].
 */
internal suspend fun EmbeddedRoutesViewModel.rescanBody(
    storedActiveId: String?,
    storedNetworkId: String?,
): Pair<List<EmbeddedRouteState>, Pair<String?, String?>> {
        // A null stored id skips the lookup, and the result's id is null whenever no applied route
        // is found.
        val activeRoute = storedActiveId?.let { routeRepository.appliedRoute(it) }
        val currentLayerRoute =
            storedNetworkId?.let { routeRepository.appliedRoute(it) }
        val routesList =
            routeRepository.allRoutes().map { route ->
                // The applied copy of a route, if any, supplies its selected packages.
                val overlay = when (route.id) {
                    // If both applied routes carry the same id, this branch matches first, so the
                    // active copy is the overlay.
                    activeRoute?.id -> activeRoute
                    currentLayerRoute?.id -> currentLayerRoute
                    else -> null
                }
                // Routes without an applied copy fall back to the repository's stored selection.
                val activeSet = overlay?.packageNames ?: routeRepository.selectedPackages(route)
                // siteLimitLapsed can only be true for a route with an applied copy that names a
                // site profile which is no longer in force.
                EmbeddedRouteState(
                    route          = route,
                    apps           =
                        route.apps.map { app ->
                            val presence = applier.presenceOf(app.packageName)
                            RouteAppState(
                                packageName     =
                                    app.packageName,
                                label           =
                                    if (app.addedByOperator && presence == RouteAppPresence.PRESENT) {
                                        // Only operator-added apps that are present take the
                                        // phone's label, keeping the stored label if loadLabel
                                        // returns null.
                                        loadLabel(
                                            app.packageName,
                                        ) ?: app.label
                                    } else {
                                        app.label
                                    },
                                presence        =
                                    presence,
                                icon            =
                                    if (presence == RouteAppPresence.PRESENT) {
                                        // Absent apps never load an icon and get null.
                                        loadIcon(
                                            app.packageName,
                                        )
                                    } else {
                                        null
                                    },
                                selected        =
                                    activeSet.contains(app.packageName),
                                addedByOperator =
                                    app.addedByOperator,
                            )
                        },
                    isActive = route.id == activeRoute?.id,
                    isNetworkOnlyActive = route.id == currentLayerRoute?.id,
                    siteLimitLapsed = overlay?.siteProfileId != null && !siteRestriction.isInForce(overlay),
                )
            }
        // The second element pairs the active id first and the network id second.
        return routesList to (activeRoute?.id to currentLayerRoute?.id)
    }
