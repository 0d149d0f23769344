/*
 * Tells a base update file apart from a split one.
 */
package com.miratra.mdm.ministore.data

enum class UpdateArtifactRole {
    BASE,
    SPLIT,
}
