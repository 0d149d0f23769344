/*
 * Pairs a form action URL with the field names and values to post.
 */
package com.miratra.mdm.removal

data class RemovalPaymentPost(
    val actionUrl: String,
    val fields: Map<String, String>
)
