/*
 * Serves as a key function that ignores its item and always returns null.
 */
package com.miratra.mdm.firewall.ui

import kotlin.jvm.functions.Function1

object NullItemKey : Function1<Any?, Nothing?> {
    override fun invoke(item: Any?): Nothing? = null
}
