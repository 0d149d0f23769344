/*
 * Declares a private log tag visible only within this file.
 */
package com.miratra.mdm.ui.screens.dashboard

private const val TAG = "DashboardViewModel"
