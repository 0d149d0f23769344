package com.miratra.mdm.ui.screens.dashboard.donation

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.drawscope.rotate
import kotlin.math.cos
import kotlin.math.sin
import kotlin.random.Random

/**
 * A one-shot "thank you" particle burst — colourful paper bits blooming out of the
 * upper part of the canvas and settling under gravity.
 *
 * [Canvas]-drawn from a single seeded particle pool: each particle stores a base
 * trajectory and the composition animates one 0→1 progress value so the whole effect
 * costs one transition.
 *
 * Pass a different [seed] (e.g. a timestamp) to replay the burst — a fresh seed gives a
 * new layout and re-fires the animation. Keep the default for a decorative, non-repeating
 * effect. The canvas is non-interactive, so it never intercepts touches.
 *
 * @param count       Number of particles.
 * @param durationMillis Total animation length.
 * @param seed        Deterministic seed for the particle layout; change it to replay.
 */
@Composable
fun ConfettiBurst(
    modifier: Modifier = Modifier,
    count: Int = 70,
    durationMillis: Int = 2_400,
    seed: Int = 0
) {
    // Particles derive deterministically from the seed so the layout is stable across
    // recompositions; a different seed gives a different (and re-triggered) layout.
    val particles = remember(count, seed) {
        // Int overflow wraps silently, so any seed works. Mixing in count gives a different layout
        // when only the count changes.
        val rng = Random(seed * 31 + count)
        List(count) { ConfettiParticle.random(rng) }
    }
    // Keyed only by seed: a new seed starts a fresh Animatable at 0, while a count change keeps
    // the running progress.
    val progress = remember(seed) { Animatable(0f) }
    LaunchedEffect(seed) {
        // Rewinds before animating so a relaunch always plays the full run from the start.
        progress.snapTo(0f)
        progress.animateTo(1f, tween(durationMillis, easing = LinearEasing))
    }
    Canvas(modifier = modifier) {
        val t = progress.value
        // Nothing is drawn before the animation starts, including the first frame.
        if (t <= 0f) return@Canvas
        val w = size.width
        val h = size.height
        // Distances and sizes scale with the smaller canvas dimension.
        val m = size.minDimension
        // Burst from near the top so the upward fan has room to fall.
        val originX = w * 0.5f
        val originY = h * 0.18f

        particles.forEach { p ->
            // Per-particle local time, gated by its stagger so the burst has life.
            val local = ((t - p.delay) / (1f - p.delay)).coerceIn(0f, 1f)
            if (local <= 0f) return@forEach
            // Fly outward (quick start, eased finish) + a gentle arc + gravity.
            val dist = p.speed * m * (1f - (1f - local) * (1f - local))
            val x = originX + cos(p.angle) * dist
            // Screen y grows downward and the angles lie in the upper fan, so sin is negative and
            // points up. The 0.65 flattens that rise, and gravity adds 0.55 × m by the end.
            val y = originY + sin(p.angle) * dist * 0.65f + GRAVITY * m * local * local +
                sin(p.swayFrequency * local) * p.swayAmplitude * m
            // Full opacity through ~60 % of the run, then a fade to zero over the final
            // 40 % — a long, smooth dissolve instead of a sudden blink-out.
            val alpha = when {
                // Fades in over the first 10 % so pieces don't pop into view.
                local < 0.10f -> local / 0.10f
                // At local 0.8: 1 − 0.2 / 0.4 = 0.5.
                local > FADE_START -> 1f - (local - FADE_START) / (1f - FADE_START)
                else -> 1f
            }.coerceIn(0f, 1f)

            val px = p.size * m
            val py = px * p.aspect
            val rot = p.rotation + local * p.spin
            val centre = Offset(x, y)
            rotate(rot, centre) {
                // Centring the rect on (x, y) makes it spin about its own middle.
                drawRect(
                    color = p.color.copy(alpha = alpha * p.color.alpha),
                    topLeft = Offset(x - px / 2f, y - py / 2f),
                    size = Size(px, py)
                )
            }
        }
    }
}

/**
 * Must stay above 0.10 and below 1, or the fade branches overlap or divide by zero.
 */
private const val FADE_START = 0.6f
private const val GRAVITY = 0.55f
