package com.miratra.mdm.routes.model

/**
 * Pure Commander-input validation for adding a package to the menu. A
 * Play link may carry the id as a param (`...?id=com.pkg`): that id is
 * extracted; a bare id passes through. Anything that isn't a plausible
 * package id is null.
 *
 * Syntax only: this does not check whether the app exists on Play.
 */
object RouteAppInput {
    /** Letter-led segments of letters, digits and underscores, with at least one dot. */
    private val PACKAGE_NAME = Regex("^[A-Za-z][A-Za-z0-9_]*(\\.[A-Za-z][A-Za-z0-9_]*)+$")
    /**
     * Only the first id param counts, and & ends the group. For example,
     * "details?id=com.waze&hl=en" yields "com.waze".
     */
    private val PLAY_ID = Regex("[?&]id=([A-Za-z0-9_.]+)")

    /** A package name, accepted as a bare id or extracted from a Play link; else null (not a valid id). */
    fun packageNameFrom(input: String): String? {
        val value = input.trim()
        if (value.isEmpty()) return null
        // An id param that fails PACKAGE_NAME gives null; there is no fallback to the whole input.
        val candidate = PLAY_ID.find(value)?.groupValues?.get(1) ?: value
        return if (PACKAGE_NAME.matches(candidate)) candidate else null
    }
}
