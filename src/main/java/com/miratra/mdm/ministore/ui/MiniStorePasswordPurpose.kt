/*
 * Three-value enum naming what a password prompt is for.
 */
package com.miratra.mdm.ministore.ui

enum class MiniStorePasswordPurpose { ENTRY, BLACKLIST, REINSTALL }
