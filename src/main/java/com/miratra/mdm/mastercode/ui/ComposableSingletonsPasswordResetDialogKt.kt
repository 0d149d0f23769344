/*
 * Holds four composable lambdas that are created once as fields of a singleton object: a copy icon
 * tinted with the theme's primary color, and three text labels for the reset code, the new
 * password and its confirmation. Each lambda looks up its string resource only when it is
 * composed, so the text follows the current configuration.
 */
package com.miratra.mdm.mastercode.ui

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.miratra.mdm.R

// Lambdas partagees du dialog de reinitialisation (icone de copie et libelles des champs).
internal object ComposableSingletonsPasswordResetDialogKt {
    /**
     * The content description is the accessible label for the icon, which is shown at a fixed size
     * of 20 dp.
     */
    val `lambda$-657198988`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.ContentCopy,
            contentDescription = stringResource(R.string.password_reset_copy_id),
            modifier = Modifier.size(20.dp),
            tint = MaterialTheme.colorScheme.primary,
        )}

    val `lambda$107699028`: @Composable () -> Unit = {
        Text(stringResource(R.string.password_reset_code_label))}

    val `lambda$1254037053`: @Composable () -> Unit = {
        Text(stringResource(R.string.change_password_new_password))}

    val `lambda$-536330380`: @Composable () -> Unit = {
        Text(stringResource(R.string.change_password_confirm_new_password))}
}
