/*
 * Holds composable lambdas for the catalogue dialog's close button, search field and empty-search
 * message. Each one is an object property, so it is created once and callers get the same instance
 * on every recomposition instead of a new lambda each time.
 */
package com.miratra.mdm.ui.screens.dashboard.whatsnew

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.miratra.mdm.R

internal object ProtectionsAndUpdatesDialogSingletons {
    /**
     * This close icon is tinted white and carries the whats_new_dialog_close label for
     * accessibility services.
     */
    val closeIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Close,
            contentDescription = stringResource(R.string.whats_new_dialog_close),
            tint = Color.White
        )
    }

    /**
     * This close icon keeps the default tint and has a null description, so screen readers skip it
     * and any label must come from the control around it.
     */
    val closeIconNoDescription: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Close,
            contentDescription = null
        )
    }

    val searchHintText: @Composable () -> Unit = {
        Text(text = stringResource(R.string.catalog_search_hint))
    }

    /**
     * A null contentDescription marks this search icon as decorative.
     */
    val searchIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Search,
            contentDescription = null
        )
    }

    /**
     * The LazyItemScope receiver lets this be passed straight to a lazy list item. It fills the
     * width, centres the no-results message and sets it 24 dp below the content above.
     */
    val emptySearchText: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = stringResource(R.string.catalog_search_empty),
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 24.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.bodyMedium
        )
    }
}
