/*
 * A single shared, stateless callback that does nothing when invoked.
 */
package com.miratra.mdm.routes.ui

internal object NoOpSecondAction : () -> Unit {
    override fun invoke() = Unit
}
