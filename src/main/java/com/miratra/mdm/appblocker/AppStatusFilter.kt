/*
 * Enum with three status values: ALL, BLOCKED and SUSPENDED.
 */
package com.miratra.mdm.appblocker

enum class AppStatusFilter {
    ALL,
    BLOCKED,
    SUSPENDED
}
