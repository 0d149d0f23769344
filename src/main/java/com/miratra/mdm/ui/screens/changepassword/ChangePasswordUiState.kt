package com.miratra.mdm.ui.screens.changepassword

/**
 * The three fields, whether a save is running, and the one error shown for the form (null: none).
 */
data class ChangePasswordUiState(
    val oldPassword: String = "",
    val newPassword: String = "",
    val confirmNewPassword: String = "",
    val isLoading: Boolean = false,
    val errorResId: Int? = null
)
