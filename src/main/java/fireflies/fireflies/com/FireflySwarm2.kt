package fireflies.fireflies.com

import android.os.SystemClock
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.assets.AssetManager
import com.badlogic.gdx.assets.loaders.TextureLoader
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.Batch
import com.badlogic.gdx.graphics.g2d.Sprite
import java.util.Random

/**
 * The main swarm: [count] fireflies drifting over the whole screen, each fading in, glowing for a
 * while and fading out, then starting again somewhere else.
 */
class FireflySwarm2(assets: AssetManager, private val count: Int) {

    private val screenWidth = Gdx.graphics.width
    private val screenHeight = Gdx.graphics.height

    /** Geometric mean of the sides, as in FireflySwarm; sizes and speeds scale from it. */
    private val diagonal = Math.sqrt((screenWidth * screenHeight).toDouble()).toFloat()
    private val size = diagonal * 0.02f

    private val sprite: Sprite
    private val r = Random()

    private val states = IntArray(count)             // 0 spawn, 1 fade in, 2 glow, 3 fade out
    private val alphas = FloatArray(count)
    private val fadeSteps = FloatArray(count)
    private val glowUntil = LongArray(count)
    private val xs = FloatArray(count)
    private val ys = FloatArray(count)
    private val xSpeeds = FloatArray(count)
    private val ySpeeds = FloatArray(count)

    init {
        val p = TextureLoader.TextureParameter()
        p.minFilter = Texture.TextureFilter.Linear
        p.magFilter = Texture.TextureFilter.Linear
        assets.load("ff.png", Texture::class.java, p)
        assets.finishLoading()
        sprite = Sprite(assets.get("ff.png", Texture::class.java))
        sprite.setBounds(0f, 0f, size, size)
        sprite.setOriginCenter()
    }

    fun draw(batch: Batch) {
        val now = SystemClock.uptimeMillis()
        for (i in 0 until count) {
            when (states[i]) {
                0 -> {
                    xs[i] = r.nextFloat() * screenWidth
                    ys[i] = r.nextFloat() * screenHeight
                    // Up to 0.0005 of the diagonal per frame in each direction
                    xSpeeds[i] = diagonal * 0.0005f * (1 - 2 * r.nextFloat())
                    ySpeeds[i] = diagonal * 0.0005f * (1 - 2 * r.nextFloat())
                    // 67 to 200 frames to fade in, as many to fade out
                    fadeSteps[i] = r.nextFloat() * 0.010f + 0.005f
                    alphas[i] = 0f
                    states[i]++
                }
                1 -> {
                    alphas[i] += fadeSteps[i]
                    if (alphas[i] >= 1f) {
                        alphas[i] = 1f
                        glowUntil[i] = now + 500 + r.nextInt(3000)
                        states[i]++
                    }
                }
                2 -> if (now > glowUntil[i]) states[i]++
                3 -> {
                    alphas[i] -= fadeSteps[i]
                    if (alphas[i] <= 0f) {
                        alphas[i] = 0f
                        states[i] = 0
                    }
                }
            }
            xs[i] += xSpeeds[i]
            ys[i] += ySpeeds[i]
            sprite.setAlpha(alphas[i])
            sprite.setPosition(xs[i] - size * 0.5f, ys[i] - size * 0.5f)
            sprite.draw(batch)
        }
    }
}
