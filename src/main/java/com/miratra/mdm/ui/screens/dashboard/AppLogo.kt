package com.miratra.mdm.ui.screens.dashboard

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import com.miratra.mdm.R

/** The app's launcher icon at [size], with rounded corners. */
@Composable
fun AppLogo(size: Dp) {
    Image(
        painter = painterResource(R.mipmap.ic_launcher),
        contentDescription = stringResource(R.string.app_name),
        modifier = Modifier.size(size).clip(RoundedCornerShape(size / 4)),
    )
}
