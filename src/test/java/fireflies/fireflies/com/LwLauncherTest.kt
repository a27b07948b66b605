/*
 * Runs the LwLauncher wallpaper engine with a recording proxy in front of libGDX's GL20. The proxy
 * counts frames through glClear and live shader programs through create and delete calls, and it
 * records the first pixel of every texture upload. A background is recognised by comparing that
 * pixel with the asset's top-left pixel turned into RGBA. The tests cover reloading on
 * AppPrefs.dirty, drawing nothing while the screen is off, and starting only once the surface has
 * a height. They also check that one batch is left after overlapping reloads, and the double tap
 * that opens Settings28.
 */
package fireflies.fireflies.com

import android.graphics.BitmapFactory
import android.graphics.PixelFormat
import android.os.Looper
import android.os.PowerManager
import android.os.SystemClock
import android.service.wallpaper.WallpaperService
import android.view.MotionEvent
import com.badlogic.gdx.Application
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.GL20
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.lang.reflect.Proxy
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LwLauncherTest {

    private val app = RuntimeEnvironment.getApplication()
    private val prefs = AppPrefs.getInstance(app)
    private lateinit var engine: WallpaperService.Engine

    /** Frames drawn, shader programs alive, and the first pixel (RGBA) of each texture uploaded, seen through the GL. */
    private val frames = AtomicInteger()
    private val programs = AtomicInteger()
    private val uploads = CopyOnWriteArrayList<Int>()

    /** Starts the wallpaper as Android does, on a portrait surface [height] tall, and watches its GL calls. */
    private fun start(height: Int = 1920) {
        // Cleared so that the wait below ends only when this engine's GL context has set it.
        Gdx.gl = null
        val service = Robolectric.setupService(LwLauncher::class.java)
        engine = service.onCreateEngine()
        val holder = engine.surfaceHolder
        engine.onCreate(holder)
        engine.onSurfaceCreated(holder)
        // A 1080-wide portrait surface; start(height = 0) lets a test hold back the real size
        // until later.
        engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, 1080, height)
        engine.onVisibilityChanged(true)
        idleUntil { Gdx.gl != null }
        val gl = Gdx.gl
        // Each call is recorded, then forwarded to the real GL; args is null for methods without
        // parameters, hence the empty array. glTexImage2D's ninth argument is the pixel buffer:
        // duplicate leaves its position untouched, and big-endian order reads the first four bytes
        // as one RGBA int.
        Gdx.gl = Proxy.newProxyInstance(GL20::class.java.classLoader, arrayOf(GL20::class.java)) { _, method, args ->
            when (method.name) {
                "glClear" -> frames.incrementAndGet()
                "glCreateProgram" -> programs.incrementAndGet()
                "glDeleteProgram" -> programs.decrementAndGet()
                "glTexImage2D" -> uploads.add((args[8] as ByteBuffer).duplicate().order(ByteOrder.BIG_ENDIAN).getInt(0))
            }
            method.invoke(gl, *(args ?: emptyArray()))
        } as GL20
        // libGDX keeps gl and gl20 as separate fields, so both point at the proxy for every call
        // to be seen.
        Gdx.gl20 = Gdx.gl
        // Waits for one frame drawn through the proxy, so later counts start from a running
        // wallpaper.
        waitFrames(1)
    }

    @After
    fun stop() {
        engine.onDestroy()
    }

    private fun waitFrames(count: Int) {
        // The target is relative to the current count, so frames drawn earlier do not satisfy the
        // wait.
        val target = frames.get() + count
        idleUntil { frames.get() >= target }
    }

    private fun rgbaOf(name: String): Int {
        val argb = app.assets.open("$name.png").use { BitmapFactory.decodeStream(it) }.getPixel(0, 0)
        // Rotates ARGB to RGBA as BitmapLoader.toTexture does, e.g. 0xFF102030 becomes 0x102030FF.
        return (argb shl 8) or (argb ushr 24)
    }

    private fun loadsBackground(index: Int) {
        prefs.backgroundChoice.selectedIndex = index
        AppPrefs.dirty = true
        // Done once the wallpaper has cleared the flag and uploaded a texture whose first pixel
        // matches background index.
        idleUntil { !AppPrefs.dirty && rgbaOf("p/$index") in uploads }
    }

    private fun touch(action: Int, x: Float, y: Float) {
        val now = SystemClock.uptimeMillis()
        engine.onTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0))
    }

    /** A tap [after] ms after the last one, going down at the centre and up at (x, y). */
    private fun tap(after: Long, x: Float = 540f, y: Float = 960f) {
        // Advancing the main looper's clock sets the gap since the previous tap; per the
        // assertions below, 300 ms is too late for a double tap and 100 ms is close enough.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(after))
        touch(MotionEvent.ACTION_DOWN, 540f, 960f)
        touch(MotionEvent.ACTION_UP, x, y)
        waitFrames(2)
    }

    @Test
    fun loadsTheChosenBackgroundAgainOnEachChangeAndSleepsWhileTheScreenIsOff() {
        // Set before start, so the swarm is built with the low end of the count's range.
        prefs.fireflyCount().setValue(40)
        start()
        loadsBackground(3)
        loadsBackground(5)

        val power = shadowOf(app.getSystemService(PowerManager::class.java))
        // After 300 ms to settle, no frame may be drawn during the next 600 ms while the screen is
        // off.
        power.turnScreenOn(false)
        Thread.sleep(300)
        val drawn = frames.get()
        Thread.sleep(600)
        assertEquals(drawn, frames.get())
        power.turnScreenOn(true)
        // A new frame after the screen comes back on shows that drawing resumed.
        waitFrames(1)
    }

    @Test
    fun startsOnceTheSurfaceHasAHeightAndReleasesTheBatchOfEachReload() {
        prefs.backgroundChoice.selectedIndex = 4
        start(height = 0)

        // The loaders' results are held back, as when they are slow, while the wallpaper reloads twice
        val gdx = Gdx.app
        // Posted runnables are kept here instead of running, until the real app is restored.
        val held = CopyOnWriteArrayList<Runnable>()
        // Delegation forwards every other Application call to the real app.
        Gdx.app = object : Application by gdx {
            override fun postRunnable(runnable: Runnable) {
                held.add(runnable)
            }
        }
        // Giving the surface its real height starts the first load.
        engine.onSurfaceChanged(engine.surfaceHolder, PixelFormat.RGBA_8888, 1080, 1920)
        idleUntil { held.isNotEmpty() }
        // A second reload starts while the first one's results are still held.
        AppPrefs.dirty = true
        idleUntil { !AppPrefs.dirty }
        Gdx.app = gdx
        // The held results run late; the check below then allows only one live shader program, so
        // the batch of each superseded load must have been deleted.
        held.forEach(gdx::postRunnable)

        idleUntil { rgbaOf("p/4") in uploads }
        assertEquals("batches alive", 1, programs.get())
    }

    @Test
    fun doubleTapAtTheTouchOriginOpensTheSettingsOnceUntilTheyAreBuilt() {
        // Both flags are reset so that the double tap is free to open the settings.
        prefs.tapHint().setOn(true)
        prefs.setSettingsLaunched(false)
        start()
        val started = shadowOf(app)

        tap(1300)
        tap(300)
        assertNull("too late", started.nextStartedActivity)
        tap(100, 900f, 1500f)
        assertNull("too far", started.nextStartedActivity)

        tap(100)
        assertEquals(Settings28::class.java.name, started.nextStartedActivity.component!!.className)
        tap(1300)
        tap(100)
        // Once the settings have been opened, a further double tap starts nothing until Settings28
        // has been built.
        assertNull("launched already", started.nextStartedActivity)

        // Building Settings28 lets a double tap open it again.
        Robolectric.buildActivity(Settings28::class.java).setup()
        tap(1300)
        tap(100)
        assertEquals(Settings28::class.java.name, started.nextStartedActivity.component!!.className)
    }
}
