package com.miratra.mdm.ui.screens.changepassword

/**
 * One-off requests to the screen: a short message, or leaving it.
 */
sealed class ChangePasswordSideEffect {
    data class ShowSnackbar(val messageResId: Int) : ChangePasswordSideEffect()
    object NavigateBack : ChangePasswordSideEffect()
}
