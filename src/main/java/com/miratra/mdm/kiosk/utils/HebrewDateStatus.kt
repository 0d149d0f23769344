/*
 * Groups three display strings: day and date, parsha and Gregorian date.
 */
package com.miratra.mdm.kiosk.utils

internal data class HebrewDateStatus(
    val dayAndDate: String,
    val parsha: String,
    val gregorianDate: String,
)
