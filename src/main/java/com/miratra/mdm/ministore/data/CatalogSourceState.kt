/*
 * Records whether a catalog source was checked or its check failed.
 */
package com.miratra.mdm.ministore.data

enum class CatalogSourceState {
    CHECKED,
    FAILED
}
