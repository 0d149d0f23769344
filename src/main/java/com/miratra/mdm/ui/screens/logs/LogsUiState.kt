/*
 * Holds the logs screen state; by default it is in the MAIN view and loading, with no dates,
 * entries, search text or tag filter.
 */
package com.miratra.mdm.ui.screens.logs

data class LogsUiState(val view: LogView=LogView.MAIN, val availableDates: kotlin.collections.List<kotlin.String> = emptyList(), val selectedDate: kotlin.String?=null, val entries: kotlin.collections.List<LogEntry> = emptyList(), val search: kotlin.String="", val tagFilter: kotlin.String?=null, val isLoading: kotlin.Boolean=true, val truncated: kotlin.Boolean=false, val isExporting: kotlin.Boolean=false)
