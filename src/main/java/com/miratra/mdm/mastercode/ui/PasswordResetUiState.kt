package com.miratra.mdm.mastercode.ui

/**
 * Etat UI du flow.
 *
 * @param fingerprint Identifiant affiche pour le copier-coller.
 * @param messageRes  Ressource d'erreur a afficher (null si pas d'erreur).
 * @param isBusy      true pendant un traitement en cours.
 */

internal data class PasswordResetUiState(
    val step: PasswordResetStep = PasswordResetStep.CODE,
    val fingerprint: String = "",
    val code: String = "",
    val newPassword: String = "",
    val confirmPassword: String = "",
    val messageRes: Int? = null,
    val isBusy: Boolean = false
)
