/*
 * A single shared string callback that ignores its argument and returns Unit.
 */
package com.miratra.mdm.routes.ui

internal object IgnoreStringSecondAction : (String) -> Unit {
    override fun invoke(it: String) = Unit
}
