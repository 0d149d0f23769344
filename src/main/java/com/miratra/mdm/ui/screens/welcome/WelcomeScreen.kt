/*
 * Runs the welcome flow with Jetpack Compose. One saveable flag picks between the animated intro
 * and the route choice step, and a crossfade swaps them. In the intro, a single launched effect
 * turns on four visibility flags on a timed schedule. Those flags drive a spring and a fade on the
 * logo, staged animated visibility for the title, tagline and start button, and a pulsing halo
 * that runs for as long as the logo is shown. The layout depends on the measured constraints:
 * short landscape screens get a row, all others a centred column, and both sit inside a vertical
 * scroll. Pressing start sets the flag; a finished route choice goes to the model before the
 * navigation callback runs.
 */
package com.miratra.mdm.ui.screens.welcome

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.Crossfade
import androidx.compose.animation.fadeIn
import androidx.compose.animation.scaleIn
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.miratra.mdm.R
import com.miratra.mdm.ui.screens.dashboard.AppLogo
import com.miratra.mdm.ui.theme.ModernUi
import kotlinx.coroutines.delay

/** Темп анимаций приветствия. */
private const val LOGO_FADE_MS = 600
/**
 * REVEAL_MS is used only for the crossfade between the intro and the route choice.
 * LOGO_START_SCALE is where the logo spring begins, so the logo grows from 60% to full size.
 */
private const val REVEAL_MS = 500
private const val LOGO_START_SCALE = 0.6f
/**
 * This is one half-cycle; with RepeatMode.Reverse a full grow-and-shrink pulse takes 3600 ms.
 */
private const val HALO_PERIOD_MS = 1800

/** Задержки появления блоков после запуска экрана. */
private const val DELAY_TITLE_MS = 350L
/**
 * The delays add up in sequence: the title appears about 350 ms after the effect starts, the
 * tagline at 650 ms and the button at 1100 ms.
 */
private const val DELAY_TAGLINE_MS = 300L
private const val DELAY_BUTTON_MS = 450L

/**
 * With the halo at scale 1, it extends (188 − 112) / 2 = 38 dp beyond the logo on each side.
 */
private val HALO_SIZE = 188.dp
private val LOGO_SIZE = 112.dp

private val COMPACT_HALO_SIZE = 136.dp
private val COMPACT_LOGO_SIZE = 84.dp
/**
 * Caps the text column in the landscape row so lines stay short on wide screens.
 */
private val SIDE_TEXT_MAX_WIDTH = 420.dp

/**
 * Приветственный экран: после вступления показывает выбор маршрута; выбор
 * сохраняется через [WelcomeViewModel.finish], затем вызывается [onGetStarted].
 */
@Composable
fun WelcomeScreen(
    model: WelcomeViewModel = hiltViewModel(),
    onGetStarted: () -> Unit,
    skipIntro: Boolean = false,
    onBack: (() -> Unit)? = null,
) {
    // При skipIntro вступление пропускается и сразу показывается выбор маршрута;
    // состояние переживает пересоздание экрана.
    var introDone by rememberSaveable { mutableStateOf(skipIntro) }
    // While the crossfade runs, both the outgoing and the incoming step are composed. Nothing in
    // this screen sets introDone back to false.
    Crossfade(
        targetState = introDone,
        animationSpec = tween(REVEAL_MS),
        label = "welcome_step",
    ) { done ->
        if (done) {
            // model.finish receives the chosen value before onGetStarted runs, so the model has
            // the choice before navigation leaves the screen.
            RouteChoiceStep(
                routes = model.routes,
                onFinish = {
                    model.finish(it)
                    onGetStarted()
                },
                existingChoice = model.storedChoice,
                onBack = onBack,
            )
        } else {
            // onStart changes only local state; the crossfade above reacts to it.
            WelcomeIntro(onStart = { introDone = true })
        }
    }
}

/**
 * Шаг вступления. На низком экране в горизонтали логотип и тексты ставятся в ряд,
 * иначе — в колонку. Вся композиция обёрнута в вертикальный скролл, чтобы нижние
 * блоки оставались доступны, если не помещаются по высоте.
 */
