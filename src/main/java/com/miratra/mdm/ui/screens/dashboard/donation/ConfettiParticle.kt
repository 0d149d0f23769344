package com.miratra.mdm.ui.screens.dashboard.donation

import androidx.compose.ui.graphics.Color
import kotlin.math.PI
import kotlin.random.Random

/** A single particle: base heading + speed (fraction of the smaller canvas dimension),
 *  paper-bit size, tumble, stagger delay, a small per-particle sway, and a colour from the palette. */
internal data class ConfettiParticle(
    val angle: Float,
    val speed: Float,
    val size: Float,
    val aspect: Float,
    val rotation: Float,
    val spin: Float,
    val delay: Float,
    val swayFrequency: Float,
    val swayAmplitude: Float,
    val color: Color
) {
    /**
     * The draw order of the rng calls fixes the layout for each seed, so reordering fields changes
     * every burst. Delay stays below 0.18, which ConfettiBurst relies on. Spin is 180–720 degrees
     * over the whole run, in either direction.
     */
    companion object {
        /**
         * The 0.85 alpha set here is multiplied by the fade alpha when drawn.
         */
        private val palette = listOf(
            Color(0xFF4DB6AC),
            Color(0xFF81C784),
            Color(0xFFFFD54F),
            Color(0xFF64B5F6),
            Color(0xFFF06292),
            Color(0xFFBA68C8)
        )

        // Headings span a wide upward fan from -0.95π to -0.05π; gravity then pulls every
        // particle back down toward the bottom.
        fun random(rng: Random): ConfettiParticle = ConfettiParticle(
            angle = (-PI * 0.95 + rng.nextDouble() * PI * 0.9).toFloat(),
            speed = 0.25f + rng.nextFloat() * 0.5f,
            size = 0.012f + rng.nextFloat() * 0.016f,
            aspect = 0.45f + rng.nextFloat() * 1.1f,
            rotation = rng.nextFloat() * 360f,
            spin = (if (rng.nextBoolean()) 1f else -1f) * (180f + rng.nextFloat() * 540f),
            delay = rng.nextFloat() * 0.18f,
            // Subtle flutter so pieces tumble and float rather than driving in straight lines.
            swayFrequency = 4f + rng.nextFloat() * 6f,
            swayAmplitude = 0.008f + rng.nextFloat() * 0.016f,
            color = palette[rng.nextInt(palette.size)].copy(alpha = 0.85f)
        )
    }
}
