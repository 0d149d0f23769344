/*
 * Holds fixed pieces of firewall-screen UI as composable lambda values: icons, labels, menu texts
 * and notice cards, mostly with inline Hebrew text. Two of them read the
 * firewall_open_tracks_screen string resource instead. Because they live in an object, each lambda
 * is built once on first access and the same instance is reused afterwards. None takes parameters,
 * and the receiver types (LazyItemScope, ColumnScope, RowScope) limit where each one can be
 * invoked.
 */
package com.miratra.mdm.firewall.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.miratra.mdm.R
import com.miratra.mdm.ui.theme.NoticeCard
import com.miratra.mdm.ui.theme.NoticeTone

// Static composable lambdas shared by the firewall screen.
internal object ComposableSingletonsFirewallScreenKt {
    /**
     * Overflow-menu icon; its Hebrew description, read by screen readers, means "More options".
     */
    internal val `lambda$1386289985`: @Composable () -> Unit = {
        Icon(imageVector = Icons.Default.MoreVert, contentDescription = "אפשרויות נוספות")
    }
    /**
     * Comes from a string resource, so it follows the app locale, unlike the inline Hebrew labels.
     */
    internal val `lambda$1077897115`: @Composable () -> Unit = {
        Text(stringResource(R.string.firewall_open_tracks_screen))
    }
    internal val `lambda$-519867644`: @Composable () -> Unit = {
        Text("הוספת כלל מתקדם")
    }
    internal val `lambda$1590823715`: @Composable () -> Unit = {
        Text("מחיקת היסטוריית היעדים")
    }
    /**
     * Reads "Search app"; the same wording appears again later as a separate lambda.
     */
    internal val `lambda$-273917439`: @Composable () -> Unit = {
        Text("חיפוש אפליקציה")
    }
    internal val `lambda$1467725759`: @Composable () -> Unit = {
        Icon(imageVector = Icons.Default.Search, contentDescription = null)
    }
    /**
     * Invokable only as lazy-list item content; it says that an app whose switch is off is not
     * affected by the firewall.
     */
    internal val `lambda$-1182319064`: @Composable LazyItemScope.() -> Unit = {
        NoticeCard("אפליקציה שהמתג שלה כבוי אינה מושפעת מחומת האש.", tone = NoticeTone.INFO)
    }
    /**
     * Small error-colored note saying the policy is saved but the app is currently unavailable in
     * this profile.
     */
    internal val `lambda$-704117719`: @Composable ColumnScope.() -> Unit = {
        Text(
            "המדיניות שמורה, אך האפליקציה אינה זמינה כרגע בפרופיל זה",
            color = MaterialTheme.colorScheme.error,
            style = MaterialTheme.typography.bodySmall,
        )
    }
    internal val `lambda$1933316317`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Delete,
            contentDescription = "מחק כלל",
            tint = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
    /**
     * Search-icon notice saying that no active rules match the search.
     */
    internal val `lambda$1672648811`: @Composable LazyItemScope.() -> Unit = {
        NoticeCard(
            "לא נמצאו כללים פעילים התואמים לחיפוש",
            tone = NoticeTone.INFO,
            icon = Icons.Default.Search,
        )
    }
    internal val `lambda$-438753249`: @Composable () -> Unit = {
        Text("חיפוש אפליקציה, domain או IP")
    }
    internal val `lambda$-93925087`: @Composable () -> Unit = {
        Icon(imageVector = Icons.Default.Search, contentDescription = null)
    }
    /**
     * Lock-icon notice stating that only destination, port, protocol and decision are kept, not
     * traffic content.
     */
    internal val `lambda$-1557573275`: @Composable LazyItemScope.() -> Unit = {
        NoticeCard(
            "נשמרים metadata בלבד: יעד, פורט, פרוטוקול והחלטה. תוכן התעבורה אינו נשמר.",
            tone = NoticeTone.INFO,
            icon = Icons.Default.Lock,
        )
    }
    internal val `lambda$-831910328`: @Composable RowScope.() -> Unit = {
        Text(
            stringResource(R.string.firewall_open_tracks_screen),
            fontWeight = FontWeight.SemiBold,
        )
    }
    internal val `lambda$-1555580998`: @Composable () -> Unit = {
        Text("חיפוש אפליקציה")
    }
    internal val `lambda$1231337720`: @Composable () -> Unit = {
        Icon(imageVector = Icons.Default.Search, contentDescription = null)
    }
    internal val `lambda$460890626`: @Composable () -> Unit = {
        Text("שם האתר")
    }
    /**
     * A full-width box, 120 dp high with 16 dp side padding, centres a message that no site has
     * been detected yet and asks the user to use the app, then come back.
     */
    internal val `lambda$401299590`: @Composable ColumnScope.() -> Unit = {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(120.dp)
                .padding(horizontal = 16.dp),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                "עדיין לא זוהה אתר. פתח את האפליקציה, השתמש בה וחזור לכאן.",
                textAlign = TextAlign.Center,
            )
        }
    }
    /**
     * Label naming the port range 1–65535; it only displays the range and validates nothing.
     */
    internal val `lambda$1711824970`: @Composable () -> Unit = {
        Text("פורט, 1–65535")
    }
}
