/*
 * Holds setup form state: entered passwords, chosen removal policy, an optional error string
 * resource and a loading flag.
 */
package com.miratra.mdm.ui.screens.setup

import com.miratra.mdm.removal.RemovalPolicyOption

data class SetupUiState(
    val passwordValue: String = "",
    val confirmPasswordValue: String = "",
    val removalPolicy: RemovalPolicyOption = RemovalPolicyOption.FREE,
    val errorResId: Int? = null,
    val isLoading: Boolean = false
)
