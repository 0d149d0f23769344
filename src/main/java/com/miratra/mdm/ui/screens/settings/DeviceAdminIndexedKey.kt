package com.miratra.mdm.ui.screens.settings

/**
 *  itemsIndexed 의 key 람다: 인덱스와 해당 항목으로 키를 구한다.
 */
internal class DeviceAdminIndexedKey(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    /**
     * Index must be within items, otherwise the list lookup throws.
     */
    override fun invoke(index: Int): Any = key(index, items[index])
}
