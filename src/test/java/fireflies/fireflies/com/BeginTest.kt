/*
 * Drives the Begin launcher activity under Robolectric. The splash shows the title first, and the
 * menu follows. The menu's "Set wallpaper" button opens the system live-wallpaper picker preset to
 * LwLauncher. Back pressed after the menu is up goes through the exit ad. Back pressed during the
 * splash finishes the activity at once.
 */
package fireflies.fireflies.com

import android.app.WallpaperManager
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BeginTest {

    @Before
    fun adsOn() {
        // With ads on, ExitAdLoader builds and loads an InterstitialAd instead of calling onClosed
        // straight away.
        AppPrefs.getInstance(RuntimeEnvironment.getApplication()).adSettings.adsEnabled = true
    }

    /**
     * setup() runs the activity through create, start, resume and visible, so the splash is on
     * screen when it returns.
     */
    private fun controller() = Robolectric.buildActivity(Begin::class.java, Intent(Intent.ACTION_MAIN)).setup()

    private fun launch(): Begin = controller().get()

    @Test
    fun splashThenMenuWhoseSetWallpaperOpensThePickerAndBackExitsThroughTheAd() {
        val begin = launch()
        val root = begin.window.decorView
        assertNotNull(textView(root, "Fireflies"))
        assertNull(textView(root, "Set wallpaper"))

        // The menu comes only after the splash, so the test polls until the button is shown rather
        // than checking once.
        idleUntil { textView(root, "Set wallpaper")?.isShown == true }
        textView(root, "Set wallpaper")!!.performClick()
        val picker = shadowOf(begin).nextStartedActivity
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, picker.action)
        assertEquals(ComponentName(begin, LwLauncher::class.java),
            picker.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, ComponentName::class.java))

        begin.onBackPressed()
        // The activity closes once the ad has failed to load, not before
        assertFalse(begin.isFinishing)
        // Idling the main looper lets the ad request's pending callback run.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(begin.isFinishing)
    }

    @Test
    fun rotationRebuildsTheSplashWithoutStackingIt() {
        val launcher = controller()
        // Exactly one title view after rotate shows that the recreated splash replaced the old one
        // instead of being added beside it.
        rotate(launcher)
        assertEquals(1, viewsOf<TextView>(launcher.get().window.decorView).count { it.text == "Fireflies" })
    }

    @Test
    fun backDuringTheSplashExitsPlainly() {
        val begin = launch()
        // No exit ad is involved here, so the activity is finishing straight after back.
        begin.onBackPressed()
        assertTrue(begin.isFinishing)
    }
}
