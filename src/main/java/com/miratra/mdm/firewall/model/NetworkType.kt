/*
 * Classifies a connection's network into four kinds, with OTHER as catch-all.
 */
package com.miratra.mdm.firewall.model

enum class NetworkType {
    WIFI,
    CELLULAR,
    ETHERNET,
    OTHER
}
