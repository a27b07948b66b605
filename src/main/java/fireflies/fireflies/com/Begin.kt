/*
 * Runs the launch screen: onCreate loads AppPrefs, starts the ads library and calls setLayout,
 * which creates a FinalLayout, adds a LayoutContext layout to the totalLayout container and starts
 * a 3000 ms SplashTimer. Both timer callbacks run on the UI thread and attach the FinalLayout, the
 * first one after rebuilding the container's contents. dispose nulls the shared rlMother and
 * finalLayout fields, and the callbacks return early when rlMother is null.
 */
package fireflies.fireflies.com

import android.app.Activity
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.widget.RelativeLayout
import com.google.android.gms.ads.MobileAds

/** Initial activity class
 *
 */
class Begin : Activity() {

    private var rlMother: RelativeLayout? = null
    private var finalLayout: FinalLayout? = null
    private var screenHeight: Float = 0f
    private var screenWidth: Float = 0f
    /**
     * Null until onCreate runs; while it is null, onBackPressed falls back to the default
     * behaviour.
     */
    private var settings: AppPrefs? = null


    /* a method to terminate all Views */
    private fun dispose() {
        // Stops the layout before its views are removed, then drops both references so that later
        // UI-thread callbacks see null.
        finalLayout?.stop()
        finalLayout?.stop(true)
        finalLayout?.layoutRoot()?.removeAllViews()
        finalLayout = null
        rlMother?.removeAllViews()
        rlMother = null
    }

    private fun setLayout() {
        // Clears any earlier tree first, so calling this again on a configuration change does not
        // stack a second layout or keep the old FinalLayout.
        dispose()

        rlMother = findViewById(R.id.totalLayout)
        rlMother?.setBackgroundColor(Color.WHITE)

        if (finalLayout != null) {
            finalLayout?.stop(true)
            finalLayout?.layoutRoot()?.removeAllViews()
            finalLayout = null
        }
        finalLayout = FinalLayout(this)
        rlMother?.addView(LayoutContext(this).createLayout())

        SplashTimer(this).start(rlMother, 3000L,
            {
                this@Begin.runOnUiThread {
                    val mother = rlMother ?: return@runOnUiThread
                    mother.removeAllViews()
                    mother.addView(LayoutContext(this).createLayout())
                    finalLayout?.attach(mother)
                }
            },
            {
                this@Begin.runOnUiThread {
                    val mother = rlMother ?: return@runOnUiThread
                    finalLayout?.attach(mother)
                }
            }
        )
    }

    /* Back button: depending on the current screen, shows an exit ad before closing */
    override fun onBackPressed() {
        val appSettings = settings
        if (appSettings == null) {
            super.onBackPressed()
            return
        }

        val nextScreen = appSettings.currentScreen
        // If the current screen matches none of the three, the press is consumed and the activity
        // stays open.
        when {
            nextScreen == appSettings.firstAdScreen -> {
                finalLayout?.onExit()
                // The activity closes only inside the ad callback, after dispose, so the exit
                // waits for the ad loader to call back.
                FirstExitAdLoader(this).show {
                    this@Begin.runOnUiThread {
                        dispose()
                        super.onBackPressed()
                    }
                }
            }
            nextScreen == appSettings.secondAdScreen -> {
                finalLayout?.onExit()
                SecondExitAdLoader(this).show {
                    this@Begin.runOnUiThread {
                        dispose()
                        super.onBackPressed()
                    }
                }
            }
            nextScreen == appSettings.plainExitScreen -> {
                dispose()
                super.onBackPressed()
            }
        }
    }


    /* Detects Configuration changes ----------------------------------- */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Each change rebuilds the whole tree, including a new FinalLayout and a new splash timer.
        setLayout()
    }

    /**
     * Called when the activity is first created.
     * @param savedInstanceState If the activity is being re-initialized after
     * previously being shut down then this Bundle contains the data it most
     * recently supplied in onSaveInstanceState(Bundle). Note: Otherwise it is null.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.begin)
        val appSettings = AppPrefs.instance.get(applicationContext)
        settings = appSettings
        MobileAds.initialize(applicationContext, getString(R.string.ADMOB_APP_ID))


        val metrics = getResources().displayMetrics
        screenHeight = metrics.heightPixels.toFloat()
        screenWidth = metrics.widthPixels.toFloat()

        rlMother = findViewById(R.id.totalLayout)
        // setLayout, called next, disposes and refetches this view and paints it white.
        rlMother?.setBackgroundColor(Color.parseColor("#cccccc"))
        setLayout()
    }

    override fun onDestroy() {
        dispose()
        super.onDestroy()
    }

}
