/*
 * Shows one light image placed on screen that pulses its alpha up and down for as long as it is
 * drawn, with loading done off the render thread. The constructor fills two tables of
 * centre-and-size rectangles and then starts a thread that gets the bitmap for "lights/<index>"
 * through BitmapLoader. That thread posts a runnable to the libGDX render thread, which makes the
 * texture and sprite, places the sprite using the table for the current orientation, and sets
 * ready. draw does nothing until then, and afterwards steps the pulse each call. dispose sets a
 * flag that stops a late runnable from making the texture, and frees the texture if the sprite
 * exists.
 */
package fireflies.fireflies.com

import android.content.Context
import android.graphics.Bitmap
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.g2d.Batch
import com.badlogic.gdx.graphics.g2d.Sprite
import java.util.Random

/**
 * index must be in 0..11 to find a row in the rectangle tables. It also names the bitmap to load.
 */
class LightLayer(context: Context, index: Int) {
    /**
     * 0 picks a new step, 1 raises alpha, 2 lowers it.
     */
    private var state = 0
    private var step = 0f
    private lateinit var sprite: Sprite
    /**
     * Starting at 1 means the first rise clamps at once: state 0 picks a step, then state 1
     * overshoots to 1 + step, clamps and turns to falling. The first pulse therefore starts fully
     * bright.
     */
    private var alpha = 1f
    /**
     * Set true only by the posted runnable, after the sprite is assigned.
     */
    private var ready = false
    private var disposed = false
    private val random = Random()
    private val screenWidth = Gdx.graphics.width
    private val screenHeight = Gdx.graphics.height
    private val wide = screenWidth >= screenHeight
    /**
     * Each row is centre x, centre y, width and height in pixels. The rows are computed once from
     * the screen size at construction, as is wide, so later rotation changes neither.
     */
    private val landscapeRects = Array(12) { FloatArray(0) }
    private val portraitRects = Array(12) { FloatArray(0) }

    init {
        initRects()
        ready = false

        // The loader thread only uses context and index. The layer's fields are written in the
        // runnable it posts to the render thread.
        Thread(LightLoader(this, context, index)).start()
    }

    private fun advanceFade() {
        when (state) {
            0 -> {
                // The step is 0.011 to 0.016 per frame, so each rise or fall takes about 63 to 91
                // frames. Every new cycle picks a new step.
                step = random.nextFloat() * 0.005f + 0.011f
                state++
            }

            1 -> {
                alpha += step
                if (alpha > 1f) {
                    alpha = 1f
                    state++
                }
            }

            2 -> {
                alpha -= step
                if (alpha < 0f) {
                    alpha = 0f
                    // The next frame, in state 0, leaves alpha at 0 while picking a step, so the
                    // light stays dark for one extra frame.
                    state = 0
                }
            }
        }
        // This needs the lateinit sprite, and is safe only because draw calls it after ready.
        sprite.setAlpha(alpha)
    }

