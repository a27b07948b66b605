package fireflies.fireflies.com

import android.app.Activity
import android.app.WallpaperManager
import android.content.ComponentName
import android.content.Intent
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

/**
 * The menu of the launcher and the settings screen: "Set wallpaper" and, with [isSettings],
 * "Settings". Once made, it asks its host through onTutorial, from its own thread, to show it.
 */
class MenuPanel(
    private val activity: Activity,
    private val isSettings: Boolean,
    onResume: () -> Unit,
    onTutorial: () -> Unit,
    onStart: () -> Unit
) {

    @Volatile private var onResume: (() -> Unit)? = onResume
    @Volatile private var onTutorial: (() -> Unit)? = onTutorial
    @Volatile private var onStart: (() -> Unit)? = onStart
    private val layout = LinearLayout(activity)

    init {
        layout.orientation = LinearLayout.VERTICAL
        layout.gravity = Gravity.CENTER_HORIZONTAL
        layout.visibility = View.INVISIBLE
        Thread { this.onTutorial?.invoke() }.start()
    }

    /** Builds the buttons, laid out in the host by [config]. */
    fun bind(config: ViewGroup.LayoutParams) {
        layout.removeAllViews()
        layout.layoutParams = config
        val builder = ViewBuilder(activity)
        builder.createButton(builder.buttonType(), layout, builder.buttonStyle(), width = 250f, bottom = 10f,
            rules = IntArray(0), textSize = 20f, text = "Set wallpaper", onLaidOut = false) {
            // The system's live-wallpaper picker, preset to this wallpaper
            activity.startActivity(Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER)
                .putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, ComponentName(activity, LwLauncher::class.java)))
            onStart?.invoke()
        }
        if (isSettings) {
            builder.createButton(builder.buttonType(), layout, builder.buttonStyle(), width = 250f, bottom = 10f,
                rules = IntArray(0), textSize = 20f, text = "Settings", onLaidOut = false) {
                activity.startActivity(Intent(activity, Settings28::class.java))
                onResume?.invoke()
            }
        }
    }

    fun view(): View = layout

    fun start() {
        layout.visibility = View.VISIBLE
    }

    /** Removes the panel from its host and drops the callbacks. */
    fun release() {
        onResume = null
        onTutorial = null
        onStart = null
        (layout.parent as? ViewGroup)?.removeView(layout)
    }
}
