/*
 * Draws a horizontal slider: a thin track, a progress bar filled up to the knob, and the knob as
 * two concentric circles. The start position comes from a float or int listener, normalized
 * against rangeBounds. The setters read rangeBounds at assignment, so copyRange must run before a
 * listener is set. Dragging moves the knob within the track. On release the position is mapped
 * back into the range, written to one listener, and AppPrefs.dirty is set.
 */
package fireflies.fireflies.com

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.view.MotionEvent
import android.view.View

class SliderView(context: Context) : View(context) {

    private var radius = 0f
    private var innerRadius = 0f
    private var knobX = 0f
    private var centerY = 0f
    private var lastWidth = 0
    /**
     * Start position from 0 to 1; it is applied only when onDraw rebuilds the geometry.
     */
    private var ratio = 0f
    private var normalizedValue = 0f

    private val trackPaint = Paint()
    private val progressPaint = Paint()
    private val knobPaint = Paint()
    private val centerPaint = Paint()
    private var trackRect = RectF()
    private var progressRect = RectF()

    /**
     * Holds min then max; both stay zero until copyRange fills them.
     */
    private val rangeBounds = floatArrayOf(0f, 0f)

    var floatListener: AppPrefs.FloatValueListener? = null
        set (value) {
            field = value
            if (value != null) {
                // Example: with range 40..130, a value of 85 gives a ratio of 0.5.
                ratio = normalize(value.getValue(), rangeBounds[0], rangeBounds[1])
            }
        }
    /**
     * Copies into the existing two-slot array and returns it; a source longer than two throws.
     */
    fun copyRange(minMax: FloatArray): FloatArray = minMax.copyInto(rangeBounds)

    var intListener: AppPrefs.IntValueListener? = null
        set (value) {
            field = value
            if (value != null) {
                ratio = normalize(value.getValue().toFloat(), rangeBounds[0], rangeBounds[1])
            }
        }

    init {
        trackPaint.style = Paint.Style.FILL
        trackPaint.isAntiAlias = true
        trackPaint.color = Color.parseColor("#aa84889a")
        progressPaint.style = Paint.Style.FILL
        progressPaint.isAntiAlias = true
        progressPaint.color = Color.parseColor("#77117b96")
        knobPaint.style = Paint.Style.FILL
        knobPaint.isAntiAlias = true
        knobPaint.color = Color.parseColor("#bb117b96")
        centerPaint.style = Paint.Style.FILL
        centerPaint.isAntiAlias = true
        centerPaint.color = Color.parseColor("#33117b96")
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // Geometry is rebuilt only when the width changes, so ratio places the knob on the first
        // draw and after a resize.
        if (lastWidth != width) {
            lastWidth = width
            centerY = 0.5f * height
            // The track runs from centerY to width-centerY, so the knob, whose radius is half the
            // height, fits at both ends. Example: width 600, height 100 give centerY 50, a track
            // of 50..550, and ratio 0.5 puts knobX at 300.
            knobX = centerY + (width - 2f * centerY) * ratio
            radius = centerY
            innerRadius = radius * 0.38f
            // The track is a band 10% of the height tall, centred vertically.
            trackRect = RectF(centerY, centerY - 0.05f * height, width - centerY, centerY + 0.05f * height)
            progressRect = RectF(centerY, centerY - 0.05f * height, knobX, centerY + 0.05f * height)
        }

        // Nothing is drawn until a nonzero width has been seen.
        if (lastWidth != 0) {
            canvas.drawRect(trackRect, trackPaint)
            canvas.drawRect(progressRect, progressPaint)
            canvas.drawCircle(knobX, centerY, innerRadius, knobPaint)
            canvas.drawCircle(knobX, centerY, radius, centerPaint)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {

        if (event != null) {
            when (event.action and MotionEvent.ACTION_MASK) {
                MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                    val x = event.x
                    // Clamps the knob to the track's ends when the touch falls outside them.
                    if (x >= centerY && x <= width - centerY) {
                        knobX = x
                        progressRect.right = knobX
                    } else if (x < centerY) {
                        knobX = centerY
                        progressRect.right = knobX
                    } else if (x > width - centerY) {
                        knobX = width - centerY
                        progressRect.right = knobX
                    }
                }
                MotionEvent.ACTION_UP -> {
                    // Example: width 600, height 100 and knobX 300 give (300-50)/500 = 0.5, which
                    // maps over 40..130 to 85.
                    normalizedValue = (knobX - centerY) / (width - 2f * centerY)
                    // If both listeners are set, only floatListener receives the value.
                    if (floatListener != null) {
                        floatListener?.setValue(denormalize(normalizedValue, rangeBounds[0], rangeBounds[1]))
                    } else if (intListener != null) {
                        intListener?.setValue(denormalize(normalizedValue, rangeBounds[0], rangeBounds[1]).toInt())
                    }
                    AppPrefs.dirty = true
                    invalidate()
                    return true
                }
            }
        }

        // Any other action only redraws, and the event is still consumed.
        invalidate()
        return true
    }

    private fun normalize(value: Float, min: Float, max: Float): Float {
        return (value - min) / (max - min)
    }

    private fun denormalize(normalized: Float, min: Float, max: Float): Float {
        return min + normalized * (max - min)
    }

}
