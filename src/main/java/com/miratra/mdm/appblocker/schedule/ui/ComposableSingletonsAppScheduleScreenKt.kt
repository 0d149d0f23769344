/*
 * Holds fixed pieces of content for the app schedule screen, such as labels, placeholders, icons,
 * a section heading and an empty-list message, each stored once as a composable lambda in a field.
 * Screen code can pass these fields wherever a slot takes composable content. None of the bodies
 * capture caller state. Strings come from `stringResource` and the error tint comes from
 * `MaterialTheme`, both read while composing.
 */
package com.miratra.mdm.appblocker.schedule.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Apps
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.DeleteOutline
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.miratra.mdm.R
import com.miratra.mdm.ui.theme.EmptyState
import com.miratra.mdm.ui.theme.SectionLabel

/** Stateless composable lambdas of the app schedule screen, kept as shared instances. */
object `ComposableSingletons$AppScheduleScreenKt` {
    /**
     * Each value keeps one shared lambda instance. These bodies read no outside values, so one
     * instance can serve every call.
     */
    internal val `lambda$906696047`: @Composable () -> Unit = {
        Text(
            text = stringResource(R.string.app_schedule_new_rule),
            fontWeight = FontWeight.Bold
        )
    }
    /**
     * A null content description makes this plus icon decorative, so accessibility services do not
     * announce it.
     */
    internal val `lambda$1500184718`: @Composable () -> Unit = {
        Icon(Icons.Default.Add, null)
    }
    /**
     * The `LazyItemScope` receiver lets this run as the body of a lazy list item. Its padding is 6
     * dp at the start and end and 4 dp at the top, with none at the bottom.
     */
    internal val `lambda$_581091755`: @Composable LazyItemScope.() -> Unit = {
        val label = stringResource(R.string.app_schedule_rules_label)
        SectionLabel(
            label,
            modifier = Modifier.padding(start = 6.dp, top = 4.dp, end = 6.dp)
        )
    }
    /**
     * Unlike the plus icon, this icon has a content description, so screen readers announce it. It
     * is tinted with the theme's error color.
     */
    internal val `lambda$_683529380`: @Composable () -> Unit = {
        Icon(
            Icons.Default.DeleteOutline,
            stringResource(R.string.app_schedule_delete_confirm),
            tint = MaterialTheme.colorScheme.error
        )
    }
    internal val `lambda$_202387802`: @Composable () -> Unit = {
        Text(stringResource(R.string.app_schedule_name_label))
    }
    internal val `lambda$1218402501`: @Composable () -> Unit = {
        Text(stringResource(R.string.app_schedule_name_placeholder))
    }
    /**
     * This and the next two lambdas hold plain text only, so changing their wording means changing
     * the string resources.
     */
    internal val `lambda$145608200`: @Composable () -> Unit = {
        Text(stringResource(R.string.app_schedule_days_all))
    }
    internal val `lambda$_1351592641`: @Composable () -> Unit = {
        Text(stringResource(R.string.app_schedule_days_weekdays))
    }
    internal val `lambda$548130424`: @Composable () -> Unit = {
        Text(stringResource(R.string.app_schedule_days_clear))
    }
    /**
     * This close icon is fixed at 18 dp and is decorative, since its description is null.
     */
    internal val `lambda$_1214256389`: @Composable () -> Unit = {
        Icon(Icons.Default.Close, null, Modifier.size(18.dp))
    }
    internal val `lambda$631370069`: @Composable () -> Unit = {
        Text(stringResource(R.string.app_schedule_search))
    }
    internal val `lambda$400107350`: @Composable () -> Unit = {
        Icon(Icons.Default.Search, null)
    }
    /**
     * This also uses a lazy item receiver, so a list can show the empty state as an item.
     */
    internal val `lambda$_1553541077`: @Composable LazyItemScope.() -> Unit = {
        EmptyState(stringResource(R.string.app_schedule_no_apps), icon = Icons.Default.Apps)
    }
    /**
     * This close icon, unlike the 18 dp one, carries a description that screen readers announce.
     */
    internal val `lambda$_2049002804`: @Composable () -> Unit = {
        Icon(Icons.Default.Close, stringResource(R.string.app_schedule_remove_window))
    }
}
