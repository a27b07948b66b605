package fireflies.fireflies.com

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

/**
 * The launcher's layout after the splash: its own root holding the menu panel. It keeps
 * AppPrefs.currentScreen, which decides what leaving the launcher does.
 */
class FinalLayout(private val activity: Activity) {

    private val prefs = AppPrefs.getInstance(activity)
    private val root = RelativeLayout(activity)
    private var panel: MenuPanel? = null

    init {
        root.layoutParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT
        )
        prefs.currentScreen = prefs.plainExitScreen
        // Opening the wallpaper picker or the settings earns the second exit ad.
        panel = MenuPanel(
            activity = activity,
            isSettings = true,
            onResume = { prefs.currentScreen = prefs.secondAdScreen },
            onTutorial = { activity.runOnUiThread { showPanel() } },
            onStart = { prefs.currentScreen = prefs.secondAdScreen }
        )
    }

    private fun showPanel() {
        val menu = panel ?: return
        val config = ViewBuilder(activity).panelConfig()
        config.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        menu.bind(config)
        root.addView(menu.view())
        menu.start()
    }

    /** Puts the root into [parent] once; a second call leaves it there. */
    fun attach(parent: ViewGroup) {
        if (root.parent == null) {
            parent.addView(root)
        }
        prefs.currentScreen = prefs.firstAdScreen
    }

    fun layoutRoot(): RelativeLayout = root

    /** Hides the panel; with [release] also releases it. */
    fun stop(release: Boolean = false) {
        panel?.view()?.visibility = View.GONE
        if (release) {
            onExit()
        }
    }

    /** Releases the panel before an exit ad. */
    fun onExit() {
        panel?.release()
        panel = null
    }
}
