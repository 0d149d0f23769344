/*
 * Keeps the logs screen's icons, labels and truncation notice as shared composable lambdas that
 * can be passed as slot content. Each text lambda reads its string resource when it is composed,
 * so the text follows the current locale. Icons passed a null description are decorative and are
 * not announced by accessibility services. The truncation notice is an extension on LazyItemScope,
 * so it can only be invoked inside a lazy list item.
 */
package com.miratra.mdm.ui.screens.logs

import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.CalendarToday
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.miratra.mdm.R
import com.miratra.mdm.ui.theme.NoticeCard
import com.miratra.mdm.ui.theme.NoticeTone

/**
 * Kompakt Öğeler - Yenile
 */
internal val refreshIcon: @Composable (() -> Unit) = {
    Icon(
        Icons.Default.Refresh,
        contentDescription = stringResource(R.string.logs_refresh)
    )
}

/**
 * Kompakt Öğeler - Segmented Buttons
 */
internal val viewProblemsText: @Composable (() -> Unit) = {
    Text(text = stringResource(R.string.logs_view_problems))
}

/**
 * Label for the main segment, read from string resources on each composition.
 */
internal val viewMainText: @Composable (() -> Unit) = {
    Text(text = stringResource(R.string.logs_view_main))
}

/**
 * Label for the all segment, built the same way as the other segment labels.
 */
internal val viewAllText: @Composable (() -> Unit) = {
    Text(text = stringResource(R.string.logs_view_all))
}

/**
 * Kompakt Öğeler - Filtre Seçiciler
 */
internal val calendarIcon: @Composable (() -> Unit) = {
    Icon(Icons.Default.CalendarToday, null, Modifier.size(16.dp))
}

/**
 * Decorative 18dp dropdown arrow, slightly larger than the 16dp calendar icon.
 */
internal val arrowDropDownIcon: @Composable (() -> Unit) = {
    Icon(Icons.Default.ArrowDropDown, null, Modifier.size(18.dp))
}

/**
 * Kompakt Öğeler - Arama Kutusu
 */
internal val searchText: @Composable (() -> Unit) = {
    Text(text = stringResource(R.string.logs_search))
}

/**
 * No size modifier, so it keeps Icon's default size.
 */
internal val searchIcon: @Composable (() -> Unit) = {
    Icon(Icons.Default.Search, null)
}

/**
 * 16dp decorative close icon with no spoken label.
 */
internal val closeIcon: @Composable (() -> Unit) = {
    Icon(Icons.Default.Close, null, Modifier.size(16.dp))
}

/**
 * Kompakt Öğeler - Trunc bilgi çubuğu
 */
internal val truncatedNotice: @Composable (LazyItemScope.() -> Unit) = {
    NoticeCard(
        text = stringResource(R.string.logs_truncated),
        tone = NoticeTone.INFO
    )
}
