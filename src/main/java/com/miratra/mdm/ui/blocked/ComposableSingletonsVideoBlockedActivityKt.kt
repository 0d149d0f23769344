/*
 * Keeps the icon content for the video-blocked screen as one composable lambda, stored once in an
 * object instead of being rebuilt on each call.
 */
package com.miratra.mdm.ui.blocked

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.miratra.mdm.R

/**
 * The BoxScope receiver means the lambda can only run inside a Box content block, and the null
 * contentDescription leaves the icon out of accessibility announcements.
 */
object ComposableSingletonsVideoBlockedActivityKt {
    // White video-off icon shown inside the icon chip
    val lambda: @Composable BoxScope.() -> Unit = {
        Icon(
            painter = painterResource(R.drawable.ic_video_off),
            contentDescription = null,
            modifier = Modifier.size(32.dp),
            tint = Color.White
        )
    }
}
