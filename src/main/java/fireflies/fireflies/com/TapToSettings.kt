package fireflies.fireflies.com

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.SystemClock
import com.badlogic.gdx.Gdx

/**
 * Simple listener which handles jumping into the settings activity. Double taps
 * close to the origin and you get the "Settings" activity.
 */
class TapToSettings
/**
 * Instantiates double-tap listener util. The origin starts at (0, 0) and can be changed
 * through [origin].
 * @param context Context in which AppPrefs will be queried and the settings activity started
 */
(private val context: Context) {

    val origin: IntArray
    private val screenHeight: Int
    private val screenWidth: Int
    private val prefs: AppPrefs
    private var lastEvent: Int = 0
    var lastTapTime: Long = 0

    init {
        prefs = AppPrefs.getInstance(context)
        screenHeight = Gdx.graphics.getHeight()
        screenWidth = Gdx.graphics.getWidth()
        origin = IntArray(2)
    }

    /**
     * Handles a touch event. Two events of the same type within 250 ms, both within 5% of the
     * screen size from the origin, open the settings activity. Taps are ignored for 1 second afterwards.
     * @param eventX X-position of tap event
     * *
     * @param eventY Y-position of tap event
     * *
     * @param eventType Tap event type
     */
    fun handleTap(eventX: Int, eventY: Int, eventType: Int) {
        // Only consecutive events of the same type form a pair. lastEvent is updated on every
        // call.
        if (eventType == lastEvent) {
            val now = SystemClock.uptimeMillis()
            // After a launch lastTapTime is 1 s ahead, so taps are ignored until it passes.
            if (now > lastTapTime) {
                // second tap must come within 250 ms
                if (now < lastTapTime + 250) {
                    var precisionX = 1f
                    var precisionY = 1f
                    // dimensions may be zero
                    if (screenHeight != 0 && screenWidth != 0) {
                        precisionX = Math.abs(eventX - origin[0]) / screenWidth.toFloat()
                        precisionY = Math.abs(eventY - origin[1]) / screenHeight.toFloat()
                    }
                    // Once the flag is set, no further launch happens from here.
                    if (!prefs.isSettingsLaunched() && precisionX < 0.05f && precisionY < 0.05f) {
                        // the settings activity has not been launched yet and the tap is close to the origin
                        val settings: Intent
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            settings = Intent(context, Settings28::class.java)
                        } else {
                            settings = Intent(context, Settings::class.java)
                        }
                        // NEW_TASK is required when context is not an Activity.
                        settings.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                        try {
                            context.startActivity(settings)
                            // remember that the settings activity was launched
                            prefs.setSettingsLaunched(true)
                        } catch (e: IllegalArgumentException) {
                            // A failed start clears the flag so a later double tap can retry.
                            prefs.setSettingsLaunched(false)
                        } catch (e: NullPointerException) {
                            prefs.setSettingsLaunched(false)
                        }

                        // Set whether or not the start succeeded.
                        lastTapTime = now + 1000
                    }
                } else {
                    // reset time counter
                    lastTapTime = now
                }
            }
        }
        lastEvent = eventType
    }
}
