package com.miratra.mdm.appblocker

/**
 * Core system packages: Settings, SystemUI, the launchers, Play Store and
 * Play services, and the framework itself.
 */
object CriticalSystemPackages {

    /**
     * Names are matched exactly as written. There are no prefixes or wildcards in a set lookup.
     */
    val ALL = setOf(
        "com.android.settings",
        "com.android.systemui",
        "android",
        "com.google.android.gsf",
        "com.android.launcher3",
        "com.google.android.launcher",
        "com.android.vending",
        "com.google.android.gms",
    )
}
