/*
 * Runs an Android live wallpaper that draws a layered firefly scene with libGDX. The service
 * builds the app configuration and starts a Game whose only screen is FireflyScene, which also
 * takes touch input. Each render first asks PowerManager whether the screen is in use, then either
 * sleeps briefly or draws a frame. A frame rebuilds every asset through reload whenever
 * preferences are marked dirty or the surface size changes. Reload decodes the background bitmap
 * on a worker thread and hands it back to the render thread; until it arrives, a centred loading
 * image is drawn instead of the scene.
 */
package fireflies.fireflies.com

import android.content.Context
import android.os.Build
import android.os.PowerManager
import android.os.SystemClock
import com.badlogic.gdx.Game
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.InputProcessor
import com.badlogic.gdx.Screen
import com.badlogic.gdx.assets.AssetManager
import com.badlogic.gdx.assets.loaders.TextureLoader
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration
import com.badlogic.gdx.backends.android.AndroidLiveWallpaperService
import com.badlogic.gdx.graphics.GL20
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.Sprite
import com.badlogic.gdx.graphics.g2d.SpriteBatch

class LwLauncher : AndroidLiveWallpaperService() {

    private lateinit var context: Context

    override fun onCreateApplication() {
        super.onCreateApplication()

        val configuration = AndroidApplicationConfiguration()
        configuration.useAccelerometer = false
        configuration.useCompass = false

        // Must be set before initialize, because FireflyScene reads context in its field
        // initializers and in reload.
        context = applicationContext

        initialize(SplashScreen(), configuration)
    }

    inner class SplashScreen : Game() {

        override fun create() {
            // Constructing FireflyScene runs its init block, so the first reload happens here.
            setScreen(FireflyScene())
        }
    }

    inner class FireflyScene : Screen, InputProcessor {

        /**
         * touchDown writes origin, touchUp passes taps on, and reload pushes lastTapTime forward.
         */
        private val touch = TapToSettings(context)

        /** Cache previous screen size */
        private var width = 0
        private var height = 0

        private lateinit var batch: SpriteBatch

        /**
         * Set only by the runnable posted from reload once the background exists, and cleared by
         * disposeAssets; drawFrame uses it to choose between the scene and the loading image.
         */
        private var loaded: Boolean = false

        private lateinit var assetManager: AssetManager

        private lateinit var fader: FireflySwarm2
        private lateinit var lightLayer: LightLayer
        private lateinit var grass: FireflySwarm
        private lateinit var butterfly: ButterflySwarm
        private lateinit var background: Sprite

        private lateinit var loadingImage: Sprite

        private lateinit var music: MusicController

        private lateinit var settings: AppPrefs

        private var touchEnabled: Boolean = false
        private var showButterfly: Boolean = false

        /**
         * Decides whether lightLayer exists and which background path is loaded.
         */
        private var backgroundIndex: Int = 0

        private var paused = false

        /** Counts reloads, so that only the newest one's background is used. */
        private var loads = 0

        // These variables are for saving battery
        private var powerManager: PowerManager? = null
        /**
         * Chooses isInteractive on newer API levels and isScreenOn on older ones in render.
         */
        private var interactiveApi = false
        private var landscape: Boolean = false

        /**
         * If the surface height is still 0 here, reload returns at once; the cached height stays
         * 0, so drawFrame sees a mismatch once the surface has a height and loads then.
         */
        init {
            Gdx.input.inputProcessor = this
            reload()
        }

        private fun disposeAssets() {
            // A reload before the background has arrived must still release the last reload's assets.
            if (this::batch.isInitialized) {
                // Reload assigns assetManager and music in the same pass after batch, so they are
                // set whenever batch is.
                batch.dispose()
                assetManager.dispose()
                if (this::background.isInitialized) {
                    // The background texture comes from BitmapLoader rather than assetManager, so
                    // it is released separately.
                    background.texture?.dispose()
                }
                if (this::lightLayer.isInitialized) {
                    lightLayer.dispose()
                }
                music.dispose()
                // Keeps the loading image on screen until the new background is posted.
                loaded = false
            }

            System.gc()
        }

        private fun drawFrame() {

            paused = false

            // These lines handle preference changes
            if (AppPrefs.dirty) {
                // Reload runs before the flag is cleared, so it reads the new preferences.
                reload()
                AppPrefs.dirty = false
            }

            // This dirty hack checks for screen resolution changes
            if (height != Gdx.graphics.height) {

                reload()
            } else if (width != Gdx.graphics.width) {
                reload()
            }

            Gdx.gl.glViewport(0, 0, width, height)
            Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT or GL20.GL_DEPTH_BUFFER_BIT)
            // The clear colour takes effect from the next glClear, not this frame's.
            Gdx.gl.glClearColor(0f, 0f, 0f, 0f)

            if (loaded) {
                batch.begin()
                // The background is drawn with blending off so it overwrites the cleared pixels;
                // the layers after it are blended over it.
                batch.disableBlending()

                background.draw(batch)

                batch.enableBlending()

                // lightLayer is only created when backgroundIndex < 10, so this check must match the
                // one in reload.
                if (backgroundIndex < 10) {
                    lightLayer.draw(batch)
                }
                fader.draw(batch)
                grass.render(batch)

                if (showButterfly) {
                    butterfly.draw(batch)
                }
                batch.end()
                music.update()
            } else if (this::batch.isInitialized) {
                batch.begin()
                loadingImage.draw(batch)
                batch.end()
            }
        }

