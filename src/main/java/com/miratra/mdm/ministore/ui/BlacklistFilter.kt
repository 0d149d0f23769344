/*
 * Three-value enum used as the blacklist filter selection.
 */
package com.miratra.mdm.ministore.ui

enum class BlacklistFilter { ALL, EXCLUDED, INCLUDED }
