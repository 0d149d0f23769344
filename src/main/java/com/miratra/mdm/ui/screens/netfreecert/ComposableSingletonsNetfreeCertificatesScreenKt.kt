package com.miratra.mdm.ui.screens.netfreecert

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource

import com.miratra.mdm.R
import com.miratra.mdm.ui.theme.IntroCard
import com.miratra.mdm.ui.theme.NoticeCard
import com.miratra.mdm.ui.theme.NoticeTone
import com.miratra.mdm.ui.theme.tileDeepTeal

/** Static composable content reused by the Netfree certificates screen. */
object ComposableSingletonsNetfreeCertificatesScreenKt {

    /** Limits note shown inside the intro card. */
    internal val `lambda$1596617960`: @Composable ColumnScope.() -> Unit = {
        LimitsNote(stringResource(R.string.netfree_cert_limits))
    }

    /** Intro card heading the list. */
    internal val `lambda$-238665011`: @Composable LazyItemScope.() -> Unit = {
        IntroCard(
            title = stringResource(R.string.netfree_cert_title),
            description = stringResource(R.string.netfree_cert_intro),
            icon = ImageVector.vectorResource(R.drawable.ic_certificate),
            accentColor = tileDeepTeal,
            content = `lambda$1596617960`,
        )
    }

    /** Warning that Device Owner rights are required. */
    internal val `lambda$-1762038616`: @Composable LazyItemScope.() -> Unit = {
        NoticeCard(
            stringResource(R.string.netfree_cert_requires_owner),
            tone = NoticeTone.ERROR,
        )
    }

    /** Warning that only part of the certificates were installed. */
    internal val `lambda$-640459873`: @Composable LazyItemScope.() -> Unit = {
        NoticeCard(
            stringResource(R.string.netfree_cert_partial_warning),
            tone = NoticeTone.ERROR,
        )
    }

    /** Hint on how to verify the installation. */
    internal val `lambda$-603464670`: @Composable LazyItemScope.() -> Unit = {
        NoticeCard(
            stringResource(R.string.netfree_cert_verify_hint),
            tone = NoticeTone.SUCCESS,
        )
    }
}
