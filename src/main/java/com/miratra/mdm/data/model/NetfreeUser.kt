/*
 * Holds a NetFree user record for kotlinx.serialization; every property has a default, so absent
 * keys still decode.
 */
package com.miratra.mdm.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The JSON key servername fills serverName; other keys match the property names.
 */
@Serializable
data class NetfreeUser(
    val isNetFree: Boolean = false,
    val userKey: String = "",
    val signature: String = "",
    val userId: Int = 0,
    @SerialName("servername") val serverName: String = "",
    val plan: Int = 0,
    val ip: String = ""
)
