package com.miratra.mdm.kiosk.ui

// Default content type provider: no content type for any item.
object NullContentType : (Int) -> Any? {
    /**
     * With null, every item shares one content type for composition reuse.
     */
    override fun invoke(index: Int): Any? = null
}
