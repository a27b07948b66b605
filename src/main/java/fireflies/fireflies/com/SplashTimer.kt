package fireflies.fireflies.com

import android.app.Activity
import android.view.ViewGroup

/**
 * Times the launcher's splash.
 */
class SplashTimer(private val activity: Activity) {

    /**
     * After [delayMs], off the UI thread, runs [first] and then [second]; nothing runs once the
     * activity is gone.
     */
    fun start(@Suppress("UNUSED_PARAMETER") parent: ViewGroup?, delayMs: Long, first: () -> Unit, second: () -> Unit) {
        val timer = Thread {
            Thread.sleep(delayMs)
            if (!activity.isDestroyed) {
                first()
                second()
            }
        }
        timer.isDaemon = true
        timer.start()
    }
}
