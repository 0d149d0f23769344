/*
 * Three-value enum used as the app category filter selection.
 */
package com.miratra.mdm.ministore.ui

enum class MiniStoreCategory { ALL, USER, SYSTEM }
