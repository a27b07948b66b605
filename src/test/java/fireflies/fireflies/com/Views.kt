package fireflies.fireflies.com

import android.content.res.Configuration
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** The views under [root] of type [T], in drawing order. */
inline fun <reified T : View> viewsOf(root: View): List<T> {
    val found = mutableListOf<T>()
    val pending = ArrayDeque<View>(listOf(root))
    while (pending.isNotEmpty()) {
        val view = pending.removeFirst()
        if (view is T) found.add(view)
        if (view is ViewGroup) pending.addAll(0, (0 until view.childCount).map { view.getChildAt(it) })
    }
    return found
}

fun textView(root: View, text: String): TextView? = viewsOf<TextView>(root).firstOrNull { it.text.trim() == text }

/** Runs the main looper, as the UI thread would, until [done] or 10 s have passed. */
fun idleUntil(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!done() && System.currentTimeMillis() < end) {
        Thread.sleep(20)
        shadowOf(Looper.getMainLooper()).idle()
    }
    if (!done()) throw AssertionError("timed out")
}

/** Turns the screen to landscape, as a rotation does. */
fun rotate(controller: ActivityController<*>) {
    val rotated = Configuration(controller.get().resources.configuration)
    rotated.orientation = Configuration.ORIENTATION_LANDSCAPE
    controller.configurationChange(rotated)
}
