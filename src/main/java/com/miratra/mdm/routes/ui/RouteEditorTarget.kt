/*
 * Wraps the route the editor opens; the route may be null.
 */
package com.miratra.mdm.routes.ui

import com.miratra.mdm.routes.model.EmbeddedRoute

internal data class RouteEditorTarget(val route: EmbeddedRoute?)
