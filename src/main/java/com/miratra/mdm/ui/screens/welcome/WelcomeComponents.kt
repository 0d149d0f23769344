package com.miratra.mdm.ui.screens.welcome

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Route
import androidx.compose.material.icons.outlined.Info
import androidx.compose.runtime.Composable
import com.miratra.mdm.ui.theme.IntroCard
import com.miratra.mdm.ui.theme.NoticeCard

/** The intro's headline. */
@Composable
internal fun AnimatedVisibilityScope.WelcomeTitle() {
    ComposableSingletonsWelcomeScreenKt.`lambda$273173766`(this)
}

/** The intro's tagline and subtitle. */
@Composable
internal fun AnimatedVisibilityScope.WelcomeTagline() {
    ComposableSingletonsWelcomeScreenKt.`lambda$1755995965`(this)
}

/** The head of a wizard step. */
@Composable
internal fun WelcomeStepIntro(title: String, description: String, subtitle: String) {
    IntroCard(title = title, subtitle = subtitle, description = description, icon = Icons.Default.Route)
}

/** An information note under the routes, with the hint on custom routes. */
@Composable
internal fun LazyItemScope.WelcomeInfoBanner(title: String, body: String) {
    Column {
        NoticeCard(text = body, title = title, icon = Icons.Outlined.Info)
        ComposableSingletonsRouteChoiceStepKt.`lambda$1553894128`(this@WelcomeInfoBanner)
    }
}
