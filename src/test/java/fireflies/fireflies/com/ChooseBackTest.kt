/*
 * Exercises ChooseBack, the background chooser. Its three image views are taken, in tree order, as
 * the left arrow, the preview and the right arrow. A preview is recognised by pixel colour.
 * Stepping left from 0 wraps to 11, and stepping right from 11 wraps to 0. "Set" stores the shown
 * index, raises AppPrefs.dirty and finishes. The header's Back finishes without storing anything
 * or raising the flag.
 */
package fireflies.fireflies.com

import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ChooseBackTest {

    private val prefs = AppPrefs.getInstance(RuntimeEnvironment.getApplication())

    /**
     * Takes the top-left pixel of the full-size asset; waitForPreview compares it with the
     * preview's centre pixel, so it relies on those two matching for each background.
     */
    private fun colourOf(name: String): Int =
        RuntimeEnvironment.getApplication().assets.open("$name.png").use { BitmapFactory.decodeStream(it) }.getPixel(0, 0)

    /**
     * Keeps polling while the preview has no BitmapDrawable or still shows another background.
     */
    private fun waitForPreview(preview: ImageView, name: String) = idleUntil {
        val bitmap = (preview.drawable as? BitmapDrawable)?.bitmap
        bitmap != null && bitmap.getPixel(bitmap.width / 2, bitmap.height / 2) == colourOf(name)
    }

    @Test
    fun arrowsWrapAroundAndSetStoresTheShownBackground() {
        prefs.backgroundChoice.selectedIndex = 0
        val chooser = Robolectric.buildActivity(ChooseBack::class.java).setup().get()
        // Destructuring needs at least three image views; their order in the view tree decides
        // which counts as left and which as right.
        val (left, preview, right) = viewsOf<ImageView>(chooser.window.decorView)
        waitForPreview(preview, "p/0")

        left.performClick()
        // From 0, left wraps to the last of the twelve backgrounds.
        waitForPreview(preview, "p/11")
        right.performClick()
        waitForPreview(preview, "p/0")
        right.performClick()
        right.performClick()
        // Two right steps from 0 land on 2, the index that Set must store.
        waitForPreview(preview, "p/2")

        // Cleared first, so the assertion below sees only the flag that Set raises.
        AppPrefs.dirty = false
        textView(chooser.window.decorView, "Set")!!.performClick()
        assertEquals(2, prefs.backgroundChoice.selectedIndex)
        assertTrue(AppPrefs.dirty)
        assertTrue(chooser.isFinishing)
    }

    @Test
    fun headerBackKeepsTheStoredBackground() {
        prefs.backgroundChoice.selectedIndex = 4
        val chooser = Robolectric.buildActivity(ChooseBack::class.java).setup().get()
        val right = viewsOf<ImageView>(chooser.window.decorView)[2]
        // Moves the preview from 4 to 5 without storing it.
        right.performClick()
        AppPrefs.dirty = false
        textView(chooser.window.decorView, "Back")!!.performClick()
        assertEquals(4, prefs.backgroundChoice.selectedIndex)
        assertFalse(AppPrefs.dirty)
        assertTrue(chooser.isFinishing)
    }
}