@Composable
private fun WelcomeIntro(onStart: () -> Unit) {
    // Поэтапное появление: логотип и заголовки проявляются, затем всплывает стартовая
    // кнопка.
    var showLogo by remember { mutableStateOf(false) }
    // These flags use remember, not rememberSaveable. If the intro is recreated, for example on
    // rotation, they reset to false and the staged reveal replays from the start.
    var showTitle by remember { mutableStateOf(false) }
    var showTagline by remember { mutableStateOf(false) }
    var showButton by remember { mutableStateOf(false) }
    // Keyed on Unit, this effect runs once each time the intro enters composition. If the intro
    // leaves composition, for example during the crossfade, the coroutine is cancelled mid-delay.
    LaunchedEffect(Unit) {
        showLogo = true
        delay(DELAY_TITLE_MS)
        showTitle = true
        delay(DELAY_TAGLINE_MS)
        showTagline = true
        delay(DELAY_BUTTON_MS)
        showButton = true
    }

    // The medium-bouncy spring overshoots past 1 before settling. On the first frame, the logo is
    // drawn at scale 0.6 and alpha 0.
    val logoScale by
        animateFloatAsState(
            targetValue = if (showLogo) 1f else LOGO_START_SCALE,
            animationSpec = spring(dampingRatio = Spring.DampingRatioMediumBouncy, stiffness = Spring.StiffnessLow),
            label = "welcome_logo_scale",
        )
    val logoAlpha by
        animateFloatAsState(
            targetValue = if (showLogo) 1f else 0f,
            animationSpec = tween(LOGO_FADE_MS),
            label = "welcome_logo_alpha",
        )

    // На низких экранах логотип и отступы уменьшаются.
    BoxWithConstraints(Modifier.fillMaxSize().background(ModernUi.brandBrush)) {
        // Example: at 800×360 dp, isLandscape is true, and the screen counts as compact if 360 dp
        // is below ModernUi.shortScreenHeight.
        val isLandscape = maxWidth > maxHeight
        val isCompactScreen = maxHeight < ModernUi.shortScreenHeight
        Box(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
            if (isCompactScreen && isLandscape) {
                // verticalScroll gives its child unbounded height, so fillMaxSize cannot set the
                // height here. Instead, heightIn(min = outer maxHeight) makes the content at least
                // one viewport tall, so centring works when it fits and scrolling takes over when
                // it doesn't.
                Row(
                    modifier =
                        Modifier
                            .fillMaxWidth()
                            .heightIn(min = this@BoxWithConstraints.maxHeight)
                            .padding(horizontal = 32.dp, vertical = 16.dp),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The logo sits to the left of the text column, separated by a fixed 32 dp
                    // gap.
                    WelcomeLogo(
                        visible = showLogo,
                        scale = logoScale,
                        alpha = logoAlpha,
                        haloSize = if (isCompactScreen) COMPACT_HALO_SIZE else HALO_SIZE,
                        logoSize = if (isCompactScreen) COMPACT_LOGO_SIZE else LOGO_SIZE,
                    )
                    Spacer(Modifier.width(32.dp))
                    // weight(1f, fill = false) lets the column use the leftover row width without
                    // forcing it to fill that width, and widthIn then caps it at 420 dp. Top
                    // arrangement keeps the button directly under the texts.
                    Column(
                        modifier = Modifier.weight(1f, fill = false).widthIn(max = SIDE_TEXT_MAX_WIDTH),
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.Top,
                    ) {
                        WelcomeTexts(
                            showTitle = showTitle,
                            showTagline = showTagline,
                            gap = 8.dp,
                        )
                        Spacer(Modifier.height(20.dp))
                        StartReveal(visible = showButton, onStart = onStart)
                    }
                }
            } else {
                // Used for portrait and for landscape screens that are not short. On compact
                // screens, the vertical padding drops from 40 dp to 16 dp.
                Column(
                    modifier =
                        Modifier
                            .fillMaxWidth()
                            .heightIn(min = this@BoxWithConstraints.maxHeight)
                            .padding(
                                horizontal = 32.dp,
                                vertical = if (isCompactScreen) 16.dp else 40.dp,
                            ),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.Center,
                ) {
                    WelcomeLogo(
                        visible = showLogo,
                        scale = logoScale,
                        alpha = logoAlpha,
                        haloSize = if (isCompactScreen) COMPACT_HALO_SIZE else HALO_SIZE,
                        logoSize = if (isCompactScreen) COMPACT_LOGO_SIZE else LOGO_SIZE,
                    )
                    // On compact screens the spacing is halved: 28 dp becomes 14 dp, 40 dp becomes
                    // 20 dp, and the text gap goes from 12 dp to 8 dp.
                    Spacer(Modifier.height(if (isCompactScreen) 14.dp else 28.dp))
                    WelcomeTexts(
                        showTitle = showTitle,
                        showTagline = showTagline,
                        gap = if (isCompactScreen) 8.dp else 12.dp,
                    )
                    Spacer(Modifier.height(if (isCompactScreen) 20.dp else 40.dp))
                    StartReveal(visible = showButton, onStart = onStart)
                }
            }
        }
    }
}

/**
 * The halo is drawn first, so it sits behind the logo. The scale and alpha animations wrap only
 * the logo box; the halo has its own pulse.
 */