        private fun reload() {

            // Nothing to load while the surface has no height
            if (Gdx.graphics.height == 0)
                return

            disposeAssets()

            height = Gdx.graphics.height
            width = Gdx.graphics.width
            batch = SpriteBatch()
            // A square screen counts as landscape. For example, 1080x1920 is portrait and loads
            // "p/" + backgroundIndex, such as "p/5".
            landscape = width >= height

            settings = AppPrefs.getInstance(context)
            assetManager = AssetManager()

            interactiveApi = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH
            powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager

            touchEnabled = settings.tapHint().isOn()
            showButterfly = settings.butterflies().isOn()

            // fader, butterfly and grass all share this assetManager, so disposing it releases
            // their assets together.
            fader = FireflySwarm2(assetManager, settings.fireflyCount().getValue())

            backgroundIndex = settings.backgroundChoice.selectedIndex

            music = MusicController(context)

            // Centred on the screen, with width 15% of screen height and height 40% of that. At
            // 1080x1920 the size is 288x115.2 and the bounds start at (396, 902.4).
            loadingImage = loadSprite("drawables/loading.png", width*0.5f, height*0.5f, height*0.15f, height*0.15f*0.4f)

            butterfly = ButterflySwarm(assetManager, 5, backgroundIndex)

            if (backgroundIndex < 10) {
                lightLayer = LightLayer(context, backgroundIndex)
            }

            grass = FireflySwarm(assetManager, 15, backgroundIndex)

            // Load the background for the current orientation on a worker thread
            val load = ++loads
            Thread(object: Runnable {
                override fun run() {
                    val loader = BitmapLoader()
                    // Decoding runs off the render thread; turning the bitmap into a texture needs
                    // the GL context, so that step is posted back with postRunnable.
                    val bitmap = loader.load(context, (if (landscape) "l/" else "p/") + backgroundIndex)

                    Gdx.app.postRunnable(object: Runnable {
                        override fun run() {
                            // A later reload has replaced this one and loads its own background.
                            if (load != loads) return
                            background = Sprite(loader.toTexture(bitmap))
                            // Stretched to the cached surface size, whatever the bitmap's own
                            // size.
                            background.setBounds(0f, 0f, width.toFloat(), height.toFloat())
                            loaded = true
                        }
                    })
                }
            }).start()

            // The value set is 1000 ms after now. At an uptime of 50000 it is 51000.
            touch.lastTapTime = SystemClock.uptimeMillis() + 1000

            // Records when this reload happened on the shared preferences object.
            settings.setLoadTime(SystemClock.uptimeMillis())

            System.gc()
        }

        // Sleep briefly instead of drawing while the screen is off
        private fun throttle() {

            // Marks the frame as skipped; render also recomputes this flag on every call.
            paused = true

            try {
                // Returns without drawing, so the render loop idles at roughly one pass per 150 ms
                // while the screen is off.
                Thread.sleep(150)
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }

        }

        /**
         * Loads the texture synchronously with linear filtering, then centres a w by h sprite on
         * (x, y).
         */
        private fun loadSprite(s: String, x: Float, y: Float, w: Float, h: Float): Sprite {

            val p = TextureLoader.TextureParameter()
            p.minFilter = Texture.TextureFilter.Linear
            p.magFilter = Texture.TextureFilter.Linear
            assetManager.load(s, Texture::class.java, p)
            assetManager.finishLoading()

            val t = assetManager.get(s, Texture::class.java)
            val element = Sprite(t)
            element.setBounds(x-w*0.5f, y-h*0.5f, w, h)
            return element
        }

        override fun render(delta: Float) {

            // Before the first successful reload powerManager is null, so the scene counts as not
            // paused.
            paused = if (powerManager == null)
                false
            else (if (interactiveApi)
                        !powerManager!!.isInteractive
                    else
                        !powerManager!!.isScreenOn)

            // music is set by the first reload that finds a surface height.
            if (this::music.isInitialized) music.setPaused(paused)

            if (paused)
                throttle()
            else
                drawFrame()
        }

        /**
         * Only records where the touch began; returning false leaves the event unconsumed.
         */
        override fun touchDown(screenX: Int, screenY: Int, pointer: Int, button: Int): Boolean {
            touch.origin[0] = screenX
            touch.origin[1] = screenY
            return false
        }

        override fun touchUp(screenX: Int, screenY: Int, pointer: Int, button: Int): Boolean {

            // Taps are ignored unless the tap hint preference was on at the last reload.
            if (touchEnabled) {
                touch.handleTap(screenX, screenY, pointer)
            }
            return false
        }

        override fun hide() {

        }

        override fun dispose() {

        }

        override fun resize(width: Int, height: Int) {

        }

        override fun touchDragged(x: Int, y: Int, pointer: Int): Boolean {
            return false
        }

        override fun mouseMoved(screenX: Int, screenY: Int): Boolean {
            return false
        }

        override fun scrolled(amountX: Float, amountY: Float): Boolean {
            return false
        }

        override fun keyDown(keycode: Int): Boolean {
            return false
        }

        override fun keyTyped(character: Char): Boolean {
            return false
        }

        override fun keyUp(keycode: Int): Boolean {
            // Key-up events are reported as handled, unlike the other input callbacks, which all
            // return false.
            return true
        }

        override fun resume() {

        }

        override fun pause() {

        }

        override fun show() {

        }
    }
}
