package fireflies.fireflies.com

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.view.View

/**
 * Loading spinner, view object.
 */
class RingSpinner

/**
 * Custom view to animate loading spinner
 */
(context: Context) : View(context) {

    /*
     * Radii, window center, last width, arc bounds, start draw point, sweep and cycle step
     */
    private var radius: Float = 0.toFloat()
    private var innerRadius: Float = 0.toFloat()
    private var centerX: Float = 0.toFloat()
    private var centerY: Float = 0.toFloat()
    private var lastWidth = 0
    private var bounds = RectF()
    private var sweepStart: Int = 0
    private var sweepAngle: Int = 0
    private var phase: Int = 0

    /*
     * Paint for drawing arc and inner circle
     */
    private val arcPaint = Paint()
    private val dotPaint = Paint()

    /*
     * Public defaults: arc color and bar width
     */
    var color = "#ffffff"
    var barWidth = 5f

    /**
     * Sets up and styles the circle and the background
     */
    fun setupPaints() {
        arcPaint.style = Paint.Style.FILL
        arcPaint.isAntiAlias = true
        // parseColor throws IllegalArgumentException on an unknown string. Set color before
        // calling this, since later changes need another call. Without this call both paints keep
        // Paint's default black.
        arcPaint.color = Color.parseColor(color)
        dotPaint.style = Paint.Style.FILL
        dotPaint.isAntiAlias = true
        dotPaint.color = Color.WHITE
    }

    /**
     * Updates the parameters for the arc when view is resized. Draws arc forwards, then
     * draws backwards before repeating.
     * @param canvas Canvas object on which to draw graphics
     * *
     * @see Paint
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Geometry is rebuilt only when the size changes.
        if (lastWidth != width || centerY != 0.5f * height) {
            lastWidth = width
            centerX = 0.5f * width
            centerY = 0.5f * height
            radius = Math.min(centerX, centerY)
            // The white inner circle covers all but a barWidth-thick band of the wedge.
            innerRadius = radius - barWidth
            bounds = RectF(centerX - radius, centerY - radius,
                    centerX + radius, centerY + radius)
        }
        // With no width nothing is drawn and invalidate() is skipped, so the loop stops until
        // another draw.
        if (lastWidth == 0) {
            return
        }
        when (phase) {
            0 -> {
                // Sweep grows 3° per frame, taking 120 frames to a full circle. Phase 1 then
                // shrinks it back to 0 over 120 frames while the start moves twice as fast.
                sweepStart = (sweepStart + 2) % 360
                sweepAngle += 3
                if (sweepAngle % 360.0f == 0f) {
                    ++phase
                }
            }
            1 -> {
                sweepStart = (sweepStart + 4) % 360
                sweepAngle -= 3
                if (sweepAngle % 360.0f == 0f) {
                    --phase
                }
            }
        }
        // useCenter true draws a filled wedge from the center.
        canvas.drawArc(bounds, sweepStart.toFloat(), sweepAngle.toFloat(), true, arcPaint)
        canvas.drawCircle(centerX, centerY, innerRadius, dotPaint)
        // Requests the next frame, keeping the animation running.
        invalidate()
    }
}
