/*
 * Runs one part of the app, picked by system properties, as a long-running Robolectric session
 * with native graphics. start() first sets the screen qualifiers from the requested size. It then
 * either drives the wallpaper engine through its surface lifecycle and replays taps, or builds the
 * activity, lets it run and renders its decor view to a PNG. In both cases every intent the part
 * started is printed at the end. All properties are read when the class is constructed.
 */
package fireflies.fireflies.com

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.PixelFormat
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * Starts one part of the program under Robolectric, as Android would, and lets it run (see the
 * README): -Dpart=Begin|Settings28|ChooseBack|LwLauncher, -Dsize=WIDTHxHEIGHT (default 1080x1920),
 * -Dtaps="x,y x,y" for the wallpaper, -Dseconds=N. An activity's screen is saved as target/PART.png.
 * Not a test: its name keeps it out of the normal test run.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {

    private val app = RuntimeEnvironment.getApplication()
    private val part = System.getProperty("part", "Begin")
    /**
     * "1080x1920" gives [1080, 1920]; a value without an "x" gives one number, and the
     * destructuring in start() then throws IndexOutOfBoundsException.
     */
    private val size = System.getProperty("size", "1080x1920").split("x").map { it.trim().toInt() }
    /**
     * Parsed as a double, so fractions work; the wallpaper path spends half of it before the taps
     * and half after.
     */
    private val seconds = System.getProperty("seconds", "4").toDouble()

    /** Lets the program's timers, frames and UI thread run for [time] seconds. */
    private fun run(time: Double) {
        // Real time passes too, so threads outside the main looper get to run; each round sleeps
        // 50 ms and advances the looper clock by 50 ms, so 4 s is about 80 rounds.
        val end = System.currentTimeMillis() + (time * 1000).toLong()
        while (System.currentTimeMillis() < end) {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        }
    }

    @Test
    fun start() {
        val (width, height) = size
        // Widths and heights are divided by 3 because xxhdpi is 3 px per dp, so 1080x1920 becomes
        // w360dp-h640dp-port.
        RuntimeEnvironment.setQualifiers("w${width / 3}dp-h${height / 3}dp-${if (width > height) "land" else "port"}-xxhdpi")
        if (part == "LwLauncher") startWallpaper(width, height) else startActivity()
        // Each call takes one intent off the queue; the sequence stops at the first null.
        generateSequence { shadowOf(app).nextStartedActivity }.forEach { println("$part started: $it") }
    }

    private fun startActivity() {
        // The part must name an Activity in this package, or asSubclass throws ClassCastException.
        val type = Class.forName("fireflies.fireflies.com.$part").asSubclass(Activity::class.java)
        val intent = if (type == Begin::class.java) {
            // Begin gets the MAIN/LAUNCHER intent a home screen sends.
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, type)
        } else {
            Intent(app, type)
        }
        val activity = Robolectric.buildActivity(type, intent).setup().get()
        run(seconds)
        val view = activity.window.decorView
        // Uses the decor view's laid-out size; a zero size makes createBitmap throw.
        val screen = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(screen))
        val file = File("target/$part.png")
        // The path is relative to the working directory, and the target directory must already
        // exist.
        file.outputStream().use { screen.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("$part: screen saved as $file")
        generateSequence { shadowOf(activity).nextStartedActivity }.forEach { println("$part started: $it") }
    }

    private fun startWallpaper(width: Int, height: Int) {
        // The calls follow the order Android uses: create, surface created, surface sized, then
        // visible.
        val engine = Robolectric.setupService(LwLauncher::class.java).onCreateEngine()
        val holder = engine.surfaceHolder
        engine.onCreate(holder)
        engine.onSurfaceCreated(holder)
        engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, width, height)
        engine.onVisibilityChanged(true)
        println("LwLauncher: running on a ${width}x$height surface")
        run(seconds / 2)
        // Taps may be split by spaces or semicolons, so "100,200;300,400" gives two taps.
        val taps = System.getProperty("taps", "").split(" ", ";").filter { it.isNotBlank() }
        for (tap in taps) {
            val (x, y) = tap.split(",").map { it.trim().toFloat() }
            // Each tap is a DOWN followed by an UP at the same point and time.
            for (action in intArrayOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
                val now = SystemClock.uptimeMillis()
                engine.onTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0))
            }
            println("LwLauncher: tap at $x,$y")
            run(0.1)
        }
        run(seconds / 2)
        // Destroying the engine stops the loop that is running the wallpaper.
        engine.onDestroy()
    }
}