    private fun initRects() {
        // For row 0 on 1920x1080 the centre is (747.3, 242.5) and the size is 1494.3x484.9, so the
        // lower-left corner lands at about (0, 0). Rows with a height factor above 1 are taller
        // than the screen.
        landscapeRects[0] = floatArrayOf(
            screenWidth * 0.3892f,
            screenHeight * 0.2245f,
            screenWidth * 0.7783f,
            screenHeight * 0.4490f
        )
        landscapeRects[1] = floatArrayOf(
            screenWidth * 0.5859f,
            screenHeight * 0.4306f,
            screenWidth * 0.5531f,
            screenHeight * 1.1367f
        )
        landscapeRects[2] = floatArrayOf(
            screenWidth * 0.4500f,
            screenHeight * 0.4200f,
            screenWidth * 0.8999f,
            screenHeight * 0.8400f
        )
        landscapeRects[3] = floatArrayOf(
            screenWidth * 0.5702f,
            screenHeight * 0.6920f,
            screenWidth * 0.6699f,
            screenHeight * 1.1966f
        )
        landscapeRects[4] = floatArrayOf(
            screenWidth * 0.4429f,
            screenHeight * 0.4523f,
            screenWidth * 0.6670f,
            screenHeight * 0.8593f
        )
        landscapeRects[5] = floatArrayOf(
            screenWidth * 0.3369f,
            screenHeight * 0.3463f,
            screenWidth * 0.4238f,
            screenHeight * 0.6926f
        )
        landscapeRects[6] = floatArrayOf(
            screenWidth * 0.5238f,
            screenHeight * 0.3582f,
            screenWidth * 0.9500f,
            screenHeight * 0.7164f
        )
        landscapeRects[7] = floatArrayOf(
            screenWidth * 0.4831f,
            screenHeight * 0.6939f,
            screenWidth * 0.1725f,
            screenHeight * 0.3122f
        )
        landscapeRects[8] = floatArrayOf(
            screenWidth * 0.4814f,
            screenHeight * 0.5761f,
            screenWidth * 0.5831f,
            screenHeight * 0.6456f
        )
        landscapeRects[9] = floatArrayOf(
            screenWidth * 0.6261f,
            screenHeight * 0.5363f,
            screenWidth * 0.2652f,
            screenHeight * 1.0032f
        )
        // Rows 10 and 11 give a zero-size sprite at (0, 0).
        landscapeRects[10] = floatArrayOf(0f, 0f, 0f, 0f)
        landscapeRects[11] = floatArrayOf(0f, 0f, 0f, 0f)

        // Used when height exceeds width; same layout as landscapeRects.
        portraitRects[0] = floatArrayOf(
            screenWidth * 0.4252f,
            screenHeight * 0.2913f,
            screenWidth * 1.3887f,
            screenHeight * 0.2375f
        )
        portraitRects[1] = floatArrayOf(
            screenWidth * 0.5157f,
            screenHeight * 0.4672f,
            screenWidth * 0.7480f,
            screenHeight * 0.5344f
        )
        portraitRects[2] = floatArrayOf(
            screenWidth * 0.5994f,
            screenHeight * 0.4600f,
            screenWidth * 1.1988f,
            screenHeight * 0.4200f
        )
        portraitRects[3] = floatArrayOf(
            screenWidth * 0.5253f,
            screenHeight * 0.5057f,
            screenWidth * 0.9228f,
            screenHeight * 0.6073f
        )
        portraitRects[4] = floatArrayOf(
            screenWidth * 0.4362f,
            screenHeight * 0.4781f,
            screenWidth * 0.7973f,
            screenHeight * 0.3937f
        )
        portraitRects[5] = floatArrayOf(
            screenWidth * 0.4034f,
            screenHeight * 0.4197f,
            screenWidth * 0.6524f,
            screenHeight * 0.3594f
        )
        portraitRects[6] = floatArrayOf(
            screenWidth * 0.4814f,
            screenHeight * 0.4331f,
            screenWidth * 1.3662f,
            screenHeight * 0.3412f
        )
        portraitRects[7] = floatArrayOf(
            screenWidth * 0.5702f,
            screenHeight * 0.6126f,
            screenWidth * 0.2981f,
            screenHeight * 0.1813f
        )
        portraitRects[8] = floatArrayOf(
            screenWidth * 0.5011f,
            screenHeight * 0.5416f,
            screenWidth * 0.7919f,
            screenHeight * 0.3481f
        )
        portraitRects[9] = floatArrayOf(
            screenWidth * 0.6740f,
            screenHeight * 0.5172f,
            screenWidth * 0.3215f,
            screenHeight * 0.4744f
        )
        portraitRects[10] = floatArrayOf(0f, 0f, 0f, 0f)
        portraitRects[11] = floatArrayOf(0f, 0f, 0f, 0f)
    }

    /**
     * Turns a centre and size into the lower-left corner that setBounds expects.
     */
    private fun placeSprite(x: Float, y: Float, width: Float, height: Float) {
        sprite.setBounds(
            x - width * 0.5f,
            y - height * 0.5f,
            width,
            height
        )
    }

    fun draw(batch: Batch) {
        // Before the runnable has run, sprite is an uninitialized lateinit, so this return is what
        // keeps draw from throwing.
        if (!ready) return

        advanceFade()
        sprite.draw(batch)
    }

    fun dispose() {
        // A texture that arrives later is then never made.
        disposed = true
        // Reading the uninitialized lateinit sprite before ready would throw.
        if (!ready) return
        sprite.texture?.dispose()
    }

    private class LightLoader(
        private val layer: LightLayer,
        private val context: Context,
        private val index: Int
    ) : Runnable {
        override fun run() {
            val loader = BitmapLoader()
            // For example, index 3 asks for "lights/3".
            val bitmap = loader.load(context, "lights/$index")

            // Making the texture is left to the render thread, because libGDX GL objects must be
            // created on the thread that owns the GL context.
            Gdx.app.postRunnable(BitmapApplier(this, loader, bitmap))
        }

        private class BitmapApplier(
            private val outer: LightLoader,
            private val loader: BitmapLoader,
            private val bitmap: Bitmap
        ) : Runnable {
            override fun run() {
                val layer = outer.layer
                if (layer.disposed) return
                // The sprite is assigned and placed before ready turns true, so draw never sees it
                // half set up.
                layer.sprite = Sprite(loader.toTexture(bitmap))

                if (layer.wide) {
                    val rect = layer.landscapeRects[outer.index]
                    layer.placeSprite(rect[0], rect[1], rect[2], rect[3])
                } else {
                    val rect = layer.portraitRects[outer.index]
                    layer.placeSprite(rect[0], rect[1], rect[2], rect[3])
                }
                layer.ready = true
            }
        }
    }
}
