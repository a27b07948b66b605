/*
 * Animates a swarm of fireflies that rise from one screen point with a sideways sway while fading
 * in, holding and fading out, then respawn there. Each firefly is an index into the parallel
 * arrays below. Every render call walks all indices once and moves each through a phase machine
 * (spawn, delay, move); while moving, advance drives its fade machine. One shared Sprite is
 * repositioned, given the firefly's alpha and drawn for each moving firefly, so draws go onto the
 * caller's batch in index order. The mode, fixed at construction, picks the origin, sprite size,
 * texture and sway curve.
 */
package fireflies.fireflies.com

import android.os.SystemClock
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.assets.AssetManager
import com.badlogic.gdx.assets.loaders.TextureLoader
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.Batch
import com.badlogic.gdx.graphics.g2d.Sprite
import java.util.Random
import kotlin.math.cos
import kotlin.math.sin

/**
 * count sets the length of every per-firefly array, and a count of 0 draws nothing. Construction
 * reads Gdx.graphics and blocks until the texture has loaded.
 */
class FireflySwarm(assets: AssetManager, private val count: Int, mode: Int) {

    private val originX: Float
    private val originY: Float
    private var vertical = true

    /**
     * This is the square root of width times height, not the true diagonal: 1920x1080 gives 1440.
     * Sprite size, rise step and sway width all scale with it.
     */
    private val diagonal = Math.sqrt(
        (Gdx.graphics.height * Gdx.graphics.width).toDouble()
    ).toFloat()

    private val sprite: Sprite
    private val r = Random()

    private val screenWidth = Gdx.graphics.width
    private val screenHeight = Gdx.graphics.height

    /**
     * Chooses the landscape table in positionsFor; a square screen counts as wide.
     */
    private val wide = screenWidth >= screenHeight

    private val phases = IntArray(count)             // 0 spawn, 1 delay, 2 move
    private val states = IntArray(count)             // 0 start, 1 fade in, 2 hold, 3 fade out, 4 done
    /**
     * Fade level from 0 to 1, used directly as the sprite alpha.
     */
    private val progress = FloatArray(count)
    /**
     * Per-frame fade-in step; the fade-out uses half of it.
     */
    private val speeds = FloatArray(count)
    /**
     * Counts frames spent in the delay phase, so the real wait depends on frame rate.
     */
    private val holdTimers = IntArray(count)
    private val delays = IntArray(count)
    private val riseSteps = FloatArray(count)
    private val amplitudes = FloatArray(count)
    /**
     * Uptime in milliseconds at which the hold ends; the hold is timed by the clock, not by
     * frames.
     */
    private val nextTimes = LongArray(count)
    /**
     * A value of +1 or -1 that mirrors the sway to either side.
     */
    private val directions = IntArray(count)
    private val xs = FloatArray(count)
    private val ys = FloatArray(count)

    init {
        // positionsFor reads wide and the screen size, which are already set here only because
        // init comes after those property declarations; Kotlin runs initializers in order.
        originX = positionsFor(mode)[0]
        originY = positionsFor(mode)[1]
        // assets.get throws if the texture is not loaded, and loadTexture blocks until it is, so
        // this order must hold.
        loadTexture(assets, textureName(mode))
        sprite = Sprite(assets.get(textureName(mode), Texture::class.java))
        // setPosition places the lower-left corner, so a firefly's origin point is its sprite's
        // corner, not its centre. setOriginCenter comes after setBounds so the centre matches the
        // final size.
        sprite.setBounds(0f, 0f, sizeFor(mode), sizeFor(mode))
        sprite.setOriginCenter()
        setMode(mode)
    }

    private fun setMode(mode: Int) {
        // With sin the sideways offset is 0 at spawn, so the firefly leaves from its origin;
        // the cos path starts a full amplitude to one side.
        vertical = (mode == 1) || (mode == 5)
    }

    private fun sizeFor(mode: Int): Float {
        return when (mode) {
            // At a diagonal of 1440 this gives about 34.6 px, against 37.4 px for other modes.
            5 -> diagonal * 0.024f   // Blue
            else -> diagonal * 0.026f
        }
    }

    private fun textureName(mode: Int): String {
        return when (mode) {
            5 -> "bluespark.png"
            else -> "ff.png"
        }
    }

