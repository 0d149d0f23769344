package com.miratra.mdm.features.watermark

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.view.View
import androidx.core.content.ContextCompat
import com.miratra.mdm.R

/**
 * Non-interactive watermark overlay: not clickable, not focusable and hidden from
 * accessibility services.
 *
 * Rendering is pure canvas drawing — no bitmaps, no randomness — so the visuals are
 * identical on every redraw.
 */
@SuppressLint("ViewConstructor")
class WatermarkView(
    context: Context,
    private var config: WatermarkConfig,
) : View(context) {

    private val density = resources.displayMetrics.density

    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.BLACK
        typeface = Typeface.DEFAULT_BOLD
    }

    private val outlinePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        typeface = Typeface.DEFAULT_BOLD
        style = Paint.Style.STROKE
    }

    // Badge: a translucent round-rect plate behind crisp white text.
    private val badgePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.BLACK }
    /**
     * Reused on every draw rather than allocated inside onDraw.
     */
    private val badgeRect = RectF()

    // Stamp: concentric rings on a white disc with the label running along the top
    // arc, the app name along the bottom arc, and the app emblem at the hub.
    private val ringPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }
    private val discPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }
    private val stampTextPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        typeface = Typeface.DEFAULT_BOLD
        textAlign = Paint.Align.LEFT // the start offset along the arc below assumes left alignment
    }
    private val arcPath = Path()
    private val arcRect = RectF()

    /**
     * If the drawable can't be loaded, emblem is null and the hub is left empty. mutate() keeps
     * the alpha set below from spreading to other users of the same drawable.
     */
    private val emblem: Drawable? =
        runCatching { ContextCompat.getDrawable(context, R.drawable.ic_launcher_foreground)?.mutate() }.getOrNull()
    private val brandName = context.getString(R.string.app_name)

    init {
        // Not clickable, not focusable and hidden from accessibility.
        isClickable = false
        isFocusable = false
        importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_NO
    }

    /** Swap in a new config and redraw. */
    fun update(newConfig: WatermarkConfig) {
        config = newConfig
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val text = config.text
        // Blank text draws nothing in every style, including the stamp's rings and app name.
        if (text.isBlank()) return

        when (config.style) {
            WatermarkStyle.BADGE -> drawBadge(canvas, text)
            WatermarkStyle.TILED -> drawTiled(canvas, text)
            WatermarkStyle.STAMP -> drawStamp(canvas, text)
        }
    }

    // region BADGE ------------------------------------------------------------

    private fun drawBadge(canvas: Canvas, text: String) {
        // The fraction is truncated. For example, 0.3 gives 76.
        val a = (config.strength.alpha * 0xFF).toInt()
        val padH = BADGE_PADDING_H_DP * density
        val padV = BADGE_PADDING_V_DP * density

        textPaint.textSize = BADGE_TEXT_SP * density
        // textPaint is shared with the tiled style, so its colour is reset on every draw. Setting
        // the colour also overwrites the alpha, so the colour must come before the alpha line
        // below.
        textPaint.color = Color.WHITE
        // For example, a = 100 gives a text alpha of 200, and a = 200 is capped at 255.
        textPaint.alpha = (a * 2).coerceAtMost(0xFF) // text reads a touch stronger than the plate
        badgePaint.alpha = a

        val textWidth = textPaint.measureText(text)
        val metrics = textPaint.fontMetrics
        val textHeight = metrics.descent - metrics.ascent

        val centerX = width / 2f
        val bottom = height - BADGE_BOTTOM_DP * density
        badgeRect.set(
            centerX - textWidth / 2f - padH,
            bottom - textHeight - 2 * padV,
            centerX + textWidth / 2f + padH,
            bottom,
        )
        // Half the plate height as the corner radius turns the ends into full semicircles.
        val radius = badgeRect.height() / 2f
        canvas.drawRoundRect(badgeRect, radius, radius, badgePaint)

        // Puts the descent padV above the plate bottom. Since the plate is textHeight + 2·padV
        // tall, this centres the text vertically.
        val baseline = badgeRect.bottom - padV - metrics.descent
        canvas.drawText(text, centerX - textWidth / 2f, baseline, textPaint)
    }

    // endregion

    // region TILED ------------------------------------------------------------

    private fun drawTiled(canvas: Canvas, text: String) {
        val a = (config.strength.alpha * 0xFF).toInt()
        val tileText = TILE_TEXT_SP * density

        textPaint.textSize = tileText
        // The colour is set before the alpha for the same reason as in the badge: setting the
        // colour resets the alpha.
        textPaint.color = Color.BLACK
        textPaint.alpha = a
        outlinePaint.textSize = tileText
        outlinePaint.strokeWidth = OUTLINE_DP * density
        outlinePaint.alpha = a

        // Each step is the text width plus a gap, so tiles in a row never overlap.
        val colStep = textPaint.measureText(text) + TILE_GAP_DP * density
        val rowStep = TILE_ROW_DP * density
        // For example, 1080×1920 gives about 2203, the side of the square covered below.
        val diagonal = Math.hypot(width.toDouble(), height.toDouble()).toFloat()

        // Paired with restore() so the rotation doesn't leak into later drawing on the canvas.
        canvas.save()
        // Rotate about the centre and cover a square that still spills off every edge
        // once rotated, so no corner ever shows an empty patch.
        canvas.rotate(TILE_ANGLE, width / 2f, height / 2f)
        var y = (height - diagonal) / 2f
        var row = 0
        while (y < (height + diagonal) / 2f) {
            // Stagger alternate rows to break the strict grid.
            val stagger = if (row % 2 == 0) 0f else colStep / 2f
            var x = (width - diagonal) / 2f - stagger
            while (x < (width + diagonal) / 2f) {
                // The outline is drawn first so the filled text lands on top, leaving only the
                // part of the stroke outside the glyphs as a white halo.
                canvas.drawText(text, x, y, outlinePaint)
                canvas.drawText(text, x, y, textPaint)
                x += colStep
            }
            y += rowStep
            row++
        }
        canvas.restore()
    }

    // endregion

    // region STAMP ------------------------------------------------------------

    private fun drawStamp(canvas: Canvas, text: String) {
        val diameter = minOf(width, height) * config.size.screenFraction
        val radius = diameter / 2f
        // A zero-sized view or a zero screen fraction draws nothing, rather than drawing
        // negative-sized rings.
        if (radius <= 0f) return

        val center = stampCenter(radius)
        val cx = center.first
        val cy = center.second

        // For example, a strength alpha of 0.4 becomes 0.72, while 0.6 would give 1.08 and is
        // capped at 1.
        val a = (config.strength.alpha * STAMP_ALPHA_BOOST).coerceAtMost(1f)
        val alpha = (a * 0xFF).toInt()

        // Translucent white disc behind the stamp.
        discPaint.alpha = (alpha * STAMP_DISC_SHARE).toInt()
        canvas.drawCircle(cx, cy, radius, discPaint)

        // Concentric rings and the text band between them.
        ringPaint.color = STAMP_COLOR
        // Set after the colour, because assigning the colour also replaces the alpha.
        ringPaint.alpha = alpha

        ringPaint.strokeWidth = OUTER_RING_WIDTH * radius
        // Inset by half the stroke so the ring's outer edge sits exactly on the disc's edge.
        val outerRadius = radius - ringPaint.strokeWidth / 2f
        canvas.drawCircle(cx, cy, outerRadius, ringPaint)
        ringPaint.strokeWidth = INNER_RING_WIDTH * radius
        val innerRadius = radius * INNER_RING_RADIUS
        canvas.drawCircle(cx, cy, innerRadius, ringPaint)
        // This is midway between the inner edge of the outer ring and the inner ring's centre
        // line. For radius 100: the outer stroke is 6, outerRadius is 97, its inner edge is 94,
        // innerRadius is 60, so textRadius is 77.
        val textRadius = (outerRadius - OUTER_RING_WIDTH * radius / 2f + innerRadius) / 2f

        stampTextPaint.color = STAMP_COLOR
        // Must follow the colour assignment, which would otherwise reset the alpha.
        stampTextPaint.alpha = alpha
        val textSize = radius * STAMP_TEXT_SIZE
        drawOnArc(canvas, text, cx, cy, textRadius, textSize, top = true)
        drawOnArc(canvas, brandName, cx, cy, textRadius, textSize, top = false)

        // The app emblem at the hub.
        emblem?.let {
            // Truncated to whole pixels so the integer bounds stay symmetric about the hub.
            val half = (innerRadius * EMBLEM_SCALE).toInt().toFloat()
            it.setBounds((cx - half).toInt(), (cy - half).toInt(), (cx + half).toInt(), (cy + half).toInt())
            it.alpha = alpha
            it.draw(canvas)
        }
    }

    /**
     * Centre of the stamp for the configured position, inset from the screen edges by
     * the side, top and bottom margins plus the stamp's radius.
     */
    private fun stampCenter(radius: Float): Pair<Float, Float> {
        val side = STAMP_SIDE_MARGIN_DP * density + radius
        val top = STAMP_TOP_MARGIN_DP * density + radius
        val bottom = height - STAMP_BOTTOM_MARGIN_DP * density - radius
        return when (config.position) {
            WatermarkPosition.TOP_LEFT -> side to top
            WatermarkPosition.TOP_RIGHT -> (width - side) to top
            WatermarkPosition.BOTTOM_LEFT -> side to bottom
            WatermarkPosition.BOTTOM_RIGHT -> (width - side) to bottom
            // The centre position ignores the margins.
            WatermarkPosition.CENTER -> (width / 2f) to (height / 2f)
        }
    }

    /**
     * Draw [text] along the top or bottom arc of a circle of [radius] about (cx, cy).
     *
     * Text is a horizontal run drawn onto a path, so it is made to fit first (shrunk,
     * never wrapped) and centred along the arc; the bottom arc is traversed the other
     * way round so the reading direction stays left-to-right. The baseline is offset
     * by the font metrics so the text is vertically centred on the arc.
     */
    private fun drawOnArc(
        canvas: Canvas,
        text: String,
        cx: Float,
        cy: Float,
        radius: Float,
        textSize: Float,
        top: Boolean,
    ) {
        stampTextPaint.textSize = textSize
        val arcLength = (radius * Math.PI).toFloat()
        val usable = STAMP_ARC_USE * arcLength
        val measured = stampTextPaint.measureText(text)
        // The size is scaled by the overshoot ratio, so the text is shrunk and never wrapped. For
        // textRadius 77, arcLength is about 241.9 and usable is about 205.6.
        if (measured > usable) stampTextPaint.textSize = textSize * usable / measured
        val fitted = stampTextPaint.measureText(text)
        arcRect.set(cx - radius, cy - radius, cx + radius, cy + radius)
        arcPath.reset()
        // Top arc: sweep from 9 o'clock over through 12 to 3 o'clock. A positive sweep
        // is clockwise in screen coordinates (y points down), which walks that
        // left-to-right; the negative sweep for the bottom arc walks
        // 9 o'clock -> 6 o'clock -> 3 o'clock, left-to-right again.
        arcPath.addArc(arcRect, 180f, if (top) HALF_TURN else -HALF_TURN)
        val metrics = stampTextPaint.fontMetrics
        val onBaseline = -(metrics.ascent + metrics.descent) / 2f
        // Centres the fitted run along the half-circle, whichever way the path is walked.
        val start = (arcLength - fitted) / 2f
        canvas.drawTextOnPath(text, arcPath, start, onBaseline, stampTextPaint)
    }

    // endregion

    companion object {
        private const val BADGE_PADDING_H_DP = 14f
        private const val BADGE_PADDING_V_DP = 6f
        private const val BADGE_BOTTOM_DP = 72f
        private const val BADGE_TEXT_SP = 13f

        private const val TILE_ANGLE = -30f
        private const val TILE_TEXT_SP = 18f
        private const val TILE_GAP_DP = 56f
        private const val TILE_ROW_DP = 120f
        private const val OUTLINE_DP = 2f

        private const val STAMP_SIDE_MARGIN_DP = 16f
        private const val STAMP_TOP_MARGIN_DP = 48f
        private const val STAMP_BOTTOM_MARGIN_DP = 72f
        private const val INNER_RING_RADIUS = 0.6f
        private const val OUTER_RING_WIDTH = 0.06f
        private const val INNER_RING_WIDTH = 0.03f
        private const val STAMP_TEXT_SIZE = 0.17f
        private const val STAMP_ALPHA_BOOST = 1.8f
        private const val STAMP_DISC_SHARE = 0.55f
        private const val STAMP_ARC_USE = 0.85f
        // 0xAARRGGBB
        private const val STAMP_COLOR = 0xFF0E8F74.toInt()
        // A half turn — used to walk the two arcs of a circle, which differ only in
        // their sweep angle.
        private const val HALF_TURN = 180f
        // The emblem is drawn a bit larger than the inner ring.
        private const val EMBLEM_SCALE = 1.35f
    }
}
