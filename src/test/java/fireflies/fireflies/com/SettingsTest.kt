/*
 * Robolectric tests for the Settings28 screen: each test starts the activity with the same intent
 * flags a double tap uses, then works its rows through clicks and touch events on the real views.
 * The first test checks that each change reaches the matching AppPrefs setting and raises the
 * shared AppPrefs.dirty flag. The second checks that a rotation rebuilds the rows exactly once.
 */
package fireflies.fireflies.com

import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.widget.Switch
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    /**
     * Taken from the application context so the test presets and reads the values that the
     * activity works with.
     */
    private val prefs = AppPrefs.getInstance(RuntimeEnvironment.getApplication())

    /** Started as the double tap starts it. */
    private fun controller() = Robolectric.buildActivity(Settings28::class.java,
        Intent(RuntimeEnvironment.getApplication(), Settings28::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)).setup()

    /**
     * setup() runs create, start and resume, so the views are laid out and have sizes when this
     * returns.
     */
    private fun launch(): Settings28 = controller().get()

    /**
     * Down time and event time are equal and y is fixed at the slider's middle, so only x differs
     * between the events of one drag.
     */
    private fun touch(view: SliderView, action: Int, x: Float) {
        val now = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, view.height / 2f, 0))
    }

    @Test
    fun rowsStoreWhatTheUserChangesAndRaiseTheReloadFlag() {
        // Both rows start on, so one click must turn each off, and the launched flag starts true
        // so the check below shows the activity cleared it.
        prefs.sound().setOn(true)
        prefs.butterflies().setOn(true)
        prefs.setSettingsLaunched(true)
        val settings = launch()
        val root = settings.window.decorView
        assertFalse(prefs.isSettingsLaunched())
        listOf("Double tap for settings", "Sound", "Butterflies", "Fireflies Nr", "Background")
            .forEach { assertNotNull(it, textView(root, it)) }

        // "Sound" goes through its toggle action, "Butterflies" through its switch
        for ((label, setting) in listOf("Sound" to prefs.sound(), "Butterflies" to prefs.butterflies())) {
            // Cleared before each row so the check at the end of the loop proves that this row's
            // click raised the flag.
            AppPrefs.dirty = false
            // The label's own view is the Switch, so clicking it exercises the row itself.
            val row = textView(root, label) as Switch
            row.performClick()
            assertFalse(setting.isOn())
            assertFalse(row.isChecked)
            assertTrue(AppPrefs.dirty)
        }

        AppPrefs.dirty = false
        // single() fails the test if there is no slider or more than one.
        val slider = viewsOf<SliderView>(root).single()
        // Without a laid-out width, every touch below would land at x = 0 and the drag would move
        // nothing.
        assertTrue(slider.width > 0)
        touch(slider, MotionEvent.ACTION_DOWN, 0f)
        touch(slider, MotionEvent.ACTION_MOVE, slider.width / 2f)
        touch(slider, MotionEvent.ACTION_UP, slider.width / 2f)
        assertEquals(85, prefs.fireflyCount().getValue())
        assertTrue(AppPrefs.dirty)

        textView(root, "Background")!!.performClick()
        // Reads the intent the activity started, which the shadow keeps until it is taken.
        assertEquals(ChooseBack::class.java.name, shadowOf(settings).nextStartedActivity.component!!.className)

        textView(root, "Back")!!.performClick()
        assertTrue(settings.isFinishing)
    }

    @Test
    fun rotationRebuildsTheScreenOnce() {
        // The controller is kept because rotate needs it to apply the configuration change.
        val settings = controller()
        rotate(settings)
        val root = settings.get().window.decorView
        // A count above one would mean the rebuild added the rows a second time.
        assertEquals(1, viewsOf<TextView>(root).count { it.text.trim() == "Sound" })
        assertEquals(1, viewsOf<SliderView>(root).size)
    }
}