    private fun updateFireflies(batch: Batch) {
        // Read once per frame, so every firefly in this pass compares against the same time.
        val currentTime = SystemClock.uptimeMillis()

        for (i in 0 until count) {
            when (phases[i]) {
                0 -> { // spawn
                    xs[i] = originX
                    ys[i] = originY
                    holdTimers[i] = 0
                    // This staggers the start by index: firefly 3 waits 144 to 343 frames. In
                    // phases 0 and 1 a firefly is not drawn.
                    delays[i] = i * 48 + r.nextInt(200)
                    // At a diagonal of 1440 this is 0.72 px of rise per frame.
                    riseSteps[i] = diagonal * 0.0005f
                    progress[i] = 0f
                    // The sway is 0.05 to 0.13 of the diagonal, which is 72 to 187 px at 1440.
                    amplitudes[i] = r.nextFloat() * 0.08f + 0.05f
                    directions[i] = if (r.nextBoolean()) 1 else -1
                    phases[i]++
                }
                1 -> {
                    // The firefly starts moving on the frame when the counter first exceeds the
                    // delay, which takes delay + 1 frames.
                    holdTimers[i]++
                    if (holdTimers[i] > delays[i]) {
                        phases[i]++
                    }
                }
                2 -> { // move + fade
                    // The sideways angle is derived from height gained, so one sway cycle spans
                    // about 314 px of rise (2π / 0.02). That is about 436 frames at 0.72 px per
                    // frame.
                    ys[i] += riseSteps[i]

                    if (vertical) {
                        xs[i] = originX + directions[i] * diagonal * amplitudes[i] * sin((ys[i] - originY) * 0.02f)
                    } else {
                        xs[i] = originX + directions[i] * diagonal * amplitudes[i] * cos((ys[i] - originY) * 0.02f)
                    }

                    // The firefly's first moving frame only picks its speed, so it is drawn at
                    // alpha 0. The fade, not the screen edge, ends a flight.
                    advance(i, currentTime)
                    sprite.setAlpha(progress[i])
                    sprite.setPosition(xs[i], ys[i])
                    sprite.draw(batch)

                    // Returning to phase 0 makes the next frame respawn the firefly at the origin
                    // with new random delay, sway and direction.
                    if (states[i] == 4) {
                        phases[i] = 0
                        states[i] = 0
                    }
                }
            }
        }
    }

    /**
     * Returns [x, y] as fractions of the screen size. Modes outside 0..10 fall to the else row.
     */
    private fun positionsFor(mode: Int): FloatArray {
        return if (wide) {
            when (mode) {
                0 -> floatArrayOf(0.5403f * screenWidth, 0.4310f * screenHeight)
                1 -> floatArrayOf(0.5394f * screenWidth, 0.6167f * screenHeight)
                2 -> floatArrayOf(0.2952f * screenWidth, 0.1930f * screenHeight)
                3 -> floatArrayOf(0.6655f * screenWidth, 0.6148f * screenHeight)
                4 -> floatArrayOf(0.5157f * screenWidth, 0.2632f * screenHeight)
                5 -> floatArrayOf(0.3312f * screenWidth, 0.1398f * screenHeight)
                6 -> floatArrayOf(0.4606f * screenWidth, 0.2147f * screenHeight)
                7 -> floatArrayOf(0.4900f * screenWidth, 0.6111f * screenHeight)
                8 -> floatArrayOf(0.4655f * screenWidth, 0.3564f * screenHeight)
                9 -> floatArrayOf(0.6671f * screenWidth, 0.1168f * screenHeight)
                10 -> floatArrayOf(0.5957f * screenWidth, 0.4619f * screenHeight)
                else -> floatArrayOf(0.3423f * screenWidth, 0.2420f * screenHeight)
            }
        } else {
            when (mode) {
                0 -> floatArrayOf(0.7065f * screenWidth, 0.3984f * screenHeight)
                1 -> floatArrayOf(0.4372f * screenWidth, 0.5659f * screenHeight)
                2 -> floatArrayOf(0.4350f * screenWidth, 0.3406f * screenHeight)
                3 -> floatArrayOf(0.6454f * screenWidth, 0.4623f * screenHeight)
                4 -> floatArrayOf(0.5154f * screenWidth, 0.3899f * screenHeight)
                5 -> floatArrayOf(0.3956f * screenWidth, 0.3319f * screenHeight)
                6 -> floatArrayOf(0.4331f * screenWidth, 0.3669f * screenHeight)
                7 -> floatArrayOf(0.5751f * screenWidth, 0.5629f * screenHeight)
                8 -> floatArrayOf(0.5000f * screenWidth, 0.4213f * screenHeight)
                9 -> floatArrayOf(0.7075f * screenWidth, 0.3197f * screenHeight)
                10 -> floatArrayOf(0.5778f * screenWidth, 0.5014f * screenHeight)
                else -> floatArrayOf(0.5000f * screenWidth, 0.3275f * screenHeight)
            }
        }
    }

    /**
     * Linear filters smooth the scaled sprite. finishLoading blocks the calling thread until
     * everything queued on this manager has loaded.
     */
    private fun loadTexture(assets: AssetManager, path: String) {
        val p = TextureLoader.TextureParameter()
        p.minFilter = Texture.TextureFilter.Linear
        p.magFilter = Texture.TextureFilter.Linear
        assets.load(path, Texture::class.java, p)
        assets.finishLoading()
    }

    /**
     * Must be called between batch.begin and batch.end, since it draws straight onto the batch.
     */
    fun render(batch: Batch) {
        updateFireflies(batch)
    }

    private fun advance(i: Int, currentTime: Long) {
        when (states[i]) {
            // The speed is 0.005 to 0.015 per frame, so the fade-in takes about 67 to 200 frames
            // and the fade-out 134 to 400 frames.
            0 -> { speeds[i] = r.nextFloat() * 0.010f + 0.005f; states[i]++ }
            1 -> {
                progress[i] += speeds[i]
                if (progress[i] >= 1f) {
                    progress[i] = 1f
                    // Holds at full brightness for 500 to 3499 ms.
                    nextTimes[i] = currentTime + 500 + r.nextInt(3000)
                    states[i]++
                }
            }
            2 -> if (currentTime > nextTimes[i]) states[i]++
            3 -> {
                // State 4 has no branch here; updateFireflies sees it and resets the firefly.
                progress[i] -= speeds[i] * 0.5f
                if (progress[i] <= 0f) {
                    progress[i] = 0f
                    states[i]++
                }
            }
        }
    }
}
