/*
 * Choice of entries shown: problems, main, or all.
 */
package com.miratra.mdm.ui.screens.logs

enum class LogView { PROBLEMS, MAIN, ALL }
