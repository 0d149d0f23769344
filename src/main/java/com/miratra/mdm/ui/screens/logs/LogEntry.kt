/*
 * One parsed log line: timestamp text, single-character level, tag, message.
 */
package com.miratra.mdm.ui.screens.logs

data class LogEntry(
    val timestamp: String,
    val level: Char,
    val tag: String,
    val message: String
)
