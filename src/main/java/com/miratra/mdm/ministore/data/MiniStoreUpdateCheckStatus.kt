/*
 * Names the four outcomes an update check can end in, including a disabled source.
 */
package com.miratra.mdm.ministore.data

enum class MiniStoreUpdateCheckStatus {
    UPDATE_AVAILABLE,
    NO_UPDATE,
    CHECK_FAILED,
    SOURCE_DISABLED,
}
