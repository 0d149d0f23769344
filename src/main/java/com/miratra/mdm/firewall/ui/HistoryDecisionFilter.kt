/*
 * Four constants, ALL, ALLOWED, BLOCKED and MONITORED, for filtering history entries by decision.
 */
package com.miratra.mdm.firewall.ui

enum class HistoryDecisionFilter { ALL, ALLOWED, BLOCKED, MONITORED }
