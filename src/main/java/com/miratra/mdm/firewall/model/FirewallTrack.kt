package com.miratra.mdm.firewall.model

/** A named set of domains that a route allows. */
data class FirewallTrack(
    val id: String,
    val name: String,
    val description: String,
    val domains: List<String>,
)