@Composable
private fun WelcomeLogo(
    visible: Boolean,
    scale: Float,
    alpha: Float,
    haloSize: Dp,
    logoSize: Dp,
) {
    Box(contentAlignment = Alignment.Center) {
        PulsingHalo(visible = visible, size = haloSize)
        Box(Modifier.scale(scale).alpha(alpha)) { AppLogo(logoSize) }
    }
}

/** Заголовок и подзаголовок вступительного экрана, проявляются поэтапно. */
@Composable
private fun ColumnScope.WelcomeTexts(
    showTitle: Boolean,
    showTagline: Boolean,
    gap: Dp,
) {
    // The offset lambda starts each block a third of its height below its final position. For
    // example, a 60 px title slides up from 20 px lower. While its flag is false, a block is not
    // laid out and takes no space.
    AnimatedVisibility(
        visible = showTitle,
        enter = fadeIn(tween(500)) + slideInVertically(tween(500)) { it / 3 },
    ) { WelcomeTitle() }
    // This gap is present even before the title appears.
    Spacer(Modifier.height(gap))
    AnimatedVisibility(
        visible = showTagline,
        enter = fadeIn(tween(500)) + slideInVertically(tween(500)) { it / 3 },
    ) { WelcomeTagline() }
}

/** Стартовая кнопка, всплывающая фиксированно под текстом. */
@Composable
private fun ColumnScope.StartReveal(
    visible: Boolean,
    onStart: () -> Unit,
) {
    // The button fades in over 500 ms while scaling up from 90% to full size.
    AnimatedVisibility(
        visible = visible,
        enter = fadeIn(tween(500)) + scaleIn(tween(500), initialScale = 0.9f),
    ) { StartButton(stringResource(R.string.welcome_start), onClick = onStart) }
}

/** Пульсирующий белый круг за логотипом; пока логотип скрыт, не рисуется. */
@Composable
private fun PulsingHalo(
    visible: Boolean,
    size: Dp,
) {
    // Returning before rememberInfiniteTransition means no transition exists while the logo is
    // hidden. Once shown, the pulse starts at scale 0.85 and alpha 0.22.
    if (!visible) return
    val transition = rememberInfiniteTransition(label = "welcome_halo")
    // Scale and alpha share the same duration, easing and reverse mode, so they stay in phase: the
    // halo is faintest (0.07) when largest (1.15) and brightest (0.22) when smallest (0.85). For a
    // 188 dp halo, the drawn diameter swings between about 160 and 216 dp.
    val haloScale by
        transition.animateFloat(
            initialValue = 0.85f,
            targetValue = 1.15f,
            animationSpec =
                infiniteRepeatable(
                    animation = tween(HALO_PERIOD_MS, easing = FastOutSlowInEasing),
                    repeatMode = RepeatMode.Reverse,
                ),
            label = "welcome_halo_scale",
        )
    val haloAlpha by
        transition.animateFloat(
            initialValue = 0.22f,
            targetValue = 0.07f,
            animationSpec =
                infiniteRepeatable(
                    animation = tween(HALO_PERIOD_MS, easing = FastOutSlowInEasing),
                    repeatMode = RepeatMode.Reverse,
                ),
            label = "welcome_halo_alpha",
        )
    // scale changes only how the circle is drawn, not its layout size. A halo scaled to 1.15
    // spills past its slot without moving neighbouring content.
    Box(
        Modifier
            .size(size)
            .scale(haloScale)
            .alpha(haloAlpha)
            .clip(CircleShape)
            .background(Color.White),
    )
}

/**
 * Основная кнопка приветственного экрана на тёмном фоне: белая панель с текстом
 * цвета primary; в выключенном состоянии полупрозрачна и без тени.
 */
@Composable
private fun StartButton(
    text: String,
    onClick: () -> Unit,
    enabled: Boolean = true,
) {
    // The Surface overload with onClick makes the whole panel clickable. Its width follows the
    // parent column: full width minus 32 dp padding on each side in portrait, and at most 420 dp
    // in the landscape row.
    val shape = RoundedCornerShape(ModernUi.buttonCorner)
    Surface(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        enabled = enabled,
        shape = shape,
        color = if (enabled) Color.White else Color.White.copy(alpha = 0.45f),
        shadowElevation = if (enabled) 6.dp else 0.dp,
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 20.dp, vertical = 15.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = text,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleMedium,
                color = MaterialTheme.colorScheme.primary,
            )
            Spacer(Modifier.width(8.dp))
            // contentDescription is null because the arrow repeats the meaning of the text label,
            // which accessibility services read instead.
            Icon(
                imageVector = Icons.AutoMirrored.Filled.ArrowForward,
                contentDescription = null,
                modifier = Modifier.size(20.dp),
                tint = MaterialTheme.colorScheme.primary,
            )
        }
    }
}
