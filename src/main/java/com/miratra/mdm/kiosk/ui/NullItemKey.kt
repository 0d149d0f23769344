package com.miratra.mdm.kiosk.ui

// Default key provider: no explicit key for any item.
object NullItemKey : (Int) -> Any? {
    /**
     * A null key makes the lazy layout fall back to position-based keys.
     */
    override fun invoke(index: Int): Any? = null
}
