package fireflies.fireflies.com

import android.os.SystemClock
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.assets.AssetManager
import com.badlogic.gdx.graphics.g2d.Animation
import com.badlogic.gdx.graphics.g2d.Batch
import com.badlogic.gdx.graphics.g2d.TextureAtlas
import java.util.Random

/**
 * A small squad of flying butterflies
 * @param assetLoader Asset manager from which the butterfly atlas is loaded
 * *
 * @param count Number of butterflies to initialize
 * *
 * @param sizeIndex Index into the size adjustment table
 */
class ButterflySwarm(assetLoader: AssetManager, private val count: Int, sizeIndex: Int) {

    private val screenHeight: Int
    private val screenWidth: Int
    private val diagonal: Float
    private val random: Random
    private val landscape: Boolean

    private val startTimes: LongArray

    private var size: Float = 0f
    private var frameHeight: Float = 0f
    private val animation: Animation<TextureAtlas.AtlasRegion>
    private val xPositions: FloatArray
    private val yPositions: FloatArray
    private val xSpeeds: FloatArray
    private val ySpeeds: FloatArray
    private var scales: FloatArray
    private var targetScales: FloatArray
    private val limitX: Float
    private val states: IntArray
    private val courseStates: IntArray
    private val timers: LongArray

    init {
        screenHeight = Gdx.graphics.getHeight()
        screenWidth = Gdx.graphics.getWidth()
        // Geometric mean of the sides, not the true diagonal: 1920 x 1080 gives 1440. Every size
        // and speed below scales from it.
        diagonal = Math.sqrt((screenWidth * screenHeight).toDouble()).toFloat()
        random = Random()
        landscape = screenWidth >= screenHeight
        startTimes = LongArray(count)

        for (i in 0..count - 1) {
            startTimes[i] = SystemClock.uptimeMillis()
        }

        // size adjustment for each size index
        val resizeAdjust = floatArrayOf(1f, 0.9f, 1f, 1f, 1f, 0.8f, 0.8f, 0.75f, 0.88f, 0.88f, 0.95f, 1f)
        // sizeIndex must be 0 to 11. With a base of 1440, size is 86.4 px, or 64.8 px for index 7.
        size = diagonal * 0.06f * resizeAdjust[sizeIndex]
        frameHeight = size * 0.9286f

        val assetName = "butterfly.atlas"
        assetLoader.load(assetName, TextureAtlas::class.java)
        assetLoader.finishLoading()
        val atlas = assetLoader.get(assetName, TextureAtlas::class.java)
        val frames = atlas.findRegions("wat")
        // 0.055 s per frame, looping, so any elapsed time maps to a frame.
        animation = Animation(0.055f, frames, Animation.PlayMode.LOOP)

        xPositions = FloatArray(count)
        // start off-screen
        for (i in 0..count - 1) {
            xPositions[i] = -size * 1.5f
        }
        yPositions = FloatArray(count)
        for (i in 0..count - 1) {
            // 10% to 45% of the height
            yPositions[i] = screenHeight * (0.1f + 0.35f * random.nextFloat())
        }
        xSpeeds = FloatArray(count)
        ySpeeds = FloatArray(count)
        scales = FloatArray(count)
        for (i in 0..count - 1) {
            // scale between 0.4 and 1.0
            scales[i] = (0.4f + 0.6f * random.nextFloat())
        }
        targetScales = FloatArray(count)
        for (i in 0..count - 1) {
            targetScales[i] = 1f // scale to full size
        }
        // x-limit is 1.5 butterfly sizes past the right edge
        limitX = screenWidth + size * 1.5f
        states = IntArray(count) // initial state is 0
        courseStates = IntArray(count)
        timers = LongArray(count)
    }

    /**
     * Draws the butterflies using the provided batch
     * @param batch The batch with which the animation frames are drawn
     */
    fun draw(batch: Batch) {
        val now = SystemClock.uptimeMillis()
        for (i in 0..count - 1) {
            when (states[i]) {
                0 -> {
                    // set time offset
                    if (landscape) {
                        // After each reset, butterfly i waits at least i * 3 s plus a random 0 to
                        // 4.5 s (3.5 s in portrait). This keeps the swarm spread out instead of
                        // launching together.
                        startTimes[i] = now + i * 3000 + random.nextInt(4500)
                    } else {
                        startTimes[i] = now + i * 3000 + random.nextInt(3500)
                    }
                    // States cycle 0 (schedule), 1 (wait), 2 (fly), then back to 0 after leaving
                    // the screen.
                    ++states[i]
                }
                1 -> {
                    // check for launch time
                    if (now > startTimes[i]) {
                        ++states[i]
                    }
                }
                2 -> {
                    // The course is updated before the move so a freshly chosen speed applies on
                    // this frame. Speeds are pixels per draw call, so flight pace follows the
                    // frame rate.
                    updateFlight(i, now)

                    // update position
                    xPositions[i] += xSpeeds[i]
                    yPositions[i] += ySpeeds[i]

                    if (xPositions[i] > limitX) {
                        // reset position : switch state
                        xPositions[i] = -size * 1.5f
                        // between 10% and 45% of the screen height
                        yPositions[i] = screenHeight * (0.1f + 0.35f * random.nextFloat())
                        states[i] = 0
                    } else {
                        // calculate animation from difference
                        val diff = (now - startTimes[i]) * 0.001f
                        val region = animation.getKeyFrame(diff)
                        // Both dimensions use the same scale, keeping the 1 : 0.9286 ratio of size
                        // to frameHeight.
                        batch.draw(region, xPositions[i], yPositions[i], scales[i] * size, scales[i] * frameHeight)
                    }
                }
            }
        }
    }

    /**
     * Recalculates speed and target scale of a butterfly with a 2-state automaton:
     * state 0 picks a new course, state 1 follows it until its timer runs out
     * @param i Index of butterfly
     * *
     * @param now Animation time. This function uses uptimeMillis()
     */
    private fun updateFlight(i: Int, now: Long) {
        when (courseStates[i]) {
            0 -> {
                // sometimes butterflies fly upwards, sometimes they glide down
                ySpeeds[i] = diagonal * 0.001f * (1 - 2 * random.nextFloat())
                // xSpeed is always positive, so every butterfly eventually passes limitX and
                // resets.
                xSpeeds[i] = (diagonal * (0.0004f + 0.0006f * random.nextFloat()))
                targetScales[i] = (0.4f + 0.6f * random.nextFloat())
                // keep this course for 0.5 to 1.5 seconds
                timers[i] = now + 500 + random.nextInt(1000)
                ++courseStates[i]
            }
            1 -> {
                // modify the size to look like depth
                scales[i] -= (scales[i] - targetScales[i]) * 0.003f
                if (now > timers[i]) {
                    // Back to state 0 so the next call picks a new course.
                    --courseStates[i]
                }
            }
        }
    }
}
