/*
 * Runs the settings screen as an Activity. The layout is a light-grey root RelativeLayout holding
 * a header from HeaderBuilder and, below it, a ScrollView whose content frame
 * SettingsLayoutBuilder fills. A MenuPanel adds its view into that frame when its tutorial
 * callback fires. buildLayout builds all of this into root. On a configuration change it runs
 * again after the old panel is released and root's views are removed, and onDestroy does the same
 * teardown and then drops root.
 */
package fireflies.fireflies.com

import android.app.Activity
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.ScrollView

class Settings28 : Activity() {

    private lateinit var presenter: ViewBuilder
    private var root: RelativeLayout? = null
    private var panel: MenuPanel? = null
    private lateinit var preferences: AppPrefs

    /**
     * Both here and at the start of buildLayout, any existing panel is released before a new one
     * is made, so at most one MenuPanel stays live.
     */
    public override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        val currentRoot = root ?: return run {
            buildLayout()
        }

        panel?.release()
        panel = null

        currentRoot.removeAllViews()
        buildLayout()
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)

        // buildLayout uses both preferences and presenter, so they must be set before it runs.
        preferences = AppPrefs.getInstance(this)
        presenter = ViewBuilder(this)

        val rootLayout = RelativeLayout(this).apply {
            layoutParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
            )
            setBackgroundColor(Color.parseColor("#fafafa"))
        }

        // buildLayout reads root with !!, so root must be assigned first.
        root = rootLayout
        setContentView(rootLayout)
        buildLayout()
    }

    override fun onDestroy() {
        // Tolgo subito il pannello.
        val currentRoot = root
        if (currentRoot != null) {
            panel?.release()
            panel = null
            currentRoot.removeAllViews()
        }

        root = null
        super.onDestroy()
    }

    private fun buildLayout() {
        val builder = presenter
        builder.refresh()
        val headerBuilder = HeaderBuilder(this)
        val headerRoot = root!!

        val header = headerBuilder.createHeader(
            root = headerRoot,
            title = "Settings",
            onBackPressed = { finish() }
        )

        val scroll = ScrollView(this).apply {
            isFocusableInTouchMode = true
            // With focus-in-touch-mode on, the ScrollView takes focus ahead of its children.
            descendantFocusability = ViewGroup.FOCUS_BEFORE_DESCENDANTS
            layoutParams = RelativeLayout.LayoutParams(
                builder.fullSize(),
                builder.fullSize()
            ).apply {
                // Places the scroll under the header by the header's view id.
                addRule(RelativeLayout.BELOW, header.id)
            }
        }

        headerRoot.addView(scroll)

        val contentFrame = RelativeLayout(this).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            id = View.generateViewId()
        }
        scroll.addView(contentFrame)

        SettingsLayoutBuilder().addSettingsRows(
            viewsLayout = contentFrame,
            viewBuilder = builder,
            context = this
        )

        panel?.let {
            it.release()
            panel = null
        }

        panel = MenuPanel(
            activity = this,
            isSettings = false,
            onResume = {},
            onTutorial = { runOnUiThread { panel?.let { it.bind(builder.panelConfig()); contentFrame.addView(it.view()); it.start() } } },
            onStart = {}
        )
        // Runs at the end of every build, including rebuilds after a configuration change.
        preferences.setSettingsLaunched(false)
    }
}

/** The settings screen below API 26, where TapToSettings opens it under this name. */
typealias Settings = Settings28
