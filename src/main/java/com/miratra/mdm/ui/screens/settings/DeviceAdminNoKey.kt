package com.miratra.mdm.ui.screens.settings

/** 기본 contentType: 항목에 접근만 하고 null 을 반환한다. */
internal class DeviceAdminNoKey(@Suppress("unused") private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // An out-of-range index still throws before null is returned.
        @Suppress("UNUSED_EXPRESSION") items[index]
        return null
    }
}
